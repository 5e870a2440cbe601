/*
 * Immutable holder of four ints compared by value. placeDialog uses it for the left, top, right
 * and bottom overlap, in that order. equals and hashCode cover all four fields; the hash folds
 * them in order, passing 31 to HashUtil, so equal instances hash equally. toString labels the
 * fields a to d.
 */
package app.display;

public final class Quadruple {
   public final int first;
   public final int second;
   public final int third;
   public final int fourth;

   public Quadruple(int first, int second, int third, int fourth) {
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
   }

   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Quadruple)) {
         return false;
      } else {
         Quadruple quadruple = (Quadruple)other;
         if (this.first != quadruple.first) {
            return false;
         } else if (this.second != quadruple.second) {
            return false;
         } else if (this.third != quadruple.third) {
            return false;
         } else {
            return this.fourth == quadruple.fourth;
         }
      }
   }

   public final int hashCode() {
      int hash = Integer.hashCode(this.first) * 31;
      int combined = HashUtil.hashCombineInt(this.second, hash, 31);
      int combined2 = HashUtil.hashCombineInt(this.third, combined, 31);
      return Integer.hashCode(this.fourth) + combined2;
   }

   public final String toString() {
      return "Quadruple(a=" + first + ", b=" + second + ", c=" + third + ", d=" + fourth + ")";
   }
}
