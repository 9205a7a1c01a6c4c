/*
 * Callback contract that lets a host receive page progress and title updates and get or replace
 * its UploadHandler.
 */
package lornezo.utils.webtools;

import com.tencent.smtt.sdk.WebView;

public interface MWebChromeClient_Callback {
    public void onProgressChanged(WebView view, int newProgress);

    public void SetTitle(WebView view, String title);

    UploadHandler GetmUploadHandler();

    void SetmUploadHandler(UploadHandler mUploadHandler);
}
