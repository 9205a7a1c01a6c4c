/*
 * Runs once at process start to initialize xUtils with debug off and install CrashHandler with the
 * application context. Any failure is shown as a toast instead of stopping startup.
 */
package cn.weltario.xyys;

import android.app.Application;
import android.widget.Toast;

import org.xutils.x;

public class myApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            x.Ext.init(this);
            x.Ext.setDebug(false);

            CrashHandler c = CrashHandler.getInstance();
            c.init(getApplicationContext());
        } catch (Exception ex) {
            Toast.makeText(this, "myApplication.onCreate.error:" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
}
