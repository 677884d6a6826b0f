/*
 * Tracks PPPoE connectivity for the network framework. The constructor sets up the native layer
 * and, only if that works, creates a PppoeMonitor and a separate dialer thread. startDialer writes
 * the credentials and properties, then posts EVENT_DIALER_START so the dialer thread starts the
 * pppoedialer service. The monitor reports daemon events through notifyStateChange, which maps
 * each event to a status through stateMap; only when the status changes does it update the
 * detailed state and availability and send a sticky broadcast. startDialer, the dialer handler and
 * stopInterface all lock mDialerTarget, so a stop cannot interleave with a queued start.
 */
package android.net.pppoe;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkStateTracker;
import android.net.pppoe.PppoeManager.PppoeStatus;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Slog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;

/**
 *  Track the state of Pppoe connectivity. All event handling is done here.
 *  Get status from PppoeMonitor and broadcast sticky intents
 *  for Pppoe state changes.
 */
public class PppoeStateTracker extends NetworkStateTracker 
{

    /**
     * The value is the event's name() string, for example "AUTH_FAILED".
     */
    public static final String EXTRA_PPPOE_STATE_EVENT = "Pppoe_State_Event";

    private PppoeMonitor mMonitor;
    
	private static final String TAG = "PppoeStateTracker";
    
    private static final boolean verbose = true;
    /**
     * Name of the property that holds the logical interface name used to build the DNS property
     * keys.
     */
    private String ctrl_interface = "pppoe.logical-interface";

    /**
     * Set true only when initPppoeNative returned 0; startMonitoring and stopInterface do nothing
     * without it.
     */
    private boolean mServiceStarted;

    protected Context mContext;
    
    /**
     * Pppoe event
     *
     */
    public static enum PppoeEvent
    {
    	CONNECTING,
    	
    	CONNECTED,
    	
    	AUTH_FAILED,
    	
    	DISCONNECTING,
    	
    	DISCONNECTED,

    	UNKNOWN
    }

	/**
	 * Starts at UNKNOWN, so the first event with any other status always counts as a change.
	 */
	private PppoeStatus mPppoeState = PppoeStatus.UNKNOWN;
	
	private PppoeEvent mEvent = PppoeEvent.UNKNOWN;
	
	/*Notification*/
	private NotificationManager mNotificationManager;
	
	/*map from call event to status*/
    private static final EnumMap<PppoeEvent, PppoeStatus> stateMap = new EnumMap<PppoeEvent, PppoeStatus>(PppoeEvent.class);
    static {
    	// Every PppoeEvent value has an entry, so stateMap.get returns a status for any non-null
    	// event.
    	stateMap.put(PppoeEvent.DISCONNECTED, PppoeStatus.DISCONNECTED);
    	stateMap.put(PppoeEvent.CONNECTING, PppoeStatus.CONNECTING);
    	stateMap.put(PppoeEvent.AUTH_FAILED, PppoeStatus.AUTH_FAILED);
    	stateMap.put(PppoeEvent.CONNECTED, PppoeStatus.CONNECTED);
    	stateMap.put(PppoeEvent.DISCONNECTING, PppoeStatus.DISCONNECTING);
    	stateMap.put(PppoeEvent.UNKNOWN, PppoeStatus.UNKNOWN); 
     }
    
    public PppoeStateTracker(Context context, Handler target) {
        // network type 8 is PPPoE
        super(context, target, 8, 0, "PPPOE", "");
        Slog.v(TAG, "PppoeStateTracker starts...");
    	// On a nonzero result, mContext, mMonitor and mDialerTarget are left unset.
    	if (PppoeNative.initPppoeNative() != 0) {
    		Slog.e(TAG, "Can not init Pppoe Jni layer");
    		mServiceStarted = false;
        } else {
        	mContext = context;
        	Slog.i(TAG, "Successed");
        	mMonitor = new PppoeMonitor(this);
        	mServiceStarted = true;
        	
        	// dialing runs on its own thread
        	HandlerThread dialerThread = new HandlerThread("PPPoE Dialer Thread");
        	// The thread is started before getLooper so the handler gets a running looper.
        	dialerThread.start();
        	mDialerTarget = new DialerHandler(dialerThread.getLooper(), this);
        }
    }


    /**
     * Return whether the Pppoe network is connected to the Internet.
     */
    public boolean isAvailable() {
    	Slog.v(TAG, "@ isAvailable()");
    	// Only CONNECTED counts as available; CONNECTING or AUTH_FAILED return false.
    	return mPppoeState.equals(PppoeStatus.CONNECTED);
    }

    /**
     * Stops the interface.
     */
    public boolean teardown() {
          stopInterface();
    	
    	Slog.v(TAG, "@ teardown()");
        return true;
    }

    /**
     * Does nothing.
     */
    public boolean reconnect() {
        Slog.v(TAG, "@ reconnect()");
    	return true;
    	
    }
    
    public String[] getNameServers() {
        String connected_interface =  SystemProperties.get(ctrl_interface);
        // For example, if the property holds "ppp0", the keys are "pppoe.ppp0.dns1" and
        // "pppoe.ppp0.dns2".
        String[] dnsPropNames = {"pppoe." + connected_interface + ".dns1", "pppoe."+connected_interface+".dns2"};
	
        String[] dnsList = getNameServerList(dnsPropNames);
	    Slog.v(TAG, "PPPoE DNS list: " + dnsList);
	   
        return dnsList;
    }


    @Override
    public String getTcpBufferSizesPropName() {
        return "net.tcp.buffersize.default";
    }

    /**
     * Always retrun 0
     * {@inheritDoc}
     */
     @Override
     public int startUsingNetworkFeature(String feature, int callingPid, int callingUid) {
     	return 0;
     }

    /**
     * Always return 0
     * {@inheritDoc}
     */
     @Override
     public int stopUsingNetworkFeature(String feature, int callingPid, int callingUid) {
     	return 0;
     }

    @Override
    public boolean setRadio(boolean turnOn) {
        return false;
    }
 
   
    /**
     * Start monitoring for interface changes.
     */
    @Override
    public void startMonitoring() {
    	if(mServiceStarted) {
    		Slog.v(TAG, "startMonitoring() success");
    		mMonitor.startMonitoring();
    	} else {
    		Slog.v(TAG, "startMonitoring()fail");
    	}
    }

    /**
     * Stop interface block the packet passing
     */
    public boolean stopInterface() {
    	Slog.v(TAG, "@ stopInterface()");
    	if(mServiceStarted) {
    		//stop daemon
    		notifyStateChange(PppoeEvent.DISCONNECTED);
    		synchronized (mDialerTarget) {
    			// Dropping a queued start keeps it from restarting the dialer after this stop.
    			mDialerTarget.removeMessages(EVENT_DIALER_START);
        		SystemProperties.set("ctl.stop", "pppoedialer");
        		PppoeNative.disconnected();
    		}
    	}

        return true;
    }

    /**
     * @return the current PPPoE status
     */
    public PppoeStatus getPppoeState() {
    	return mPppoeState;
    }
    
    /*Post Notification*/
    private void postNotification(PppoeEvent event) {
    	String ns = Context.NOTIFICATION_SERVICE;
    	mNotificationManager = (NotificationManager) mContext.getSystemService(ns);

        Intent intent = new Intent(PppoeManager.PPPOE_STATE_CHANGED_ACTION);
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra(EXTRA_PPPOE_STATE_EVENT, event.name());
        mContext.sendStickyBroadcast(intent);

    }
    
    /*Notify Pppoe state change*/
    public void notifyStateChange(PppoeEvent pEvent) {
    	Slog.i(TAG, "report new Event " + pEvent.toString() + " on pppoe");

    	synchronized (this) {
    		mEvent = pEvent;
    		// Runs under the tracker's lock, so the event and status from one call are applied
    		// together.
    		PppoeStatus state = stateMap.get(pEvent);
    		setPppoeState(state, pEvent.equals(PppoeEvent.CONNECTED), mEvent);
    	}
    }
    
	 /**
     * Set Pppoe state
     * @param pppoeState
     * @param connected
     * @param pEvent
     */
    private void setPppoeState(PppoeStatus pppoeState,  boolean connected, PppoeEvent pEvent) {
                    // Repeated events with the same status are ignored; two DISCONNECTED events in
                    // a row give one broadcast.
                    if (mPppoeState != pppoeState) {
                    		// Only CONNECTED and DISCONNECTED change the detailed state; the other
                    		// events only update the status and broadcast.
                    		if(pEvent.equals(PppoeEvent.CONNECTED)) {
                    			setDetailedState(DetailedState.CONNECTED);
                            } else if(pEvent.equals(PppoeEvent.DISCONNECTED)) {
                    			setDetailedState(DetailedState.DISCONNECTED);
                            }

                            postNotification(pEvent);
                            mPppoeState = pppoeState;
                            // connected is true only for the CONNECTED event.
                            mNetworkInfo.setIsAvailable(connected);
                            // Trace: AUTH_FAILED sets the status to AUTH_FAILED, then
                            // stopInterface calls notifyStateChange(DISCONNECTED) again on the
                            // same thread. The lock is reentrant and the status differs, so
                            // DISCONNECTED is also broadcast. That inner event is not AUTH_FAILED,
                            // so it does not recurse further.
                            if (pEvent.equals(PppoeEvent.AUTH_FAILED) ) {
                            	stopInterface();
                            }
                    }
            }

    private static final int EVENT_DIALER_START = 999;
    private DialerHandler mDialerTarget;
    private Handler mTrackerTarget;

    private class DialerHandler extends Handler {
        String DTAG = "DialerHandler";

        public DialerHandler(Looper looper, Handler target) {
            super(looper);
            // Stores the given handler in the outer tracker's mTrackerTarget field.
            mTrackerTarget = target;
        }

        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EVENT_DIALER_START:
	            // Same lock as stopInterface, so a start cannot run while a stop removes messages
	            // and stops the service.
	            synchronized (mDialerTarget) {
	                Slog.i(DTAG, "Recevie EVENT_DIALER_START, mPppoeState = " + mPppoeState);
                    // Setting ctl.start asks Android's init to start the named service.
                    SystemProperties.set("ctl.start", "pppoedialer");
                    PppoeNative.connected();
                
               }
               
	       	}
       }
    }

	public void startDialer(String physicalInterface, String user, String password) {
		Slog.i(TAG, "Send EVENT_DIALER_START");

        synchronized (mDialerTarget) {
        	
	   	    // write the credentials into the pap secrets file
	   	    try {
	            // FileOutputStream replaces any earlier contents of the secrets file.
	            FileOutputStream papfd = new FileOutputStream("/etc/ppp/pap-secrets");
	
	            // One line with four fields: user, any server, password, any address.
	            String pap_secret = user + " * " + password + " * ";
	            papfd.write(pap_secret.getBytes());
	            papfd.close();
            
	      	} catch (IOException e) {
		      	 // A write failure is only printed; the properties are still set and the start is
		      	 // still posted.
		      	 e.printStackTrace();
	      	}

            SystemProperties.set("pppoe.username", user);
            // for set physical interface 
            SystemProperties.set("pppoe.physical-interface", physicalInterface);
            // The start runs later on the dialer thread, so this call returns without waiting for
            // it.
            mDialerTarget.sendEmptyMessage(EVENT_DIALER_START);
		 }
	} 
	
}
