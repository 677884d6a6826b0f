/*
 * Stand-in for the Bluetooth stack behind IVTBluetoothA2dpService's native methods: an A2DP
 * connection to a device in range of the simulated BluetoothStack, and AVRCP commands that
 * reach it only while connected.
 */
package shadows;

import android.server.IVTBluetoothA2dpService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(IVTBluetoothA2dpService.class)
public class ShadowA2dpService {
    private static final String A2DP = "A2DP";

    @RealObject
    private IVTBluetoothA2dpService mService;

    @Implementation
    protected boolean initNative() {
        synchronized (BluetoothStack.class) {
            BluetoothStack.sA2dp = mService;
        }
        return true;
    }

    @Implementation
    protected boolean connectNative(String address) {
        return BluetoothStack.connect(A2DP, address);
    }

    @Implementation
    protected boolean disconnectNative() {
        return BluetoothStack.disconnect(A2DP);
    }

    @Implementation
    protected boolean isConnectedNative() {
        return BluetoothStack.connected(A2DP) != null;
    }

    @Implementation
    protected boolean avrcpGetCapablilitiesNative() {
        return BluetoothStack.send(A2DP, "AVRCP capabilities");
    }

    @Implementation
    protected boolean avrcpCtlCmdNative(int opID) {
        return BluetoothStack.send(A2DP, "AVRCP " + opID);
    }
}
