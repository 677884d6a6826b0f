package android.bluetooth;

/**
 * Folder entries and transfer progress, called by the Bluetooth service.
 *
 * {@hide}
 */
interface IIVTBluetoothFileTransferCallback
{
    void onBrowseFile(String name, int size, String time, int type);
    void onTransferStatus(String filename, int filesize, int cursize, int state);
}
