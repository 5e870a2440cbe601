package app.display

// ══════════════════════════════════════════════════════════════════════════════
// Theme system
// ══════════════════════════════════════════════════════════════════════════════

data class Theme(
    @JvmField val id: String,
    @JvmField val displayName: String,
    @JvmField val description: String,
    @JvmField val version: Int,
    @JvmField val author: String,
    @JvmField val colors: Map<String, Int>,     // color key → ARGB integer
    @JvmField val fileName: String
) {
    /**
     * The default applies only when the token is absent.
     */
    fun getIntOrDefault(token: String, default: Int): Int = colors[token] ?: default

    /** True if the theme sets any of the known color keys but not keyBackground. */
    fun hasKeysWithoutBackground(): Boolean {
        val keyTokens = ThemeColors.colorKeys
        return keyTokens.any { colors.containsKey(it) } &&
                !colors.containsKey("keyBackground")
    }
}
