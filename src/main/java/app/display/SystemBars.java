/*
 * Immutable pixel sizes of the system bars and cutouts on each side of the screen.
 * getSystemBarInsets returns them, and computeSection and placeDialog read them. The constructor
 * takes top, bottom, left, right. That order differs from the left, top, right, bottom order of
 * placeDialog's Quadruple, so take care when moving values between them. Equality and hashing
 * cover all four fields.
 */
package app.display;

public final class SystemBars {
   public final int top;
   public final int bottom;
   public final int left;
   public final int right;

   public SystemBars(int top, int bottom, int left, int right) {
      this.top = top;
      this.bottom = bottom;
      this.left = left;
      this.right = right;
   }

   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SystemBars)) {
         return false;
      } else {
         SystemBars bars = (SystemBars)other;
         if (this.top != bars.top) {
            return false;
         } else if (this.bottom != bars.bottom) {
            return false;
         } else if (this.left != bars.left) {
            return false;
         } else {
            return this.right == bars.right;
         }
      }
   }

   public final int hashCode() {
      int hash = Integer.hashCode(this.top) * 31;
      int combined = HashUtil.hashCombineInt(this.bottom, hash, 31);
      int combined2 = HashUtil.hashCombineInt(this.left, combined, 31);
      return Integer.hashCode(this.right) + combined2;
   }

   public final String toString() {
      int top = this.top;
      int bottom = this.bottom;
      int left = this.left;
      int right = this.right;
      return "SystemBars(top=" + top + ", bottom=" + bottom + ", left=" + left + ", right=" + right + ")";
   }
}
