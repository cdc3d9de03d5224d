/*
 * Handles an ImageReader's new-frame events in one of two ways, chosen by the mode fixed at
 * construction. Mode 0 reads no image: it casts owner to a capture session and, if that session is
 * not closed, hands a dispatch task to the given executor. Any other mode takes the next image and
 * collects its size, planes and format, plus camera properties, into a map. That map is then
 * posted to the main looper, or an error task is posted there if plane extraction fails.
 */
package camera.image;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;

import camera.capture.CaptureCallback;
import camera.channel.ResultCallback;
import camera.convert.ImageConverter;
import camera.metadata.CameraProperties;
import camera.post.ResultPost;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The three Object fields change meaning with mode. For mode 0 they are a CaptureSession, an
 * Executor and a CaptureCallback; otherwise an ImageConverter, CameraProperties and a
 * ResultCallback. A mismatched set throws ClassCastException on the first frame.
 */
public final class ImageAvailableHandler implements ImageReader.OnImageAvailableListener {
    public final int mode;
    public final Object owner;
    public final Object source;
    public final Object callback;

    public ImageAvailableHandler(final Object owner, final Object source,
            final Object callback, final int mode) {

        this.mode = mode;
        this.owner = owner;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public final void onImageAvailable(final ImageReader reader) {
        switch (mode) {
            case 0: {
                final CaptureSession session = (CaptureSession) owner;
                final Executor executor = (Executor) source;
                final CaptureCallback callback = (CaptureCallback) this.callback;

                // Reading closed and enqueueing while holding the session lock makes the check and
                // the execute call one step for other holders of that lock.
                synchronized (session.lock) {
                    if (!session.closed) {
                        executor.execute(new DispatchTask(0, session, callback));
                    }
                }
            }   break;

            default: {
                final ImageConverter converter = (ImageConverter) owner;
                final Image image = reader.acquireNextImage();

                // acquireNextImage can return null when no new image is queued; then nothing is
                // posted.
                if (image != null) {
                    final Map<String, Object> results = new HashMap<>();
                    results.put("width", image.getWidth());
                    results.put("height", image.getHeight());

                    final ResultCallback callback = (ResultCallback) this.callback;
                    final int format = converter.format;

                    try {
                        results.put("planes", format == ImageFormat.NV21 ? converter
                                .nv21Planes(image) : ImageConverter.imagePlanes(image));
                    } catch (final IllegalStateException ex) {
                        new Handler(Looper.getMainLooper()).post(new DispatchTask(18, callback, ex));
                        return;
                    } finally {
                        image.close();
                    }

                    results.put("format", format);

                    final CameraProperties properties = (CameraProperties) source;
                    results.put("lensAperture", properties.lensAperture);
                    results.put("sensorExposureTime", properties.sensorExposureTime);

                    final Integer sensorSensitivity = properties.sensorSensitivity;
                    // Sensitivity is unboxed to a Double, and a missing value stays null.
                    results.put("sensorSensitivity", sensorSensitivity == null ? null : sensorSensitivity.doubleValue());

                    final Handler handler = new Handler(Looper.getMainLooper());
                    final ResultPost result = new ResultPost(3, callback);
                    result.results = results;
                    handler.post(result);
                }
            }
        }
    }
}
