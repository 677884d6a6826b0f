/*
 * Checks IVTBluetoothDevice by itself: the constructor rejects lower-case hex, dashes, five or
 * seven groups, a non-hex digit and null; a parcel carries the address alone; and getters fall
 * back to defaults when no Bluetooth service is registered.
 */
package android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shadows.ShadowServiceRegistry;

@RunWith(RobolectricTestRunner.class)
public class IVTBluetoothDeviceTest {

    @Test
    public void addressesAreChecked() {
        // A null name passed to the constructor makes getDeviceName return the address.
        assertEquals("00:43:A8:23:10:F0",
                new IVTBluetoothDevice("00:43:A8:23:10:F0", null, false, 0).getDeviceName());
        for (String bad : new String[] {"00:43:a8:23:10:f0", "00-43-A8-23-10-F0", "00:43:A8:23:10",
                "00:43:A8:23:10:F0:", "00:43:G8:23:10:F0", null}) {
            try {
                new IVTBluetoothDevice(bad, null, false, 0);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void parcelKeepsOnlyTheAddress() {
        Parcel parcel = Parcel.obtain();
        // Name, paired flag and class given here are lost in the copy, whose name falls back to
        // its address, and dataAvail 0 shows the reader used up everything that was written.
        new IVTBluetoothDevice("00:43:A8:23:10:F0", "Headset", true, 0x200404).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        IVTBluetoothDevice copy = IVTBluetoothDevice.CREATOR.createFromParcel(parcel);
        assertEquals("00:43:A8:23:10:F0", copy.getDeviceAddress());
        assertEquals("00:43:A8:23:10:F0", copy.getDeviceName());
        assertEquals(0, parcel.dataAvail());
    }

    @Test
    public void queriesWithoutTheServiceGiveDefaults() {
        // After ShadowServiceRegistry.reset the getters ignore the constructor values and return
        // null, false and 0.
        ShadowServiceRegistry.reset();
        IVTBluetoothDevice device = new IVTBluetoothDevice("00:43:A8:23:10:F0", "Headset", true, 1);
        assertNull(device.updateDeviceName());
        assertFalse(device.getPaireStatus());
        assertEquals(0, device.getDeviceClass());
    }
}
