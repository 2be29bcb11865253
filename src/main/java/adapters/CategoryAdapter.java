/*
 * Shows each ChannelCategory's categoryName as one focusable TextView row, made by
 * ChannelAdapter.textHolder. The adapter keeps the caller's list itself, so whoever changes that
 * list must notify the adapter.
 */
package adapters;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import models.ChannelCategory;

public final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<ChannelCategory> categories;

    public CategoryAdapter(List<ChannelCategory> categories) {
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ChannelAdapter.textHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(categories.get(position).categoryName);
    }

    @Override
    public int getItemCount() {
        // The row count follows the held list, so any change to that list needs a notify call
        // before the grid is redrawn.
        return categories.size();
    }
}
