/*
 * Tests IVTBluetoothPim syncing contacts, call logs and SMS from a BluetoothStack phone. The
 * records from all three callbacks go into one list as comma-joined strings, so their order across
 * kinds can be checked. results gathers the PIM_SYNC_RESULT of each SYNC_FINISHED broadcast.
 * Without a hands-free connection, a sync delivers no records and reports PIM_NO_PHONE.
 */
package android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.server.StartedServices;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shadows.BluetoothStack;

public class IVTBluetoothPimTest extends StartedServices {
    private static final String PHONE = "00:11:22:33:44:55";

    private final List<String> records = new ArrayList<String>();
    private IVTBluetoothPim pim;

    @Before
    public void bind() {
        pim = new IVTBluetoothPim(new IIVTBluetoothPimCallback.Stub() {
            @Override
            public void onContactSync(String name, String home, String work, String cell) {
                records.add(name + "," + home + "," + work + "," + cell);
            }

            @Override
            public void onCalllogSync(int type, String name, String phone, String date) {
                records.add(type + "," + name + "," + phone + "," + date);
            }

            @Override
            public void onSmsSync(int index, int type, int position, int readState, String body,
                    String callerId, String timeStamp, int box) {
                records.add(index + "," + type + "," + position + "," + readState + "," + body
                        + "," + callerId + "," + timeStamp + "," + box);
            }
        });
    }

    private List<Integer> results() {
        List<Integer> results = new ArrayList<Integer>();
        for (Intent intent : broadcasts("android.bluetooth.pim.action.SYNC_FINISHED")) {
            // The default 99 tells a missing extra apart from the result 0 that a successful sync
            // reports.
            results.add(intent.getIntExtra("android.bluetooth.define.PIM_SYNC_RESULT", 99));
        }
        return results;
    }

    @Test
    public void syncFromTheConnectedPhone() {
        BluetoothStack.Device phone = BluetoothStack.addDevice(PHONE, "Phone", 0x5A020C, new int[0], null);
        phone.contacts.add(new String[] {"Ann", "111", "222", "333"});
        phone.callLogs.add(new Object[] {1, "Bob", "444", "20100415T133005"});
        phone.sms.add(new Object[] {3, 1, 2, 0, "Hi", "555", "20100415T140000", 1});
        // The sync reads from the phone connected through hands-free, so HFP connects before any
        // PIM call.
        assertTrue(new IVTBluetoothHfp(app).BRDSDK_Connect(PHONE));

        pim.BRDSDK_GetContacts();
        pim.BRDSDK_GetCallLogs();
        pim.BRDSDK_GetSms();
        pim.BRDSDK_UpdateContacts();
        pim.BRDSDK_UpdateCallLogs();
        pim.BRDSDK_UpdateSms();
        List<String> expected = Arrays.asList("Ann,111,222,333", "1,Bob,444,20100415T133005",
                "3,1,2,0,Hi,555,20100415T140000,1");
        // The Get and Update calls each deliver the same three records in the order contacts, call
        // logs, SMS, and each of the six calls ends with result 0.
        assertEquals(expected, records.subList(0, 3));
        assertEquals(expected, records.subList(3, 6));
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0), results());

        // The SMS notification broadcast carries the type passed to the stack.
        BluetoothStack.smsNotification(2);
        assertEquals(2, broadcasts("android.bluetooth.pim.action.SMS_NOTIFICATION").get(0)
                .getIntExtra("android.bluetooth.define.PIM_SMS_TYPE", 0));
    }

    @Test
    public void noPhoneConnected() {
        BluetoothStack.addDevice(PHONE, "Phone", 0x5A020C, new int[0], null).contacts
                .add(new String[] {"Ann", "111", "222", "333"});
        pim.BRDSDK_GetContacts();
        assertTrue(records.isEmpty());
        // With no connected phone, the stored contact is not delivered and a single SYNC_FINISHED
        // carries PIM_NO_PHONE.
        assertEquals(Arrays.asList(BluetoothStack.PIM_NO_PHONE), results());
    }
}
