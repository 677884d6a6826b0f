package android.bluetooth;

/**
 * System private API for Bluetooth PAN.
 *
 * {@hide}
 */
interface IIVTBluetoothPan
{
    boolean connect(String address);
    boolean disconnect();
}
