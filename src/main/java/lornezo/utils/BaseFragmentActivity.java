/*
 * Support-library twin of BaseActivity: a Handler created with the instance on the constructing
 * thread's looper, plus a long error toast that swallows any exception.
 */
package lornezo.utils;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class BaseFragmentActivity extends FragmentActivity {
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
