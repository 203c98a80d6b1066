/*
 * Builds a RecyclerView adapter that always puts one header row at position 0, then the subclass's
 * items, then an optional footer row controlled by a flag. Every position is shifted by one for
 * the header. The count adds a header slot and, when the flag is on, a footer slot. View types are
 * chosen by position, and item binding passes the position minus one back to the subclass. The
 * header holder comes from onCreateHeaderVH, or by default from wrapping the view returned by
 * onCreateHeader.
 */
package com.miriria.widget.endlessrecylerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView适配器，线上带页头，页尾(加载更多)
 *
 * @param <VH>
 */
public abstract class HeaderAndEndlessRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_ITEM = 0;
    private boolean hasFooter;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            holder = onCreateHeaderVH(parent);
            // A null from onCreateHeaderVH, which is the default, means the subclass supplies only
            // a view, so that view is wrapped in a HeaderViewHolder.
            if (holder == null) {
                holder = new HeaderViewHolder(onCreateHeader(parent));
            }
        } else if (viewType == TYPE_FOOTER) {
            holder = new FooterViewHolder(onCreateFooter(parent));
        } else {
            holder = onCreateItemViewHolder(parent, viewType);
        }
        return holder;
    }

    /**
     * 如果需要直接创建页头的ViewHolder，那么可以重写此方法，创建ViewHolder的时候，将不再执行onCreateHeader(ViewGroup parent);
     *
     * @param parent
     * @return
     */
    protected RecyclerView.ViewHolder onCreateHeaderVH(ViewGroup parent) {
        return null;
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
            // Header rows are skipped here, so a header is never rebound after it is created.
            // Items get their list index, so adapter position 1 becomes item 0.
            if (getItemViewType(position) == TYPE_ITEM) {
                onBindItemViewHolder((VH) holder, position - 1);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_HEADER;
        // With 10 items and the footer on there are 12 rows: row 0 is the header, rows 1 to 10 are
        // items and row 11 is the footer.
        return position == getBasicItemCount() + 1 && hasFooter ? TYPE_FOOTER : TYPE_ITEM;
    }

    /**
     * 返回全部条目数量（包括header，footer）
     *
     * @return
     */
    @Override
    public int getItemCount() {
        return getBasicItemCount() + (hasFooter ? 1 : 0) + 1;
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
        // Skips notification when the flag is unchanged. A change adds or removes the last row, so
        // the whole list is refreshed.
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

    public abstract View onCreateHeader(ViewGroup parent);

    public abstract void onBindItemViewHolder(VH holderItem, int position);

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract View onCreateFooter(ViewGroup parent);

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
