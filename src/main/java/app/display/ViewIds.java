/*
 * Holds named int values in public static fields that are not final. The fields are declared in
 * alphabetical order, and their values rise in that same order. A new entry keeps both orders only
 * if it is placed by name and takes a value between its neighbours.
 */
package app.display;

public abstract class ViewIds {
    /**
     * The eighteen btn_ entries take consecutive values from 2131230818 to 2131230835, with none
     * skipped.
     */
    public static int btn_close_1 = 2131230818;
    public static int btn_expand = 2131230819;
    public static int btn_focus_swap = 2131230820;
    public static int btn_ime_enable = 2131230821;
    public static int btn_ime_picker = 2131230822;
    public static int btn_ime_select = 2131230823;
    public static int btn_md = 2131230824;
    public static int btn_minimize_1 = 2131230825;
    public static int btn_new_custom_layout = 2131230826;
    public static int btn_new_custom_theme = 2131230827;
    public static int btn_open_website = 2131230828;
    public static int btn_overlay_permission = 2131230829;
    public static int btn_screen_off = 2131230830;
    public static int btn_scroll_lock = 2131230831;
    public static int btn_settings = 2131230832;
    public static int btn_swap = 2131230833;
    public static int btn_swap_display = 2131230834;
    public static int btn_toggle_overlay = 2131230835;
    /**
     * Four values between btn_toggle_overlay and card_credits have no field here. The seven card_
     * entries then run consecutively up to 2131230846.
     */
    public static int card_credits = 2131230840;
    public static int card_custom_layouts = 2131230841;
    public static int card_custom_themes = 2131230842;
    public static int card_display = 2131230843;
    public static int card_layouts = 2131230844;
    public static int card_settings = 2131230845;
    public static int card_status = 2131230846;
    public static int credits_dev_text = 2131230878;
    public static int credits_header = 2131230879;
    public static int custom_layouts_container = 2131230883;
    public static int custom_layouts_header = 2131230884;
    public static int custom_themes_container = 2131230885;
    public static int custom_themes_header = 2131230886;
    public static int display_header = 2131230908;
    public static int display_info_text = 2131230909;
    /**
     * The four divider_ entries are consecutive, 2131230910 to 2131230913, directly after
     * display_info_text.
     */
    public static int divider_credits = 2131230910;
    public static int divider_display = 2131230911;
    public static int divider_howto = 2131230912;
    public static int divider_settings = 2131230913;
    public static int header_title = 2131230964;
    public static int howto_header = 2131230971;
    public static int howto_text = 2131230972;
    public static int ime_section_header = 2131230979;
    public static int ime_setup_row = 2131230980;
    public static int keyboard_content = 2131230992;
    public static int layout_category = 2131230995;
    public static int layout_checkbox = 2131230996;
    public static int layout_description = 2131230997;
    public static int layout_name = 2131230998;
    /**
     * These three names repeat LayoutIds fields of the same name but hold other values, so code
     * must name the class it means.
     */
    public static int layout_scaled_mouse = 2131230999;
    public static int layout_scaled_trackpad = 2131231000;
    public static int layout_trackpad = 2131231001;
    public static int layouts_container = 2131231002;
    public static int layouts_header = 2131231003;
    public static int main_keyboard_container = 2131231013;
    public static int main_layout = 2131231014;
    public static int main_scroll_view = 2131231015;
    public static int minimized_bar = 2131231044;
    public static int overlay_section_header = 2131231113;
    public static int overlay_status_text = 2131231114;
    public static int root_container = 2131231143;
    /**
     * The mouse and trackpad groups each list left, middle and right click, then surface, in that
     * order. Together they fill eight consecutive values starting at 2131231150.
     */
    public static int scaled_mouse_left_click = 2131231150;
    public static int scaled_mouse_middle_click = 2131231151;
    public static int scaled_mouse_right_click = 2131231152;
    public static int scaled_mouse_surface = 2131231153;
    public static int scaled_trackpad_left_click = 2131231154;
    public static int scaled_trackpad_middle_click = 2131231155;
    public static int scaled_trackpad_right_click = 2131231156;
    public static int scaled_trackpad_surface = 2131231157;
    public static int screen_off_cover = 2131231159;
    public static int settings_header = 2131231178;
    public static int spinner_theme = 2131231196;
    public static int status_header = 2131231213;
    public static int tab_bar_container = 2131231220;
    /**
     * The three tab_ entries are consecutive and end in the same three suffixes as the layout_
     * entries above.
     */
    public static int tab_scaled_mouse = 2131231221;
    public static int tab_scaled_trackpad = 2131231222;
    public static int tab_trackpad = 2131231223;
    public static int theme_description = 2131231253;
    public static int theme_label = 2131231254;
    public static int theme_value_text = 2131231255;
    public static int top_bar = 2131231263;
    public static int trackpad_surface = 2131231265;

}
