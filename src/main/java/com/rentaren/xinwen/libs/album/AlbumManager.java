/*
 * Scans the device MediaStore for images and videos, groups them into albums by bucket, and keeps
 * the result in a process-wide singleton. A ContentObserver on the external image and video
 * collections makes MediaCache rebuild everything on a background thread, once the storage-read
 * permission is confirmed on API 23 and later. Each rebuild fills per-bucket maps first, then
 * derives three lists (images, videos, and both merged), each headed by a synthetic album holding
 * every item newest first. Callers pass a callback to getAllMedia, getAllImgMedia or
 * getAllVideoMedia and are answered at once from the cached lists, or queued and answered on the
 * main thread when a running rebuild ends; change listeners hear of every rebuild the same way.
 * Only init starts a first load, so an instance created by getInstance stays empty until the
 * observer fires.
 */
package com.rentaren.xinwen.libs.album;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.rentaren.xinwen.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * Desc: Android相册与视频管理类 <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE" />
 */
public class AlbumManager {
    private final String TAG = getClass().getSimpleName();
    /**
     * Application context only, so the static singleton keeps no Activity alive; it is also handed
     * to MediaCache for resolver queries and string lookups.
     */
    private Context mContext;
    /**
     * Created at most once by whichever of getInstance or init runs first; both are synchronized
     * on the class, so concurrent first calls still build a single instance.
     */
    private static AlbumManager instance = null;
    private final MediaCache mMediaCache;

    /**
     * Runs on the main looper; every change reported under either collection starts a complete
     * rebuild through invalidateCache, so a burst of changes starts several rebuilds that mLock
     * runs one after another.
     */
    private ContentObserver mMediaObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            invalidateCache();
        }
    };

    private AlbumManager(Context context) {
        mContext = context.getApplicationContext();
        mMediaCache = new MediaCache(mContext);
        ContentResolver cr = context.getContentResolver();
        // notifyForDescendants is true, so changes to single-item URIs under the collection are
        // reported too, not only changes to the collection URI itself.
        cr.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mMediaObserver);
        cr.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mMediaObserver);
    }

    /**
     * Creates the instance without loading media, so get* callbacks receive empty lists until a
     * change arrives; because init does nothing once instance is set, calling this first also
     * stops init from triggering the initial load.
     */
    public static synchronized AlbumManager getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The only path that starts a load right after construction; it must run before any
     * getInstance call for the first scan to happen.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AlbumManager(context);
            instance.invalidateCache();
        }
    }

    /**
     * The callback may run synchronously on the calling thread, or later on the main thread if a
     * rebuild is in progress; it receives the merged image-and-video album list.
     */
    public void getAllMedia(OnGetAlbumListListener l) {
        mMediaCache.getAllAlbums(l);
    }

    public void getAllVideoMedia(OnGetAlbumListListener l) {
        mMediaCache.getAllVideoAlbums(l);
    }

    public void getAllImgMedia(OnGetAlbumListListener l) {
        mMediaCache.getAllImageAlbums(l);
    }

    private void invalidateCache() {
        mMediaCache.invalidate();
    }

    public void addOnAlbumChangedListener(OnAlbumChangedListener listener) {
        mMediaCache.addOnAlbumChangedListener(listener);
    }

    public void removeOnAlbumChangedListener(OnAlbumChangedListener listener) {
        mMediaCache.removeOnAlbumChangedListener(listener);
    }

    /**
     * Reads the file's first two bytes and accepts the file only if their code is listed in the
     * switch below; a missing file, an empty file or a read error all yield false.
     */
    private boolean isImage(String path) {
        boolean isImg = false;
        try {
            FileInputStream inputStream = new FileInputStream(path);
            byte[] buffer = new byte[2];
            int readIndex = inputStream.read(buffer);
            inputStream.close();
            if (readIndex != -1) {
                String filecode = "";
                for (int i = 0; i < buffer.length; i++) {
                    // Concatenates each byte's unsigned decimal value rather than a fixed-width
                    // form: bytes 0x12 and 0x34 give "18" + "52", parsed below as 1852.
                    filecode += Integer.toString(buffer[i] & 0xFF);
                }

                // 按文件头前两个字节判断是否为图片
                int sortCode = Integer.valueOf(filecode);
                switch (sortCode) {
                    case 255216:
                    case 13780:
                    case 6677:
                    case 7332:
                    case 6976:
                    case 8273:
                    case 102:
                    case 197208:
                    case 103:
                    case 105:
                    case 5666:
                        isImg = true;
                        break;
                    default:
                        isImg = false;
                        break;
                }
            }
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return isImg;
    }

    /*
    根据大图片的id，得到原图路径
     */
    String getOriginalImagePath(String image_id) {
        // Looks up one image by its MediaStore _ID and returns the DATA column of the first row;
        // the result is null when the resolver returns no cursor.
        String path = null;

        String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media._ID + "=?", new String[] { image_id }, null);

        if (cursor != null) {
            int column_index;
            cursor.moveToFirst();
            column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
        }

        return path;
    }

    /*-------------------------------------------------------MediaCache------------------------------------------------*/
    private class MediaCache {
        /**
         * The three all* lists are the same objects handed to listeners. loadMedia fills new ones
         * under mLock on every rebuild, so a list once handed out never changes.
         */
        private List<AlbumInfo> allAlbums = new ArrayList<>();
        private List<AlbumInfo> allImgAlbums = new ArrayList<>();
        private List<AlbumInfo> allVideoAlbums = new ArrayList<>();
        /**
         * Bucket maps keyed by MediaStore BUCKET_ID, one AlbumInfo per folder; they are cleared
         * and refilled on every rebuild and touched only by the build methods running under mLock.
         */
        private HashMap<String,AlbumInfo> imgBucketList = new HashMap<>();
        private HashMap<String,AlbumInfo> videoBucketList = new HashMap<>();
        /**
         * Maps an image _ID (as a string) to its thumbnail file path; getThumbnail fills it before
         * the image scan so each item can pick up its thumbnail.
         */
        private HashMap<String,String> thumbnailList = new HashMap<>();// 小图片列表
        private final Context mContext;
        private final Handler mH;
        /**
         * Callers that asked while a rebuild was running; each list is answered and emptied on the
         * main thread after the rebuild.
         */
        private ArrayList<OnGetAlbumListListener> cacheGetImgListener = new ArrayList<>();
        private ArrayList<OnGetAlbumListListener> cacheGetVideoListener = new ArrayList<>();
        private ArrayList<OnGetAlbumListListener> cacheGetListener = new ArrayList<>();
        /**
         * Told on the main thread after every rebuild; a listener stays registered until it is
         * removed.
         */
        private List<OnAlbumChangedListener> changeListeners = new ArrayList<>();
        /**
         * Volatile because get* reads it on the caller's thread while the loader thread writes it.
         */
        private volatile boolean isBuildingCache = false;
        /**
         * Serializes rebuilds so two loader threads never clear and fill the shared maps and lists
         * at the same time.
         */
        private final Object mLock = new Object();
        private MediaCache(Context context) {
            mContext = context;
            mH = new Handler(Looper.getMainLooper());
        }

        /**
         * Below API 23 the read permission is granted at install, so loading starts directly; on
         * newer releases loading starts only once the permission is held or the user grants it,
         * and a denial leaves the previous lists in place.
         */
        public void invalidate() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (RxPermissions.getInstance(mContext).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    loadMedia();
                } else {
                    RxPermissions.getInstance(mContext)
                            .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        loadMedia();
                                    }
                                }
                            });
                }
            } else {
                loadMedia();
            }
        }

        /**
         * Rebuilds on a new thread because each item may need file reads and thumbnail queries.
         * The bucket maps must be filled before the album lists, which are built from them. The
         * flag is set before the thread starts, so a get* right after this call waits for the load.
         */
        private void loadMedia() {
            isBuildingCache = true;
            new Thread() {
                public void run() {
                    final List<AlbumInfo> albums = new ArrayList<>(), imgAlbums = new ArrayList<>(), videoAlbums = new ArrayList<>();
                    synchronized (mLock) {
                        // Set again inside the lock because an earlier rebuild's finally may have
                        // cleared the flag while this thread was waiting for mLock.
                        isBuildingCache = true;
                        try {
                            imgBucketList.clear();
                            videoBucketList.clear();
                            thumbnailList.clear();
                            // The new lists are published before they are filled; get* does not
                            // hand them out meanwhile because isBuildingCache is true.
                            allAlbums = albums;
                            allImgAlbums = imgAlbums;
                            allVideoAlbums = videoAlbums;
                            buildImagesBucketList();
                            buildVideoBucketList();
                            buildAllImgAlbums();
                            buildAllVideoAlbums();
                            buildAllAlbums();
                        } finally {
                            // Cleared in finally so an exception in a build step does not leave
                            // the flag stuck, which would queue every later get* caller.
                            isBuildingCache = false;
                        }
                    }

                    // The callbacks use this rebuild's local lists, so they deliver exactly what
                    // this thread built even if another rebuild has started; change listeners are
                    // posted first, then the merged, image and video waiters.
                    mH.post(new Runnable() {
                        public void run() {
                            for (OnAlbumChangedListener listener : changeListeners) {
                                listener.OnChanged(albums);
                            }
                        }
                    });

                    mH.post(new Runnable() {
                        public void run() {
                            for (OnGetAlbumListListener listener : cacheGetListener) {
                                listener.OnFinished(albums);
                            }
                            // Cleared after serving so each waiting caller is answered only once.
                            cacheGetListener.clear();
                        }
                    });

                    mH.post(new Runnable() {
                        @Override
                        public void run() {
                            for (OnGetAlbumListListener listener : cacheGetImgListener) {
                                listener.OnFinished(imgAlbums);
                            }
                            cacheGetImgListener.clear();
                        }
                    });

                    mH.post(new Runnable() {
                        @Override
                        public void run() {
                            for (OnGetAlbumListListener listener : cacheGetVideoListener) {
                                listener.OnFinished(videoAlbums);
                            }
                            cacheGetVideoListener.clear();
                        }
                    });
                }
            }.start();
        }

        /**
         * Per-bucket albums are added in HashMap order, which is unspecified, and their media
         * lists keep cursor order; only the synthetic header album's list is sorted.
         */
        private void buildAllVideoAlbums() {
            AlbumInfo allVideoMedia = new AlbumInfo();
            allVideoMedia.albumName = mContext.getString(R.string.all_photo);
            // The synthetic all-items album gets the fixed id recent_list in all three lists.
            allVideoMedia.id = "recent_list";

            Iterator<Map.Entry<String, AlbumInfo>> itr = videoBucketList.entrySet().iterator();
            Map.Entry<String, AlbumInfo> entry;
            while (itr.hasNext()) {
                entry = itr.next();
                allVideoAlbums.add(entry.getValue());
                allVideoMedia.mediaList.addAll(entry.getValue().mediaList);
            }

            // Example: buckets of 3 and 5 videos give a header with count 8, and the final list
            // holds 3 albums, with the header at index 0 followed by the two buckets.
            allVideoMedia.count = allVideoMedia.mediaList.size();
            // Uses LocalMediaInfo.compareTo, so the newest dateModified comes first.
            Collections.sort(allVideoMedia.mediaList);
            allVideoAlbums.add(0,allVideoMedia);
        }

        private void buildAllImgAlbums() {
            AlbumInfo allImgMedia = new AlbumInfo();
            allImgMedia.albumName = mContext.getString(R.string.all_photo);
            allImgMedia.id = "recent_list";

            Iterator<Map.Entry<String, AlbumInfo>> itr = imgBucketList.entrySet().iterator();
            Map.Entry<String, AlbumInfo> entry;
            while (itr.hasNext()) {
                entry = itr.next();
                allImgAlbums.add(entry.getValue());
                allImgMedia.mediaList.addAll(entry.getValue().mediaList);
            }

            allImgMedia.count = allImgMedia.mediaList.size();
            Collections.sort(allImgMedia.mediaList);
            allImgAlbums.add(0, allImgMedia);
        }

        /**
         * Merges both media types per bucket into allAlbums, starting from copies of the image
         * buckets so the merge never alters the image AlbumInfo objects already placed in
         * allImgAlbums.
         */
        private void buildAllAlbums() {
            AlbumInfo allMedia = new AlbumInfo();
            allMedia.albumName = mContext.getString(R.string.all_photo);
            allMedia.id = "recent_list";

            Iterator<Map.Entry<String, AlbumInfo>> itr = imgBucketList.entrySet().iterator();
            Map.Entry<String, AlbumInfo> entry;
            while (itr.hasNext()) {
                entry = itr.next();
                AlbumInfo info = new AlbumInfo();
                info.id = entry.getValue().id;
                info.count = entry.getValue().count;
                info.albumName = entry.getValue().albumName;
                info.mediaList = new ArrayList<>();
                info.mediaList.addAll(entry.getValue().mediaList);
                allAlbums.add(info);
                allMedia.mediaList.addAll(entry.getValue().mediaList);
            }

            itr = videoBucketList.entrySet().iterator();
            while (itr.hasNext()) {
                entry = itr.next();
                AlbumInfo info = entry.getValue();
                // Matching uses AlbumInfo.equals through contains and indexOf; on a match, the
                // video bucket's count and items are added to that entry, so an entry with 4
                // images and a matching video bucket with 2 videos ends with count 6. An unmatched
                // video bucket is added as the same object held in allVideoAlbums.
                if (allAlbums.contains(info)) { // - 判断视频的bucket_id是否已经存在
                    AlbumInfo containedInfo = allAlbums.get(allAlbums.indexOf(info));
                    containedInfo.count = containedInfo.count + info.count;
                    containedInfo.mediaList.addAll(info.mediaList);
                } else {
                    allAlbums.add(info);
                }
                allMedia.mediaList.addAll(info.mediaList);
            }

            allMedia.count = allMedia.mediaList.size();
            Collections.sort(allMedia.mediaList);
            // The header holds every image and video, newest first, and its count is their
            // combined total.
            allAlbums.add(0, allMedia);
        }

        /**
         * Loads every image thumbnail row so buildImagesBucketList can look up paths by image id
         * instead of querying once per image.
         */
        private void getThumbnail() {
            String[] projection = { MediaStore.Images.Thumbnails._ID, // 縮略圖ID
                    MediaStore.Images.Thumbnails.IMAGE_ID, //原圖ID
                    MediaStore.Images.Thumbnails.DATA}; //縮略圖路徑
            Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);
            getThumbnailColumnData(cursor);
        }

        private void getThumbnailColumnData(Cursor cur) {
            // An empty result leaves thumbnailList empty, and images then get a null
            // thumbnailPath.
            if (cur.moveToFirst()) {
                int image_id;
                String image_path;
                int image_idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

                do {
                    // Get the field values
                    image_id = cur.getInt(image_idColumn);
                    image_path = cur.getString(dataColumn);

                    // Keyed by the image id as a string to match the _ID string read in
                    // buildImagesBucketList; when one image has several thumbnail rows, the last
                    // row read wins.
                    thumbnailList.put(""+image_id,image_path);
                } while (cur.moveToNext());
            }
        }

        private void buildImagesBucketList() {
            // 得到缩略图的信息
            getThumbnail();

            // The column order here fixes the indices read below: 0 _ID, 1 BUCKET_ID, 2 DATA, 3
            // BUCKET_DISPLAY_NAME, 4 DATE_MODIFIED, 5 WIDTH, 6 HEIGHT, 7 ORIENTATION; reordering
            // the projection means changing the getters too.
            String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.ORIENTATION
            };

            // GIF images are excluded by MIME type at query time.
            Cursor cur = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Media.MIME_TYPE + " != ? ", new String[] {"image/gif"}, null);

            while (cur != null && cur.moveToNext()) {
                String path = cur.getString(2);
                File file = new File(path);
                // Rows whose file is no longer on disk are skipped.
                if (!file.exists()) {
                    continue;
                }

                String _id = cur.getString(0);
                String bucketName = cur.getString(3);
                String bucketId = cur.getString(1);
                String dateModified = cur.getString(4);
                int width = cur.getInt(5);
                int height = cur.getInt(6);
                int degree = cur.getInt(7);

                // Missing dimensions are read from the file header only, since inJustDecodeBounds
                // allocates no pixels; a file that cannot be decoded is skipped, and valid values
                // are written back to MediaStore so later rebuilds can skip this step.
                if (width == 0 || height == 0) {
                    // 获取宽高
                    BitmapFactory.Options newOpts = new BitmapFactory.Options();
                    newOpts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, newOpts);
                    if (newOpts.outWidth <= 0 || newOpts.outHeight <= 0) {
                        continue;
                    }
                    width = newOpts.outWidth;
                    height = newOpts.outHeight;

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.WIDTH, width);
                    values.put(MediaStore.Images.Media.HEIGHT, height);
                    mContext.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, "_id = ?",
                            new String[] { String.valueOf(_id) });
                }

                // The bucket is registered before the isImage check below, so a folder whose files
                // all fail that check still appears with count 0.
                AlbumInfo bucket = imgBucketList.get(bucketId);
                if (bucket == null) {
                    bucket = new AlbumInfo();
                    bucket.id = bucketId;
                    imgBucketList.put(bucketId,bucket);
                    bucket.albumName = bucketName;
                }

                LocalMediaInfo mediaInfo = new LocalMediaInfo();
                mediaInfo.mimeType = LocalMediaInfo.MIME_TYPE_IMAGE;
                mediaInfo.imageId = _id;
                mediaInfo.dataPath = path;
                mediaInfo.width = width;
                mediaInfo.height = height;
                mediaInfo.thumbnailPath = thumbnailList.get(_id);
                mediaInfo.dateModified = dateModified;
                mediaInfo.degree = degree;

                // Only files whose header passes isImage are listed and counted.
                if (isImage(mediaInfo.dataPath)) {
                    bucket.mediaList.add(mediaInfo);
                    bucket.count++;
                }
            }

            cur.close();
        }

        private void buildVideoBucketList() {
            String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
            String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DISPLAY_NAME};

            // Only videos whose DURATION exceeds 2000 ms are kept, so clips of two seconds or less
            // are left out; the indices read below follow the projection order, with 5 being
            // DURATION and 8 DISPLAY_NAME.
            Cursor cur = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Video.Media.DURATION + " > ?", new String[] {String.valueOf(2000)}, null);
            while (cur != null && cur.moveToNext()) {
                long duration = cur.getLong(5);
                long _id = cur.getLong(0);
                String path = cur.getString(2);
                String bucketName = cur.getString(3);
                String bucketId = cur.getString(1);
                String dateModified = cur.getString(4);
                int width = cur.getInt(6);
                int height = cur.getInt(7);
                String displayName = cur.getString(8);

                String selection = MediaStore.Video.Thumbnails.VIDEO_ID+ "=?";
                String[] selectionArgs = new String[] {""+ _id };

                AlbumInfo bucket = videoBucketList.get(bucketId);
                if (bucket == null) {
                    bucket = new AlbumInfo();
                    bucket.id = bucketId;
                    videoBucketList.put(bucketId,bucket);
                    bucket.albumName = bucketName;
                }

                LocalMediaInfo mediaInfo = new LocalMediaInfo();
                mediaInfo.mimeType = LocalMediaInfo.MIME_TYPE_VIDEO;
                mediaInfo.imageId = String.valueOf(_id);
                mediaInfo.dataPath = path;
                mediaInfo.dateModified = dateModified;
                mediaInfo.width = width;
                mediaInfo.height = height;
                mediaInfo.duration = duration;
                mediaInfo.displayName = displayName;

                // First looks for an existing thumbnail row for this video id; if moveToFirst
                // returns false, thumbnailPath stays null.
                Cursor thumbCursor = mContext.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        thumbColumns, selection, selectionArgs, null);
                if (thumbCursor.moveToFirst()) {
                    String thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                    mediaInfo.thumbnailPath = thumbPath;
                }

                // When no usable thumbnail file is found, getThumbnail is asked for a micro
                // thumbnail; the returned bitmap is recycled at once, and only the second query
                // below can set thumbnailPath, which otherwise keeps its earlier value.
                if (TextUtils.isEmpty(mediaInfo.thumbnailPath) || !new File(mediaInfo.thumbnailPath).exists()) {
                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(),
                            _id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    thumbCursor.close();
                    thumbCursor = mContext.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                            selection, selectionArgs, null);
                    if (thumbCursor.moveToFirst()) {
                        String thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                        mediaInfo.thumbnailPath = thumbPath;
                    }
                }
                thumbCursor.close();
                // Unlike images, every row that passes the duration filter is counted, whether or
                // not a thumbnail was found.
                bucket.count++;
                bucket.mediaList.add(mediaInfo);
            }

            cur.close();
        }

        /**
         * While a rebuild runs, the listener is queued and later answered on the main thread with
         * the new list; otherwise it is called at once on this thread with the current list, which
         * is empty before the first load.
         */
        public void getAllAlbums(OnGetAlbumListListener l) {
            if (isBuildingCache) {
                cacheGetListener.add(l);
            } else {
                l.OnFinished(allAlbums);
            }
        }

        public void getAllVideoAlbums(OnGetAlbumListListener l) {
            if (isBuildingCache) {
                cacheGetVideoListener.add(l);
            } else {
                l.OnFinished(allVideoAlbums);
            }
        }

        public void getAllImageAlbums(OnGetAlbumListListener l) {
            if (isBuildingCache) {
                cacheGetImgListener.add(l);
            } else {
                l.OnFinished(allImgAlbums);
            }
        }

        /**
         * Registered listeners are called after every completed rebuild, including the first one
         * started by init.
         */
        public void addOnAlbumChangedListener(OnAlbumChangedListener listener) {
            changeListeners.add(listener);
        }

        public void removeOnAlbumChangedListener(OnAlbumChangedListener listener) {
            changeListeners.remove(listener);
        }
    }

    //--------------------------------------------------interface-----------------------------------------------
    public interface OnAlbumChangedListener {
        /**
         * Called on the main thread after each rebuild with the merged album list.
         */
        void OnChanged(List<AlbumInfo> albums);
    }

    public interface OnGetAlbumListListener {
        /**
         * Called once per get* request, either on the calling thread or, if a rebuild was running,
         * on the main thread.
         */
        void OnFinished(List<AlbumInfo> albums);
    }
}
