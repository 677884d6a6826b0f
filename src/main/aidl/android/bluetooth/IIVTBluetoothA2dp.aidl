package android.bluetooth;

import android.bluetooth.IIVTBluetoothAvrcpCallback;

/**
 * System private API for Bluetooth A2DP and AVRCP.
 *
 * {@hide}
 */
interface IIVTBluetoothA2dp
{
    boolean connect(String address);
    boolean disconnect();
    boolean isConnected();
    boolean avrcpGetCapablilities();
    boolean avrcpCtlCmd(int opID);
    boolean registerAvrcpCallback(IIVTBluetoothAvrcpCallback callback);
}
