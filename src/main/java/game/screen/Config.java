/*
 * Holds mutable static settings: debug and trial switches plus version, channel, model and
 * service-number strings.
 */
package game.screen;

public final class Config
{
    public static boolean debugMode = false;
    public static String versionCode = "64";
    public static String channelId = "032";
    public static String modelName = "Z600";
    public static String serviceNumber = "10086";
    public static boolean trialMode = false;
}
