package api;

/** Reply sink of a plug-in call: code 0 for success, 1 for an error. */
public interface ResultCallback {
    /**
     * value may be null, a String, a Boolean or a number.
     */
    void onResult(int code, Object value);
}
