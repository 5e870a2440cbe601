/*
 * Holds named int values in public static fields that are not final. The fields
 * layout_scaled_mouse, layout_scaled_trackpad and layout_trackpad also exist in ViewIds with
 * different values, so the two classes' fields are not interchangeable.
 */
package app.display;

public abstract class LayoutIds {

    public static int activity_ime = 2131427356;
    public static int activity_overlay = 2131427357;
    public static int layout_item = 2131427376;
    public static int layout_scaled_mouse = 2131427377;
    public static int layout_scaled_trackpad = 2131427378;
    public static int layout_trackpad = 2131427379;
    public static int overlay_keyboard_fullscreen = 2131427437;
    public static int spinner_dropdown_item = 2131427441;
    public static int spinner_item = 2131427442;
}
