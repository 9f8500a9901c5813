package api;

/** Marks a class whose instance the host creates as a plug-in. */
public interface Plugin {
}
