/*
 * Session with a closed flag that close sets while holding lock.
 */
package camera.image;

public final class CaptureSession {
    public final Object lock = new Object();
    public boolean closed;

    public final void close() {
        synchronized (lock) {
            closed = true;
        }
    }
}
