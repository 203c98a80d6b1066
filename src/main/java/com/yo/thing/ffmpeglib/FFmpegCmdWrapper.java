package com.yo.thing.ffmpeglib;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FFmpegCmdWrapper {
    private static FFmpegCmdWrapper instance;

    private FFmpegJNI ffmpegJNI = new FFmpegJNI();

    private FFmpegCmdWrapper(String logPath) {
        FFmpegJNI.init(logPath);
    }

    public static synchronized void init(String logPath) {
        if (instance == null) {
            instance = new FFmpegCmdWrapper(logPath);
        }
    }

    public static synchronized FFmpegCmdWrapper getInstance() {
        if (instance == null) {
            init(null);
        }
        return instance;
    }

    /**
     * @param srcFile
     * @param dstFile
     * @param videoCodec use "copy" to keep original codec. i.e., no transcoding
     * @param audioCodec use "copy" to keep original codec. i.e., no transcoding
     * @param listener
     */
    public void transcode(String srcFile, String dstFile,
                          String videoCodec, String audioCodec,
                          FFmpegJNI.OnCmdListener listener) {
        List<String> cmd = new ArrayList<String>();

        cmd.add("ffmpeg");
        // input file
        cmd.add("-i");
        cmd.add(srcFile);
        // audio codec
        cmd.add("-acodec");
        cmd.add(audioCodec);
        // video codec
        cmd.add("-vcodec");
        cmd.add(videoCodec);
        // output file
        cmd.add(dstFile);

        String cmdStr[] = new String[cmd.size()];
        cmd.toArray(cmdStr);

        ffmpegJNI.doCmd(cmdStr, listener);
    }

    /**
     * @param srcFile   From which file to cut
     * @param dstFile   To which file to save
     * @param timeOffset    From which time point to cut
     * @param length    Duration to cut
     * @param videoWidth
     * @param videoHeight
     * @param videoBitRate
     * @param audioBitRate
     * @param videoCodec use "copy" to keep original codec. i.e., no transcoding
     * @param audioCodec use "copy" to keep original codec. i.e., no transcoding
     * @param listener
     */
    public void cutVideo(String srcFile, String dstFile,
                         long timeOffset, long length,
                         int videoWidth, int videoHeight,
                         int videoBitRate, int audioBitRate,
                         String videoCodec, String audioCodec,
                         FFmpegJNI.OnCmdListener listener) {
        List<String> cmd = new ArrayList<String>();

        cmd.add("ffmpeg");
        // input file
        cmd.add("-i");
        cmd.add(srcFile);
        // beginning time of cutting the original video file
        cmd.add("-ss");
        cmd.add(formatTime(timeOffset));  // String such as 00:00:05.000
        // length from the beginning (specified above with "-ss") to be cut
        cmd.add("-t");
        cmd.add(formatTime(length));  // String such as 00:00:05.000
        // audio codec
        cmd.add("-acodec");
        cmd.add(audioCodec);
        // video codec
        cmd.add("-vcodec");
        cmd.add(videoCodec);

        cmd.add("-s");
        cmd.add(videoWidth + "x" + videoHeight);
        cmd.add("-b:v");
        cmd.add(String.valueOf(videoBitRate));
        cmd.add("-b:a");
        cmd.add(String.valueOf(audioBitRate));

        // allow experimental codecs
        cmd.add("-strict");
        cmd.add("-2");

        // output file
        cmd.add(dstFile);

        String cmdStr[] = new String[cmd.size()];
        cmd.toArray(cmdStr);

        ffmpegJNI.doCmd(cmdStr, listener);
    }

    /**
     * @param srcFile
     * @param dstFile
     * @param timeOffset
     * @param width
     * @param height
     * @param listener
     *
     * ffmpeg -ss 300 -i iptv.ts -vframes 1 -s 640x360 -y a.jpg
     */
    public void cutImage(String srcFile, String dstFile,
                         long timeOffset,
                         int width, int height,
                         FFmpegJNI.OnCmdListener listener) {
        List<String> cmd = new ArrayList<String>();

        cmd.add("ffmpeg");
        // beginning time of cutting the original video file
        cmd.add("-ss");
        cmd.add(formatTime(timeOffset));  // String such as 00:00:05.000
        // input file
        cmd.add("-i");
        cmd.add(srcFile);
        // frames
        cmd.add("-vframes");
        cmd.add("1");
        // picture size
        cmd.add("-s");
        cmd.add(width + "x" + height);
        // overwrite if the output file already existed
        cmd.add("-y");
        // output file
        cmd.add(dstFile);

        String cmdStr[] = new String[cmd.size()];
        cmd.toArray(cmdStr);

        ffmpegJNI.doCmd(cmdStr, listener);
    }

    /**
     * 抽取某一时间（或者某一范围内）的帧，以图片形式存储
     * @param srcFile
     * @param dstFilePattern 文件路径，包含%d的模式格式（以区分一组)
     * @param interval 数值
     * @param width
     * @param height
     * @param listener
     */
    public void cutImages(String srcFile, String dstFilePattern,
                          float interval,
                          int width, int height,
                          FFmpegJNI.OnCmdListener listener) {
        List<String> cmd = new ArrayList<String>();

        cmd.add("ffmpeg");
        // overwrite if the output file already existed
        cmd.add("-y");
        // input file
        cmd.add("-i");
        cmd.add(srcFile);
        // frame rate of video to be output
        cmd.add("-vf");
        cmd.add("fps=1/" + interval);
        // picture size
        cmd.add("-s");
        cmd.add(width + "x" + height);

        // output file
        cmd.add(dstFilePattern);

        String cmdStr[] = new String[cmd.size()];
        cmd.toArray(cmdStr);

        ffmpegJNI.doCmd(cmdStr, listener);
    }

    /**
     * 将多个视频连接起来, 不进行转码，因此多个视频的格式、时长、分辨率等必须一致，
     * 否则可能出现只显示第一个视频而后面的视频没有显示出来的问题（即不会进行重新编码）
     *
     * @param srcFiles
     * @param dstFile
     * @param videoCodec use "copy" to keep original codec. i.e., no transcoding
     * @param audioCodec use "copy" to keep original codec. i.e., no transcoding
     * @param listener
     */
    public void appendVideo(String[] srcFiles, String dstFile,
                            String videoCodec, String audioCodec,
                            final FFmpegJNI.OnCmdListener listener) {
        // input file
        File inputFile = null;
        try {
            inputFile = createInputFile(srcFiles, dstFile);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onProgress(true, 0, 0);
            return;
        }

        List<String> cmd = new ArrayList<String>();

        cmd.add("ffmpeg");
        cmd.add("-f");
        cmd.add("concat");
        cmd.add("-i");
        cmd.add(inputFile.getAbsolutePath());
        cmd.add("-c:v");
        cmd.add(videoCodec);
        cmd.add("-c:a");
        cmd.add(audioCodec);
        cmd.add("-strict");
        cmd.add("-2");
        cmd.add("-y");
        // output file
        cmd.add(dstFile);

        String cmdStr[] = new String[cmd.size()];
        cmd.toArray(cmdStr);

        ffmpegJNI.doCmd(cmdStr, listener);
    }

    /**
     * 创建新的输入文件，该文件存储的内容是要拼贴的视频的信息，如名称、路径等
     *
     * @param srcFiles
     * @param dstFile
     * @return
     * @throws IOException
     */
    private File createInputFile(String[] srcFiles, String dstFile) throws IOException {
        File inputFile = new File(dstFile.substring(0, dstFile.lastIndexOf('/') + 1), "input.txt");

        if (inputFile.exists()) {
            inputFile.delete();
        }
        if (!inputFile.getParentFile().exists()) {
            inputFile.getParentFile().mkdirs();
        }

        inputFile.createNewFile();
        FileWriter fileWriter = new FileWriter(inputFile, false);
        for (String file : srcFiles) {
            StringBuffer sb = new StringBuffer();
            sb.append("file '").append(file).append("'\n");
            fileWriter.write(sb.toString());
        }
        fileWriter.flush();
        fileWriter.close();

        return inputFile;
    }

    /**
     * 将多个视频连接起来，重新编码
     * 即使多个视频的格式、时长、分辨率等不同，均可能拼接在一块。唯一的前提是，多个
     * 视频里的音频流和视频流个数必须一致
     *
     * @param srcFiles
     * @param dstFile
     * @param videoCodec use "copy" to keep original codec. i.e., no transcoding
     * @param audioCodec use "copy" to keep original codec. i.e., no transcoding
     * @param listener
     */
    public void appendVideoWithReencode(String[] srcFiles, String dstFile,
                                        String videoCodec, String audioCodec,
                                        final FFmpegJNI.OnCmdListener listener) {
        List<String> cmd = new ArrayList<String>();

        cmd.add("ffmpeg");
        for (String srcFile : srcFiles) {
            cmd.add("-i");
            cmd.add(srcFile);
        }

        cmd.add("-filter_complex");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < srcFiles.length; i++) {
            builder.append("[").append(i).append(":").append(0).append("] ");
            builder.append("[").append(i).append(":").append(1).append("] ");
        }
        builder.append("concat=").
                append("n=").append(srcFiles.length).append(":")
                .append("v=").append(1).append(":").append("a=").append(1)
                .append(" [v] [a1]");
        cmd.add(builder.toString());

        cmd.add("-map");
        cmd.add("[v]");
        cmd.add("-map");
        cmd.add("[a1]");
        cmd.add("-c:v");
        cmd.add(videoCodec);
        cmd.add("-c:a");
        cmd.add(audioCodec);
        cmd.add("-strict");
        cmd.add("-2");
        cmd.add("-y");
        // output file
        cmd.add(dstFile);

        String cmdStr[] = new String[cmd.size()];
        cmd.toArray(cmdStr);

        ffmpegJNI.doCmd(cmdStr, listener);
    }

    private String formatTime(long timeOffset) {
        Calendar now = Calendar.getInstance();
        int milli = (int) (timeOffset % 1000);
        int second = (int) (timeOffset / 1000);
        int minute = second / 60;
        second %= 60;
        int hour = minute / 60;
        minute %= 60;
        now.set(Calendar.HOUR_OF_DAY, hour);
        now.set(Calendar.MINUTE, minute);
        now.set(Calendar.SECOND, second);
        now.set(Calendar.MILLISECOND, milli);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        Date date = new Date(now.getTimeInMillis());
        return simpleDateFormat.format(date);
    }

    public VideoInfo getVideoInfo(String src) {
        return ffmpegJNI.getVideoInfo(src);
    }

    public int captureFrames(String src, int width, int height, long interval, FFmpegJNI.OnCaptureFramesListener listener) {
        return ffmpegJNI.captureFrames(src, width, height, interval, listener);
    }

}
