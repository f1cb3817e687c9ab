/*
 * The library's example: what an app does with the reader. It runs in Robolectric, with the reader
 * stand-in from stubs/ plugged in by the host.
 */
package com.belvolix.hxj10readerid;

import android.hardware.usb.UsbManager;

import com.belvolix.tool.DataProcesse;
import com.belvolix.tool.GlobalDefine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderExample {

	@Test
	public void run() {
		UsbManager manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
		HidReaderStub.plug(manager, 0x0483, 0x5750, true);
		USBConnectionManager usb = new USBConnectionManager();
		usb.setManager(manager);
		if (usb.Open(0x0483, 0x5750) != 0) {
			System.out.println(GlobalDefine.TAG + "no reader");
			return;
		}
		usb.write(command(new byte[] { 0x02, 0x10 }));
		usb.write(command(new byte[] { 0x02, 0x21, 0x05 }));
		byte[] reply = new byte[128];
		int iSize = usb.read(reply);
		System.out.println(GlobalDefine.TAG + "read " + Arrays.toString(Arrays.copyOf(reply, iSize)));
		System.out.println(GlobalDefine.TAG + DataProcesse.DateConvert("20240315"));
		usb.close();
	}

	// A command ends in the LRC of its bytes.
	private static byte[] command(byte[] body) {
		byte[] cmd = Arrays.copyOf(body, body.length + 1);
		cmd[body.length] = DataProcesse.CalcLRC(body, 0, body.length);
		return cmd;
	}
}
