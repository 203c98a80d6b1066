package com.yo.thing.ffmpeglib;

/**
 * Replaces the native FFmpeg binding's video info: filled by {@link FFmpegJNI#getVideoInfo(String)}
 * from Debian's ffprobe. Times are in microseconds (FFmpeg's AV_TIME_BASE); rotate is the clockwise
 * display rotation in degrees (0, 90, 180 or 270).
 */
public class VideoInfo {
    int width;
    int height;
    int rotate;
    long duration;
    long startTime;
    double fps;
    String audioCodec;
    String videoCodec;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotate() {
        return rotate;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public double getFps() {
        return fps;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public String getVideoCodec() {
        return videoCodec;
    }
}
