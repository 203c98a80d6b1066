package com.yo.thing.ffmpeglib;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the native FFmpeg binding by running Debian's ffmpeg/ffprobe (/usr/bin) as child
 * processes. Every call returns only when the process has exited. Times are in microseconds
 * (FFmpeg's AV_TIME_BASE).
 */
public class FFmpegJNI {
    private static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final String FFPROBE = "/usr/bin/ffprobe";
    // ffmpeg's console lines: "Duration: 00:00:03.00" of the first input, "time=00:00:01.20" while working
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    private static String sLogPath;

    public interface OnCmdListener {
        /**
         * Called for each progress line of ffmpeg, and once more with isLastReport true when it has exited.
         */
        void onProgress(boolean isLastReport, long currTime, long totalTime);
    }

    public interface OnCaptureFramesListener {
        /**
         * @param frame packed RGB24, width * height * 3 bytes
         */
        void onCaptured(byte[] frame);
    }

    /**
     * @param logPath ffmpeg's console output of doCmd is appended to it when it can be written
     */
    public static void init(String logPath) {
        sLogPath = logPath;
    }

    /**
     * Runs the command line argv (argv[0] is "ffmpeg").
     *
     * @return ffmpeg's exit code, -1 if it could not be run
     */
    public int doCmd(String[] argv, OnCmdListener listener) {
        List<String> cmd = new ArrayList<String>(Arrays.asList(argv));
        cmd.set(0, FFMPEG);
        cmd.add(1, "-nostdin");
        PrintWriter log = null;
        try {
            log = new PrintWriter(new FileWriter(sLogPath, true));
        } catch (Exception e) {
            // no log
        }
        long currTime = 0;
        long totalTime = 0;
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // progress lines end with '\r', the others with '\n'
            StringBuilder line = new StringBuilder();
            for (int c; (c = in.read()) != -1; ) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (log != null) {
                    log.println(line);
                }
                Matcher m = DURATION.matcher(line);
                if (totalTime == 0 && m.find()) {
                    totalTime = micros(m);
                }
                m = TIME.matcher(line);
                if (m.find()) {
                    currTime = micros(m);
                    listener.onProgress(false, currTime, totalTime);
                }
                line.setLength(0);
            }
            int code = process.waitFor();
            listener.onProgress(true, currTime, totalTime);
            return code;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (log != null) {
                log.close();
            }
        }
    }

    /**
     * Reads the file's format and its first video and audio streams with ffprobe. Values it does
     * not find stay 0 or null.
     */
    public VideoInfo getVideoInfo(String path) {
        Map<String, String> p = new HashMap<String, String>();
        try {
            Process process = new ProcessBuilder(FFPROBE, "-v", "error", "-of", "flat", "-show_entries",
                    "format=duration,start_time:stream=codec_type,codec_name,width,height,avg_frame_rate"
                            + ":stream_tags=rotate:stream_side_data=rotation", path)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // lines such as streams.stream.0.codec_name="h264"
            for (String line; (line = in.readLine()) != null; ) {
                int eq = line.indexOf('=');
                p.put(line.substring(0, eq), line.substring(eq + 1).replace("\"", ""));
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        VideoInfo info = new VideoInfo();
        for (int i = 0; p.containsKey("streams.stream." + i + ".codec_type"); i++) {
            String s = "streams.stream." + i + ".";
            String type = p.get(s + "codec_type");
            if ("audio".equals(type) && info.audioCodec == null) {
                info.audioCodec = p.get(s + "codec_name");
            } else if ("video".equals(type) && info.videoCodec == null) {
                info.videoCodec = p.get(s + "codec_name");
                info.width = Integer.parseInt(p.get(s + "width"));
                info.height = Integer.parseInt(p.get(s + "height"));
                String[] rate = p.get(s + "avg_frame_rate").split("/");
                info.fps = Double.parseDouble(rate[0]) / Double.parseDouble(rate[1]);
                // the rotate tag counts clockwise, the display matrix counter-clockwise
                int rotate = 0;
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (e.getKey().startsWith(s + "side_data_list.") && e.getKey().endsWith(".rotation")) {
                        rotate = -Integer.parseInt(e.getValue());
                    }
                }
                if (p.containsKey(s + "tags.rotate")) {
                    rotate = Integer.parseInt(p.get(s + "tags.rotate"));
                }
                info.rotate = (rotate % 360 + 360) % 360;
            }
        }
        info.duration = micros(p.get("format.duration"));
        info.startTime = micros(p.get("format.start_time"));
        return info;
    }

    /**
     * Decodes src to frames of width x height, one every intervalMs from the start, and hands each
     * to the listener on the calling thread.
     *
     * @return ffmpeg's exit code, -1 if it could not be run
     */
    public int captureFrames(String src, int width, int height, long intervalMs, OnCaptureFramesListener listener) {
        try {
            Process process = new ProcessBuilder(FFMPEG, "-nostdin", "-v", "error", "-i", src,
                    "-vf", "fps=1000/" + intervalMs + ",scale=" + width + ":" + height,
                    "-f", "rawvideo", "-pix_fmt", "rgb24", "pipe:1")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            InputStream in = process.getInputStream();
            int size = width * height * 3;
            byte[] frame = new byte[size];
            int n = 0;
            for (int r; (r = in.read(frame, n, size - n)) != -1; ) {
                n += r;
                if (n == size) {
                    listener.onCaptured(frame);
                    frame = new byte[size];
                    n = 0;
                }
            }
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static long micros(Matcher hms) {
        return Math.round((Long.parseLong(hms.group(1)) * 3600 + Long.parseLong(hms.group(2)) * 60
                + Double.parseDouble(hms.group(3))) * 1000000);
    }

    private static long micros(String seconds) {
        return seconds == null || "N/A".equals(seconds) ? 0 : Math.round(Double.parseDouble(seconds) * 1000000);
    }
}
