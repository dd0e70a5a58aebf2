/*
 * Backend address and request paths. The paths are relative and are appended to BASE_URL, which
 * ends with a slash; BASE_URL is fixed when this class loads.
 */
package config;

public class ApiEndpoints {
    /**
     * The app's backend: this machine, unless the system property "rewards.base_url" says otherwise.
     */
    public static final String BASE_URL = System.getProperty("rewards.base_url", "http://127.0.0.1:8080/");
    public static final String GAME_LIST = "api/games";
    public static final String POST_LIST = "api/posts";
    public static final String POST_VIEW = "api/post_view";
}
