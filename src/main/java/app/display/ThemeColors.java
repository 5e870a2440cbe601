/*
 * Builds the colours the app draws with from a theme's map of named roles. A fixed default palette
 * fills any role the theme leaves out. The constructor then derives hint, header, divider,
 * category and key colours from the merged roles, using static helpers that mix two colours,
 * lighten or darken one, judge darkness by luminance and swap text that would not stand out.
 */
package app.display;

import android.graphics.Color;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Default theme palette plus the colour math used on it. An instance is one theme's resolved palette.
 */
public class ThemeColors {

    /**
     * Holds the same fourteen role names, in the same order, as the default map. Arrays.asList
     * returns a fixed-size list, so adding or removing throws.
     */
    public static final List<String> colorKeys = Arrays.asList(new String[]{"background", "surface", "keyFill", "textPrimary", "textSecondary", "accent", "accentText", "modifierAccent", "modifierAccentText", "actionAccent", "actionAccentText", "specialAccent", "specialAccentText", "rippleAccent"});
    /**
     * Each constructor copies this map, so changing an entry here alters the defaults of palettes
     * built afterwards but not of existing ones.
     */
    public static final LinkedHashMap<String, Integer> colors;

    static {
        Pair[] entries = new Pair[]{new Pair<>("background", Color.parseColor("#1E1E2E")), new Pair<>("surface", Color.parseColor("#2D2D44")), new Pair<>("keyFill", Color.parseColor("#3D3D5C")), new Pair<>("textPrimary", Color.parseColor("#FFFFFF")), new Pair<>("textSecondary", Color.parseColor("#A0A0B8")), new Pair<>("accent", Color.parseColor("#7C7CFF")), new Pair<>("accentText", Color.parseColor("#FFFFFF")), new Pair<>("modifierAccent", Color.parseColor("#8A5C8A")), new Pair<>("modifierAccentText", Color.parseColor("#FFFFFF")), new Pair<>("actionAccent", Color.parseColor("#5C8A8A")), new Pair<>("actionAccentText", Color.parseColor("#FFFFFF")), new Pair<>("specialAccent", Color.parseColor("#5C5C8A")), new Pair<>("specialAccentText", Color.parseColor("#D0D0E0")), new Pair<>("rippleAccent", Color.parseColor("#7C7CFF"))};
        LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(entries.length));
        for (int i = 0; i < entries.length; i++) {
            Pair entry = entries[i];
            map.put(entry.getFirst(), entry.getSecond());
        }
        colors = map;
    }

    /**
     * A resolved palette (ThemeManager.loadTheme): the 14 roles, defaults filling those a theme
     * lacks, and the colours the screens read. Names that stand for one colour share one value.
     */
    public final Map<String, Integer> roles;
    // Settings screens and editors
    public final int background, bg, cardBackground, accent, checkedTint, primaryText, textPrimary, text,
            bodyText, textSecondary, uncheckedTint, hint, textHint, headerText, divider, disabledText,
            categoryBackground, categoryText, btnNormal;
    // Keyboards: a highlighted key's text, fill and border
    public final int textColor, accentTextColor, fillColor, accentColor, borderColor, keyColor;

    public ThemeColors(Map<String, Integer> themeRoles) {
        LinkedHashMap<String, Integer> merged = new LinkedHashMap<>(colors);
        // Theme values replace defaults in place and keep the default key order; theme keys
        // outside the fourteen roles are added at the end.
        merged.putAll(themeRoles);
        roles = merged;
        background = bg = merged.get("background");
        cardBackground = merged.get("surface");
        accent = checkedTint = merged.get("accent");
        primaryText = textPrimary = text = merged.get("textPrimary");
        bodyText = textSecondary = uncheckedTint = merged.get("textSecondary");
        // With the defaults, body text A0A0B8 moved 35 percent toward 1E1E2E gives a red channel
        // of 160*0.65 + 30*0.35 = 114.5, truncated to 114.
        hint = textHint = blend(bodyText, background, 0.35F);
        // The accent, lightened on a dark page and darkened on a light one.
        headerText = tint(accent, isDark(background) ? 0.35F : -0.35F);
        divider = blend(cardBackground, bodyText, 0.3F);
        disabledText = blend(primaryText, background, 0.5F);
        categoryBackground = blend(cardBackground, accent, 0.25F);
        // With the defaults, headerText is A9A9FF, the accent's channel of 124 raised by 131*0.35
        // to 169. Its luminance of about 0.44 counts as dark, so on the dark category background
        // the text becomes white.
        categoryText = contrastFor(headerText, categoryBackground);
        btnNormal = borderColor = keyColor = merged.get("keyFill");
        fillColor = accentColor = accent;
        textColor = accentTextColor = contrastFor(merged.get("accentText"), accent);
    }

    /**
     * A non-negative by moves each RGB channel that fraction of the way to 255, and a negative one
     * scales it by 1+by toward 0; alpha is kept. A channel of 100 becomes 177 at 0.5 and 50 at
     * -0.5.
     */
    public static int tint(int colorInt, float by) {
        int alpha = Color.alpha(colorInt);
        if (by >= 0.0F) {
            int r = RangesKt.coerceIn((int) ((float) Color.red(colorInt) + ((float) (255 - Color.red(colorInt))) * by), 0, 255);
            int g = RangesKt.coerceIn((int) ((float) Color.green(colorInt) + ((float) (255 - Color.green(colorInt))) * by), 0, 255);
            return Color.argb(alpha, r, g, RangesKt.coerceIn((int) ((float) Color.blue(colorInt) + ((float) (255 - Color.blue(colorInt))) * by), 0, 255));
        } else {
            float factor = 1.0F + by;
            return Color.argb(alpha, RangesKt.coerceIn((int) ((float) Color.red(colorInt) * factor), 0, 255), RangesKt.coerceIn((int) ((float) Color.green(colorInt) * factor), 0, 255), RangesKt.coerceIn((int) ((float) Color.blue(colorInt) * factor), 0, 255));
        }
    }

    /**
     * Keeps colorInt when it and the background fall on different sides of the isDark test. When
     * both are dark it returns white, and when both are light it returns 1A1A2E.
     */
    public static int contrastFor(int colorInt, int backgroundColor) {
        boolean bgDark = isDark(backgroundColor);
        boolean fgDark = isDark(colorInt);
        if (bgDark == fgDark) {
            return Color.parseColor(bgDark ? "#FFFFFF" : "#1A1A2E");
        }
        return colorInt;
    }

    /**
     * Weights the linearised channels by 0.2126, 0.7152 and 0.0722 and calls a colour dark below
     * 0.45, ignoring alpha. Mid grey 808080 scores about 0.22, so it counts as dark.
     */
    public static boolean isDark(int color) {
        float rf = Color.red(color) / 255.0F;
        float gf = Color.green(color) / 255.0F;
        float bf = Color.blue(color) / 255.0F;
        float lum = 0.2126F * toLinear(rf) + 0.7152F * toLinear(gf) + 0.0722F * toLinear(bf);
        return lum < 0.45F;
    }

    /**
     * Applies the sRGB transfer curve to a channel in 0 to 1: a straight division by 12.92 up to
     * 0.03928, and the 2.4 power curve above that.
     */
    public static float toLinear(float channel) {
        return channel <= 0.03928F ? channel / 12.92F : (float) Math.pow((channel + 0.055F) / 1.055F, 2.4);
    }

    /**
     * Moves color1 that ratio of the way toward color2 on every channel, alpha included, so 0
     * returns color1 and 1 returns color2. Ratio is capped at 1, and each channel is clamped to 0
     * to 255.
     */
    public static int blend(int color1, int color2, float ratio) {
        float r = RangesKt.coerceAtMost(ratio, 1.0F);
        float inv = 1.0F - r;
        int a = RangesKt.coerceIn((int) ((float) Color.alpha(color2) * r + (float) Color.alpha(color1) * inv), 0, 255);
        int rc = RangesKt.coerceIn((int) ((float) Color.red(color2) * r + (float) Color.red(color1) * inv), 0, 255);
        int gc = RangesKt.coerceIn((int) ((float) Color.green(color2) * r + (float) Color.green(color1) * inv), 0, 255);
        return Color.argb(a, rc, gc, RangesKt.coerceIn((int) ((float) Color.blue(color2) * r + (float) Color.blue(color1) * inv), 0, 255));
    }

    /**
     * Sets the hue outright and lifts saturation below 0.4 to 0.6. Value is kept within 0.4 to 0.6
     * when dark is true, or at least 0.7 otherwise. For example, white with hue 120 and dark false
     * becomes 66FF66.
     */
    public static int adjustHsv(int colorInt, float hue, boolean dark) {
        float[] hsv = new float[3];
        Color.colorToHSV(colorInt, hsv);
        hsv[0] = hue;
        if (hsv[1] < 0.4F) hsv[1] = 0.6F;
        if (dark) {
            if (hsv[2] > 0.6F) hsv[2] = 0.6F;
            if (hsv[2] < 0.4F) hsv[2] = 0.4F;
        } else {
            if (hsv[2] < 0.7F) hsv[2] = 0.7F;
        }
        return Color.HSVToColor(Color.alpha(colorInt), hsv);
    }
}
