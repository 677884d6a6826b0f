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
import java.util.function.Function;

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
        return sync("onContactSync", phone -> phone.contacts);
    }

    @Implementation
    protected int updateContactsNative() {
        return sync("onContactSync", phone -> phone.contacts);
    }

    @Implementation
    protected int getCallLogsNative() {
        return sync("onCalllogSync", phone -> phone.callLogs);
    }

    @Implementation
    protected int updateCallLogsNative() {
        return sync("onCalllogSync", phone -> phone.callLogs);
    }

    @Implementation
    protected int getSmsNative() {
        return sync("onSmsSync", phone -> phone.sms);
    }

    @Implementation
    protected int updateSmsNative() {
        return sync("onSmsSync", phone -> phone.sms);
    }

    /** Sends the phone's records of one kind to the service, then the result of the sync. */
    private static int sync(String callback,
            Function<BluetoothStack.Device, List<? extends Object[]>> kind) {
        List<Object[]> records = new ArrayList<Object[]>();
        int result = 0;
        synchronized (BluetoothStack.class) {
            BluetoothStack.Device phone =
                    BluetoothStack.device(BluetoothStack.connected(ShadowHfpService.HFP));
            if (phone == null) {
                result = BluetoothStack.PIM_NO_PHONE;
            } else {
                records.addAll(kind.apply(phone));
            }
        }
        for (Object[] record : records) {
            BluetoothStack.callback(BluetoothStack.sPim, callback, record);
        }
        BluetoothStack.callback(BluetoothStack.sPim, "onPimSyncFinished", result);
        return result;
    }
}
