/*
 * Stand-in for the Bluetooth stack behind IVTBluetoothBasedService's native methods: the local
 * adapter, discovery, pairing and remote devices of the simulated BluetoothStack, and FTP
 * folder browsing.
 */
package shadows;

import android.server.IVTBluetoothBasedService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces IVTBluetoothBasedService's native methods with reads and writes of BluetoothStack's
 * static state, each done under the BluetoothStack class lock. Callbacks such as
 * onBluetoothDeviceFound, onPinCodeRequest and onPairedStateChanged are made only after that lock
 * is released, by reflection on the service that InitializeBtClientDataNative registered; before
 * that call, BluetoothStack.callback throws IllegalStateException. Discovery, discoverability,
 * pairability and pairing each return false while the stack is off. Folder browsing is handed to
 * ShadowFileTransferService.browse.
 */
@Implements(IVTBluetoothBasedService.class)
public class ShadowBluetoothBasedService {

    @RealObject
    private IVTBluetoothBasedService mService;

    @Implementation
    protected void InitializeBtClientDataNative() {
        synchronized (BluetoothStack.class) {
            BluetoothStack.sBase = mService;
        }
    }

    @Implementation
    protected boolean StartBluetoothNative() {
        synchronized (BluetoothStack.class) {
            BluetoothStack.sOn = true;
        }
        return true;
    }

    @Implementation
    protected boolean StopBluetoothNative() {
        synchronized (BluetoothStack.class) {
            BluetoothStack.sOn = false;
            BluetoothStack.sDiscoverable = false;
        }
        return true;
    }

    @Implementation
    protected boolean IsBluetoothOnNative() {
        return BluetoothStack.isOn();
    }

    /** Reports each device in range, then the end of discovery; fails while off. */
    @Implementation
    protected boolean StartDiscoveryNative() {
        List<Object[]> found = new ArrayList<Object[]>();
        synchronized (BluetoothStack.class) {
            if (!BluetoothStack.sOn) {
                return false;
            }
            for (BluetoothStack.Device device : BluetoothStack.sInRange.values()) {
                found.add(new Object[] {device.address, device.name, device.deviceClass,
                        BluetoothStack.sPaired.contains(device.address)});
            }
        }
        for (Object[] device : found) {
            BluetoothStack.callback(BluetoothStack.sBase, "onBluetoothDeviceFound", device);
        }
        BluetoothStack.callback(BluetoothStack.sBase, "onBluetoothDiscoveryFinished");
        return true;
    }

    @Implementation
    protected boolean StopDiscoveryNative() {
        return BluetoothStack.isOn();
    }

    @Implementation
    protected String GetLocalNameNative() {
        synchronized (BluetoothStack.class) {
            return BluetoothStack.sName;
        }
    }

    @Implementation
    protected boolean SetLocalNameNative(String name) {
        synchronized (BluetoothStack.class) {
            if (name == null || name.length() == 0) {
                return false;
            }
            BluetoothStack.sName = name;
            return true;
        }
    }

    @Implementation
    protected String GetLocalDeviceAddressNative() {
        synchronized (BluetoothStack.class) {
            return BluetoothStack.localAddress;
        }
    }

    @Implementation
    protected int GetLocalDeviceClassNative() {
        synchronized (BluetoothStack.class) {
            return BluetoothStack.localClass;
        }
    }

    @Implementation
    protected boolean SetDiscoverableNative(boolean on) {
        synchronized (BluetoothStack.class) {
            if (!BluetoothStack.sOn) {
                return false;
            }
            BluetoothStack.sDiscoverable = on;
            return true;
        }
    }

    @Implementation
    protected boolean SetPairableNative(boolean on) {
        synchronized (BluetoothStack.class) {
            if (!BluetoothStack.sOn) {
                return false;
            }
            BluetoothStack.sPairable = on;
            return true;
        }
    }

    @Implementation
    protected void powerStateChangedNative(int state) {
        synchronized (BluetoothStack.class) {
            BluetoothStack.sPowerState = state;
        }
    }

    @Implementation
    protected boolean SetPinCodeNative(String address, String pin) {
        synchronized (BluetoothStack.class) {
            BluetoothStack.sPins.put(address, pin);
            return true;
        }
    }

    /**
     * Pairs a device in range. One that needs a PIN pairs only when the PIN set for it
     * matches; otherwise the stack asks for a PIN and pairing fails.
     */
    @Implementation
    protected boolean PairDeviceNative(String address) {
        boolean pinMatches;
        synchronized (BluetoothStack.class) {
            BluetoothStack.Device device = BluetoothStack.device(address);
            if (device == null || !BluetoothStack.sOn) {
                return false;
            }
            pinMatches = device.pin == null || device.pin.equals(BluetoothStack.sPins.get(address));
            if (pinMatches) {
                BluetoothStack.sPaired.add(address);
            }
        }
        if (!pinMatches) {
            BluetoothStack.callback(BluetoothStack.sBase, "onPinCodeRequest", address);
            return false;
        }
        BluetoothStack.callback(BluetoothStack.sBase, "onPairedStateChanged", address, true);
        return true;
    }

    @Implementation
    protected boolean UnPairDeviceNative(String address) {
        synchronized (BluetoothStack.class) {
            if (!BluetoothStack.sPaired.remove(address)) {
                return false;
            }
        }
        BluetoothStack.callback(BluetoothStack.sBase, "onPairedStateChanged", address, false);
        return true;
    }

    @Implementation
    protected boolean IsDevicePairedNative(String address) {
        synchronized (BluetoothStack.class) {
            return BluetoothStack.sPaired.contains(address);
        }
    }

    @Implementation
    protected String[] GetPairedDevicesNative() {
        synchronized (BluetoothStack.class) {
            return BluetoothStack.sPaired.toArray(new String[0]);
        }
    }

    @Implementation
    protected String GetRemoteDeviceNameNative(String address) {
        BluetoothStack.Device device = BluetoothStack.device(address);
        return device == null ? null : device.name;
    }

    @Implementation
    protected int GetRemoteDeviceClassNative(String address) {
        BluetoothStack.Device device = BluetoothStack.device(address);
        return device == null ? 0 : device.deviceClass;
    }

    @Implementation
    protected int[] SearchRemoteDeviceServicesNative(String address) {
        BluetoothStack.Device device = BluetoothStack.device(address);
        return device == null ? null : device.services;
    }

    /** Lists a folder of the connected device's storage through onBrowseFile. */
    @Implementation
    protected boolean BtFtpBrowseFolder(String path, byte opType) {
        return ShadowFileTransferService.browse(path);
    }
}
