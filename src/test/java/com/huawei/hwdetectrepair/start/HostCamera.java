package com.huawei.hwdetectrepair.start;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.params.HighSpeedVideoConfiguration;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import org.robolectric.Shadows;
import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Host part: the phone's cameras. A rear camera "0" and a front camera "1" that Camera2 opens (Robolectric's
 * camera manager, with their characteristics), the screen that gives a TextureView its SurfaceTexture at the first
 * frame after it is attached and shows what the camera streams into it, and the cameras' streams: each frame of a
 * repeating request and each capture is what is held in front of the camera (hold: a picture; a plain scene at
 * first), as a JPEG into an ImageReader and as the picture of a preview surface.
 */
public final class HostCamera {
    private static final String REAR = "0";
    private static final String FRONT = "1";
    private static final int REAR_ORIENTATION = 90;
    private static final int FRONT_ORIENTATION = 270;
    private static final int[][] SIZES = {{1280, 960}, {640, 480}};
    /**
     * About 30 frames per second are advertised; the stream actually delivers one frame per
     * FRAME_MS, about 10 per second.
     */
    private static final long FRAME_NANOS = 33_333_333L;
    private static final long FRAME_MS = 100L;
    private static final int JPEG_QUALITY = 90;
    private static final int SCENE_WIDTH = 480;
    private static final int SCENE_HEIGHT = 640;
    /**
     * StreamConfigurationMap takes formats in their internal form and reports them to the app as
     * JPEG and PRIVATE outputs.
     */
    private static final int JPEG_FORMAT = 0x21;
    private static final int PRIVATE_FORMAT = 0x22;

    /** The camera's output surface of each ImageReader the app made. */
    private static final Map<Surface, ImageReader> READERS = new ConcurrentHashMap<>();

    /** The last frame each preview surface got, by the name of its SurfaceTexture. */
    private static final Map<String, Bitmap> PREVIEWS = new ConcurrentHashMap<>();

    /**
     * Volatile because hold writes it on one thread while the capture handlers read it on the
     * camera's handler threads.
     */
    private static volatile Bitmap sHeld;

    private HostCamera() {
    }

    /**
     * Gives the phone its two cameras.
     *
     * @param app the application
     */
    public static void install(Application app) {
        // Each start begins with no readers, no previews and the plain scene, so nothing is left
        // over from an earlier start.
        READERS.clear();
        PREVIEWS.clear();
        sHeld = scene();
        CameraManager manager = app.getSystemService(CameraManager.class);
        // The rear camera offers autofocus; the front camera offers only a fixed focus.
        Shadows.shadowOf(manager).addCamera(REAR, characteristics(CameraCharacteristics.LENS_FACING_BACK,
                REAR_ORIENTATION, new int[] {CameraCharacteristics.CONTROL_AF_MODE_OFF,
                    CameraCharacteristics.CONTROL_AF_MODE_AUTO, CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE}));
        Shadows.shadowOf(manager).addCamera(FRONT, characteristics(CameraCharacteristics.LENS_FACING_FRONT,
                FRONT_ORIENTATION, new int[] {CameraCharacteristics.CONTROL_AF_MODE_OFF}));
        // Apps checking hasSystemFeature before opening a camera see both cameras.
        for (String feature : new String[] {PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FRONT,
            PackageManager.FEATURE_CAMERA_ANY}) {
            Shadows.shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
    }

    /**
     * Holds a picture in front of the cameras.
     *
     * @param picture what the cameras see from now on
     */
    public static void hold(Bitmap picture) {
        // A null is ignored, for example a file that is not a picture, and the camera keeps what
        // it saw before.
        if (picture != null) {
            sHeld = picture;
        }
    }

    private static CameraCharacteristics characteristics(int facing, int orientation, int[] focusModes) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, focusModes);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        StreamConfiguration[] configurations = new StreamConfiguration[SIZES.length * 2];
        StreamConfigurationDuration[] durations = new StreamConfigurationDuration[configurations.length];
        for (int i = 0; i < configurations.length; i++) {
            // The first half of the entries is JPEG and the second half private. i = 0..3 gives
            // JPEG 1280x960, JPEG 640x480, private 1280x960 and private 640x480.
            int format = i < SIZES.length ? JPEG_FORMAT : PRIVATE_FORMAT;
            int[] size = SIZES[i % SIZES.length];
            configurations[i] = new StreamConfiguration(format, size[0], size[1], false);
            durations[i] = new StreamConfigurationDuration(format, size[0], size[1], FRAME_NANOS);
        }
        // The empty stall durations mean no JPEG size advertises a stall.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(configurations,
                durations, new StreamConfigurationDuration[0], null, null, null, null, null, null, null, null, null,
                null, null, null, new HighSpeedVideoConfiguration[0], null, true));
        return characteristics;
    }

    /** A plain scene: sky, sun and ground, upright. */
    private static Bitmap scene() {
        Bitmap scene = Bitmap.createBitmap(SCENE_WIDTH, SCENE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        canvas.drawColor(Color.rgb(135, 190, 235));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(250, 210, 60));
        canvas.drawCircle(SCENE_WIDTH * 0.7f, SCENE_HEIGHT * 0.25f, SCENE_WIDTH * 0.12f, paint);
        paint.setColor(Color.rgb(70, 150, 70));
        canvas.drawRect(0, SCENE_HEIGHT * 0.6f, SCENE_WIDTH, SCENE_HEIGHT, paint);
        return scene;
    }

    /** Draws the picture over the rectangle, cut to the rectangle's shape, as a lens frames it. */
    private static void frame(Canvas canvas, Bitmap picture, RectF target) {
        // Center crop: the larger ratio fills the target and cuts the overflow evenly from both
        // sides. The scene (480x640) into 1280x960 gives scale 2.667 and a source of 480x360 from
        // top 140.
        float scale = Math.max(target.width() / picture.getWidth(), target.height() / picture.getHeight());
        float width = target.width() / scale;
        float height = target.height() / scale;
        int left = Math.round((picture.getWidth() - width) / 2);
        int top = Math.round((picture.getHeight() - height) / 2);
        canvas.drawBitmap(picture, new Rect(left, top, Math.round(left + width), Math.round(top + height)), target,
                new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    /** The JPEG the sensor takes of the held picture, at the size and in the orientation of the sensor. */
    private static byte[] jpeg(int width, int height, int orientation) {
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.translate(width / 2f, height / 2f);
        // The picture is drawn counter to the sensor orientation, so an app rotating by
        // SENSOR_ORIENTATION sees it upright.
        canvas.rotate(-orientation);
        // At 90 or 270 degrees the picture is framed into the swapped size; a 1280x960 rear shot
        // frames it upright into 960x1280.
        boolean isTurned = orientation % 180 != 0;
        float halfWidth = (isTurned ? height : width) / 2f;
        float halfHeight = (isTurned ? width : height) / 2f;
        frame(canvas, sHeld, new RectF(-halfWidth, -halfHeight, halfWidth, halfHeight));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    /**
     * The camera's side of a capture session: it streams a repeating request's frames until the session or the
     * camera closes, and takes single captures, each into the request's targets.
     */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Stream extends ShadowCameraCaptureSessionImpl {
        @RealObject
        private CameraCaptureSessionImpl mSession;
        private final AtomicBoolean mIsClosed = new AtomicBoolean();
        private int mSequence;
        private long mFrame;
        private Runnable mRepeating;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                Handler handler) {
            // With no handler, frames go to the calling thread's looper, so that thread must have
            // one.
            Handler target = handler == null ? new Handler(Looper.myLooper()) : handler;
            // One counter serves both repeating requests and single captures of this session.
            int sequence = ++mSequence;
            Runnable repeating = new Runnable() {
                @Override
                public void run() {
                    // A newer repeating request replaces mRepeating, so the old runnable stops at
                    // its next tick and only the latest request streams.
                    if (mRepeating == this && isOpen()) {
                        expose(request, callback, sequence);
                        target.postDelayed(this, FRAME_MS);
                    }
                }
            };
            mRepeating = repeating;
            // The first frame is posted rather than run here, so it arrives after the app has the
            // sequence id.
            target.post(repeating);
            return sequence;
        }

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                Handler handler) {
            Handler target = handler == null ? new Handler(Looper.myLooper()) : handler;
            int sequence = ++mSequence;
            target.post(() -> {
                if (isOpen()) {
                    expose(request, callback, sequence);
                }
            });
            return sequence;
        }

        @Implementation
        @Override
        protected void close() {
            // The flag is set before the real close, so frames already posted see the session
            // closed and deliver nothing.
            mIsClosed.set(true);
            super.close();
        }

        private boolean isOpen() {
            // Closing the camera device also stops the session's frames, even when the session
            // itself was never closed.
            Object closing = ReflectionHelpers.getField(mSession.getDevice(), "mClosing");
            return !mIsClosed.get() && !((AtomicBoolean) closing).get();
        }

        /** One frame of the sensor into each target of the request. */
        private void expose(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, int sequence) {
            // Frame numbers run across all requests of the session and never repeat.
            long frame = mFrame++;
            if (callback != null) {
                callback.onCaptureStarted(mSession, request, SystemClock.elapsedRealtimeNanos(), frame);
            }
            String id = mSession.getDevice().getId();
            // Any camera id other than the front one gets the rear orientation.
            int orientation = FRONT.equals(id) ? FRONT_ORIENTATION : REAR_ORIENTATION;
            for (Surface surface : request.getTargets()) {
                ImageReader reader = READERS.get(surface);
                if (reader != null) {
                    Buffers buffers = Shadow.extract(reader);
                    // A registered reader always gets a JPEG at its own size, whatever format the
                    // reader was made with.
                    buffers.queue(jpeg(reader.getWidth(), reader.getHeight(), orientation));
                } else {
                    // Any other target counts as a preview and keeps the held picture unrotated;
                    // Screen crops it when drawing. The key is the surface's name, which
                    // Screen.draw looks up as its SurfaceTexture's toString.
                    PREVIEWS.put(ReflectionHelpers.getField(surface, "mName"), sHeld);
                }
            }
            if (callback != null) {
                // The result carries the sequence id that was returned to the app for this
                // request.
                callback.onCaptureCompleted(mSession, request,
                        TotalCaptureResultBuilder.newBuilder().setSequenceId(sequence).build());
            }
        }
    }

    /**
     * The ImageReader's buffer queue: it holds the JPEGs the camera writes to the reader's surface, newest last,
     * and tells the reader's listener of each as the system does; other producers go through the native reader.
     */
    @Implements(value = ImageReader.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class Buffers extends ShadowNativeImageReader {
        @RealObject
        private ImageReader mReader;
        private final Deque<byte[]> mQueued = new ConcurrentLinkedDeque<>();

        @Implementation
        @Override
        protected Surface getSurface() {
            Surface surface = super.getSurface();
            // A reader is known to the camera from the moment its surface is handed out, the only
            // way it can become a request target.
            READERS.put(surface, mReader);
            return surface;
        }

        @Implementation
        protected Image acquireNextImage() {
            // Camera JPEGs go first, oldest first; when none are queued, the native reader serves
            // images from other producers.
            byte[] next = mQueued.poll();
            return next == null ? Reflector.reflector(Acquire.class, mReader).acquireNextImage() : new Jpeg(mReader, next);
        }

        @Implementation
        protected Image acquireLatestImage() {
            byte[] latest = null;
            // All queued JPEGs are drained and all but the newest dropped, as acquireLatestImage
            // does with older buffers.
            for (byte[] next = mQueued.poll(); next != null; next = mQueued.poll()) {
                latest = next;
            }
            return latest == null ? Reflector.reflector(Acquire.class, mReader).acquireLatestImage()
                    : new Jpeg(mReader, latest);
        }

        private void queue(byte[] jpeg) {
            mQueued.add(jpeg);
            // This is the reader's own native event entry, so its OnImageAvailableListener runs on
            // the reader's handler as on a device.
            ReflectionHelpers.callStaticMethod(ImageReader.class, "postEventFromNative",
                    ReflectionHelpers.ClassParameter.from(Object.class, new WeakReference<>(mReader)));
        }
    }

    /** The reader's own acquiring. */
    @ForType(ImageReader.class)
    interface Acquire {
        @Direct
        Image acquireNextImage();

        @Direct
        Image acquireLatestImage();
    }

    /** A JPEG the camera wrote: one plane holding the file. */
    private static final class Jpeg extends Image {
        private final ImageReader mReader;
        private final byte[] mData;
        /**
         * The timestamp is taken when the image is acquired, not when the frame was exposed.
         */
        private final long mTimestamp = SystemClock.elapsedRealtimeNanos();

        Jpeg(ImageReader reader, byte[] data) {
            mReader = reader;
            mData = data;
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getWidth() {
            return mReader.getWidth();
        }

        @Override
        public int getHeight() {
            return mReader.getHeight();
        }

        @Override
        public long getTimestamp() {
            return mTimestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return new Plane[] {new Plane() {
                @Override
                public int getRowStride() {
                    // A JPEG plane has no row or pixel layout; the buffer holds the whole
                    // compressed file.
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    // Each call wraps the same bytes anew at position 0, so repeated reads each
                    // see the whole file.
                    return ByteBuffer.wrap(mData);
                }
            }};
        }

        /**
         * Nothing to release: the bytes live only in this object.
         */
        @Override
        public void close() {
        }
    }

    /**
     * The screen's side of a TextureView: at the first frame after the view is attached it gets its SurfaceTexture
     * (its listener hears of it), and the screen shows the last frame streamed into it.
     */
    @Implements(TextureView.class)
    public static class Screen extends ShadowTextureView {
        @RealObject
        private TextureView mView;

        @Filter(order = Filter.Order.AFTER)
        protected void onAttachedToWindow() {
            // Posted so that the texture comes at the next frame, after attaching and layout have
            // finished and the view has its size.
            mView.post(this::compose);
        }

        private void compose() {
            // The texture is made once, and only for an attached, shown view. A view that already
            // has a texture keeps it.
            if (!mView.isAttachedToWindow() || !mView.isShown() || mView.getSurfaceTexture() != null) {
                return;
            }
            SurfaceTexture texture = new SurfaceTexture(false);
            mView.setSurfaceTexture(texture);
            TextureView.SurfaceTextureListener listener = mView.getSurfaceTextureListener();
            if (listener != null) {
                listener.onSurfaceTextureAvailable(texture, mView.getWidth(), mView.getHeight());
            }
        }

        /**
         * The screen composes the view's texture itself, so the software drawing of the start keeps no layer of it.
         *
         * @return no layer
         */
        @Implementation
        protected int getLayerType() {
            return View.LAYER_TYPE_NONE;
        }

        @Filter(order = Filter.Order.AFTER)
        @Override
        protected void draw(Canvas canvas) {
            SurfaceTexture texture = mView.getSurfaceTexture();
            Bitmap frame = texture == null ? null : PREVIEWS.get(texture.toString());
            if (frame == null) {
                return;
            }
            canvas.save();
            // The view's transform is applied so that scaling or rotation the app sets with
            // setTransform shows on the screen.
            canvas.concat(mView.getTransform(null));
            frame(canvas, frame, new RectF(0, 0, mView.getWidth(), mView.getHeight()));
            // Restoring keeps the transform from leaking into whatever is drawn after the view.
            canvas.restore();
        }
    }
}
