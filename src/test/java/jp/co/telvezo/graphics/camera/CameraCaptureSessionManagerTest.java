/*
 * Robolectric tests that drive CameraCaptureSessionManager over an InternalCameraCaptureSession
 * with two shadow cameras, a back one at 90 degrees and a front one at 270. Every callback from
 * the camera thread lands in one blocking queue through Recorder, and each test takes the
 * callbacks in order with next(). The tests reach into the session by reflection to fire frames
 * and autofocus results as a device would. They cover the open, preview, pause, resume, stop,
 * release and quit status sequence, picture orientation, the torch, render requests, the capture
 * methods, USB camera attach and detach, and JPEG saving.
 */
package jp.co.telvezo.graphics.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.telvezo.graphics.gpu.GpuRenderCallback;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CameraCaptureSessionManagerTest {

    /**
     * Gives each test fresh files that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Everything the camera thread reports, in order. */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by start(), or directly by tests that need a different constructor; destroy() releases
     * the manager after each test.
     */
    private CameraCaptureSessionManager manager;
    private String back;
    private String front;

    private final Recorder recorder = new Recorder();

    /**
     * One object serves as the session's camera callback, the status callback and the render
     * callback. Each report becomes one queue entry whose type tells it apart: an exception, a
     * Bitmap frame, a focus or jpeg String, an Integer status, or the Thread that rendered.
     */
    private class Recorder implements CameraCaptureSession.Callback, ICameraStatusCallback, GpuRenderCallback {
        @Override public void onCameraOpenFailed(Exception e) { events.add(e); }
        /**
         * Adds a flash-mode list while the parameters are configured, so that the shadow camera
         * offers torch and off to setTorch later; this method queues no event.
         */
        @Override public void onCameraConfigure(Camera.Parameters params) { params.set("flash-mode-values", "torch,off"); }
        @Override public void onCameraPreviewFrame(Bitmap bitmap) { events.add(bitmap); }
        @Override public void onCameraAutoFocus(boolean success) { events.add("focus " + success); }
        @Override public void onCameraJpegPicture(int orientation, byte[] data) { events.add("jpeg " + orientation); }
        @Override public void onCameraStatus(int status) { events.add(status); }
        @Override public void onRenderStart() { events.add("render start"); }
        @Override public void onPostRender(int width, int height) { events.add(Thread.currentThread()); }
        /**
         * Queues nothing, so stopping the render leaves no entry that a test would have to drain.
         */
        @Override public void onRenderStop() { }
    }

    @Before
    public void addCameras() {
        // The orientations set here reappear as the JPEG orientations that
        // takesPicturesWithTheirOrientation expects.
        Camera.CameraInfo backInfo = new Camera.CameraInfo();
        backInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        backInfo.orientation = 90;
        ShadowCamera.addCameraInfo(0, backInfo);
        Camera.CameraInfo frontInfo = new Camera.CameraInfo();
        frontInfo.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        frontInfo.orientation = 270;
        ShadowCamera.addCameraInfo(1, frontInfo);
    }

    @After
    public void destroy() {
        // The manager is null when a test fails before creating one.
        if (manager != null) {
            manager.destroy();
        }
    }

    /**
     * Builds the manager with the given capture method, looks up the first back and front camera
     * UUIDs, and registers Recorder for status reports.
     */
    private void start(int captureMethod) {
        manager = new CameraCaptureSessionManager(new InternalCameraCaptureSession(context, recorder, captureMethod));
        back = manager.findFirstBackCameraUuid();
        front = manager.findFirstFrontCameraUuid();
        manager.setCameraStatusCallback(back, recorder);
    }

    /**
     * Waits up to five seconds and then fails with an AssertionError instead of blocking the run
     * forever when the camera thread stays silent.
     */
    private Object next() throws InterruptedException {
        Object event = events.poll(5, TimeUnit.SECONDS);
        if (event == null) {
            throw new AssertionError("no event from the camera thread");
        }
        return event;
    }

    /**
     * Each call must answer 0 and report its status before the next step starts; the preview is
     * asked for at 642 x 482 with scale 0.5.
     */
    private void openAndStartPreview(String uuid) throws InterruptedException {
        assertEquals(0, manager.open(uuid));
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_OPEN, next());
        assertEquals(0, manager.startPreview(uuid, 642, 482, 0.5f));
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_START_PREVIEW, next());
    }

    /**
     * Follows the manager's session to the inner capture session and then to its camera thread,
     * whose texture and Camera the tests use.
     */
    private Object cameraThread() {
        Object session = ReflectionHelpers.getField(manager, "mInternalCameraCaptureSession");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mCameraCaptureSession"), "mThread");
    }

    /** Fires the camera SurfaceTexture's frame listener, as the device does for a new frame. */
    private void fireCameraFrame() {
        // postEventFromNative with a weak reference to the texture is the path the platform uses
        // to signal a new frame, so it runs the frame listener the session installed.
        SurfaceTexture texture = ReflectionHelpers.getField(cameraThread(), "mCameraTexture");
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
    }

    private void assertPreviewFrame() throws InterruptedException {
        fireCameraFrame();
        Bitmap frame = (Bitmap) next();
        // 642 x 482 at 0.5 is 321 x 241, rounded down to a multiple of 4
        assertEquals(320, frame.getWidth());
        assertEquals(240, frame.getHeight());
    }

    @Test
    public void listsCamerasAndControlsOneByUuid() throws Exception {
        start(CameraCaptureSession.CAPTURE_METHOD_GL_READ_PIXELS);
        // The expected list order is front first, then back.
        List<CameraCapability> list = manager.getCameraCapabilityList();
        assertEquals(2, list.size());
        assertEquals(front, list.get(0).getCameraUuid());
        assertEquals(back, list.get(1).getCameraUuid());
        assertTrue(manager.hasCamera() && manager.hasBackCamera() && manager.hasFrontCamera());
        assertFalse(manager.hasExternalCamera());
        // With no external camera, the lookup answers an empty string rather than null.
        assertEquals("", manager.findFirstExternalCameraUuid());
        // The GL read-pixels method is not reported as faster; the EGL image method is.
        assertFalse(manager.isFaster(back));

        openAndStartPreview(back);
        assertPreviewFrame();
        assertEquals(0, manager.pausePreview(back));
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_PAUSE_PREVIEW, next());
        assertEquals(0, manager.resumePreview(back));
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_RESUME_PREVIEW, next());
        assertEquals(0, manager.stopPreview(back));
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_STOP_PREVIEW, next());
        assertEquals(0, manager.release(back));
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_RELEASE, next());
        // Quit reports QUIT and then one more RELEASE, and both must be drained.
        assertEquals(0, manager.quit(back));
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_QUIT, next());
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_RELEASE, next());
    }

    @Test
    public void releaseDuringPreviewEndsItSoThePreviewCanStartAgain() throws Exception {
        start(CameraCaptureSession.CAPTURE_METHOD_GL_READ_PIXELS);
        openAndStartPreview(back);
        assertEquals(0, manager.release(back));
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_RELEASE, next());
        openAndStartPreview(back);
        assertPreviewFrame();
        manager.release(back);
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_RELEASE, next());
        assertEquals(0, manager.stopPreview(back));
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_STOP_PREVIEW, next());
    }

    @Test
    public void unknownUuidAnswersMinusOne() {
        start(CameraCaptureSession.CAPTURE_METHOD_GL_READ_PIXELS);
        // An unknown UUID answers -1 for calls that return a code, null for the handler and false
        // for isFaster.
        assertEquals(-1, manager.open("no such camera"));
        assertEquals(-1, manager.takePicture("no such camera"));
        assertNull(manager.getHandler("no such camera"));
        assertFalse(manager.isFaster("no such camera"));
    }

    @Test
    public void takesPicturesWithTheirOrientation() throws Exception {
        start(CameraCaptureSession.CAPTURE_METHOD_GL_READ_PIXELS);
        openAndStartPreview(back);

        // Without autofocus, the JPEG callback with the back camera's orientation 90 comes before
        // the TAKE_PICTURE status.
        assertEquals(0, manager.takePicture(back, false));
        assertEquals("jpeg 90", next());
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_TAKE_PICTURE, next());

        final Camera camera = ReflectionHelpers.getField(cameraThread(), "mCamera");
        // The one-argument form waits for autofocus. A failed focus yields "focus false" and no
        // JPEG, because the next event after the following call is its status.
        assertEquals(0, manager.takePicture(back));
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_TAKE_PICTURE, next());
        // The shadow's autofocus callback is fired on the camera thread, where the session expects
        // its callbacks.
        manager.runOnGLThread(back, () -> org.robolectric.Shadows.shadowOf(camera).invokeAutoFocusCallback(false, camera));
        assertEquals("focus false", next());
        assertEquals(0, manager.takePicture(back, true));
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_TAKE_PICTURE, next());
        // A successful focus is followed by the JPEG.
        manager.runOnGLThread(back, () -> org.robolectric.Shadows.shadowOf(camera).invokeAutoFocusCallback(true, camera));
        assertEquals("focus true", next());
        assertEquals("jpeg 90", next());

        // a multiple of 90 turns the picture, another angle falls back to the display's
        assertEquals(0, manager.setDisplayOrientation(back, -180));
        manager.takePicture(back, false);
        assertEquals("jpeg -180", next());
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_TAKE_PICTURE, next());
        manager.setDisplayOrientation(back, 45);
        manager.takePicture(back, false);
        assertEquals("jpeg 90", next());
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_TAKE_PICTURE, next());

        // the torch: the configured parameters offer it
        assertEquals(0, manager.setTorch(back, true));
        // The parameters are read on the camera thread, after setTorch's change has been applied
        // there.
        manager.runOnGLThread(back, () -> events.add(camera.getParameters().getFlashMode()));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, next());
        manager.setTorch(back, false);
        manager.runOnGLThread(back, () -> events.add(camera.getParameters().getFlashMode()));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, next());

        manager.stopPreview(back);
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_STOP_PREVIEW, next());
        manager.release(back);
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_RELEASE, next());
        // The front camera reports its status through the same queue, so its open and preview
        // statuses are drained here too.
        openAndStartPreview(front);
        manager.takePicture(front, false);
        // the front camera's display orientation 90 is mirrored
        assertEquals("jpeg 270", next());
    }

    @Test
    public void requestRenderAndRunOnGlThreadRunOnTheCameraThread() throws Exception {
        start(CameraCaptureSession.CAPTURE_METHOD_GL_READ_PIXELS);
        // The handler's looper thread is the camera thread, which also serves as the GL thread.
        Thread glThread = manager.getHandler(back).getLooper().getThread();
        manager.runOnGLThread(back, () -> events.add(Thread.currentThread()));
        assertSame(glThread, next());

        openAndStartPreview(back);
        // Setting the render callback immediately reports "render start".
        assertEquals(0, manager.setRenderCallback(back, recorder));
        assertEquals("render start", next());
        // A render goes to the SurfaceTexture target at 320 x 240. Each request yields the
        // rendering Thread first and then a preview Bitmap.
        assertEquals(0, manager.setRenderingTarget(back, new SurfaceTexture(0), 320, 240));
        manager.requestRender(back);
        assertSame(glThread, next());
        assertTrue(next() instanceof Bitmap);
        assertEquals(0, manager.clearRenderingTarget());
        // a second request within 16 ms is dropped, one after it is sent
        manager.requestRender(back);
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        manager.requestRender(back);
        assertSame(glThread, next());
        assertTrue(next() instanceof Bitmap);
        // The marker must be the next event, which proves the dropped request rendered nothing.
        manager.runOnGLThread(back, () -> events.add("idle"));
        assertEquals("idle", next());
    }

    @Test
    public void eglImageCaptureGivesPreviewFrames() throws Exception {
        start(CameraCaptureSession.CAPTURE_METHOD_EGL_IMAGE);
        // The EGL image capture counts as faster, and two frames in a row check that it keeps
        // delivering.
        assertTrue(manager.isFaster(back));
        openAndStartPreview(back);
        assertPreviewFrame();
        assertPreviewFrame();
    }

    @Test
    public void imageReaderPreviewStartsAndStops() throws Exception {
        // The constructor without a capture method selects the image reader method, as the next
        // assertion checks.
        manager = new CameraCaptureSessionManager(new InternalCameraCaptureSession(context, recorder));
        back = manager.findFirstBackCameraUuid();
        manager.setCameraStatusCallback(back, recorder);
        assertEquals(CameraCaptureSession.CAPTURE_METHOD_IMAGE_READER, manager.getCaptureMethod(back));
        openAndStartPreview(back);
        // After a frame is fired, the stop status must be the next event, so no frame bitmap is
        // queued before it.
        fireCameraFrame();
        assertEquals(0, manager.stopPreview(back));
        assertEquals(ICameraStatusCallback.CAMERA_STATUS_STOP_PREVIEW, next());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static UsbDevice usbDevice(int deviceClass, int deviceSubclass) throws Exception {
        Class reader = Class.forName("android.hardware.usb.IUsbSerialReader");
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                ClassParameter.from(int.class, 0x1234), ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, deviceClass), ClassParameter.from(int.class, deviceSubclass),
                ClassParameter.from(int.class, 1), ClassParameter.from(String.class, "maker"),
                ClassParameter.from(String.class, "camera"), ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                new ClassParameter(reader, Proxy.newProxyInstance(reader.getClassLoader(), new Class<?>[] {reader}, (p, m, a) -> null)),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    @Test
    public void usbListenerAddsReplacesAndRemovesExternalCameras() throws Exception {
        // A one-element array lets the proxy's lambda hand back the listener that init receives.
        final IUsbDeviceConnectionListener[] listener = new IUsbDeviceConnectionListener[1];
        // The proxy external session records the listener passed to init and answers 7 to calls
        // returning int, false to boolean ones and null to others, so a 7 from open shows the call
        // reached it.
        ICameraCaptureSessionBase external = (ICameraCaptureSessionBase) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ICameraCaptureSessionBase.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("init")) {
                        listener[0] = (IUsbDeviceConnectionListener) args[0];
                    }
                    return method.getReturnType() == int.class ? 7 : method.getReturnType() == boolean.class ? false : null;
                });
        manager = new CameraCaptureSessionManager(new InternalCameraCaptureSession(context, recorder), external);
        // Device class 239 with subclass 2 is accepted as a camera; class 8 with subclass 6 below
        // is refused with an empty UUID.
        UsbDevice camera = usbDevice(239, 2);

        String uuid = listener[0].onAttach(camera);
        assertEquals(uuid, manager.findFirstExternalCameraUuid());
        List<CameraCapability> list = manager.getCameraCapabilityList();
        // The two built-in cameras plus the attached one; the attached camera reports lens facing
        // 2.
        assertEquals(3, list.size());
        assertEquals(2, list.get(2).getLensFacing());
        assertEquals(7, manager.open(uuid));

        // Attaching the same device again gives a new UUID and drops the old one, so opening the
        // old UUID answers -1. Connect, disconnect and cancel answer the current UUID.
        String again = listener[0].onAttach(camera);
        assertNotEquals(uuid, again);
        assertEquals(-1, manager.open(uuid));
        assertEquals(again, listener[0].onConnect(camera));
        assertEquals(again, listener[0].onDisConnect(camera));
        assertEquals(again, listener[0].onCancel(camera));
        assertEquals("", listener[0].onAttach(usbDevice(8, 6)));

        // Detach answers the UUID it removed; after that, detach and connect for the same device
        // answer an empty string.
        assertEquals(again, listener[0].onDettach(camera));
        assertFalse(manager.hasExternalCamera());
        assertEquals("", listener[0].onDettach(camera));
        assertEquals("", listener[0].onConnect(camera));
    }

    /**
     * Encodes a blank ARGB bitmap of the given size as JPEG bytes at quality 90.
     */
    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savesJpegPicturesTurnedByQuarterTurns() throws Exception {
        start(CameraCaptureSession.CAPTURE_METHOD_GL_READ_PIXELS);
        byte[] picture = jpeg(40, 20);
        File file = tmp.newFile();

        // Zero quarter turns write the bytes unchanged; one swaps 40 x 20 to 20 x 40; two keep the
        // width at 40.
        assertTrue(manager.saveJpegPicture(file, 0, picture));
        assertArrayEquals(picture, Files.readAllBytes(file.toPath()));
        assertTrue(manager.saveJpegPicture(file, 1, picture));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertTrue(manager.saveJpegPicture(file, 2, picture));
        saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(40, saved.getWidth());

        // Bytes that do not decode and a path in a missing directory both answer false.
        assertFalse(manager.saveJpegPicture(file, 1, new byte[] {1, 2, 3}));
        assertFalse(manager.saveJpegPicture(new File(tmp.getRoot(), "no/such/dir.jpg"), 1, picture));
    }
}
