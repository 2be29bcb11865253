/*
 * Robolectric tests for the series screen against the stub panel. They open series "5", tap
 * episodes and check the started player intent, the VideoView URI, the season remembered in
 * watched_seasons, and a tap outside the list.
 */
package com.lorranor.demniks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import common.ApiConstants;

@RunWith(RobolectricTestRunner.class)
public class SeriesTest {

    @Before
    public void startPanel() throws Exception {
        Panel.start();
    }

    private TvSeriesMobileDetailActivity open() throws Exception {
        // The activity reads this extra as seriesStreamId before it starts its load thread.
        Intent intent = new Intent().putExtra("series_stream_id", "5");
        TvSeriesMobileDetailActivity activity = Robolectric
                .buildActivity(TvSeriesMobileDetailActivity.class, intent).setup().get();
        // Waits until SeriesEpisodeHolder has set the list adapter on the main looper.
        Panel.await(() -> activity.episodeListView.getAdapter() != null);
        return activity;
    }

    @Test
    public void tappingAnEpisodeOpensThePlayerOnItsUrl() throws Exception {
        TvSeriesMobileDetailActivity activity = open();
        // A click on position 1, the second episode of the season, goes to
        // SeriesEpisodeClickListener.
        activity.episodeListView.performItemClick(null, 1, 1);

        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The expected URL is built from the series base URL, the account and the episode id with
        // its container extension.
        String url = ApiConstants.seriesBaseUrl + "/series/viewer/secret/502.mkv";
        // The player is expected to be started for a result with request code 99.
        assertEquals(99, started.requestCode);
        assertEquals(url, started.intent.getStringExtra("url"));
        // The expected title joins the series name, the season number and the episode title with
        // no separator.
        assertEquals("Harbour Lights1Low Tide", started.intent.getStringExtra("name"));

        ExoMoviesMobilePlayerActivity player = Robolectric
                .buildActivity(ExoMoviesMobilePlayerActivity.class, started.intent).setup().get();
        ViewGroup content = player.findViewById(android.R.id.content);
        // The player puts a VideoView as the only content child, and the test checks the URI that
        // view was given.
        assertEquals(url, shadowOf((VideoView) content.getChildAt(0)).getVideoURIString());
    }

    @Test
    public void theScreenOpensOnTheSeasonWatchedLast() throws Exception {
        TvSeriesMobileDetailActivity first = open();
        // With nothing stored, the first season's first episode is listed first.
        assertEquals("Pilot", first.episodeListView.getItemAtPosition(0));
        // Tapping an episode is expected to store the current season under the series id.
        first.episodeListView.performItemClick(null, 0, 0);
        assertEquals("1", RuntimeEnvironment.getApplication()
                .getSharedPreferences("watched_seasons", Context.MODE_PRIVATE).getString("5", null));

        // Stores season "2" by hand, so that the next open must read it from the preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("watched_seasons", Context.MODE_PRIVATE)
                .edit().putString("5", "2").commit();
        TvSeriesMobileDetailActivity next = open();
        // The stored season overrides the first-season default.
        assertEquals("2", next.seasonNumber);
        assertEquals("Return", next.episodeListView.getItemAtPosition(0));
    }

    @Test
    public void aTapOutsideTheEpisodeListLaunchesNothing() throws Exception {
        TvSeriesMobileDetailActivity activity = open();
        // A position past the list throws from the click path, before any activity is started.
        assertThrows(IndexOutOfBoundsException.class,
                () -> activity.episodeListView.performItemClick(null, 5, 5));
        // No player was started by the failed click.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
