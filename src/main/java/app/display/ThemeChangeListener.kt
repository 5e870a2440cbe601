/*
 * Reacts to preference changes for a service. kind 0 treats the service as the IME and handles
 * only the "theme_ime" key. Any other kind passes every change on to
 * OverlayKeyboardService.onThemePreferenceChanged. The service must match the kind, or the cast
 * throws.
 */
package app.display

import android.app.Service
import android.content.SharedPreferences
import com.zendevo.keyboard.OverlayKeyboardImeService
import com.zendevo.keyboard.OverlayKeyboardService

class ThemeChangeListener(val service: Service, val kind: Int) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(
        prefs: SharedPreferences, key: String?
    ) {
        when (kind) {
            0 -> {
                val ime = service as OverlayKeyboardImeService
                val themeKey = "theme_" + "ime"
                when {
                    key == themeKey -> {
                        // Clearing both the name and the cached theme for IME forces a reload, and
                        // the views are rebuilt only once a keyboard view exists.
                        ThemeManager.themeNames[OverlayMode.IME] = null
                        ThemeManager.themeCache[OverlayMode.IME] = null
                        ime.keyboardView?.let { ime.setupViews(it) }
                    }
                }
            }
            else -> OverlayKeyboardService.onThemePreferenceChanged(service as OverlayKeyboardService, prefs, key)
        }
    }
}
