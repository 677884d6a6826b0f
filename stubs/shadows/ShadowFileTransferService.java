/*
 * Stand-in for the Bluetooth stack behind IVTBluetoothFileTransferService's native methods,
 * and behind the base service's folder browsing: FTP and OPP with a device of the simulated
 * BluetoothStack whose storage is a folder on disk. Paths that start with "/" count from that
 * storage's root, others from the current remote folder; none leaves the storage. Transfers
 * copy real files and report progress through the base service's onTransferStatus.
 */
package shadows;

import android.server.IVTBluetoothFileTransferService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Replaces IVTBluetoothFileTransferService's native methods with real file operations inside the
 * canonical storage folder of the device that BtFtpConnect selected, and BtFtpConnect needs
 * BtFtpSetLocalDir to have succeeded first. remote() resolves each path canonically and gives null
 * when no device is connected or the result lies outside that folder, so every remote operation
 * fails in those cases. Transfers pass through transfer(), whose sTransferring flag allows one at
 * a time. copy() checks sCancelled between 4096-byte chunks and sends onTransferStatus after each
 * chunk, and again when the transfer finishes or is cancelled. On cancel, the file being written
 * is deleted.
 */
@Implements(IVTBluetoothFileTransferService.class)
public class ShadowFileTransferService {
    private static final int CHUNK = 4096;

    @Implementation
    protected static void initNative() {
    }

    /** The local shared folder must exist. */
    @Implementation
    protected boolean BtFtpSetLocalDir(String path) {
        synchronized (BluetoothStack.class) {
            File folder = new File(path);
            if (!folder.isDirectory()) {
                return false;
            }
            BluetoothStack.sLocalFolder = folder;
            return true;
        }
    }

    /**
     * Connects to a device in range that has storage, at the storage's root, once the local
     * shared folder is set.
     */
    @Implementation
    protected boolean BtFtpConnect(String address) {
        synchronized (BluetoothStack.class) {
            BluetoothStack.Device device = BluetoothStack.device(address);
            if (device == null || device.storage == null || !device.storage.isDirectory()
                    || BluetoothStack.sLocalFolder == null || !BluetoothStack.sLocalFolder.isDirectory()) {
                return false;
            }
            BluetoothStack.sFtpDevice = device;
            BluetoothStack.sRemoteFolder = root();
            return true;
        }
    }

    @Implementation
    protected boolean BtFtpDisconnect() {
        synchronized (BluetoothStack.class) {
            boolean connected = BluetoothStack.sFtpDevice != null;
            BluetoothStack.sFtpDevice = null;
            BluetoothStack.sRemoteFolder = null;
            return connected;
        }
    }

    @Implementation
    protected String BtFtpGetRmtDir() {
        synchronized (BluetoothStack.class) {
            if (BluetoothStack.sFtpDevice == null) {
                return null;
            }
            String path = root().toURI().relativize(BluetoothStack.sRemoteFolder.toURI()).getPath();
            return "/" + (path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
        }
    }

    @Implementation
    protected boolean BtFtpSetRmtDir(String path) {
        synchronized (BluetoothStack.class) {
            File folder = remote(path);
            if (folder == null || !folder.isDirectory()) {
                return false;
            }
            BluetoothStack.sRemoteFolder = folder;
            return true;
        }
    }

    @Implementation
    protected boolean BtFtpBackDir() {
        synchronized (BluetoothStack.class) {
            if (BluetoothStack.sFtpDevice == null || BluetoothStack.sRemoteFolder.equals(root())) {
                return false;
            }
            BluetoothStack.sRemoteFolder = BluetoothStack.sRemoteFolder.getParentFile();
            return true;
        }
    }

    @Implementation
    protected boolean BtFtpCreateRmtDir(String name) {
        File folder = remote(name);
        return folder != null && folder.mkdir();
    }

    @Implementation
    protected boolean BtFtpDeleteRmtDir(String name) {
        File folder = remote(name);
        return folder != null && folder.isDirectory()
                && !folder.equals(remote("/")) && delete(folder);
    }

    @Implementation
    protected boolean BtFtpDeleteRmtFile(String name) {
        File file = remote(name);
        return file != null && file.isFile() && file.delete();
    }

    @Implementation
    protected boolean BtFtpPutFile(String localPath, String remoteName) {
        File local = new File(localPath);
        return local.isFile() && transfer(local, remote(remoteName));
    }

    @Implementation
    protected boolean BtFtpPutDir(String localPath, String remoteName) {
        File local = new File(localPath);
        return local.isDirectory() && transfer(local, remote(remoteName));
    }

    @Implementation
    protected boolean BtFtpGetFile(String remoteName, String localPath) {
        File remote = remote(remoteName);
        return remote != null && remote.isFile() && transfer(remote, new File(localPath));
    }

    @Implementation
    protected boolean BtFtpGetDir(String remoteName, String localPath) {
        File remote = remote(remoteName);
        return remote != null && remote.isDirectory() && transfer(remote, new File(localPath));
    }

    /** OPP needs no FTP connection: the file goes into the storage of a device in range. */
    @Implementation
    protected boolean BtOppPushObj(String address, String filePath) {
        BluetoothStack.Device device = BluetoothStack.device(address);
        File file = new File(filePath);
        return device != null && device.storage != null && file.isFile()
                && transfer(file, new File(device.storage, file.getName()));
    }

    /** Stops the transfer under way. */
    @Implementation
    protected boolean BtFtpCancelTransfer() {
        synchronized (BluetoothStack.class) {
            if (!BluetoothStack.sTransferring) {
                return false;
            }
            BluetoothStack.sCancelled = true;
            return true;
        }
    }

    /** Reports each entry of a remote folder through the base service's onBrowseFile. */
    static boolean browse(String path) {
        File folder = remote(path);
        if (folder == null || !folder.isDirectory()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        for (File entry : list(folder)) {
            boolean isFolder = entry.isDirectory();
            BluetoothStack.callback(BluetoothStack.sBase, "onBrowseFile", entry.getName(),
                    isFolder ? 0 : (int) entry.length(), format.format(new Date(entry.lastModified())),
                    isFolder ? BluetoothStack.ENTRY_FOLDER : BluetoothStack.ENTRY_FILE);
        }
        return true;
    }

    /** A path within the connected device's storage, or null when not connected or outside. */
    private static File remote(String path) {
        synchronized (BluetoothStack.class) {
            File root = root();
            if (root == null || path == null) {
                return null;
            }
            File file = canonical(new File(path.startsWith("/") ? root : BluetoothStack.sRemoteFolder, path));
            return file != null && file.toPath().startsWith(root.toPath()) ? file : null;
        }
    }

    /** The connected device's storage. */
    private static File root() {
        return BluetoothStack.sFtpDevice == null ? null : canonical(BluetoothStack.sFtpDevice.storage);
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return null;
        }
    }

    private static File[] list(File folder) {
        File[] entries = folder.listFiles();
        Arrays.sort(entries);
        return entries;
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            for (File entry : list(file)) {
                delete(entry);
            }
        }
        return file.delete();
    }

    private static boolean transfer(File from, File to) {
        if (to == null) {
            return false;
        }
        synchronized (BluetoothStack.class) {
            if (BluetoothStack.sTransferring) {
                return false;
            }
            BluetoothStack.sTransferring = true;
            BluetoothStack.sCancelled = false;
        }
        try {
            return copy(from, to);
        } catch (IOException e) {
            return false;
        } finally {
            synchronized (BluetoothStack.class) {
                BluetoothStack.sTransferring = false;
            }
        }
    }

    /** Copies a file, or a folder with its contents, chunk by chunk until cancelled. */
    private static boolean copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) {
                return false;
            }
            for (File entry : list(from)) {
                if (!copy(entry, new File(to, entry.getName()))) {
                    return false;
                }
            }
            return true;
        }
        int size = (int) from.length();
        int done = 0;
        byte[] buffer = new byte[CHUNK];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            int count;
            while (!cancelled() && (count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
                done += count;
                status(from.getName(), size, done, BluetoothStack.TRANSFER_RUNNING);
            }
        }
        if (cancelled()) {
            to.delete();
            status(from.getName(), size, done, BluetoothStack.TRANSFER_CANCELLED);
            return false;
        }
        status(from.getName(), size, done, BluetoothStack.TRANSFER_DONE);
        return true;
    }

    private static boolean cancelled() {
        synchronized (BluetoothStack.class) {
            return BluetoothStack.sCancelled;
        }
    }

    private static void status(String name, int size, int done, int state) {
        BluetoothStack.callback(BluetoothStack.sBase, "onTransferStatus", name, size, done, state);
    }
}
