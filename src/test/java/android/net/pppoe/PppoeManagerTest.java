/*
 * Tests PppoeManager against the PppoeService that StartedServices registers, with pppd played by
 * ShadowPppoeNative. Each test binds a fresh manager to the registered service and reads the
 * service's own state tracker. connect() dials and then polls until the status is CONNECTED,
 * because status changes arrive from another thread. Results are checked in three places: the
 * system properties the service writes, the manager's status, and the event extras of the
 * PPPOE_STATE_CHANGED_ACTION broadcasts in the order they were sent.
 */
package android.net.pppoe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.pppoe.PppoeManager.PppoeStatus;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.server.StartedServices;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shadows.ShadowPppoeNative;

public class PppoeManagerTest extends StartedServices {
    private PppoeManager pppoe;
    private PppoeStateTracker tracker;

    @Before
    public void bind() {
        pppoe = new PppoeManager(IPppoeManager.Stub.asInterface(
                ServiceManager.getService(PppoeService.PPPOE_SERVICE)), null);
        // The tracker is read by reflection from the registered service, so availability and name
        // servers are checked on the same object the service drives.
        tracker = ReflectionHelpers.getField(service(PppoeService.PPPOE_SERVICE), "mTracker");
    }

    /** The monitor thread handles pppd's events on its own. */
    private void await(PppoeStatus status) throws InterruptedException {
        // Polls at most 500 times, 10 ms apart, so about five seconds; if the status never
        // arrives, the assertion below fails with the last status seen.
        for (int i = 0; i < 500 && pppoe.getStatus() != status; i++) {
            Thread.sleep(10);
        }
        assertEquals(status, pppoe.getStatus());
    }

    private List<String> events() {
        List<String> events = new ArrayList<String>();
        // broadcasts() idles the main looper first, so broadcasts still posted there are counted,
        // and the list keeps the order they were sent in.
        for (Intent intent : broadcasts(PppoeManager.PPPOE_STATE_CHANGED_ACTION)) {
            events.add(intent.getStringExtra(PppoeStateTracker.EXTRA_PPPOE_STATE_EVENT));
        }
        return events;
    }

    private void connect() throws InterruptedException {
        pppoe.connect("eth0", "user", "secret");
        await(PppoeStatus.CONNECTED);
    }

    @Test
    public void connectDialsAndComesUp() throws InterruptedException {
        connect();
        assertEquals("user", SystemProperties.get("pppoe.username"));
        assertEquals("eth0", SystemProperties.get("pppoe.physical-interface"));
        assertEquals("pppoedialer", SystemProperties.get("ctl.start"));
        assertEquals("success", SystemProperties.get("pppoe.connection-status"));
        assertEquals(Arrays.asList("CONNECTED"), events());
        // registerReceiver with a null receiver returns the last sticky broadcast that matches the
        // filter, so this shows the CONNECTED broadcast was sent sticky.
        Intent sticky = app.registerReceiver(null, new IntentFilter(PppoeManager.PPPOE_STATE_CHANGED_ACTION));
        assertEquals("CONNECTED", sticky.getStringExtra(PppoeStateTracker.EXTRA_PPPOE_STATE_EVENT));
        assertTrue(tracker.isAvailable());
    }

    @Test
    public void peerFailures() throws InterruptedException {
        // Both exit codes go through a full connect-and-exit round; the expected list below shows
        // each one gives AUTH_FAILED followed by DISCONNECTED.
        for (int code : new int[] {19, 16}) {
            connect();
            ShadowPppoeNative.exit(code);
            await(PppoeStatus.DISCONNECTED);
            assertEquals("pppoedialer", SystemProperties.get("ctl.stop"));
            assertEquals("failed", SystemProperties.get("pppoe.connection-status"));
            // Clearing ctl.stop makes the next round's check see a fresh write; it also lets the
            // final check show that the later exits wrote no stop.
            SystemProperties.set("ctl.stop", "");
        }
        assertEquals(Arrays.asList("CONNECTED", "AUTH_FAILED", "DISCONNECTED", "CONNECTED",
                "AUTH_FAILED", "DISCONNECTED"), events());
        assertFalse(tracker.isAvailable());

        // Exit 10 moves to CONNECTING and exit 1 moves to DISCONNECTED. Events 6 to 8 show that
        // the second exit 1, which arrives while already DISCONNECTED, adds no event before the
        // final CONNECTING.
        ShadowPppoeNative.exit(10);
        await(PppoeStatus.CONNECTING);
        ShadowPppoeNative.exit(1);
        await(PppoeStatus.DISCONNECTED);
        ShadowPppoeNative.exit(1);
        ShadowPppoeNative.exit(10);
        await(PppoeStatus.CONNECTING);
        assertEquals(Arrays.asList("CONNECTING", "DISCONNECTED", "CONNECTING"),
                events().subList(6, 9));
        assertEquals("", SystemProperties.get("ctl.stop"));
    }

    @Test
    public void disconnectAndReconnect() throws InterruptedException {
        // With no earlier connect there is nothing to redial, so the status stays UNKNOWN.
        pppoe.reconnect();
        assertEquals(PppoeStatus.UNKNOWN, pppoe.getStatus());
        connect();
        pppoe.disconnect();
        // No await is needed here: disconnect has already set DISCONNECTED when the call returns.
        assertEquals(PppoeStatus.DISCONNECTED, pppoe.getStatus());
        assertEquals("pppoedialer", SystemProperties.get("ctl.stop"));

        // The username property is cleared so that reconnect must write it again from the
        // credentials of the earlier connect.
        SystemProperties.set("pppoe.username", "");
        pppoe.reconnect();
        await(PppoeStatus.CONNECTED);
        assertEquals("user", SystemProperties.get("pppoe.username"));
    }

    @Test
    public void configAndNameServers() {
        pppoe.setPppoeConfig("pppoe.mtu", "1492");
        assertEquals("1492", pppoe.getPppoeConfig("pppoe.mtu"));

        // The test expects the tracker to build the name-server property names from the logical
        // interface, pppoe.ppp0.dns1 and then dns2, and to return their values in that order.
        SystemProperties.set("pppoe.logical-interface", "ppp0");
        SystemProperties.set("pppoe.ppp0.dns1", "10.0.0.1");
        SystemProperties.set("pppoe.ppp0.dns2", "10.0.0.2");
        assertArrayEquals(new String[] {"10.0.0.1", "10.0.0.2"}, tracker.getNameServers());
    }
}
