package android.bluetooth;

import android.bluetooth.IIVTBluetoothFileTransferCallback;

/**
 * System private API for the Bluetooth adapter, remote devices and folder browsing.
 *
 * {@hide}
 */
interface IIVTBluetoothBased
{
    boolean StartBluetooth();
    boolean StopBluetooth();
    boolean StartDiscovery();
    boolean StopDiscovery();
    String GetLocalName();
    String GetLocalDeviceAddress();
    int GetLocalDeviceClass();
    boolean SetLocalName(String name);
    boolean SetPinCode(String dest_address, String pincode);
    boolean PairDevice(String dest_address);
    boolean UnPairDevice(String dest_address);
    boolean IsDevicePaired(String address);
    String GetRemoteDeviceName(String dest_addr);
    String GetRemoteDeviceNameFromCache(String address);
    String[] GetPairedDevices();
    int GetRemoteDeviceClass(String dest_addr);
    int[] SearchRemoteDeviceServices(String dest_addr);
    boolean SetDiscoverable(boolean on);
    boolean SetPairable(boolean on);
    boolean IsBluetoothOn();
    boolean browseRemoteFolder(String rmt_full_path, byte op_type);
    void ftpRegisterCallback(IIVTBluetoothFileTransferCallback callback);
}
