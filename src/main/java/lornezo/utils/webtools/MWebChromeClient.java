/*
 * Chrome client that relays loading progress and page titles to MWebChromeClient_Callback and
 * answers page file inputs by building an UploadHandler. The handler reaches the callback before
 * the chooser opens, so the host can route the later activity result to it. Returning true commits
 * the client to answering the file callback.
 */
package lornezo.utils.webtools;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 进度和标题交给callback, 页面选择文件时由UploadHandler打开选择器
 */
public class MWebChromeClient extends WebChromeClient {
    private Activity activity;
    private MWebChromeClient_Callback callback;

    /**
     * webView and context are accepted but not kept.
     */
    public MWebChromeClient(WebView webView, Context context, Activity activity, MWebChromeClient_Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        callback.onProgressChanged((WebView) view, newProgress);
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView view, String title) {
        callback.SetTitle((WebView) view, title);
    }

    @Override
    public boolean onShowFileChooser(android.webkit.WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        UploadHandler uploadHandler = new UploadHandler(activity, filePathCallback);
        callback.SetmUploadHandler(uploadHandler);
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        // Only the first accepted type is used; an empty list becomes "", which UploadHandler
        // widens to any type.
        uploadHandler.openFileChooser(acceptTypes.length > 0 ? acceptTypes[0] : "", fileChooserParams.isCaptureEnabled());
        return true;
    }
}
