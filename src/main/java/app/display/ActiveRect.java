/*
 * Immutable rectangle of four float edges, produced by KeyboardGeometry.computeTargetBounds and
 * read by OverlayMaskView to shade and outline the active area.
 */
package app.display;

public final class ActiveRect {
    public final float bottom;
    public final float left;
    public final float right;
    public final float top;

    /**
     * Arguments run left, top, right, bottom, which is not the order the fields are declared in.
     */
    public ActiveRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Float.compare makes two NaN edges equal to each other and makes 0.0f unequal to -0.0f.
     */
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof ActiveRect)) {
                return false;
            }
            ActiveRect rect = (ActiveRect) other;
            if (Float.compare(this.left, rect.left) != 0) {
                return false;
            }
            if (Float.compare(this.top, rect.top) != 0) {
                return false;
            }
            if (Float.compare(this.right, rect.right) != 0) {
                return false;
            }
            return Float.compare(this.bottom, rect.bottom) == 0;
        }
        return true;
    }

    public final int hashCode() {
        // Float.hashCode agrees with Float.compare on equality, so equal rectangles hash alike;
        // each step multiplies by 31 before adding the next edge.
        int result = Float.hashCode(this.left) * 31;
        result = (Float.hashCode(this.top) + result) * 31;
        result = (Float.hashCode(this.right) + result) * 31;
        return Float.hashCode(this.bottom) + result;
    }

    public final String toString() {
        return "ActiveRect(left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ")";
    }
}
