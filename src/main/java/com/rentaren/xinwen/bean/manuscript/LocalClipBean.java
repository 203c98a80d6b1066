/*
 * Maps one row of the local_clip table through ORMLite. Each row is a single image or video clip
 * that belongs to a LocalManuscriptBean, with its local and original file paths, thumbnails,
 * upload state and storage keys, size, dimensions, rotation and trim points. Column names are
 * public constants, so queries elsewhere can use the same strings the annotations use. Each clip
 * holds its manuscript as a foreign field, and the manuscript's eager foreign collection reads the
 * clips back through that link. Apart from equals and hashCode, which compare a subset of the
 * fields, the class is plain state with setters that do no checks.
 */
package com.rentaren.xinwen.bean.manuscript;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 默认图片时长为4000ms(图片与视频为一张表)
 */
@DatabaseTable(tableName = LocalClipBean.TABLE_NAME)
public class LocalClipBean implements Serializable {

    /**
     * Table and column names: the annotations below build the schema from these strings, so
     * renaming one renames the column, and any query that spells the old name no longer matches.
     */
    public static final String TABLE_NAME                 = "local_clip";
    public static final String ID_COLUMN                  = "id";
    public static final String MANUSCRIPT_COLUMN          = "manuscriptId";
    public static final String TYPE_COLUMN                = "type";
    public static final String DURATION_COLUMN            = "duration";
    public static final String THUMB_COLUMN               = "thumb";
    public static final String LOCAL_PATH_COLUMN          = "localPath";
    public static final String ORIGINAL_LOCAL_PATH_COLUMN = "originalLocalPath";
    public static final String ORIGINAL_THUMB_COLUMN      = "originalThumb";
    public static final String ORDER_COLUMN               = "order";
    public static final String UPLOAD_ID_COLUMN           = "uploadId";

    /**
     * status
     */
    public static final String FLAG_COLUMN       = "flag";
    /**
     * Values stored in the flag column. Since 0 is also the int default, a new clip starts as
     * FLAG_CREATE until setFlag changes it. This numbering differs from LocalManuscriptBean's: 4
     * is registered here, while the manuscript uses 5 for that.
     */
    public static final int    FLAG_CREATE       = 0;
    public static final int    FLAG_VIRTUAL      = 1;
    public static final int    FLAG_UPLOADED     = 2;
    public static final int    FLAG_UPLOADING    = 3;
    public static final int    FLAG_REGISTERED   = 4;
    public static final int    FLAG_REMOVED      = 5;

    public static final String OSS_KEY_COLUMN       = "ossKey";
    public static final String THUMB_OSS_KEY_COLUMN = "thumbOssKey";
    public static final String START_SEEK_INDEX     = "startSeekIndex";
    public static final String END_SEEK_INDEX       = "endSeekIndex";
    public static final String SUFFIX_COLUMN        = "suffix";
    public static final String THUMB_SUFFIX_COLUMN  = "thumb_suffix";
    public static final String SIZE_COLUMN          = "size";
    public static final String WIDTH_COLUMN         = "width";
    public static final String HEIGHT_COLUMN        = "height";
    public static final String REMOTE_CLIP_ID_COLUMN = "remote_clip_id";
    public static final String VIDEO_PATH_COLUMN    = "videoPath";
    public static final String LOCAL_FILE_MD5_COLUMN = "localFileMd5";

    /**
     * 视频裁剪入点
     */
    public static final String VIDOE_TRIM_IN        = "trimIn";
    /**
     * 视频裁剪出点
     */
    public static final String VIDEO_TRIM_OUT       = "trimOut";
    public static final String ROTATE_COLUMN = "rotate";

    /**
     * Values for the type field, as passed to the (manuscript, type) constructor.
     */
    public static final int    TYPE_VIDEO        = 0;
    public static final int    TYPE_IMAGE        = 1;

    /**
     * 4 * 1000 = 4000, the value every new instance's duration starts at, whatever its type, so a
     * video clip keeps 4000 until setDuration replaces it.
     */
    public static final int DEFAULT_IMAGE_DURATION = 4 * 1000;
    /**
     * Filled by the database on insert; until then it is 0 on every unsaved instance, so two
     * unsaved clips pass the id check in equals.
     */
    @DatabaseField(generatedId = true, columnName = ID_COLUMN)
    private int id;
    /**
     * Stored as the manuscript's id in the manuscriptId column. columnDefinition replaces the
     * generated column type, so the table is created with a reference to local_manuscript(_id)
     * that deletes clips together with their manuscript. SQLite applies that cascade only when
     * foreign keys are enabled on the connection.
     */
    @DatabaseField(columnName = MANUSCRIPT_COLUMN, canBeNull = false, foreign = true, columnDefinition = "integer references " + LocalManuscriptBean.TABLE_NAME + "(_id) on delete cascade")
    private LocalManuscriptBean manuscript;
    @DatabaseField(columnName = TYPE_COLUMN)
    private int type;
    @DatabaseField(columnName = DURATION_COLUMN)
    private long duration = DEFAULT_IMAGE_DURATION;
    @DatabaseField(columnName = ORIGINAL_THUMB_COLUMN)
    private String originalThumbPath;               // 原始缩略图路径
    @DatabaseField(columnName = THUMB_COLUMN)
    private String thumb;                           // 缩略图
    @DatabaseField(columnName = LOCAL_PATH_COLUMN)
    private String localPath;                       // 视频/图片本地路径
    /**
     * canBeNull = false makes this a NOT NULL column, so a clip needs an original path before it
     * can be inserted.
     */
    @DatabaseField(columnName = ORIGINAL_LOCAL_PATH_COLUMN, canBeNull = false)
    private String originalLocalPath;               // 原始视频/图片路径
    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;
    @DatabaseField(columnName = UPLOAD_ID_COLUMN)
    private String uploadId;
    @DatabaseField(columnName = FLAG_COLUMN)
    private int flag;
    @DatabaseField(columnName = OSS_KEY_COLUMN)
    private String ossKey;
    @DatabaseField(columnName = THUMB_OSS_KEY_COLUMN)
    private String thumbOssKey;
    @DatabaseField(columnName = START_SEEK_INDEX)
    private long startSeekIndex;
    @DatabaseField(columnName = END_SEEK_INDEX)
    private long endSeekIndex;
    @DatabaseField(columnName = SUFFIX_COLUMN)
    private String suffix;
    @DatabaseField(columnName = THUMB_SUFFIX_COLUMN)
    private String thumbSuffix;
    @DatabaseField(columnName = SIZE_COLUMN)
    private long size;
    @DatabaseField(columnName = WIDTH_COLUMN)
    private int width;
    @DatabaseField(columnName = HEIGHT_COLUMN)
    private int height;
    /**
     * A primitive long, so an unset value reads as 0 rather than null; equals and hashCode ignore
     * it.
     */
    @DatabaseField(columnName = REMOTE_CLIP_ID_COLUMN)
    private long remoteClipId;
    @DatabaseField(columnName = VIDEO_PATH_COLUMN)
    private String videoPath;
    @DatabaseField(columnName = LOCAL_FILE_MD5_COLUMN)
    private String localFileMD5;
    @DatabaseField(columnName = ROTATE_COLUMN)
    private int rotate; // 旋转角度
    //视频裁剪
    @DatabaseField(columnName = LocalClipBean.VIDOE_TRIM_IN)
    private int trimIn;
    @DatabaseField(columnName = LocalClipBean.VIDEO_TRIM_OUT)
    private int trimOut;

    /**
     * ORMLite needs this no-argument constructor to create an instance for each row it reads
     * before assigning the fields.
     */
    public LocalClipBean() {

    }

    /**
     * Sets only the owner and the type, and every other field keeps its default: duration stays
     * DEFAULT_IMAGE_DURATION, flag stays FLAG_CREATE, and originalLocalPath is still null and must
     * be set before insert.
     */
    public LocalClipBean(LocalManuscriptBean manuscript, int type) {
        this.manuscript = manuscript;
        this.type = type;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public LocalManuscriptBean getManuscript() {
        return manuscript;
    }

    public void setManuscript(LocalManuscriptBean manuscript) {
        this.manuscript = manuscript;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getLocalFileMD5() {
        return localFileMD5;
    }

    public void setLocalFileMD5(String localFileMD5) {
        this.localFileMD5 = localFileMD5;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getThumbSuffix() {
        return thumbSuffix;
    }

    public void setThumbSuffix(String thumbSuffix) {
        this.thumbSuffix = thumbSuffix;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getThumbOssKey() {
        return thumbOssKey;
    }

    public void setThumbOssKey(String thumbOssKey) {
        this.thumbOssKey = thumbOssKey;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Returns the whole manuscript object, the same reference getManuscript returns, and
     * setManuscriptId likewise stores the object itself.
     */
    public LocalManuscriptBean getManuscriptId() {
        return manuscript;
    }

    public void setManuscriptId(LocalManuscriptBean manuscript) {
        this.manuscript = manuscript;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    private String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getOriginalLocalPath() {
        return originalLocalPath;
    }

    public void setOriginalLocalPath(String originalLocalPath) {
        this.originalLocalPath = originalLocalPath;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getOssKey() {
        return ossKey;
    }

    public void setOssKey(String ossKey) {
        this.ossKey = ossKey;
    }

    private String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public long getStartSeekIndex() {
        return startSeekIndex;
    }

    public void setStartSeekIndex(long startSeekIndex) {
        this.startSeekIndex = startSeekIndex;
    }

    public long getEndSeekIndex() {
        return endSeekIndex;
    }

    public void setEndSeekIndex(long endSeekIndex) {
        this.endSeekIndex = endSeekIndex;
    }

    public long getRemoteClipId() {
        return remoteClipId;
    }

    public void setRemoteClipId(long remoteClipId) {
        this.remoteClipId = remoteClipId;
    }

    public int getTrimIn() {
        return this.trimIn;
    }

    public void setTrimIn(int trimIn) {
        this.trimIn = trimIn;
    }

    public int getTrimOut() {
        return this.trimOut;
    }

    public void setTrimOut(int trimOut) {
        this.trimOut = trimOut;
    }

    /**
     * Two clips are equal when id, type, duration, order, flag, both seek indexes, size, width,
     * height, rotate and the eight strings from thumb to thumbSuffix all match. originalThumbPath,
     * remoteClipId, videoPath, localFileMD5, trimIn and trimOut are not compared, so clips that
     * differ only in those are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalClipBean that = (LocalClipBean) o;

        if (id != that.id) return false;
        if (type != that.type) return false;
        if (duration != that.duration) return false;
        if (order != that.order) return false;
        if (flag != that.flag) return false;
        if (startSeekIndex != that.startSeekIndex) return false;
        if (endSeekIndex != that.endSeekIndex) return false;
        if (size != that.size) return false;
        if (width != that.width) return false;
        if (height != that.height) return false;
        if (rotate != that.rotate) return false;
        // 稿件只比较id,任一方为空时不参与比较
        if (manuscript != null && that.manuscript != null && manuscript.getId() != that.getManuscript().getId()) {
            return false;
        }
        // Each string comparison treats two nulls as a match and a null against a non-null as a
        // mismatch; otherwise String.equals decides.
        if (thumb != null ? !thumb.equals(that.thumb) : that.thumb != null) return false;
        if (localPath != null ? !localPath.equals(that.localPath) : that.localPath != null)
            return false;
        if (originalLocalPath != null ? !originalLocalPath.equals(that.originalLocalPath) : that.originalLocalPath != null)
            return false;
        if (uploadId != null ? !uploadId.equals(that.uploadId) : that.uploadId != null)
            return false;
        if (thumbOssKey != null ? !thumbOssKey.equals(that.thumbOssKey) : that.thumbOssKey != null)
            return false;
        if (ossKey != null ? !ossKey.equals(that.ossKey) : that.ossKey != null) return false;
        if (suffix != null ? !suffix.equals(that.suffix) : that.suffix != null) return false;
        return thumbSuffix != null ? thumbSuffix.equals(that.thumbSuffix) : that.thumbSuffix == null;
    }

    /**
     * Folds the fields equals compares into one int with the usual multiply-by-31 chain, using the
     * manuscript's id, or 0 when the manuscript is null, in place of the manuscript.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (manuscript != null ? manuscript.getId() : 0);
        result = 31 * result + type;
        // Each long is reduced to an int by XOR-ing its high 32 bits into its low 32 bits. With
        // duration 4000 the high half is 0, so 4000 is added unchanged.
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (thumb != null ? thumb.hashCode() : 0);
        result = 31 * result + (localPath != null ? localPath.hashCode() : 0);
        result = 31 * result + (originalLocalPath != null ? originalLocalPath.hashCode() : 0);
        result = 31 * result + order;
        result = 31 * result + (uploadId != null ? uploadId.hashCode() : 0);
        result = 31 * result + flag;
        result = 31 * result + (thumbOssKey != null ? thumbOssKey.hashCode() : 0);
        result = 31 * result + (ossKey != null ? ossKey.hashCode() : 0);
        result = 31 * result + (int) (startSeekIndex ^ (startSeekIndex >>> 32));
        result = 31 * result + (int) (endSeekIndex ^ (endSeekIndex >>> 32));
        result = 31 * result + (suffix != null ? suffix.hashCode() : 0);
        result = 31 * result + (thumbSuffix != null ? thumbSuffix.hashCode() : 0);
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + rotate;
        return result;
    }

    /**
     * True only when flag is FLAG_VIRTUAL (1); every other flag value gives false.
     */
    public boolean isVirtual() {
        return flag == FLAG_VIRTUAL;
    }

    public String getOriginalThumbPath() {
        return originalThumbPath;
    }

    public void setOriginalThumbPath(String originalThumbPath) {
        this.originalThumbPath = originalThumbPath;
    }

    /**
     * Lists every persisted field, including originalThumbPath and the trim values that equals
     * skips. The manuscript is rendered through its own toString, which prints its clips
     * collection in turn.
     */
    @Override
    public String toString() {
        return "LocalClipBean{" +
                "id=" + id +
                ", manuscript=" + manuscript +
                ", type=" + type +
                ", duration=" + duration +
                ", originalThumbPath='" + originalThumbPath + '\'' +
                ", thumb='" + thumb + '\'' +
                ", localPath='" + localPath + '\'' +
                ", originalLocalPath='" + originalLocalPath + '\'' +
                ", order=" + order +
                ", uploadId='" + uploadId + '\'' +
                ", flag=" + flag +
                ", thumbOssKey='" + thumbOssKey + '\'' +
                ", ossKey='" + ossKey + '\'' +
                ", startSeekIndex=" + startSeekIndex +
                ", endSeekIndex=" + endSeekIndex +
                ", suffix='" + suffix + '\'' +
                ", thumbSuffix='" + thumbSuffix + '\'' +
                ", size=" + size +
                ", width=" + width +
                ", height=" + height +
                ", remoteClipId=" + remoteClipId +
                ", videoPath='" + videoPath + '\'' +
                ", localFileMD5='" + localFileMD5 + '\'' +
                ", trimIn=" + trimIn +
                ", trimOut=" + trimOut +
                ", rotate=" + rotate +
                '}';
    }
}
