/*
 * Exposes serial-port-profile Bluetooth operations (port lookup, connect, close, read, write) to
 * other processes over Binder, each one passing straight to a native method once the caller is
 * confirmed to hold BLUETOOTH_ADMIN. The native side is set up in the constructor and released in
 * finalize, so every native call depends on construction having succeeded. IOExceptions from
 * native connect, close, read and write are logged and turned into -1. Accepted incoming
 * connections flow the other way, from native code into onSppSocketAccepted, which announces them
 * as a broadcast intent.
 */
package android.server;

import android.bluetooth.IIVTBluetoothSpp;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

public class IVTBluetoothSppService extends IIVTBluetoothSpp.Stub{
	
	private static final String TAG = "IVTBluetoothSppService";
	private static final boolean DBG = true;
	
	public static final String BLUETOOTH_SPP_SERVICE = "ivt_bluetooth_spp";
	private static final String BLUETOOTH_ADMIN_PERM = "android.permission.BLUETOOTH_ADMIN";
	    
	private Context mContext;
	
	public IVTBluetoothSppService(Context context)
	{
		// Native setup runs before mContext is assigned; if it fails the constructor throws, so no
		// service object ever exists with an uninitialised native layer.
		if (!initNative()) {
            throw new RuntimeException("Could not init IVTBluetoothSppService");
        }
        
		mContext = context;
	}
	
    @Override
    protected void finalize() throws Throwable {
    	//call cleanupNative to free the resources used in JNI
        try {
            cleanupNative();
        } finally {
            super.finalize();
        }
    }
    
    private static void log(String msg) {
        Log.d(TAG, msg);
    }
	
	public int getComPort(String address)
	{
		// The permission check throws SecurityException when the Binder caller lacks
		// BLUETOOTH_ADMIN, so the native call is never reached; getComPortNative declares no
		// IOException, so nothing is caught here.
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
		return getComPortNative(address);
	}
	
    public int connect(String address, int comindex) 
    {
    	mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
    	try {
			return connectNative(address, comindex);
		} catch (IOException e) {
			Log.e(TAG, "Error when call connectNative:", e);
		}
    	
	    // Reached only when connectNative threw; a -1 returned by the native call itself looks the
	    // same to the caller.
	    return -1;
    }
    
    public int close(String address, int comindex) 
    {   
    	mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
    	try {
			return closeNative(address, comindex);
		} catch (IOException e) {
			Log.e(TAG, "Error when call closeNative:", e);
		}
    	
	    return -1;
    }
    
    public int read(int comindex, byte[] b, int offset, int length)
    {
    	mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
        // Starting at -1 means an IOException from readNative yields -1 instead of a byte count.
        int ret = -1;
        
    	try {
			ret = readNative(comindex, b, offset, length);
		} catch (IOException e) {
			Log.e(TAG, "Error when call readNative:", e);
		}
		
		return ret; 
    }
    
    public int write(int comindex, byte[] b, int offset, int length)
    {
    	mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
    	int ret = -1;
		try {
			ret = writeNative(comindex, b, offset, length);
		} catch (IOException e) {
			Log.e(TAG, "Error when call writeNative:", e);
		}
		
		return ret;
    }
    
    // Called from native code when an incoming SPP socket has been accepted
    private void onSppSocketAccepted(String address, short port)
    {
        Log.d(TAG, "onSppSocketAccepted");
        Intent intent = new Intent("android.bluetooth.action.SPP_SOKCET_ACCEPTED");
        intent.putExtra("android.bluetooth.extra.SPP_SOCKET_ADDRESS", address);
        intent.putExtra("android.bluetooth.extra.SPP_SOCKET_PORT", port);

        // A null receiver permission lets any registered receiver get the address and port.
        mContext.sendBroadcast(intent, null);
    }
	
	private native boolean initNative();
    private native void cleanupNative();
    private native int getComPortNative(String address);
    private native int connectNative(String address, int comindex) throws IOException;
    private native int closeNative(String address, int comindex) throws IOException;
    private native int readNative(int comindex, byte[] b, int offset, int length) throws IOException;
    private native int writeNative(int comindex, byte[] b, int offset, int length) throws IOException;
}
