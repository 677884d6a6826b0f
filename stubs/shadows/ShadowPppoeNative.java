/*
 * Stand-in for pppd and its dialer behind PppoeNative's native methods. Starting the dial
 * brings the link up (exit code 0), stopping it ends the link (127), and a test can end the
 * link with any other exit code as a failing peer would cause it. Events are given to
 * waitForEvent as "NAME:code". Each monitor thread keeps the event queue that was current when
 * it first waited, so one left from an earlier test never takes a later test's events.
 */
package shadows;

import android.net.pppoe.PppoeNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@Implements(PppoeNative.class)
public class ShadowPppoeNative {
    private static BlockingQueue<String> sEvents = new LinkedBlockingQueue<String>();
    private static final ThreadLocal<BlockingQueue<String>> sMonitorEvents =
            new ThreadLocal<BlockingQueue<String>>();
    private static boolean sLinkUp;

    /** Forgets the link and every event not yet taken. */
    public static synchronized void reset() {
        sEvents = new LinkedBlockingQueue<String>();
        sLinkUp = false;
    }

    /** The daemon exits with this code. */
    public static synchronized void exit(int code) {
        sLinkUp = false;
        sEvents.add("DISCONNECTED:" + code);
    }

    @Implementation
    protected static int initPppoeNative() {
        return 0;
    }

    @Implementation
    protected static String waitForEvent() {
        BlockingQueue<String> events = sMonitorEvents.get();
        if (events == null) {
            synchronized (ShadowPppoeNative.class) {
                events = sEvents;
            }
            sMonitorEvents.set(events);
        }
        try {
            return events.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    @Implementation
    protected static synchronized int connected() {
        sLinkUp = true;
        sEvents.add("CONNECTED:0");
        return 0;
    }

    @Implementation
    protected static synchronized int disconnected() {
        if (sLinkUp) {
            exit(127);
        }
        return 0;
    }
}
