/*
 * Exposes Bluetooth adapter control as a Binder service whose public methods check a Bluetooth
 * permission and then call a matching native method. Turning the adapter on or off runs on a
 * short-lived worker thread that updates the shared state, broadcasts the change and saves the
 * on/off setting. A group of private callback methods turns device, pairing, discovery and
 * file-transfer events into broadcasts, or forwards them to one registered callback. Those
 * callbacks also fill two per-address caches, which the remote-device getters read before asking
 * the native layer. A broadcast receiver stops Bluetooth when airplane mode turns on and passes
 * screen on/off changes to the native layer.
 */
package android.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.IIVTBluetoothBased;
import android.bluetooth.IIVTBluetoothFileTransferCallback;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * All public methods here run on the caller's Binder thread. The worker threads and the receiver
 * share the same fields without any locking.
 */
public class IVTBluetoothBasedService extends IIVTBluetoothBased.Stub {
    public static final String BLUETOOTH_BASE_SERVICE = "ivt_bluetooth_base";
    private static final String TAG = "IVTBluetoothBasedService";
    private static final boolean DBG = true;

    private static final String BLUETOOTH_ADMIN_PERM = "android.permission.BLUETOOTH_ADMIN";
    private static final String BLUETOOTH_PERM = "android.permission.BLUETOOTH";

    private int mNativeData;
    private final Context mContext;

    /**
     * Set once by registerForAirplaneMode during construction. It decides whether the
     * airplane-mode action is registered, and whether StartBluetooth and EnableThread refuse to
     * run while airplane mode is on.
     */
    private boolean mIsAirplaneSensitive;
    private IntentFilter mIntentFilter;

    /**
     * Starts at 0, which is neither of the values 1 (on) and 2 (off) that setBluetoothState
     * receives. The first change to either value is therefore always broadcast.
     */
    private int mBluetoothState;
    private boolean mIsDiscovering;
    /**
     * Holds a single slot, so the last ftpRegisterCallback wins. While it is null, browse and
     * transfer events are logged and dropped.
     */
    private IIVTBluetoothFileTransferCallback mFileTransferCallback = null;

    /**
     * Maps a device address to that device's property map, such as "Name" and "Paired", both
     * stored as strings.
     */
    private final HashMap<String, Map<String, String>> mDevicePropertiesCache;
    /**
     * Maps a device address to its class as reported by the found or saved callbacks, or as
     * fetched by GetRemoteDeviceClass.
     */
    private final Map<String, Integer> mDeviceClassCache;


    static {
        // Runs once when the class loads, so the static native setup always happens before any
        // constructor calls InitializeBtClientDataNative.
        InitializeCallbackObjectsNative();
    }

    /**
     * StartBluetooth creates one of these per accepted call. It sets up the adapter without
     * blocking the Binder caller, and clears mEnableThread on every exit path.
     */
    private class EnableThread extends Thread {
        private final boolean mSaveSetting;

        public EnableThread(boolean saveSetting) {
            super();
            mSaveSetting = saveSetting;
        }

        public void run() {
            boolean ret = false;
            // Airplane mode is checked again here because it can change between StartBluetooth
            // returning and this thread running.
            if (mIsAirplaneSensitive && isAirplaneModeOn()) {
                mEnableThread = null;
                return;
            }

            // On native failure nothing is broadcast, the state stays unchanged and the saved
            // setting is not touched.
            if (StartBluetoothNative()) {
                Log.d(TAG, "BT EnableThread --- start event loop thread successfully.");
                // 1: bluetooth on
                setBluetoothState(1);
                if (mSaveSetting) {
                    persistBluetoothOnSetting(true);
                }

                // On this thread there is no Binder caller, so the permission checks inside
                // GetLocalName and SetLocalName test this process itself.
                String dev_name = GetLocalName();
                // If the adapter reports no name, the product model property becomes its name, or
                // "Android" when that property is unset.
                if (null == dev_name){
                    dev_name = SystemProperties.get("ro.product.model", "Android");
                    if (null != dev_name){
                        SetLocalName(dev_name);
                    }
                }
            }
            mEnableThread = null;
        }

    }

    /**
     * Mirrors EnableThread for shutdown. StopBluetooth creates one per accepted call, and the
     * thread clears mDisableThread when it ends.
     */
    private class DisableThread extends Thread {
        private final boolean mSaveSetting;

        public DisableThread(boolean saveSetting) {
            super();
            mSaveSetting = saveSetting;
        }

        public void run() {
            if (StopBluetoothNative()) {
                Log.d(TAG, "BT DisableThread --- StopBluetoothNative successfully.");
                // 2: bluetooth off
                setBluetoothState(2);
                if (mSaveSetting) {
                    persistBluetoothOnSetting(false);
                }

                // After a successful stop, waits 100 ms before clearing mDisableThread, so
                // StopBluetooth keeps refusing during that window. An interrupt only cuts the wait
                // short.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) { }
            }
            mDisableThread = null;
        }

    }

    /**
     * Non-null and alive while an enable is in progress, which makes StartBluetooth return false.
     * The enable guard and the disable guard are independent of each other.
     */
    private EnableThread mEnableThread;

    private DisableThread mDisableThread;


    /* native interface */
    private static native void InitializeCallbackObjectsNative();

    /**
     * Called by the constructor and paired with CleanupBtClientDataNative in finalize.
     */
    private native void InitializeBtClientDataNative();

    private native void CleanupBtClientDataNative();

    private native boolean StartBluetoothNative();

    private native boolean StopBluetoothNative();

    private native boolean StartDiscoveryNative();

    private native boolean StopDiscoveryNative();

    private native String GetLocalNameNative();

    private native boolean SetLocalNameNative(String src);

    private native boolean SetPinCodeNative(String dest_address, String pincode);

    private native boolean PairDeviceNative(String dest_address);

    private native boolean UnPairDeviceNative(String dest_address);

    private native boolean IsDevicePairedNative(String src);

    private native String GetRemoteDeviceNameNative(String dest_addr);

    private native int GetRemoteDeviceClassNative(String dest_addr);

    private native int[] SearchRemoteDeviceServicesNative(String dest_addr);

    private native boolean SetDiscoverableNative(boolean on);

    private native boolean SetPairableNative(boolean on);

    private native boolean IsBluetoothOnNative();

    /**
     * Receives a PowerState ordinal. The receiver sends 0 for screen on and 1 for screen off.
     */
    private native void powerStateChangedNative(int paras);

    private native String[] GetPairedDevicesNative();

    private native boolean BtFtpBrowseFolder(String rmt_full_path, byte op_type);

    private native String GetLocalDeviceAddressNative();

    private native int GetLocalDeviceClassNative();

    /**
     * Clears the Binder calling identity so the Settings.Secure write is made as this process,
     * then restores it. The value written is 1 for on and 0 for off.
     */
    private void persistBluetoothOnSetting(boolean bluetoothOn) {
        final long origCallerIdentityToken = Binder.clearCallingIdentity();
        Settings.Secure.putInt(mContext.getContentResolver(),
                               Settings.Secure.BLUETOOTH_ON,
                               bluetoothOn ? 1 : 0);
        Binder.restoreCallingIdentity(origCallerIdentityToken);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A null intent is ignored. Otherwise exactly one of the three registered actions is
            // handled.
            if (intent == null) return;

            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                // Only a switch into airplane mode acts here: Bluetooth is stopped and the off
                // setting is saved. Leaving airplane mode does not restart Bluetooth.
                if (isAirplaneModeOn()) {
                    StopBluetooth();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                powerStateChangedNative(PowerState.POWER_STATE_SCREEN_ON.ordinal());
                Log.v(TAG, "SCREEN_ON");
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.v(TAG, "SCREEN_OFF");
                powerStateChangedNative(PowerState.POWER_STATE_SCREEN_OFF.ordinal());
            }
        }
    };

    /**
     * Native client data is set up first. The two caches are then created, and both register
     * helpers fill one filter before a single registerReceiver call.
     */
    public IVTBluetoothBasedService(Context context) {
        mContext = context;

        InitializeBtClientDataNative();

        mDevicePropertiesCache = new HashMap<String, Map<String, String>>();
        mDeviceClassCache = new HashMap<String, Integer>();

        IntentFilter filter = new IntentFilter();

        // registerForAirplaneMode also sets mIsAirplaneSensitive, so that flag is always set
        // before any start request can arrive.
        registerPowerManagement(filter);
        registerForAirplaneMode(filter);
        mContext.registerReceiver(mReceiver, filter);
    }

    @Override
    protected void finalize() throws Throwable {
        // The receiver is removed before native cleanup. super.finalize runs in the finally block
        // even if the cleanup throws.
        mContext.unregisterReceiver(mReceiver);

        try {
            CleanupBtClientDataNative();
        } finally {
            super.finalize();
        }
    }

    private void registerPowerManagement(IntentFilter intentFilter) {
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
    }

    private void registerForAirplaneMode(IntentFilter intentFilter) {
        final ContentResolver resolver = mContext.getContentResolver();
        final String airplaneModeRadios = Settings.System.getString(resolver,
                                          Settings.System.AIRPLANE_MODE_RADIOS);
        // A missing radios setting counts as sensitive. Otherwise the setting is sensitive only if
        // the string contains the Bluetooth radio name, and if it is not, the airplane action is
        // never added to the filter.
        mIsAirplaneSensitive = airplaneModeRadios == null ? true :
                               airplaneModeRadios.contains(Settings.System.RADIO_BLUETOOTH);
        if (mIsAirplaneSensitive) {
            intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        }
    }

    private final boolean isAirplaneModeOn() {
        // A missing setting reads as 0, meaning airplane mode is off.
        return Settings.System.getInt(mContext.getContentResolver(),
                                      Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Only the ordinals of the first two values are sent, as 0 and 1.
     */
    private enum PowerState {
        POWER_STATE_SCREEN_ON,
        POWER_STATE_SCREEN_OFF,
        POWER_STATE_SUSPEND,
        POWER_STATE_RESUME
    };

    /* call back functions */

    private void updateDeviceProperty(String addr, String[] property) {
        // Merges name/value pairs into the address's existing map, or into a new one. A new map is
        // stored only once at least one pair has been written.
        Map<String, String> propertyValues = mDevicePropertiesCache.get(addr);
        if (propertyValues == null) {
            propertyValues = new HashMap<String, String>();
        }

        String propertyName = null;
        String propertyValue = null;

        // property holds name/value pairs
        for (int i = 0; i < property.length - 1; i++) {
            propertyName = property[i];
            if (propertyName == null) {
                // A null name stops all remaining pairs, including any valid pairs after it.
                break;
            }
            propertyValue = property[++i];

            propertyValues.put(propertyName, propertyValue);

            Log.d(TAG, "onDevicePropertyChanged" + addr + ":" + propertyName + ":" + propertyValue);
            mDevicePropertiesCache.put(addr, propertyValues);
        }
    }

    private void updateDeviceClass(String addr, int cls) {
        mDeviceClassCache.put(addr, cls);
    }

    private void onDevicePropertyChanged(String addr, String[] property) {
        updateDeviceProperty(addr, property);
    }

    /**
     * Forwards to the registered file-transfer callback. Any exception, including one from a
     * remote client, is logged and not thrown further.
     */
    private void onBrowseFile(String name, int size, String time, int type) {
        Log.d(TAG, "onBrowseFile");
        try {
            if (mFileTransferCallback == null) {
                Log.d(TAG, "mFileTransferCallback is null");
                return;
            }
            mFileTransferCallback.onBrowseFile(name, size, time, type);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    private void onTransferStatus(String filename, int filesize, int cursize, int state) {
        Log.d(TAG, "onTransferStatus");
        try {
            if (mFileTransferCallback == null) {
                Log.d(TAG, "mFileTransferCallback is null");
                return;
            }
            mFileTransferCallback.onTransferStatus(filename, filesize, cursize, state);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * The result is reported as success when it is 0 or negative. For example, 0 and -1 give true,
     * and 1 gives false.
     */
    private void onBtActivateFinished(byte result) {
        Log.d(TAG, "android/server/IVTBluetoothBasedService.onBtActivateFinished(" + result + ")");

        Intent intent = new Intent("android.bluetooth.action.ACTIVATE_FINISHED");
        intent.putExtra("android.bluetooth.extra.ACTIVATE_RESULT", result <= 0);
        mContext.sendBroadcast(intent, null);
    }

    private void onPairedStateChanged(String address, boolean paired) {
        Log.d(TAG, "onPairedStateChanged");

        Intent intent = new Intent("android.bluetooth.define.PAIR_STATE_CHANGED");
        intent.putExtra("android.bluetooth.define.DEVICE_ADDRESS", address);
        intent.putExtra("android.bluetooth.define.PAIR_STATE", paired);
        mContext.sendBroadcast(intent, null);

        // Builds "Paired,true" or "Paired,false", which splits into exactly one name/value pair.
        StringBuilder property = new StringBuilder();
        property.append("Paired");
        property.append(",");
        property.append(paired ? "true" : "false");

        updateDeviceProperty(address, property.toString().split(","));
    }

    /**
     * Broadcasts the found device, then caches its class and updates its Name and Paired
     * properties.
     */
    private void onBluetoothDeviceFound(String address, String name, int classtype, boolean paired) {
        Intent intent = new Intent("android.bluetooth.define.DEVICE_FOUND");
        intent.putExtra("android.bluetooth.define.DEVICE_ADDRESS", address);
        intent.putExtra("android.bluetooth.define.DEVICE_NAME", name);
        intent.putExtra("android.bluetooth.define.DEVICE_CLASS", classtype);
        intent.putExtra("android.bluetooth.define.DEVICE_PAIRED", paired);
        mContext.sendBroadcast(intent, null);

        updateDeviceClass(address, classtype);
        Log.d(TAG, "CLASS:" + classtype);

        // The trailing comma adds no element, because String.split drops trailing empty strings.
        // "Name,Phone,Paired,true," gives four elements, so the loop handles two pairs.
        StringBuilder str = new StringBuilder();
        str.append("Name,");
        str.append(name);
        str.append(",");
        str.append("Paired,");
        str.append(paired ? "true" : "false");
        str.append(",");

        Log.d(TAG, "NAME:" + name + " Paired:" + paired);
        updateDeviceProperty(address, str.toString().split(","));
    }

    /**
     * Fills the same caches as onBluetoothDeviceFound, but sends no broadcast.
     */
    private void onSaveRemoteDevice(String address, String name, int classtype, boolean paired) {
        updateDeviceClass(address, classtype);
        Log.d(TAG, "CLASS:" + classtype);

        StringBuilder str = new StringBuilder();
        str.append("Name,");
        str.append(name);
        str.append(",");
        str.append("Paired,");
        str.append(paired ? "true" : "false");
        str.append(",");

        Log.d(TAG, "NAME:" + name + " Paired:" + paired);
        updateDeviceProperty(address, str.toString().split(","));
    }

    private void onBluetoothDiscoveryFinished() {
        // Like the other event broadcasts here, this is sent with a null permission, so any
        // registered receiver gets it.
        Intent intent = new Intent("android.bluetooth.define.DEVICE_FINISHED");
        mContext.sendBroadcast(intent, null);
    }

    private void onPinCodeRequest(String address) {
        Intent intent = new Intent("android.bluetooth.define.PIN_CODE_REQUEST");
        intent.putExtra("android.bluetooth.define.DEVICE_ADDRESS", address);
        mContext.sendBroadcast(intent, null);
    }

    private void onConnectionEvent(int events, int service_class, String address) {
        Intent intent = new Intent("android.bluetooth.define.CONNECTION_EVENT");
        intent.putExtra("android.bluetooth.define.CONNECTION_EVENT", events);
        intent.putExtra("android.bluetooth.define.DEVICE_SERVICE", service_class);
        intent.putExtra("android.bluetooth.define.DEVICE_ADDRESS", address);
        mContext.sendBroadcast(intent, null);
    }

    /* call back functions end */

    /* public functions */

    public boolean StartBluetooth() {
        // Every public method starts with a permission check that throws SecurityException when it
        // fails.
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");


        if (mIsAirplaneSensitive && isAirplaneModeOn()) {
            return false;
        }

        // Refuses while an earlier enable is still running. A true result only means the thread
        // started. Whether Bluetooth came on is reported later by the state broadcast.
        if (mEnableThread != null && mEnableThread.isAlive()) {
            return false;
        }

        mEnableThread = new EnableThread(true);
        mEnableThread.start();
        return true;
    }

    public boolean StopBluetooth() {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");

        if (mDisableThread != null && mDisableThread.isAlive()) {
            return false;
        }
        // Unlike StartBluetooth, there is no airplane-mode check here, so stopping is always
        // allowed.
        mDisableThread = new DisableThread(true);
        mDisableThread.start();

        return true;
    }

    private void setBluetoothState(int state) {

        // A repeated state sends no broadcast. mBluetoothState is updated only after both
        // broadcasts have gone out.
        if (state == mBluetoothState) return;

        Log.d(TAG, "Bluetooth state " + mBluetoothState + " -> " + state);

        Intent intent = new Intent("android.bluetooth.define.STATE_CHANGED");
        intent.putExtra("android.bluetooth.define.BLUETOOTH_STATE", state);
        mContext.sendBroadcast(intent, null);

        // Also broadcast the standard adapter state so the status bar follows it
        int fitForStatusBar ;
        // Only 1 maps to STATE_ON. Every other value, including 2, maps to STATE_OFF.
        if (state == 1) {
            fitForStatusBar = BluetoothAdapter.STATE_ON;

            Log.d(TAG, "STATE_ON fitForStatusBar = "+fitForStatusBar);
        } else {
            fitForStatusBar = BluetoothAdapter.STATE_OFF;

            Log.d(TAG, "STATE_OFF fitForStatusBar = "+fitForStatusBar);

        }
        Intent intent_statusBar = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent_statusBar.putExtra(BluetoothAdapter.EXTRA_STATE, fitForStatusBar);
        // The standard adapter broadcast requires the BLUETOOTH permission, while the custom one
        // above has no such requirement.
        mContext.sendBroadcast(intent_statusBar, BLUETOOTH_PERM);
        mBluetoothState = state;
    }

    public boolean StartDiscovery() {
        // Starting discovery needs only BLUETOOTH, while stopping it needs BLUETOOTH_ADMIN.
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_PERM, "Need BLUETOOTH permission");
        return StartDiscoveryNative();
    }

    public boolean StopDiscovery() {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        return StopDiscoveryNative();
    }

    public String GetLocalName() {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        return GetLocalNameNative();
    }

    public String GetLocalDeviceAddress() {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        return GetLocalDeviceAddressNative();
    }

    public int GetLocalDeviceClass() {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        return GetLocalDeviceClassNative();
    }

    public String[] GetPairedDevices() {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        return GetPairedDevicesNative();
    }

    public boolean SetLocalName(String name) {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        return SetLocalNameNative(name);
    }

    public boolean SetPinCode(String dest_address, String pincode) {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        return SetPinCodeNative(dest_address, pincode);
    }

    public boolean PairDevice(String dest_address) {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        return PairDeviceNative(dest_address);
    }

    public boolean UnPairDevice(String dest_address) {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        return UnPairDeviceNative(dest_address);
    }

    /**
     * Answers from the cache when "Paired" holds "true" or "false". Any other value, or no entry,
     * falls through to the native query, whose answer is then cached. For example, the first call
     * with no entry asks the native layer and stores Paired=true, and the next call is answered
     * from the cache.
     */
    public boolean IsDevicePaired(String address) {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        String ret = null;
        Map<String, String> propertyValues = mDevicePropertiesCache.get(address);
        if (propertyValues != null) {
            ret = propertyValues.get("Paired");
        } else {
            // A fresh map is created so the native result can still be cached when the address has
            // no entry yet.
            propertyValues = new HashMap<String, String>();
        }

        if (ret != null) {
            if (ret.equals("true"))
                return true;
            else if (ret.equals("false"))
                return false;
        }

        boolean bRet = IsDevicePairedNative(address);

        // Cache the pairing state
        propertyValues.put("Paired", bRet ? "true" : "false");
        mDevicePropertiesCache.put(address, propertyValues);

        return bRet;
    }

    public String GetRemoteDeviceName(String dest_addr) {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        String ret = null;
        Map<String, String> propertyValues = mDevicePropertiesCache.get(dest_addr);

        // A cached name equal to the address counts as unresolved and is fetched again.
        if (propertyValues != null) {
            ret = propertyValues.get("Name");
            if (ret != null) {
                if (!ret.equals(dest_addr))
                    return ret;
            }
        } else {
            propertyValues = new HashMap<String, String>();
        }

        // Discovery is stopped on every cache miss before the name query.
        StopDiscoveryNative();

        ret = GetRemoteDeviceNameNative(dest_addr);

        // The native result is cached even when it is null. A null entry fails the check at 544,
        // so the next call queries again.
        propertyValues.put("Name", ret);
        mDevicePropertiesCache.put(dest_addr, propertyValues);

        return ret;
    }

    /**
     * Never asks the native layer. With no entry, or no cached name, it returns the address
     * itself.
     */
    public String GetRemoteDeviceNameFromCache(String address) {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        String ret = null;
        Map<String, String> propertyValues = mDevicePropertiesCache.get(address);

        if (propertyValues != null) {
            ret = propertyValues.get("Name");
            if (ret != null) {
                return ret;
            }
        } else {
            return address;
        }
        return address;
    }

    public int GetRemoteDeviceClass(String dest_addr) {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        int ret = 0;

        Integer cached = mDeviceClassCache.get(dest_addr);
        if (cached != null) {
            ret = cached;
        }
        // A cached value of 0 or less counts as a miss. A native result of 0 is stored, but it is
        // fetched again on every call.
        if (ret > 0) {
            return ret;
        }

        ret = GetRemoteDeviceClassNative(dest_addr);

        mDeviceClassCache.put(dest_addr, ret);
        return ret;
    }

    public int[] SearchRemoteDeviceServices(String dest_addr) {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        return SearchRemoteDeviceServicesNative(dest_addr);
    }

    public boolean SetDiscoverable(boolean on) {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        return SetDiscoverableNative(on);
    }

    public boolean SetPairable(boolean on) {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        return SetPairableNative(on);
    }

    public boolean IsBluetoothOn() {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        return IsBluetoothOnNative();
    }

    public boolean browseRemoteFolder(String rmt_full_path, byte op_type) {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        // A null or empty path is rejected before reaching the native layer, while op_type is
        // passed through unchecked.
        if ((rmt_full_path == null) || (rmt_full_path.length() == 0)) {
            Log.e(TAG, "Error: parameter error");
            return false;
        }
        return BtFtpBrowseFolder(rmt_full_path, op_type);
    }

    public void ftpRegisterCallback(IIVTBluetoothFileTransferCallback callback) {
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM,
                                                "Need BLUETOOTH_ADMIN permission");
        // Replaces any earlier callback. Passing null makes browse and transfer events be dropped.
        mFileTransferCallback = callback;
    }

    /* public functions end */

};
