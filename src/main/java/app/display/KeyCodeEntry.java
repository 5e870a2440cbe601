/*
 * Immutable label and key code pair with value equality on both fields. hashCode is
 * label.hashCode() * 31 + keyCode, so equal entries hash alike.
 */
package app.display;

/**
 * Key label paired with its Android key code.
 */
public final class KeyCodeEntry {
    public final String label;
    public final int keyCode;

    public KeyCodeEntry(String label, int keyCode) {
        this.label = label;
        this.keyCode = keyCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // This entry's label must be non-null, since equals is called on it.
            return (obj instanceof KeyCodeEntry) && this.label.equals(((KeyCodeEntry) obj).label) && this.keyCode == ((KeyCodeEntry) obj).keyCode;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.keyCode) + (this.label.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Entry(label=" + this.label + ", keyCode=" + this.keyCode + ")";
    }
}
