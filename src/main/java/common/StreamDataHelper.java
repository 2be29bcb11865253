/*
 * Fetches the panel's live categories and all live streams, then groups the streams by
 * category_id. Each category's group is written as a JSON string under cacheKey(categoryId), and
 * the activity's loadChannels reads those entries back. The static categories list is then
 * replaced in one step, with Favourite and History ahead of the panel's categories in panel order,
 * and each category's sortOrder equals its index.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.ChannelCategory;

/**
 * Loads the panel's live categories and streams. Each category's streams are kept as JSON in the
 * default SharedPreferences under cacheKey(categoryId), the key CategoryLoaderRunnable builds.
 */
public final class StreamDataHelper {

    /**
     * Empty until load succeeds; getCategory throws IndexOutOfBoundsException for a position
     * outside it.
     */
    public static List<ChannelCategory> categories = new ArrayList<>();

    public static ChannelCategory getCategory(int position) {
        return categories.get(position);
    }

    /**
     * Spaces are removed so that ids that differ only by spaces share one key; with the prefix
     * "live", id "7 1" becomes "live_71".
     */
    public static String cacheKey(String categoryId) {
        return ApiConstants.cacheKeyPrefix + "_" + categoryId.replace(" ", "").trim();
    }

    /** Blocks on the network: call it off the UI thread. */
    public static void load(Context context) throws IOException, JSONException {
        // The action name is added at the end for each call, giving two requests to the same
        // endpoint.
        String url = ApiConstants.apiBaseUrl + ApiConstants.apiPath
                + "?username=" + ApiConstants.username
                + "&password=" + ApiConstants.password
                + "&action=";
        JSONArray categoryArray = new JSONArray(httpGet(url + "get_live_categories"));
        JSONArray streams = new JSONArray(httpGet(url + "get_live_streams"));

        Map<String, JSONArray> streamsByCategory = new HashMap<>();
        for (int i = 0; i < streams.length(); i++) {
            JSONObject stream = streams.getJSONObject(i);
            // Streams with no category_id are grouped under the key "", which matches no listed
            // category.
            JSONArray own = streamsByCategory.get(stream.optString("category_id"));
            if (own == null) {
                own = new JSONArray();
                streamsByCategory.put(stream.optString("category_id"), own);
            }
            own.put(stream);
        }

        List<ChannelCategory> loaded = new ArrayList<>();
        // These two fixed entries always come first. load writes no cache entry for them, so their
        // keys hold only what other code stored there.
        loaded.add(new ChannelCategory("favourite", "Favourite", 0));
        loaded.add(new ChannelCategory("history", "History", 1));
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int i = 0; i < categoryArray.length(); i++) {
            JSONObject category = categoryArray.getJSONObject(i);
            String id = category.getString("category_id");
            // loaded.size() is read before the add, so sortOrder is the new index; for example,
            // the first panel category gets 2.
            loaded.add(new ChannelCategory(id, category.getString("category_name"), loaded.size()));
            JSONArray own = streamsByCategory.get(id);
            // A category with no streams gets "[]", so its grid loads empty instead of failing.
            // Streams whose category is not listed are never stored.
            editor.putString(cacheKey(id), own == null ? "[]" : own.toString());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // loadChannels can read the entries straight away.
        editor.apply();
        // This is assigned last, so a failure part way keeps the previous list.
        categories = loaded;
    }

    /**
     * Reads the whole response body as UTF-8 text. A non-success status makes getInputStream throw
     * IOException, and the connection is always disconnected in the finally block.
     */
    public static String httpGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
