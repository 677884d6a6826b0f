/*
 * Stand-in for the Bluetooth stack behind IVTBluetoothPanService's native methods: a PAN
 * connection to a device in range of the simulated BluetoothStack.
 */
package shadows;

import android.server.IVTBluetoothPanService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IVTBluetoothPanService.class)
public class ShadowPanService {
    private static final String PAN = "PAN";

    @Implementation
    protected boolean BtPanConnectNative(String address) {
        return BluetoothStack.connect(PAN, address);
    }

    @Implementation
    protected boolean BtPanDisconnectNative() {
        return BluetoothStack.disconnect(PAN);
    }
}
