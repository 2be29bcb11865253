/*
 * Runs the live TV screen with two grids: categories on the left, the chosen category's channels
 * beside them, and the chosen channel's short EPG as text. onCreate loads the panel on a worker
 * thread and then sets the category adapter on the UI thread. Each selection records a time,
 * clears a Started flag and posts categoryLoaderRunnable or epgLoaderRunnable, which read these
 * public fields. loadChannels refills channelList in place from the SharedPreferences cache, and a
 * refresh also runs playerFocusHandler to make both grids unfocusable for a while. showEpg fetches
 * and decodes listings on its own thread and posts the text back.
 */
package com.lorranor.demniks.LiveTv;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorranor.demniks.R;
import com.lorranor.demniks.Rearrange.RearrangeLiveTvCat;
import com.lorranor.demniks.Rearrange.RearrangeLiveTvChannels;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import adapters.CategoryAdapter;
import adapters.ChannelAdapter;
import common.StreamDataHelper;
import models.ChannelCategory;
import models.LiveChannel;

/**
 * The live TV screen: the panel's categories, the selected category's channels and the selected
 * channel's short EPG. The MENU key toggles rearrange mode on the grid that holds focus.
 */
public class TvBoxExoNormalTvPlayerActivity extends Activity {

    /**
     * Log tag shared by the panel, cache and EPG error logs below.
     */
    private static final String TAG = "NormalExoTvAPlayerct";

    /** The category grid. */
    public RearrangeLiveTvCat primaryFocusView;
    /** The channel grid, also held as secondaryFocusView. */
    public RearrangeLiveTvChannels channelsGridView;
    /**
     * Set in onCreate to the same object as channelsGridView, so PlayerFocusHandler can turn off
     * focus on both grids through two fields.
     */
    public View secondaryFocusView;
    public View categoryProgressView;
    public View epgProgressView;
    public TextView channelCountText;
    public TextView epgText;

    /** The channel grid's own list: its positions index this list. */
    public final List<LiveChannel> channelList = new ArrayList<>();
    /**
     * Built over channelList itself, so loadChannels must change that list in place and then
     * notify; the field is final, so it can never be given a new list.
     */
    public ChannelAdapter channelAdapter;
    /**
     * Set here only by loadAdultChannels, after its channels are loaded.
     */
    public int channelCount;

    /**
     * Timestamps come from SystemClock.uptimeMillis, which is the clock the posted loaders can
     * compare against.
     */
    public int selectedCategoryPosition;
    public long lastCategorySelectTime;
    public long lastChannelSelectTime;
    /**
     * Each selection sets its Started flag back to false before posting, so the loader handles
     * that selection as a new one.
     */
    public boolean categoryLoadStarted;
    public boolean epgLoadStarted;
    /**
     * Mirrors the category grid's rearrange mode, and is set by the MENU key in onKeyDown.
     */
    public boolean categoryLoadBlocked;
    public boolean isFavouriteCategory;
    public String categoryId;
    public String categoryName;

    /**
     * One instance of each is made per activity and posted again on every selection.
     */
    public final Runnable categoryLoaderRunnable = new CategoryLoaderRunnable(this);
    public final Runnable epgLoaderRunnable = new EpgLoaderRunnable(this);
    public final PlayerFocusHandler playerFocusHandler = new PlayerFocusHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_player);
        primaryFocusView = findViewById(R.id.category_grid);
        channelsGridView = findViewById(R.id.channel_grid);
        // The alias must be set before playerFocusHandler first runs, or it would disable a null
        // view.
        secondaryFocusView = channelsGridView;
        categoryProgressView = findViewById(R.id.category_progress);
        epgProgressView = findViewById(R.id.epg_progress);
        channelCountText = findViewById(R.id.channel_count);
        epgText = findViewById(R.id.epg_text);

        // The adapter is set before the listeners, so the first channel selection already finds
        // the adapter in place.
        channelAdapter = new ChannelAdapter(channelList);
        channelsGridView.setAdapter(channelAdapter);

        // On every category selection: keep the position and time, mark the load as not started,
        // show the progress view and post the loader to run after the current layout pass.
        primaryFocusView.setOnChildSelectedListener((parent, view, position, id) -> {
            selectedCategoryPosition = position;
            lastCategorySelectTime = SystemClock.uptimeMillis();
            categoryLoadStarted = false;
            categoryProgressView.setVisibility(View.VISIBLE);
            primaryFocusView.post(categoryLoaderRunnable);
        });
        // On every channel selection: keep the time, mark the EPG load as not started, show its
        // progress view and post the EPG loader.
        channelsGridView.setOnChildSelectedListener((parent, view, position, id) -> {
            lastChannelSelectTime = SystemClock.uptimeMillis();
            epgLoadStarted = false;
            epgProgressView.setVisibility(View.VISIBLE);
            channelsGridView.post(epgLoaderRunnable);
        });

        // StreamDataHelper.load blocks on the network, so it runs here on a plain thread; on any
        // failure it is only logged, and the category grid keeps no adapter.
        new Thread(() -> {
            try {
                StreamDataHelper.load(this);
                // Adapters must be set on the UI thread, so the new category list is handed back
                // through runOnUiThread.
                runOnUiThread(() ->
                        primaryFocusView.setAdapter(new CategoryAdapter(StreamDataHelper.categories)));
            } catch (Exception e) {
                Log.e(TAG, "panel load failed", e);
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU toggles rearrange mode only on the grid that holds focus. If neither grid has
        // focus, or for any other key, the event goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (primaryFocusView.hasFocus()) {
                primaryFocusView.setReArrangeMode(!primaryFocusView.reArrangeMode);
                // While categories are being rearranged, this flag makes category selections load
                // nothing.
                categoryLoadBlocked = primaryFocusView.reArrangeMode;
                return true;
            }
            if (channelsGridView.hasFocus()) {
                channelsGridView.setReArrangeMode(!channelsGridView.reArrangeMode);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Reads the cached streams under cacheKey into channelList; refresh redraws the grid. */
    public void loadChannels(String cacheKey, boolean refresh) {
        // The list is cleared first, so a missing key (read as "[]") gives an empty grid. An entry
        // that fails to parse part way keeps only the streams read before the error.
        channelList.clear();
        try {
            JSONArray streams = new JSONArray(PreferenceManager
                    .getDefaultSharedPreferences(this).getString(cacheKey, "[]"));
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                // optString gives "" and optInt gives 0 for a missing field, so a stream with no
                // "num" gets sortOrder 0.
                channelList.add(new LiveChannel(
                        stream.optString("stream_id"), stream.optString("name"), stream.optInt("num")));
            }
        } catch (JSONException e) {
            Log.e(TAG, "unreadable cache entry " + cacheKey, e);
        }
        // With refresh false, the list changes but the grid is not told; the caller must notify
        // the adapter itself.
        if (refresh) {
            channelAdapter.notifyDataSetChanged();
            // Runs on the calling thread, right after the notify, so both grids stop taking focus
            // while the channel rows are rebuilt.
            playerFocusHandler.run();
        }
    }

    /**
     * With the prefix "live", this reads the entry "live_favourite".
     */
    public void loadFavouriteChannels() {
        loadChannels(StreamDataHelper.cacheKey("favourite"), true);
    }

    public void loadHistoryChannels() {
        loadChannels(StreamDataHelper.cacheKey("history"), true);
    }

    /** Asks first; on Show, the category's channels are shown with their count. */
    public void loadAdultChannels(ChannelCategory category) {
        // Nothing is loaded until Show is pressed; close and cancel only close the dialog.
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_adult);
        dialog.findViewById(R.id.close_button).setOnClickListener(new CloseDialogClickListener(dialog));
        dialog.findViewById(R.id.cancel_button).setOnClickListener(new DismissDialogClickListener(dialog));
        // The load runs before the count is read, so channelCount is the size of the new list; for
        // example, one stream shows "(1 / 1)".
        dialog.findViewById(R.id.show_button).setOnClickListener(v -> {
            dialog.dismiss();
            loadChannels(StreamDataHelper.cacheKey(category.categoryId), true);
            channelCount = channelList.size();
            channelCountText.setText("(1 / " + channelCount + ")");
        });
        dialog.show();
    }

    /** Fetches the short EPG off the UI thread; titles are decoded with java.util.Base64 (API 26). */
    public static void fetchEpg(TvBoxExoNormalTvPlayerActivity activity, String url, LiveChannel channel) {
        // Passes legacy false, so titles go through java.util.Base64's basic decoder.
        showEpg(activity, url, false);
    }

    /** As fetchEpg, with android.util.Base64 for APIs below 26. */
    public static void fetchEpgLegacy(TvBoxExoNormalTvPlayerActivity activity, String url, LiveChannel channel) {
        // Passes legacy true, so titles go through android.util.Base64 with DEFAULT flags.
        showEpg(activity, url, true);
    }

    private static void showEpg(TvBoxExoNormalTvPlayerActivity activity, String url, boolean legacy) {
        // A network call cannot run on the UI thread, so the fetch and the parse run on a new
        // thread.
        new Thread(() -> {
            try {
                // The response must be a JSON object with an "epg_listings" array, or the
                // exception is logged and the text stays as it was.
                JSONArray listings = new JSONObject(StreamDataHelper.httpGet(url))
                        .getJSONArray("epg_listings");
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < listings.length(); i++) {
                    JSONObject listing = listings.getJSONObject(i);
                    String title = listing.getString("title");
                    byte[] decoded = legacy
                            ? android.util.Base64.decode(title, android.util.Base64.DEFAULT)
                            : java.util.Base64.getDecoder().decode(title);
                    // Each listing becomes one line: its start, two spaces, the title decoded as
                    // UTF-8, then a newline.
                    text.append(listing.getString("start")).append("  ")
                            .append(new String(decoded, StandardCharsets.UTF_8)).append('\n');
                }
                // The text is set only on the UI thread, and only after every listing has been
                // decoded.
                activity.runOnUiThread(() -> activity.epgText.setText(text));
            } catch (Exception e) {
                Log.e(TAG, "EPG load failed", e);
            }
        }).start();
    }
}
