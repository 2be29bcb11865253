/*
 * Handles a click on an episode in the series detail list and starts playback of it. It first
 * calls TvSeriesMobileDetailActivity.onEpisodeSelected. It then builds the stream URL from the
 * series base URL, the activity's credentials and the clicked episode's id and extension, and
 * stores the episode title on the activity. Finally it starts ExoMoviesMobilePlayerActivity for a
 * result, with extras describing the series, season and episode position.
 */
package com.lorranor.demniks;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import common.ApiConstants;

public final class SeriesEpisodeClickListener
        implements AdapterView.OnItemClickListener {

    public final SeriesEpisodeHolder holder;

    public SeriesEpisodeClickListener(SeriesEpisodeHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
        // A failure in onEpisodeSelected is printed and does not stop the player from launching.
        try {
            TvSeriesMobileDetailActivity.onEpisodeSelected(holder.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The clicked position indexes episodeList directly, so the list's order must match the
        // adapter; with base B, user u, password p, id 77 and extension mkv the URL is
        // "B/series/u/p/77.mkv".
        String url = ApiConstants.seriesBaseUrl + "/series/" + holder.activity.username + "/" + holder.activity.password + "/" + holder.activity.episodeList.get(position).episodeId + "." + holder.activity.episodeList.get(position).containerExtension;
        holder.activity.currentEpisodeTitle = holder.activity.episodeList.get(position).episodeTitle;
        // The parts are joined with no separator, for example "Show", "2" and "Pilot" give
        // "Show2Pilot".
        String name = holder.activity.seriesName + holder.activity.seasonNumber + holder.activity.currentEpisodeTitle;
        Log.d("MoviesVivaDramaDetailAc", "onItemClick: " + name);

        Intent intent = new Intent(holder.activity, ExoMoviesMobilePlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("description", "");
        intent.putExtra("logo", holder.activity.seriesLogo);
        intent.putExtra("name", name);
        intent.putExtra("orgName", holder.activity.seriesName);
        intent.putExtra("vodOrSeries", "series");
        intent.putExtra("isM3uSeries", true);
        intent.putExtra("seasonNo", holder.activity.seasonNumber);
        intent.putExtra("seasonNameNumberIs", holder.activity.seasonNumber);
        intent.putExtra("epPos", position);
        intent.putExtra("sFocus", "natural");
        intent.putExtra("mYear", holder.activity.seriesYear);
        intent.putExtra("mGenre", "");
        intent.putExtra("series_stream_id", holder.activity.seriesStreamId);
        // The player's result comes back to the activity's onActivityResult with request code 99.
        holder.activity.startActivityForResult(intent, 99);
    }
}
