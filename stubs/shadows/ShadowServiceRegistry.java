/*
 * Stand-in for the system server's service registry: a Robolectric shadow of
 * android.os.ServiceManager that keeps the services added to it. Names it does not hold get
 * Robolectric's own answer. Tests clear it with reset() before each test.
 */
package shadows;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.HashMap;
import java.util.Map;

@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowServiceRegistry extends ShadowServiceManager {

    private static final Map<String, IBinder> sServices = new HashMap<String, IBinder>();

    @Implementation
    protected static synchronized void addService(String name, IBinder service) {
        sServices.put(name, service);
    }

    @Implementation
    protected static synchronized IBinder getService(String name) {
        IBinder service = sServices.get(name);
        return service != null ? service : ShadowServiceManager.getService(name);
    }

    public static synchronized void reset() {
        sServices.clear();
        ShadowServiceManager.reset();
    }
}
