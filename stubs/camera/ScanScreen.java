// Stand-in for the camera's full-screen scan screen, a device: whoever runs it answers its caller
// with RESULT_OK and a "SCAN_RESULT" HmsScan, or with a cancel.
package camera;

import android.app.Activity;

public class ScanScreen extends Activity {
}
