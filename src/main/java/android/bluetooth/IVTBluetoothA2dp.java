package android.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

/**
 * The IVTBluetoothA2dp provides access to Bluetooth A2DP and AVRCP
 * operations.
 */
public final class IVTBluetoothA2dp {
	private static final String TAG = "IVTBluetoothA2dp";
	private static final boolean DBG = true;

	private final Context mContext;

	private SyncStatusListener mStatusListener;

	private final IIVTBluetoothA2dp mService;

	private final int MESSAGE_CALLBACK_IN = 5;

	/**
	 * Handler built with no Looper argument binds to the Looper of the thread that constructs this
	 * object, so that thread must have one and listener callbacks run on it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CALLBACK_IN:
				// Listener is read when the message is handled, so events queued while it is null
				// are dropped.
				if (mStatusListener != null) {
					String str = null;
					// A null str from the service reaches the listener as null.
					if (msg.obj != null) {
						str = msg.obj.toString();
					}
					mStatusListener.onSongStateChanged(msg.arg1, msg.arg2, str);
				}
				break;
			}
		}
	};

	private IIVTBluetoothAvrcpCallback mAvrcpCallback = new IIVTBluetoothAvrcpCallback.Stub() {
		@Override
		public void onSongStateChanged(int event, int signedValue, String str) {
			// Called on a binder thread; posting moves the listener call onto mHandler's thread,
			// with event in arg1, signedValue in arg2 and str in obj.
			mHandler.obtainMessage(MESSAGE_CALLBACK_IN, event, signedValue, str)
					.sendToTarget();
		}
	};

	public IVTBluetoothA2dp(Context context) {
		mContext = context;

		// Service is looked up only here; if it is not registered yet, mService stays null for
		// this object's lifetime.
		IBinder b = ServiceManager.getService("ivt_bluetooth_a2dp");
		if (b != null)
			mService = IIVTBluetoothA2dp.Stub.asInterface(b);
		else {
			Log.w(TAG, "Bluetooth A2DP service not available!");

			// Instantiate mService with null
			mService = null;
		}
	}

	private static void log(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Connect Specify device with address
	 * 
	 * @param address
	 *            The bluetooth address string
	 * @return true if succeeded or false
	 */
	public boolean BRDSDK_Connect(String address) {
		if (DBG)
			log("BRDSDK_Connect(" + address + ")");
		if (mService == null)
			return false;
		try {
			return mService.connect(address);
		} catch (RemoteException ex) {
			Log.e(TAG, "Error occurs when invoking IVTBluetoothHfpService's connect method", ex);
			return false;
		}
	}

	/**
	 * Disconnect the connected device
	 * 
	 * @return true if succeeded or false
	 */
	public boolean BRDSDK_Disconnect() {
		if (DBG)
			log("BRDSDK_Disconnect()");
		if (mService == null)
			return false;
		try {
			return mService.disconnect();
		} catch (RemoteException ex) {
			Log.e(TAG, "Error occurs when invoking IVTBluetoothHfpService's disconnect method", ex);
			return false;
		}
	}

	/**
	 * Query the connect status
	 * 
	 * @return true if connected, otherwise is disconnected
	 */
	public boolean BRDSDK_IsConnected() {
		if (mService == null)
			return false;
		try {
			return mService.isConnected();
		} catch (RemoteException ex) {
			Log.e(TAG, "Error occurs when invoking IVTBluetoothHfpService's disconnect method", ex);
			return false;
		}
	}

	/**
	 * Perform AVRCP fetch Capablilities
	 * 
	 * @return true if succeeded or false
	 */
	public boolean BRDSDK_AvrcpGetCapablilities() {
		boolean ret = false;
		Log.d(TAG, "BRDSDK_AvrcpGetCapablilities");
		// Without a service, returns false and makes no remote call.
		if (mService != null) {
			try {
				ret = mService.avrcpGetCapablilities();
			} catch (RemoteException e) {
				Log.e(TAG, e.toString());
			}
		} else {
			Log.w(TAG, "Proxy not attached to service");
		}
		return ret;
	}

	/**
	 * Perform AVRCP control
	 * 
	 * @param opID
	 *            The AVRCP operation id
	 * @return true if succeeded or false
	 */
	public boolean BRDSDK_AvrcpControl(int opID) {
		boolean ret = false;
		Log.d(TAG, "BRDSDK_AvrcpControl");
		if (mService != null) {
			try {
				ret = mService.avrcpCtlCmd(opID);
			} catch (RemoteException e) {
				Log.e(TAG, e.toString());
			}
		} else {
			Log.w(TAG, "Proxy not attached to service");
		}
		return ret;
	}

	/**
	 * Register Avrcp Callback
	 * 
	 * @param callback
	 *            SyncStatusListener
	 * @return true if succeeded or false
	 */
	public boolean BRDSDK_RegisterAvrcpCallback(SyncStatusListener callback) {
		boolean ret = false;
		// Listener is stored before registration, so it is kept even when the service is absent or
		// registration fails; it only receives events once registration succeeds.
		mStatusListener = callback;
		Log.d(TAG, "BRDSDK_AvrcpControl");
		if (mService != null) {
			try {
				ret = mService.registerAvrcpCallback(mAvrcpCallback);
			} catch (RemoteException e) {
				Log.e(TAG, e.toString());
			}
		} else {
			Log.w(TAG, "Proxy not attached to service");
		}
		return ret;
	}

	/**
	 * 
	 * Status interface for AVRCP player status
	 * 
	 */
	public interface SyncStatusListener {

		/**
		 * @param event
		 *            Type of Status
		 * @param signedValue
		 *            The return value
		 * @param str
		 *            the Extended return value
		 */
		public void onSongStateChanged(int event, int signedValue, String str);
	}
}
