/*
 * Handles the confirm button of a delete dialog. kind 0 treats target as a CustomTheme and any
 * other kind as a CustomLayout. The matching entry is removed from storage, the settings screen is
 * rebuilt, and a running overlay service is stopped and restarted 200 ms later so it reloads its
 * data.
 */
package app.display

import android.content.DialogInterface
import android.os.Handler

/** Deletes a custom theme or layout when the dialog button is clicked. */
class DeleteClickListener(
    val host: SettingsActivity,
    val target: Any,
    val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                // target must match kind, or the cast throws.
                val id = (target as CustomTheme).id
                // Every stored theme with this id is removed. If none matches, the same list is
                // written back.
                val remaining = ThemeStorage.loadCustomThemes(host).filter { it.id != id }
                ThemeStorage.saveCustomThemes(host, ArrayList(remaining))
                // Cached themes are dropped so the deleted theme is not served from memory.
                ThemeManager.clearCache()

                host.buildCustomThemes(); host.setupThemePicker(); host.applyThemeColors()
                if (ServiceHolder.isServiceRunning()) {
                    ServiceHolder.stopOverlayService()
                    Handler(host.mainLooper).postDelayed(ServiceStarter(host, 7), 200L)
                }
            }
            else -> {
                val customLayout = target as CustomLayout
                val em = host.getCurrentMode()
                val id = customLayout.id
                // Layouts are stored per mode, so the delete applies to the current mode's list.
                val remaining = LayoutRepository.loadCustomLayouts(host, em).filter { it.id != id }
                LayoutRepository.saveCustomLayouts(host, em, ArrayList(remaining))
                host.buildCustomLayouts()
                // Only OVERLAY mode restarts the service after a layout delete.
                if (host.getCurrentMode() == OverlayMode.OVERLAY) {
                    if (ServiceHolder.isServiceRunning()) {
                        ServiceHolder.stopOverlayService()
                        Handler(host.mainLooper).postDelayed(ServiceStarter(host, 6), 200L)
                    }
                }
            }
        }
    }
}
