/*
 * Adapts a Kotlin Function1 to java.util.function.Predicate by invoking the function and unboxing
 * its result; both modes behave the same.
 */
package app.display;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

public final class FunctionPredicate implements Predicate {

    public final Function1 function;
    public final int mode;

    public FunctionPredicate(Function1 function, int mode) {
        this.mode = mode;
        this.function = function;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        switch (mode) {
            case 0:
                // The function must return a non-null Boolean, or the cast or the unboxing throws.
                return ((Boolean) function.invoke(obj)).booleanValue();
            default:
                return ((Boolean) function.invoke(obj)).booleanValue();
        }
    }
}
