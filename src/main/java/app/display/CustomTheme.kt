package app.display

data class CustomTheme(
    @JvmField val id: String,
    @JvmField val displayName: String,
    @JvmField val colors: Map<String, Int>
) {
    fun toTheme(): Theme {
        return Theme(
            id = id,
            displayName = displayName,
            description = "User-defined custom theme",
            version = 1,
            author = "User",
            colors = colors,
            fileName = "custom://$id"
        )
    }
}
