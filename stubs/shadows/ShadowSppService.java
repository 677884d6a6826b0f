/*
 * Stand-in for the Bluetooth stack behind IVTBluetoothSppService's native methods: a small pool
 * of virtual serial ports in the simulated BluetoothStack. Errors are the negative codes that
 * IVTBluetoothSppSocket names.
 */
package shadows;

import android.server.IVTBluetoothSppService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(IVTBluetoothSppService.class)
public class ShadowSppService {
    static final int BAD_ADDRESS = -2;
    static final int ADDRESS_MISMATCH = -3;
    static final int NO_FREE_PORT = -4;
    static final int INVALID_PARAMETER = -7;
    static final int CONNECTION_CLOSED = -8;

    @RealObject
    private IVTBluetoothSppService mService;

    @Implementation
    protected boolean initNative() {
        synchronized (BluetoothStack.class) {
            BluetoothStack.sSpp = mService;
        }
        return true;
    }

    /** Reserves the first free port for the address. */
    static int reserve(String address) {
        synchronized (BluetoothStack.class) {
            for (int i = 0; i < BluetoothStack.SPP_PORT_COUNT; i++) {
                if (BluetoothStack.sPorts[i].address == null) {
                    BluetoothStack.sPorts[i].address = address;
                    return i;
                }
            }
            return NO_FREE_PORT;
        }
    }

    @Implementation
    protected int getComPortNative(String address) {
        return address == null ? BAD_ADDRESS : reserve(address);
    }

    @Implementation
    protected int connectNative(String address, int comindex) {
        synchronized (BluetoothStack.class) {
            int check = check(address, comindex);
            if (check != 0) {
                return check;
            }
            if (BluetoothStack.device(address) == null) {
                return BAD_ADDRESS;
            }
            BluetoothStack.sPorts[comindex].connected = true;
            return 0;
        }
    }

    /** Frees the port reserved for the address. */
    @Implementation
    protected int closeNative(String address, int comindex) {
        synchronized (BluetoothStack.class) {
            int check = check(address, comindex);
            if (check == 0) {
                BluetoothStack.sPorts[comindex] = new BluetoothStack.Port();
            }
            return check;
        }
    }

    /** Returns the bytes the remote end has sent, at most length of them. */
    @Implementation
    protected int readNative(int comindex, byte[] b, int offset, int length) {
        synchronized (BluetoothStack.class) {
            int check = checkConnected(comindex, b, offset, length);
            if (check != 0) {
                return check;
            }
            BluetoothStack.Port port = BluetoothStack.sPorts[comindex];
            int count = 0;
            while (count < length && !port.fromRemote.isEmpty()) {
                b[offset + count++] = port.fromRemote.poll();
            }
            return count;
        }
    }

    @Implementation
    protected int writeNative(int comindex, byte[] b, int offset, int length) {
        synchronized (BluetoothStack.class) {
            int check = checkConnected(comindex, b, offset, length);
            if (check != 0) {
                return check;
            }
            for (int i = 0; i < length; i++) {
                BluetoothStack.sPorts[comindex].toRemote.add(b[offset + i]);
            }
            return length;
        }
    }

    private static int check(String address, int comindex) {
        if (comindex < 0 || comindex >= BluetoothStack.SPP_PORT_COUNT) {
            return INVALID_PARAMETER;
        }
        String reserved = BluetoothStack.sPorts[comindex].address;
        return reserved != null && reserved.equals(address) ? 0 : ADDRESS_MISMATCH;
    }

    private static int checkConnected(int comindex, byte[] b, int offset, int length) {
        if (comindex < 0 || comindex >= BluetoothStack.SPP_PORT_COUNT || b == null
                || offset < 0 || length < 0 || offset + length > b.length) {
            return INVALID_PARAMETER;
        }
        return BluetoothStack.sPorts[comindex].connected ? 0 : CONNECTION_CLOSED;
    }
}
