/*
 * Loads one series from the panel on the calling thread and fills the activity's fields and
 * episodeList. The season comes from the watched-seasons preferences, and without a stored season
 * it is the first key of the "episodes" object. The titles then go to the list view on the UI
 * thread, and clicks are passed to SeriesEpisodeClickListener. The click positions line up with
 * episodeList because titles and episodes are added in the same loop.
 */
package com.lorranor.demniks;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import common.ApiConstants;
import common.StreamDataHelper;
import models.SeriesEpisode;

/**
 * Run off the UI thread: loads the series' info and the episodes of the season to show into the
 * activity, then lists their titles and binds the list to SeriesEpisodeClickListener.
 */
public final class SeriesEpisodeHolder implements Runnable {

    public final TvSeriesMobileDetailActivity activity;

    public SeriesEpisodeHolder(TvSeriesMobileDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // The query uses the activity's username and password, so the request matches the
            // account the activity holds.
            JSONObject series = new JSONObject(StreamDataHelper.httpGet(
                    ApiConstants.apiBaseUrl + ApiConstants.apiPath
                            + "?username=" + activity.username
                            + "&password=" + activity.password
                            + "&action=get_series_info"
                            + "&series_id=" + activity.seriesStreamId));
            JSONObject info = series.getJSONObject("info");
            activity.seriesName = info.optString("name");
            activity.seriesLogo = info.optString("cover");
            activity.seriesYear = info.optString("releaseDate");

            JSONObject seasons = series.getJSONObject("episodes");
            // The default is worked out before the lookup, so an empty "episodes" object throws
            // NoSuchElementException even when a season is stored. That exception is caught below.
            activity.seasonNumber = activity
                    .getSharedPreferences(TvSeriesMobileDetailActivity.WATCHED_SEASONS, Context.MODE_PRIVATE)
                    .getString(activity.seriesStreamId, seasons.keys().next());
            // A stored season that is missing from the response throws JSONException here, and the
            // list view is then left without an adapter.
            JSONArray episodes = seasons.getJSONArray(activity.seasonNumber);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < episodes.length(); i++) {
                JSONObject episode = episodes.getJSONObject(i);
                // Any episode that lacks id, title or container_extension stops the whole load.
                // Episodes added before it stay in episodeList.
                activity.episodeList.add(new SeriesEpisode(episode.getString("id"),
                        episode.getString("title"), episode.getString("container_extension")));
                titles.add(episode.getString("title"));
            }
            // The adapter and the click listener are set together on the UI thread, so a click can
            // only come once episodes exist.
            activity.runOnUiThread(() -> {
                activity.episodeListView.setAdapter(
                        new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, titles));
                activity.episodeListView.setOnItemClickListener(new SeriesEpisodeClickListener(this));
            });
        } catch (Exception e) {
            // Every failure, whether network, JSON or a missing season, is only logged.
            Log.e("SeriesEpisodeHolder", "series load failed", e);
        }
    }
}
