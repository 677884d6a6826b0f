/*
 * Stand-in for the Bluetooth stack behind IVTBluetoothPimService's native methods: the phone is
 * the device connected over HFP in the simulated BluetoothStack, and a sync reports each of its
 * records through the service's callbacks, then the result.
 */
package shadows;

import android.server.IVTBluetoothPimService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

@Implements(IVTBluetoothPimService.class)
public class ShadowPimService {

    @RealObject
    private IVTBluetoothPimService mService;

    @Implementation
    protected boolean initializeNativeDataNative() {
        synchronized (BluetoothStack.class) {
            BluetoothStack.sPim = mService;
        }
        return true;
    }

    @Implementation
    protected int getContactsNative() {
        return sync("onContactSync");
    }

    @Implementation
    protected int updateContactsNative() {
        return sync("onContactSync");
    }

    @Implementation
    protected int getCallLogsNative() {
        return sync("onCalllogSync");
    }

    @Implementation
    protected int updateCallLogsNative() {
        return sync("onCalllogSync");
    }

    @Implementation
    protected int getSmsNative() {
        return sync("onSmsSync");
    }

    @Implementation
    protected int updateSmsNative() {
        return sync("onSmsSync");
    }

    /** Sends the phone's records of one kind to the service, then the result of the sync. */
    private static int sync(String callback) {
        List<Object[]> records = new ArrayList<Object[]>();
        int result = 0;
        synchronized (BluetoothStack.class) {
            BluetoothStack.Device phone =
                    BluetoothStack.device(BluetoothStack.connected(ShadowHfpService.HFP));
            if (phone == null) {
                result = BluetoothStack.PIM_NO_PHONE;
            } else if (callback.equals("onContactSync")) {
                records.addAll(phone.contacts);
            } else if (callback.equals("onCalllogSync")) {
                records.addAll(phone.callLogs);
            } else {
                records.addAll(phone.sms);
            }
        }
        for (Object[] record : records) {
            BluetoothStack.callback(BluetoothStack.sPim, callback, record);
        }
        BluetoothStack.callback(BluetoothStack.sPim, "onPimSyncFinished", result);
        return result;
    }
}
