/*
 * A serial-port-style socket to a remote device, backed by the SPP binder service and a virtual
 * serial port index that the service hands out. The public constructor asks the service for a free
 * port and starts unconnected, so connect must be called before read or write. createSppSocket
 * wraps an existing port index and starts connected. Each of connect, close, read and write holds
 * the read lock while it checks the closed flag (read and write also check the connected flag) and
 * calls the service. Service results below -1 become IOException with a message from getError,
 * while -1 passes through to the caller.
 */
package android.bluetooth;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class IVTBluetoothSppSocket {

    private static final String TAG = "IVTBluetoothSppSocket";
    private final IIVTBluetoothSpp mService;

    private final String mAddress;
    /**
     * The port index comes from getComPort or from the caller; a negative value from getComPort is
     * rejected.
     */
    private int mComIndex;

    /**
     * The methods here take only the read lock, which several threads can hold at once.
     */
    private final ReentrantReadWriteLock mLock;
    private int mSocketData;

    private boolean mClosed;
    private boolean mConnected;

    static final int EBADFD = 77;
    static final int EADDRINUSE = 98;

    /**
     * Skips getComPort and starts in the connected state, so read and write work without calling
     * connect.
     */
    public static IVTBluetoothSppSocket createSppSocket(String addr, short comIndex) throws IOException {
        return new IVTBluetoothSppSocket(addr, comIndex);
    }

    /**
     * Construct a insecure BluetoothSppSocket.
     * Call #connect to attempt a connection to the remote device.
     *
     * @param addr address of the remote device that this socket can connect to
     */
    public IVTBluetoothSppSocket(String addr) throws IOException {
        mAddress = addr;

        // A missing service fails construction with IOException rather than leaving a null proxy.
        IBinder b = ServiceManager.getService("ivt_bluetooth_spp");
        if (b != null) {
            mService = IIVTBluetoothSpp.Stub.asInterface(b);
        }
        else {
            throw new IOException("Bluetooth SPP service not available!");
        }


        try {
            mComIndex = mService.getComPort(mAddress);
        }
        catch (RemoteException e) {
            Log.e(TAG,"Error occurs when invoking IVTBluetoothSppService's getComPort method",e);
            throw new IOException("Bluetooth SPP: getComPort failed");
        }

        // A negative index means the service has no free serial port.
        if (mComIndex < 0) {
            throw new IOException("Bluetooth SPP: No available serial port!");
        }

        mClosed = false;
        mConnected = false;
        mLock = new ReentrantReadWriteLock();
    }

    private IVTBluetoothSppSocket(String addr, short comIndex) throws IOException {
        mAddress = addr;
        mComIndex = comIndex;

        IBinder b = ServiceManager.getService("ivt_bluetooth_spp");
        if (b != null) {
            mService = IIVTBluetoothSpp.Stub.asInterface(b);
        }
        else {
            throw new IOException("Bluetooth SPP service not available!");
        }

        mClosed = false;
        mConnected = true;
        mLock = new ReentrantReadWriteLock();
    }

    /**
     * Closes on collection; close returns early once mClosed is set, so an explicit close followed
     * by finalization calls the service only once.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Attempt to connect to a remote device.
     *
     * @throws IOException on error, for example connection failure
     */
    public void connect() throws IOException {
        int retStat = 0;

        mLock.readLock().lock();
        try {
            if (mClosed) {
                throw new IOException("socket closed");
            }

            try {
                retStat = mService.connect(mAddress, mComIndex);
            }
            catch (RemoteException e) {
                Log.e(TAG,"Error occurs when invoking IVTBluetoothSppService's connect method",e);
                throw new IOException("Bluetooth SPP: connect socket failed");
            }

            // The flag is set for any returned status, and a nonzero status becomes an IOException
            // only after the lock is released.
            mConnected = true;
        } finally {
            mLock.readLock().unlock();
        }

        if (retStat != 0) {
            throw new IOException("Bluetooth SPP: connect socket failed, " + getError(retStat));
        }
    }

    /**
     * Close this socket.
     *
     * @throws IOException upon failure to close socket
     */
    public void close() throws IOException {
        int retStat = 0;

        mLock.readLock().lock();
        try {
            // An already closed socket returns here without calling the service, so repeated close
            // calls do nothing.
            if(mClosed) return;

            try {
                retStat = mService.close(mAddress, mComIndex);
            }
            catch (RemoteException e) {
                Log.e(TAG,"Error occurs when invoking IVTBluetoothSppService's close method",e);
                // On RemoteException the flags stay unchanged and no exception is thrown, so the
                // socket still counts as open.
                return;
            }
            mClosed = true;
            mConnected = false;
        } finally {
            mLock.readLock().unlock();
        }

        if (retStat != 0) {
            throw new IOException("Bluetooth SPP: close socket failed, " + getError(retStat));
        }
    }

    /**
     * Read from this Bluetooth socket.
     *
     * @param buffer containing the bytes read
     * @return actual number of bytes read
     * @throws IOException upon an exception
     */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Starts at -1, so a RemoteException, which is only logged, returns -1 to the caller.
        int readBytes = -1;

        mLock.readLock().lock();
        try {
            if (mClosed) {
                throw new IOException("socket closed");
            }
            if (!mConnected) {
                throw new IOException("socket has not connected yet");
            }

            try {
                readBytes = mService.read(mComIndex, buffer, offset, length);
            }
            catch (RemoteException e) {
                Log.e(TAG,"Error occurs when invoking IVTBluetoothSppService's read method",e);
            }
        } finally {
            mLock.readLock().unlock();
        }

        // For example, a result of -8 gives -errno of 8 and the message "Connection has been
        // closed". A result of -1 or any non-negative count is returned as is.
        if (readBytes < -1) {
            throw new IOException("Bluetooth SPP: read socket failed, " + getError(readBytes));
        }
        return readBytes;
    }

    /**
     * Write to this Bluetooth socket.
     *
     * @param buffer The data to be written
     * @return actual number of bytes written
     * @throws IOException upon an exception
     */
    public int write(byte[] buffer, int offset, int length) throws IOException {
        // Uses the same -1 default and error mapping as read.
        int writtenBytes = -1;

        mLock.readLock().lock();
        try {
            if(mClosed) {
                throw new IOException("socket closed");
            }
            if(!mConnected) {
                throw new IOException("socket has not connected yet");
            }

            try {
                writtenBytes = mService.write(mComIndex, buffer, offset, length);
            }
            catch (RemoteException e) {
                Log.e(TAG,"Error occurs when invoking IVTBluetoothSppService's write method",e);
            }
        } finally {
            mLock.readLock().unlock();
        }

        if (writtenBytes < -1) {
            throw new IOException("Bluetooth SPP: write socket failed, " + getError(writtenBytes));
        }
        return writtenBytes;
    }

    /**
     * Negates errno to pick a message. A code without a case is shown in hex, so -18 gives "Stack
     * error(12)".
     */
    private static String getError(int errno) {
            switch (-errno) {
            case 2:
                return "Bad Bluetooth address";
            case 3:
                return "Bluetooth address doesn't match";
            case 4:
                return "There is not available virtual serial device";
            case 5:
                return "Open virtual serial device failed";
            case 6:
                return "Close virtual serial device failed";
            case 7:
                return "Invalid parameter";
            case 8:
                return "Connection has been closed";
            default:
                return ("Stack error(" + Integer.toHexString(-errno) + ")");
        }
    }
}
