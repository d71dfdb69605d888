package lib.sdk.core.config;

/**
 * App-wide switches.
 */
public class AppConfig {
    public static boolean enabled = true;
}
