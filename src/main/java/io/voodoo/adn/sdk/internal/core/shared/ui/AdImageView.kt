/*
 * Shows an ad creative image. load fetches the file through the creative repository, decodes it on
 * the IO dispatcher and sets the bitmap, and it stores the outcome so that isLoaded can report it.
 * onMeasure then sizes the view from the bitmap's aspect ratio when one dimension is zero. destroy
 * cancels the view's main-dispatched scope.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.repository.AdCreativeRepository
import io.voodoo.adn.sdk.internal.core.shared.repository.adCreativeRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

internal class AdImageView(context: Context) : AppCompatImageButton(context), Destroyable {

  val repository: AdCreativeRepository = adCreativeRepository()
  val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

  /**
   * Null until a load completes, so isLoaded reads false before the first load and during a
   * reload.
   */
  private var loadResult: Result<Unit, String>? = null
  val isLoaded: Boolean get() = loadResult is Result.Success

  init {
    setBackgroundColor(Color.TRANSPARENT)
    adjustViewBounds = true
    scaleType = ImageView.ScaleType.FIT_CENTER
  }

  override fun destroy() {
    scope.cancel()
  }

  fun setTag(key: String) {
    return super.setTag(key)
  }

  suspend fun load(url: String): Result<Unit, String> {
    loadResult = null
    loadResult = try {
      val file = repository.getCreativeFile(url) as? Result.Success
        ?: return Result.Failure("loadImageError").also {
          loadResult = it
        }

      // A failed decode yields null and is reported as a decode error
      withContext(Dispatchers.IO) {
        BitmapFactory.decodeFile(file.value.absolutePath)
      }!!.apply {
        setImageBitmap(this)
      }

      Result.Success(Unit)
    } catch (e: Throwable) {
      Result.Failure("decodeImageError")
    }

    // Not null here, because both the try branch and the catch branch assign it.
    return loadResult!!
  }

  fun show() {
    visibility = VISIBLE
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    try {
      val drawable = drawable
      if (drawable == null) {
        setMeasuredDimension(0, 0)
      } else {
        val wSize = MeasureSpec.getSize(widthMeasureSpec)
        val hSize = MeasureSpec.getSize(heightMeasureSpec)
        // When one side is zero, the other side is scaled by the drawable's ratio. A width of 300
        // and a 200x100 drawable give a height of 300*100/200 = 150.
        if (hSize == 0 && wSize == 0) setMeasuredDimension(wSize, hSize)
        else if (hSize == 0) setMeasuredDimension(
          wSize,
          wSize * drawable.intrinsicHeight / drawable.intrinsicWidth
        )
        else if (wSize == 0) setMeasuredDimension(
          hSize * drawable.intrinsicWidth / drawable.intrinsicHeight,
          hSize
        )
        else setMeasuredDimension(wSize, hSize)
      }
    } catch (_: Throwable) {
      // Any exception, such as dividing by a zero intrinsic size, falls back to default measuring.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
  }
}
