package app.display;

public abstract class IconIds {

    /**
     * Launcher icon resource ids; values must match the generated ones.
     */
    public static int ic_launcher = 2131558400;
    public static int ic_launcher_foreground = 2131558401;
    public static int ic_launcher_round = 2131558402;
}
