package android.bluetooth;

import android.bluetooth.IIVTBluetoothPimCallback;

/**
 * System private API for phone book, call log and SMS sync.
 *
 * {@hide}
 */
interface IIVTBluetoothPim
{
    int getContacts();
    int getCallLogs();
    int getSms();
    int updateSms();
    int updateContacts();
    int updateCallLogs();
    void pimRegisterCallback(IIVTBluetoothPimCallback cb);
}
