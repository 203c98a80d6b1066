/*
 * Storage helpers: the draft and image-cache folders under one root on external storage, file-name
 * parsing, exact-length byte reads, video duration lookup, recursive deletion and media-scanner
 * notification. Each folder getter creates its directory on every call and returns the path
 * whether or not mkdirs succeeded.
 */
package com.rentaren.xinwen.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.rentaren.xinwen.constant.CommonConstant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 应用在外部存储上的根目录
     */
    private static final String APP_FOLDER = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/bxinwen";

    /**
     * readFully throws EOFException if the file ends before readLength bytes, so any array it
     * returns is completely filled.
     */
    public static byte[] readStreamAsBytesArray(RandomAccessFile file, int readLength) throws IOException {
        byte[] buffer = new byte[readLength];
        file.readFully(buffer);
        return buffer;
    }

    public static byte[] readStreamAsBytesArray(InputStream in, int readLength) throws IOException {
        byte[] buffer = new byte[readLength];
        int offset = 0;
        // A single read may return fewer bytes than requested, so the loop continues; at end of
        // stream it stops, and the unread tail of the array stays zero-filled.
        while (offset < readLength) {
            int read = in.read(buffer, offset, readLength - offset);
            if (read < 0) {
                break;
            }
            offset += read;
        }
        return buffer;
    }

    /**
     * 草稿目录，数据库文件也放在这里
     */
    public static String getManuscriptDraftDir(Context context) {
        File dir = new File(APP_FOLDER, "draft");
        // An existing folder is left as is; only a missing one is created.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 某个稿件的草稿目录：草稿目录/稿件id
     */
    public static File getManuscriptDirById(Context context, int id) {
        File dir = new File(getManuscriptDraftDir(context), String.valueOf(id));
        dir.mkdirs();
        return dir;
    }

    public static File getImageCacheFolder(Context context) {
        File dir = new File(APP_FOLDER, "cache");
        dir.mkdirs();
        return dir;
    }

    /**
     * 文件后缀名（不含点）
     */
    public static String getSuffix(String path) {
        // Without a dot, lastIndexOf gives -1, so the whole path comes back; "a/clip.mp4" gives
        // "mp4".
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /**
     * 不含目录和后缀名的文件名
     */
    public static String getPrefix(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: "/x/a.b.jpg" gives "a.b".
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * 视频时长（毫秒）
     */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // The retriever is released before the value is parsed; a missing duration gives 0.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return duration == null ? 0 : Long.parseLong(duration);
    }

    /**
     * 拍摄输出文件，type 为 1 时是照片；没有存储卡时返回 null
     */
    public static File getOutputMediaFile(int type, Context context, String name) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(CommonConstant.MEDIA_FOLDER);
        dir.mkdirs();
        // Any type other than 1 gets a .mp4 name.
        return new File(dir, name + (type == 1 ? ".jpg" : ".mp4"));
    }

    public static void recursionDeleteFile(File file) {
        File[] children = file.listFiles();
        // Children are deleted first, so each directory is already empty when its own delete runs.
        if (children != null) {
            for (File child : children) {
                recursionDeleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * 通知媒体库扫描新文件
     */
    public static void displayNewFile(Context context, String[] paths) {
        // Null MIME types let the scanner infer the type from each file's extension, and no
        // completion callback is given.
        MediaScannerConnection.scanFile(context, paths, null, null);
    }
}
