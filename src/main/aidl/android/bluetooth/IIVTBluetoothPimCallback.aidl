package android.bluetooth;

/**
 * Synced records, called by the PIM service.
 *
 * {@hide}
 */
interface IIVTBluetoothPimCallback
{
    void onContactSync(String Name, String homeNumber, String workNumber, String cellNumber);
    void onCalllogSync(int calllogType, String Name, String Phone, String calllogDate);
    void onSmsSync(int index, int type, int position, int readState, String smsBody, String smsCallerID, String timeStamp, int boxNumber);
}
