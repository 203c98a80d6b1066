/*
 * Shows a list of remote manuscript beans in a RecyclerView, one remote_manuscript_item row per
 * bean, bound to its image, name, description, creation time, classification label and used state.
 * The list is held by reference through setData, and the adapter never calls a notify method
 * itself, so callers must notify the RecyclerView after replacing or changing it. Tapping a row
 * passes that bean's unique id to the ManuscriptPresenter given at construction. getItemViewType
 * marks the last position as a footer type, but onCreateViewHolder reads no view type, so every
 * row gets the same item holder and binding.
 */
package com.rentaren.xinwen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentaren.xinwen.R;
import com.rentaren.xinwen.bean.manuscript.RemoteManuscriptBean;
import com.rentaren.xinwen.constant.ManuscriptClassify;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.presenter.ManuscriptPresenter;
import com.rentaren.xinwen.utils.DateTimeUtils;
import com.rentaren.xinwen.utils.OSSThumbUtils;

import java.util.ArrayList;

public class RemoteManuscriptAdapter extends RecyclerView.Adapter {
    /**
     * Null until setData is called; getItemCount reports zero rows for null, so onBindViewHolder
     * is not reached while it is null.
     */
    private ArrayList<RemoteManuscriptBean> data;
    private Context context;
    /**
     * May be null; the row click handler checks for null and then does nothing.
     */
    private ManuscriptPresenter manuscriptPresenter;

    /**
     * View type codes returned by getItemViewType.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    public RemoteManuscriptAdapter(Context context, ManuscriptPresenter presenter) {
        this.context = context;
        this.manuscriptPresenter = presenter;
    }

    public ArrayList<RemoteManuscriptBean> getData() {
        return data;
    }

    /**
     * Keeps the caller's list object itself, so later edits to that list appear on the next bind,
     * but the RecyclerView redraws only after a notify call.
     */
    public void setData(ArrayList<RemoteManuscriptBean> data) {
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; viewType is not
        // read, so a footer position gets this same layout.
        View view = LayoutInflater.from(context).inflate(R.layout.remote_manuscript_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // RecyclerView passes positions from 0 to getItemCount() - 1, so data is non-null and
            // the index is in range here.
            final RemoteManuscriptBean remoteManuscriptBean = data.get(position);
            ItemViewHolder tempHolder = ((ItemViewHolder) holder);
            // A non-empty URL is first rewritten by OSSThumbUtils.getEventBg; for an empty or null
            // URL the loader is still called, with null, instead of being skipped.
            if(!TextUtils.isEmpty(remoteManuscriptBean.getBgurl())){
                ImageLoaderUtils.displayImageForIv(tempHolder.getIvLocalManuImg(), OSSThumbUtils.getEventBg(remoteManuscriptBean.getBgurl()));
            }else{
                ImageLoaderUtils.displayImageForIv(tempHolder.getIvLocalManuImg(), null);
            }
            tempHolder.getTvLocalManuscriptDesc().setText(remoteManuscriptBean.getDescription());
            tempHolder.getTvLocalManuscriptName().setText(remoteManuscriptBean.getName());
            tempHolder.getTvLocalManuscriptTime().setText(DateTimeUtils.formatTime(remoteManuscriptBean.getCreatedtime()));
            // The label text is set first, and then setClassifyUi restyles the same view from the
            // bean's types value, so this order matters.
            tempHolder.getTvLocalManuLabel().setText(remoteManuscriptBean.getClassifiName());
            ManuscriptClassify.setClassifyUi(context, remoteManuscriptBean.getTypes(), tempHolder.getTvLocalManuLabel());
            // Only the two known isUsed values touch the state view; any other value leaves its
            // visibility and text as they were from the holder's previous row.
            if(RemoteManuscriptBean.REMOTE_MANUSCRIPT_USED_STATE == remoteManuscriptBean.getIsUsed()){
                tempHolder.getTvManuscriptState().setVisibility(View.VISIBLE);
                tempHolder.getTvManuscriptState().setText(R.string.text_used);
            }else if(remoteManuscriptBean.getIsUsed() == RemoteManuscriptBean.REMOTE_MANUSCRIPT_UNUUSED_STATE){
                tempHolder.getTvManuscriptState().setVisibility(View.GONE);
            }
            // A new listener is set on every bind, replacing the one from the holder's earlier
            // row; it captures this row's final bean, so a click always uses the bean that was
            // bound.
            tempHolder.getLlRemoteManuItem().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (manuscriptPresenter != null) {
                        manuscriptPresenter.getRemoteManuById(remoteManuscriptBean.getUniqueid());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows until setData gives a non-null list.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 items, position 4 gives 4 + 1 == 5 and returns TYPE_FOOTER, while positions 0 to
        // 3 return TYPE_ITEM; with a single item, that only row is the footer type.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Finds the row's child views once, when the holder is created, so binding reuses the cached
     * references; the setters only replace a cached reference and do not change the layout.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivLocalManuImg;
        private TextView tvLocalManuscriptName;
        private TextView tvLocalManuscriptDesc;
        private TextView tvLocalManuscriptTime;
        private TextView tvLocalManuLabel;
        private TextView tvManuscriptState;
        private LinearLayout llRemoteManuItem;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivLocalManuImg = (ImageView) itemView.findViewById(R.id.ivLocalManuImg);
            tvLocalManuscriptName = (TextView) itemView.findViewById(R.id.tvLocalManuscriptName);
            tvLocalManuscriptDesc = (TextView) itemView.findViewById(R.id.tvLocalManuscriptDesc);
            tvLocalManuscriptTime = (TextView) itemView.findViewById(R.id.tvLocalManuscriptTime);
            tvLocalManuLabel = (TextView) itemView.findViewById(R.id.tvLocalManuLabel);
            tvManuscriptState = (TextView) itemView.findViewById(R.id.tvManuscriptState);
            llRemoteManuItem = (LinearLayout) itemView.findViewById(R.id.llRemoteManuItem);
        }

        public ImageView getIvLocalManuImg() {
            return ivLocalManuImg;
        }

        public void setIvLocalManuImg(ImageView ivLocalManuImg) {
            this.ivLocalManuImg = ivLocalManuImg;
        }

        public TextView getTvLocalManuscriptName() {
            return tvLocalManuscriptName;
        }

        public void setTvLocalManuscriptName(TextView tvLocalManuscriptName) {
            this.tvLocalManuscriptName = tvLocalManuscriptName;
        }

        public TextView getTvLocalManuscriptDesc() {
            return tvLocalManuscriptDesc;
        }

        public void setTvLocalManuscriptDesc(TextView tvLocalManuscriptDesc) {
            this.tvLocalManuscriptDesc = tvLocalManuscriptDesc;
        }

        public TextView getTvLocalManuscriptTime() {
            return tvLocalManuscriptTime;
        }

        public void setTvLocalManuscriptTime(TextView tvLocalManuscriptTime) {
            this.tvLocalManuscriptTime = tvLocalManuscriptTime;
        }

        public TextView getTvLocalManuLabel() {
            return tvLocalManuLabel;
        }

        public void setTvLocalManuLabel(TextView tvLocalManuLabel) {
            this.tvLocalManuLabel = tvLocalManuLabel;
        }

        public TextView getTvManuscriptState() {
            return tvManuscriptState;
        }

        public void setTvManuscriptState(TextView tvManuscriptState) {
            this.tvManuscriptState = tvManuscriptState;
        }

        public LinearLayout getLlRemoteManuItem() {
            return llRemoteManuItem;
        }

        public void setLlRemoteManuItem(LinearLayout llRemoteManuItem) {
            this.llRemoteManuItem = llRemoteManuItem;
        }
    }
}
