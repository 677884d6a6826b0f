/*
 * Requests contacts, call logs and SMS data from the PIM binder service and asks it to refresh
 * them. Each method returns nothing, so results must arrive through the callback registered at
 * construction. The proxy is cached in a static field shared by all instances and looked up lazily
 * under the class lock. Failures are only logged: a RemoteException with its message, and a null
 * proxy with a warning.
 */
package android.bluetooth;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class IVTBluetoothPim{

    public static final String TAG = "IVTBluetoothPim";
    public static final boolean DBG = false;
    private static IIVTBluetoothPim sPimService;

    /**
     * Throws RuntimeException when the service is missing and leaves the cache null, so the next
     * call tries again.
     */
    static IIVTBluetoothPim getPimService() {
        synchronized (IVTBluetoothPim.class) {
            if (sPimService == null) {
                IBinder b = ServiceManager.getService("ivt_bluetooth_pim");
                if (b == null) {
                    throw new RuntimeException("Bluetooth pim service not available");
                }
                sPimService = IIVTBluetoothPim.Stub.asInterface(b);
            }
        }
        return sPimService;
    }

    /**
     * Each construction registers its own callback on the shared proxy, and a failed registration
     * is only logged.
     */
    public IVTBluetoothPim(IIVTBluetoothPimCallback callback) {
        getPimService();
        try {
            sPimService.pimRegisterCallback(callback);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
    }

    public void BRDSDK_GetContacts() {
        // Once an instance exists the proxy is set, because the constructor throws rather than
        // leave the cache null.
        if (sPimService != null) {
            try {
                sPimService.getContacts();
            } catch (RemoteException e) {
                Log.e(TAG,e.toString());
            }
        } else {
            Log.w(TAG,"Proxy not attached to service");
        }
    }

    public void BRDSDK_GetCallLogs() {
        if (sPimService != null) {
            try {
                sPimService.getCallLogs();
            } catch (RemoteException e) {
                Log.e(TAG,e.toString());
            }
        } else {
            Log.w(TAG,"Proxy not attached to service");
        }
    }

    public void BRDSDK_GetSms() {
        if (sPimService != null) {
            try {
                sPimService.getSms();
            } catch (RemoteException e) {
                Log.e(TAG,e.toString());
            }
        } else {
            Log.w(TAG,"Proxy not attached to service");
        }
    }

    public void BRDSDK_UpdateSms() {
        if (sPimService != null) {
            try {
                sPimService.updateSms();
            } catch (RemoteException e) {
                Log.e(TAG,e.toString());
            }
        } else {
            Log.w(TAG,"Proxy not attached to service");
        }
    }

    public void BRDSDK_UpdateContacts() {
        if (sPimService != null) {
            try {
                sPimService.updateContacts();
            } catch (RemoteException e) {
                Log.e(TAG,e.toString());
            }
        } else {
            Log.w(TAG,"Proxy not attached to service");
        }
    }

    public void BRDSDK_UpdateCallLogs() {
        if (sPimService != null) {
            try {
                sPimService.updateCallLogs();
            } catch (RemoteException e) {
                Log.e(TAG,e.toString());
            }
        } else {
            Log.w(TAG,"Proxy not attached to service");
        }
    }
}
