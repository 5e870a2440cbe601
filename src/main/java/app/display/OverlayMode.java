/*
 * The two ways the keyboard is hosted, each carrying a lowercase label string.
 */
package app.display;

public enum OverlayMode {
    OVERLAY("overlay"),
    IME("ime");

    public final String label;

    OverlayMode(String str) {
        this.label = str;
    }
}
