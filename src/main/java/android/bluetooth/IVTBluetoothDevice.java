/*
 * Wraps a remote Bluetooth device identified by its colon-separated address. The address is
 * checked at construction, and the base Bluetooth binder service is looked up so that name,
 * pairing and class queries can be forwarded to it. Only the address goes into and out of a
 * Parcel, so a device rebuilt from a parcel has a null name and getDeviceName falls back to the
 * address. The service-backed getters return null, false or 0 when the service is missing or the
 * binder call throws RemoteException.
 */
package android.bluetooth;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public final class IVTBluetoothDevice implements Parcelable {
    private static final String TAG = "IVTBluetoothDevice";
    private static final int ADDRESS_LENGTH = 17;

    private String mAddress;
    private String mDeviceName;
    private boolean mPaired;
    private int mDeviceClass;
    private IIVTBluetoothBased mService;

    /*package*/ IVTBluetoothDevice(String Address,String deviceName,boolean paired,int deviceClass) {
        // The service lookup runs before the address check, so an invalid address still performs
        // the lookup and then throws IllegalArgumentException. A missing service only logs a
        // warning and leaves mService null.
        IBinder b = ServiceManager.getService("ivt_bluetooth_base");
        if (b != null) {
            mService = IIVTBluetoothBased.Stub.asInterface(b);
        }else{
            Log.w(TAG, "Bluetooth A2DP service not available!");
            mService = null;
        }
        if (!checkBluetoothAddress(Address)) {
            throw new IllegalArgumentException(Address + " is not a valid Bluetooth address");
        }
        mAddress      = Address;
        mDeviceName   = deviceName;
        mPaired       = paired;
        mDeviceClass  = deviceClass;
    }

    /**
     * @return mac address of device
     */
    public String getDeviceAddress() {
        return mAddress;
    }

    /**
     * @return device name
     */
    public String updateDeviceName() {
        // Asks the service for the name on every call without storing it in mDeviceName, so
        // getDeviceName keeps returning the name given at construction.
        try {
            if (mService != null)
                return mService.GetRemoteDeviceName(mAddress);
        } catch (RemoteException e) {
            Log.e(TAG, "", e);
        }
       return null;
    }

    /**
     * @return device name
     */
    public String getDeviceName() {
        // Falls back to the address when no name was supplied, as for instances built by CREATOR.
        if(mDeviceName == null){
            return mAddress;
        }else{
            return mDeviceName;
        }
    }

    /**
     * get paired state
     */
    public boolean getPaireStatus() {
        // Asks the service instead of reading the mPaired value given at construction; false if
        // there is no service or the binder call fails.
        try {
            if (mService != null)
                return mService.IsDevicePaired(mAddress);
        } catch (RemoteException e) {
            Log.e(TAG, "", e);
        }
        return false;
    }

    /**
     * get device class
     */
    public int getDeviceClass() {
          // Returns 0 if there is no service or the binder call fails.
          try {
            if (mService != null)
                return mService.GetRemoteDeviceClass(mAddress);
          }catch (RemoteException e) {
            Log.e(TAG, "", e);
          }
        return 0;
    }

    /**
     * Validate a Bluetooth address, such as "00:43:A8:23:10:F0"
     * Alphabets need to be uppercase.
     */
    private boolean checkBluetoothAddress(String address) {
        // Only the exact 17-character form XX:XX:XX:XX:XX:XX passes, and lowercase hex digits
        // fail.
        if (address == null || address.length() != ADDRESS_LENGTH) {
            return false;
        }
        for (int i = 0; i < ADDRESS_LENGTH; i++) {
            char c = address.charAt(i);
            // Positions with i % 3 of 0 or 1 must be uppercase hex and position 2 of each triple
            // must be a colon. For example, "00:43:a8:23:10:F0" fails at index 6, since 6 % 3 is 0
            // and 'a' is outside 'A' to 'F'.
            switch (i % 3) {
                case 0:
                case 1:
                    if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F')) {
                        // hex character, OK
                    } else {
                        return false;
                    }
                    break;
                case 2:
                    if (c == ':') {
                        // OK
                    } else {
                        return false;
                    }
                    break;
    }
}
return true;
}
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<IVTBluetoothDevice> CREATOR =
            new Parcelable.Creator<IVTBluetoothDevice>() {
                public IVTBluetoothDevice createFromParcel(Parcel in) {
                    // Reads back only the address, matching writeToParcel; name, paired flag and
                    // class take defaults. A malformed address in the parcel makes the constructor
                    // throw.
                    return new IVTBluetoothDevice(in.readString(),null,false,0);
                }
                public IVTBluetoothDevice[] newArray(int size) {
                    return new IVTBluetoothDevice[size];
                }
            };

    public void writeToParcel(Parcel out, int flags) {
        // Writes only the address, so CREATOR must read exactly one string to stay in step.
        out.writeString(mAddress);
    }

}
