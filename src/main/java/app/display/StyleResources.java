/*
 * Holds style resource ids for key, tab button and app theme styles as public static, non-final
 * fields, referenced by name.
 */
package app.display;

public abstract class StyleResources {
    public static int Key = 2131755298;
    public static int Key_Action = 2131755299;
    public static int Key_Modifier = 2131755300;
    public static int Key_ModifierSmall = 2131755301;
    public static int Key_Special = 2131755302;
    public static int TabButton = 2131755416;
    public static int TabButton_Action = 2131755417;
    public static int Theme_ZendeVoKeyboard = 2131755566;
}
