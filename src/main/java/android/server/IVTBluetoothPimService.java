/*
 * Binder service that requests contacts, call logs and SMS and hands the results back to a client.
 * Each request method checks BLUETOOTH_ADMIN and returns the native int unchanged. Records arrive
 * through the private on* methods, which forward each one to the single callback stored by
 * pimRegisterCallback. With no callback registered, records are logged and dropped, so a client
 * registers before requesting data. Sync completion and SMS notifications instead go out as
 * broadcasts, whether or not a callback is set.
 */
package android.server;

import android.bluetooth.IIVTBluetoothPim;
import android.bluetooth.IIVTBluetoothPimCallback;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IVTBluetoothPimService  extends IIVTBluetoothPim.Stub
{
    public static final String TAG = "IVTBluetoothPimService";

    public static final String BLUETOOTH_PIM_SERVICE = "ivt_bluetooth_pim";

    private final Context mContext;
    private static final String BLUETOOTH_ADMIN_PERM = "android.permission.BLUETOOTH_ADMIN";
    private static final String BLUETOOTH_PERM = "android.permission.BLUETOOTH";

    /**
     * Written by pimRegisterCallback and read by the three record-forwarding methods; it holds one
     * client at a time, so a later registration replaces the earlier one.
     */
    private IIVTBluetoothPimCallback mPimCallback = null;

    public IVTBluetoothPimService(Context context) {

        mContext = context;

        // mContext is already set, but a failed native init throws RuntimeException, so no
        // instance is ever returned in that case.
        if (!initializeNativeDataNative()) {
            throw new RuntimeException("Can not initialize BluetoothPimService");
        }

    }

    @Override
    protected void finalize() throws Throwable {
        try {
            cleanupNativeDataNative();
        } finally {
            super.finalize();
        }
    }

    private void onContactSync(String Name, String homeNumber,String workNumber,String cellNumber){
       
        Log.d(TAG, "onContactSync");
        try{
            
            
            // A missing callback is not treated as an error: the record is logged, discarded and
            // the method returns normally.
            if(mPimCallback == null)
            {
                Log.d(TAG, "mPimCallback is null");
                return;
            }
            
            mPimCallback.onContactSync(Name,homeNumber,workNumber,cellNumber);
            
            }catch (Exception e){
            // Catching Exception keeps a failed delivery, such as a RemoteException from a client
            // whose process has died, from propagating out of this method; that record is lost.
            Log.e(TAG,"",e);
            }
        return;
    }

     private void onCalllogSync(int calllogType,String Name, String Phone,String calllogDate){
       
        Log.d(TAG, "onCalllogSync");
        try{
           
            if(mPimCallback == null)
            {
                Log.d(TAG, "mPimCallback is null");
                return;
            }
            
            mPimCallback.onCalllogSync(calllogType,Name,Phone,calllogDate);
            
            }catch (Exception e){
            Log.e(TAG,"",e);
            }
        return;
    }

    
     private void onSmsSync(int index,int type,int position,int readState,String smsBody,String smsCallerID,String timeStamp,int boxNumber){
       
        Log.d(TAG, "onSmsSync");
        try{
            
            if(mPimCallback == null)
            {
                Log.d(TAG, "mPimCallback is null");
                return;
            }
            
            mPimCallback.onSmsSync(index,type,position,readState,smsBody,smsCallerID,timeStamp,boxNumber);
            
            }catch (Exception e){
            Log.e(TAG,"",e);
            }
        return;
    }


    private void onPimSyncFinished(int syncResult)  {
        
    Log.d(TAG, "onPimSyncFinished");
    
    Intent syncFinishedIntent = new Intent("android.bluetooth.pim.action.SYNC_FINISHED");
    
    syncFinishedIntent.putExtra("android.bluetooth.define.PIM_SYNC_RESULT", syncResult);
	 
	// A null receiver permission means any registered receiver gets the result code under
	// PIM_SYNC_RESULT, independent of mPimCallback.
	mContext.sendBroadcast(syncFinishedIntent, null);
    }

    private void onSmsNotificationInd(int sms_type){
    Log.d(TAG, "onSmsNotificationInd");
    
    Intent smsNotificationIntent = new Intent("android.bluetooth.pim.action.SMS_NOTIFICATION");
    
    smsNotificationIntent.putExtra("android.bluetooth.define.PIM_SMS_TYPE", sms_type);
	 
	// Same pattern as the sync-finished broadcast: the SMS type travels as an int extra and no
	// receiver permission is required.
	mContext.sendBroadcast(smsNotificationIntent, null);
}
    
    
    private native boolean initializeNativeDataNative();
    private native void cleanupNativeDataNative();

    //request contacts from phone
    private native int getContactsNative();

    //request calllogs from phone
    private native int getCallLogsNative();

    //request sms from phone
    private native int getSmsNative();

    //request update sms from phone
    private native int updateSmsNative();

    //update contacts from phone
    private native int updateContactsNative();

    //update calllogs from phone
    private native int updateCallLogsNative();

    public int getContacts() {

        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

        // The native int is passed back unchanged, with no check of its value here.
        return getContactsNative();
    }

    public int getCallLogs() {

        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

        return getCallLogsNative();
    }


    public int getSms() {

        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

        return getSmsNative();
    }

    public int updateSms() {

        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");

        return updateSmsNative();
    }

    public int updateContacts() {

        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
       
        return updateContactsNative();
    }

    public int updateCallLogs() {

        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
        
        return updateCallLogsNative();
    }


    public void pimRegisterCallback(IIVTBluetoothPimCallback cb){
       
        mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
        
       // Passing null clears the registration, after which forwarded records are logged and
       // dropped.
       mPimCallback = cb;
  
    }

    
}
