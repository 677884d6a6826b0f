/*
 * Drives IVTBluetoothFileTransfer against a BluetoothStack phone whose remote storage is a
 * temporary folder, with a local shared folder beside it. The callback records each browsed entry
 * and each transfer status as a comma-joined string, and it can cancel from inside a status
 * callback. connect runs before each test: it checks that a missing shared folder is rejected and
 * that Connect fails until a valid folder is set, then connects. The tests cover browsing and
 * remote path moves, folder and file upload and download, cancelling, direct send and calls after
 * disconnect.
 */
package android.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.server.StartedServices;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shadows.BluetoothStack;

public class IVTBluetoothFileTransferTest extends StartedServices {
    private static final String PHONE = "00:11:22:33:44:55";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> browsed = new ArrayList<String>();
    private final List<String> statuses = new ArrayList<String>();
    private boolean cancelOnProgress;
    private File storage;
    private File local;
    private IVTBluetoothFileTransfer ftp;

    /**
     * Parent folders are created first so nested paths such as album/track.mp3 can be written.
     */
    private static File write(File file, byte[] content) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    @Before
    public void connect() throws IOException {
        storage = tmp.newFolder("phone");
        local = tmp.newFolder("local");
        write(new File(storage, "notes.txt"), "notes".getBytes());
        new File(storage, "Music").mkdir();
        // The device addDevice returns has its storage field pointed at the temporary phone
        // folder, so remote operations can be checked on disk.
        BluetoothStack.addDevice(PHONE, "Phone", 0x5A020C, new int[0], null).storage = storage;
        ftp = new IVTBluetoothFileTransfer(new IIVTBluetoothFileTransferCallback.Stub() {
            @Override
            public void onBrowseFile(String name, int size, String time, int type) {
                browsed.add(name + "," + size + "," + type);
            }

            @Override
            public void onTransferStatus(String name, int size, int done, int state) {
                statuses.add(name + "," + size + "," + done + "," + state);
                // With cancelOnProgress set, CancelTransfer is called from inside the transfer's
                // own status callback.
                if (cancelOnProgress) {
                    ftp.BRDSDK_CancelTransfer();
                }
            }
        });
        assertFalse(ftp.BRDSDK_SetLocalSharedFolder(new File(tmp.getRoot(), "none").getPath()));
        // Connect fails while no valid local shared folder is set.
        assertFalse(ftp.BRDSDK_Connect(PHONE));
        assertTrue(ftp.BRDSDK_SetLocalSharedFolder(local.getPath()));
        assertTrue(ftp.BRDSDK_Connect(PHONE));
    }

    @Test
    public void browseAndManageFolders() {
        assertTrue(ftp.BRDSDK_BrowseRemoteFolder("/", (byte) 0));
        // Browsing reports size 0 for the folder and 5 for the five-byte notes.txt, each with its
        // entry type constant.
        assertEquals(Arrays.asList("Music,0," + BluetoothStack.ENTRY_FOLDER,
                "notes.txt,5," + BluetoothStack.ENTRY_FILE), browsed);
        assertEquals("/", ftp.BRDSDK_GetRemotePath());
        assertTrue(ftp.BRDSDK_SetRemotePath("Music"));
        assertEquals("/Music", ftp.BRDSDK_GetRemotePath());
        assertTrue(ftp.BRDSDK_CreateRemoteFolder("Rock"));
        assertTrue(new File(storage, "Music/Rock").isDirectory());
        assertTrue(ftp.BRDSDK_BackUpRemoteFolder());
        assertEquals("/", ftp.BRDSDK_GetRemotePath());
        // Going up from the root fails, and a path that leaves the root through .. is refused.
        assertFalse(ftp.BRDSDK_BackUpRemoteFolder());
        assertFalse(ftp.BRDSDK_SetRemotePath("/../local"));
        assertTrue(ftp.BRDSDK_DeleteRemoteFolder("Music"));
        assertTrue(ftp.BRDSDK_DeleteRemoteFile("notes.txt"));
        assertEquals(0, storage.list().length);
    }

    @Test
    public void uploadAndDownload() throws IOException {
        byte[] content = new byte[10000];
        Arrays.fill(content, (byte) 7);
        File file = write(new File(local, "big.bin"), content);
        write(new File(local, "album/track.mp3"), "track".getBytes());

        assertTrue(ftp.BRDSDK_UploadFile(file.getPath(), "copy.bin"));
        assertArrayEquals(content, Files.readAllBytes(new File(storage, "copy.bin").toPath()));
        // The last status of the 10000-byte upload reports size 10000, done 10000 and
        // TRANSFER_DONE.
        assertEquals("big.bin,10000,10000," + BluetoothStack.TRANSFER_DONE, statuses.get(statuses.size() - 1));
        assertTrue(ftp.BRDSDK_UploadFolder(new File(local, "album").getPath(), "Album"));
        assertEquals("track", new String(Files.readAllBytes(new File(storage, "Album/track.mp3").toPath())));

        assertTrue(ftp.BRDSDK_DownloadFile("notes.txt", new File(local, "notes.txt").getPath()));
        assertEquals("notes", new String(Files.readAllBytes(new File(local, "notes.txt").toPath())));
        assertTrue(ftp.BRDSDK_DownloadFolder("Album", new File(local, "back").getPath()));
        assertEquals("track", new String(Files.readAllBytes(new File(local, "back/track.mp3").toPath())));

        statuses.clear();
        // An empty source path, a null destination and an empty folder name each fail without any
        // status callback.
        assertFalse(ftp.BRDSDK_UploadFile("", "x"));
        assertFalse(ftp.BRDSDK_DownloadFile("notes.txt", null));
        assertFalse(ftp.BRDSDK_CreateRemoteFolder(""));
        assertTrue(statuses.isEmpty());
    }

    @Test
    public void cancelStopsATransfer() throws IOException {
        File file = write(new File(local, "big.bin"), new byte[10000]);
        // Cancelling with no transfer running returns false.
        assertFalse(ftp.BRDSDK_CancelTransfer());
        cancelOnProgress = true;
        assertFalse(ftp.BRDSDK_UploadFile(file.getPath(), "big.bin"));
        assertFalse(new File(storage, "big.bin").exists());
        // Cancel is requested from the first status callback; the second status reports 4096 of
        // 10000 bytes done with TRANSFER_CANCELLED, the upload returns false and no remote file is
        // left.
        assertEquals("big.bin,10000,4096," + BluetoothStack.TRANSFER_CANCELLED, statuses.get(1));
    }

    @Test
    public void directSendAndDisconnected() throws IOException {
        File file = write(new File(local, "card.vcf"), "BEGIN:VCARD".getBytes());
        // DirectSend still works after the FTP session is disconnected, so it does not depend on
        // Connect.
        assertTrue(ftp.BRDSDK_Disconnect());
        assertTrue(ftp.BRDSDK_DirectSend(PHONE, file.getPath()));
        assertTrue(new File(storage, "card.vcf").isFile());

        // After disconnect, the remote path is null and browse, path, upload and download calls
        // fail; a second Disconnect fails too.
        assertNull(ftp.BRDSDK_GetRemotePath());
        assertFalse(ftp.BRDSDK_BrowseRemoteFolder("/", (byte) 0));
        assertFalse(ftp.BRDSDK_SetRemotePath("/"));
        assertFalse(ftp.BRDSDK_UploadFile(file.getPath(), "card.vcf"));
        assertFalse(ftp.BRDSDK_DownloadFile("notes.txt", file.getPath()));
        assertFalse(ftp.BRDSDK_Disconnect());
    }
}
