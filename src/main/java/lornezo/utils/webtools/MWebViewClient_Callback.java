/*
 * Callback contract that tells a host when a page starts, when it finishes and when each resource
 * loads.
 */
package lornezo.utils.webtools;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;

public interface MWebViewClient_Callback {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    public void onLoadResource(WebView view, String url);
}
