/*
 * Robolectric tests drive the live TV activity against the local stub panel. The main looper is
 * paused, so posted and delayed work runs only when idle advances the clock. Background loads are
 * waited for with Panel.await. The tests check delayed category loading, the EPG text through both
 * Base64 paths, rearranging with MENU, focus suspension while the grid refills, the adult dialog,
 * the favourite and history entries, ids with spaces, and blocked or empty loads.
 */
package com.lorranor.demniks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.lorranor.demniks.LiveTv.TvBoxExoNormalTvPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import common.StreamDataHelper;
import models.LiveChannel;

/** Categories: 0 Favourite, 1 History, 2 News, 3 Sports HD (id "7 1"), 4 Adult Night. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {
    private TvBoxExoNormalTvPlayerActivity activity;

    @Before
    public void launch() throws Exception {
        // Starts the stub panel and points ApiConstants at it before the activity's load thread
        // reads the URL.
        Panel.start();
        activity = Robolectric.buildActivity(TvBoxExoNormalTvPlayerActivity.class).setup().get();
        // Waits until the worker thread has loaded the panel and the category adapter has been set
        // on the main looper.
        Panel.await(() -> activity.primaryFocusView.getAdapter() != null);
        // Lets the selection of the first category, which is posted at startup, run its delayed
        // load before each test begins.
        idle(1000);
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every message that falls due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void select(VerticalGridView grid, int position) {
        grid.setSelectedPosition(position);
        // 650 ms is past the point at which a resting selection loads, as the first test shows.
        idle(650);
    }

    private List<String> channelNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.channelsGridView.getChildCount(); i++) {
            names.add(((TextView) activity.channelsGridView.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private String count() {
        return activity.channelCountText.getText().toString();
    }

    @Test
    public void selectingACategoryShowsItsChannelsOnceTheSelectionRests() {
        // The load is expected at some point between 450 and 650 ms after the selection, not
        // straight away.
        activity.primaryFocusView.setSelectedPosition(2);
        idle(450);
        assertEquals(List.of(), channelNames());
        idle(200);
        assertEquals(List.of("World News", "City News", "Business Today"), channelNames());
        // The count reads "(1 / total)", with three News channels here.
        assertEquals("(1 / 3)", count());
    }

    @Test
    public void selectingAChannelShowsItsShortEpg() throws Exception {
        select(activity.primaryFocusView, 2);
        select(activity.channelsGridView, 1);
        idle(200);
        // The EPG arrives from a worker thread, so the test polls instead of idling for a fixed
        // time.
        Panel.await(() -> activity.epgText.length() > 0);
        // This matches showEpg's format of start, two spaces and title per line, and the accented
        // title checks the UTF-8 decoding.
        assertEquals("2026-12-16 20:00:00  Evening Headlines\n2026-12-16 20:30:00  Café Talk\n",
                activity.epgText.getText().toString());
    }

    @Test
    public void belowApi26TheEpgComesThroughTheLegacyFetch() throws Exception {
        // With SDK_INT reading 25, the same text is expected through the legacy fetch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        selectingAChannelShowsItsShortEpg();
    }

    /** MENU on the focused grid, then a direction key from its focused item. */
    private void rearrange(VerticalGridView grid, int position, int direction) {
        View item = grid.getLayoutManager().findViewByPosition(position);
        // The item must hold focus so that onKeyDown's hasFocus check picks this grid.
        assertTrue(item.requestFocus());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // In rearrange mode a focus search in the direction returns the item itself, and that same
        // search is what moves it.
        assertSame(item, item.focusSearch(direction));
        idle(500);
    }

    @Test
    public void rearrangeModeMovesTheFocusedCategory() {
        rearrange(activity.primaryFocusView, 2, View.FOCUS_DOWN);
        // Rearrange mode on the category grid also blocks category loads, through onKeyDown.
        assertTrue(activity.categoryLoadBlocked);
        assertEquals("Sports HD", StreamDataHelper.getCategory(2).categoryName);
        assertEquals("News", StreamDataHelper.getCategory(3).categoryName);
        // Category sortOrder is expected to equal the new index after a swap.
        assertEquals(2, StreamDataHelper.getCategory(2).sortOrder);
        assertEquals(3, StreamDataHelper.getCategory(3).sortOrder);
    }

    @Test
    public void rearrangeModeMovesTheFocusedChannel() {
        select(activity.primaryFocusView, 2);
        rearrange(activity.channelsGridView, 0, View.FOCUS_DOWN);
        // A move is expected to swap the grid's rows and channelList itself.
        assertEquals(List.of("City News", "World News", "Business Today"), channelNames());
        LiveChannel moved = activity.channelList.get(1);
        assertEquals("World News", moved.name);
        // The moved channel is expected to get sortOrder 2 at index 1, which is its index plus
        // one.
        assertEquals(2, moved.sortOrder);
    }

    @Test
    public void aChannelGridSetToThreeColumnsLaysThemOutInOneRow() {
        // The column count is set before the channels load, so the three News rows should lay out
        // side by side.
        activity.channelsGridView.setNumColumns(3);
        select(activity.primaryFocusView, 2);
        assertEquals(activity.channelsGridView.getChildAt(0).getTop(),
                activity.channelsGridView.getChildAt(2).getTop());
    }

    @Test
    public void aMoveOffTheGridsEdgeIsIgnored() {
        // Moving the top category up has nowhere to go, so the order stays the same.
        rearrange(activity.primaryFocusView, 0, View.FOCUS_UP);
        assertEquals("Favourite", StreamDataHelper.getCategory(0).categoryName);
        assertEquals("History", StreamDataHelper.getCategory(1).categoryName);
    }

    @Test
    public void refillingTheChannelGridTakesFocusOffBothGridsForAWhile() {
        select(activity.primaryFocusView, 2);
        // Both grids are still unfocusable straight after the refill, because PlayerFocusHandler
        // runs in loadChannels.
        assertFalse(activity.primaryFocusView.isFocusable());
        assertFalse(activity.secondaryFocusView.isFocusable());
        // After 300 ms more, the delayed restore posted by PlayerFocusHandler should have run.
        idle(300);
        assertTrue(activity.primaryFocusView.isFocusable());
        assertTrue(activity.secondaryFocusView.isFocusable());
    }

    @Test
    public void anAdultCategoryAsksBeforeShowingItsChannels() {
        select(activity.primaryFocusView, 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Before Show is pressed, the count reads zero.
        assertEquals("(1 / 0)", count());
        // A click on Show dismisses the dialog and loads the category's channels, with the count
        // taken after the load.
        dialog.findViewById(R.id.show_button).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("Late Show"), channelNames());
        assertEquals("(1 / 1)", count());
    }

    @Test
    public void theAdultDialogsCloseAndCancelButtonsCloseIt() {
        for (int button : new int[] {R.id.close_button, R.id.cancel_button}) {
            // A fresh dialog is opened for each button, because each click closes its own dialog.
            activity.loadAdultChannels(StreamDataHelper.getCategory(4));
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        idle(100);
        // Neither close nor cancel should load any channels.
        assertEquals(List.of(), channelNames());
    }

    @Test
    public void favouriteAndHistoryReadTheirOwnEntries() {
        // Writes the cache entry that cacheKey("favourite") names, with the prefix "live"; the
        // stream has no "num", so it reads as 0.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("live_favourite", "[{\"stream_id\":\"101\",\"name\":\"World News\"}]")
                .commit();
        select(activity.primaryFocusView, 1);
        // History has no stored entry, so it loads as an empty list.
        assertEquals("(1 / 0)", count());
        select(activity.primaryFocusView, 0);
        assertTrue(activity.isFavouriteCategory);
        assertEquals(List.of("World News"), channelNames());
    }

    @Test
    public void aCategoryIdWithASpaceLoadsItsChannels() {
        // The id "7 1" only finds its streams because cacheKey removes the space.
        select(activity.primaryFocusView, 3);
        assertEquals(List.of("Football One", "Tennis Live"), channelNames());
    }

    @Test
    public void aBlockedCategoryLoadsNothing() {
        // Set by hand, as if category rearrange mode were on.
        activity.categoryLoadBlocked = true;
        select(activity.primaryFocusView, 2);
        assertEquals(List.of(), channelNames());
        // The listener shows the progress view, so a blocked load is expected to hide it again.
        assertEquals(View.GONE, activity.categoryProgressView.getVisibility());
    }

    @Test
    public void anEpgLoadWithNoChannelsShowsNothing() throws Exception {
        activity.epgLoadStarted = false;
        // Run directly with no channels present; it should mark the load as started and hide the
        // progress view.
        activity.epgLoaderRunnable.run();
        assertTrue(activity.epgLoadStarted);
        assertEquals(View.GONE, activity.epgProgressView.getVisibility());
        // Gives any worker thread time to finish before the main looper is idled and the empty
        // text is checked.
        Thread.sleep(200);
        idle(100);
        assertEquals(0, activity.epgText.length());
    }
}
