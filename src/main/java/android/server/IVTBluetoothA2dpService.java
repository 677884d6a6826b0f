/*
 * Exposes Bluetooth A2DP audio and AVRCP remote-control operations as a Binder service backed by
 * native methods. Each public operation first enforces the BLUETOOTH_ADMIN permission, then
 * returns the result of the matching native call. The private on* handlers turn audio establish
 * and release events into ordered broadcasts, and forward song-state events to the one registered
 * AVRCP callback. The native layer is initialised in the constructor and released in finalize.
 */
package android.server;

import android.bluetooth.IIVTBluetoothA2dp;
import android.bluetooth.IIVTBluetoothAvrcpCallback;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

public class IVTBluetoothA2dpService extends IIVTBluetoothA2dp.Stub {
    private static final String TAG = "IVTBluetoothA2dpService";
    private static final boolean DBG = true;

    public static final String  BLUETOOTH_A2DP_SERVICE = "ivt_bluetooth_a2dp";
    private static final String BLUETOOTH_ADMIN_PERM = "android.permission.BLUETOOTH_ADMIN";
    private Context mContext;
    /**
     * Null until a registration succeeds, so song-state events are dropped until then; each later
     * non-null registration replaces the previous callback.
     */
    private IIVTBluetoothAvrcpCallback mAvrcpCallback; // callback registered to server

    public IVTBluetoothA2dpService(Context context ) {
        // The native side is initialised before mContext is set, and a failure throws, so no
        // instance exists without a working native layer.
        if (!initNative()) {
            throw new RuntimeException("Could not init IVTBluetoothA2dpService");
        }
        mContext = context;
    }

    /**
     * Frees the native resources only when the garbage collector finalizes this object.
     */
    protected void finalize() {
        cleanupNative();
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

    public boolean registerAvrcpCallback(IIVTBluetoothAvrcpCallback callback ) {
        // The permission is checked before the null test, so a caller without permission gets a
        // SecurityException even when passing null.
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
        if ( null != callback ) {
            mAvrcpCallback = callback;
            return true;
        }
        // A null callback is rejected and any earlier callback stays registered.
        return false;

    }

    private void onA2dpAudioEstablish() {
        Log.d(TAG, "Enter onA2dpAudioEstablish");
        Intent intent = new Intent("android.bluetooth.adapter.extra.ACTION_A2DP_AUDIO_ESTABLISH", null);
        // The null receiver permission means any receiver registered for this action gets the
        // broadcast.
        mContext.sendOrderedBroadcast(intent, null); 
    }

    private void onA2dpAudioRelease() {
        Log.d(TAG, "Enter onA2dpAudioRelease");
        Intent intent = new Intent("android.bluetooth.adapter.extra.ACTION_A2DP_AUDIO_RELEASE", null);
        mContext.sendOrderedBroadcast(intent, null);
    }

    private void onAvrcpCbkEvent( int state, int reason, String mp3Name ) {
        try  {
            if (null != mAvrcpCallback) {
                Log.d(TAG, "avrcp call back to ui");
                mAvrcpCallback.onSongStateChanged( state, reason, mp3Name );
            }
        } catch (RemoteException e) {
            // ignored
        }
    }

    public boolean connect(String address) throws RemoteException {
        // If the permission is missing, a SecurityException is thrown before the native call runs;
        // otherwise the native boolean goes straight back to the caller.
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
        return connectNative(address);
    }
    public boolean disconnect() throws RemoteException {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
        return disconnectNative();
    }
    public boolean avrcpGetCapablilities() {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
        return avrcpGetCapablilitiesNative();
    }

    public boolean isConnected() throws RemoteException {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
        return isConnectedNative();
    }

    public boolean avrcpCtlCmd(int opID) {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
        return avrcpCtlCmdNative(opID);
    }
    /**
     * native interface.
     */
    private native boolean avrcpCtlCmdNative( int opID );
    private native boolean initNative();
    private native void cleanupNative();
    private native boolean connectNative(String address);
    private native boolean disconnectNative();
    private native boolean isConnectedNative();
    private native boolean avrcpGetCapablilitiesNative();
}
