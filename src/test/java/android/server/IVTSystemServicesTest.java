/*
 * Smoke test that runs after StartedServices has started the services. It builds each Bluetooth
 * client class and a PppoeManager, and makes one call through each of them. The calls reach the
 * shadowed natives, which are backed by the simulated BluetoothStack.
 */
package android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.IIVTBluetoothFileTransferCallback;
import android.bluetooth.IIVTBluetoothPimCallback;
import android.bluetooth.IVTBluetoothA2dp;
import android.bluetooth.IVTBluetoothBased;
import android.bluetooth.IVTBluetoothFileTransfer;
import android.bluetooth.IVTBluetoothHfp;
import android.bluetooth.IVTBluetoothPan;
import android.bluetooth.IVTBluetoothPim;
import android.bluetooth.IVTBluetoothSppSocket;
import android.net.pppoe.IPppoeManager;
import android.net.pppoe.PppoeManager;
import android.net.pppoe.PppoeService;
import android.os.ServiceManager;

import org.junit.Test;

import shadows.BluetoothStack;

/** Starts the services and binds every client class to its service. */
public class IVTSystemServicesTest extends StartedServices {

    @Test
    public void startRegistersEveryServiceAndEachClientBinds() throws Exception {
        // The phone must be in range before the HFP connect below, because a profile connects only
        // to a device in range.
        BluetoothStack.addDevice("00:11:22:33:44:55", "Phone", 0x5A020C, new int[0], null);

        // The expected address is the one BluetoothStack.reset sets, so a match shows the call
        // went through the service to the shadowed stack.
        assertEquals(BluetoothStack.localAddress, new IVTBluetoothBased().BRDSDK_GetLocalDeviceAddress());
        assertFalse(new IVTBluetoothA2dp(app).BRDSDK_IsConnected());
        assertTrue(new IVTBluetoothHfp(app).BRDSDK_Connect("00:11:22:33:44:55"));
        assertFalse(new IVTBluetoothPan().BRDSDK_Disconnect());
        assertNull(new IVTBluetoothFileTransfer(new IIVTBluetoothFileTransferCallback.Default()).BRDSDK_GetRemotePath());
        // The return value is not checked. The single SYNC_FINISHED broadcast, counted after the
        // main looper idles, shows that the sync ran.
        new IVTBluetoothPim(new IIVTBluetoothPimCallback.Default()).BRDSDK_GetContacts();
        assertEquals(1, broadcasts("android.bluetooth.pim.action.SYNC_FINISHED").size());
        new IVTBluetoothSppSocket("00:11:22:33:44:55").connect();
        PppoeManager pppoe = new PppoeManager(IPppoeManager.Stub.asInterface(
                ServiceManager.getService(PppoeService.PPPOE_SERVICE)), null);
        // A freshly bound manager reports UNKNOWN before any connect.
        assertEquals(PppoeManager.PppoeStatus.UNKNOWN, pppoe.getStatus());
    }
}
