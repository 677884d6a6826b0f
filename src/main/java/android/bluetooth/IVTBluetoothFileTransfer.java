/*
 * Exposes file transfer operations over two binder services: a file-transfer service and the base
 * Bluetooth service. Each proxy is looked up lazily once and cached in a static field shared by
 * all instances. The constructor fills both caches and registers the caller's callback with the
 * base service, so the operations that follow use the cached proxies directly. Each operation
 * forwards to one proxy and reports false, or null for the remote path, when the binder call
 * throws RemoteException. Browsing a remote folder goes through the base service; every other
 * operation uses the file-transfer service.
 */
package android.bluetooth;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public final class IVTBluetoothFileTransfer {

    private static final String TAG = "BluetoothFileTransfer";
    private static IIVTBluetoothFileTransfer sFileTransferService;
    private static IIVTBluetoothBased sBtService;

    /**
     * The lookup runs under the class lock, so concurrent first calls store one proxy. If the
     * service is not registered it throws RuntimeException and leaves the cache null, so a later
     * call tries again.
     */
    static IIVTBluetoothFileTransfer getFileTransferService() {
        synchronized (IVTBluetoothFileTransfer.class) {
            if (sFileTransferService == null) {
                IBinder b = ServiceManager.getService("ivt_bluetooth_ftp");
                if (b == null) {
                    throw new RuntimeException("Bluetooth ftp service not available");
                }
                sFileTransferService = IIVTBluetoothFileTransfer.Stub.asInterface(b);
            }
        }
        return sFileTransferService;
    }

    /**
     * Uses the same lazy, class-locked caching as the file-transfer lookup, this time for the base
     * service.
     */
    static IIVTBluetoothBased getBtService() {
        synchronized (IVTBluetoothFileTransfer.class) {
            if (sBtService == null) {
                IBinder b = ServiceManager.getService("ivt_bluetooth_base");
                if (b == null) {
                    throw new RuntimeException("Bluetooth service not available");
                }
                sBtService = IIVTBluetoothBased.Stub.asInterface(b);
            }
        }
        return sBtService;
    }
    public IVTBluetoothFileTransfer(IIVTBluetoothFileTransferCallback callback) {
        // Both lookups must succeed before the callback is registered; either one can throw
        // RuntimeException and fail construction. A RemoteException from registration is only
        // logged, so the object is still created.
        getFileTransferService();
        getBtService();
        try {
            sBtService.ftpRegisterCallback(callback);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
    }

    /**
     * The operations rely on the constructor having filled the static proxies. Each returns the
     * service's own result, or false when the binder call fails.
     */
    public boolean BRDSDK_Connect(String addr){
        try {
            return sFileTransferService.connect(addr);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    public boolean BRDSDK_Disconnect(){
        try {
            return sFileTransferService.disconnect();
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    public boolean BRDSDK_DirectSend(String addr, String localFullpath){
        try {
            return sFileTransferService.directSend(addr, localFullpath);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    public boolean BRDSDK_SetLocalSharedFolder(String path){
        try {
            return sFileTransferService.setLocalSharedFolder(path);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    public boolean BRDSDK_BrowseRemoteFolder(String path, byte folderInfo){
        Log.d(TAG,"Enter BrowseRemoteFolder");
        try {
            // Unlike the other operations, this call goes to the base service, and folderInfo is
            // passed through unchanged.
            return sBtService.browseRemoteFolder(path, folderInfo);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    public boolean BRDSDK_BackUpRemoteFolder(){
        Log.d(TAG,"Enter UpRemoteFolder");
        try {
            return sFileTransferService.backUpRemoteFolder();
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    public String BRDSDK_GetRemotePath(){
        try {
            // Returns null rather than false when the binder call fails.
            return sFileTransferService.getRemotePath();
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return null;
    }

    public boolean BRDSDK_SetRemotePath(String path){
        try {
            return sFileTransferService.setRemotePath(path);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    public boolean BRDSDK_CreateRemoteFolder(String foldName){
        try {
            return sFileTransferService.createRemoteFolder(foldName);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    public boolean BRDSDK_DeleteRemoteFolder(String foldName){
        try {
            return sFileTransferService.deleteRemoteFolder(foldName);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    public boolean BRDSDK_DeleteRemoteFile(String fileName){
        try {
            return sFileTransferService.deleteRemoteFile(fileName);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    public boolean BRDSDK_CancelTransfer(){
        try {
            return sFileTransferService.cancelTransfer();
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    public boolean BRDSDK_UploadFolder(String foldpath, String path){
        try {
            return sFileTransferService.uploadFolder(foldpath, path);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    public boolean BRDSDK_UploadFile(String filepath, String path){
        try {
            return sFileTransferService.uploadFile(filepath, path);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    public boolean BRDSDK_DownloadFolder(String filepath, String path){
        try {
            return sFileTransferService.downloadFolder(filepath, path);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }

    public boolean BRDSDK_DownloadFile(String filepath, String path){
        try {
            return sFileTransferService.downloadFile(filepath, path);
        } catch (RemoteException e) {Log.e(TAG, "", e);}
        return false;
    }
}
