package android.bluetooth;

/**
 * System private API for Bluetooth FTP and OPP.
 *
 * {@hide}
 */
interface IIVTBluetoothFileTransfer
{
    boolean connect(String address);
    boolean disconnect();
    boolean setLocalSharedFolder(String loc_full_path);
    String getRemotePath();
    boolean setRemotePath(String fullPath);
    boolean createRemoteFolder(String folder_name);
    boolean deleteRemoteFolder(String folder_name);
    boolean deleteRemoteFile(String file_name);
    boolean cancelTransfer();
    boolean uploadFolder(String loc_full_path, String rmt_folder_name);
    boolean uploadFile(String loc_full_path, String rmt_file_name);
    boolean downloadFolder(String rmt_folder_name, String loc_full_path);
    boolean downloadFile(String rmt_file_name, String loc_full_path);
    boolean backUpRemoteFolder();
    boolean directSend(String address, String loc_full_path);
}
