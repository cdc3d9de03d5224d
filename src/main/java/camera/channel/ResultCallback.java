/*
 * Callback that receives an integer code together with an untyped result object.
 */
package camera.channel;

public interface ResultCallback {
    void onResult(int code, Object result);
}
