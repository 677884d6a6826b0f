package android.bluetooth;

/**
 * AVRCP player status, called by the A2DP service.
 *
 * {@hide}
 */
interface IIVTBluetoothAvrcpCallback
{
    void onSongStateChanged(int event, int signedValue, String str);
}
