/**
 * State of the in-game menu that the # key cycles (Hero.chooseAction writes it, the HUD reads it).
 */
public final class GameMenu {
    /**
     * Starts at 0; this class only holds the value and never changes it.
     */
    public static int focusIndex;
    /** The hotkey bar is shown. */
    public static boolean showHotkeys = true;
    /** The heroes' HP and MP bars are shown. */
    public static boolean showBars = true;
    /** The level and experience line is shown. */
    public static boolean showLevel;
    public static boolean cheatEnabled;
}
