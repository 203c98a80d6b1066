/*
 * Produces a fixed number of scaled thumbnail bitmaps, sampled evenly across a video, and delivers
 * them one by one on the main thread. run does the work on whatever thread executes it. It uses
 * MediaMetadataRetriever for videos no longer than a boundary and the FFmpeg frame capturer for
 * longer ones. Each bitmap goes through postBitmap to the main-looper handler, which calls onFrame
 * and, after the last frame, onFinished. cancel sets a flag that stops the retriever loop and
 * suppresses further callbacks, including frames already queued.
 */
package com.rentaren.xinwen.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.rentaren.xinwen.constant.CommonConstant;
import com.yo.thing.ffmpeglib.FFmpegCmdWrapper;
import com.yo.thing.ffmpeglib.FFmpegJNI;

public class CutFramesTask implements Runnable {

    public interface OnFrameListener {
        void onFrame(Bitmap bitmap);

        void onFinished();
    }

    private static final int WHAT_CAPTURE_FRAMES_DONE = 1001;
    private static final int WHAT_CAPTURE_FRAME = 1002;
    private String videoPath;
    private int frameWidth;
    private int frameHeight;
    private long duration;
    private boolean canceled = false;
    private final OnFrameListener listener;


    public CutFramesTask(String path, int width, int height, long duration, OnFrameListener listener) {
        this.videoPath = path;
        this.frameWidth = width;
        this.frameHeight = height;
        this.duration = duration;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Interval between sampled frames, in the same unit as duration. It is milliseconds, since
        // the retriever path multiplies it by 1000 for its microsecond argument.
        float offsetTimeStep = duration * 1f / CommonConstant.DEFAULT_DEFAULT_DISPLAY_FRAME_COUNT;
        if (duration <= CommonConstant.BOUNDARY_CREATE_FRAMES_METHOD) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            long offsetTime = 0;
            for (int i = 0; i < CommonConstant.DEFAULT_DEFAULT_DISPLAY_FRAME_COUNT; i++) {
                if (canceled) {
                    return;
                }
                // The first sample is at one step rather than at zero. The compound assignment
                // truncates to long each time, so a 1005 ms video sampled 10 times gives offsets
                // 100, 200, ... 1000, never 1005.
                offsetTime += offsetTimeStep;
                // Clamping keeps the last request from going past the end of the video.
                if (offsetTime >= duration) {
                    offsetTime = duration;
                }
                Log.d("CutFramesTask","offset:" + offsetTime);
                Bitmap orig = retriever.getFrameAtTime(offsetTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                Bitmap bitmap = BitmapUtils.createScaledBitmap(orig, frameWidth, frameHeight, BitmapUtils.ScalingLogic.CROP);
                // The unscaled frame is freed right away because only the cropped copy is posted.
                orig.recycle();
                postBitmap(bitmap);
            }

        } else {
            FFmpegCmdWrapper wrapper = FFmpegCmdWrapper.getInstance();
            // The step is truncated to a whole number for the native call.
            wrapper.captureFrames(videoPath, frameWidth, frameHeight, (int) offsetTimeStep, new FFmpegJNI.OnCaptureFramesListener() {
                @Override
                public void onCaptured(byte[] frame) {
                    if (!canceled) {
                        Bitmap bitmap = BitmapUtils.createBitmapFromRGB24(frame, frameWidth, frameHeight);
                        postBitmap(bitmap);
                    }
                }
            });
        }

        // A cancel during the retriever loop returns early, so no finish message is sent in that
        // case. A cancel that comes later is still caught by the handler, which drops the message.
        mH.sendEmptyMessage(WHAT_CAPTURE_FRAMES_DONE);
    }

    /**
     * Bound to the main looper so listener callbacks run on the UI thread whatever thread runs the
     * task. canceled is checked again here because messages already in the queue may arrive after
     * cancel.
     */
    private Handler mH = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CAPTURE_FRAME:
                    if (listener != null && !canceled) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        listener.onFrame(bitmap);
                    }
                    break;
                case WHAT_CAPTURE_FRAMES_DONE:
                    if (listener != null && !canceled) {
                        listener.onFinished();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    private void postBitmap(Bitmap bitmap) {
        Message message = mH.obtainMessage(WHAT_CAPTURE_FRAME);
        message.obj = bitmap;
        mH.sendMessage(message);
    }

    public void cancel() {
        this.canceled = true;
    }
}
