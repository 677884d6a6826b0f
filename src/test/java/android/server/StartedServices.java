package android.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.IVTBluetoothFileTransfer;
import android.bluetooth.IVTBluetoothPan;
import android.bluetooth.IVTBluetoothPim;
import android.content.Intent;
import android.os.Looper;
import android.os.ServiceManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import shadows.BluetoothStack;
import shadows.ShadowPppoeNative;
import shadows.ShadowServiceRegistry;

/**
 * Base of the tests that run through the started services: a fresh stack and registry, the
 * app's Bluetooth permissions, and IVTSystemServices.start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedServices {
    protected Application app;

    @Before
    public void startServices() {
        BluetoothStack.reset();
        ShadowPppoeNative.reset();
        ShadowServiceRegistry.reset();
        // The client classes keep their proxies in static fields, which outlive a test.
        ReflectionHelpers.setStaticField(IVTBluetoothFileTransfer.class, "sFileTransferService", null);
        ReflectionHelpers.setStaticField(IVTBluetoothFileTransfer.class, "sBtService", null);
        ReflectionHelpers.setStaticField(IVTBluetoothPan.class, "sPanService", null);
        ReflectionHelpers.setStaticField(IVTBluetoothPim.class, "sPimService", null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_ADMIN");
        IVTSystemServices.start(app);
    }

    @SuppressWarnings("unchecked")
    protected <T> T service(String name) {
        return (T) ServiceManager.getService(name);
    }

    /** The broadcasts sent so far with this action, after the main looper has run. */
    protected List<Intent> broadcasts(String action) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }
}
