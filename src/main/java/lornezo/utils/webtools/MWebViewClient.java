/*
 * Forwards page start, finish and resource-load events to MWebViewClient_Callback after the base
 * client has handled each, with the view cast to the smtt WebView.
 */
package lornezo.utils.webtools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 页面开始/结束加载交给callback(显示/隐藏loading); 设置了client, 链接就在本WebView中打开
 */
public class MWebViewClient extends WebViewClient {
    private MWebViewClient_Callback callback;

    /**
     * Only the callback is kept; the other arguments are unused.
     */
    public MWebViewClient(WebView webView, Context context, Activity activity, MWebViewClient_Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        callback.onPageStarted((WebView) view, url, favicon);
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        super.onPageFinished(view, url);
        callback.onPageFinished((WebView) view, url);
    }

    @Override
    public void onLoadResource(android.webkit.WebView view, String url) {
        super.onLoadResource(view, url);
        callback.onLoadResource((WebView) view, url);
    }
}
