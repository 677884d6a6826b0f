/*
 * Stand-in for the old framework class android.net.NetworkStateTracker, which SDK 35 no longer
 * has. It holds only what PppoeStateTracker uses: the NetworkInfo, its detailed state and the
 * name servers read from system properties.
 */
package android.net;

import android.content.Context;
import android.net.NetworkInfo.DetailedState;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class NetworkStateTracker extends Handler {

    protected NetworkInfo mNetworkInfo;

    public NetworkStateTracker(Context context, Handler target, int networkType, int subType,
            String typeName, String subtypeName) {
        super(Looper.getMainLooper());
        // NetworkInfo's own constructor and state setter fail under Robolectric; its shadow works.
        mNetworkInfo = ShadowNetworkInfo.newInstance(DetailedState.IDLE, networkType, subType,
                false, NetworkInfo.State.UNKNOWN);
    }

    /** Records the new detailed state on the NetworkInfo (through its shadow, as it is built). */
    public void setDetailedState(DetailedState state) {
        ((ShadowNetworkInfo) Shadow.extract(mNetworkInfo)).setDetailedState(state);
    }

    /** The non-empty values of the given system properties, in their order. */
    public static String[] getNameServerList(String[] propertyNames) {
        List<String> servers = new ArrayList<String>();
        for (String name : propertyNames) {
            String value = SystemProperties.get(name);
            if (value != null && value.length() > 0) {
                servers.add(value);
            }
        }
        return servers.toArray(new String[servers.size()]);
    }

    public abstract void startMonitoring();

    public abstract String getTcpBufferSizesPropName();

    public abstract int startUsingNetworkFeature(String feature, int callingPid, int callingUid);

    public abstract int stopUsingNetworkFeature(String feature, int callingPid, int callingUid);

    public abstract boolean setRadio(boolean turnOn);
}
