package app.display

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.ceil

/**
 * `actionType` is one of "normal", "modifier", "special" or "action".
 */
data class CustomButton(
    val row: Int,
    val col: Int,
    val width: Int,
    val widthF: Float,
    val actionType: String,
    val keyCode: Int,
    val modifiers: List<String>,
    val text: String,
    val delayMs: Int,
    val label: String,
    val shiftLabel: String,
    val appearance: String,
    val repeatable: Boolean,
    val mouseButton: Int,
) {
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
        // The modifiers list is stored as a JSON array of strings.
        put("modifiers", JSONArray(modifiers))
        put("text", text)
        put("delayMs", delayMs)
        put("label", label)
        put("shiftLabel", shiftLabel)
        put("appearance", appearance)
        put("repeatable", repeatable)
        put("mouseButton", mouseButton)
    }

    companion object {
        val MODIFIER_TYPES = listOf("normal", "modifier", "special", "action")
    }
}
