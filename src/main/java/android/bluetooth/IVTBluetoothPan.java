/*
 * Connects to and disconnects from a personal area network peer through the PAN binder service.
 * Its proxy is looked up lazily and cached in a static field shared by every instance. The
 * constructor fills the cache and throws RuntimeException if the service is not registered. Both
 * operations return false when the binder call throws RemoteException.
 */
package android.bluetooth;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public final class IVTBluetoothPan {

    private static final String TAG = "BluetoothPan";
    private static IIVTBluetoothPan sPanService;

    static IIVTBluetoothPan getPanService() {
        synchronized (IVTBluetoothPan.class) {
            if (sPanService == null) {
                IBinder b = ServiceManager.getService("ivt_bluetooth_pan");
                if (b == null) {
                    throw new RuntimeException("Bluetooth pan service not available");
                }
                sPanService = IIVTBluetoothPan.Stub.asInterface(b);
            }
        }
        return sPanService;
    }

    public IVTBluetoothPan() {
        getPanService();
    }

    public boolean BRDSDK_Connect(String addr) {
        try {
            return sPanService.connect(addr);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    public boolean BRDSDK_Disconnect() {
        try {
            return sPanService.disconnect();
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }
}
