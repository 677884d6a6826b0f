/*
 * Stand-in for the Bluetooth stack and radio that the services' native methods reach: one
 * process-wide simulated stack, kept in the static state below and changed only by the shadows
 * of the services' natives and by the test API here. A test adds the remote devices in range as
 * the radio would see them, and acts as a remote device or as the stack by calling the services'
 * callbacks by name, the way the native layer does.
 */
package shadows;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BluetoothStack {

    /** A remote device in range. */
    public static final class Device {
        public final String address;
        public final String name;
        public final int deviceClass;
        public final int[] services;
        /** The PIN that pairing needs, or null for none. */
        public final String pin;
        /** The device's storage for FTP and OPP, or null when it has none. */
        public File storage;
        /** Phone book records: name, home, work and cell number. */
        public final List<String[]> contacts = new ArrayList<String[]>();
        /** Call log records: type, name, phone and date. */
        public final List<Object[]> callLogs = new ArrayList<Object[]>();
        /** SMS records: index, type, position, read state, body, caller id, time stamp, box. */
        public final List<Object[]> sms = new ArrayList<Object[]>();

        Device(String address, String name, int deviceClass, int[] services, String pin) {
            this.address = address;
            this.name = name;
            this.deviceClass = deviceClass;
            this.services = services;
            this.pin = pin;
        }
    }

    /** One virtual serial port. */
    static final class Port {
        String address;
        boolean connected;
        final ArrayDeque<Byte> toRemote = new ArrayDeque<Byte>();
        final ArrayDeque<Byte> fromRemote = new ArrayDeque<Byte>();
    }

    public static final int SPP_PORT_COUNT = 4;
    /** File transfer states reported through onTransferStatus. */
    public static final int TRANSFER_RUNNING = 0;
    public static final int TRANSFER_DONE = 1;
    public static final int TRANSFER_CANCELLED = 2;
    /** Entry types reported through onBrowseFile. */
    public static final int ENTRY_FILE = 0;
    public static final int ENTRY_FOLDER = 1;
    /** Result of a PIM sync with no phone connected. */
    public static final int PIM_NO_PHONE = -1;

    /* local adapter */
    public static String localAddress;
    public static int localClass;
    static boolean sOn;
    static String sName;
    static boolean sDiscoverable;
    static boolean sPairable;
    static int sPowerState;

    /* remote devices */
    static final Map<String, Device> sInRange = new LinkedHashMap<String, Device>();
    static final Set<String> sPaired = new LinkedHashSet<String>();
    static final Map<String, String> sPins = new HashMap<String, String>();

    /* the services whose natives were initialised, which receive the stack's callbacks */
    static Object sBase;
    static Object sA2dp;
    static Object sHfp;
    static Object sPim;
    static Object sSpp;

    /* profile connections (profile to address), and the commands sent over them */
    static final Map<String, String> sConnections = new HashMap<String, String>();
    static final List<String> sSent = new ArrayList<String>();

    /* file transfer */
    static File sLocalFolder;
    static Device sFtpDevice;
    static File sRemoteFolder;
    static boolean sTransferring;
    static boolean sCancelled;

    static final Port[] sPorts = new Port[SPP_PORT_COUNT];

    private BluetoothStack() {
    }

    /** Powers the stack down and forgets every device, connection and record. */
    public static synchronized void reset() {
        localAddress = "00:0A:3A:58:12:C4";
        localClass = 0x5A020C;
        sOn = false;
        sName = null;
        sDiscoverable = false;
        sPairable = false;
        sPowerState = -1;
        sInRange.clear();
        sPaired.clear();
        sPins.clear();
        sBase = sA2dp = sHfp = sPim = sSpp = null;
        sConnections.clear();
        sSent.clear();
        sLocalFolder = null;
        sFtpDevice = null;
        sRemoteFolder = null;
        sTransferring = false;
        sCancelled = false;
        for (int i = 0; i < SPP_PORT_COUNT; i++) {
            sPorts[i] = new Port();
        }
    }

    static {
        reset();
    }

    /** Brings a remote device into range. */
    public static synchronized Device addDevice(String address, String name, int deviceClass,
            int[] services, String pin) {
        Device device = new Device(address, name, deviceClass, services, pin);
        sInRange.put(address, device);
        return device;
    }

    static synchronized Device device(String address) {
        return address == null ? null : sInRange.get(address);
    }

    /** A profile connects only to a device in range. */
    static synchronized boolean connect(String profile, String address) {
        if (device(address) == null) {
            return false;
        }
        sConnections.put(profile, address);
        return true;
    }

    static synchronized boolean disconnect(String profile) {
        return sConnections.remove(profile) != null;
    }

    static synchronized String connected(String profile) {
        return sConnections.get(profile);
    }

    /** A command reaches the stack only while its profile is connected. */
    static synchronized boolean send(String profile, String command) {
        if (!sConnections.containsKey(profile)) {
            return false;
        }
        sSent.add(profile + " " + command);
        return true;
    }

    public static synchronized boolean isOn() {
        return sOn;
    }

    public static synchronized int powerState() {
        return sPowerState;
    }

    public static synchronized boolean isDiscoverable() {
        return sDiscoverable;
    }

    public static synchronized boolean isPairable() {
        return sPairable;
    }

    /** The AVRCP and HFP commands that reached the stack, oldest first. */
    public static synchronized List<String> sent() {
        return new ArrayList<String>(sSent);
    }

    /** The remote end of a serial port: takes the bytes the local side wrote. */
    public static synchronized byte[] sppReceive(int port) {
        ArrayDeque<Byte> queue = sPorts[port].toRemote;
        byte[] bytes = new byte[queue.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = queue.poll();
        }
        return bytes;
    }

    /** The remote end of a serial port: sends bytes that the local side reads. */
    public static synchronized void sppSend(int port, byte[] bytes) {
        for (byte b : bytes) {
            sPorts[port].fromRemote.add(b);
        }
    }

    /**
     * A remote device opens a serial connection: a free port is connected to it and the SPP
     * service hears of it. Returns the port, or -4 when none is free.
     */
    public static int sppAccept(String address) {
        int port;
        synchronized (BluetoothStack.class) {
            port = ShadowSppService.reserve(address);
            if (port < 0) {
                return port;
            }
            sPorts[port].connected = true;
        }
        callback(sSpp, "onSppSocketAccepted", address, (short) port);
        return port;
    }

    /** An HFP event from the phone; eventId counts from the stack's event base. */
    public static void hfpEvent(int eventId, String param) {
        callback(sHfp, "onHFCbkEvent", (short) eventId, param);
    }

    /** An AVRCP player event from the remote device. */
    public static void avrcpEvent(int state, int reason, String name) {
        callback(sA2dp, "onAvrcpCbkEvent", state, reason, name);
    }

    /** The A2DP audio stream was established (true) or released (false). */
    public static void a2dpAudio(boolean established) {
        callback(sA2dp, established ? "onA2dpAudioEstablish" : "onA2dpAudioRelease");
    }

    public static void connectionEvent(int events, int serviceClass, String address) {
        callback(sBase, "onConnectionEvent", events, serviceClass, address);
    }

    public static void activateFinished(byte result) {
        callback(sBase, "onBtActivateFinished", result);
    }

    /** The phone announces an SMS of the given type. */
    public static void smsNotification(int smsType) {
        callback(sPim, "onSmsNotificationInd", smsType);
    }

    /** Calls a service's callback by name, as the native layer does. */
    static void callback(Object service, String name, Object... args) {
        if (service == null) {
            throw new IllegalStateException("no service initialised for " + name);
        }
        for (Method method : service.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                try {
                    method.invoke(service, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                }
                return;
            }
        }
        throw new IllegalArgumentException(service.getClass().getName() + " has no " + name);
    }
}
