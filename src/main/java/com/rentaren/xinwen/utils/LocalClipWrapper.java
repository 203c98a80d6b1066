/*
 * Wraps a LocalClipBean and prepares its media. It picks the thumbnail path by clip type, resolves
 * which video file to read, rewrites an image whose EXIF orientation is nonzero, and cuts a video
 * through FFmpeg into the manuscript directory. Both valid methods change the wrapped bean in
 * place, but only the video one saves it through the local clip DAO; the image rewrite leaves
 * saving to the caller. isVideoClipFileContentInvalid reports a video that has no processed path
 * yet, which is the field validVideoClipFileContent fills.
 */
package com.rentaren.xinwen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.yo.thing.ffmpeglib.FFmpegCmdWrapper;
import com.yo.thing.ffmpeglib.FFmpegJNI;
import com.yo.thing.ffmpeglib.VideoInfo;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.constant.CommonConstant;
import com.rentaren.xinwen.db.DbHelper;
import com.rentaren.xinwen.interfaces.IClipDisplayable;

import java.io.File;
import java.sql.SQLException;
import java.util.UUID;

public class LocalClipWrapper implements IClipDisplayable {

    public static final String TAG = LocalClipWrapper.class.getSimpleName();
    private LocalClipBean clip;

    private static final String CODEC_VIDEO_H264 = "h264";
    private static final String CODEC_AUDIO_AAC = "aac";
    private static final String CODEC_COPY       = "copy";


    /**
     * Fails fast so every other method can dereference clip without checks.
     */
    public LocalClipWrapper(LocalClipBean clip){
        if(clip == null) {
            throw new NullPointerException("clip is null");
        }
        this.clip = clip;
    }

    public LocalClipBean getClip() {
        return clip;
    }

    @Override
    public String getClipThumbUrl() {
        if(clip.getType() == LocalClipBean.TYPE_IMAGE) {
            //图片类型
            return clip.getOriginalLocalPath();
        }else{
            //视频类型
            return clip.getOriginalThumbPath();
        }
    }


    /**
     * Returns an empty string for non-video clips. For a non-virtual clip whose original file is
     * gone, it falls back to the processed video path; virtual clips always keep the original
     * path.
     */
    public String getVideoFilePath() {
        String videoPath = "";
        if(clip.getType() == LocalClipBean.TYPE_VIDEO){
            videoPath = clip.getOriginalLocalPath();
            if(clip.getFlag() != LocalClipBean.FLAG_VIRTUAL &&
                    !new File(videoPath).exists()) {
                //Original file does not exist.
                videoPath = clip.getVideoPath();
            }
        }
        return videoPath;
    }
    /**
     * 校正图片素材的方向
     * @param context
     */
    public void validImageClipOrientation(Context context) {
        String originalFilePath = clip.getOriginalLocalPath();
        int angle = BitmapUtils.getExifOrientation(originalFilePath);
        // A zero angle means the file is used as is and none of the bean's fields change.
        if(angle != 0){
            //图片的方向需要校正
            //employ filename as prefix
            File newFile = new File(FileUtils.getManuscriptDirById(context, clip.getManuscript().getId()),
                    FileUtils.getPrefix(originalFilePath) + UUID.randomUUID().toString());
            android.graphics.Point sizes = DeviceUtils.getScreenSize(context);
            // Both decode bounds are set to the screen height taken from the returned Point.
            Bitmap bitmap  = BitmapUtils.decodeFromPath(originalFilePath,
                    sizes.y, sizes.y, null, true);
            // Width and height come from the decoded bitmap, so they describe the rewritten file
            // rather than the original.
            clip.setWidth(bitmap.getWidth());
            clip.setHeight(bitmap.getHeight());
            BitmapUtils.compressImage(context, bitmap, newFile.getAbsolutePath());
            bitmap.recycle();
            // Path and size are updated only after compressImage has written the new file.
            clip.setOriginalLocalPath(newFile.getAbsolutePath());
            clip.setSize(newFile.length());
        }
    }

    public boolean isVideoClip(){
        return clip.getType() == LocalClipBean.TYPE_VIDEO;
    }

    public boolean isVideoClipFileContentInvalid(){
        return clip.getType() == LocalClipBean.TYPE_VIDEO && TextUtils.isEmpty(clip.getVideoPath());
    }

    public void validVideoClipFileContent(final Context context){
        FFmpegCmdWrapper wrapper = FFmpegCmdWrapper.getInstance();
        // Probes the original file to decide, for each track, whether to copy it or re-encode it.
        VideoInfo videoInfo = wrapper.getVideoInfo(clip.getOriginalLocalPath());
        //校正视频的音轨
        String audioCodec = validAudioCodec(videoInfo);
        //校正视频的视觉轨
        String videoCodec = validVideoCodec(videoInfo);
        //输出文件以uuid作为文件名
        File newVideo = new File(FileUtils.getManuscriptDirById(context, clip.getManuscript().getId()),
                UUID.randomUUID().toString() + "." + clip.getSuffix());

        int outWidth = clip.getWidth();
        int outHeight = clip.getHeight();
        // Cuts from startSeekIndex for a length of endSeekIndex minus startSeekIndex, so a clip
        // from 2000 to 7000 yields a length of 5000 in the same unit.
        wrapper.cutVideo(clip.getOriginalLocalPath(), newVideo.getAbsolutePath(),
                clip.getStartSeekIndex(), clip.getEndSeekIndex() - clip.getStartSeekIndex(), outWidth, outHeight, CommonConstant.DEFAULT_VIDEO_BIT_RATE, CommonConstant.DEFAULT_AUDIO_BIT_RATE,
                videoCodec, audioCodec, new FFmpegJNI.OnCmdListener() {

                    @Override
                    public void onProgress(boolean isLastReport, long currTime, long totalTime) {
                        LogUtils.d(TAG, "Cut Video :: isLastReport = " + isLastReport + ", currTime = " + currTime + ", totalTime" + totalTime);
                    }
                });

        // Strips the suffix and its dot. With suffix "mp4", ".../abc123.mp4" becomes ".../abc123",
        // with no extension.
        File anonymity = new File(newVideo.getAbsolutePath().substring(0, newVideo.getAbsolutePath().length() - clip.getSuffix().length() - 1));
        // From here on the bean's path and size point at the suffix-less file, so later reads
        // depend on this rename.
        newVideo.renameTo(anonymity);
        clip.setSize(anonymity.length());
        clip.setVideoPath(anonymity.getAbsolutePath());

        //角度旋转90度或者270度，视频的宽高互换
        int rotate = wrapper.getVideoInfo(anonymity.getAbsolutePath()).getRotate();
        // Rotation is read from the output file; for 90 or 270 degrees the bean's width and height
        // are swapped.
        if(rotate == 90 || rotate == 270){
            // Swaps by XOR without a temporary: with 640 and 360, the width becomes 640^360, the
            // height becomes 640, and then the width becomes 360.
            outWidth = outWidth ^ outHeight;
            outHeight = outWidth ^ outHeight;
            outWidth = outWidth ^ outHeight;
            clip.setWidth(outWidth);
            clip.setHeight(outHeight);
        }
        try {
            // Persists the updated path, size and dimensions. A database failure is only printed,
            // leaving the new file written but the row unchanged.
            DbHelper.getInstance(context).getLocalClipDao().update(clip);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Copies a track already in the target codec and re-encodes anything else to AAC or H.264,
     * including a null codec name, since equals on null is false.
     */
    private String validAudioCodec(VideoInfo videoInfo) {
        return CODEC_AUDIO_AAC.equals(videoInfo.getAudioCodec()) ? CODEC_COPY : CODEC_AUDIO_AAC;
    }

    private String validVideoCodec(VideoInfo videoInfo) {
        return CODEC_VIDEO_H264.equals(videoInfo.getVideoCodec()) ? CODEC_COPY : CODEC_VIDEO_H264;
    }

}
