/*
 * Single-value callback, used for permission answers and scan results.
 */
package api;

public interface ValueCallback<T> {
    void onValue(T value);
}
