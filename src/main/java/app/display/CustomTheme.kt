package app.display

data class CustomTheme(
    val id: String,
    val displayName: String,
    val colors: Map<String, Int>
) {
    fun toTheme(): ThemeDefinition {
        return ThemeDefinition(
            id = id,
            name = displayName,
            description = "User-defined custom theme",
            priority = 1,
            category = "User",
            colors = colors,
            sourcePath = "custom://$id"
        )
    }
}
