/*
 * Fixed identity values; the tests show that a token the backend doesn't hold is answered with an
 * "Unknown app" toast.
 */
package config;

/**
 * What the app sends as "app_token" and "app_package"; the stand-in backend's data holds the same values.
 */
public class AppCredentials {
    public static final String APP_TOKEN = "local-app-token";
    public static final String APP_PACKAGE = "com.afusion.gamerewards";
}
