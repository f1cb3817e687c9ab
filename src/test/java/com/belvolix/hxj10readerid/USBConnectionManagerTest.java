/*
 * Checks USBConnectionManager against the loopback reader stub in Robolectric. Each test plugs in
 * a permitted reader with vendor 1 and product 2, then hands the app's UsbManager to the
 * connection before any test opens it. The tests expect written reports to come back through read,
 * in order.
 */
package com.belvolix.hxj10readerid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class USBConnectionManagerTest {

	private UsbManager manager;
	private final USBConnectionManager usb = new USBConnectionManager();

	@Before
	public void plugReader() {
		manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
		// Permission is granted here. The stub gives both endpoints 64-byte packets, which the
		// endpoint-size checks expect.
		HidReaderStub.plug(manager, 1, 2, true);
		usb.setManager(manager);
	}

	@Test
	public void openFindsReaderWithItsEndpoints() {
		assertEquals(0, usb.Open(1, 2));
		assertTrue(usb.isOpen());
		assertEquals(64, usb.GetEpInMax());
		assertEquals(64, usb.GetEpOutMax());
	}

	@Test
	public void openFailsForUnknownReaderOrWithoutPermission() {
		// This reader is listed but its permission is withheld, so Open(3, 4) must return -1, just
		// as 5, 6, which is never plugged in, does.
		HidReaderStub.plug(manager, 3, 4, false);
		assertEquals(0, usb.Open(1, 2));
		assertEquals(-1, usb.Open(5, 6));
		assertFalse(usb.isOpen());
		assertEquals(-1, usb.Open(3, 4));
		assertFalse(usb.isOpen());
	}

	@Test
	public void closeLeavesReaderClosed() {
		usb.Open(1, 2);
		usb.close();
		assertFalse(usb.isOpen());
	}

	@Test
	public void readJoinsWrittenReportsInOrder() {
		usb.Open(1, 2);
		usb.write(new byte[] { 1, 2, 3 });
		usb.write(new byte[] { 4, 5 });
		byte[] data = new byte[8];
		assertEquals(5, usb.read(data));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 0, 0, 0 }, data);
	}

	@Test
	public void readStopsBeforeReportTooLargeForData() {
		usb.Open(1, 2);
		usb.write(new byte[] { 1, 2 });
		usb.write(new byte[] { 3, 4, 5 });
		// The reports are 2 and 3 bytes long, and 2 + 3 would exceed the 4-byte array, so only 2
		// bytes count and the rest stays zero.
		byte[] data = new byte[4];
		assertEquals(2, usb.read(data));
		assertArrayEquals(new byte[] { 1, 2, 0, 0 }, data);
	}
}
