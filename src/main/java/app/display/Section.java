/*
 * Immutable pixel rectangle given as a width, a height and a top-left offset. computeSection
 * produces it, and placeOnDisplay and placeDialog copy it into window attributes. Offsets are
 * measured from the display's top-left corner, which matches the TOP|START gravity those methods
 * set. equals, hashCode and toString cover all four fields in declaration order.
 */
package app.display;

public final class Section {
   public final int width;
   public final int height;
   public final int offsetX;
   public final int offsetY;

   public Section( int width, int height, int offsetX, int offsetY) {
      this.width = width;
      this.height = height;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }

   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Section)) {
         return false;
      } else {
         Section section = (Section)other;
         if (this.width != section.width) {
            return false;
         } else if (this.height != section.height) {
            return false;
         } else if (this.offsetX != section.offsetX) {
            return false;
         } else {
            return this.offsetY == section.offsetY;
         }
      }
   }

   public final int hashCode() {
      int hash = Integer.hashCode(this.width) * 31;
      int combined = HashUtil.hashCombineInt(this.height, hash, 31);
      int combined2 = HashUtil.hashCombineInt(this.offsetX, combined, 31);
      return Integer.hashCode(this.offsetY) + combined2;
   }

   public final String toString() {
      return "Section(width=" + width + ", height=" + height + ", x=" + offsetX + ", y=" + offsetY + ")";
   }
}
