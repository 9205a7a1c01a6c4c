/*
 * Self-update flow on xUtils HTTP. init reads the installed versionCode, and start asks the server
 * for its current version. On a success flag with a higher code it downloads the package to the
 * external cache and opens the system installer. Progress goes to callback.setText. init must come
 * before start, because versionCode is the only state shared between the two calls.
 */
package lornezo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 检查新版本: 有新版本时下载并安装, 否则(或出错时)调用callback.exit()
 */
public class UpdateTools {
    private Context context;
    private Activity activity;
    private UpdateTools_CallBack callback;
    /**
     * Stays 0 if init was not called or the package lookup failed, so any positive server
     * versioncode then looks newer.
     */
    private int versionCode = 0;

    public UpdateTools(Context context, Activity activity, UpdateTools_CallBack callback) {
        this.context = context;
        this.activity = activity;
        this.callback = callback;
    }

    public void init() {
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
        }
    }

    public void start() {
        RequestParams params = new RequestParams(CommonTools.getUrl_android("/app/service/client.ashx?action=getversion"));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsobj1 = new JSONObject(s);
                    // getBoolean, getInt and getString throw on a missing or mistyped key, which
                    // lands in the catch and exits. Example: installed 3, server 4 starts a
                    // download; server 3 exits.
                    if (jsobj1.getBoolean("success") && jsobj1.getInt("versioncode") > versionCode) {
                        download(jsobj1.getString("url"));
                    } else {
                        callback.exit();
                    }
                } catch (Exception ex) {
                    callback.exit();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                callback.exit();
            }

            @Override
            public void onCancelled(CancelledException e) {
                callback.exit();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 下载安装包
    private void download(String strurl) {
        // The url from the server is prefixed with SERVERURL, so it must be a path on that same
        // server.
        RequestParams params = new RequestParams(CommonTools.getUrl_android(strurl));
        // A fixed file name means each download replaces the previous package.
        params.setSaveFilePath(new File(context.getExternalCacheDir(), "update.apk").getAbsolutePath());
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // total is not positive when the size is unknown, which also avoids dividing by
                // zero. Example: 50000 of 200000 bytes shows 25%; multiplying before dividing
                // keeps integer precision.
                if (total > 0)
                    callback.setText("正在下载新版本: " + (current * 100 / total) + "%");
            }

            @Override
            public void onSuccess(File file) {
                try {
                    // Only a synchronous throw from starting the installer leads to exit; after a
                    // successful start nothing here calls exit.
                    install(file);
                } catch (Exception ex) {
                    callback.exit();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                callback.exit();
            }

            @Override
            public void onCancelled(CancelledException e) {
                callback.exit();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 调用安装程序
    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
