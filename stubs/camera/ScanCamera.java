// Stand-in for the camera behind the embedded scan view, a device: it keeps the light and pause
// state, and decodes each frame handed to it while open and not paused.
package camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;

public class ScanCamera extends View {
    private boolean open;
    private boolean paused;
    private boolean light;
    private OnResultCallback callback;

    public ScanCamera(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setLight(boolean on) {
        light = on;
    }

    public boolean isLightOn() {
        return light;
    }

    public void setResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    /** A frame that the camera sees. */
    public void frame(Bitmap frame) {
        if (!open || paused || callback == null) {
            return;
        }
        HmsScan[] result = ScanUtil.decodeWithBitmap(getContext(), frame, null);
        if (result.length > 0) {
            callback.onResult(result);
        }
    }
}
