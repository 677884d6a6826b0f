package android.net.pppoe;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Slog;

/** 
 * This class is the API for managing PPPoE connectivity.
 * It can connect, disconnect and reconnect a PPPoE session and
 * report the current status.
 */
public class PppoeManager {
    private static final String TAG = "PppoeManager";

    /** Indicates the PPPoE connection is coming up. 
      */
    private static final int PPPOE_STATE_CONNECTING    = 0;

    /** Indicates the PPPoE connection is established.  */
    private static final int PPPOE_STATE_CONNECTED     = 1;

    /** Indicates the PPPoE authentication for establish connection is failed. */
    private static final int PPPOE_STATE_AUTH_FAILED   = 2;

    /**
     * Indicates the PPPoE is disconnecting. 
     */
    private static final int PPPOE_STATE_DISCONNECTING = 3;

    /**
     * Indicates the PPPoE disconnected from the network.
     */
    private static final int PPPOE_STATE_DISCONNECTED  = 4;

    /**  Indicates that the PPPoE is is an unknown state. */
    private static final int PPPOE_STATE_UNKNOWN       = 5;

    /**
     * Broadcast intent action indicating that the pppoe connection state has
     * changed.
     */
    public static final String PPPOE_STATE_CHANGED_ACTION = "android.net.pppoe.PPPOE_STATE_CHANGED";
    
    /**
     * Pppoe Status
     *  
     */
    public static enum PppoeStatus
    {
    	CONNECTING,
    	
    	CONNECTED,
    	
    	AUTH_FAILED,
    	
    	DISCONNECTING,
    	
    	DISCONNECTED,
    	
    	UNKNOWN
    };
    
    /**
     * The lookup key for the pppoe state extra.
     */
    public static final String EXTRA_PPPOE_STATE = "pppoe_state";

    protected Context mContext;

    private PppoeStatus mPppoeState = PppoeStatus.UNKNOWN;
 	
    private PppoeStateTracker mStatetracker;
 	
    IPppoeManager mService;
    
    
 	Handler mHandler;
 	
 	
    public PppoeManager(IPppoeManager service, Handler handler) {
        Slog.i(TAG, "Init Pppoe Manager");
        mService = service;
        mHandler = handler;
	}
    
 	/**
     * Return the current status of the Pppoe connection.
     */
    public PppoeStatus getStatus() {
    	// The initial value is only a placeholder; when the remote call throws, the switch is
    	// skipped and the cached state is returned instead.
    	int ret = 0x8;
     	try {
     		ret = mService.getStatus();
     		// The PPPOE_STATE_* codes follow the order of PppoeStatus; any other code maps to
     		// UNKNOWN.
     		switch(ret)
     		{
     			case PPPOE_STATE_CONNECTING:
     				mPppoeState = PppoeStatus.CONNECTING;
     				break;
     			case PPPOE_STATE_CONNECTED:
     				mPppoeState = PppoeStatus.CONNECTED;
     				break;
     			case PPPOE_STATE_AUTH_FAILED:
     				mPppoeState = PppoeStatus.AUTH_FAILED;
     				break;
     			case PPPOE_STATE_DISCONNECTING:
     				mPppoeState = PppoeStatus.DISCONNECTING;
     				break;
     			case PPPOE_STATE_DISCONNECTED:
     				mPppoeState = PppoeStatus.DISCONNECTED;
     			    break;
     			case PPPOE_STATE_UNKNOWN:
     				mPppoeState = PppoeStatus.UNKNOWN;
     				break;
     			default:
     				mPppoeState = PppoeStatus.UNKNOWN;
     				break;
     		}
		} catch (RemoteException e) {
			Slog.e(TAG, "getStatus() failed: " + e);
		}
    	
    	// After a RemoteException this is the last successfully read state, or UNKNOWN if no call
    	// has succeeded yet.
    	return mPppoeState;
 	}
    
    /**
     * Disconnect pppoe.
     */
    public void disconnect() {
 	  	try {
 	  		// Remote failures are only logged, so the caller gets no signal that the request did
 	  		// not reach the service.
 	  		mService.disconnect();
 	  	} catch (RemoteException e) {
 	  		Slog.e(TAG, "disconnect() failed: " + e);
 	  	}
    }
    
    /**
     * Connect pppoe.
     */
    public void connect(String iface, String username, String passwd) {
 	  	try {
 	  		mService.connect(iface, username, passwd);
 	  	} catch (RemoteException e) {
 	  		// The password is masked in the log, while the interface and user name are written
 	  		// out.
 	  		Slog.e(TAG, "connect(" + iface + ", " + username + ", ***) failed: " + e);
  		}
    }
    
    /**
     * Reconnect pppoe.
     */
    public void reconnect() {
 	  	try {
 	  		mService.reconnect();
 	  	} catch (RemoteException e) {
 	  		Slog.e(TAG, "reconnect() failed: " + e);
  		}
     }
 	
    /**
     * Set the value for pppoe configure
     *
     * @param key is the key
     * @param value is the Value set to the property
     */
    public void setPppoeConfig(String key, String value) {
 	  	try {
 	  		mService.setPppoeConfig(key, value);
 	  	} catch (RemoteException e) {
 	  		Slog.e(TAG, "setPppoeConfig(" + key + ", " + value + ") failed: " + e);
	  	}
    }
    
    /**
     * Get value for pppoe configure
     *
     * @param key is the key
     */
    public String getPppoeConfig(String key) {
    	// An empty string is returned when the remote call fails; otherwise the service's value is
    	// passed through unchanged.
    	String propValue = "";
     	try {
 	  		propValue = mService.getPppoeConfig(key);
 	  	} catch (RemoteException e) {
 	  		Slog.e(TAG, "getPppoeConfig(" + key + ") failed: " + e);
  		}
	  	return propValue;
    }
    

}
