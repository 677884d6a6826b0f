/*
 * Exposes Bluetooth file-transfer operations as a binder service: browsing, creating and deleting
 * remote folders, uploading and downloading files and folders, and pushing one file straight to an
 * address. Every public method first enforces BLUETOOTH_ADMIN on the caller. Where a method checks
 * its string arguments, a null or empty one makes it return false. Otherwise it returns the native
 * call's result unchanged. Native state is set up in the constructor and released in finalize, so
 * it lives as long as this object.
 */
package android.server;

import android.bluetooth.IIVTBluetoothFileTransfer;
import android.content.Context;

public class IVTBluetoothFileTransferService extends IIVTBluetoothFileTransfer.Stub
{
	private static final String TAG = "IVTBluetoothFileTransferService ";

	private static final String BLUETOOTH_ADMIN_PERM = "android.permission.BLUETOOTH_ADMIN";
    private static final String BLUETOOTH_PERM = "android.permission.BLUETOOTH";

    public static final String BLUETOOTH_FTP_SERVICE = "ivt_bluetooth_ftp";

	private final Context mContext;
	private int mNativeData;

	private native boolean BtFtpConnect(String btAddr);
	private native boolean BtFtpDisconnect();
	private native boolean BtFtpSetLocalDir(String path);
	private native String BtFtpGetRmtDir();
	private native boolean BtFtpSetRmtDir(String path);
	private native boolean BtFtpCreateRmtDir(String path);
	private native boolean BtFtpDeleteRmtDir(String path);
	private native boolean BtFtpDeleteRmtFile(String path);
	private native boolean BtFtpCancelTransfer();
	private native boolean BtFtpPutDir(String loc_full_path, String rmt_folder_name);
	private native boolean BtFtpPutFile(String loc_full_path, String rmt_file_name);
	private native boolean BtFtpGetDir(String rmt_folder_name, String loc_full_path);
	private native boolean BtFtpGetFile(String rmt_file_name, String loc_full_path);
	private native boolean BtFtpBackDir();
	private native boolean BtOppPushObj(String btAddr, String filePath);

	/**
	 * Static, yet it still runs once per instance, because the constructor calls it each time an
	 * instance is built.
	 */
	private static native void initNative();
    private native void cleanupNative();

	public IVTBluetoothFileTransferService(Context context)
	{
		mContext = context;
		initNative();
	}

	public boolean connect(String address)
	{
		// enforceCallingOrSelfPermission throws SecurityException when neither the binder caller
		// nor this process holds BLUETOOTH_ADMIN, so the native call is never reached without it;
		// each public method below opens with the same check.
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

		// Only null is refused here; an empty address still goes to the native connect, unlike the
		// empty-string checks in most other methods.
		if(address == null)
			return false;
		
		return BtFtpConnect(address);
	}

	public boolean disconnect()
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

		return BtFtpDisconnect();
	}

	public boolean setLocalSharedFolder(String loc_full_path)
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

		// A null or empty path returns false before any native code runs.
		if((null == loc_full_path) || (loc_full_path.length() == 0))
			return false;

		return BtFtpSetLocalDir(loc_full_path);
	}

	public String getRemotePath()
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

		return BtFtpGetRmtDir();
	}

	public boolean setRemotePath(String fullPath)
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

		// No argument check here, so whatever path arrives, null included, is handed to the native
		// layer.
		return BtFtpSetRmtDir(fullPath);
	}

	public boolean createRemoteFolder(String folder_name)
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

		if((null == folder_name) || (folder_name.length() == 0))
			return false;

		return BtFtpCreateRmtDir(folder_name);
	}

	public boolean deleteRemoteFolder(String folder_name)
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

		if((null == folder_name) || (folder_name.length() == 0))
			return false;

		return BtFtpDeleteRmtDir(folder_name);
	}

	public boolean deleteRemoteFile(String file_name)
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

		if((null == file_name) || (file_name.length() == 0))
			return false;

		return BtFtpDeleteRmtFile(file_name);
	}

	public boolean cancelTransfer()
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

		return BtFtpCancelTransfer();
	}

	public boolean uploadFolder(String loc_full_path, String rmt_folder_name)
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

		// Each null test precedes its length() call and || short-circuits, so a null argument
		// returns false instead of throwing NullPointerException; both strings must be non-empty
		// to proceed.
		if((null == loc_full_path) || (loc_full_path.length() == 0)
			|| (null == rmt_folder_name) || (rmt_folder_name.length() == 0))
			return false;

		return BtFtpPutDir(loc_full_path, rmt_folder_name);
	}

	public boolean uploadFile(String loc_full_path, String rmt_file_name)
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

		if((null == loc_full_path) || (loc_full_path.length() == 0)
			|| (null == rmt_file_name) || (rmt_file_name.length() == 0))
			return false;

		return BtFtpPutFile(loc_full_path, rmt_file_name);
	}

	public boolean downloadFolder(String rmt_folder_name, String loc_full_path)
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

		if((null == rmt_folder_name) || (rmt_folder_name.length() == 0)
			|| (null == loc_full_path) || (loc_full_path.length() == 0))
			return false;

		return BtFtpGetDir(rmt_folder_name, loc_full_path);
	}

	public boolean downloadFile(String rmt_file_name, String loc_full_path)
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

		if((null == rmt_file_name) || (rmt_file_name.length() == 0)
			|| (null == loc_full_path) || (loc_full_path.length() == 0))
			return false;

		return BtFtpGetFile(rmt_file_name, loc_full_path);
	}

	public boolean backUpRemoteFolder()
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

		return BtFtpBackDir();
	}

	public boolean directSend(String address, String loc_full_path)
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

		// Both null tests come before either length() call, so for example a null address with an
		// empty path returns false without dereferencing null.
		if((null == address) || (null == loc_full_path)
			|| (address.length() == 0) || (loc_full_path.length() == 0))
			return false;
		else
			return BtOppPushObj(address, loc_full_path);
	}

	/**
	 * Splitting "/sdcard/a/b/c.txt" on '/' gives ["", "sdcard", "a", "b", "c.txt"], which is why
	 * the sdcard test uses index 1 and the name is index 4. split drops trailing empty strings, so
	 * "/sdcard/a/b/c/" also yields "c". "sdcard/a/b/c.txt" has four elements and "/mnt/a/b/c"
	 * fails the sdcard test, so both yield null.
	 */
	private static String getNameFromPath(String pathString)
	{
		if(null == pathString)
			return null;

		String[] elements = pathString.split("/");

		// only paths of the form "/sdcard/x/y/name" yield their last element
		if(elements.length == 5)
			return (elements[1].equals("sdcard") ? elements[4] : null);
		else
			return null;
	}

	@Override
    protected void finalize() throws Throwable 
	{
        try 
		{
            // Releases the native state when the object is collected; super.finalize sits in
            // finally so it runs even if cleanupNative throws.
            cleanupNative();
        } finally {
            super.finalize();
        }
    }
	
}
