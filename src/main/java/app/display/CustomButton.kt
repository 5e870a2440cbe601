package app.display

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.ceil

/**
 * `appearance` is one of [MODIFIER_TYPES]; `actionType` is "empty", "key", "combo", "text",
 * "modifier", "caps_lock", "shift_fn" or "mouse_click". `modifiers` holds Android key codes.
 */
data class CustomButton(
    @JvmField val row: Int,
    @JvmField val col: Int,
    @JvmField val width: Int,
    @JvmField val widthF: Float,
    @JvmField val actionType: String,
    @JvmField val keyCode: Int,
    @JvmField val modifiers: List<Int>,
    @JvmField val text: String,
    @JvmField val delayMs: Int,
    @JvmField val label: String,
    @JvmField val shiftLabel: String,
    @JvmField val appearance: String,
    @JvmField val repeatable: Boolean,
    @JvmField val mouseButton: Int,
) {
    /** Second names that callers read: Java reads `column` as a field. */
    @JvmField val column: Int = col
    val widthFactor: Float get() = widthF
    val colSpan: Int get() = span
    val type: String get() = actionType

    // Number of grid columns the button occupies; falls back to [width] when [widthF] is not positive.
    val span: Int
        get() {
            // widthF wins whenever it is positive; otherwise width is used, raised to at least 1,
            // so a zero or negative width still gives a usable span.
            val factor = if (widthF > 0f) widthF else width.toFloat().coerceAtLeast(1f)
            // Fractions round up: widthF 1.5 gives span 2, and widthF 0.4 gives 1. The result is
            // never below 1.
            return ceil(factor.toDouble()).toInt().coerceAtLeast(1)
        }

    fun toJson(): JSONObject = JSONObject().apply {
        put("row", row)
        put("col", col)
        put("width", width)
        put("widthF", widthF)
        put("actionType", actionType)
        put("keyCode", keyCode)
        // The modifiers list is stored as a JSON array of key codes.
        put("modifiers", JSONArray(modifiers))
        put("text", text)
        put("delayMs", delayMs)
        put("label", label)
        put("shiftLabel", shiftLabel)
        put("appearance", appearance)
        put("repeatable", repeatable)
        put("mouseButton", mouseButton)
    }

    fun toJsonString(): String = toJson().toString()

    companion object {
        @JvmField val MODIFIER_TYPES = listOf("normal", "modifier", "special", "action")
    }
}
