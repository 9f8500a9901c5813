/*
 * Two-value callback; ActivityBase passes granted and refused-for-good through it.
 */
package api;

public interface ValueCallback2<A, B> {
    void onValue(A a, B b);
}
