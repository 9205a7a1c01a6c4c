/*
 * Exposes methods to page scripts. Most forward unchanged to a ContactPlugin_Callback, and the
 * rest start other activities from the hosting activity. Their results return to the host's
 * onActivityResult under request codes 1, 102, 103 and 104, which the host must tell apart. alipay
 * is the only method that switches threads, running the payment on its own thread and posting the
 * status back with runOnUiThread.
 */
package lornezo.utils.webtools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.dorvivia.Activity01;

import org.json.JSONArray;

import cn.weltario.xyys.LoginActivity;
import cn.weltario.xyys.SelectImagesActivity;
import cn.weltario.xyys.ViewImageActivity;
import cn.weltario.xyys.WebMainActivity;
import lornezo.utils.ConstantValues;

/**
 * 页面调用的方法(window.androidcontact)
 */
public class ContactPlugin {
    /**
     * context builds the explicit intents; activity starts them and receives their results.
     */
    private Context context;
    private Activity activity;
    private ContactPlugin_Callback callback;

    public ContactPlugin(Context context, Activity activity, ContactPlugin_Callback callback) {
        this.context = context;
        this.activity = activity;
        this.callback = callback;
    }

    @JavascriptInterface
    public void settitle(String title) {
        callback.settitle(title);
    }

    @JavascriptInterface
    public void getbarcode() {
        callback.getbarcode();
    }

    @JavascriptInterface
    public void hidetitle() {
        callback.hidetitle();
    }

    @JavascriptInterface
    public void showtitle() {
        callback.showtitle();
    }

    @JavascriptInterface
    public void setgobackisnotclose() {
        callback.setgobackisnotclose();
    }

    @JavascriptInterface
    public void mygoback() {
        callback.mygoback();
    }

    @JavascriptInterface
    public void setbtnrightvis(String index) {
        // index selects a right-hand button; how it is parsed is up to the callback.
        callback.setbtnrightvis(index);
    }

    @JavascriptInterface
    public void setbtnrightunvis(String index) {
        callback.setbtnrightunvis(index);
    }

    @JavascriptInterface
    public void setbtnrighttitle(String index, String title) {
        callback.setbtnrighttitle(index, title);
    }

    @JavascriptInterface
    public void setbtnrighticon(String index, String iconindex) {
        callback.setbtnrighticon(index, iconindex);
    }

    @JavascriptInterface
    public void initbtnright(String vis_1, String title_1, String icon_1,
                             String vis_2, String title_2, String icon_2,
                             String vis_3, String title_3, String icon_3) {
        // Sets all three right buttons in one call, with visibility, title and icon for each, in
        // button order.
        callback.initbtnright(vis_1, title_1, icon_1, vis_2, title_2, icon_2, vis_3, title_3, icon_3);
    }

    // 支付宝支付, 结果在主线程交给页面
    @JavascriptInterface
    public void alipay(final String orderinfo) {
        // payV2 blocks until the payment ends, so it runs on a new thread; the second argument
        // asks the SDK to show its loading indicator.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Map.get gives null when the result lacks resultStatus, and the callback then
                // receives null.
                final String resultStatus = new PayTask(activity).payV2(orderinfo, true).get("resultStatus");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.alipay(resultStatus);
                    }
                });
            }
        }).start();
    }

    // 原生登录, 返回后调用 gotologin_sucess / gotologin_error
    @JavascriptInterface
    public void gotologin(String flag) {
        // The flag is kept in a global so that the code handling the login result can read it
        // after the activity returns; a second call before then overwrites it.
        ConstantValues.LFLAG = flag;
        // Request code 1 marks the login result.
        activity.startActivityForResult(new Intent(context, LoginActivity.class), 1);
    }

    // 新窗口打开页面, 返回后调用 opennewweb_callback
    @JavascriptInterface
    public void opennewweb(String url) {
        Intent intent = new Intent(context, WebMainActivity.class);
        intent.putExtra("openurl", url);
        // Request code 102; the new window gets the address in its openurl extra.
        activity.startActivityForResult(intent, 102);
    }

    // 关闭新窗口, 把结果交给打开它的页面
    @JavascriptInterface
    public void closenewweb(String result) {
        // Reusing the activity's own starting intent sends its original extras back together with
        // result.
        Intent intent = activity.getIntent();
        intent.putExtra("result", result);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    // 选择图片并上传, 返回后调用 selectimages_res
    @JavascriptInterface
    public void selectimages() {
        // Request code 103; SelectImagesActivity returns file paths in its result extra.
        activity.startActivityForResult(new Intent(context, SelectImagesActivity.class), 103);
    }

    // 选择城市, 返回后调用 getcity_callback
    @JavascriptInterface
    public void getcity() {
        // Request code 104 marks the city result.
        activity.startActivityForResult(new Intent(context, Activity01.class), 104);
    }

    // 查看图片, imageurls: 图片地址的JSON数组
    @JavascriptInterface
    public void viewimages(String imageurls, int intstartpos) throws Exception {
        // A malformed array throws JSONException out of this bridge call, and no activity is
        // started.
        JSONArray jsonarray = new JSONArray(imageurls);
        String[] urls = new String[jsonarray.length()];
        for (int i = 0; i < urls.length; i++)
            urls[i] = jsonarray.getString(i);
        Intent intent = new Intent(context, ViewImageActivity.class);
        intent.putExtra("imageurls", urls);
        // The start index is passed on unchecked.
        intent.putExtra("intstartpos", intstartpos);
        activity.startActivity(intent);
    }
}
