// Stand-in for the X5 browser engine's WebViewClient (com.tencent.smtt.sdk, not served): Android's own.
package com.tencent.smtt.sdk;

public class WebViewClient extends android.webkit.WebViewClient {
}
