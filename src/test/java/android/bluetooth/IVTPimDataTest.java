/*
 * Checks how IVTPimData decodes contact and call-log blobs and how it survives a Parcel round
 * trip. blob builds the input format: each int as four native-order bytes, and each string or byte
 * array as its length followed by its bytes, with nested blobs passed in as byte arrays, so the
 * tests mirror the layout the decoder reads. contact assembles a full record with one entry in
 * each list, and assertContact checks the decoded fields both directly and on parceled copies.
 */
package android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class IVTPimDataTest {

    /** Ints as they are; strings and byte arrays behind their length, in native order. */
    private static byte[] blob(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            // A String becomes its default-charset bytes and a nested blob arrives as a byte
            // array; any other part must be an Integer, or the cast on the next step throws.
            byte[] bytes = part instanceof String ? ((String) part).getBytes() : null;
            if (part instanceof byte[]) {
                bytes = (byte[]) part;
            }
            // For example, blob("Jo") writes the int 2 followed by the two letters, 6 bytes in
            // all, while blob(5) writes only the four bytes of 5.
            int value = bytes != null ? bytes.length : (Integer) part;
            out.write(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(value).array(), 0, 4);
            if (bytes != null) {
                out.write(bytes, 0, bytes.length);
            }
        }
        return out.toByteArray();
    }

    private static byte[] contact(byte[] photoData) {
        // The name strings are read as last, first, middle, prefix and nick:
        // "John","Smith","Q","Dr","Jo" come back as first John, last Smith, middle Q, prefix Dr,
        // nick Jo. In each entry the first int is the preferred flag and the second the type, so
        // telephone (1, 3) is preferred TYPE_CELL; the photo's data size comes from the array
        // length.
        return blob("7", blob("John", "Smith", "Q", "Dr", "Jo"), "0101", "0202", "Friends", "memo",
                blob("Acme", "R&D", "Lead", "Boss"), blob(2, "http://p", photoData),
                2, blob(1, 3, "555-1234"), 0,
                2, blob(1, 2, "Nation", "Region", "City", "Street", "Box", "Code", "Ext"), 0,
                2, blob(0, 1, "jo@example.com"), 0, 2, blob(1, 0, "http://jo"), 0, 2, blob(0, 4, "jo@im"), 0);
    }

    private static IVTPimData roundTrip(IVTPimData data) {
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        IVTPimData copy = IVTPimData.CREATOR.createFromParcel(parcel);
        // The copy is fully built before the parcel is recycled.
        parcel.recycle();
        return copy;
    }

    private static void assertContact(IVTPimData.Contact c, int photoSize) {
        assertEquals("7", c.id);
        assertEquals("John|Q|Smith|Jo|Dr", c.name.firstName + "|" + c.name.middleName + "|"
                + c.name.lastName + "|" + c.name.nickName + "|" + c.name.prefixName);
        assertEquals("0101|0202|Friends|memo", c.birthday + "|" + c.anniversary + "|" + c.group + "|" + c.memo);
        assertEquals("Acme|R&D|Lead|Boss", c.organization.name + "|" + c.organization.department
                + "|" + c.organization.role + "|" + c.organization.title);
        assertEquals(2, c.photo.type);
        assertEquals("http://p", c.photo.url);
        assertEquals(photoSize, c.photo.dataSize);
        assertEquals("11111", "" + c.telephoneList.size() + c.addressList.size() + c.emailList.size()
                + c.urlList.size() + c.imList.size());
        IVTPimData.Contact.Telephone tel = c.telephoneList.get(0);
        assertTrue(tel.isPreferred);
        assertEquals(IVTPimData.Contact.Telephone.TYPE_CELL, tel.type);
        assertEquals("555-1234", tel.telephone);
        IVTPimData.Contact.Address a = c.addressList.get(0);
        assertTrue(a.isPreferred);
        assertEquals("Nation|Region|City|Street|Box|Code|Ext", a.nation + "|" + a.region + "|"
                + a.city + "|" + a.street + "|" + a.postBox + "|" + a.postCODE + "|" + a.addressExtended);
        assertEquals("jo@example.com", c.emailList.get(0).email);
        assertEquals(1, c.emailList.get(0).type);
        assertTrue(c.urlList.get(0).isPreferred);
        assertEquals("http://jo", c.urlList.get(0).url);
        assertEquals(4, c.imList.get(0).type);
        assertEquals("jo@im", c.imList.get(0).url);
    }

    @Test
    public void contactBlobDecodesAndSurvivesParcel() {
        IVTPimData data = new IVTPimData(IVTPimData.TYPE_CONTACT, contact(new byte[] {9, 8, 7}));
        assertContact(data.getContact(), 3);
        // A contact blob leaves the call log null.
        assertNull(data.getCallLog());

        IVTPimData copy = roundTrip(data);
        assertContact(copy.getContact(), 3);
        // Photo bytes below the limit survive parcelling; the middle byte is still 8.
        assertEquals(8, copy.getContact().photo.data[1]);
    }

    @Test
    public void photoOverTheLimitIsDroppedFromParcel() {
        // A photo of exactly MAX_PHOTO_SIZE bytes is kept whole when decoded, but the parceled
        // copy keeps only its dataSize and drops its bytes, so hitting the limit already counts as
        // over it.
        byte[] photo = new byte[IVTPimData.Contact.Photo.MAX_PHOTO_SIZE];
        IVTPimData data = new IVTPimData(IVTPimData.TYPE_CONTACT, contact(photo));
        assertEquals(photo.length, data.getContact().photo.data.length);

        IVTPimData copy = roundTrip(data);
        assertContact(copy.getContact(), photo.length);
        assertNull(copy.getContact().photo.data);
    }

    @Test
    public void callLogBlobDecodesAndSurvivesParcel() {
        // A call log is its type, then year, month, day, hour, minute and second, then a
        // five-string name blob and a telephone blob whose second int, 1, is read as the type.
        byte[] values = blob(IVTPimData.CallLog.MISSED_CALL, 2010, 4, 15, 13, 30, 5,
                blob("Ann", "", "", "", ""), blob(0, 1, "555-9876"));
        IVTPimData.CallLog log = roundTrip(new IVTPimData(IVTPimData.TYPE_CALL_LOG, values)).getCallLog();
        assertEquals(IVTPimData.CallLog.MISSED_CALL, log.type);
        assertEquals("Ann", log.name.firstName);
        assertEquals("555-9876", log.telephone.telephone);
        assertEquals(1, log.telephone.type);
        // The time parts stay plain ints, so the second prints as 5, not 05.
        assertEquals("2010-4-15 13:30:5", log.time.year + "-" + log.time.month + "-"
                + log.time.monthDay + " " + log.time.hour + ":" + log.time.minute + ":" + log.time.second);
    }

    @Test(expected = BufferUnderflowException.class)
    public void lengthPastTheEndThrows() {
        // The first int 100 is read as a string length, but only the four bytes of the 0 follow,
        // so the decoder runs past the end and throws.
        new IVTPimData(IVTPimData.TYPE_CONTACT, blob(100, 0));
    }

    @Test
    public void toStringListsNamesAndTelephones() {
        IVTPimData data = new IVTPimData(IVTPimData.TYPE_CONTACT, contact(new byte[0]));
        // A null put in front shifts the real number to index 1; toString skips the null without
        // throwing and prints the list position, Telephone[1].
        data.getContact().telephoneList.add(0, null);
        assertEquals("1 first Name:John nick Name:Jo Telephone[1]:555-1234", data.toString());
    }
}
