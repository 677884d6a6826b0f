package android.net.pppoe;

import android.os.SystemProperties;
import android.util.Slog;

/**
 * This class monitors events from terminated pppoe connection.
 * and notifies the PppoeTracker of these events.
 * The mpppoe event will come the from the jni API.
 * PppoeMonitor is a worker thread for listening to 
 * the disconnection events from the pppoe.
*/
public class PppoeMonitor {
    private static final String TAG = "PppoeMonitor";
	
	private static final String connectedEvent = "CONNECTED";
			
	private static final String disconnectedEvent = "DISCONNECTED";
	
    /*
     * pppoe terminates with an exit code.  below are the valid 
     * exit code values.
     * 
    */   
	private static final int EXIT_OK             = 0;  /* All went well */
    private static final int EXIT_FATAL_ERROR    = 1;  /* An immediately fatal error */
    private static final int EXIT_OPTION_ERROR   = 2; /* Bad command line option */
    private static final int EXIT_NOT_ROOT       = 3; /*pppoe must be root to run */
    private static final int EXIT_NO_KERNEL_SUPPORT = 4; /* Kernel lacks PPP support */
    private static final int EXIT_USER_REQUEST   = 5;  /* Terminated at user request */
    private static final int EXIT_LOCK_FAILED    = 6;  /* Lock file is busy */
    private static final int EXIT_OPEN_FAILED    = 7;  /* Open of PPP device failed */
    private static final int EXIT_CONNECT_FAILED = 8;  /* Failed to set up the link */
    private static final int EXIT_PTYCMD_FAILED  = 9;  /* Failed to exec command */
    private static final int EXIT_NEGOTIATION_FAILED = 10; /* At least one protocol didn't negotiate */
    private static final int EXIT_PEER_AUTH_FAILED = 11;   /* We failed to authenticate the peer (bad password) */
    private static final int EXIT_IDLE_TIMEOUT   = 12;   /* Idle timeout */
    private static final int EXIT_CONNECT_TIME   = 13;   /* Connect time limit reached */
    private static final int EXIT_CALLBACK       = 14;   /* Peer called back, not a client disconnect */
    private static final int EXIT_PEER_DEAD      = 15;   /* Lost contact with peer */
    private static final int EXIT_HANGUP         = 16;   /* Modem disconnected */
    private static final int EXIT_LOOPBACK       = 17;   /* Loopback detected */
    private static final int EXIT_INIT_FAILED    = 18;   /* Init script failed */
    private static final int EXIT_AUTH_TOPEER_FAILED = 19;/* We failed to authenticate ourselves to peer (bad password) */
    private static final int EXIT_CNID_AUTH_FAILED = 21; /* Failed CNID authentication */
    private static final int EXIT_RECEIVE_SIGTERM   = 127; /*receive the SIGTERM signal*/

    private PppoeStateTracker mTracker;
    
    
    /**
     * Use this constructor for monitoring, because handleEvent calls mTracker and the no-argument
     * form leaves it null.
     */
    public PppoeMonitor(PppoeStateTracker tracker) {
        mTracker = tracker;
    }
    
    public PppoeMonitor() {
    	Slog.i(TAG, "Init PppoeMonitor");
    }
    
    /**
     * start monitor and notify five postition
     * 1. pppoe succeed
     * 2. authenticate failed
     * 3. connect failed
     * 4. connect terminated 
     * 5. connect canceled
     */
    public void startMonitoring() {
        Slog.v(TAG, "startMonitoring()");
        // Every call starts another thread that never ends, so calling twice gives two threads
        // competing for the same native events.
        new MonitorThread().start();
    }
    
    /**
     * Runnable for monitoring pppoe events. 
     */
    class MonitorThread extends Thread {
        public MonitorThread() {
            super("PppoeMonitor");
        }

        public void run() {
            while (true) {
            	Slog.i(TAG, "go poll events");
                // The native call blocks until an event arrives; a null result is ignored and the
                // loop waits again.
                String eventName = PppoeNative.waitForEvent();
                if (eventName == null) {
                	continue;
                }
                Slog.i(TAG, "get event " + eventName);
                // Events are expected as "NAME:code", for example "DISCONNECTED:19" gives code 19.
                // Input without a colon or with a non-numeric code throws here and ends this
                // thread.
                String[] events = eventName.split(":");
                int cmd = Integer.parseInt(events[1]);
                Slog.i(TAG, "event: " + events[1]);
                handleEvent(cmd);
    	    }
    	}

    	/**
    	 * The status property is written before the tracker is notified, so it already shows the
    	 * outcome when the state broadcast goes out. Only EXIT_OK writes "success".
    	 */
    	void handleEvent(int event) {
            switch (event) {
            case EXIT_OK:
                SystemProperties.set("pppoe.connection-status", "success");
                mTracker.notifyStateChange(PppoeStateTracker.PppoeEvent.CONNECTED);
    	        break;
            case EXIT_AUTH_TOPEER_FAILED:
                SystemProperties.set("pppoe.connection-status", "failed");
                mTracker.notifyStateChange(PppoeStateTracker.PppoeEvent.AUTH_FAILED);
                break;
            // A negotiation failure is reported as CONNECTING rather than as a final state,
            // although the property reads "failed".
            case EXIT_NEGOTIATION_FAILED:
                SystemProperties.set("pppoe.connection-status", "failed");
                mTracker.notifyStateChange(PppoeStateTracker.PppoeEvent.CONNECTING);
            	break;
            // A hangup is reported as AUTH_FAILED, which makes the tracker stop the interface.
            case EXIT_HANGUP:
                SystemProperties.set("pppoe.connection-status", "failed");
                mTracker.notifyStateChange(PppoeStateTracker.PppoeEvent.AUTH_FAILED);
                break;
            case EXIT_RECEIVE_SIGTERM:   //get exit code which cause pppoe daemon exit when pppoe connect canceled
                SystemProperties.set("pppoe.connection-status", "failed");
                mTracker.notifyStateChange(PppoeStateTracker.PppoeEvent.DISCONNECTED);
                break;
            // Every other exit code, including the fatal and timeout codes, is reported as
            // DISCONNECTED.
            default:
                SystemProperties.set("pppoe.connection-status", "failed");
                mTracker.notifyStateChange(PppoeStateTracker.PppoeEvent.DISCONNECTED);
            }
  	    }
 	}
 }
