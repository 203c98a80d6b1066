/*
 * Full-screen popup listing the device's image albums with preview, name and count, and reporting
 * which one the user picks. On construction it sizes itself to the screen, loads albums once
 * through AlbumManager.getAllImgMedia and caps the list height after layout; later album-change
 * notifications replace the data. Tapping a row moves the highlight, dismisses the popup and
 * passes the row's position and album name to OnAlbumSelectedListener, and every dismiss also
 * calls onDismiss. destroy must be called to drop the change listener registered in init.
 */
package com.rentaren.xinwen.libs.album;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumListPop extends PopupWindow {

	private Context mContext;

	/** M变量: 数据集 */
	private List<AlbumInfo> mData = new ArrayList<>();

	private AlbumManager mAlbumManager;
	/**
	 * Replaces the whole data set with the manager's new list; unlike the first load it does not
	 * resize the list.
	 */
	private AlbumManager.OnAlbumChangedListener mAlbumChangedListener = new AlbumManager.OnAlbumChangedListener() {
		@Override
		public void OnChanged(List<AlbumInfo> list) {
			mData.clear();
			mData.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	};
	private AlbumAdapter mAdapter;
	private ListView mAlbumList;

	/**
	 * Final, so the popup size and the height cap use the screen size from construction time.
	 */
	private final int mScreenWidth;
	private final int mScreenHeight;

	private OnAlbumSelectedListener mListener;

	public AlbumListPop(Context context, AlbumManager albumManager,
			OnAlbumSelectedListener listener) {
		super(context, null, 0);
		mContext = context;
		mAlbumManager = albumManager;
		mListener = listener;
		android.graphics.Point screenSize = DeviceUtils.getScreenSize(mContext);
		mScreenWidth = screenSize.x;
		mScreenHeight = screenSize.y;
		// init needs the screen size and manager, so it runs after both are assigned.
		init();
	}

	public void setListener(OnAlbumSelectedListener listener) {
		mListener = listener;
	}

	private void init() {
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		mAlbumManager.addOnAlbumChangedListener(mAlbumChangedListener);
		mAdapter = new AlbumAdapter();
		setSize();
		// 不设置背景，popupwdindow无法点击区域外dismiss
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(LayoutInflater.from(mContext).inflate(
				R.layout.layout_album_list, null));
		initAlbumList();

		// The container fills the popup, so any tap on it that the list does not consume closes
		// the popup.
		getContentView().findViewById(R.id.llayout_container)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	private void setSize() {
		setWidth(mScreenWidth);
		setHeight(mScreenHeight);
	}

	private void initAlbumList() {
		mAlbumList = (ListView) getContentView().findViewById(R.id.album_list);
		mAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The highlight moves before dismiss, and dismiss calls onDismiss, so the listener
				// hears onDismiss before onAlbumSelected.
				mAdapter.setItemSelected(position);
				dismiss();
				if (mListener != null) {
					mListener.onAlbumSelected(position,
							mData.get(position).albumName);
				}
			}
		});
		mAlbumList.setAdapter(mAdapter);
		mAlbumManager
				.getAllImgMedia(new AlbumManager.OnGetAlbumListListener() {
					@Override
					public void OnFinished(List<AlbumInfo> albumList) {
						// The first load appends rather than replaces, then posts the resize so it
						// runs after the list has taken in its new rows.
						mData.addAll(albumList);
						mAdapter.notifyDataSetChanged();
						mAlbumList.post(new Runnable() {
							@Override
							public void run() {
								resizeAlbumList();
							}
						});
					}
				});
	}

	/**
	 * Sums each row's natural height plus the dividers between rows and caps it at 60% of screen
	 * height: five 150-pixel rows with 2-pixel dividers give 750 + 8 = 758, under the 1152 cap of
	 * a 1920-pixel screen, while ten such rows give 1518 and are cut to 1152.
	 */
	private void resizeAlbumList() {
		int listHeight = 0;

		for (int i = 0; i < mAdapter.getCount(); i++) {
			View v = mAdapter.getView(i, null, mAlbumList);
			// Zero specs mean MeasureSpec.UNSPECIFIED, so each row reports the height it wants
			// without a parent limit.
			v.measure(0, 0);
			listHeight += v.getMeasuredHeight();
		}
		listHeight += mAlbumList.getDividerHeight() * (mAdapter.getCount() - 1);
		int expectHeight = (int) (mScreenHeight * 0.6f);
		listHeight = listHeight > expectHeight ? expectHeight : listHeight;
		ViewGroup.LayoutParams params = mAlbumList.getLayoutParams();
		params.height = listHeight;
		mAlbumList.setLayoutParams(params);
	}

	public void destroy() {
		mAlbumManager.removeOnAlbumChangedListener(mAlbumChangedListener);
	}

	public void show(View view) {
		// Centers the popup on the anchor: a 1080-wide popup under a 200-wide view gets the x
		// offset -540 + 100 = -440.
		int xPos = -getWidth() / 2 + view.getWidth() / 2;
		showAsDropDown(view, xPos, 0);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		mListener.onDismiss();
	}

	public interface OnAlbumSelectedListener {

		void onAlbumSelected(int position, String folderName);

		void onDismiss();
	}

	private class AlbumViewHolder {

		public ImageView albumItemPreviewIv;
		public TextView albumNameTv;
		public TextView albumCountTv;
		public ImageView albumItemSelectedIv;
	}

	private class AlbumAdapter extends BaseAdapter {

		/**
		 * Starts at 0, so the first album shows as selected until another is picked.
		 */
		private int mSelectedPosition = 0;

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Throws only when position exceeds getCount(); otherwise it stores the position and
		 * redraws so the highlight moves.
		 */
		public void setItemSelected(int position) {
			if (position > getCount()) {
				throw new ArrayIndexOutOfBoundsException(
						"The count of items is " + getCount()
								+ ", but the position is " + position);
			}
			mSelectedPosition = position;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumViewHolder holder = null;
			// A recycled view without a holder tag is treated as new and inflated again.
			if (convertView == null || convertView.getTag() == null) {
				convertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.album_list_item, null);
				holder = new AlbumViewHolder();
				holder.albumItemPreviewIv = (ImageView) convertView
						.findViewById(R.id.album_list_item_image);
				holder.albumNameTv = (TextView) convertView
						.findViewById(R.id.album_list_item_name);
				holder.albumCountTv = (TextView) convertView
						.findViewById(R.id.album_list_item_count);
				holder.albumItemSelectedIv = (ImageView) convertView
						.findViewById(R.id.iv_album_list_item_selected);
				convertView.setTag(holder);
			} else {
				holder = (AlbumViewHolder) convertView.getTag();
			}

			// Rows are inflated without a parent and so carry no layout params; below KitKat they
			// get match-parent width and wrap-content height explicitly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
			}

			AlbumInfo info = mData.get(position);
			// The first media item is the preview: an image shows its own file, any other type its
			// thumbnail, and an empty album passes a null URI to the loader.
			if (!ListUtils.isEmpty(info.mediaList)) {
				LocalMediaInfo media = info.mediaList.get(0);
				// mimeType 0: image
				if (media.mimeType == LocalMediaInfo.MIME_TYPE_IMAGE) {
					ImageLoaderUtils.displayImageForIv(
							holder.albumItemPreviewIv,
							ImageDownloader.Scheme.FILE
									.wrap(media.dataPath));
				} else {
					ImageLoaderUtils
							.displayImageForIv(
									holder.albumItemPreviewIv,
									ImageDownloader.Scheme.FILE
											.wrap(media.thumbnailPath));
				}
			} else {
				ImageLoaderUtils.displayImageForIv(holder.albumItemPreviewIv, null);
			}

			holder.albumNameTv.setText(info.albumName);
			holder.albumCountTv.setText(String.valueOf(info.count));
			// Both branches set the selected state, text color and check mark, since a recycled
			// row may still carry another row's state.
			if (mSelectedPosition == position) {
				holder.albumNameTv.setSelected(true);
				holder.albumItemSelectedIv.setVisibility(View.VISIBLE);
				holder.albumNameTv.setTextColor(mContext.getResources()
						.getColor(R.color.colorPrimary));
			} else {
				holder.albumNameTv.setSelected(false);
				holder.albumNameTv.setTextColor(Color.parseColor("#FF333333"));
				holder.albumItemSelectedIv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

}
