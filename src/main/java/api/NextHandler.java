package api;

/** The host's handler that a plug-in may hand a call on to. */
public interface NextHandler<A, B> {
}
