// Stand-in for the monitoring SDK's web-view hook, which this build cannot get (no registry here serves it).
// It does nothing.
package io.embrace.android.embracesdk;

import android.graphics.Bitmap;
import android.webkit.WebView;

public final class WebViewClientSwazzledHooks {
    private WebViewClientSwazzledHooks() {}

    public static void _preOnPageStarted(WebView view, String url, Bitmap favicon) {}
}
