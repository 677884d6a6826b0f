/*
 * Tests IVTBluetoothSppSocket against the BluetoothStack SPP port model: an outgoing connect with
 * write and read, error messages passed up from the stack, running out of ports, and wrapping an
 * incoming connection that was announced by broadcast. assertFails runs an I/O action and requires
 * an IOException with exactly the given message. Port numbers link a socket to the shadow's
 * sppSend and sppReceive buffers.
 */
package android.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.server.StartedServices;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;

import shadows.BluetoothStack;

public class IVTBluetoothSppSocketTest extends StartedServices {
    private static final String PHONE = "00:11:22:33:44:55";

    @Before
    public void addPhone() {
        BluetoothStack.addDevice(PHONE, "Phone", 0x5A020C, new int[0], null);
    }

    private interface Io {
        void run() throws IOException;
    }

    private static void assertFails(String message, Io io) {
        try {
            io.run();
            fail(message);
        } catch (IOException e) {
            assertEquals(message, e.getMessage());
        }
    }

    private static byte[] read(IVTBluetoothSppSocket socket, int length) throws IOException {
        // Reading at offset 2 into a buffer two bytes larger checks that read honours the offset;
        // only the bytes it reports are returned.
        byte[] buffer = new byte[length + 2];
        return Arrays.copyOfRange(buffer, 2, 2 + socket.read(buffer, 2, length));
    }

    @Test
    public void connectWriteReadClose() throws IOException {
        IVTBluetoothSppSocket socket = new IVTBluetoothSppSocket(PHONE);
        assertFails("socket has not connected yet", () -> socket.read(new byte[4], 0, 4));
        socket.connect();
        // Offset 1 and length 5 skip the leading x, so "hello" goes out on port 0, the port of the
        // first socket in this test, and write returns the count 5.
        assertEquals(5, socket.write("xhello".getBytes(), 1, 5));
        assertArrayEquals("hello".getBytes(), BluetoothStack.sppReceive(0));
        BluetoothStack.sppSend(0, "world".getBytes());
        // "world" is read in two steps: asking for 3 gives "wor", then asking for 8 gives only the
        // remaining "ld", so read returns fewer bytes than asked when less is buffered.
        assertArrayEquals("wor".getBytes(), read(socket, 3));
        assertArrayEquals("ld".getBytes(), read(socket, 8));
        socket.close();
        // A second close does not throw, but read and write after close fail with "socket closed".
        socket.close();
        assertFails("socket closed", () -> socket.write(new byte[1], 0, 1));
        assertFails("socket closed", () -> socket.read(new byte[1], 0, 1));
        // Once the first socket is closed, a new socket to the same phone can connect.
        new IVTBluetoothSppSocket(PHONE).connect();
    }

    @Test
    public void stackErrors() throws IOException {
        assertFails("Bluetooth SPP: connect socket failed, Bad Bluetooth address",
                () -> new IVTBluetoothSppSocket("00:00:00:00:00:01").connect());
        // createSppSocket wraps port 2 without connecting, so read reports a closed connection and
        // close reports an address mismatch.
        IVTBluetoothSppSocket unconnected = IVTBluetoothSppSocket.createSppSocket(PHONE, (short) 2);
        assertFails("Bluetooth SPP: read socket failed, Connection has been closed",
                () -> unconnected.read(new byte[1], 0, 1));
        assertFails("Bluetooth SPP: close socket failed, Bluetooth address doesn't match",
                unconnected::close);
        // After SPP_PORT_COUNT - 1 more sockets are constructed, one more construction fails, so
        // each constructor reserves a port.
        for (int i = 1; i < BluetoothStack.SPP_PORT_COUNT; i++) {
            new IVTBluetoothSppSocket(PHONE);
        }
        assertFails("Bluetooth SPP: No available serial port!", () -> new IVTBluetoothSppSocket(PHONE));
    }

    @Test
    public void incomingConnection() throws IOException {
        // sppAccept returns the port it used, and the accept broadcast carries that port as a
        // short extra along with the address.
        int port = BluetoothStack.sppAccept(PHONE);
        Intent accepted = broadcasts("android.bluetooth.action.SPP_SOKCET_ACCEPTED").get(0);
        assertEquals(PHONE, accepted.getStringExtra("android.bluetooth.extra.SPP_SOCKET_ADDRESS"));
        short acceptedPort = accepted.getShortExtra("android.bluetooth.extra.SPP_SOCKET_PORT", (short) -1);
        assertEquals(port, acceptedPort);

        // The socket wraps the accepted port directly, with no connect call, and then exchanges
        // data in both directions on it.
        IVTBluetoothSppSocket socket = IVTBluetoothSppSocket.createSppSocket(PHONE, acceptedPort);
        BluetoothStack.sppSend(port, "AT".getBytes());
        assertArrayEquals("AT".getBytes(), read(socket, 2));
        socket.write("OK".getBytes(), 0, 2);
        assertArrayEquals("OK".getBytes(), BluetoothStack.sppReceive(port));
    }
}
