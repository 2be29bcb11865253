/*
 * Debounces loading of channels after a category selection in the TV player activity, sharing all
 * state through the activity's public fields. Each run checks how long ago the last category
 * selection happened. After more than 500 ms it clears the channel list, loads channels for the
 * category at the selected position and writes the channel count into the counter text. Until then
 * it reposts the activity's categoryLoaderRunnable every 100 ms, unless a load has already
 * started. Favourite, history, adult-keyword names and all other categories each take their own
 * loading path.
 */
package com.lorranor.demniks.LiveTv;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import common.ApiConstants;
import common.StreamDataHelper;

import models.ChannelCategory;

public final class CategoryLoaderRunnable implements Runnable {

    public final TvBoxExoNormalTvPlayerActivity activity;

    public CategoryLoaderRunnable(TvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // Elapsed time is measured on the uptime clock, so lastCategorySelectTime must be
            // recorded with SystemClock.uptimeMillis() for this difference to be meaningful.
            long elapsed = SystemClock.uptimeMillis() - activity.lastCategorySelectTime;

            // Load the channels only once the category selection has settled
            if (elapsed > 500L) {
                // The flag is set before any check, so the reposting branch stops even when the
                // blocked check below returns early.
                activity.categoryLoadStarted = true;
                activity.categoryProgressView.setVisibility(View.GONE);

                try {
                    // An early return here leaves the old channel list and count text untouched,
                    // but the progress view is already hidden.
                    if (activity.categoryLoadBlocked) return;

                    // The list is emptied first so the load methods fill it from scratch and the
                    // count below reflects only this category.
                    activity.channelList.clear();

                    // A position that getCategory cannot resolve throws; the outer catch prints it
                    // and the list stays empty.
                    ChannelCategory category =
                            StreamDataHelper.getCategory(activity.selectedCategoryPosition);

                    activity.categoryId = category.categoryId;
                    activity.categoryName = category.categoryName;

                    if (activity.categoryName != null) {
                        // These are exact, case-sensitive matches, so isFavouriteCategory ends up
                        // true only for the category named exactly "Favourite".
                        if (activity.categoryName.equals("Favourite")) {
                            activity.isFavouriteCategory = true;
                            activity.loadFavouriteChannels();
                        } else if (activity.categoryName.equals("History")) {
                            activity.isFavouriteCategory = false;
                            activity.loadHistoryChannels();
                        } else {
                            activity.isFavouriteCategory = false;
                            Log.d("NormalExoTvAPlayerct", "run: else called...");

                            // Lowercasing makes the keyword test case-insensitive; for example
                            // "Adult Movies" becomes "adult movies" and matches "adult".
                            String categoryLower = category.categoryName.toLowerCase();

                            if (categoryLower.contains("adults")
                                    || categoryLower.contains("adult")
                                    || categoryLower.contains("top xxx")) {

                                activity.loadAdultChannels(category);

                            } else {
                                // Spaces are stripped from the id; with prefix P and id "12 3" the
                                // key is "P_123".
                                String cacheKey =
                                        ApiConstants.cacheKeyPrefix
                                                + "_"
                                                + category.categoryId.replace(" ", "").trim();

                                activity.loadChannels(cacheKey, true);
                            }
                        }
                    }

                    try {
                        // The counter shows "(1 / n)", for example "(1 / 25)" for 25 channels; it
                        // is skipped when the text view is null.
                        activity.channelCount = activity.channelList.size();
                        if (activity.channelCountText != null) {
                            activity.channelCountText.setText(
                                    "(1 / " + activity.channelCount + ")"
                            );
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                if (!activity.categoryLoadStarted) {
                    // The activity's field is reposted rather than this, and new Handler() binds
                    // to the calling thread's looper, so this must run on a looper thread.
                    new Handler().postDelayed(activity.categoryLoaderRunnable, 100);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
