/*
 * A leanback vertical grid of live channels in which, while rearrange mode is on, direction keys
 * swap the focused channel with a neighbour instead of moving focus. focusSearch finds the
 * neighbour from the adapter position and the stored column count, then calls swapItems. swapItems
 * exchanges the two LiveChannel entries in the ChannelAdapter's list, swaps their sortOrder values
 * and notifies the adapter. Because focus is kept on the same view, holding a direction moves the
 * channel step by step.
 */
package com.lorranor.demniks.Rearrange;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import adapters.ChannelAdapter;
import models.LiveChannel;

public class RearrangeLiveTvChannels extends VerticalGridView {
    /**
     * This tracks the value given to setNumColumns; at the default of 1, left and right moves are
     * always rejected because position % 1 is 0.
     */
    public int columnCount=1;
    public boolean reArrangeMode=false;

    public RearrangeLiveTvChannels(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getNumColumns() {
        return columnCount;
    }

    @Override
    public void setNumColumns(int columnCount) {
        super.setNumColumns(columnCount);
        // It is kept after the superclass call so the neighbour arithmetic matches the laid-out
        // column count.
        this.columnCount=columnCount;
    }

    public void setReArrangeMode(boolean value){
        this.reArrangeMode=value;
    }

    // While rearranging, a direction key moves the focused item instead of the focus
    @Override
    public final View focusSearch(View focused, int direction) {

        if (!focused.hasFocus() || !reArrangeMode){
            return super.focusSearch(focused,direction);
        }
        int position=getChildAdapterPosition(focused);

        // Keys arriving during a move animation are swallowed by returning the focused view,
        // preventing overlapping swaps.
        if (getItemAnimator().isRunning()) {
            return focused;
        }
        getItemAnimator().setMoveDuration(100L);

        boolean canSwap=false;

        switch (direction){
            case View.FOCUS_UP:
                // In a 3-column grid of 8 items: position 4 can go up to 1; position 6 cannot go
                // down (9 > 7); position 3 cannot go left (3 % 3 = 0); position 5 cannot go right
                // (5 % 3 = 2); and the last item, 7, cannot go right.
                if (position - columnCount >= 0){
                    canSwap=true;
                }
                break;
            case View.FOCUS_DOWN:
                if (position + columnCount <= getAdapter().getItemCount() - 1){
                    canSwap=true;
                }
                break;
            case View.FOCUS_LEFT:
                if (position % columnCount > 0){
                    canSwap=true;
                }
                break;
            case View.FOCUS_RIGHT:
                if (position % columnCount < columnCount - 1 && position < getAdapter().getItemCount() - 1){
                    canSwap=true;
                }
                break;
        }

        if (canSwap) {
            int newPosition=-1;
            switch (direction){
                case View.FOCUS_UP:
                    newPosition=position - columnCount;
                    break;
                case View.FOCUS_DOWN:
                    newPosition=position + columnCount;
                    break;
                case View.FOCUS_LEFT:
                    newPosition=position - 1;
                    break;
                case View.FOCUS_RIGHT:
                    newPosition=position+1;
                    break;
            }
            if (newPosition==-1){
               return focused;
            }
            swapItems(position, newPosition);
        }


        // Focus stays on the current view instead of moving to a neighbour, whether or not a swap
        // happened.
        return focused;
    }

    /**
     * The adapter is cast to ChannelAdapter, so this grid must be given that adapter; any position
     * outside the channel list makes the call do nothing.
     */
    public final void swapItems(int position1, int position2) {
        ChannelAdapter channelAdapter = (ChannelAdapter) getAdapter();
        if (position1 >= 0 && position1 <= channelAdapter.channels.size() - 1
                && position2 >= 0 && position2 <= channelAdapter.channels.size() - 1) {
            if (position1 != position2) {
                LiveChannel moved = channelAdapter.channels.get(position1);
                channelAdapter.channels.set(position1, channelAdapter.channels.get(position2));
                channelAdapter.channels.set(position2, moved);
                // Each position keeps its sort order value
                int sortOrder = channelAdapter.channels.get(position1).sortOrder;
                channelAdapter.channels.get(position1).sortOrder = channelAdapter.channels.get(position2).sortOrder;
                channelAdapter.channels.get(position2).sortOrder = sortOrder;
            }
            // notifyItemMoved animates the exchange and notifyItemChanged rebinds both rows; these
            // run even when the two positions are the same.
            channelAdapter.notifyItemMoved(position1, position2);
            channelAdapter.notifyItemChanged(position1);
            channelAdapter.notifyItemChanged(position2);
        }
    }

}
