/*
 * Wraps a subclass's item list in a RecyclerView adapter that can add one footer row after the
 * last item, switched on or off by a single flag. Subclasses supply the item count, the item
 * holders and the footer view. The adapter adds the footer slot to the count, picks the view type
 * by position and hands item binding back with the position unchanged.
 */
package com.miriria.widget.endlessrecylerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView 适配器线上带页尾的适配器（加载更多）
 *
 * @param <VH>
 */
public abstract class EndlessRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    /**
     * Kept distinct from TYPE_ITEM. Every row that is not the footer reports TYPE_ITEM, so
     * onCreateItemViewHolder always receives 0.
     */
    public static final int TYPE_FOOTER = Integer.MIN_VALUE;
    public static final int TYPE_ITEM = 0;
    private boolean hasFooter;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_FOOTER ? new FooterViewHolder(onCreateFooter(parent)) : onCreateItemViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            if (hasFooter)
                ((FooterViewHolder) holder).itemView.setVisibility(View.VISIBLE);
            else
                ((FooterViewHolder) holder).itemView.setVisibility(View.GONE);
        } else {
            onBindItemViewHolder((VH) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer takes the index just past the last item. For example, with 10 items and the
        // footer on, positions 0 to 9 are items and position 10 is the footer.
        return position == getBasicItemCount() && hasFooter ? TYPE_FOOTER : TYPE_ITEM;
    }

    /**
     * 返回全部条目数量
     *
     * @return
     */
    @Override
    public int getItemCount() {
        return getBasicItemCount() + (hasFooter ? 1 : 0);
    }

    /**
     * 点击等Item事件时，用来定位的id
     *
     * @param position 点击的Item位置
     * @return
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean hasFooter() {
        return hasFooter;
    }

    /**
     * 设置页尾是否需要显示
     *
     * @param hasFooter
     */
    public void setHasFooter(boolean hasFooter) {
        // Notifies only on an actual change. The whole list is refreshed because the row count
        // grows or shrinks by one.
        if (this.hasFooter != hasFooter) {
            this.hasFooter = hasFooter;
            notifyDataSetChanged();
        }
    }

    /**
     * 返回条目数量
     *
     * @return
     */
    public abstract int getBasicItemCount();

    public abstract View onCreateFooter(ViewGroup parent);

    public abstract void onBindItemViewHolder(VH holderItem, int position);

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
