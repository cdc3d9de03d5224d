/*
 * Robolectric tests for ImageAvailableHandler with a mocked ImageReader. One test checks that a
 * closed session stops capture callbacks. The other checks that an NV21 frame is converted and
 * delivered, and that a failing image is reported as an exception. Results go into a map keyed by
 * code through results::put.
 */
package camera.image;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.graphics.*;
import android.media.*;

import camera.capture.CaptureCallback;
import camera.channel.ResultCallback;
import camera.convert.ImageConverter;
import camera.metadata.CameraProperties;

import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageAvailableHandlerTest {
    private final ImageReader reader = mock(ImageReader.class);

    @Test
    public void captureStopsAfterClose() {
        final CaptureSession session = new CaptureSession();
        final CaptureCallback callback = mock(CaptureCallback.class);
        // Runnable::run runs dispatched work at once, so verify sees the calls without idling a
        // looper.
        final ImageAvailableHandler handler = new ImageAvailableHandler(session, (Executor) Runnable::run, callback, 0);
        handler.onImageAvailable(reader);
        session.close();
        handler.onImageAvailable(reader);
        // Plain verify means exactly once, so the call after close must not reach the callback.
        verify(callback).onImageAvailable(session);
    }

    @Test
    public void streamsNv21FrameAndReportsClosedImage() {
        // Luma sits at offsets 0, 2, 4 and 6 under rowStride 4 and pixelStride 2, with padding
        // zeros between.
        final byte[][] bytes = {{1, 0, 2, 0, 3, 0, 4}, {10}, {20}};
        final Image.Plane[] planes = new Image.Plane[3];
        for (int i = 0; i < 3; i++) {
            planes[i] = mock(Image.Plane.class);
            when(planes[i].getBuffer()).thenReturn(ByteBuffer.wrap(bytes[i]));
            when(planes[i].getRowStride()).thenReturn(4);
            when(planes[i].getPixelStride()).thenReturn(2);
        }
        final Image image = mock(Image.class);
        when(image.getWidth()).thenReturn(2);
        when(image.getHeight()).thenReturn(2);
        // The second getPlanes call throws, imitating an image that is already closed on the
        // second frame.
        when(image.getPlanes()).thenReturn(planes).thenThrow(new IllegalStateException());
        when(reader.acquireNextImage()).thenReturn(image);
        final Map<Integer, Object> results = new HashMap<>();
        final ImageAvailableHandler handler = new ImageAvailableHandler(new ImageConverter(ImageFormat.NV21),
                new CameraProperties(), (ResultCallback) results::put, 1);
        handler.onImageAvailable(reader);
        handler.onImageAvailable(reader);
        // A collection must not lose the frame; a closed image must post no frame.
        System.gc();
        // Runs the tasks posted to the main looper before the results are read.
        idleMainLooper();
        assertArrayEquals(new byte[] {1, 2, 3, 4, 20, 10},
                (byte[]) ((Map<?, ?>) ((List<?>) ((Map<?, ?>) results.get(3)).get("planes")).get(0)).get("bytes"));
        assertTrue(results.get(18) instanceof IllegalStateException);
    }
}
