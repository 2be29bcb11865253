/*
 * Shows each LiveChannel's name as one focusable TextView row over the caller's own list. The row
 * builder textHolder is shared with CategoryAdapter, so both grids get the same kind of row.
 */
package adapters;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import models.LiveChannel;

public final class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<LiveChannel> channels;

    public ChannelAdapter(List<LiveChannel> channels) {
        this.channels = channels;
    }

    /** One focusable TextView an item, with plain layout params as Leanback's grid wants. */
    static RecyclerView.ViewHolder textHolder(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        // Without focusability a D-pad could not move the selection onto a row, and the grid's
        // child-selected listener would never fire for it.
        view.setFocusable(true);
        // The selector background is what draws the focused row differently, so the focused
        // channel can be seen.
        view.setBackgroundResource(android.R.drawable.list_selector_background);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The ViewHolder is abstract, so an empty anonymous subclass is enough to wrap the view.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return textHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(channels.get(position).name);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }
}
