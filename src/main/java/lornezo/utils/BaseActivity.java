/*
 * Base activity giving subclasses a Handler on the looper of the thread that builds the instance,
 * and a long error toast whose failures are ignored.
 */
package lornezo.utils;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

public class BaseActivity extends Activity {
    // 与主线程通信的handler
    protected Handler handler = new Handler();

    //显示错误信息
    protected void ShowErrInfo(String strerrinfo) {
        try {
            Toast.makeText(this, strerrinfo, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
        }
    }
}
