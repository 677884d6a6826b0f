package android.server;

import android.bluetooth.IIVTBluetoothHfp;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

public class IVTBluetoothHfpService extends IIVTBluetoothHfp.Stub
{
	private static final String TAG = "IVTBluetoothHfpService";
	private static final boolean DBG = true;
	public static final String BLUETOOTH_HFP_SERVICE = "ivt_bluetooth_hfp";
	private static final String BLUETOOTH_ADMIN_PERM = "android.permission.BLUETOOTH_ADMIN";

	private Context mContext;
	static final String HEXES = "0123456789ABCDEF";

	private static final int BTSDK_APP_EV_AGAP_BASE = 0x0901;
	private static enum	BTSDK_HFP_APP_EventCodeEnum
	{
	  BTSDK_HFP_EV_SLC_ESTABLISHED_IND,       //< SLC connection is established
	  BTSDK_HFP_EV_SLC_RELEASED_IND,          //< SLC connection is released normally
	  BTSDK_HFP_EV_AUDIO_CONN_ESTABLISHED_IND,//< Audio connection is established
	  BTSDK_HFP_EV_AUDIO_CONN_RELEASED_IND,   //< Audio connection is released
	  BTSDK_HFP_EV_STANDBY_IND,                //< no call exist(var0:0/1 1 means WidCom conn/disconn callsetup)
	  BTSDK_HFP_EV_ONGOINGCALL_IND,            //< an ongoing call exist
	  BTSDK_HFP_EV_RINGING_IND,                //< ringing exist
	  BTSDK_HFP_EV_OUTGOINGCALL_IND,           //< an outgoing call exist
	  BTSDK_HFP_EV_CALLHELD_IND,               //< an calling is held
	  BTSDK_HFP_EV_CALL_WAITING_IND,           //<Add more three-way calling event Indication.
	  BTSDK_HFP_EV_TBUSY_IND,                  //< ME is in call status
	  BTSDK_HFP_EV_GENERATE_INBAND_RINGTONE_IND,
	  BTSDK_HFP_EV_TERMINATE_LOCAL_RINGTONE_IND,
	  BTSDK_HFP_EV_VOICE_RECOGN_ACTIVATED_IND, //< Voice recognition activated
	  BTSDK_HFP_EV_VOICE_RECOGN_DEACTIVATED_IND,   //< Voice recognition deactivated 
	  BTSDK_HFP_EV_NETWORK_AVAILABLE_IND,      //< network avaliable
	  BTSDK_HFP_EV_NETWORK_UNAVAILABLE_IND,    //< network unavaliable
	  BTSDK_HFP_EV_ROAMING_RESET_IND,             //< reset roaming
	  BTSDK_HFP_EV_ROAMING_ACTIVE_IND,             //< activate roaming
	  BTSDK_HFP_EV_SIGNAL_STRENGTH_IND,       //< signal strength indication (var0: 0 ~ 5 Signal Strength 1 ~ 5)
	  BTSDK_HFP_EV_BATTERY_CHARGE_IND,        //< battery charge level(var0: 0 ~ 5 Battery Charge Level 1 ~ 5)
	  
	  //emunate call held behaviors
	  BTSDK_HFP_EV_CHLDHELD_ACTIVATED_IND,    //< four-way calling activated
	  BTSDK_HFP_EV_CHLDHELD_RELEASED_IND,     //< four-way calling released
	  
	  BTSDK_HFP_EV_MICVOL_CHANGED_IND,        //< microphone volume changed
	  BTSDK_HFP_EV_SPKVOL_CHANGED_IND,        //< speaker volume changed
	  BTSDK_HFP_EV_ATCMD_RESULT,
	  
	  //phone line related indications
	  BTSDK_HFP_EV_CLIP_IND,                  //< calling line identity indication
	  BTSDK_HFP_EV_CURRENT_CALLS_IND,         //< listed current calls event
	  BTSDK_HFP_EV_NETWORK_OPERATOR_IND,
	  BTSDK_HFP_EV_SUBSCRIBER_NUMBER_IND,
	  BTSDK_HFP_EV_VOICETAG_PHONE_NUM_IND,
	  
	  //AT commands mapping
	  BTSDK_HFP_EV_CURRENT_CALLS_REQ,         //< list current calls requested
	  BTSDK_HFP_EV_NETWORK_OPERATOR_FORMAT_REQ,
	  BTSDK_HFP_EV_NETWORK_OPERATOR_REQ,
	  BTSDK_HFP_EV_SUBSCRIBER_NUMBER_REQ,
	  BTSDK_HFP_EV_VOICETAG_PHONE_NUM_REQ,
	  BTSDK_HFP_EV_CUR_INDICATOR_VAL_REQ,
	  BTSDK_HFP_EV_HF_DIAL_REQ,
	  BTSDK_HFP_EV_HF_MEM_DIAL_REQ,
	  BTSDK_HFP_EV_HF_LASTNUM_REDIAL_REQ,
	  BTSDK_HFP_EV_MANUFACTURER_REQ,
	  BTSDK_HFP_EV_MODEL_REQ,
	  BTSDK_HFP_EV_NREC_DISABLE_REQ,
	  BTSDK_HFP_EV_DTMF_REQ,
	  BTSDK_HFP_EV_ANSWER_CALL_REQ,
	  BTSDK_HFP_EV_CANCEL_CALL_REQ,
	  BTSDK_HFP_EV_HOLD_CALL_REQ,
	  
	  //mapping to call held behaviors
	  BTSDK_HFP_EV_REJECTWAITINGCALL_REQ,	  // Release all waiting calls
	  BTSDK_HFP_EV_ACPTWAIT_RELEASEACTIVE_REQ,  // Release all active calls(if any exist) and accept the other (held or waiting) call
	  BTSDK_HFP_EV_HOLDACTIVECALL_REQ,		  // Place all active calls(if any exist) on hold and accept the other (held or waiting)call	
	  BTSDK_HFP_EV_ADD_ONEHELDCALL_2ACTIVE_REQ, // Add a held call to the conversation
	  BTSDK_HFP_EV_LEAVE3WAYCALLING_REQ,
	  //Extend AT Commands part
	  BTSDK_HFP_EV_EXTEND_CMD_IND,            //<  receive one extend AT command
	  
	  BTSDK_HFP_EV_PRE_SCO_CONNECTION_IND,  
	  
	  BTSDK_HFP_EV_SPP_ESTABLISHED_IND,
	  BTSDK_HFP_EV_HF_MANUFACTURERID_IND,			//<Report HF Manufacturer's ID to phone
	  BTSDK_HFP_EV_HF_MODELID_IND,			//<Report HF's ModelID to phone
	  
	  BTSDK_HFP_EV_NULL
	}

	public IVTBluetoothHfpService(Context context)
	{
		if(!initNative())
			throw new RuntimeException("Could not init IVTBluetoothHfpService");

		mContext = context;
	}

    @Override
    protected void finalize() throws Throwable {
        try {
            cleanupNative();
        } finally {
            super.finalize();
        }
    }
	
	private static void log(String msg)
	{
		Log.d(TAG, msg);
	}

	public boolean answerCall() throws RemoteException
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
		return answerCallNative();
	}

	public boolean cancelCall() throws RemoteException
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
		return cancelCallNative();
	}

	public boolean connect(String address) throws RemoteException
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
		return connectNative(address);
	}

	public boolean dial(String number) throws RemoteException
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
		return dialNative(number);
	}

	public boolean disconnect() throws RemoteException
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
		return disconnectNative();
	}

	public boolean isConnected() throws RemoteException
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
		return isConnectedNative();
	}

	public boolean transfer() throws RemoteException
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
		return transferNative();
	}

	public boolean transmitDTMF(char code) throws RemoteException
	{
		mContext.enforceCallingOrSelfPermission(BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
		return transmitDTMFNative(code);
	}

	private void onHFCbkEvent(short eventId, String param)
	{
		// map the native event code onto the enum; unknown codes stay BTSDK_HFP_EV_NULL
		BTSDK_HFP_APP_EventCodeEnum event = BTSDK_HFP_APP_EventCodeEnum.BTSDK_HFP_EV_NULL;
		for(BTSDK_HFP_APP_EventCodeEnum each : BTSDK_HFP_APP_EventCodeEnum.values())
		{
			if(eventId - BTSDK_APP_EV_AGAP_BASE == each.ordinal())
			{
				event = each;
				break;
			}
		}

		log("onHFCbkEvent("+event+","+param+")");

		boolean toBroadcast = true;
		Intent it = new Intent();
		switch(event)
		{
		case BTSDK_HFP_EV_SLC_ESTABLISHED_IND:
			it.setAction("android.bluetooth.hfp.action.EV_SLC_ESTABLISHED");
			break;
		case BTSDK_HFP_EV_SLC_RELEASED_IND:
			it.setAction("android.bluetooth.hfp.action.EV_SLC_RELEASED");
			break;
		case BTSDK_HFP_EV_AUDIO_CONN_ESTABLISHED_IND:
			it.setAction("android.bluetooth.hfp.action.EV_AUDIO_CONN_ESTABLISHED");
			break;
		case BTSDK_HFP_EV_AUDIO_CONN_RELEASED_IND:
			it.setAction("android.bluetooth.hfp.action.EV_AUDIO_CONN_RELEASED");
			break;
		case BTSDK_HFP_EV_STANDBY_IND:
			it.setAction("android.bluetooth.hfp.action.EV_STANDBY");
			break;
		case BTSDK_HFP_EV_ONGOINGCALL_IND:
			it.setAction("android.bluetooth.hfp.action.EV_ONGOINGCALL");
			break;
		case BTSDK_HFP_EV_OUTGOINGCALL_IND:
			it.setAction("android.bluetooth.hfp.action.EV_OUTGOINGCALL");
			break;

		case BTSDK_HFP_EV_RINGING_IND:
			it.setAction("android.bluetooth.hfp.action.EV_RINGING");
			boolean is_bond_ring_tone = false;
			if(null != param && param.contains("1"))
				is_bond_ring_tone = true;
			it.putExtra("android.bluetooth.hfp.action.EV_RINGING_IS_BOND_RING_TONE", is_bond_ring_tone);
			break;

		case BTSDK_HFP_EV_CLIP_IND:
			it.setAction("android.bluetooth.hfp.action.EV_CLIP");
			it.putExtra("android.bluetooth.hfp.action.EV_CLIP_EXTRA_NUMBER", param);
			break;

		case BTSDK_HFP_EV_CURRENT_CALLS_IND:
			it.setAction("android.bluetooth.hfp.action.EV_CLCC");
			it.putExtra("android.bluetooth.hfp.action.EV_CLCC_EXTRA_NUMBER", param);
			break;

		default:
			toBroadcast = false;
			break;
		}
		
		if(toBroadcast){
			mContext.sendBroadcast(it);
		}
	}

	private static String getAddressString(byte[] bd_addr)
	{
		if(null != bd_addr && bd_addr.length > 0)
		{
			StringBuilder addr = new StringBuilder(3 * bd_addr.length - 1);
			boolean first = true;
			for(byte b : bd_addr)
			{
				if(first) first = false;
				else addr.append(':');
				addr.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
			}

			return addr.toString();
		}

		return "";
	}

	private static String getEventString(short eventId)
	{
		for(BTSDK_HFP_APP_EventCodeEnum each : BTSDK_HFP_APP_EventCodeEnum.values())
		{
			if(eventId - BTSDK_APP_EV_AGAP_BASE == each.ordinal())
				return each+"["+eventId+"]";
		}

		return "["+eventId+"]";
	}

	private native boolean initNative();
	private native void cleanupNative();
	private native boolean connectNative(String address);
	private native boolean disconnectNative();
	private native boolean isConnectedNative();
	private native boolean dialNative(String number);
	private native boolean answerCallNative();
	private native boolean cancelCallNative();
	private native boolean transmitDTMFNative(char dtmf);
	private native boolean transferNative();

}
