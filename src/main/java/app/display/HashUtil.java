/*
 * Small static helpers: two hash-combining steps of the form (hash + seed) * multiplier, a map put
 * that unboxes an Integer, and a decrement that rejects zero.
 */
package app.display;

import java.util.LinkedHashMap;

public abstract class HashUtil {
    public static int hashCombineInt(int i, int i2, int i3) {
        // Integer.hashCode(i) is i itself, so (3, 5, 31) gives (3 + 5) * 31 = 248.
        return (Integer.hashCode(i) + i2) * i3;
    }

    public static int hashCombineString(String str, int i, int i2) {
        return (str.hashCode() + i) * i2;
    }

    public static void putIntValue(Integer num, LinkedHashMap linkedHashMap, String str) {
        linkedHashMap.put(str, num.intValue());
    }

    public static int decrementChecked(int i) {
        if (i == 0) {
            throw null;
        }
        return i - 1;
    }
}
