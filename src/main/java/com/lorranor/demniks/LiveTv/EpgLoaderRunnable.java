/*
 * Debounces EPG loading for the selected channel of the TV player activity. Each run waits until
 * more than 700 ms have passed since lastChannelSelectTime and then reads the selected channel
 * from channelList at the grid's selected position. It builds a get_short_epg request URL for that
 * channel's stream id, limited to 50 entries. The URL goes to one of two static fetchers on the
 * activity, chosen by Android version. Until the delay passes it reposts
 * activity.epgLoaderRunnable every 100 ms unless loading has already started.
 */
package com.lorranor.demniks.LiveTv;

import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import common.ApiConstants;

import models.LiveChannel;

public final class EpgLoaderRunnable implements Runnable {

    public final TvBoxExoNormalTvPlayerActivity activity;

    public EpgLoaderRunnable(TvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // Load the EPG only once the channel selection has settled
            if (SystemClock.uptimeMillis() - activity.lastChannelSelectTime > 700L) {
                // The flag is set before the null and empty checks, so rescheduling stops even
                // when those checks return without fetching.
                activity.epgLoadStarted = true;

                activity.epgProgressView.setVisibility(View.GONE);

                try {
                    if (activity.channelsGridView == null) return;
                    if (activity.channelList == null || activity.channelList.isEmpty()) return;

                    // A selected position outside the list throws; the catch below prints it and
                    // no EPG is fetched.
                    final LiveChannel channel =
                            activity.channelList.get(activity.channelsGridView.getSelectedPosition());

                    if (channel == null) return;

                    // Android O (API 26) and later use fetchEpg; older versions use fetchEpgLegacy
                    // with the same URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // For stream id 42 the query ends in
                        // "&action=get_short_epg&stream_id=42&limit=50"; the parts are
                        // concatenated as they are, without encoding.
                        String epgUrl =
                                ApiConstants.apiBaseUrl
                                        + ApiConstants.apiPath
                                        + "?username=" + ApiConstants.username
                                        + "&password=" + ApiConstants.password
                                        + "&action=get_short_epg"
                                        + "&stream_id=" + channel.streamId
                                        + "&limit=50";

                        TvBoxExoNormalTvPlayerActivity.fetchEpg(
                                activity,
                                epgUrl,
                                channel
                        );

                    } else {

                        String epgUrl =
                                ApiConstants.apiBaseUrl
                                        + ApiConstants.apiPath
                                        + "?username=" + ApiConstants.username
                                        + "&password=" + ApiConstants.password
                                        + "&action=get_short_epg"
                                        + "&stream_id=" + channel.streamId
                                        + "&limit=50";

                        TvBoxExoNormalTvPlayerActivity.fetchEpgLegacy(
                                activity,
                                epgUrl,
                                channel
                        );
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                if (!activity.epgLoadStarted) {
                    new Handler().postDelayed(activity.epgLoaderRunnable, 100);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
