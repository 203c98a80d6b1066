/*
 * Hosts the main screen: a three-tab bottom bar (manuscript, message, mine), a floating menu that
 * starts the manuscript, video-recording and live-recording screens, and a content frame where
 * fragments are added hidden. initViews creates the MainViewPresenter first, because building the
 * bar calls its onSelectTab. The presenter switches content through setFragments and
 * getTransaction. The IMainView callbacks showMessageCount and showMessage update the message
 * badge and move to the message tab. curIndex is shared by tab selection and bar rebuilding, so a
 * rebuild keeps the current tab. On API 23 and later, video recording starts only after runtime
 * permissions are checked.
 */
package com.rentaren.xinwen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.miriria.widget.bottomnavigationbar.BadgeItem;
import com.miriria.widget.bottomnavigationbar.BottomNavigationBar;
import com.miriria.widget.bottomnavigationbar.BottomNavigationItem;
import com.miriria.widget.floatingactionmenu.FloatingActionButton;
import com.miriria.widget.floatingactionmenu.FloatingActionMenu;
import com.rentaren.xinwen.activity.CreateManuscriptActivity_;
import com.rentaren.xinwen.activity.LiveRecordActivity_;
import com.rentaren.xinwen.activity.PerfectUserInfoActivity_;
import com.rentaren.xinwen.activity.RecordVideoActivity_;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.oss.OSSManager;
import com.rentaren.xinwen.presenter.MainViewPresenter;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.view.IMainView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements IMainView, BottomNavigationBar.OnTabSelectedListener {

    @ViewById
    BottomNavigationBar bottomNavigationBar;

    @ViewById
    FloatingActionMenu fabAddNews;

    @ViewById
    FloatingActionButton fabAddManuscript, fabRecordVideo;

    @ViewById(R.id.content)
    FrameLayout mContentFLayout;

    @ViewById
    View viMengban;

    /**
     * numberBadgeItem shows the unread count on the message tab, and mineBageItem is a small badge
     * on the mine tab; both are kept as fields so later calls can show, hide or change them.
     */
    BadgeItem numberBadgeItem, mineBageItem;
    BottomNavigationItem messageItem, mineItem;
    /**
     * Selected tab position: 0 is manuscript, 1 is message and 2 is mine, matching the order in
     * which settingNavigationBar adds the items.
     */
    private int curIndex = 0;
    /**
     * Title strings in the same tab order as curIndex.
     */
    int titleIds[] = {R.string.title_manuscript, R.string.title_message, R.string.title_mine};

    @ViewById
    FloatingActionButton fabLiveRecord;
    private MainViewPresenter mPresenter;

    /**
     * Count of messages reported through showMessageCount; the message badge shows this value.
     */
    private int unreadMsgCount = 0;

    /**
     * 申请拍照的权限
     */
    private final int REQUSET_RECORD_PERMISSION_CODE = 4;
    /**
     * The same four permissions that checkPermission checks one by one.
     */
    private String[] recordPermissions = new String[]{
            android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.FLASHLIGHT, android.Manifest.permission.VIBRATE
    };

    @AfterViews
    void initViews() {
        // The presenter must exist before initNavigation runs, since settingNavigationBar calls
        // mPresenter.onSelectTab; creating it later would throw a NullPointerException.
        mPresenter = new MainViewPresenter(this, this);
        initNavigation();
        initFloatingMenu();
        checkUser();
        initJpush();
        initUpload();
        // Registered last and released again in onDestroy.
        mPresenter.registerEventBus();
    }

    private void initUpload() {
        // OSS is initialised before app.checkUpload, so the upload check runs after that setup.
        OSSManager.getInstance(this).InitialiseOSS();
        app.checkUpload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mPresenter is still null if the activity is destroyed before initViews ran.
        if (mPresenter != null) {
            mPresenter.unregisterEventBus();
        }
    }

    private void initJpush() {
        // Push setup needs the user id, so it is skipped while no user is present.
        if (isNotNullUser()) {
            app.initJPush(userInfo.getUserId());
        }
    }

    @Click
    void title_title() {
        DeviceUtils.showServerSeletor(this);
    }

    //设置悬浮菜单栏
    private void initFloatingMenu() {
        // Tapping outside the open menu closes it.
        fabAddNews.setClosedOnTouchOutside(true);
        // All three menu buttons get the same white label background and the same dark label text.
        fabAddManuscript.setLabelColors(ContextCompat.getColor(this, android.R.color.white), ContextCompat.getColor(this,
                android.R.color.white), ContextCompat.getColor(this, android.R.color.transparent));
        fabAddManuscript.setLabelTextColor(ContextCompat.getColor(this, R.color.color_black1));

        fabRecordVideo.setLabelColors(ContextCompat.getColor(this, android.R.color.white), ContextCompat.getColor(this,
                android.R.color.white), ContextCompat.getColor(this, android.R.color.transparent));
        fabRecordVideo.setLabelTextColor(ContextCompat.getColor(this, R.color.color_black1));

        fabLiveRecord.setLabelColors(ContextCompat.getColor(this, android.R.color.white), ContextCompat.getColor(this,
                android.R.color.white), ContextCompat.getColor(this, android.R.color.transparent));
        fabLiveRecord.setLabelTextColor(ContextCompat.getColor(this, R.color.color_black1));

    }

    //	底部导航栏
    private void initNavigation() {
        // The message badge is 15dp square. The mine badge is 8dp and uses colorPrimary for both
        // background and text, so any text blends in and it shows as a plain dot.
        numberBadgeItem = new BadgeItem(DeviceUtils.dp2px(15, this), DeviceUtils.dp2px(15, this)).setBorderWidth(0).setBackgroundColorResource(R.color.colorPrimary);
        mineBageItem = new BadgeItem(DeviceUtils.dp2px(8, this), DeviceUtils.dp2px(8, this)).setBorderWidth(0).setBackgroundColorResource(R.color.colorPrimary).setTextColorResource(R.color.colorPrimary);


        // Kept as fields because settingNavigationBar re-adds them, and showMineBageItem attaches
        // a badge to mineItem, each time the bar is rebuilt.
        messageItem = new BottomNavigationItem(R.mipmap.icon_message_unselect, R.string.text_message);
        mineItem = new BottomNavigationItem(R.mipmap.icon_mine_unselect, R.string.text_my);
        settingNavigationBar();
    }

    private void checkUser() {
        if (isNotNullUser()) {
            String userName = userInfo.getName();
            // A missing name or the placeholder "anonymous" sends the user to complete the
            // profile.
            if (TextUtils.isEmpty(userName) || "anonymous".equals(userName)) {
                PerfectUserInfoActivity_.intent(this).start();
            }
        }

    }


    /**
     * Showing the badge needs a full rebuild: the badge is attached to mineItem, the bar is
     * cleared, and settingNavigationBar re-adds all three items and reselects curIndex. Hiding
     * only hides the badge and leaves the bar as it is.
     */
    public void showMineBageItem(boolean isShow) {
        if (isShow) {
            mineItem.setBadgeItem(mineBageItem);
            bottomNavigationBar.clearAll();
            settingNavigationBar();
        } else {
            mineBageItem.hide();
        }
    }

    private void settingNavigationBar() {
        // The item order fixes tab positions 0, 1 and 2, and setFirstSelectedPosition(curIndex)
        // lets a rebuild keep the tab the user was on.
        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.mipmap.icon_index_unselect, R.string.text_manuscript))
                .addItem(messageItem.setBadgeItem(numberBadgeItem))
                .addItem(mineItem)
                .setMode(1)
                .setFirstSelectedPosition(curIndex)
                .setInActiveColor(R.color.color_gray2)
                .setActiveColor(R.color.colorPrimary).initialise();
        numberBadgeItem.toggle(true);

        bottomNavigationBar.setTabSelectedListener(this);
        // The presenter is told the current tab directly on every build, including the first one.
        mPresenter.onSelectTab(curIndex);
    }

    /**
     * 添加文章
     */
    @Click
    void fabAddManuscript() {
        // Each menu action closes the menu before starting its screen.
        fabAddNews.close(true);
        CreateManuscriptActivity_.intent(this).start();
    }

    //录制视频
    @Click
    void fabRecordVideo() {
        fabAddNews.close(true);
        // Runtime permission checks exist from API 23; on older versions the recorder starts at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            toRecord();
        }
    }

    @Click
    void fabLiveRecord() {
        fabAddNews.close(true);
        LiveRecordActivity_.intent(this).start();
    }

    private void toRecord() {
        RecordVideoActivity_.intent(this).start();
    }

    private void checkPermission() {
        // Each permission is checked separately so the request asks only for the missing ones; for
        // example, with only CAMERA denied the request holds just CAMERA.
        int checkCameraResult = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        int checkRecordAudioResult = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO);
        int checkFlashLightResult = ContextCompat.checkSelfPermission(this, android.Manifest.permission.FLASHLIGHT);
        int checkVibrateResult = ContextCompat.checkSelfPermission(this, android.Manifest.permission.VIBRATE);
        if (!(checkCameraResult == PackageManager.PERMISSION_GRANTED && checkRecordAudioResult == PackageManager.PERMISSION_GRANTED
                && checkFlashLightResult == PackageManager.PERMISSION_GRANTED && checkVibrateResult == PackageManager.PERMISSION_GRANTED)) {
            ArrayList<String> shouldRequestPermisson = new ArrayList<>();
            // Every missing permission is added, in this order, to one request.
            if (checkCameraResult != PackageManager.PERMISSION_GRANTED) {
                shouldRequestPermisson.add(android.Manifest.permission.CAMERA);
            }
            if (checkRecordAudioResult != PackageManager.PERMISSION_GRANTED) {
                shouldRequestPermisson.add(android.Manifest.permission.RECORD_AUDIO);
            }
            if (checkFlashLightResult != PackageManager.PERMISSION_GRANTED) {
                shouldRequestPermisson.add(android.Manifest.permission.FLASHLIGHT);
            }
            if (checkVibrateResult != PackageManager.PERMISSION_GRANTED) {
                shouldRequestPermisson.add(android.Manifest.permission.VIBRATE);
            }
            if (shouldRequestPermisson.size() > 0) {
                // The result arrives in onRequestPermissionsResult under code 4, which starts the
                // recorder only when every requested permission was granted.
                ActivityCompat.requestPermissions(this, shouldRequestPermisson.toArray(new String[shouldRequestPermisson.size()]), REQUSET_RECORD_PERMISSION_CODE);
            } else {
                toRecord();
            }
        } else {
            toRecord();
        }
    }

    @Override
    public void setFragments(List<Fragment> fragments) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            // Every fragment is added to the content frame and then hidden, so none is visible
            // until a later transaction shows it.
            transaction.add(R.id.content, fragment).hide(fragment);
        }
        // commitAllowingStateLoss lets the commit go through even after the state was saved; the
        // cost is that the transaction can be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public FragmentTransaction getTransaction() {
        // Returns a new transaction on each call, and the caller must commit it.
        return getSupportFragmentManager().beginTransaction();
    }

    @Override
    public void showMessageCount() {
        // A badge hidden by opening the message tab is shown again when a new message arrives,
        // because toggle runs only while the badge is hidden.
        if (numberBadgeItem.isHidden()) {
            numberBadgeItem.toggle(true);
        }
        // Shows the count that includes the new message, then stores it: starting from 0, the
        // badge reads 1 and unreadMsgCount becomes 1.
        numberBadgeItem.setText("" + (unreadMsgCount + 1));
        unreadMsgCount++;
    }

    @Override
    public void showMessage() {
        // Index 1 is the message tab in the bar's item order.
        bottomNavigationBar.selectTab(1);
        mPresenter.onSelectTab(1);
    }

    @Override
    public void onTabSelected(int position) {
        curIndex = position;
        mPresenter.onSelectTab(position);
        // Opening the message tab hides the unread badge and opening the mine tab hides its dot;
        // unreadMsgCount is not reset here.
        if (position == 1) {
            numberBadgeItem.hide();
        } else if (position == 2) {
            if (!mineBageItem.isHidden()) {
                mineBageItem.hide();
            }
        }
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    public static void jump2Main(Context context) {
        // NEW_TASK lets callers without an activity start the screen, and CLEAR_TASK clears any
        // existing task so the main screen becomes its root.
        MainActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing the main screen.
        moveTaskToBack(true);
    }

    private boolean isGrantPermission(int[] grantResults) {
        // Returns false at the first denied result; an empty array returns true.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean canGo = true;
        switch (requestCode) {
            case REQUSET_RECORD_PERMISSION_CODE: {
                // Only the record request code is checked here, and canGo follows its grant
                // results.
                canGo = isGrantPermission(grantResults);
            }
                break;
        }
        if (canGo) {
            toRecord();
        }
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    /**
     * Only stores the value; the badge text changes on the next showMessageCount, which displays
     * this value plus one.
     */
    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }


}
