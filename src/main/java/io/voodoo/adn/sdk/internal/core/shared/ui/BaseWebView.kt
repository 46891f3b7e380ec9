/*
 * Loads ad content into a WebView and lets callers suspend until the page reports success or
 * failure. load chooses URL or HTML loading. Each path sets the client's wrapper wait before
 * loading and then waits on a state flow, which the onLoadSuccess and onLoadError callbacks fill
 * in. A null value in that flow means the current load is still pending.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.services.isHttpUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * The view is built on the application context, so it holds no reference to an Activity.
 */
internal abstract class BaseWebView(context: Context) : WebView(context.applicationContext), WebClientListener {

  private val loadResult = MutableStateFlow<Result<Unit, String>?>(null)

  companion object {
    const val DEFAULT_BASE_URL = "https://appassets.androidplatform.net"
    const val TAG = "WebView"
  }

  abstract val webClient: BaseWebViewClient

  @SuppressLint("SetJavaScriptEnabled")
  fun enableJavaScript() {
    settings.apply {
      javaScriptEnabled = true
      domStorageEnabled = true
      allowFileAccess = false
      allowContentAccess = false
    }
  }

  fun setAutoPlayMediaEnabled(enabled: Boolean) {
    settings.mediaPlaybackRequiresUserGesture = !enabled
  }

  suspend fun load(content: String): Result<Unit, String> {
    // Resetting to null makes the following wait ignore the result of any earlier load.
    loadResult.value = null
    Log.d(TAG, "load: $content")
    // WebView calls must run on the main thread, so the load is dispatched there.
    return withContext(Dispatchers.Main) {
      if (isHttpUrl(content)) {
        loadUrlContent(content)
      } else {
        loadHtmlContent(content)
      }
    }
  }

  internal suspend fun loadUrlContent(url: String): Result<Unit, String> {
    // URL pages report success from onPageFinished, because no wrapper callback is expected.
    webClient.setWaitForWrapperLoadEnabled(false)
    loadUrl(url)
    return observeLoadResult()
  }

  internal suspend fun loadHtmlContent(html: String): Result<Unit, String> {
    // Waits for the wrapper callback only when the HTML contains the wrapper success marker.
    webClient.setWaitForWrapperLoadEnabled(html)
    loadDataWithDefaultBaseUrl(html)
    return observeLoadResult()
  }

  /**
   * Suspends until a load success or error has been reported.
   */
  private suspend fun observeLoadResult(): Result<Unit, String> {
    return loadResult.filterNotNull().first()
  }

  private fun loadDataWithDefaultBaseUrl(data: String) {
    try {
      // The https base URL gives the HTML a web origin instead of about:blank.
      loadDataWithBaseURL(DEFAULT_BASE_URL, data, "text/html", "utf-8", null)
    } catch (e: Throwable) {
      Log.e(TAG, e.toString())
    }
  }

  fun sendJs(js: String) {
    loadUrl("javascript:$js")
  }

  fun setZoomEnabled(enabled: Boolean) {
    scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
    isHorizontalScrollBarEnabled = enabled
    isVerticalScrollBarEnabled = enabled
    isScrollContainer = enabled
    settings.setSupportZoom(enabled)
  }

  override fun destroy() {
    (parent as? ViewGroup)?.removeView(this)
    removeAllViews()
    // A plain client replaces the current one, so later page callbacks no longer reach this view's
    // load result.
    webViewClient = WebViewClientCompat()
    super.destroy()
  }

  override fun shouldOverrideUrlLoading(uri: Uri) = false

  override fun onLoadSuccess() {
    // A reported error wins over a later success, such as onPageFinished arriving after a failure.
    if (loadResult.value is Result.Failure<String>) return
    loadResult.value = Result.Success(Unit)
    Log.d(TAG, "onLoadSuccess")
  }

  override fun onLoadError(error: String) {
    loadResult.value = Result.Failure(error)
    Log.d(TAG, "onLoadError")
  }
}
