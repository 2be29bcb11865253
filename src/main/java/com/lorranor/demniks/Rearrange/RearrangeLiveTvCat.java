/*
 * A leanback vertical grid of categories in which, while rearrange mode is on, direction keys swap
 * the focused category with a neighbour instead of moving focus. focusSearch works out the
 * neighbour from the adapter position and the tracked column count, and swapItems swaps the two
 * entries in the CategoryAdapter's list. It also exchanges their sortOrder values and notifies the
 * adapter. Focus stays on the same view, so repeated key presses keep moving the item.
 */
package com.lorranor.demniks.Rearrange;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import adapters.CategoryAdapter;
import models.ChannelCategory;

public class RearrangeLiveTvCat extends VerticalGridView {
    /**
     * This mirrors the value passed to setNumColumns; with the default of 1, position % 1 is
     * always 0, so left and right never swap.
     */
    public int columnCount=1;
    public boolean reArrangeMode=false;

    public RearrangeLiveTvCat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getNumColumns() {
        return columnCount;
    }

    @Override
    public void setNumColumns(int columnCount) {
        super.setNumColumns(columnCount);
        // It is stored after the superclass call so the swap arithmetic uses the same column count
        // as the layout.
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

        // While a move animation runs, the key is consumed by returning the focused view, so a
        // swap cannot start in the middle of another.
        if (getItemAnimator().isRunning()) {
            return focused;
        }
        getItemAnimator().setMoveDuration(100L);

        boolean canSwap=false;

        switch (direction){
            case View.FOCUS_UP:
                // With 4 columns and 10 items: position 5 can go up to 1; position 6 cannot go
                // down because 10 > 9; position 4 cannot go left (4 % 4 = 0); position 7 cannot go
                // right (7 % 4 = 3); and item 9 cannot go right because it is the last.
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


        // Returning the focused view keeps focus from leaving it, whether or not a swap happened.
        return focused;
    }

    /**
     * The adapter is cast to CategoryAdapter, so this grid must use that adapter; positions
     * outside the list are ignored without notifying it.
     */
    public final void swapItems(int position1, int position2) {
        CategoryAdapter categoryAdapter = (CategoryAdapter) getAdapter();
        if (position1 >= 0 && position1 <= categoryAdapter.categories.size() - 1
                && position2 >= 0 && position2 <= categoryAdapter.categories.size() - 1) {
            if (position1 != position2) {
                ChannelCategory moved = categoryAdapter.categories.get(position1);
                categoryAdapter.categories.set(position1, categoryAdapter.categories.get(position2));
                categoryAdapter.categories.set(position2, moved);
                // Each position keeps its sort order value
                int sortOrder = categoryAdapter.categories.get(position1).sortOrder;
                categoryAdapter.categories.get(position1).sortOrder = categoryAdapter.categories.get(position2).sortOrder;
                categoryAdapter.categories.get(position2).sortOrder = sortOrder;
            }
            // The move animates the swap and the two change notifications rebind both rows with
            // their exchanged data; these calls are also made when both positions are equal.
            categoryAdapter.notifyItemMoved(position1, position2);
            categoryAdapter.notifyItemChanged(position1);
            categoryAdapter.notifyItemChanged(position2);
        }
    }

}
