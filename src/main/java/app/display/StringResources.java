/*
 * Holds string resource ids as public static fields, so code can reference app names, labels,
 * credits text and URLs by field name. The fields are not final.
 */
package app.display;

public abstract class StringResources {
    public static int app_name = 2131689500;
    public static int app_name_ime = 2131689501;
    public static int app_name_overlay = 2131689502;
    public static int credits_dev = 2131689521;
    public static int credits_google_play = 2131689522;
    public static int credits_title = 2131689523;
    public static int credits_website = 2131689524;
    public static int dev_google_play_url = 2131689525;
    public static int ime_label = 2131689533;
    public static int ime_subtype_label = 2131689534;
    public static int website_url = 2131689648;
}
