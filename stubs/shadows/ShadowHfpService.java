/*
 * Stand-in for the Bluetooth stack behind IVTBluetoothHfpService's native methods: a
 * hands-free connection to a phone in range of the simulated BluetoothStack, and call control
 * that reaches it only while connected.
 */
package shadows;

import android.server.IVTBluetoothHfpService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(IVTBluetoothHfpService.class)
public class ShadowHfpService {
    static final String HFP = "HFP";

    @RealObject
    private IVTBluetoothHfpService mService;

    @Implementation
    protected boolean initNative() {
        synchronized (BluetoothStack.class) {
            BluetoothStack.sHfp = mService;
        }
        return true;
    }

    @Implementation
    protected boolean connectNative(String address) {
        return BluetoothStack.connect(HFP, address);
    }

    @Implementation
    protected boolean disconnectNative() {
        return BluetoothStack.disconnect(HFP);
    }

    @Implementation
    protected boolean isConnectedNative() {
        return BluetoothStack.connected(HFP) != null;
    }

    @Implementation
    protected boolean dialNative(String number) {
        return BluetoothStack.send(HFP, "dial " + number);
    }

    @Implementation
    protected boolean answerCallNative() {
        return BluetoothStack.send(HFP, "answer");
    }

    @Implementation
    protected boolean cancelCallNative() {
        return BluetoothStack.send(HFP, "cancel");
    }

    @Implementation
    protected boolean transferNative() {
        return BluetoothStack.send(HFP, "transfer");
    }

    @Implementation
    protected boolean transmitDTMFNative(char dtmf) {
        return BluetoothStack.send(HFP, "DTMF " + dtmf);
    }
}
