/*
 * Tests shared building blocks on their own. They cover the countdown button's timing and how it
 * pauses with a lifecycle, the creative repository's download cache and error mapping against a
 * LocalServer, and the external link handler's VIEW intent. The advance helper moves the main
 * looper clock by whole seconds, so the countdown ticks are the same on every run.
 */
package io.voodoo.adn.sdk.internal.core.shared

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.model.CountdownRenderMode
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.repository.CreativeError
import io.voodoo.adn.sdk.internal.core.shared.repository.adCreativeRepository
import io.voodoo.adn.sdk.internal.core.shared.services.ExternalLinkHandler
import io.voodoo.adn.sdk.internal.core.shared.ui.CountdownButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.utils.ApplicationContext
import io.voodoo.adn.testutil.LocalServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SharedPartsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun countdownIsClickableOnlyAtZeroAndPausesWithTheLifecycle() {
        // A minimal LifecycleOwner whose state the test sets by hand; createUnsafe builds a
        // registry that skips the main-thread checks.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry.createUnsafe(this)
            override val lifecycle: Lifecycle get() = registry
        }
        owner.registry.currentState = Lifecycle.State.RESUMED
        val button = CountdownButtonImpl(app, Robolectric.buildAttributeSet().build())
        val zone = button.findViewById<View>(R.id.adn__countdownClickZone)
        val text = button.findViewById<TextView>(R.id.adn__countdownButtonText)
        button.setOnClick { }
        button.registerLifeCycle(owner.lifecycle)
        // A 2 000 ms countdown, so one second in, the text reads "1" and the zone is not yet
        // clickable.
        button.setCountdown(2_000, CountdownRenderMode.TEXT_ICON)
        button.startCountdown()

        advance(1)
        assertEquals("1", text.text.toString())
        assertFalse(zone.isClickable)

        // Dropping to STARTED pauses the countdown: after another 5 s it still reads "1" and
        // cannot be clicked.
        owner.registry.currentState = Lifecycle.State.STARTED
        advance(5)
        assertEquals("1", text.text.toString())
        assertFalse(zone.isClickable)

        // Back in RESUMED, the remaining second runs out within 2 s; the zone becomes clickable
        // and the text is hidden.
        owner.registry.currentState = Lifecycle.State.RESUMED
        advance(2)
        assertTrue(zone.isClickable)
        assertEquals(View.GONE, text.visibility)
    }

    @Test
    fun creativeFileIsDownloadedOnceAndErrorsAreMapped() = runBlocking {
        // The repository works with the application context set here.
        ApplicationContext.update(app)
        LocalServer().use { server ->
            server.respond("/image.png", "image-bytes")
            val repository = adCreativeRepository()

            // The second request is served from the stored file: the same file comes back and the
            // server is hit only once.
            val first = repository.getCreativeFile(server.url("/image.png")) as Result.Success
            val second = repository.getCreativeFile(server.url("/image.png")) as Result.Success
            assertEquals("image-bytes", second.value.readText())
            assertEquals(first.value, second.value)
            assertEquals(1, server.hits("/image.png"))

            // A path the server does not serve maps to LoadHttpError.
            assertEquals(Result.Failure(CreativeError.LoadHttpError), repository.getCreativeFile(server.url("/missing")))
            assertEquals(Result.Failure(CreativeError.NoUrlError), repository.getCreativeFile(""))
            // getCreativeContent returns the downloaded body as text.
            assertEquals(Result.Success("image-bytes"), repository.getCreativeContent(server.url("/image.png")))
        }
    }

    @Test
    fun linkOpensInTheBrowser() {
        // Opening a link starts a VIEW intent carrying the URL, which the application's shadow
        // records.
        ExternalLinkHandler(app).open("http://127.0.0.1/landing")

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://127.0.0.1/landing", intent.dataString)
    }
}
