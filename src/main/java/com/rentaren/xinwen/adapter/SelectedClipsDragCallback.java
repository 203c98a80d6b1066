/*
 * Connects an ItemTouchHelper to the selected-clips list so items can be dragged in all four
 * directions to reorder them, with swiping disabled. Each move is forwarded to the
 * ItemTouchDragAdapter with both adapter positions. View holders that implement
 * ItemTouchHelperViewHolder are told when a drag starts and when their view is cleared.
 */
package com.rentaren.xinwen.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.rentaren.xinwen.adapter.helper.ItemTouchDragAdapter;
import com.rentaren.xinwen.adapter.helper.ItemTouchHelperViewHolder;

/**
 * 已选素材拖动排序：网格中可上下左右拖动，不支持滑动删除
 */
public class SelectedClipsDragCallback extends ItemTouchHelper.Callback
{
    private final ItemTouchDragAdapter mAdapter;

    public SelectedClipsDragCallback(ItemTouchDragAdapter adapter)
    {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Zero swipe flags mean ItemTouchHelper never calls onSwiped.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move took place, so it keeps offering new
        // targets as the drag continues.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
    {
        // 拖动开始时通知条目显示选中效果
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder)
        {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // Runs after ItemTouchHelper has ended the drag and restored the view; the holder then
        // drops its selected look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder)
        {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
