package app.display

// ══════════════════════════════════════════════════════════════════════════════
// Theme system
// ══════════════════════════════════════════════════════════════════════════════

data class Theme(
    val id: String,
    val displayName: String,
    val description: String,
    val version: Int,
    val author: String,
    val colors: Map<String, Int>,     // color key → ARGB integer
    val fileName: String
) {
    /**
     * The default applies only when the token is absent.
     */
    fun getIntOrDefault(token: String, default: Int): Int = colors[token] ?: default

    /** True if the theme sets any of the known color keys but not keyBackground. */
    fun hasKeysWithoutBackground(): Boolean {
        val keyTokens = ColorMath.colorKeys
        return keyTokens.any { colors.containsKey(it) } &&
                !colors.containsKey("keyBackground")
    }
}
