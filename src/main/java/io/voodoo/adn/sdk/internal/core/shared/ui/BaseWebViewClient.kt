/*
 * Turns WebView page events into load success or error callbacks for a WebClientListener. For
 * plain pages, onPageFinished signals success. For HTML that waits on a wrapper, the outcome comes
 * only from navigation to a URL matched by isAdn, whose host names the result. Render process loss
 * and received errors are reported as load errors.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat
import io.embrace.android.embracesdk.WebViewClientSwazzledHooks
import io.voodoo.adn.sdk.internal.core.shared.services.isAdn

internal open class BaseWebViewClient(
  private val listener: WebClientListener,
) : WebViewClientCompat() {
  companion object {
    private const val TAG = "WebView"
    private const val AD_WEBVIEW_ERROR = "AdWebViewError"
    private const val AD_WEBVIEW_PROCESS_GONE_ERROR = "AdWebViewProcessGoneError"
    private const val HTML_WRAPPER_ERROR = "HtmlWrapperError"
    private const val HTML_WRAPPER_UNKNOWN_COMMAND = "HtmlWrapperUnknownCommand"
    private const val WRAPPER_ERROR = "wrapper-error"
    private const val WRAPPER_SUCCESS = "wrapper-success"
  }

  /**
   * Set before each load. While it is true, onPageFinished does not report success.
   */
  private var waitForWrapperLoad: Boolean = false

  override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
    WebViewClientSwazzledHooks._preOnPageStarted(view, url, favicon)
    super.onPageStarted(view, url, favicon)
  }

  override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
    try {
      val uri = request.url
      // Matched URLs are consumed and never loaded, and their host is read as a wrapper command.
      if (isAdn(uri)) {
        uri.onWrapperComplete()
        true
      } else {
        listener.shouldOverrideUrlLoading(request.url)
      }
    } catch (e: Exception) {
      // On any exception, the WebView is left to load the URL itself.
      false
    }

  override fun onPageFinished(view: WebView, url: String?) {
    super.onPageFinished(view, url)
    if (waitForWrapperLoad) return
    listener.onLoadSuccess()
  }

  override fun onRenderProcessGone(
    view: WebView,
    detail: RenderProcessGoneDetail
  ): Boolean {
    listener.onLoadError(AD_WEBVIEW_PROCESS_GONE_ERROR)
    Log.e(TAG, AD_WEBVIEW_PROCESS_GONE_ERROR)
    // Returning true tells the WebView the loss was handled, so the app process is not terminated.
    return true
  }

  @Deprecated(
    message = "Deprecated in Android API 23",
    replaceWith = ReplaceWith("onReceivedError(view, request, error)")
  )
  override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
    super.onReceivedError(view, errorCode, description, failingUrl)
    listener.onLoadError(AD_WEBVIEW_ERROR)
    Log.d(TAG, "onReceivedError : $description")
  }

  private fun Uri.onWrapperComplete() {
    Log.d(TAG, "Html Wrapper Complete : $this")
    when (host) {
      WRAPPER_ERROR -> listener.onLoadError(HTML_WRAPPER_ERROR)
      // For example, a host of wrapper-success reports success. Any host other than the two
      // markers is reported as an unknown-command error.
      WRAPPER_SUCCESS -> listener.onLoadSuccess()
      else -> listener.onLoadError(HTML_WRAPPER_UNKNOWN_COMMAND)
    }
  }

  fun setWaitForWrapperLoadEnabled(html: String) {
    // True when the HTML text contains the wrapper-success marker anywhere.
    waitForWrapperLoad = html.contains(WRAPPER_SUCCESS)
  }

  fun setWaitForWrapperLoadEnabled(enabled: Boolean) {
    waitForWrapperLoad = enabled
  }
}
