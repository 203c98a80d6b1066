/*
 * Holds one MediaStore image or video row as AlbumManager fills it, orders items newest first by
 * modification date, and gives a thumbnail path for clip display.
 */
package com.rentaren.xinwen.libs.album;

import com.rentaren.xinwen.interfaces.IClipDisplayable;

import java.io.Serializable;

/**
 * Desc: 存放 MediaStore 信息
 */
public class LocalMediaInfo implements Serializable, Comparable<LocalMediaInfo>, Cloneable, IClipDisplayable {
    public String displayName; // 视频显示时的名字
    /**
     * MediaStore _ID for both images and videos, kept as a string.
     */
    public String imageId; // 图片ID
    public String thumbnailPath; // 小图片路径
    public String dataPath;
    public String dateModified; // 修改日期
    public boolean isSelected = false; // 是否被选中
    /**
     * One of the two int codes below, not a MIME string.
     */
    public int mimeType; // 图片或者视频
    public int width;
    public int height;
    /**
     * Taken from the ORIENTATION column for images; left at 0 for videos.
     */
    public int degree;
    /**
     * Milliseconds from MediaStore DURATION for videos; 0 for images.
     */
    public long duration; // 时长

    public static final int MIME_TYPE_IMAGE = 0; // 图片
    public static final int MIME_TYPE_VIDEO = 1; // 视频

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalMediaInfo that = (LocalMediaInfo) o;

        if (isSelected != that.isSelected) return false;
        if (mimeType != that.mimeType) return false;
        if (width != that.width) return false;
        if (height != that.height) return false;
        if (degree != that.degree) return false;
        if (duration != that.duration) return false;
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null) return false;
        if (imageId != null ? !imageId.equals(that.imageId) : that.imageId != null) return false;
        if (thumbnailPath != null ? !thumbnailPath.equals(that.thumbnailPath) : that.thumbnailPath != null) return false;
        if (dataPath != null ? !dataPath.equals(that.dataPath) : that.dataPath != null) return false;
        return dateModified != null ? dateModified.equals(that.dateModified) : that.dateModified == null;

    }

    @Override
    public int hashCode() {
        int result = displayName != null ? displayName.hashCode() : 0;
        result = 31 * result + (imageId != null ? imageId.hashCode() : 0);
        result = 31 * result + (thumbnailPath != null ? thumbnailPath.hashCode() : 0);
        result = 31 * result + (dataPath != null ? dataPath.hashCode() : 0);
        result = 31 * result + (dateModified != null ? dateModified.hashCode() : 0);
        result = 31 * result + (isSelected ? 1 : 0);
        result = 31 * result + mimeType;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + degree;
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "LocalMediaInfo{" +
                "displayName='" + displayName + '\'' +
                ", imageId='" + imageId + '\'' +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                ", dataPath='" + dataPath + '\'' +
                ", dateModified='" + dateModified + '\'' +
                ", isSelected=" + isSelected +
                ", mimeType=" + mimeType +
                ", width=" + width +
                ", height=" + height +
                ", degree=" + degree +
                ", duration=" + duration +
                '}';
    }

    @Override
    public int compareTo(LocalMediaInfo another) {
        // dateModified is parsed as a number, with null counting as 0; a non-numeric string throws
        // NumberFormatException.
        long thisDate = dateModified == null ? 0 : Long.valueOf(dateModified);
        long anotherDate =  another.dateModified == null ? 0 : Long.valueOf(another.dateModified);
        // Descending order: this "100" against another "200" returns 1, so Collections.sort places
        // the newer item first.
        return anotherDate > thisDate ? 1 : anotherDate == thisDate ? 0 : -1;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String getClipThumbUrl() {
        // Images point at the original file; videos use thumbnailPath, which may be null when no
        // thumbnail was found.
        return mimeType == MIME_TYPE_IMAGE ? dataPath : thumbnailPath;
    }
}
