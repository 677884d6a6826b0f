package android.bluetooth;

/**
 * System private API for Bluetooth SPP virtual serial ports.
 *
 * {@hide}
 */
interface IIVTBluetoothSpp
{
    int getComPort(String address);
    int connect(String address, int comindex);
    int close(String address, int comindex);
    int read(int comindex, out byte[] b, int offset, int length);
    int write(int comindex, in byte[] b, int offset, int length);
}
