package app.lambda

import kotlinx.coroutines.ThreadContextElement

enum class SelectorFunction(val selector: Int) : Function2<Any?, Any?, Any?> {
    COUNTER(0),
    FIRST_MATCH(1),
    IDENTITY(2);

    /**
     * Dispatch is on the selector number; any value other than 0 or 1 returns acc unchanged.
     */
    override fun invoke(acc: Any?, item: Any?): Any? = when (selector) {
        0 -> if (item is ThreadContextElement<*>) {
            val count = acc as? Int ?: 1
            if (count == 0) item else count + 1
        } else {
            acc
        }
        // Keeps a non-null accumulator. Otherwise it returns the item when it is a
        // ThreadContextElement, else null.
        1 -> acc
            ?: (item as? ThreadContextElement<*>)
        else -> acc
    }
}
