/*
 * Describes one camera the session manager can address: either a built-in camera taken from
 * Camera.CameraInfo or a USB device. Each instance gets its own random UUID. The manager keys its
 * map by that UUID, picks a capture session by the facing stored here, and passes the camera id
 * down when opening the device.
 */
package jp.co.telvezo.graphics.camera;

import android.hardware.Camera;
import android.hardware.usb.UsbDevice;

import java.util.UUID;

public class CameraCapability {
    private String mCameraUuid;
    private String mCameraId;
    // 0: front, 1: back, 2: external (USB)
    private int mLensFacing;
    private int mOrientation;
    private boolean mCanDisableShutterSound;
    private String mDeviceName;
    private int mDeviceClass;
    private int mDeviceSubClass;

    private CameraCapability(String cameraId) {
        // A new random UUID is made on every construction. The same camera described twice, such
        // as a USB device attached again, gets a different key.
        mCameraUuid = UUID.randomUUID().toString();
        mCameraId = cameraId;
        mLensFacing = 0;
        mOrientation = 0;
        // These defaults stay in place for USB cameras. The built-in constructor overwrites
        // facing, orientation and shutter flag but keeps the empty name and the -1 class values.
        mCanDisableShutterSound = true;
        mDeviceName = "";
        mDeviceClass = -1;
        mDeviceSubClass = -1;
    }

    public CameraCapability(int id, Camera.CameraInfo info) {
        this(String.valueOf(id));
        // Any facing other than CAMERA_FACING_BACK, front included, maps to 0.
        mLensFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 1 : 0;
        mOrientation = info.orientation;
        mCanDisableShutterSound = info.canDisableShutterSound;
    }

    public CameraCapability(UsbDevice usbDevice) {
        // The id is the USB device id as a decimal string, which the manager compares as text when
        // matching later USB events.
        this(String.valueOf(usbDevice.getDeviceId()));
        mLensFacing = 2;
        mDeviceName = usbDevice.getDeviceName();
        mDeviceClass = usbDevice.getDeviceClass();
        mDeviceSubClass = usbDevice.getDeviceSubclass();
    }

    public String getCameraUuid() {
        return mCameraUuid;
    }

    public String getCameraId() {
        return mCameraId;
    }

    public int getLensFacing() {
        return mLensFacing;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public boolean getCanDisableShutterSound() {
        return mCanDisableShutterSound;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public int getDeviceClass() {
        return mDeviceClass;
    }

    public int getDeviceSubClass() {
        return mDeviceSubClass;
    }
}
