/*
 * Runnable that picks one of two callbacks by code. Code 0 passes the session in first to the
 * CaptureCallback in second, and any other code calls the ResultCallback in first with second.
 */
package camera.image;

import camera.capture.CaptureCallback;
import camera.channel.ResultCallback;

final class DispatchTask implements Runnable {
    final int code;
    final Object first;
    final Object second;

    DispatchTask(final int code, final Object first, final Object second) {
        this.code = code;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0 -> ((CaptureCallback) second).onImageAvailable((CaptureSession) first);
            default -> ((ResultCallback) first).onResult(code, second);
        }
    }
}
