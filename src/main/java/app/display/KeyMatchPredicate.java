/*
 * Function1 over Map.Entry objects that yields true when the entry's Integer key is null or
 * differs from keyCode. It is false only for the entry keyed by keyCode, and both modes compute
 * the same.
 */
package app.display;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class KeyMatchPredicate implements Function1<Object, Object> {

    public final int keyCode;
    public final int mode;

    public KeyMatchPredicate(int keyCode, int mode) {
        this.mode = mode;
        this.keyCode = keyCode;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        switch (mode) {
            case 0: {
                Integer code = (Integer) entry.getKey();
                // The null check comes first because the comparison unboxes code. With keyCode 29,
                // key 29 gives false, while key 30 or a null key gives true.
                return Boolean.valueOf(code == null || code != keyCode);
            }
            default: {
                Integer code = (Integer) entry.getKey();
                return Boolean.valueOf(code == null || code != keyCode);
            }
        }
    }
}
