/*
 * Forwards hands-free calling actions (connect, dial, answer, cancel, transfer, DTMF) to the
 * hands-free binder service, which is looked up once at construction. A missing service does not
 * throw: mService stays null and every method returns false without calling out, just as it does
 * when the binder call throws RemoteException. With DBG on, each action except the connected-state
 * query is logged with its arguments, including the dialled number.
 */
package android.bluetooth;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public final class IVTBluetoothHfp {

    private static final String TAG = "IVTBluetoothHfp";
    /**
     * This compile-time switch gates the debug line that each action other than BRDSDK_IsConnected
     * writes through log.
     */
    private static final boolean DBG = true;
    private final IIVTBluetoothHfp mService;
    private final Context mContext;

    public IVTBluetoothHfp(Context context) {
        mContext = context;
        // Looked up only once, and mService is final, so a service that registers later cannot be
        // reached by this instance.
        IBinder b = ServiceManager.getService("ivt_bluetooth_hfp");
        if (b != null) {
            mService = IIVTBluetoothHfp.Stub.asInterface(b);
        } else {
            Log.w(TAG, "Bluetooth A2DP service not available!");
            mService = null;
        }
    }

    public boolean BRDSDK_Connect(String address) {
        if (DBG)
            log("BRDSDK_Connect(" + address + ")");
        // result starts as false, so a failed binder call or a missing service reports failure.
        // All methods below follow this pattern.
        boolean result = false;
        try {
            if (mService != null)
                result = mService.connect(address);
        } catch (RemoteException e) {
            Log.e(TAG, "Error occurs when invoking IVTBluetoothHfpService's connect method", e);
        }
        return result;
    }

    public boolean BRDSDK_Disconnect() {
        if (DBG)
            log("BRDSDK_Disconnect()");
        boolean result = false;
        try {
            if (mService != null)
                result = mService.disconnect();
        } catch (RemoteException e) {
            Log.e(TAG, "Error occurs when invoking IVTBluetoothHfpService's disconnect method", e);
        }
        return result;
    }

    /**
     * Returns false both when there is no connection and when the service is unreachable, so
     * callers cannot tell these cases apart.
     */
    public boolean BRDSDK_IsConnected() {
        boolean result = false;
        try {
            if (mService != null)
                result = mService.isConnected();
        } catch (RemoteException e) {
            Log.e(TAG, "Error occurs when invoking IVTBluetoothHfpService's isConnected method", e);
        }
        return result;
    }

    /**
     * The number is passed to the service as given, with no format check here.
     */
    public boolean BRDSDK_Dial(String number) {
        if (DBG)
            log("BRDSDK_Dial(" + number + ")");
        boolean result = false;
        try {
            if (mService != null)
                result = mService.dial(number);
        } catch (RemoteException e) {
            Log.e(TAG, "Error occurs when invoking IVTBluetoothHfpService's dial method", e);
        }
        return result;
    }

    public boolean BRDSDK_AnswerCall() {
        if (DBG)
            log("BRDSDK_AnswerCall()");
        boolean result = false;
        try {
            if (mService != null)
                result = mService.answerCall();
        } catch (RemoteException e) {
            Log.e(TAG, "Error occurs when invoking IVTBluetoothHfpService's answerCall method", e);
        }
        return result;
    }

    public boolean BRDSDK_CancelCall() {
        if (DBG)
            log("BRDSDK_CancelCall()");
        boolean result = false;
        try {
            if (mService != null)
                result = mService.cancelCall();
        } catch (RemoteException e) {
            Log.e(TAG, "Error occurs when invoking IVTBluetoothHfpService's cancelCall method", e);
        }
        return result;
    }

    public boolean BRDSDK_Transfer() {
        if (DBG)
            log("BRDSDK_Transfer()");
        boolean result = false;
        try {
            if (mService != null)
                result = mService.transfer();
        } catch (RemoteException e) {
            Log.e(TAG, "Error occurs when invoking IVTBluetoothHfpService's transfer method", e);
        }
        return result;
    }

    /**
     * Sends one DTMF character per call, passing the char through unchecked.
     */
    public boolean BRDSDK_TransmitDTMF(char code) {
        if (DBG)
            log("BRDSDK_TransmitDTMF(" + code + ")");
        boolean result = false;
        try {
            if (mService != null)
                result = mService.transmitDTMF(code);
        } catch (RemoteException e) {
            Log.e(TAG, "Error occurs when invoking IVTBluetoothHfpService's transmitDTMF method", e);
        }
        return result;
    }

    /**
     * Each call site checks DBG before calling this helper.
     */
    private static void log(String msg) {
        Log.d(TAG, msg);
    }
}
