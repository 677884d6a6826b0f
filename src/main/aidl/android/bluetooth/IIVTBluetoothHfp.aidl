package android.bluetooth;

/**
 * System private API for the Bluetooth hands-free profile.
 *
 * {@hide}
 */
interface IIVTBluetoothHfp
{
    boolean connect(String address);
    boolean disconnect();
    boolean isConnected();
    boolean dial(String number);
    boolean answerCall();
    boolean cancelCall();
    boolean transfer();
    boolean transmitDTMF(char code);
}
