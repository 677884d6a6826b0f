/*
 * Binder service that connects and disconnects a Bluetooth personal-area-network link by
 * delegating to two native calls, each guarded by the BLUETOOTH_ADMIN permission check. The
 * constructor sets up native data and finalize releases it, so the native layer lives as long as
 * this object.
 */
package android.server;

import android.bluetooth.IIVTBluetoothPan;
import android.content.Context;

public class IVTBluetoothPanService extends IIVTBluetoothPan.Stub
{
	private static final String TAG = "IVTBluetoothPanService ";
	private static final String BLUETOOTH_ADMIN_PERM = "android.permission.BLUETOOTH_ADMIN";
    private static final String BLUETOOTH_PERM = "android.permission.BLUETOOTH";
    public static final String BLUETOOTH_PAN_SERVICE = "ivt_bluetooth_pan";

	private final Context mContext;
	private int mNativeData;

	private native boolean BtPanConnectNative(String address);
	private native boolean BtPanDisconnectNative();

	private static native void initializeNativeDataNative();
    private native void cleanupNativeDataNative();
    
	public IVTBluetoothPanService(Context context)
	{
		mContext = context;
		initializeNativeDataNative();
	}

	public boolean connect(String address)
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

		// Only a null address is refused; an empty one is still passed to native code.
		if(address == null)
			return false;
		
		return BtPanConnectNative(address);
	}

	public boolean disconnect()
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

		return BtPanDisconnectNative();
	}

	@Override
    protected void finalize() throws Throwable 
	{
        try 
		{
            // super.finalize runs in finally, even if the native cleanup throws.
            cleanupNativeDataNative();
        } finally {
            super.finalize();
        }
    }
	
}
