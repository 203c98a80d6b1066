package com.miriria.widget.swiperecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class AbstractRvAdapter
        extends RecyclerView.Adapter{


    /**
     * Only VIEW_TYPE_DISABLE turns the swipe menu off, so any other view type, including custom
     * ones, allows it.
     */
    protected static final int VIEW_TYPE_ENABLE = 0;

    protected static final int VIEW_TYPE_DISABLE = 1;

    /**
     * Create a new {@link RecyclerView.ViewHolder} for the given view type.
     *
     * @param parent   The parent View.
     * @param viewType The value of view type.
     * @return The new {@link RecyclerView.ViewHolder}.
     */
    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent,int viewType);

    /**
     * The returned int is used directly as the item count.
     */
    public abstract int getDataCount();

    /**
     * Determines whether the item view of the given view type can have a swipe-menu.
     * @param viewType The view type of the item.
     * @return {@code true} if it supports a swipe-menu, {@code false} otherwise.
     */
    protected boolean swipeEnableByViewType(int viewType) {
        return viewType != VIEW_TYPE_DISABLE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemView(holder, position);
    }

    public abstract void onBindItemView(RecyclerView.ViewHolder holder, int position);

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items are inserted, removed or
        // moved.
        return position;
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

}
