/*
 * Talks to a USB device through HID-class control transfers, framing each report as a length byte
 * plus payload. Open must succeed before write or read, which use the connection and the buffers
 * it sizes from interface 0's endpoints; Open first calls close, dropping any earlier connection.
 */
package com.belvolix.hxj10readerid;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class USBConnectionManager {

	public void setManager(UsbManager manager) {
		this.manager = manager;
	}

	private UsbManager manager = null;
	private UsbDevice mUsbDevice = null;
	private UsbInterface mInterface = null;
	private UsbEndpoint usbEpOut = null;
	private UsbEndpoint usbEpIn = null;
	private UsbDeviceConnection mDeviceConnection;
	private final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private int mEpInMax = 0;
	private int mEpOutMax = 0;
	private byte[] m_bysSendBuffer = null;
	private byte[] m_bysRecvBuffer = null;

	// 打开指定USB
	public int Open(int vID, int pID) {
		// Returns 0 on success, else -1 for no matching device, no interface 0, permission not
		// already granted, or a failed openDevice.
		int iRet = 0;
		close();
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		UsbDevice device;
		mUsbDevice = null;
		while (deviceIterator.hasNext()) {
			device = deviceIterator.next();
			if (device.getVendorId() == vID && device.getProductId() == pID) {
				mUsbDevice = device;
				break;
			}
		}
		if (mUsbDevice != null) {
			mInterface = mUsbDevice.getInterface(0);
			if (mInterface != null) {
				if (mInterface.getEndpoint(0) != null) {
					usbEpIn = mInterface.getEndpoint(0);
					mEpInMax = usbEpIn.getMaxPacketSize();
					// Sized to the max packet size, so each transfer moves one whole packet.
					m_bysRecvBuffer = new byte[mEpInMax];
				}
				if (mInterface.getEndpoint(1) != null) {
					usbEpOut = mInterface.getEndpoint(1);
					mEpOutMax = usbEpOut.getMaxPacketSize();
					m_bysSendBuffer = new byte[mEpOutMax];
				}
				if (manager.hasPermission(mUsbDevice)) {
					mDeviceConnection = manager.openDevice(mUsbDevice);
					if (mDeviceConnection == null) {
						iRet = -1;
					} else {
						// The force flag detaches any kernel driver bound to the interface.
						mDeviceConnection.claimInterface(mInterface, true);
					}

				} else {
					iRet = -1;
				}
			} else {
				iRet = -1;
			}
		} else {
			iRet = -1;
		}
		return iRet;
	}

	// USB设备是否打开
	public boolean isOpen() {
		if (mDeviceConnection != null) {
			return true;
		} else {
			return false;
		}
	}

	// 关闭USB
	public void close() {
		if (mDeviceConnection != null) {
			if (mInterface != null) {
				// Released before the connection it was claimed on is closed.
				mDeviceConnection.releaseInterface(mInterface);
				mInterface = null;
			}
			mDeviceConnection.close();
			mDeviceConnection = null;
		}
	}

	// 向USB写数据
	public int write(byte[] data) {
		// 首字节为数据长度，其后为数据
		Arrays.fill(m_bysSendBuffer, (byte) 0x00);
		// Payload starts at index 1, so data may hold at most mEpOutMax - 1 bytes, e.g. 63 for
		// 64-byte packets.
		m_bysSendBuffer[0] = (byte) data.length;
		System.arraycopy(data, 0, m_bysSendBuffer, 1, data.length);
		// HID SET_REPORT for output report 0, sending the full zero-padded packet with a 3000 ms
		// timeout.
		return mDeviceConnection.controlTransfer(0x21, 0x09, 0x200, 0x00, m_bysSendBuffer, mEpOutMax, 3000);
	}

	// 向USB读出数据
	public int read(byte[] data) {
		int iRet = 0;
		int iDataPos = 0;
		int iPackSize = 0;
			while (true) {
				// HID GET_REPORT for input report 0; a short or negative result ends the loop.
				iRet = mDeviceConnection.controlTransfer(0xa1, 0x01, 0x100, 0x00, m_bysRecvBuffer, mEpInMax, 3000);
				if (iRet != mEpInMax) {
					//数据全部接到了，或是没有数据了，或无法正确获取数据
					break;
				} else {
					// Signed byte: lengths above 127 read as negative and stop reading.
					iPackSize = m_bysRecvBuffer[0];
					if (iPackSize == 0) {
						//长度为0，数据取完
						break;
					}
					else if (iPackSize < 0 || iPackSize > mEpInMax - 1 || iPackSize > data.length - iDataPos) {
						//长度不合法，无法正确获取数据
						break;
					}
					else {
						//拆包拼接
						System.arraycopy(m_bysRecvBuffer, 1, data, iDataPos, iPackSize);
						iDataPos += iPackSize;
					}
				}
			}
		// With 64-byte packets, length bytes 63, 10, then 0 give 73.
		return iDataPos;

	}

	public int GetEpInMax() {
		return mEpInMax;
	}

	public int GetEpOutMax() {
		return mEpOutMax;
	}
}
