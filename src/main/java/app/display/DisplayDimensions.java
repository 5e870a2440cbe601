/*
 * Immutable width and height pair with value equality: two instances are equal when both fields
 * match. hashCode mixes both fields, so equal pairs hash alike.
 */
package app.display;

/**
 * Width and height of a display.
 */
public final class DisplayDimensions {
    public final int width;
    public final int height;

    public DisplayDimensions(int i, int i2) {
        this.width = i;
        this.height = i2;
    }

    @Override
    public final boolean equals(Object obj) {

        // The same reference is equal at once, without the field checks.
        if (this != obj) {
            if (!(obj instanceof DisplayDimensions)) {
                return false;
            }
            DisplayDimensions other = (DisplayDimensions) obj;
            if (this.width != other.width) {
                return false;
            }
            if (this.height != other.height) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // For example, width 1080 and height 2400 give 1080 * 31 + 2400 = 35880.
        return Integer.hashCode(this.height) + (Integer.hashCode(this.width) * 31);
    }

    @Override
    public final String toString() {
        return "DisplayDimensions(width=" + this.width + ", height=" + this.height + ")";
    }
}
