/*
 * Wraps the Bluetooth system service registered as "ivt_bluetooth_base", fetched through
 * ServiceManager and cached in one binder proxy. The constructor resolves that proxy, so every
 * later method can call it directly. Each public method forwards one call, or a few, to the remote
 * service. On a RemoteException it logs the error and returns a fallback value (false, null, 0 or
 * "Android") in place of the remote result, so callers cannot tell a remote failure from a real
 * negative answer.
 */
package android.bluetooth;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

/**
 * 
 * This class provides the public APIs to control the Bluetooth.
 * 
 * {@hide}
 */

public final class IVTBluetoothBased {

    private static final String TAG = "IVTBluetoothBased";

    /**
     * Cached proxy that getService fills. Because the constructor calls getService, this is
     * non-null once an instance exists.
     */
    private IIVTBluetoothBased mService;

    /**
     * Looks up the binder by name only while the cache is empty, then returns the cached proxy on
     * later calls. The lock on the class object serializes the check and the lookup. If the
     * service is not registered, this throws RuntimeException instead of returning null.
     */
    IIVTBluetoothBased getService() {
        synchronized (IVTBluetoothBased.class) {
            if (mService == null) {
                IBinder b = ServiceManager.getService("ivt_bluetooth_base");
                if (b == null) {
                    throw new RuntimeException("Bluetooth service not available");
                }
                mService = IIVTBluetoothBased.Stub.asInterface(b);
            }
        }
        return mService;
    }

	/**
	 * Resolves the service eagerly, so construction fails with RuntimeException when the service
	 * is absent, rather than failing later on the first call.
	 */
	public IVTBluetoothBased() {
        getService();
    }
    

    /**
     * Enable Bluetooth.
     */

    public boolean BRDSDK_StartBluetooth() {
        try {
                // The remote boolean is passed through as is; a binder failure is logged and falls
                // through to false below.
                return mService.StartBluetooth();
        } catch (RemoteException e) { Log.e(TAG, "", e);}
        return false;
    }

    /**
     * Disable Bluetooth.
     */

    public boolean BRDSDK_StopBluetooth() {
        try {
                return mService.StopBluetooth();
        } catch (RemoteException e) { Log.e(TAG, "", e);}
        return false;

    }
    
    /**
     * Enable discover
     */
    public boolean BRDSDK_StartDiscovery() {
        try {
                return mService.StartDiscovery();
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    /**
     * Cancel discover
     */
    public boolean BRDSDK_StopDiscovery() {
        try {
                return mService.StopDiscovery();
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    /**
     * get Bluetooth Name
     */

    public  String BRDSDK_GetLocalName() {
        try {
                return mService.GetLocalName();
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        // On failure this returns the fixed name "Android" rather than null, so callers get a
        // usable string either way.
        return "Android";
    }
    
    /**
     * get Mac Address
     */

    public  String BRDSDK_GetLocalDeviceAddress() {
        try {
            return mService.GetLocalDeviceAddress();
    } catch (RemoteException e) {Log.e(TAG, "", e);}
    // A null result means the remote call failed.
    return null;
    }
    
    /**
     * get Local Device class
     */

    public  int BRDSDK_GetLocalDeviceClass() {
        try {
            return mService.GetLocalDeviceClass();
    } catch (RemoteException e) {Log.e(TAG, "", e);}
    // Zero is returned both on failure and when the service itself reports class 0.
    return 0;
    }
    
    /**
     * set Bluetooth Name
     * 
     * @param name
     */
    public  boolean BRDSDK_SetLocalName(String name) {
        try {
          return mService.SetLocalName(name);
        
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }
    
    

    /**
     * set PIN Code for the Device
     * 
     * @param pinCode
     */
    public  boolean BRDSDK_SetPinCode(String address, byte[] pinCode) {

        String Pin;
        try {
            // The PIN bytes are decoded as UTF-8 before being sent as a String. Catching Exception
            // also covers a null pinCode, which gives false without contacting the service.
            Pin = new String(pinCode, "UTF8");
       } catch (Exception uee) {
            Log.e(TAG, "UTF8 not supported?!?");
            return false;
        }
        try {
          // This is reached only after decoding succeeds, so any false result past this point
          // comes from the service or from a RemoteException.
          return mService.SetPinCode(address,Pin);
        
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }
    
    /**
     * Create a bond with Remote BT device
     * 
     * @param address
     */

    public  boolean BRDSDK_PairDevice(String address) {
        try {
          return mService.PairDevice(address);
        
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    /**
     * Remove bond with Remote BT device
     *  
     * @param address
     */

    public  boolean BRDSDK_UnPairDevice(String address) {
        try {
          return mService.UnPairDevice(address);
        
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    } 
    
    /**
     * whether the Remote BT device has already paired
     *   
     * @param address
     */

    public  boolean BRDSDK_IsDevicePaired(String address) {
        try {
          return mService.IsDevicePaired(address);
        
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }
    
    /**
     * get Remote BT device Bluetooth Name
     *   
     * @param address
     */
    public  String BRDSDK_GetRemoteDeviceName(String address) { 
       
        try {
                return mService.GetRemoteDeviceName(address);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return null;
    }
    
    
    /**
     * get the Bonded Device List
     * 
     * @return String MAC[]
     * 
     */
    
    public String[] BRDSDK_GetPairedDevices()
    {
        try {
            // Per the javadoc, each entry is a MAC address string; null means the remote call
            // failed.
            return mService.GetPairedDevices();
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return null;
    }
    
    
    /**
     * get Remote device class
     *   
     * @param address
     */
    public  int BRDSDK_GetRemoteDeviceClass(String address) { 
       
        try {
                return mService.GetRemoteDeviceClass(address);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return 0;
    } 
    
    
    /**
     * get Remote Device supported ServiceClass
     *   
     * @param address
     */
    public  int[] BRDSDK_SearchRemoteDeviceServices(String address) { 
       
        try {
                // A null result signals a RemoteException, not just an empty search.
                return mService.SearchRemoteDeviceServices(address);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return null;
    } 
    
     
    
    
    /**
     * set discoverable property for the Device
     * 
     * @param discoverable
     */
    public  boolean BRDSDK_SetDiscoverable(boolean discoverable) {
        try {
          return mService.SetDiscoverable(discoverable);
        
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    /**
     * set pairable property for the Device
     * 
     * @param pairable
     */
    public  boolean BRDSDK_SetPairable(boolean pairable) {
        try {
          return mService.SetPairable(pairable);
        
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    } 
    
    /**
     * whether the bluetooth on
     */
    public  boolean BRDSDK_IsBluetoothOn() {
        try {
          return mService.IsBluetoothOn();
        
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }
    
    /**
     * Create a bluetooth device without a connection status check.
     * 
     * @param deviceAddr
     */

    public IVTBluetoothDevice BRDSDK_GetRemoteDevice(String deviceAddr) {
        // These defaults survive into the returned device for any lookup that did not complete.
        String devName = null;
        boolean isPaired = false;
        int cod = 0;
        try {

            // All three lookups share one try, so a failure stops the ones after it. For example,
            // if IsDevicePaired throws, devName keeps the cached name while isPaired stays false
            // and cod stays 0. The name comes from the service's cache instead of a fresh query.
            devName = mService.GetRemoteDeviceNameFromCache(deviceAddr);
            isPaired = mService.IsDevicePaired(deviceAddr);
            cod = mService.GetRemoteDeviceClass(deviceAddr);
        } catch (RemoteException e) {
                Log.e(TAG, "", e);
        }
                // A device object is always returned, even when every lookup failed; in that case
                // only the address is meaningful.
                return new IVTBluetoothDevice(deviceAddr, devName,isPaired, cod);
    }

}
