/*
 * Runnable that hands its fixed code, and whatever results holds when it runs, to its
 * ResultCallback. Results may be set after construction.
 */
package camera.post;

import camera.channel.ResultCallback;

public final class ResultPost implements Runnable {
    final int code;
    final ResultCallback callback;
    public Object results;

    public ResultPost(final int code, final ResultCallback callback) {
        this.code = code;
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.onResult(code, results);
    }
}
