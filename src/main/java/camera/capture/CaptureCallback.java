/*
 * Callback handed a capture session when an image becomes available.
 */
package camera.capture;

import camera.image.CaptureSession;

public interface CaptureCallback {
    void onImageAvailable(CaptureSession session);
}
