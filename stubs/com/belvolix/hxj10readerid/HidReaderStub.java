/*
 * Stand-in for the USB HID card reader, a device that is not rebuilt here. plug() lists a reader in
 * Robolectric's UsbManager; its connection answers HID control transfers as a loopback: each
 * SET_REPORT is queued, and each GET_REPORT hands back the next one, or an all-zero report.
 */
package com.belvolix.hxj10readerid;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayDeque;
import java.util.Arrays;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class HidReaderStub extends ShadowUsbDeviceConnection {

	private final ArrayDeque<byte[]> reports = new ArrayDeque<>();

	// Plugs in a reader whose endpoint 0 is IN and endpoint 1 is OUT, 64-byte packets each.
	public static void plug(UsbManager manager, int vID, int pID, boolean granted) {
		UsbInterface hid = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
		hid.setEndpoints(new UsbEndpoint[] {
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1) });
		UsbConfiguration config = new UsbConfiguration(1, "reader", 0, 50);
		config.setInterfaces(new UsbInterface[] { hid });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/" + vID + "/" + pID, vID, pID, 0, 0, 0,
				null, null, "1.0", new UsbConfiguration[] { config }, null, false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
		Shadows.shadowOf(manager).addOrUpdateUsbDevice(device, granted);
	}

	@Implementation
	@Override
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
			int timeout) {
		if (requestType == 0x21 && request == 0x09) {
			reports.add(Arrays.copyOf(buffer, length));
		} else if (requestType == 0xa1 && request == 0x01) {
			byte[] report = reports.isEmpty() ? new byte[0] : reports.poll();
			System.arraycopy(Arrays.copyOf(report, length), 0, buffer, 0, length);
		}
		return length;
	}
}
