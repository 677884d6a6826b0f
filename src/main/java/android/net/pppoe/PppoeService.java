package android.net.pppoe;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Slog;

/**
 * System service behind PppoeManager. It owns the PppoeStateTracker, which dials through
 * pppd and follows its events.
 */
public class PppoeService extends IPppoeManager.Stub {
    private static final String TAG = "PppoeService";

    public static final String PPPOE_SERVICE = "pppoe";

    private final PppoeStateTracker mTracker;

    /* the last connect's interface and credentials, used by reconnect */
    private String mIface;
    private String mUsername;
    private String mPasswd;

    public PppoeService(Context context) {
        mTracker = new PppoeStateTracker(context, null);
        mTracker.startMonitoring();
    }

    /**
     * The code PppoeManager.getStatus maps: the order of PppoeStatus.
     */
    public int getStatus() {
        return mTracker.getPppoeState().ordinal();
    }

    public void connect(String iface, String username, String passwd) {
        Slog.i(TAG, "connect(" + iface + ", " + username + ", ***)");
        mIface = iface;
        mUsername = username;
        mPasswd = passwd;
        mTracker.startDialer(iface, username, passwd);
    }

    public void disconnect() {
        mTracker.stopInterface();
    }

    /**
     * Stops the session and dials again with the last credentials; does nothing before the
     * first connect.
     */
    public void reconnect() {
        if (mIface == null) {
            return;
        }
        mTracker.stopInterface();
        mTracker.startDialer(mIface, mUsername, mPasswd);
    }

    public void setPppoeConfig(String key, String value) {
        SystemProperties.set(key, value);
    }

    public String getPppoeConfig(String key) {
        return SystemProperties.get(key);
    }
}
