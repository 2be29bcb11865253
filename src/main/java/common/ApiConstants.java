package common;

/**
 * The setting that points the app at an IPTV panel (player_api.php).
 */
public final class ApiConstants {
    public static String apiBaseUrl = "http://localhost:8080";
    public static String apiPath = "/player_api.php";
    public static String username = "viewer";
    public static String password = "secret";
    public static String seriesBaseUrl = apiBaseUrl;
    public static String cacheKeyPrefix = "live";
}
