package api;

/** Marks a plug-in whose public methods the host calls with (JSONObject, ActivityBase, ResultCallback). */
public interface PluginMethods {
}
