/*
 * Feeds a RecyclerView with one row per RemoteManuscriptBean: cover image, classification label,
 * name, description, author, downloaded mark and a time. The owner supplies the list through
 * setData; each bind reads the bean at that position and wires a click that greys the name,
 * records the script id in readManuscriptIds and asks the presenter to load the manuscript by its
 * unique id. The isUsed flag, fixed at construction, decides which timestamp a row shows.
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

/**
 * 稿件列表Adapter
 */
public class EditerManuscriptAdapter extends RecyclerView.Adapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * Held by reference only; setData swaps it without notifying the view, so the caller has to
     * call a notify method afterwards. Null counts as an empty list.
     */
    private ArrayList<RemoteManuscriptBean> data;

    private Context context;
    private ManuscriptPresenter manuscriptPresenter;

    /**
     * True shows each row's action time, false its created time.
     */
    private boolean isUsed = false;

    public EditerManuscriptAdapter(Context context, boolean isUsed, ManuscriptPresenter manuscriptPresenter) {
        this.context = context;
        this.manuscriptPresenter = manuscriptPresenter;
        this.isUsed = isUsed;
    }

    /**
     * viewType is not consulted, so every row, including the one getItemViewType marks as footer,
     * gets an ItemViewHolder inflated from editor_manuscript_item and is bound like any other.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //construct the relevant ViewHolder
        View v = LayoutInflater
                .from(context)
                .inflate(R.layout.editor_manuscript_item, parent, false);
        return new ItemViewHolder(v);
    }

    /**
     * Script ids clicked during this adapter's life, kept in memory only, so the grey read colour
     * is lost when a new adapter is built. A row clicked twice adds its id twice, which contains
     * still handles.
     */
    ArrayList<Integer> readManuscriptIds = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only ItemViewHolder instances are bound; any other holder is left as it is.
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder tempHolder = (ItemViewHolder) holder;
            final RemoteManuscriptBean manuscriptBean = data.get(position);

            ImageLoaderUtils.displayImageForIv(tempHolder.getIvLocalManuImg(), OSSThumbUtils.getEventBg(manuscriptBean.getBgurl()));

            //设置分类的Ui显示
            if (!TextUtils.isEmpty(manuscriptBean.getClassifiName())) {
                tempHolder.getTvLocalManuLabel().setVisibility(View.VISIBLE);
                tempHolder.getTvLocalManuLabel().setText(manuscriptBean.getClassifiName());
            } else {
                tempHolder.getTvLocalManuLabel().setVisibility(View.INVISIBLE);
            }

            //根据稿件类型设置标签的UI
            ManuscriptClassify.setClassifyUi(context, manuscriptBean.getTypes(), tempHolder.getTvLocalManuLabel());

            tempHolder.getTvLocalManuscriptDesc().setText(manuscriptBean.getDescription());
            tempHolder.getTvLocalManuscriptName().setText(manuscriptBean.getName());
            // Rows are recycled, so both branches set a colour; otherwise a reused view could keep
            // the grey text of a read manuscript.
            if (readManuscriptIds.contains(manuscriptBean.getScriptid())) {
                tempHolder.getTvLocalManuscriptName().setTextColor(context.getResources().getColor(R.color.color_gray2));
            } else {
                tempHolder.getTvLocalManuscriptName().setTextColor(context.getResources().getColor(R.color.color_black1));
            }
            tempHolder.getTvManuscriptAuthor().setText("作者：" + manuscriptBean.getUserName());

            tempHolder.getLlEditerManuItem().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The colour is set directly because the adapter is not notified; the recorded
                    // id keeps the row grey when it is bound again later.
                    tempHolder.getTvLocalManuscriptName().setTextColor(context.getResources().getColor(R.color.color_gray2));
                    readManuscriptIds.add(manuscriptBean.getScriptid());
                    manuscriptPresenter.getRemoteManuById(manuscriptBean.getUniqueid());
                }
            });

            // A positive download count shows the downloaded text; zero or below hides the view
            // with GONE so it takes no space.
            if (manuscriptBean.getDownloadCount() > 0) {
                tempHolder.getTvManuscriptDownloadState().setVisibility(View.VISIBLE);
                tempHolder.getTvManuscriptDownloadState().setText(context.getString(R.string.text_downloaded));
            } else {
                tempHolder.getTvManuscriptDownloadState().setVisibility(View.GONE);
            }

            if (!isUsed) {
                tempHolder.getTvLocalManuscriptTime().setText(DateTimeUtils.formatTime(manuscriptBean.getCreatedtime()));
            } else {
                tempHolder.getTvLocalManuscriptTime().setText(DateTimeUtils.formatTime(manuscriptBean.getActionTime()));
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view can be attached before setData is called.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, e.g. with 3 items position 2 gives 2 + 1 == 3;
        // with a single item the only row is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    public ArrayList<RemoteManuscriptBean> getData() {
        return data;
    }

    public void setData(ArrayList<RemoteManuscriptBean> data) {
        this.data = data;
    }

    /**
     * ViewHolder
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llEditerManuItem;
        private ImageView ivLocalManuImg;
        private TextView tvLocalManuLabel;
        private TextView tvLocalManuscriptName;
        private TextView tvLocalManuscriptDesc;
        private TextView tvLocalManuscriptTime;
        private TextView tvManuscriptState;
        private TextView tvManuscriptAuthor;
        private TextView tvManuscriptDownloadState;

        /**
         * Looks up every row view once when the holder is made, so binding does not search the
         * layout again; the setters below only replace the stored references.
         */
        public ItemViewHolder(View v) {
            super(v);
            ivLocalManuImg = (ImageView) v.findViewById(R.id.ivLocalManuImg);
            tvLocalManuscriptName = (TextView) v.findViewById(R.id.tvLocalManuscriptName);
            tvLocalManuscriptDesc = (TextView) v.findViewById(R.id.tvLocalManuscriptDesc);
            tvLocalManuscriptTime = (TextView) v.findViewById(R.id.tvLocalManuscriptTime);
            tvLocalManuLabel = (TextView) v.findViewById(R.id.tvLocalManuLabel);
            tvManuscriptState = (TextView) v.findViewById(R.id.tvManuscriptState);
            tvManuscriptAuthor = (TextView) v.findViewById(R.id.tvManuscriptAuthor);
            llEditerManuItem = (LinearLayout) v.findViewById(R.id.llEditerManuItem);
            tvManuscriptDownloadState = (TextView) v.findViewById(R.id.tvManuscriptDownloadState);
        }

        public TextView getTvManuscriptDownloadState() {
            return tvManuscriptDownloadState;
        }

        public void setTvManuscriptDownloadState(TextView tvManuscriptDownloadState) {
            this.tvManuscriptDownloadState = tvManuscriptDownloadState;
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

        public TextView getTvManuscriptAuthor() {
            return tvManuscriptAuthor;
        }

        public void setTvManuscriptAuthor(TextView tvManuscriptAuthor) {
            this.tvManuscriptAuthor = tvManuscriptAuthor;
        }

        public LinearLayout getLlEditerManuItem() {
            return llEditerManuItem;
        }

        public void setLlEditerManuItem(LinearLayout llEditerManuItem) {
            this.llEditerManuItem = llEditerManuItem;
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
