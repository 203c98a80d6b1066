/*
 * Drag callback for a manuscript's clip list that locks the item at adapter position 0 and defers
 * every other position to SelectedClipsDragCallback.
 */
package com.rentaren.xinwen.adapter;

import android.support.v7.widget.RecyclerView;

import com.rentaren.xinwen.adapter.helper.ItemTouchDragAdapter;

public class ManuscriptClipsDragCallback extends SelectedClipsDragCallback
{
    public ManuscriptClipsDragCallback(ItemTouchDragAdapter adapter)
    {
        super(adapter);
    }

    // 不是所有步骤都可拖动
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // 得到当拖拽的viewHolder的Position
        int position = viewHolder.getAdapterPosition();
        // 只有第一个位置的素材不可移动
        if (position == 0)
        {
            // Zero drag directions and zero swipe directions, so the first clip can be neither
            // dragged nor swiped.
            return makeMovementFlags(0, 0);

        }
        return super.getMovementFlags(recyclerView, viewHolder);
    }
}
