package com.lorranor.demniks;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import common.ApiConstants;
import models.SeriesEpisode;

/**
 * The series screen for the extra "series_stream_id": lists the episodes of the season watched
 * last for that series, else of its first season.
 */
public class TvSeriesMobileDetailActivity extends Activity {

    /** SharedPreferences file of the season watched last, keyed by series id. */
    static final String WATCHED_SEASONS = "watched_seasons";

    public String username = ApiConstants.username;
    public String password = ApiConstants.password;
    public String seriesStreamId;
    public String seriesName;
    public String seriesLogo;
    public String seriesYear;
    public String seasonNumber;
    public String currentEpisodeTitle;
    public final List<SeriesEpisode> episodeList = new ArrayList<>();
    public ListView episodeListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_detail);
        episodeListView = findViewById(R.id.episode_list);
        seriesStreamId = getIntent().getStringExtra("series_stream_id");
        new Thread(new SeriesEpisodeHolder(this)).start();
    }

    /** Remembers the season being watched, so the screen opens on it next time. */
    public static void onEpisodeSelected(TvSeriesMobileDetailActivity activity) {
        activity.getSharedPreferences(WATCHED_SEASONS, MODE_PRIVATE).edit()
                .putString(activity.seriesStreamId, activity.seasonNumber).apply();
    }
}
