/*
 * Holds game options as public fields with defaults. init reads them once through SettingsReader
 * into a static instance, and inst returns it, which is null until init succeeds. Ini keys must
 * match the field names exactly.
 */
package unearth;

/**
 * Game settings that are changed in the data/settings.ini file.
 */
public class Settings {
    private static Settings settings;

    public boolean skipIntro;
    public boolean debugText;
    public boolean debugFov;
    public boolean debugInput = true;
    public boolean debugSprites;
    public boolean enableMusic = true;
    public boolean enableSound = true;
    public boolean logToFile;
    public String startRoom = "level01-room01";
    public int fatFinger;
    public int maxFps = 10000;
    public boolean vsync = false;
    public boolean enableGamepad = true;
    public int gamepadWalkStick = 0;
    /**
     * Left at '\0' by default, which matches no case in Log.isLevel, so the default Info level
     * applies.
     */
    public char logLevel;
    public boolean enableSave = true;
    public boolean enableLives = true;
    public boolean godMode;

    public static void init() throws UnearthException {
        SettingsReader reader = new SettingsReader();
        try {
            // Any reader failure, including an unknown key or bad number, is wrapped, and settings
            // keeps its previous value.
            settings = reader.read();
        } catch (Exception e) {
            throw new UnearthException("failed to load settings", e);
        }
    }

    public static Settings inst() {
        return settings;
    }
}
