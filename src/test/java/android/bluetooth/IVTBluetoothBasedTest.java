/*
 * Exercises the IVTBluetoothBased client against the registered base service and the
 * BluetoothStack shadow: power on and off, airplane mode and screen power handling, local adapter
 * settings, discovery, pairing, remote device queries, stack event broadcasts and the admin
 * permission check. Enabling and disabling finish on threads the service keeps in fields, so tests
 * join those threads through reflection before they check state. Each test gets a new client from
 * bind, while app, service and broadcasts come from the inherited StartedServices base.
 */
package android.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.server.IVTBluetoothBasedService;
import android.server.StartedServices;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import shadows.BluetoothStack;

public class IVTBluetoothBasedTest extends StartedServices {
    private static final String PHONE = "00:11:22:33:44:55";
    private static final String HEADSET = "00:43:A8:23:10:F0";
    /**
     * Extra key that DEVICE_FOUND, PIN_CODE_REQUEST and CONNECTION_EVENT broadcasts use for the
     * device address.
     */
    private static final String ADDRESS = "android.bluetooth.define.DEVICE_ADDRESS";

    private IVTBluetoothBased bt;

    @Before
    public void bind() {
        bt = new IVTBluetoothBased();
    }

    /** EnableThread and DisableThread run on their own threads. */
    private void join(String thread) throws InterruptedException {
        // Reads the private thread field by name from the registered base service; the field is
        // null when that thread never started, and then there is nothing to wait for.
        Thread t = ReflectionHelpers.getField(
                service(IVTBluetoothBasedService.BLUETOOTH_BASE_SERVICE), thread);
        if (t != null) {
            t.join();
        }
    }

    private void turnOn() throws InterruptedException {
        assertTrue(bt.BRDSDK_StartBluetooth());
        // Waiting on mEnableThread here means every caller of turnOn sees the finished enable, not
        // one still in progress.
        join("mEnableThread");
    }

    private void addDevices() {
        // PHONE has two service ids and no PIN (null), while HEADSET has one service id and the
        // PIN "1234", which the pairing test must match.
        BluetoothStack.addDevice(PHONE, "Phone", 0x5A020C, new int[] {0x1112, 0x111F}, null);
        BluetoothStack.addDevice(HEADSET, "Headset", 0x200404, new int[] {0x110B}, "1234");
    }

    @Test
    public void turnOnAndOff() throws Exception {
        turnOn();
        assertTrue(bt.BRDSDK_IsBluetoothOn());
        // The private STATE_CHANGED broadcast carries 1 after power-on and 2 after power-off,
        // while the standard ACTION_STATE_CHANGED is sent alongside it with STATE_ON.
        assertEquals(1, broadcasts("android.bluetooth.define.STATE_CHANGED").get(0)
                .getIntExtra("android.bluetooth.define.BLUETOOTH_STATE", 0));
        assertEquals(BluetoothAdapter.STATE_ON, broadcasts(BluetoothAdapter.ACTION_STATE_CHANGED)
                .get(0).getIntExtra(BluetoothAdapter.EXTRA_STATE, 0));
        // With no name set, the local name reported after power-on equals Build.MODEL.
        assertEquals(android.os.Build.MODEL, bt.BRDSDK_GetLocalName());

        assertTrue(bt.BRDSDK_StopBluetooth());
        join("mDisableThread");
        assertFalse(bt.BRDSDK_IsBluetoothOn());
        assertEquals(2, broadcasts("android.bluetooth.define.STATE_CHANGED").get(1)
                .getIntExtra("android.bluetooth.define.BLUETOOTH_STATE", 0));
    }

    @Test
    public void airplaneModeAndScreen() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        // Start is refused while the airplane mode setting is 1, before any thread is started.
        assertFalse(bt.BRDSDK_StartBluetooth());

        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        turnOn();
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        // Turning airplane mode on while Bluetooth is on makes the service power it off on
        // mDisableThread, which is joined before the stack is checked.
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        broadcasts(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        join("mDisableThread");
        assertFalse(BluetoothStack.isOn());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        broadcasts(Intent.ACTION_SCREEN_OFF);
        // Screen off puts the stack power state to 1 and screen on brings it back to 0.
        assertEquals(1, BluetoothStack.powerState());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        broadcasts(Intent.ACTION_SCREEN_ON);
        assertEquals(0, BluetoothStack.powerState());
    }

    @Test
    public void localAdapter() throws Exception {
        // Setting discoverable fails while Bluetooth is off, so it is tried before turnOn.
        assertFalse(bt.BRDSDK_SetDiscoverable(true));
        turnOn();
        assertTrue(bt.BRDSDK_SetLocalName("Car kit"));
        assertEquals("Car kit", bt.BRDSDK_GetLocalName());
        assertEquals(BluetoothStack.localAddress, bt.BRDSDK_GetLocalDeviceAddress());
        assertEquals(BluetoothStack.localClass, bt.BRDSDK_GetLocalDeviceClass());
        assertTrue(bt.BRDSDK_SetDiscoverable(true));
        assertTrue(bt.BRDSDK_SetPairable(true));
        assertTrue(BluetoothStack.isDiscoverable() && BluetoothStack.isPairable());
    }

    @Test
    public void discovery() throws Exception {
        addDevices();
        // Discovery fails while off; once on, one DEVICE_FOUND arrives per added device in the
        // order they were added, followed by a single DEVICE_FINISHED.
        assertFalse(bt.BRDSDK_StartDiscovery());
        turnOn();
        assertTrue(bt.BRDSDK_StartDiscovery());

        List<Intent> found = broadcasts("android.bluetooth.define.DEVICE_FOUND");
        assertEquals(2, found.size());
        assertEquals(HEADSET, found.get(1).getStringExtra(ADDRESS));
        assertEquals("Headset", found.get(1).getStringExtra("android.bluetooth.define.DEVICE_NAME"));
        assertEquals(0x200404, found.get(1).getIntExtra("android.bluetooth.define.DEVICE_CLASS", 0));
        assertEquals(1, broadcasts("android.bluetooth.define.DEVICE_FINISHED").size());
        // Name and class are checked after BluetoothStack.reset and still match what discovery
        // reported; compare remoteDevice, where without discovery or pairing getDeviceName returns
        // the address.
        BluetoothStack.reset();
        assertEquals("Phone", bt.BRDSDK_GetRemoteDevice(PHONE).getDeviceName());
        assertEquals(0x200404, bt.BRDSDK_GetRemoteDeviceClass(HEADSET));
    }

    @Test
    public void pairing() throws Exception {
        addDevices();
        turnOn();
        // A null PIN is rejected; the four bytes that follow are the ASCII digits of HEADSET's PIN
        // from addDevices.
        assertFalse(bt.BRDSDK_SetPinCode(HEADSET, null));
        assertTrue(bt.BRDSDK_SetPinCode(HEADSET, new byte[] {0x31, 0x32, 0x33, 0x34}));
        assertTrue(bt.BRDSDK_PairDevice(HEADSET));
        assertTrue(bt.BRDSDK_IsDevicePaired(HEADSET));
        assertArrayEquals(new String[] {HEADSET}, bt.BRDSDK_GetPairedDevices());
        assertTrue(bt.BRDSDK_UnPairDevice(HEADSET));
        assertFalse(bt.BRDSDK_IsDevicePaired(HEADSET));
        List<Intent> changes = broadcasts("android.bluetooth.define.PAIR_STATE_CHANGED");
        // The first PAIR_STATE_CHANGED reports paired (true) and the second, from UnPairDevice,
        // reports false.
        assertTrue(changes.get(0).getBooleanExtra("android.bluetooth.define.PAIR_STATE", false));
        assertFalse(changes.get(1).getBooleanExtra("android.bluetooth.define.PAIR_STATE", true));

        // With the wrong PIN "0000", pairing fails, a PIN_CODE_REQUEST names HEADSET and the
        // paired list stays empty.
        bt.BRDSDK_SetPinCode(HEADSET, "0000".getBytes());
        assertFalse(bt.BRDSDK_PairDevice(HEADSET));
        assertEquals(HEADSET, broadcasts("android.bluetooth.define.PIN_CODE_REQUEST").get(0)
                .getStringExtra(ADDRESS));
        assertEquals(0, bt.BRDSDK_GetPairedDevices().length);
    }

    @Test
    public void remoteDevice() throws Exception {
        addDevices();
        turnOn();
        // Before pairing, the device object's name falls back to the address; after PairDevice its
        // name, paired flag and class are filled from the stack.
        assertEquals(PHONE, bt.BRDSDK_GetRemoteDevice(PHONE).getDeviceName());
        assertEquals("Phone", bt.BRDSDK_GetRemoteDeviceName(PHONE));
        assertTrue(bt.BRDSDK_PairDevice(PHONE));
        IVTBluetoothDevice device = bt.BRDSDK_GetRemoteDevice(PHONE);
        assertEquals("Phone", device.getDeviceName());
        assertTrue(device.getPaireStatus());
        assertEquals(0x5A020C, device.getDeviceClass());
        assertArrayEquals(new int[] {0x1112, 0x111F}, bt.BRDSDK_SearchRemoteDeviceServices(PHONE));
        // An address the stack does not know yields null, not an empty array.
        assertEquals(null, bt.BRDSDK_SearchRemoteDeviceServices("00:00:00:00:00:01"));
    }

    @Test
    public void stackEvents() {
        // Stack events are broadcast without turning Bluetooth on; activate result byte 0 maps to
        // true and 1 to false.
        BluetoothStack.activateFinished((byte) 0);
        BluetoothStack.activateFinished((byte) 1);
        List<Intent> activated = broadcasts("android.bluetooth.action.ACTIVATE_FINISHED");
        assertTrue(activated.get(0).getBooleanExtra("android.bluetooth.extra.ACTIVATE_RESULT", false));
        assertFalse(activated.get(1).getBooleanExtra("android.bluetooth.extra.ACTIVATE_RESULT", true));

        BluetoothStack.connectionEvent(1, 0x110B, HEADSET);
        Intent event = broadcasts("android.bluetooth.define.CONNECTION_EVENT").get(0);
        assertEquals(1, event.getIntExtra("android.bluetooth.define.CONNECTION_EVENT", 0));
        assertEquals(0x110B, event.getIntExtra("android.bluetooth.define.DEVICE_SERVICE", 0));
        assertEquals(HEADSET, event.getStringExtra(ADDRESS));
    }

    @Test(expected = SecurityException.class)
    public void adminPermissionIsNeeded() {
        // Denying BLUETOOTH_ADMIN makes the very first call throw SecurityException.
        shadowOf(app).denyPermissions("android.permission.BLUETOOTH_ADMIN");
        bt.BRDSDK_StartBluetooth();
    }
}
