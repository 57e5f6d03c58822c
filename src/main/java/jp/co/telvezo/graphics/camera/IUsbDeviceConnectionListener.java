/*
 * Callbacks for USB device attach, detach, connect, disconnect and cancel events, each returning a
 * string; an instance goes to ICameraCaptureSessionBase.init.
 */
package jp.co.telvezo.graphics.camera;

import android.hardware.usb.UsbDevice;

public interface IUsbDeviceConnectionListener {
	
	String onAttach(final UsbDevice usbDevice);

	String onDettach(final UsbDevice usbDevice);

	String onConnect(final UsbDevice usbDevice);

	String onDisConnect(final UsbDevice usbDevice);

	String onCancel(final UsbDevice usbDevice);
}
