/*
 * Routes camera operations, addressed by capability UUID, to one of two capture sessions. The
 * internal session serves front and back cameras (facing 0 and 1); an optional external session
 * serves USB cameras (facing 2). A UUID-keyed map of CameraCapability entries, guarded by a lock,
 * is filled with built-in cameras at construction. A USB listener then updates it as devices
 * attach and detach. Each per-camera call looks up the UUID's facing, picks the session and
 * forwards; an unknown UUID gets -1 (false or null for non-int results). Both sessions share one
 * GpuContext, created at construction and released by destroy.
 */
package jp.co.telvezo.graphics.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.telvezo.graphics.gpu.GpuContext;
import jp.co.telvezo.graphics.gpu.GpuRenderCallback;

@SuppressWarnings("deprecation")
public class CameraCaptureSessionManager implements ICameraCaptureSessionManager {
    private static final String TAG = CameraCaptureSessionManager.class.getSimpleName();

    private GpuContext mGpuContext;
    /**
     * Guards mCameraCapabilityMap, because the USB listener adds and removes entries while the
     * lookup methods read them.
     */
    private Object mCameraCapabilityMapLock;
    private Map<String, CameraCapability> mCameraCapabilityMap;
    /**
     * One session object serves both facing 0 and facing 1.
     */
    private ICameraCaptureSessionBase mInternalCameraCaptureSession;
    /**
     * Null when built with the one-argument constructor. UUIDs with facing 2 then resolve to no
     * session and answer -1.
     */
    private ICameraCaptureSessionBase mExternalCameraCaptureSession;

    public CameraCaptureSessionManager(ICameraCaptureSessionBase internalCamera,
                                       ICameraCaptureSessionBase externalCamera) {
        CameraCaptureSessionManagerImpl(internalCamera, externalCamera);
    }

    public CameraCaptureSessionManager(ICameraCaptureSessionBase internalCamera) {
        // With no external session, no USB listener is handed out, so the map only ever holds
        // built-in cameras.
        CameraCaptureSessionManagerImpl(internalCamera, null);
    }

    public void CameraCaptureSessionManagerImpl(ICameraCaptureSessionBase internalCamera,
                                                ICameraCaptureSessionBase externalCamera) {
        mInternalCameraCaptureSession = internalCamera;
        mExternalCameraCaptureSession = externalCamera;
        mCameraCapabilityMapLock = new Object();
        mCameraCapabilityMap = new HashMap<String, CameraCapability>();
        // Built-in cameras are enumerated only for an InternalCameraCaptureSession. For any other
        // internal session the map starts empty and fills only through USB attach.
        if(mInternalCameraCaptureSession instanceof InternalCameraCaptureSession) {
            int nCameras = Camera.getNumberOfCameras();
            for (int cameraId = 0; cameraId < nCameras; cameraId ++) {
                Camera.CameraInfo info = CameraUtils.getInfo(cameraId);
                // The camera index becomes the stored id (for example "0", "1"), which open later
                // passes to the session.
                CameraCapability capability = new CameraCapability(cameraId, info);
                synchronized(mCameraCapabilityMapLock) {
                    mCameraCapabilityMap.put(capability.getCameraUuid(), capability);
                }
            }
        }

        // The context is recordable and tries GLES 3 from JELLY_BEAN_MR2 on, and has no flags
        // before it.
        int contextFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? GpuContext.FLAG_RECORDABLE | GpuContext.FLAG_TRY_GLES3 : 0;
        // The context must exist before either init call, since both sessions receive it.
        mGpuContext = new GpuContext(null, contextFlags);
        if(mInternalCameraCaptureSession != null) {
            // The internal session gets no listener; only the external session reports USB events
            // back to this manager.
            mInternalCameraCaptureSession.init(null, mGpuContext);
        }
        if(mExternalCameraCaptureSession != null) {
            // mUsbDeviceConnectionListener is set by a field initializer, which runs before the
            // constructor body, so it is already non-null here.
            mExternalCameraCaptureSession.init(mUsbDeviceConnectionListener, mGpuContext);
        }
    }

    @Override
    public int destroy () {
        int ret = 0;
        // The shared context is released before the sessions quit. Because ret is overwritten, the
        // result is the external session's quit when that session exists, otherwise the internal
        // one's, and 0 when neither exists.
        if(mGpuContext != null) {
            mGpuContext.release();
            mGpuContext = null;
        }
        if(mInternalCameraCaptureSession != null) {
            ret = mInternalCameraCaptureSession.quit();
        }
        if(mExternalCameraCaptureSession != null) {
            ret = mExternalCameraCaptureSession.quit();
        }
        return ret;
    }

    @Override
    public List<CameraCapability> getCameraCapabilityList() {
        // Copies the values under the lock. The order is by facing (front, back, external);
        // order within the same facing follows HashMap iteration and is not stable.
        List<CameraCapability> list;
        synchronized(mCameraCapabilityMapLock) {
            list = new ArrayList<>(mCameraCapabilityMap.values());
        }
        // Collections.sort is stable, so entries of equal facing keep the order they had after
        // copying. Facing values are 0 to 2, so the subtraction cannot overflow. Example: l
        // external (2), r front (0) gives d = 2, so l sorts after r.
        Collections.sort(list, new Comparator<CameraCapability>() {
            @Override
            public int compare(CameraCapability l, CameraCapability r) {
                int d = l.getLensFacing() - r.getLensFacing();
                if (d > 0) {
                    return 1;
                } else if (d < 0) {
                    return -1;
                }
                return 0;
            }
        });
        return list;
    }

    @Override
    public String findFirstFrontCameraUuid() {
        synchronized(mCameraCapabilityMapLock) {
            for (CameraCapability capability : mCameraCapabilityMap.values()) {
                // "First" means first in HashMap iteration order. "" is returned when no front
                // entry exists, and the has* methods test for that value. The back and external
                // finders below work the same way with facing 1 and 2.
                if(capability.getLensFacing() != 0) {
                    continue;
                }
                return capability.getCameraUuid();
            }
            return "";
        }
    }

    @Override
    public String findFirstBackCameraUuid() {
        synchronized(mCameraCapabilityMapLock) {
            for (CameraCapability capability : mCameraCapabilityMap.values()) {
                if(capability.getLensFacing() != 1) {
                    continue;
                }
                return capability.getCameraUuid();
            }
            return "";
        }
    }

    @Override
    public String findFirstExternalCameraUuid() {
        synchronized(mCameraCapabilityMapLock) {
            for (CameraCapability capability : mCameraCapabilityMap.values()) {
                if(capability.getLensFacing() != 2) {
                    continue;
                }
                return capability.getCameraUuid();
            }
            return "";
        }
    }

    @Override
    public boolean hasCamera() {
        // True for any entry, USB cameras included.
        return !mCameraCapabilityMap.isEmpty();
    }

    @Override
    public boolean hasFrontCamera() {
        return !findFirstFrontCameraUuid().equals("");
    }

    @Override
    public boolean hasBackCamera() {
        return !findFirstBackCameraUuid().equals("");
    }

    @Override
    public boolean hasExternalCamera() {
        return !findFirstExternalCameraUuid().equals("");
    }

    @Override
    public boolean saveJpegPicture(File file, int rotate90NTimes, byte[] data) {
        return CameraUtils.saveJpegPicture(file, rotate90NTimes, data);
    }

    @Override
    public int quit(String cameraUuid) {
        // Front and back UUIDs resolve to the same internal session object, so quitting through
        // either reaches that one session.
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.quit();
    }

    @Override
    public int open(String cameraUuid) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        // The entry is read again under the lock; a USB camera detached since the lookup answers -1.
        CameraCapability cameraCapability;
        synchronized(mCameraCapabilityMapLock) {
            cameraCapability = mCameraCapabilityMap.get(cameraUuid);
        }
        if (cameraCapability == null) {
            return -1;
        }
        // For built-in cameras this is the camera index string; for USB cameras it is the device
        // id string.
        String cameraId = cameraCapability.getCameraId();
        return cameraCaptureSession.open(cameraId);
    }

    @Override
    public int release(String cameraUuid) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.release();
    }

    @Override
    public int startPreview(String cameraUuid, int width, int height, float scale) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.startPreview(width, height, scale);
    }

    @Override
    public int stopPreview(String cameraUuid) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.stopPreview();
    }

    @Override
    public int resumePreview(String cameraUuid) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.resumePreview();
    }

    @Override
    public int pausePreview(String cameraUuid) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.pausePreview();
    }

    @Override
    public int setZoom(String cameraUuid, int zoom) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.setZoom(zoom);
    }

    @Override
    public int takePicture(String cameraUuid) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.takePicture();
    }

    @Override
    public int takePicture(String cameraUuid, boolean autoFocus) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.takePicture(autoFocus);
    }

    @Override
    public int setDisplayOrientation(String cameraUuid, int degrees) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.setDisplayOrientation(degrees);
    }

    @Override
    public int requestRender(String cameraUuid) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.requestRender();
    }

    @Override
    public int setRenderingTarget(String cameraUuid, SurfaceTexture surface, int width, int height) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.setRenderingTarget(surface, width, height);
    }

    @Override
    public int clearRenderingTarget() {
        // Takes no UUID and clears the target on every session present, passing a null surface and
        // -1 sizes. A failure on the internal session is only logged. The return value is the last
        // call's result, or -1 when neither session exists.
        int ret = -1;
        if(mInternalCameraCaptureSession != null) {
            ret = mInternalCameraCaptureSession.setRenderingTarget(null, -1, -1);
            if(ret != 0) {
                Log.e(TAG, String.format("InternalCameraCaptureSession setRenderingTarget failed(%d)", ret));
            }
        }
        if(mExternalCameraCaptureSession != null) {
            ret = mExternalCameraCaptureSession.setRenderingTarget(null, -1, -1);
            if(ret != 0) {
                Log.e(TAG, String.format("ExternalCameraCaptureSession setRenderingTarget failed(%d)", ret));
            }
        }
        return ret;
    }

    @Override
    public int setRenderCallback(String cameraUuid, GpuRenderCallback callback) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.setRenderCallback(callback);
    }

    @Override
    public int setCameraStatusCallback(String cameraUuid, ICameraStatusCallback callback) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.setCameraStatusCallback(callback);
    }

    @Override
    public int getCaptureMethod(String cameraUuid) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.getCaptureMethod();
    }

    @Override
    public boolean isFaster(String cameraUuid) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            // An unknown UUID answers false rather than an error code.
            return false;
        }
        return cameraCaptureSession.isFaster();
    }

    @Override
    public int setShutterSoundEnabled(String cameraUuid, boolean enabled) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.setShutterSoundEnabled(enabled);
    }

    @Override
    public Handler getHandler(String cameraUuid) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            // An unknown UUID answers null, so callers must check before posting to the handler.
            return null;
        }
        return cameraCaptureSession.getHandler();
    }

    @Override
    public int runOnGLThread(String cameraUuid, Runnable runnable) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.runOnGLThread(runnable);
    }

    @Override
    public int setTorch(String cameraUuid, boolean torch) {
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(cameraUuid);
        if (cameraCaptureSession == null) {
            return -1;
        }
        return cameraCaptureSession.setTorch(torch);
    }

    /**
     * Matches on both id and facing because a built-in index string such as "1" can equal a USB
     * device id string. Returns "" when nothing matches.
     */
    private String getCameraUuid(String cameraId, int facing) {
        synchronized(mCameraCapabilityMapLock) {
            for (CameraCapability cc : mCameraCapabilityMap.values()) {
                if (cc.getCameraId().equals(cameraId) && cc.getLensFacing() == facing) {
                    return cc.getCameraUuid();
                }
            }
            return "";
        }
    }

    private int getLensFacing(String cameraUuid) {
        synchronized(mCameraCapabilityMapLock) {
            // -1 for an unknown or removed UUID. getCameraCaptureSession(int) treats this as
            // invalid.
            CameraCapability cameraCapability = mCameraCapabilityMap.get(cameraUuid);
            return cameraCapability == null ? -1 : cameraCapability.getLensFacing();
        }
    }

    /**
     * Facing 0 and 1 both map to the internal session and 2 to the external one, which may be
     * null. Example: an unknown UUID gives facing -1, falls through, logs and returns null, and
     * the public caller answers -1.
     */
    private ICameraCaptureSessionBase getCameraCaptureSession(int facing) {
        switch(facing) {
            case 0:
            case 1:
                return mInternalCameraCaptureSession;
            case 2:
                return mExternalCameraCaptureSession;
        }
        Log.e(TAG, "The parameter 'facing' in getCameraCaptureSession is invalid value.");
        return null;
    }

    private ICameraCaptureSessionBase getCameraCaptureSession(String cameraUuid) {
        // For an unknown UUID two errors are logged: the invalid-facing one and this one.
        ICameraCaptureSessionBase cameraCaptureSession = getCameraCaptureSession(getLensFacing(cameraUuid));
        if (cameraCaptureSession == null) {
            Log.e(TAG, String.format("CameraCaptureSession corresponding to cameraUuid:%s does not exist.", cameraUuid));
        }
        return cameraCaptureSession;
    }

    /**
     * Each callback returns the UUID of the affected USB camera, or "" when the device is not a
     * camera or has no entry.
     */
    private IUsbDeviceConnectionListener mUsbDeviceConnectionListener = new IUsbDeviceConnectionListener() {
        @Override
        public String onAttach(UsbDevice device) {
            if (!isCamera(device)) {
                return "";
            }

            // If an entry for the same device id already exists, it is dropped and replaced by a
            // new one with a fresh UUID. Callers still holding the old UUID then get -1.
            String cameraUuid = getCameraUuid(String.valueOf(device.getDeviceId()), 2);
            if (!cameraUuid.equals("")) {
                synchronized(mCameraCapabilityMapLock) {
                    mCameraCapabilityMap.remove(cameraUuid);
                }
                Log.e(TAG, String.format("%s has already attached.", device.getDeviceName()));
            }

            // The capability is built outside the lock; only the map insert is done under it.
            CameraCapability capability = new CameraCapability(device);
            cameraUuid = capability.getCameraUuid();
            synchronized(mCameraCapabilityMapLock) {
                mCameraCapabilityMap.put(cameraUuid, capability);
            }
            return cameraUuid;
        }

        @Override
        public String onConnect(UsbDevice device) {
            // Connect, disconnect and cancel only look up the UUID and never change the map.
            return getCameraUuid(String.valueOf(device.getDeviceId()), 2);
        }

        @Override
        public String onDisConnect(UsbDevice device) {
            return getCameraUuid(String.valueOf(device.getDeviceId()), 2);
        }

        @Override
        public String onDettach(UsbDevice device) {
            if (!isCamera(device)) {
                return "";
            }

            // Non-camera devices are ignored above. A camera with no entry only logs and returns
            // "".
            String cameraUuid = getCameraUuid(String.valueOf(device.getDeviceId()), 2);
            if (cameraUuid.equals("")) {
                Log.e(TAG, String.format("%s has already dettached.", device.getDeviceName()));
                return "";
            }

            synchronized(mCameraCapabilityMapLock) {
                // After removal getLensFacing answers -1 for this UUID, so every per-camera call
                // with it returns -1.
                mCameraCapabilityMap.remove(cameraUuid);
            }

            return cameraUuid;
        }

        @Override
        public String onCancel(UsbDevice device) {
            return getCameraUuid(String.valueOf(device.getDeviceId()), 2);
        }

        // USB miscellaneous device class (0xEF) with common class subclass (0x02)
        private boolean isCamera(UsbDevice device) {
            if (device.getDeviceClass() == UsbConstants.USB_CLASS_MISC &&
                device.getDeviceSubclass() == 2) {
                return true;
            }
            return false;
        }
    };
}
