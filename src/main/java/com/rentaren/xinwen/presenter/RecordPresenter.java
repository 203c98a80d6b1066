/*
 * Drives a capture screen: it opens and configures a Camera, shows its preview on a SurfaceView,
 * takes JPEG photos or records MP4 video into CommonConstant.MEDIA_FOLDER, and keeps the resulting
 * clips in clipsList for the view. The view calls initSurfaceHolder first; surfaceCreated then
 * opens the back camera and applies parameters on a new thread, after which useCamera sends each
 * shutter press to takePhoto or recordVideo according to cameraUseState. Photos are written on
 * SavePhotoThread and come back through takePhotoHandler, which re-enables the shutter and adds an
 * image clip; stopping a recording adds a video clip and cuts its thumbnail on
 * CutVideoThumbThread. camera, cameraParameter, isRecording and clipsList are shared by these
 * paths, and releaseCamera frees the camera and stops orientation updates.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.yo.thing.ffmpeglib.FFmpegCmdWrapper;
import com.yo.thing.ffmpeglib.FFmpegJNI;
import com.rentaren.xinwen.base.BasePresenter;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.constant.CommonConstant;
import com.rentaren.xinwen.eventbus.ScanFilesEvent;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.FileUtils;
import com.rentaren.xinwen.utils.LogUtils;
import com.rentaren.xinwen.utils.MyOrientationDetector;
import com.rentaren.xinwen.view.IRecordView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as its own surface, orientation and MediaRecorder callback target, so registering this
 * object in initSurfaceHolder, the constructor and startRecord is what routes those events into
 * the methods below.
 */
public class RecordPresenter extends BasePresenter implements SurfaceHolder.Callback,
        MyOrientationDetector.OnScreenOrientChangeListener, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    private IRecordView iRecordView;

    /**
     * Used to build the orientation detector, to resolve the photo file in SavePhotoThread and to
     * show the missing-storage toast.
     */
    private Context context;

    //normal mean is 闪光灯关闭
    public static final int FLASH_MODE_OFF = 0;

    //on mean is 闪光灯打开
    public static final int FLASH_MODE_ON = 1;

    //auto mean is 闪光灯自动
    public static final int FLASH_MODE_AUTO = 2;

    //the current flash mode
    private int flashLightMode = FLASH_MODE_OFF;

    //use camera to record video
    public static final int USE_CAMERA_RECORD_VIDEO = 0;

    //use camera to take photo
    public static final int USE_CAMERA_TAKE_PHOTO = 1;

    //the current state of camera
    private int cameraUseState = USE_CAMERA_RECORD_VIDEO;

    //the camera type mean is front camera and back camera
    private int cameraFacing = 0;

    /**
     * Null until openCamera finds a camera with the requested facing, and set back to null by
     * releaseCamera; it also stays null when no camera of that facing exists.
     */
    private Camera camera;

    /**
     * Set by initSurfaceHolder; setCameraParam uses it as the preview display and startRecord as
     * the recorder's preview surface, so initSurfaceHolder has to run before either.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * Assigned a new timestamped .mp4 path at each startRecord and read again by stopRecord and
     * handClip when the clip is built.
     */
    String videoPath;

    /**
     * Written in the picture callback and read later on the handler thread when SAVE_PHOTO_SUCCESS
     * arrives, to become the image clip's path.
     */
    private String photoPath;

    //相机旋转角度
    private int cameraDegree;

    /**
     * Enabled by the constructor and by openCamera and disabled by releaseCamera; its orientation
     * drives both the landscape hints in onScreenOriChange and the JPEG rotation chosen in
     * setCameraRotation.
     */
    private MyOrientationDetector cameraOrientationDetector;

    //mediaRecord
    MediaRecorder mediaRecorder;

    //是否正在录制
    private boolean isRecording;

    /**
     * Cached parameters of the open camera; edits to it take effect only when passed to
     * camera.setParameters. switchCamera sets it to null until setCameraParam reads the new
     * camera's parameters.
     */
    Camera.Parameters cameraParameter;

    //save photo status
    private final int SAVE_PHOTO_SUCCESS = 10;

    //by this event,to restore status of using camera
    private final int ENABLE_SHUTTER_BUTTON_INDEX = 11;

    //the recorded clips
    private ArrayList<LocalClipBean> clipsList = new ArrayList<>();

    //video width
    private int videoWidth;

    //video height
    private int videoHeight;

    //picture's width
    private int picWidth = 480;

    //picture's height
    private int picHeight = 270;

    //the delay time,use to prevent the click too quickly
    private final long ENABLE_SHUTTER_BUTTON_TIME_OUT = 1000;

    private int screenWidth;

    /**
     * Starts in video mode, so the view first shows the record controls; the media folder is
     * created before anything can write to it, and orientation callbacks begin as soon as the
     * presenter exists.
     */
    public RecordPresenter(Context context, IRecordView iRecordView) {
        this.context = context;
        this.iRecordView = iRecordView;
        iRecordView.showActionView(cameraUseState);
        initVideoPath();
        cameraOrientationDetector = new MyOrientationDetector(context);
        cameraOrientationDetector.enable();
        cameraOrientationDetector.setOnScreenOrientChangeListener(this);
        //get screen width
        screenWidth = DeviceUtils.getScreenSize(context).x;
    }

    /**
     * get surface view and the holder of surface view
     *
     * @param sfVideoPreview
     */
    public void initSurfaceHolder(SurfaceView sfVideoPreview) {
        surfaceHolder = sfVideoPreview.getHolder();
        // Registering this callback is what makes surfaceCreated open the camera once the surface
        // exists.
        surfaceHolder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is the type older Camera preview surfaces require; newer
        // Android versions set the type themselves and ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
    }

    /**
     * save the media path on the phone
     */
    private void initVideoPath() {
        // mkdir creates only the last directory of MEDIA_FOLDER, so its parent has to exist
        // already.
        File videoPath = new File(CommonConstant.MEDIA_FOLDER);
        if (!videoPath.exists()) {
            videoPath.mkdir();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened and configured on a separate thread because Camera.open can block;
        // until that thread finishes, camera stays null and methods called meanwhile find no
        // camera.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Always opens the back camera, which matches the initial cameraFacing value of 0.
                openCamera(true);
                setCameraParam();
            }
        }).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * open the camera,true is back camera and false is front camera
     *
     * @param cameraFacing
     */
    private void openCamera(boolean cameraFacing) {
        // Re-enabled here because releaseCamera disables the detector, and switchCamera releases
        // then reopens.
        cameraOrientationDetector.enable();
        int cameraCount = Camera.getNumberOfCameras();
        // Opens the first camera whose facing matches and stops; cameraDegree takes that sensor's
        // mounting orientation. If no camera matches, camera keeps its previous value.
        for (int i = 0; i < cameraCount; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (cameraFacing) {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera = Camera.open(i);
                    cameraDegree = info.orientation;
                    break;
                }
            } else {
                if (Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) {
                    camera = Camera.open(i);
                    cameraDegree = info.orientation;
                    break;
                }
            }
        }
    }

    /**
     * set the camera attribute
     */
    private void setCameraParam() {
        // Every setting is made on the cached cameraParameter and sent to the camera once, at 244,
        // before the preview starts.
        if (camera != null) {
            cameraParameter = camera.getParameters();
            //use the first supported preview fps range
            cameraParameter.setPreviewFpsRange(getSurportedFps()[0], getSurportedFps()[1]);
            //setting the picture white balance
            cameraParameter.setWhiteBalance(cameraParameter.WHITE_BALANCE_AUTO);
            //setting the picture format
            cameraParameter.setPictureFormat(ImageFormat.JPEG);
            //set the rotation of camera capture
            cameraParameter.setRotation(cameraDegree);
            //set the flash default mode is normal
            cameraParameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            //is Continuous take picture
            if (cameraParameter.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                cameraParameter.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            // The widest supported preview size is chosen, e.g. among 640x480, 1280x720 and
            // 1920x1080 the result is 1920x1080.
            Camera.Size previewSize = getLargePreviewSize();
            Log.e(getClass().getSimpleName(), "preview width == " + getLargePreviewSize().width + " preview height " + getLargePreviewSize().height);
            if (previewSize != null) {
                Log.e(getClass().getSimpleName(), "preWidth == " + previewSize.width + "perHeight == " + previewSize.height);
                //get the largest preview size
                cameraParameter.setPreviewSize(previewSize.width, previewSize.height);
            }

            // Picture size order: 1920x1080 if listed, else 1280x720, else getLargePictureSize.
            // picWidth and picHeight keep the choice so handClip can give image clips their
            // dimensions.
            if (isSupportedPictureSize(1920,1080)) {
                picWidth = 1920;
                picHeight = 1080;
                cameraParameter.setPictureSize(1920,1080);
            }else if (isSupportedPictureSize(1280,720)){
                picWidth = 1280;
                picHeight = 720;
                cameraParameter.setPictureSize(1280,720);
            }else{
                Camera.Size size = getLargePictureSize();
                Log.e(getClass().getSimpleName(), "picWidth == " + size.width + "picHeight == " + size.height);
                picWidth = size.width;
                picHeight = size.height;
                cameraParameter.setPictureSize(size.width,size.height);
            }

            // setParameters has to come before startPreview so the preview uses the chosen sizes;
            // if setPreviewDisplay throws IOException, the preview is not started and only a stack
            // trace is printed.
            try {
                camera.setParameters(cameraParameter);
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * get the first supported preview fps range of camera
     *
     * @return
     */
    private int[] getSurportedFps() {
        // Returns the first range in the list, not the largest; the loop only logs each range.
        // Null comes back when no camera is open.
        int[] maxFps = null;
        if (camera != null) {
            List<int[]> fpsList = camera.getParameters().getSupportedPreviewFpsRange();
            maxFps = fpsList.get(0);
            for (int i = 0; i < fpsList.size(); i++) {
                Log.e(getClass().getSimpleName(), "minFps == " + fpsList.get(i)[0] + "  maxFps == " + fpsList.get(i)[1]);
            }
        }
        return maxFps;
    }

    /**
     * 获取排序后的第一个图片格式
     *
     * @return
     */
    private int getLargePicFormat() {
        int picFormat = -1;
        if (camera != null) {
            List<Integer> picFormatList = camera.getParameters().getSupportedPictureFormats();
            Collections.sort(picFormatList);
            for (int i = 0; i < picFormatList.size(); i++) {
                Log.e(getClass().getSimpleName(), "picFormat == " + picFormatList.get(i));
            }
            picFormat = picFormatList.get(0);
        }
        return picFormat;
    }

    /**
     * get the larger recorder video size from the list returned by getSupportedVideoSizes()
     *
     * @return
     */
    private Camera.Size getLargeVideoSize() {
        // Starts from the first listed video size and replaces it with any wider size whose
        // height/width ratio lies strictly between 0.5 and 0.6. Example: 640x480, 1280x720,
        // 1920x1080 gives 640x480, then 1280x720 (ratio 0.5625, wider), then 1920x1080. Returns
        // null when getSupportedVideoSizes returns null, which the API does when video uses the
        // preview sizes; startRecord then falls back to the preview size.
        Camera.Size videoSize = null;
        if (camera != null) {
            List<Camera.Size> sizeList = cameraParameter.getSupportedVideoSizes();
            if (sizeList != null) {
                videoSize = sizeList.get(0);
                for (int i = 1; i < sizeList.size(); i++) {
                    Log.e(getClass().getSimpleName(), "width == " + sizeList.get(i).width + "  height == " + sizeList.get(i).height);
                    float scale = ((float) sizeList.get(i).height) / sizeList.get(i).width;
                    if (videoSize.width < sizeList.get(i).width && scale < 0.6f && scale > 0.5f) {
                        videoSize = sizeList.get(i);
                    }
                }
            }
        }
        return videoSize;
    }

    /**
     * 获取最大的预览帧率
     *
     * @return
     */
    private Integer getLargeVideoFrameVideo() {
        // Returns the highest listed preview frame rate; for 15, 24 and 30 the loop ends with 30.
        Integer videoFrameRate = null;
        if (camera != null) {
            List<Integer> videoFrameRateList = cameraParameter.getSupportedPreviewFrameRates();
            videoFrameRate = videoFrameRateList.get(0);
            for (int i = 1; i < videoFrameRateList.size(); i++) {
                Log.e(getClass().getSimpleName(), "videoFrameRate == " + videoFrameRateList.get(i));
                if (videoFrameRate < videoFrameRateList.get(i)) {
                    videoFrameRate = videoFrameRateList.get(i);
                }
            }
        }
        return videoFrameRate;
    }

    /**
     * get the larger photo preview
     *
     * @return
     */
    private Camera.Size getLargePreviewSize() {
        // Reads the cached parameters when present and otherwise queries the camera, so it also
        // works right after switchCamera cleared cameraParameter. Only width is compared, with no
        // aspect check, and on equal widths the earlier entry is kept.
        Camera.Size previewSize = null;
        if (camera != null) {
            List<Camera.Size> previewList = null;
            if (cameraParameter != null) {
                previewList = cameraParameter.getSupportedPreviewSizes();
            } else {
                previewList = camera.getParameters().getSupportedPreviewSizes();
            }
            previewSize = previewList.get(0);
            for (int i = 1; i < previewList.size(); i++) {
                if (previewSize.width < previewList.get(i).width) {
                    previewSize = previewList.get(i);
                }
            }
        }
        return previewSize;
    }

    /**
     * Same rule as getLargeVideoSize, applied to picture sizes: the first entry is the starting
     * point whatever its ratio, and only wider sizes with a height/width ratio strictly between
     * 0.5 and 0.6 replace it.
     */
    private Camera.Size getLargePictureSize(){
        Camera.Size pictureSize = null;
        if (camera != null){
            List<Camera.Size> pictureSizeList = camera.getParameters().getSupportedPictureSizes();
            pictureSize = pictureSizeList.get(0);
            for (int i = 1;i < pictureSizeList.size();i++){
                float scale = ((float) pictureSizeList.get(i).height) / pictureSizeList.get(i).width;
                if (pictureSize.width < pictureSizeList.get(i).width && scale < 0.6f && scale > 0.5f) {
                    pictureSize = pictureSizeList.get(i);
                }
            }
        }
        return pictureSize;
    }

    /**
     * release camera object
     */
    public void releaseCamera() {
        // Callbacks are cleared before release so none reaches a released camera; camera is set to
        // null so later calls do nothing. The orientation listener stops with the camera and
        // starts again when a camera is opened.
        cameraOrientationDetector.disable();
        if (camera != null) {
            camera.setErrorCallback(null);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * change use camera to record camera or take photo camera
     */
    public void switchCameraFunc() {
        // Toggles between photo and video mode around a stopped preview, then sends the cached
        // parameters back to the camera and restarts the preview.
        if (camera != null) {
            camera.stopPreview();
        }
        if (cameraUseState == USE_CAMERA_TAKE_PHOTO) {
            cameraUseState = USE_CAMERA_RECORD_VIDEO;
            // The view is told the new mode so it can swap the shutter controls.
            iRecordView.showActionView(cameraUseState);
            if (cameraParameter != null && cameraParameter.getFocusMode() == Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) {
                cameraParameter.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        } else {
            cameraUseState = USE_CAMERA_TAKE_PHOTO;
            iRecordView.showActionView(cameraUseState);
            if (cameraParameter != null && cameraParameter.getFocusMode() == Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) {
                cameraParameter.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
        }
        if (camera != null) {
            camera.setParameters(cameraParameter);
            camera.startPreview();
        }
    }

    /**
     * change the flash light status
     */
    public void flashLightAction() {
        // Works only on the back camera (cameraFacing 0). Cycles off to auto, auto to torch, and
        // any other mode, including null, to off; FLASH_MODE_ON stands for torch. The view shows
        // the new mode even when no camera is open, and the cached parameters carry the change to
        // the next setParameters.
        if (cameraFacing == 0) {
            if (cameraParameter != null) {
                if (cameraParameter.getFlashMode() != null && cameraParameter.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    cameraParameter.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    flashLightMode = FLASH_MODE_AUTO;
                } else if (cameraParameter.getFlashMode() != null && cameraParameter.getFlashMode().equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                    cameraParameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    flashLightMode = FLASH_MODE_ON;
                } else {
                    cameraParameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    flashLightMode = FLASH_MODE_OFF;
                }
                iRecordView.changeFlashModeView(flashLightMode);
                if (camera != null) {
                    camera.setParameters(cameraParameter);
                }
            }
        }
    }

    /**
     * switch back and front camera
     */
    public void switchCamera() {
        // cameraFacing 0 means back, 1 front. The open camera is released before the other one is
        // opened; releaseCamera also turns the orientation detector off, and openCamera turns it
        // on again. Unlike surfaceCreated, this runs on the calling thread.
        if (cameraFacing == 0) {
            if (cameraParameter != null) {
                if (cameraParameter.getFlashMode() != null && cameraParameter.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    cameraParameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                releaseCamera();
                // Cleared so stale parameters of the released camera are not reused before
                // setCameraParam reads the new camera's.
                cameraParameter = null;
            }
            openCamera(false);
            setCameraParam();
            cameraFacing = 1;
        } else {
            releaseCamera();
            cameraParameter = null;
            openCamera(true);
            setCameraParam();
            cameraFacing = 0;
        }
    }

    /**
     * click the shutter button to perform different operate
     */
    public void useCamera() {
        // The shutter is disabled for every press; takePhotoHandler enables it again after a photo
        // is saved or one second after a recording stops.
        iRecordView.disableUseCamera();
        if (cameraUseState == USE_CAMERA_RECORD_VIDEO) {
            recordVideo();
        } else if (cameraUseState == USE_CAMERA_TAKE_PHOTO) {
            takePhoto();
        }
    }

    /**
     * to take a photo
     */
    public void takePhoto() {
        // Does nothing in video mode or without an open camera.
        if (cameraUseState == USE_CAMERA_TAKE_PHOTO && camera != null) {
            //set the photo rotation according to the device orientation
            setCameraRotation();
            //empty callback
            Camera.ShutterCallback shutter = new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                }
            };
            //take the picture
            camera.takePicture(shutter, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The file name is the capture time in milliseconds; photoPath and the file
                    // SavePhotoThread writes are both built from it.
                    String fileName = String.valueOf(System.currentTimeMillis());
                    photoPath = CommonConstant.MEDIA_FOLDER + fileName + ".jpg";
                    // The JPEG bytes are written on their own thread so the picture callback
                    // returns quickly.
                    SavePhotoThread savePhotoThread = new SavePhotoThread(fileName, data);
                    savePhotoThread.start();
                    // The Camera API stops the preview after a picture is taken, so it is
                    // restarted here to keep the viewfinder live.
                    camera.startPreview();
                }
            });
        }
    }

    /**
     * video record
     */
    public void recordVideo() {
        // Each call flips between starting and stopping; isRecording is inverted after either
        // branch, so it tracks the shutter presses.
        if (!isRecording) {
            iRecordView.setRecordingUI();
            startRecord();
        } else {
            iRecordView.setStopRecordUI();
            stopRecord();
            iRecordView.stopRecordTime();
            // The shutter comes back after ENABLE_SHUTTER_BUTTON_TIME_OUT (1000 ms), which keeps a
            // quick double tap from starting a new recording at once.
            takePhotoHandler.sendEmptyMessageDelayed(ENABLE_SHUTTER_BUTTON_INDEX, ENABLE_SHUTTER_BUTTON_TIME_OUT);
        }
        isRecording = !isRecording;
    }

    /**
     * start record video to this fun
     */
    private void startRecord() {
        // Each recording gets its own file named by the current time in milliseconds.
        videoPath = CommonConstant.MEDIA_FOLDER + System.currentTimeMillis() + ".mp4";
        mediaRecorder = new MediaRecorder();
        // The camera must be unlocked so MediaRecorder can use it; releaseMediaRecorder locks it
        // again.
        camera.unlock();
        mediaRecorder.setCamera(camera);
        // MediaRecorder needs this order: sources, then output format, then encoders, size, rate
        // and output file, and only after that prepare and start.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        //the video bit rate
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);

        getLargeVideoFrameVideo();
        getLargeVideoSize();

        // Video size order: 1920x1080 if listed among video sizes, else getLargeVideoSize, else
        // the widest preview size when no separate video sizes exist. setVideoSize stores the
        // choice for the clip's dimensions.
        if (isSupported(1920, 1080)) {
            mediaRecorder.setVideoSize(1920, 1080);
            setVideoSize(1920, 1080);
        } else if (getLargeVideoSize() != null) {
            mediaRecorder.setVideoSize(getLargeVideoSize().width, getLargeVideoSize().height);
            setVideoSize(getLargeVideoSize().width, getLargeVideoSize().height);
        } else {
            mediaRecorder.setVideoSize(getLargePreviewSize().width, getLargePreviewSize().height);
            setVideoSize(getLargePreviewSize().width, getLargePreviewSize().height);
        }

        //the video frame rate
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setOutputFile(videoPath);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        mediaRecorder.setOnErrorListener(this);
        mediaRecorder.setOnInfoListener(this);
        try {
            mediaRecorder.prepare();
            // The view's timer starts after a successful prepare and just before recording starts.
            iRecordView.startRecordTime();
            mediaRecorder.start();
        } catch (IOException e) {
            LogUtils.e(TAG, "mediarecorder prepared failed");
            releaseMediaRecorder();
        }
    }

    /**
     * set the video width and height
     *
     * @param width
     * @param height
     */
    private void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * to set camera photo rotation
     */
    private void setCameraRotation() {
        // The detector is created here only if it was never created, since the constructor
        // normally makes it.
        if (cameraOrientationDetector == null) {
            cameraOrientationDetector = new MyOrientationDetector(context);
        }
        int cameraRotation = cameraOrientationDetector.getOrientation();
        // setRotation and set("rotation", ...) write the same parameter, so the later call
        // decides; the default becomes 90.
        cameraParameter.setRotation(cameraDegree);
        cameraParameter.set("rotation", 90);
        Log.e(TAG, "CameraDegree is ::" + cameraDegree);
        Log.e(TAG, "CameraRotation is ::" + cameraRotation);
        // Device orientation maps to JPEG rotation: [45,135) gives 180, [135,225) gives 270,
        // [225,315) gives 0, and everything else, including 315 to 359, 0 to 44 and unknown (-1),
        // keeps 90. Example: 100 degrees gives 180.
        if (cameraRotation >= 45 && cameraRotation < 135) {
            cameraParameter.setRotation(180);
            cameraParameter.set("rotation", 180);
        }
        if (cameraRotation >= 135 && cameraRotation < 225) {
            cameraParameter.setRotation(270);
            cameraParameter.set("rotation", 270);
        }
        if (cameraRotation >= 225 && cameraRotation < 315) {
            cameraParameter.setRotation(0);
            cameraParameter.set("rotation", 0);
        }
        // Sends the chosen rotation to the camera before the capture that follows.
        camera.setParameters(cameraParameter);
    }

    /**
     * stop record
     */
    private void stopRecord() {
        // 录制失败（stop() 抛出异常）时没有可用的视频，不添加片段
        if (releaseMediaRecorder()) {
            handClip(LocalClipBean.TYPE_VIDEO, videoPath);
        }
    }

    /**
     * release the media recorder
     */
    public boolean releaseMediaRecorder() {
        // Returns true only when stop() succeeded, which stopRecord takes to mean a usable video
        // exists. Listeners are removed first so no error or info callback arrives during
        // teardown.
        boolean recorded = false;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                // stop() throws a RuntimeException when no valid frames were recorded, for example
                // when stopped right after start or after a failed prepare(); the recorder is
                // still released below and false is returned.
                mediaRecorder.stop();
                recorded = true;
            } catch (Exception e) {

            }
            try {
                // reset and release free the recorder; the camera is locked again because
                // startRecord unlocked it for the recorder, and it cannot be used for preview or
                // parameters while unlocked.
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
                if (camera != null) {
                    camera.lock();
                }
            } catch (Exception e) {

            }
        }
        return recorded;
    }

    @Override
    public void onScreenOriChange(int orie) {
        // Landscape hints are sent except while a video is being recorded, so the layout stays
        // fixed during recording. Unknown (-1), 0 to 57, 125 to 236 and 306 to 360 give
        // needLandscape(true); 58 to 124 and 237 to 305 give false. Example: 90 gives false, 180
        // gives true.
        if (!isRecording || cameraUseState != USE_CAMERA_RECORD_VIDEO) {
            if (orie == OrientationEventListener.ORIENTATION_UNKNOWN || (orie >= 0 && orie <= 57)
                    || (orie >= 125 && orie <= 236) || (orie >= 306 && orie <= 360)) {
                iRecordView.needLandscape(true, cameraUseState);
            } else if ((orie >= 58 && orie <= 124) || (orie >= 237 && orie <= 305)) {
                iRecordView.needLandscape(false, cameraUseState);
            }
        }
    }

    //重启预览
    public void restartPreview() {
        // A non-null cameraParameter shows that setCameraParam has configured this camera, so the
        // preview has a display to start on.
        if (camera != null && cameraParameter != null) {
            camera.startPreview();
        }
    }

    /**
     * 停止预览
     */
    public void stopPreview() {
        // A running recording is stopped first, as the shutter stops it, so it is saved as a clip
        // before the preview goes and the shutter is enabled again.
        if (isRecording) {
            recordVideo();
        }
        if (camera != null && cameraParameter != null) {
            camera.stopPreview();
        }
    }

    /**
     * to press the cancel button
     */
    public void cancelRecord() {
        // A running recording is stopped and added as a clip before the view is shown the clip
        // count.
        if (isRecording) {
            stopRecord();
            isRecording = false;
        }
        iRecordView.showCancelView(clipsList.size());
    }

    /**
     * create draft
     */
    public void useClipsCreateDraft() {
        // The scan request is posted before the clips go to the view.
        toRefreshFile();
        iRecordView.useClips(clipsList);
    }

    /**
     * ask the system to scan the recorded clip files
     */
    private void toRefreshFile() {
        // One entry per clip, in clip order, holding each original file path; with no clips an
        // empty array is still posted.
        String[] filePath = new String[clipsList.size()];
        for (int i = 0; i < clipsList.size(); i++) {
            filePath[i] = clipsList.get(i).getOriginalLocalPath();
        }
        ScanFilesEvent scanFilesEvent = new ScanFilesEvent();
        scanFilesEvent.setFilePaths(filePath);
        EventBus.getDefault().post(scanFilesEvent);
    }

    /**
     * delete newly added clips
     */
    public void delNewClip() {
        // Only asks the view to confirm deleting the newest clip, passing its type; nothing is
        // removed until confirmDelClip. With no clips nothing happens.
        if (clipsList.size() > 0) {
            iRecordView.showDelClipView(clipsList.get(clipsList.size() - 1).getType());
        }
    }

    /**
     * make sure to delete the clips
     */
    public void confirmDelClip() {
        // Needs at least one clip; with an empty list, get(-1) throws IndexOutOfBoundsException.
        // Only the clip's original file is deleted, and only if it exists as a regular file.
        File file = new File(clipsList.get(clipsList.size() - 1).getOriginalLocalPath());
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        clipsList.remove(clipsList.size() - 1);
        iRecordView.updateClipCount(clipsList.size());
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Only the view is updated here; the recorder and isRecording are left as they are.
        iRecordView.setStopRecordUI();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

    }

    /**
     * 添加片段
     *
     * @param clipType clip's type
     * @param clipUrl  clip's url
     */
    private void handClip(int clipType, String clipUrl) {
        // Each clip is marked FLAG_VIRTUAL and records its original path. Image clips take
        // picWidth and picHeight, 480x270 if setCameraParam never picked a size; video clips take
        // the size stored by setVideoSize.
        LocalClipBean localClipBean = new LocalClipBean();
        localClipBean.setFlag(LocalClipBean.FLAG_VIRTUAL);
        localClipBean.setOriginalLocalPath(clipUrl);
        if (LocalClipBean.TYPE_IMAGE == clipType) {
            localClipBean.setType(LocalClipBean.TYPE_IMAGE);
            localClipBean.setWidth(picWidth);
            localClipBean.setHeight(picHeight);
        } else {
            // The thumbnail path is fixed now, but CutVideoThumbThread writes the file later, so
            // the file may not exist yet when the clip is added.
            String videoThumbPath = CommonConstant.MEDIA_FOLDER + System.currentTimeMillis() + ".jpg";
            CutVideoThumbThread cutVideoThumbThread = new CutVideoThumbThread(localClipBean, videoThumbPath);
            cutVideoThumbThread.start();
            localClipBean.setType(LocalClipBean.TYPE_VIDEO);
            localClipBean.setWidth(videoWidth);
            localClipBean.setHeight(videoHeight);
            localClipBean.setOriginalThumbPath(videoThumbPath);
            // The clip covers the whole video: start 0 and end equal to the duration that
            // FileUtils reads from the file.
            long duration = FileUtils.getVideoDuration(videoPath);
            localClipBean.setStartSeekIndex(0L);
            localClipBean.setEndSeekIndex(duration);
            localClipBean.setDuration(duration);
        }
        clipsList.add(localClipBean);
        iRecordView.updateClipCount(clipsList.size());
    }

    /**
     * whether the given video size is supported
     *
     * @param width
     * @param height
     * @return
     */
    private boolean isSupported(int width, int height) {
        // True only for an exact width and height match among supported video sizes; false when
        // the list is null. Requires cameraParameter to be set.
        boolean isSurpported = false;
        List<Camera.Size> sizeList = cameraParameter.getSupportedVideoSizes();
        if (sizeList != null) {
            for (int i = 0; i < sizeList.size(); i++) {
                if (sizeList.get(i).width == width && sizeList.get(i).height == height) {
                    isSurpported = true;
                    return isSurpported;
                }
            }
        }
        return isSurpported;
    }

    /**
     * whether the given frame rate is supported
     *
     * @param frameRate
     * @return
     */
    private boolean isSurppotedFramteRate(int frameRate) {
        boolean isSupport = false;
        if (camera != null) {
            List<Integer> frameRateList = cameraParameter.getSupportedPreviewFrameRates();
            if (frameRateList != null && frameRateList.size() > 0) {
                for (int i = 0; i < frameRateList.size(); i++) {
                    if (frameRate == frameRateList.get(i)) {
                        isSupport = true;
                        return isSupport;
                    }
                }
            }
        }
        return isSupport;
    }

    /**
     * whether the given picture size is supported
     *
     * @param width
     * @param height
     * @return
     */
    private boolean isSupportedPictureSize(int width, int height) {
        // Looks for an exact width-and-height match in the picture sizes from a fresh
        // getParameters call; false when no camera is open or the list is null or empty.
        boolean isSupport = false;
        if (camera != null) {
            List<Camera.Size> pictureSizeList = camera.getParameters().getSupportedPictureSizes();
            if (pictureSizeList != null && pictureSizeList.size() > 0) {
                for (int i = 1; i < pictureSizeList.size(); i++) {
                    if (pictureSizeList.get(i).width == width && pictureSizeList.get(i).height == height) {
                        isSupport = true;
                    }
                }
            } else {
                isSupport = false;
            }
        }
        return isSupport;
    }

    /**
     * Created without a Looper, so it runs on the thread that builds the presenter, which has to
     * have one. Both messages enable the shutter again; SAVE_PHOTO_SUCCESS also adds the image
     * clip using photoPath.
     */
    Handler takePhotoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_PHOTO_SUCCESS:
                    iRecordView.enableUseCamera();
                    handClip(LocalClipBean.TYPE_IMAGE, photoPath);
                    break;
                case ENABLE_SHUTTER_BUTTON_INDEX:
                    iRecordView.enableUseCamera();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * thread to save photo
     */
    class SavePhotoThread extends Thread {

        /**
         * The JPEG bytes passed by the picture callback.
         */
        private byte[] data;
        private String fileName;

        public SavePhotoThread(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        @Override
        public void run() {
            File pictureFile = FileUtils.getOutputMediaFile(1, context, fileName);
            // Without a target file the thread ends early, so no success message is sent and no
            // image clip is added.
            if (pictureFile == null) {
                //a toast has to be shown on the handler's looper thread
                takePhotoHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "请插入存储卡！", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            // After the write, the message at 891 is sent whether or not it succeeded, because the
            // exceptions are only logged.
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                fos.write(data);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
            }
            Message message = new Message();
            message.what = SAVE_PHOTO_SUCCESS;
            takePhotoHandler.sendMessage(message);
        }
    }

    /**
     * thread to cut the thumbnails of the video
     */
    class CutVideoThumbThread extends Thread {

        /**
         * The clip whose video supplies the thumbnail; its path is set in handClip before this
         * thread starts.
         */
        private LocalClipBean clipBean;
        private String videoThumbPath;

        public CutVideoThumbThread(LocalClipBean clipBean, String videoThumbPath) {
            this.clipBean = clipBean;
            this.videoThumbPath = videoThumbPath;
        }

        @Override
        public void run() {
            // Skips clips without a video path; otherwise FFmpegCmdWrapper.cutImage makes the
            // image at videoThumbPath from the clip's video, and the empty progress listener means
            // no completion is reported back.
            if (clipBean != null && !TextUtils.isEmpty(clipBean.getOriginalLocalPath())) {
                FFmpegCmdWrapper.getInstance().cutImage(clipBean.getOriginalLocalPath(), videoThumbPath, 1000L, 600, 600, new FFmpegJNI.OnCmdListener() {
                    @Override
                    public void onProgress(boolean isComplete, long entireTime, long time) {
                    }
                });
            }
        }
    }
}
