/*
 * Maps one row of the local_manuscript table through ORMLite, holding a user's manuscript with its
 * title, text, creation date, label, state flag, location, type, upload priority and size
 * counters. The clips field is an eager foreign collection, so loading a manuscript also loads
 * every LocalClipBean whose manuscriptId holds this row's _id. LocalClipBean's foreign key is
 * built from TABLE_NAME here plus a literal _id. equals and hashCode cover the identity and text
 * fields and the clip collection, but not the location, type, priority or counter fields.
 */
package com.rentaren.xinwen.bean.manuscript;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = LocalManuscriptBean.TABLE_NAME)
public class LocalManuscriptBean implements Serializable {

    /**
     * Table and column names. LocalClipBean writes "(_id)" as a literal next to TABLE_NAME, so
     * changing ID_COLUMN or TABLE_NAME alone leaves that reference pointing at the old name.
     */
    public static final String TABLE_NAME                   = "local_manuscript";
    public static final String ID_COLUMN                    = "_id";
    public static final String TITLE_COLUMN                 = "title";
    public static final String TEXT_COLUMN                  = "text";
    public static final String CREATE_DATE_COLUMN           = "createDate";
    public static final String LABEL_COLUMN                 = "label";
    public static final String USER_ID_COLUMN               = "userId";
    public static final String FLAG_COLUMN                  = "flag";     //状态字段
    public static final String REMOTE_MANUSCRIPT_ID         = "remoteManuscriptId"; //已发稿件的ID
    public static final String UUID_COLUMN                  = "uniqueId";
    public static final String CLIP_SIZE_COLUMN             = "clipSize";
    public static final String UPLOADED_CLIP_SIZE_COLUMN    = "uploadedClipSize";


    /**
     * Values of the flag column, where the int default makes a new manuscript FLAG_CREATE (0). No
     * constant here is 4, and the numbers mean different states from LocalClipBean's flags: 3 is
     * uploading in both, but 5 is registered here and removed on a clip.
     */
    public static final int    FLAG_CREATE                  = 0;
    public static final int    FLAG_IN_DRAFT                = 1;
    public static final int    FLAG_TO_UPLOAD               = 2;
    public static final int    FLAG_UPLOADING               = 3;

    public static final int    FLAG_REGISTERED              = 5;
    public static final int    FLAG_UPLOAD_PAUSED           = 6;
    public static final int    FLAG_CLIP_CREATED            = 7;
    public static final int    FLAG_READY_TO_UPLOAD         = 8;

    public static final String UPLOAD_PRIORITY_COLUMN       = "uploadPriority";


    public static final int    NONE_ID                      = 0;
    public static final String LONGITUDE_COLUMN             = "longitude";
    public static final String LATITUDE_COLUMN              = "latitude";
    public static final String LOCATION_NAME_COLUMN         = "locationName";
    public static final String MANUSCRIPT_TYPE              = "manuscriptType";
    public static final String MANUSCRIPT_TYPE_NAME         = "manuscriptTypeName";

    /**
     * Assigned by the database on insert and 0 before that. LocalClipBean.equals compares
     * manuscripts by this value alone.
     */
    @DatabaseField(generatedId = true, columnName = ID_COLUMN)
    private int id;
    /**
     * title, createTime, label and userId are NOT NULL columns, matching the four values the
     * second constructor takes, so inserting a manuscript with a null title, date or user id
     * fails.
     */
    @DatabaseField(canBeNull = false, columnName = TITLE_COLUMN)
    private String title;
    @DatabaseField(columnName = TEXT_COLUMN)
    private String text;
    @DatabaseField(canBeNull = false, columnName = CREATE_DATE_COLUMN)
    private Date createTime;
    @DatabaseField(canBeNull = false, columnName = LABEL_COLUMN)
    private int label;
    @DatabaseField(canBeNull = false, columnName = USER_ID_COLUMN)
    private String userId;
    @DatabaseField(columnName = FLAG_COLUMN)
    private int flag;

    /**
     * Integer rather than int, so this column can hold null, which none of the primitive fields
     * can express.
     */
    @DatabaseField(columnName = REMOTE_MANUSCRIPT_ID)
    private Integer remoteManuId;

    /**
     * Primitive doubles start at 0.0, so an unset location reads as latitude 0, longitude 0 rather
     * than as missing.
     */
    @DatabaseField(columnName = LONGITUDE_COLUMN)
    private double longitude;

    @DatabaseField(columnName = LATITUDE_COLUMN)
    private double latitude;

    @DatabaseField(columnName = LOCATION_NAME_COLUMN)
    private String locationName;

    @DatabaseField(columnName = UUID_COLUMN)
    private String uniqueId;
    @DatabaseField(columnName = CLIP_SIZE_COLUMN)
    private long clipSize;
    @DatabaseField(columnName = UPLOADED_CLIP_SIZE_COLUMN)
    private long uploadedClipSize;
    @DatabaseField(columnName = MANUSCRIPT_TYPE)
    private int manuscriptType;
    @DatabaseField(columnName = MANUSCRIPT_TYPE_NAME)
    private String manuscriptTypeName;
    /**
     * Starts at 0 on new instances; rows read back take the stored value.
     */
    @DatabaseField(columnName = UPLOAD_PRIORITY_COLUMN)
    private int uploadPriority = 0;

    /**
     * Not a column. Because of eager = true, ORMLite loads the local_clip rows whose manuscriptId
     * equals this id whenever the manuscript is read and keeps them in memory. On an instance
     * built with a constructor the field stays null until it is set or the row is loaded.
     */
    @ForeignCollectionField(eager = true)
    ForeignCollection<LocalClipBean> clips;


    /**
     * ORMLite needs this no-argument constructor to create an instance for each row before
     * assigning the fields.
     */
    public LocalManuscriptBean() {
    }

    /**
     * Fills the four NOT NULL fields, so the result can be inserted as long as no argument is
     * null. flag stays FLAG_CREATE, uploadPriority stays 0 and clips stays null.
     */
    public LocalManuscriptBean(String title, Date createTime, int label, String userId) {
        this.title = title;
        this.createTime = createTime;
        this.label = label;
        this.userId = userId;
    }

    public int getUploadPriority() {
        return uploadPriority;
    }

    public void setUploadPriority(int uploadPriority) {
        this.uploadPriority = uploadPriority;
    }

    public String getManuscriptTypeName() {
        return manuscriptTypeName;
    }

    public void setManuscriptTypeName(String manuscriptTypeName) {
        this.manuscriptTypeName = manuscriptTypeName;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public long getClipSize() {
        return clipSize;
    }

    public void setClipSize(long clipSize) {
        this.clipSize = clipSize;
    }

    public long getUploadedClipSize() {
        return uploadedClipSize;
    }

    public void setUploadedClipSize(long uploadedClipSize) {
        this.uploadedClipSize = uploadedClipSize;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getLabel() {
        return label;
    }

    public void setLabel(int label) {
        this.label = label;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Returns the collection object itself; in ORMLite, add and remove on a ForeignCollection also
     * insert into or delete from the clip table.
     */
    public ForeignCollection<LocalClipBean> getClips() {
        return clips;
    }

    public void setClips(ForeignCollection<LocalClipBean> clips) {
        this.clips = clips;
    }

    public Integer getRemoteManuId() {
        return remoteManuId;
    }

    public void setRemoteManuId(Integer remoteManuId) {
        this.remoteManuId = remoteManuId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getManuscriptType() {
        return manuscriptType;
    }

    public void setManuscriptType(int manuscriptType) {
        this.manuscriptType = manuscriptType;
    }

    /**
     * Compares id, label, flag, title, text, createTime, userId and clips, treating two nulls as
     * equal for each object field. Location, remote id, unique id, type, type name, priority and
     * both size counters play no part. Clip equality is left to the collection's own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalManuscriptBean that = (LocalManuscriptBean) o;

        if (id != that.id) return false;
        if (label != that.label) return false;
        if (flag != that.flag) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (createTime != null ? !createTime.equals(that.createTime) : that.createTime != null)
            return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        return clips != null ? clips.equals(that.clips) : that.clips == null;
    }

    /**
     * Chains the same eight fields as equals with a multiplier of 31, letting int overflow wrap.
     * Example: id 1 with every other field 0 or null gives 31^7 = 27512614111, which wraps to
     * 1742810335.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (createTime != null ? createTime.hashCode() : 0);
        result = 31 * result + label;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + flag;
        result = 31 * result + (clips != null ? clips.hashCode() : 0);
        return result;
    }

    /**
     * Prints the fields equals uses, the clips collection included, and leaves out location, type,
     * priority and the counters.
     */
    @Override
    public String toString() {
        return "LocalManuscriptBean{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", createTime=" + createTime +
                ", label=" + label +
                ", userId='" + userId + '\'' +
                ", flag=" + flag +
                ", clips=" + clips +
                '}';
    }
}
