/*
 * Registers seven Bluetooth services and the PPPoE service with ServiceManager, each built with
 * the given context and added under the name constant its own class exposes. The class only offers
 * the static start method, and its private constructor keeps it from being instantiated. Because
 * PppoeService creates its PppoeStateTracker and calls startMonitoring in its constructor,
 * registering it also starts PPPoE monitoring.
 */
package android.server;

import android.content.Context;
import android.net.pppoe.PppoeService;
import android.os.ServiceManager;
import android.util.Log;

/**
 * Starts the Bluetooth and PPPoE system services and registers each under its name, as the
 * system server does at boot.
 */
public final class IVTSystemServices {
    private static final String TAG = "IVTSystemServices";

    private IVTSystemServices() {
    }

    public static void start(Context context) {
        Log.i(TAG, "Starting Bluetooth and PPPoE services");
        ServiceManager.addService(IVTBluetoothBasedService.BLUETOOTH_BASE_SERVICE,
                new IVTBluetoothBasedService(context));
        ServiceManager.addService(IVTBluetoothA2dpService.BLUETOOTH_A2DP_SERVICE,
                new IVTBluetoothA2dpService(context));
        ServiceManager.addService(IVTBluetoothHfpService.BLUETOOTH_HFP_SERVICE,
                new IVTBluetoothHfpService(context));
        ServiceManager.addService(IVTBluetoothFileTransferService.BLUETOOTH_FTP_SERVICE,
                new IVTBluetoothFileTransferService(context));
        ServiceManager.addService(IVTBluetoothPanService.BLUETOOTH_PAN_SERVICE,
                new IVTBluetoothPanService(context));
        ServiceManager.addService(IVTBluetoothPimService.BLUETOOTH_PIM_SERVICE,
                new IVTBluetoothPimService(context));
        ServiceManager.addService(IVTBluetoothSppService.BLUETOOTH_SPP_SERVICE,
                new IVTBluetoothSppService(context));
        // The PppoeService constructor runs before addService, so its tracker is already
        // monitoring when the service becomes reachable by name.
        ServiceManager.addService(PppoeService.PPPOE_SERVICE, new PppoeService(context));
    }
}
