/*
 * Covers the A2DP with AVRCP, hands-free and PAN clients against the started services and the
 * BluetoothStack shadow, which records each command sent to the stack as a string. Connected calls
 * are checked through those strings, stack events through the broadcasts or callbacks they cause,
 * and A2DP and hands-free calls fail again after disconnect. Two tests cover the cases with no
 * service registered, where calls return false, and without BLUETOOTH_ADMIN, where calls throw
 * SecurityException and send nothing.
 */
package android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.server.StartedServices;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import shadows.BluetoothStack;
import shadows.ShadowServiceRegistry;

/** A2DP with AVRCP, hands-free and PAN. */
public class IVTBluetoothProfilesTest extends StartedServices {
    private static final String PHONE = "00:11:22:33:44:55";
    /**
     * The hands-free event codes below are given as offsets from this base.
     */
    private static final int EVENT_BASE = 0x0901;

    @Test
    public void a2dpAndAvrcp() {
        BluetoothStack.addDevice(PHONE, "Phone", 0x5A020C, new int[0], null);
        IVTBluetoothA2dp a2dp = new IVTBluetoothA2dp(app);
        final List<String> events = new ArrayList<String>();
        assertTrue(a2dp.BRDSDK_RegisterAvrcpCallback(
                (event, value, str) -> events.add(event + "," + value + "," + str)));
        // Connecting to an address not added to the stack fails.
        assertFalse(a2dp.BRDSDK_Connect("00:00:00:00:00:01"));
        assertTrue(a2dp.BRDSDK_Connect(PHONE));
        assertTrue(a2dp.BRDSDK_IsConnected());
        assertTrue(a2dp.BRDSDK_AvrcpGetCapablilities());
        assertTrue(a2dp.BRDSDK_AvrcpControl(0x44));
        // The control code 0x44 shows up in decimal as 68 in the sent command.
        assertEquals(Arrays.asList("A2DP AVRCP capabilities", "A2DP AVRCP 68"), BluetoothStack.sent());

        BluetoothStack.avrcpEvent(1, 2, "song.mp3");
        // The AVRCP callback does not run during avrcpEvent; it is delivered only once the main
        // looper is idled.
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1,2,song.mp3"), events);

        BluetoothStack.a2dpAudio(true);
        BluetoothStack.a2dpAudio(false);
        // Each audio change sends exactly one broadcast under its own action.
        assertEquals(1, broadcasts("android.bluetooth.adapter.extra.ACTION_A2DP_AUDIO_ESTABLISH").size());
        assertEquals(1, broadcasts("android.bluetooth.adapter.extra.ACTION_A2DP_AUDIO_RELEASE").size());

        assertTrue(a2dp.BRDSDK_Disconnect());
        assertFalse(a2dp.BRDSDK_AvrcpControl(0x44));
    }

    @Test
    public void handsFree() {
        BluetoothStack.addDevice(PHONE, "Phone", 0x5A020C, new int[0], null);
        IVTBluetoothHfp hfp = new IVTBluetoothHfp(app);
        // Dial fails before a hands-free connection exists.
        assertFalse(hfp.BRDSDK_Dial("5551234"));
        assertTrue(hfp.BRDSDK_Connect(PHONE));
        assertTrue(hfp.BRDSDK_IsConnected());
        assertTrue(hfp.BRDSDK_Dial("5551234") && hfp.BRDSDK_AnswerCall() && hfp.BRDSDK_CancelCall()
                && hfp.BRDSDK_Transfer() && hfp.BRDSDK_TransmitDTMF('5'));
        assertEquals(Arrays.asList("HFP dial 5551234", "HFP answer", "HFP cancel", "HFP transfer",
                "HFP DTMF 5"), BluetoothStack.sent());

        BluetoothStack.hfpEvent(EVENT_BASE + 6, "1");
        BluetoothStack.hfpEvent(EVENT_BASE + 26, "5551234");
        BluetoothStack.hfpEvent(EVENT_BASE + 27, "5559876");
        BluetoothStack.hfpEvent(EVENT_BASE + 19, "3");
        // With the event value "1", the ringing broadcast's bond-ring-tone flag is true.
        assertTrue(broadcasts("android.bluetooth.hfp.action.EV_RINGING").get(0)
                .getBooleanExtra("android.bluetooth.hfp.action.EV_RINGING_IS_BOND_RING_TONE", false));
        assertEquals("5551234", broadcasts("android.bluetooth.hfp.action.EV_CLIP").get(0)
                .getStringExtra("android.bluetooth.hfp.action.EV_CLIP_EXTRA_NUMBER"));
        assertEquals("5559876", broadcasts("android.bluetooth.hfp.action.EV_CLCC").get(0)
                .getStringExtra("android.bluetooth.hfp.action.EV_CLCC_EXTRA_NUMBER"));
        assertEquals(3, shadowOf(app).getBroadcastIntents().size());

        assertTrue(hfp.BRDSDK_Disconnect());
        assertFalse(hfp.BRDSDK_AnswerCall());
    }

    @Test
    public void callsWithoutTheServiceFail() {
        // With the registry reset, the client calls return false instead of throwing.
        ShadowServiceRegistry.reset();
        IVTBluetoothA2dp a2dp = new IVTBluetoothA2dp(app);
        IVTBluetoothHfp hfp = new IVTBluetoothHfp(app);
        assertFalse(a2dp.BRDSDK_Connect(PHONE) || a2dp.BRDSDK_Disconnect() || a2dp.BRDSDK_IsConnected());
        assertFalse(hfp.BRDSDK_Connect(PHONE) || hfp.BRDSDK_Dial("5551234") || hfp.BRDSDK_IsConnected());
    }

    @Test
    public void callsNeedBluetoothAdmin() {
        shadowOf(app).denyPermissions("android.permission.BLUETOOTH_ADMIN");
        IVTBluetoothA2dp a2dp = new IVTBluetoothA2dp(app);
        IVTBluetoothHfp hfp = new IVTBluetoothHfp(app);
        // Each call, including constructing an SPP socket, must throw SecurityException, and the
        // check at the end shows none of them reached the stack.
        for (Callable<?> call : Arrays.<Callable<?>>asList(() -> a2dp.BRDSDK_RegisterAvrcpCallback(null),
                () -> a2dp.BRDSDK_Connect(PHONE), () -> hfp.BRDSDK_Dial("5551234"),
                () -> new IVTBluetoothSppSocket(PHONE))) {
            try {
                call.call();
                fail();
            } catch (Exception e) {
                assertTrue(e instanceof SecurityException);
            }
        }
        assertTrue(BluetoothStack.sent().isEmpty());
    }

    @Test
    public void pan() {
        BluetoothStack.addDevice(PHONE, "Phone", 0x5A020C, new int[0], null);
        IVTBluetoothPan pan = new IVTBluetoothPan();
        // A null address fails, and a second Disconnect fails once the first has ended the
        // connection.
        assertFalse(pan.BRDSDK_Connect(null));
        assertTrue(pan.BRDSDK_Connect(PHONE));
        assertTrue(pan.BRDSDK_Disconnect());
        assertFalse(pan.BRDSDK_Disconnect());
    }
}
