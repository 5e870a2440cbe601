/*
 * Starts both settings activities from launcher intents, then the overlay service, then the IME
 * input view. Each resulting view is laid out if needed, drawn into a PNG, and its visible text is
 * printed. The test fails if a screen has no text. `show` handles every screen, and `texts` walks
 * the view tree. The overlay's windows are found by comparing WindowManagerGlobal's views before
 * and after the service starts. The overlay permission is granted only after the first two screens
 * are captured, so the first overlay settings screen is the one shown without it.
 */
package com.zendevo.keyboard

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import java.io.File

/**
 * The README's start command: starts the app the way Android does, with Robolectric as the host and a second display,
 * prints what each screen shows and saves a PNG of it under target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStartTest {

    /**
     * Addresses the intent to `cls` by class name inside the test application, the same
     * MAIN/LAUNCHER shape a home screen uses to open an entry.
     */
    private fun launcher(cls: Class<*>) = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(RuntimeEnvironment.getApplication(), cls.name)

    /**
     * Walks the tree depth-first. A view that is not VISIBLE drops its whole subtree. Blank texts
     * are filtered out, so a layout holding only empty TextViews yields an empty list.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString().replace('\n', ' ')).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(name: String, view: View) {
        // A view never laid out, such as a bare service window, is measured at an exact 1080 px
        // width with unbounded height. After layout, its width is then 1080.
        if (view.width == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        // The height is raised to at least 1 because createBitmap rejects a zero dimension. A
        // zero-height view still gives a 1080x1 image.
        val bitmap = Bitmap.createBitmap(view.width, view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory. mkdirs creates target/start on the first
        // run and does nothing once it exists.
        val file = File("target/start/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val shown = texts(view)
        println("== $name (${view.width}x${view.height}, $file): ${shown.joinToString(" | ")}")
        // The emptiness check runs after the PNG is written, so a failing screen still leaves an
        // image to inspect.
        assertTrue("$name shows nothing", shown.isNotEmpty())
    }

    @Test
    fun startsSettingsScreensOverlayAndInputView() {
        val app = RuntimeEnvironment.getApplication()
        // Adds a second display, described by the qualifier string, beside the default one set by
        // @Config.
        ShadowDisplayManager.addDisplay("w800dp-h480dp")
        show("overlay_settings", Robolectric.buildActivity(OverlaySettingsActivity::class.java,
            launcher(OverlaySettingsActivity::class.java)).setup().get().window.decorView)
        show("ime_settings", Robolectric.buildActivity(ImeSettingsActivity::class.java,
            launcher(ImeSettingsActivity::class.java)).setup().get().window.decorView)

        // With the overlay permission the launcher entry starts the overlay service and closes.
        val before = WindowManagerGlobal.getInstance().windowViews.toSet()
        // Only window views absent from the snapshot taken just above count as overlay windows.
        // This keeps the windows of the two earlier activities out of the result.
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.buildActivity(OverlaySettingsActivity::class.java, launcher(OverlaySettingsActivity::class.java)).setup()
        // nextStartedService removes the entry it returns. This relaunch must therefore be the
        // first service start recorded in the test.
        val started = shadowOf(app).nextStartedService
        assertEquals(OverlayKeyboardService::class.java.name, started.component!!.className)
        // The service is built from the exact intent the activity started, so it receives the same
        // component and extras. startCommand(0, 1) passes flags 0 and start id 1.
        val overlay = Robolectric.buildService(OverlayKeyboardService::class.java, started).create().startCommand(0, 1)
        // Runs everything the service posted to the main looper, so windows added from posted work
        // exist before the window list is read.
        ShadowLooper.idleMainLooper()
        // DecorView instances are dropped so that an activity window added by the third launch is
        // not mistaken for an overlay window.
        val windows = WindowManagerGlobal.getInstance().windowViews.filter { it !in before && it.javaClass.simpleName != "DecorView" }
        assertTrue("no overlay window", windows.isNotEmpty())
        windows.forEachIndexed { i, window -> show("overlay_window_$i", window) }

        // The IME service needs no start intent. Its input view is built directly and shown
        // without being attached to a window.
        val ime = Robolectric.buildService(OverlayKeyboardImeService::class.java).create().get()
        show("ime_input_view", ime.onCreateInputView())
        // The overlay service is destroyed only after its windows have been drawn.
        overlay.destroy()
    }
}
