/*
 * Static helpers that build server addresses from ConstantValues, produce a device identifier, and
 * show or close a progress dialog that cannot be cancelled. Addresses read SERVERURL and TOKEN at
 * call time, so they follow any later reassignment of those fields.
 */
package lornezo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

import lornezo.keeper.MyKeeper;

public class CommonTools {

    // 接口地址
    public static String getUrl_android(String strpath) {
        return ConstantValues.SERVERURL + strpath;
    }

    // 页面地址, 带token
    public static String getUrl_web(String strpath) {
        // Example: "/a.html" gives SERVERURL + "/a.html?token=T", while "/a.html?x=1" gets
        // "&token=T" appended.
        return ConstantValues.SERVERURL + strpath + (strpath.contains("?") ? "&" : "?") + "token=" + ConstantValues.TOKEN;
    }

    // 终端编号: ANDROID_ID, 没有时用本机保存的随机编号
    public static String getIMEI(Context context) {
        String strid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The random UUID is saved under machineid, so later calls on a device without ANDROID_ID
        // reuse the same value.
        if (strid == null) {
            strid = MyKeeper.read(context, "machineid");
            if ("".equals(strid)) {
                strid = UUID.randomUUID().toString();
                MyKeeper.write(context, "machineid", strid);
            }
        }
        return strid;
    }

    /**
     * Both variants ignore their Context argument and differ only in the message; the dialog is
     * already showing when returned, and the caller must dismiss it.
     */
    public static Dialog initProgressDialog(Context context, Activity activity) {
        return showProgressDialog(activity, "正在加载...");
    }

    public static Dialog initProgressDialog2(Activity activity, Context context) {
        return showProgressDialog(activity, "正在上传...");
    }

    private static Dialog showProgressDialog(Activity activity, String strmessage) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(strmessage);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void closeProgressDialog(Context context, Dialog dialog) {
        if (dialog != null)
            dialog.dismiss();
    }
}
