/*
 * Callbacks through which ActivityBase reports its start, stop, resume, pause and destroy.
 */
package api;

import com.lt.plugin.ActivityBase;

public interface ActivityLifecycleListener {
    void start(ActivityBase activity);

    void stop(ActivityBase activity);

    void resume(ActivityBase activity);

    void pause(ActivityBase activity);

    void destroy(ActivityBase activity);
}
