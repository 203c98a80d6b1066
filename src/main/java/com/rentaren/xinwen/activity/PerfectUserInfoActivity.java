/*
 * Edits the user's nickname, sex and head picture. useFlag selects the mode: when it equals
 * PERFECT_FLAG, a save button in the title bar replaces the bottom button and back is allowed;
 * otherwise back is refused with a notice and the bottom button saves. A head change runs album or
 * camera, then the system crop screen, then a JPEG in internal storage, an OSS upload, and a
 * profile update with the uploaded key. Name and sex edits build up in modifyUserReqBean and go
 * out together from saveModify; each successful update posts an UpdateUserInfoEvent and, with a
 * response, refreshes the app's user.
 */
package com.rentaren.xinwen.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.miriria.widget.ClearEditText;
import com.miriria.widget.CustomProgress;
import com.miriria.widget.RoundImageView;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.bean.user.GetUserInfoRespBean;
import com.rentaren.xinwen.bean.user.ModifyUserReqBean;
import com.rentaren.xinwen.constant.EJsonErrorCodes;
import com.rentaren.xinwen.dao.UserDao;
import com.rentaren.xinwen.eventbus.UpdateUserInfoEvent;
import com.rentaren.xinwen.fragment.MineFragment;
import com.rentaren.xinwen.interfaces.ILeftButton;
import com.rentaren.xinwen.interfaces.IRightButton;
import com.rentaren.xinwen.interfaces.IUploadCallBack;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.net.NetCallbackListener;
import com.rentaren.xinwen.oss.DefaultTask;
import com.rentaren.xinwen.oss.OSSManager;
import com.rentaren.xinwen.utils.CommonUtils;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.LogUtils;
import com.rentaren.xinwen.utils.OSSThumbUtils;
import com.rentaren.xinwen.utils.PrefUtils;
import com.rentaren.xinwen.utils.StringUtil;
import com.rentaren.xinwen.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_perfect_user_info)
public class PerfectUserInfoActivity extends BaseActivity implements ILeftButton, IUploadCallBack,IRightButton {

    public static final String PERFECT_FLAG = "perfect";
    @Extra
    public String useFlag;

    // 请求码
    private final int PERFECT_USER_HEAD_FROM_ALBUM_REQUEST_CODE = 0;
    private final int PERFECT_USER_HEAD_FROM_CAMERA_REQUEST_CODE = 1;
    private final int GET_CUTED_IMAGE_REQUEST_CODE = 2;
    /**
     * Message code for mHandler, not an activity request code; it is only ever used with the
     * Handler.
     */
    private final int FAIELD_UPLOAD_USER_HEAD = 3;
    /**
     * Sex values sent to the server, 0 female and 1 male, which also match the row positions in
     * the sex choice dialog.
     */
    private final int USER_GENDER_FEMALE = 0;
    private final int USER_GENDER_MALE = 1;
    private int userGender = USER_GENDER_FEMALE;

    @ViewById
    RoundImageView rivPerfectUserHead;
    @ViewById
    TextView stvUserHead;
    @ViewById
    ClearEditText etPerfactUserName;
    @ViewById
    RelativeLayout rlModifyUserSex;
    @ViewById
    TextView tvUserSex;
    @ViewById
    Button btnImmediateExperience;

    /**
     * Holds pending name and sex edits across dialog picks until saveModify sends them; a head
     * change builds its own bean, so these edits are not sent with it.
     */
    ModifyUserReqBean modifyUserReqBean = new ModifyUserReqBean();

    /**
     * Directory, ending in a separator, that holds the saved crop; uploadHead appends the file
     * name to it.
     */
    String filePath;

    /**
     * Kept so onUploaded can read back the object key that was uploaded.
     */
    DefaultTask task;

    /**
     * Built when the activity is created, so it posts to that thread's looper, and the failure
     * toast from upload callbacks is shown there.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if (msg.what == FAIELD_UPLOAD_USER_HEAD){
                Toast.makeText(PerfectUserInfoActivity.this, getResources().getString(R.string.err_failed_upload_user_head), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @AfterViews
    void initViews() {
        setTextTitle(R.string.title_perfect_userinfo, this, this);

        // Outside perfect mode the picture view always shows the stored head thumbnail.
        if (TextUtils.isEmpty(useFlag) || !PERFECT_FLAG.equals(useFlag)){
            stvUserHead.setVisibility(View.GONE);
            rivPerfectUserHead.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayImageForDefaultHead(rivPerfectUserHead, OSSThumbUtils.getHeadThumb(userInfo.getHead()));
        } else {
            // In perfect mode, a missing head or the fixed default head address is replaced by a
            // text badge built from the trimmed name and coloured by an index derived from the
            // user id. With a blank name, the picture view is shown but no image is loaded.
            if (TextUtils.isEmpty(userInfo.getHead()) || "http://img.app.example/default/head_laucher1.png".equals(userInfo.getHead())){
                if (!TextUtils.isEmpty(userInfo.getName().trim())) {
                    stvUserHead.setVisibility(View.VISIBLE);
                    rivPerfectUserHead.setVisibility(View.GONE);
                    stvUserHead.setText(StringUtil.getShowStr(userInfo.getName().trim()));
                    stvUserHead.setBackgroundDrawable(DeviceUtils.getBackgroundDrawable(1, MineFragment.RANDOMCOLOR[CommonUtils.getIndex(userInfo.getUserId())]));
                }  else {
                    stvUserHead.setVisibility(View.GONE);
                    rivPerfectUserHead.setVisibility(View.VISIBLE);
                }
            } else {
                stvUserHead.setVisibility(View.GONE);
                rivPerfectUserHead.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageForDefaultHead(rivPerfectUserHead, OSSThumbUtils.getHeadThumb(userInfo.getHead()));
            }
        }

        if (isNotNullUser()) {
            // The literal name anonymous is not copied into the field, so the user must type a
            // name before saving.
            if (!"anonymous".equals(userInfo.getName())) {
                etPerfactUserName.setText(userInfo.getName());
            }
            // Any stored sex other than 0 is shown and queued as male.
            userGender = userInfo.getSex();
            if (userInfo.getSex() == USER_GENDER_FEMALE) {
                modifyUserReqBean.sex = USER_GENDER_FEMALE;
                tvUserSex.setText(R.string.txt_activity_sex_female);
            } else {
                modifyUserReqBean.sex = USER_GENDER_MALE;
                tvUserSex.setText(R.string.txt_activity_sex_male);
            }
        }
    }

    @Click
    void btnImmediateExperience() {
        // Disabled to block repeat taps while a save is running; empty input, failed responses and
        // errors turn it back on.
        btnImmediateExperience.setClickable(false);
        saveModify();
    }

    private void saveModify(){
        // All spaces are stripped before the empty check and the comparison with the stored name.
        String userName = etPerfactUserName.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showToast(this, R.string.notice_input_nick_name);
            btnImmediateExperience.setClickable(true);
        } else {
            // An unchanged name is left null in the request; sex goes out with whatever value the
            // bean holds.
            if (userInfo.getName().equals(userName)) {
                modifyUserReqBean.name = null;
            } else {
                modifyUserReqBean.name = userName;
            }
            // false marks this as a profile save, so success closes the screen instead of
            // refreshing the head picture.
            commitModifyUserInfo(modifyUserReqBean,false);
        }
    }

    @Click
    void rlModifyUserSex() {
        showSexChooseDialog();
    }

    @Override
    public void onBackPressed() {
        // Outside perfect mode the back key does not leave the screen and only shows a notice.
        if (TextUtils.isEmpty(useFlag) || !PERFECT_FLAG.equals(useFlag)) {
            ToastUtils.showToast(this, R.string.perfect_user_info);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeLeft(TextView left, TextView left1) {
        // Only a null or empty flag hides the left button; any other value keeps it.
        if (TextUtils.isEmpty(useFlag)){
            left.setVisibility(View.GONE);
        }
    }

    @Click
    void rivPerfectUserHead() {
        showDialog();
    }

    @Click
    void stvUserHead() {
        showDialog();
    }

    private void showSexChooseDialog() {
        // The app's stored sex is used directly as the checked row index, relying on 0 and 1
        // matching the order of the array rows.
        final Integer userSex = app.getUserInfo().getSex();
        new AlertDialog.Builder(this).setTitle(R.string.title_choose_sex_dialog)
                .setSingleChoiceItems(R.array.user_info_choose_sex, userSex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Starts from the stored sex, so a row outside 0 and 1 leaves the value
                        // unchanged.
                        int newSex = userSex;
                        switch (which) {
                            case 0:
                                newSex = USER_GENDER_FEMALE;
                                tvUserSex.setText(R.string.txt_activity_sex_female);
                                break;
                            case 1:
                                newSex = USER_GENDER_MALE;
                                tvUserSex.setText(R.string.txt_activity_sex_male);
                                break;
                            default:
                                break;
                        }
                        // Only the pending bean changes here; nothing is sent until saveModify
                        // runs.
                        modifyUserReqBean.sex = newSex;
                    }
                }).show();
    }

    /**
     * Offers album or camera, and both paths lead to startphotoZoom through onActivityResult.
     */
    private void showDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.title_get_image_dialog)
                .setItems(R.array.choose_get_image_way, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0://从相册选择
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(intent, PERFECT_USER_HEAD_FROM_ALBUM_REQUEST_CODE);
                                break;
                            case 1://拍照
                                Intent intenFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // With no mounted external storage the camera choice starts
                                // nothing, and the list dialog simply closes.
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    // The camera writes to this fixed path, and onActivityResult
                                    // rebuilds the same path to find the shot, so the two must
                                    // stay identical.
                                    File file = new File((Environment.getExternalStorageDirectory() + "/data/"), "faceImage.jpg");
                                    file.getParentFile().mkdirs();
                                    Uri uri = Uri.fromFile(file);
                                    intenFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(intenFromCapture, PERFECT_USER_HEAD_FROM_CAMERA_REQUEST_CODE);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.txt_select_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*
         * 其中返回的内容有
         * code ：指明是哪个返回结果 resultCode:返回指示，RESULE_OK是成功，RESULT_CANCELED为取消
         * data 即返回内容(在此就是Intent)
         */
        if (RESULT_OK == resultCode) {
            // Reached only for RESULT_OK, so cancelled picks, shots and crops are ignored; an
            // album result carries the picked image's Uri in data.
            if (requestCode == PERFECT_USER_HEAD_FROM_ALBUM_REQUEST_CODE) {//相册
                if (data != null)
                    startphotoZoom(data.getData());
            } else if (PERFECT_USER_HEAD_FROM_CAMERA_REQUEST_CODE == requestCode) {//拍照
                // The camera result carries no image data, so the picture is read from the fixed
                // file passed as EXTRA_OUTPUT.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File temp = new File((Environment.getExternalStorageDirectory() + "/data/"), "faceImage.jpg");
                    startphotoZoom(Uri.fromFile(temp));
                }

            } else if (GET_CUTED_IMAGE_REQUEST_CODE == requestCode) {//截图
                // The crop result carries the bitmap in its extras because startphotoZoom asks for
                // return-data.
                if (data != null)
                    getImageToView(data);
            }
        }

    }

    /**
     * 剪切头像
     */
    public void startphotoZoom(Uri uri) {
        // Uses the system crop action with a square 1:1 aspect and a 320 by 320 output.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        // return-data asks for the cropped bitmap in the result extras under the key data, which
        // getImageToView reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, GET_CUTED_IMAGE_REQUEST_CODE);
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // The path is rebuilt on each crop, and the file name inside it is fixed, so every new
            // crop overwrites the previous one.
            Bitmap photo = extras.getParcelable("data");
            filePath = getFilesDir().getAbsolutePath() + File.separator + "headImg" + File.separator;
            if (saveHeadImg(this,filePath,photo)) {
                // The directory is also stored in preferences under filepath before the upload
                // starts.
                PrefUtils.putString(getApplication(), "filepath", filePath);
                uploadHead();
            } else {
                // A failed save shows the failure toast and skips the upload.
                mHandler.sendEmptyMessage(FAIELD_UPLOAD_USER_HEAD);
            }
        }
    }

    /**
     * Writes bitmap as JPEG at quality 100 to touxiang.jpg inside filePath, creating the directory
     * if needed. Returns what compress reported; any exception gives false and is passed to
     * LogUtils.
     */
    public static boolean saveHeadImg(Context context,String filePath,Bitmap bitmap) {
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // 定义若要保存的文件名
        File f = new File(filePath,"touxiang.jpg");
        FileOutputStream fOut = null;
        boolean saved = false;
        try {
            fOut = new FileOutputStream(f);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
        } catch (Exception e) {
            saved = false;
            LogUtils.uploadThrowable(context, e);
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                LogUtils.uploadThrowable(context,e);
                e.printStackTrace();
            }
        }
        return saved;
    }

    private void uploadHead(){
        // Without a network the crop stays on disk and nothing is uploaded; since only
        // getImageToView calls this, the user must pick an image again to retry.
        if (!DeviceUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, R.string.net_error);
        } else {
            CustomProgress.show(this, "正在上传头像...", true, null);
            task = new DefaultTask();
            task.Initialise(OSSManager.getInstance(this));

            UUID uuid = UUID.randomUUID();
            // A random UUID gives each upload a fresh object key under OSSManager's default
            // folder, such as folder/uuid.jpg; onUploaded sends this key as headKey.
            task.m_Key = OSSManager.getInstance(this).getDefaultFolder() + "/" + uuid.toString() + ".jpg";
            // filePath already ends with a separator, so this joins to the same file that
            // saveHeadImg wrote.
            task.m_strLocakFilePath = filePath + "touxiang.jpg";
            task.DoUpload(this);
        }
    }

    @Override
    public void onUploaded(String objKey, boolean bSuccess, Object result) {
        // The progress dialog closes on both outcomes; the failure toast goes through mHandler.
        CustomProgress.close();
        if (!bSuccess) {
            android.os.Message msg = new android.os.Message();
            msg.what = FAIELD_UPLOAD_USER_HEAD;
            mHandler.sendMessage(msg);
        } else {
            // A fresh bean carries only headKey, so pending name and sex edits are not sent with
            // the head change.
            ModifyUserReqBean modifyUserHead = new ModifyUserReqBean();
            modifyUserHead.headKey = task.m_Key;
            commitModifyUserInfo(modifyUserHead,true);
        }
    }

    private void commitModifyUserInfo(ModifyUserReqBean modifyUserHead, final boolean isModifyHearUrl) {
        UserDao.modifyUserInfo(this, modifyUserHead, new NetCallbackListener() {
            @Override
            public void onSuccessResponse(Object response) {
                // The event is posted on every success, before the response is checked for null.
                EventBus.getDefault().post(new UpdateUserInfoEvent());
                if (response != null) {
                    GetUserInfoRespBean getUserInfoRespBean = (GetUserInfoRespBean) response;
                    app.updateUserInfo(getUserInfoRespBean);

                    // For a head change the screen stays open, and the picture view shows the new
                    // head only when the response holds the full user detail chain with a
                    // non-empty head.
                    if (isModifyHearUrl) {
                        if (getUserInfoRespBean != null && getUserInfoRespBean.user != null && getUserInfoRespBean.user.detail != null && getUserInfoRespBean.user.detail.often != null && !TextUtils.isEmpty(getUserInfoRespBean.user.detail.often.head)) {
                            ImageLoaderUtils.displayImageForDefaultHead(rivPerfectUserHead, OSSThumbUtils.getHeadThumb(getUserInfoRespBean.user.detail.often.head));
                            stvUserHead.setVisibility(View.GONE);
                            rivPerfectUserHead.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // For a profile save with an empty useFlag, UserAuthenticationActivity is
                        // started before this screen closes.
                        btnImmediateExperience.setClickable(true);
                        if (TextUtils.isEmpty(useFlag)) {
                            UserAuthenticationActivity_.intent(PerfectUserInfoActivity.this).start();
                        }
                        finish();
                    }
                }
            }

            @Override
            public void onFailedResponse(Object response) {
                btnImmediateExperience.setClickable(true);
                if (response != null) {
                    GetUserInfoRespBean getUserInfoRespBean = (GetUserInfoRespBean) response;
                    // A duplicate name gets a fixed notice and other failures show the server's
                    // message; a null failure response shows nothing.
                    if (getUserInfoRespBean.getErrorCode() == EJsonErrorCodes.USER_NAME_EXIST.ToInt()) {
                        ToastUtils.showToast(PerfectUserInfoActivity.this, getResources().getString(R.string.text_exist_nickname));
                    } else {
                        ToastUtils.showToast(PerfectUserInfoActivity.this, getUserInfoRespBean.getErrorMessage());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only turn the button back on, without a notice.
                btnImmediateExperience.setClickable(true);
            }
        });
    }

    @Override
    public void invokeRight(TextView right, TextView right1) {
        // In PERFECT_FLAG mode, saving moves to the title bar's right button and the bottom button
        // is hidden; in any other mode, the bottom button is shown and the right button is hidden.
        if (!TextUtils.isEmpty(useFlag) && PERFECT_FLAG.equals(useFlag)) {
            right.setVisibility(View.VISIBLE);
            right.setText(R.string.text_save);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveModify();
                }
            });
            btnImmediateExperience.setVisibility(View.GONE);
        } else {
            btnImmediateExperience.setVisibility(View.VISIBLE);
            right.setVisibility(View.GONE);
        }
    }
}
