/*
 * Shows locally stored manuscripts as swipeable rows with a thumbnail from the first clip, title,
 * text, type label, creation time and, for most flags, an upload progress bar with an overlay
 * image. setData supplies the list, getDataCount reports its size, createItemViewHolder inflates a
 * row and onBindItemView fills it from the bean at that position. Every user action in a row is
 * handed to the ManuscriptPresenter given at construction: deleting, opening a draft or asking to
 * confirm an upload cancel. Binding also keeps itemHolders, a map from manuscript id to the holder
 * showing it, which other code can read to reach a row.
 */
package com.rentaren.xinwen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miriria.widget.swiperecyclerview.AbstractRvAdapter;
import com.miriria.widget.swiperecyclerview.SwipeMenuLayout;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;
import com.rentaren.xinwen.constant.ManuscriptClassify;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.presenter.ManuscriptPresenter;
import com.rentaren.xinwen.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载本地新闻稿的适配器
 */
public class LocalManuscriptAdapter extends AbstractRvAdapter
{
    /**
     * Manuscripts in display order; a row's position is its index here. Null counts as zero rows
     * in getDataCount.
     */
    private ArrayList<LocalManuscriptBean> data;

    /**
     * Used to inflate row layouts and passed to ManuscriptClassify when the type label is styled.
     */
    private Context                        context;

    /**
     * Each bound holder is appended here on every bind, so a holder that is rebound appears again
     * and the list can hold duplicates.
     */
    private ArrayList<ItemViewHolder>      holders             = new ArrayList<ItemViewHolder>();

    /**
     * Manuscript id to the holder last bound for it, written at the end of onBindItemView; after
     * setItemHolders, later binds write into the new map.
     */
    private Map<Integer, ItemViewHolder>   itemHolders         = new HashMap<Integer, ItemViewHolder>();

    private Map<Integer, Integer>          uploadingIds        = new HashMap<Integer, Integer>();

    private static final int               TYPE_ITEM           = 0;

    private static final int               TYPE_FOOTER         = 1;

    /**
     * Receives every row action: deletion, loading a draft and the cancel-upload confirmation.
     */
    private ManuscriptPresenter            manuscriptPresenter;

    /**
     * Both arguments are stored as given; data stays null, so there are no rows until setData is
     * called.
     */
    public LocalManuscriptAdapter(Context context, ManuscriptPresenter manuscriptPresenter)
    {
        this.context = context;
        this.manuscriptPresenter = manuscriptPresenter;
    }

    /**
     * Returns the map itself, not a copy, so a caller's changes are seen by later binds and vice
     * versa.
     */
    public Map<Integer, ItemViewHolder> getItemHolders()
    {
        return itemHolders;
    }

    public void setItemHolders(Map<Integer, ItemViewHolder> itemHolders)
    {
        this.itemHolders = itemHolders;
    }

    public ArrayList<LocalManuscriptBean> getData()
    {
        return data;
    }

    /**
     * Stores the list by reference; rows are read from it by position only when they are bound, so
     * later changes show once rows are rebound.
     */
    public void setData(ArrayList<LocalManuscriptBean> data)
    {
        this.data = data;
    }

    public ArrayList<ItemViewHolder> getHolders()
    {
        return holders;
    }

    public void setHolders(ArrayList<ItemViewHolder> holders)
    {
        this.holders = holders;
    }

    /**
     * Inflates the same layout whatever viewType is, so every row is an ItemViewHolder;
     * attachToRoot is false because the RecyclerView attaches the view itself.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {

        final View view = LayoutInflater.from(context).inflate(
                R.layout.local_manuscript_item, parent, false);

        return new ItemViewHolder(view);
    }

    /**
     * Every listener is set again on each bind and captures this position's bean, so a reused
     * holder acts on the manuscript it now shows, not the one it showed before.
     */
    @Override
    public void onBindItemView(RecyclerView.ViewHolder vh, int position)
    {
        if (vh instanceof ItemViewHolder)
        {

            // data must be non-null here and position must lie below its size.
            final LocalManuscriptBean localManuscriptBean = data.get(position);
            final ItemViewHolder tempHolder = (ItemViewHolder) vh;
            tempHolder.getBtDelete().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 关闭这个menu
                    tempHolder.getSml().smoothCloseMenu();
                    // The presenter is given only the id; the swipe menu is already closing when
                    // deletion is requested.
                    manuscriptPresenter.deleteManuscriptById(localManuscriptBean.getId());
                }
            });
            // A null or empty clip list falls through to the default placeholder image.
            if (localManuscriptBean.getClips() != null && localManuscriptBean.getClips().size() > 0)
            {
                // 显示第一个图片
                LocalClipBean[] tempLocalClips = new LocalClipBean[localManuscriptBean.getClips()
                        .size()];
                // The clips are copied into a presized array only to read element 0, so the first
                // clip alone decides the thumbnail.
                LocalClipBean[] localClipBeans = localManuscriptBean.getClips().toArray(
                        tempLocalClips);
                // Both branches pass the local path through Scheme.FILE.wrap, which adds the file
                // scheme Universal Image Loader uses for local files.
                if (localClipBeans[0].getType() == LocalClipBean.TYPE_IMAGE)
                {
                    // 如果该素材为图片素材则直接加载路径
                    ImageLoaderUtils.displayImageForIv(tempHolder.getIvLocalManuImg(),
                            ImageDownloader.Scheme.FILE.wrap(localClipBeans[0].getOriginalLocalPath()));
                }
                else if (localClipBeans[0].getType() == LocalClipBean.TYPE_VIDEO)
                {
                    // 如果是视频则加载原视频的缩略图
                    ImageLoaderUtils.displayImageForIv(tempHolder.getIvLocalManuImg(),
                            ImageDownloader.Scheme.FILE.wrap(localClipBeans[0].getOriginalThumbPath()));
                }

            }
            else
            {
                // Placeholder for manuscripts that have no clips.
                tempHolder.getIvLocalManuImg().setImageResource(
                        R.mipmap.icon_manuscript_default_img);
            }

            // 状态1、5、7不展示上传进度
            if (localManuscriptBean.getFlag() == LocalManuscriptBean.FLAG_IN_DRAFT
                    || localManuscriptBean.getFlag() == LocalManuscriptBean.FLAG_REGISTERED
                    || localManuscriptBean.getFlag() == LocalManuscriptBean.FLAG_CLIP_CREATED)

            {
                // The overlay image ivMengban is hidden together with the progress block for these
                // three flags.
                tempHolder.getLlManuUploadInfo().setVisibility(View.GONE);
                tempHolder.getIvMengban().setVisibility(View.GONE);
            }
            else
            {
                // Any other flag shows both the progress block and the overlay.
                tempHolder.getLlManuUploadInfo().setVisibility(View.VISIBLE);
                tempHolder.getIvMengban().setVisibility(View.VISIBLE);
                // The clipSize check keeps the division away from zero; progress is uploaded times
                // 100 over total, truncated to int, so 45 of 120 gives 4500 / 120 = 37.
                if (localManuscriptBean.getClipSize() > 0)
                {
                    tempHolder.getProgressManuscriptUpload().setProgress(
                            (int) (localManuscriptBean.getUploadedClipSize() * 100 / localManuscriptBean
                                    .getClipSize()));
                }
                else
                {
                    tempHolder.getProgressManuscriptUpload().setProgress(0);
                }
            }

            // The label text is set first, then the same view is passed with manuscriptType to
            // ManuscriptClassify.setClassifyUi.
            tempHolder.getTvLocalManuLabel().setText(localManuscriptBean.getManuscriptTypeName());
            ManuscriptClassify.setClassifyUi(context, localManuscriptBean.getManuscriptType(),
                    tempHolder.getTvLocalManuLabel());
            tempHolder.getTvLocalManuscriptDesc().setText(localManuscriptBean.getText());
            tempHolder.getTvLocalManuscriptName().setText(localManuscriptBean.getTitle());
            // createTime must be non-null; its millisecond value is formatted by
            // DateTimeUtils.formatTime.
            tempHolder.getTvLocalManuscriptTime().setText(
                    DateTimeUtils.formatTime(localManuscriptBean.getCreateTime().getTime()));

            // 仅状态为1的新闻稿点击后加载该新闻稿
            tempHolder.getSml().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The flag is read at click time from the captured bean, so a bean whose flag
                    // changed after binding is judged by its current flag.
                    if (localManuscriptBean.getFlag() == LocalManuscriptBean.FLAG_IN_DRAFT)
                    {
                        manuscriptPresenter.getManuscriptById(localManuscriptBean.getId());
                    }
                }
            });

            tempHolder.getIvCancelUpload().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The cancel icon only asks the presenter for a confirmation for this id;
                    // nothing is cancelled here.
                    manuscriptPresenter.showConfirmDiaog(localManuscriptBean.getId());
                }
            });

            // The holder is registered after all of its views are filled, so a lookup by id finds
            // a fully bound row. A reused holder first leaves the id it showed before.
            itemHolders.values().remove(tempHolder);
            itemHolders.put(localManuscriptBean.getId(), tempHolder);
            holders.add(tempHolder);
        }
    }

    @Override
    public int getDataCount()
    {
        return data == null ? 0 : data.size();
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder
    {

        private LinearLayout llFooterView;

        public FooterViewHolder(View itemView)
        {
            super(itemView);
            this.llFooterView = (LinearLayout) itemView.findViewById(R.id.llFooterView);
        }

        public LinearLayout getLlFooterView()
        {
            return llFooterView;
        }

        public void setLlFooterView(LinearLayout llFooterView)
        {
            this.llFooterView = llFooterView;
        }

    }

    /**
     * Looks up every row view once in the constructor so binding only calls getters; the setters
     * replace a cached reference without touching the layout.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder
    {
        // 新闻稿预览图
        private ImageView ivLocalManuImg;

        // 新闻稿名称
        private TextView tvLocalManuscriptName;

        // 新闻稿描述内容
        private TextView tvLocalManuscriptDesc;

        // 新闻稿创建上传时间
        private TextView tvLocalManuscriptTime;

        // 新闻稿类型文本
        private TextView tvLocalManuLabel;

        // SwipeMenuLayout对象
        private SwipeMenuLayout sml;

        // 删除按钮
        private TextView btDelete;

        // 上传进度布局
        private LinearLayout llManuUploadInfo;

        // 上传进度
        private ProgressBar progressManuscriptUpload;

        // 取消上传
        private ImageView ivCancelUpload;

        // 蒙版
        private ImageView ivMengban;

        // 上传状态描述
        private TextView tvUploadDesc;

        // 正在处理中的动画
        private ImageView ivHandling;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            this.ivLocalManuImg = (ImageView) itemView.findViewById(R.id.ivLocalManuImg);
            this.tvLocalManuscriptName = (TextView) itemView
                    .findViewById(R.id.tvLocalManuscriptName);
            this.tvLocalManuscriptDesc = (TextView) itemView
                    .findViewById(R.id.tvLocalManuscriptDesc);
            this.tvLocalManuscriptTime = (TextView) itemView
                    .findViewById(R.id.tvLocalManuscriptTime);
            this.tvLocalManuLabel = (TextView) itemView.findViewById(R.id.tvLocalManuLabel);
            this.sml = (SwipeMenuLayout) itemView.findViewById(R.id.sml);
            this.btDelete = (TextView) itemView.findViewById(R.id.btDelete);
            this.llManuUploadInfo = (LinearLayout) itemView.findViewById(R.id.llManuUploadInfo);
            this.progressManuscriptUpload = (ProgressBar) itemView
                    .findViewById(R.id.progressManuscriptUpload);
            this.ivCancelUpload = (ImageView) itemView.findViewById(R.id.ivCancelUpload);
            this.ivMengban = (ImageView) itemView.findViewById(R.id.ivMengban);
            this.tvUploadDesc = (TextView) itemView.findViewById(R.id.tvUploadDesc);
            this.ivHandling = (ImageView) itemView.findViewById(R.id.ivHandling);
        }

        public ImageView getIvLocalManuImg()
        {
            return ivLocalManuImg;
        }

        public void setIvLocalManuImg(ImageView ivLocalManuImg)
        {
            this.ivLocalManuImg = ivLocalManuImg;
        }

        public TextView getTvLocalManuscriptName()
        {
            return tvLocalManuscriptName;
        }

        public void setTvLocalManuscriptName(TextView tvLocalManuscriptName)
        {
            this.tvLocalManuscriptName = tvLocalManuscriptName;
        }

        public TextView getTvLocalManuscriptDesc()
        {
            return tvLocalManuscriptDesc;
        }

        public void setTvLocalManuscriptDesc(TextView tvLocalManuscriptDesc)
        {
            this.tvLocalManuscriptDesc = tvLocalManuscriptDesc;
        }

        public TextView getTvLocalManuscriptTime()
        {
            return tvLocalManuscriptTime;
        }

        public void setTvLocalManuscriptTime(TextView tvLocalManuscriptTime)
        {
            this.tvLocalManuscriptTime = tvLocalManuscriptTime;
        }

        public TextView getTvLocalManuLabel()
        {
            return tvLocalManuLabel;
        }

        public void setTvLocalManuLabel(TextView tvLocalManuLabel)
        {
            this.tvLocalManuLabel = tvLocalManuLabel;
        }

        public SwipeMenuLayout getSml()
        {
            return sml;
        }

        public void setSml(SwipeMenuLayout sml)
        {
            this.sml = sml;
        }

        public TextView getBtDelete()
        {
            return btDelete;
        }

        public void setBtDelete(TextView btDelete)
        {
            this.btDelete = btDelete;
        }

        public LinearLayout getLlManuUploadInfo()
        {
            return llManuUploadInfo;
        }

        public void setLlManuUploadInfo(LinearLayout llManuUploadInfo)
        {
            this.llManuUploadInfo = llManuUploadInfo;
        }

        public ProgressBar getProgressManuscriptUpload()
        {
            return progressManuscriptUpload;
        }

        public void setProgressManuscriptUpload(ProgressBar progressManuscriptUpload)
        {
            this.progressManuscriptUpload = progressManuscriptUpload;
        }

        public ImageView getIvCancelUpload()
        {
            return ivCancelUpload;
        }

        public void setIvCancelUpload(ImageView ivCancelUpload)
        {
            this.ivCancelUpload = ivCancelUpload;
        }

        public ImageView getIvMengban()
        {
            return ivMengban;
        }

        public void setIvMengban(ImageView ivMengban)
        {
            this.ivMengban = ivMengban;
        }

        public TextView getTvUploadDesc()
        {
            return tvUploadDesc;
        }

        public void setTvUploadDesc(TextView tvUploadDesc)
        {
            this.tvUploadDesc = tvUploadDesc;
        }

        public ImageView getIvHandling()
        {
            return ivHandling;
        }

        public void setIvHandling(ImageView ivHandling)
        {
            this.ivHandling = ivHandling;
        }

    }

    public void setUploadingIds(Map<Integer, Integer> uploadingIds)
    {
        this.uploadingIds = uploadingIds;
    }

    public Map<Integer, Integer> getUploadingIds()
    {
        return uploadingIds;
    }
}
