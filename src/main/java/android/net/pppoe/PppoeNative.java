package android.net.pppoe;

/** 
 * Class that communicates with the pppoe daemon (pppd).  
 * 
 */
public class PppoeNative {
    public native static int initPppoeNative();
    public native static int setDialupInfo(String iface, String username, String password);
    /**
     * Blocks the calling thread; PppoeMonitor expects a "NAME:code" string or null.
     */
    public native static String waitForEvent();
    public native static int connected();
    public native static int disconnected();

}
