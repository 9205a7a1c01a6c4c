// Stand-in for the X5 browser engine's WebChromeClient (com.tencent.smtt.sdk, not served): Android's own.
package com.tencent.smtt.sdk;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
