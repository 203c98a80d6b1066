/*
 * Shows a swipeable preview of the ClipBean list passed in as an extra, opening at the page given
 * by curIndex. After the views are bound, initViews builds one PreviewRemoteClipFragment_ per clip
 * into the fragments list, and the inner FragmentStatePagerAdapter serves pages from that list by
 * position. The pager's selection listener keeps curPosition in step with the visible page. The
 * left title button runs the registered OnCancelPreviewListener and then closes the screen.
 */
package com.rentaren.xinwen.activity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.bean.clip.ClipBean;
import com.rentaren.xinwen.fragment.PreviewRemoteClipFragment_;
import com.rentaren.xinwen.interfaces.ILeftButton;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_preview_remote_clip)
public class PreviewRemoteClipActivity extends BaseActivity implements ILeftButton {

    @Extra
    ArrayList<ClipBean> clipBeans;

    @Extra
    int curIndex;
    @ViewById
    ViewPager vpClips;

    MyFragmentAdapter myFragmentAdapter;

    private ArrayList<Fragment> fragments = new ArrayList<>();

    private int curPosition;
    /**
     * Must be set through the setter before the left button is pressed; while it is null a press
     * does nothing, not even finish.
     */
    OnCancelPreviewListener onCancelPreviewListener;

    public OnCancelPreviewListener getOnCancelPreviewListener() {
        return onCancelPreviewListener;
    }

    public void setOnCancelPreviewListener(OnCancelPreviewListener onCancelPreviewListener) {
        this.onCancelPreviewListener = onCancelPreviewListener;
    }

    /**
     * 预览 集中回调事件
     */
    public interface OnCancelPreviewListener{
        void onCancel();
    }

    @AfterViews
    void initViews(){
        setTextTitle("");
        setTitleBarBackgroundColor(Color.BLACK);
        myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        vpClips.addOnPageChangeListener(onPageChangeListener);
        // Keeps one neighbouring page on each side built, so swiping one step shows an already
        // created fragment.
        vpClips.setOffscreenPageLimit(1);
        // Fragments are built before setAdapter so getCount already reports the full size on the
        // first layout; an empty clipBeans gives a pager with no pages.
        for (int i = 0; i < clipBeans.size(); i++) {
            Fragment clipFragment = PreviewRemoteClipFragment_.builder().clipBean(clipBeans.get(i)).build();
            fragments.add(clipFragment);
        }
        vpClips.setAdapter(myFragmentAdapter);
        // false jumps straight to curIndex with no scroll animation; e.g. curIndex 2 with three
        // clips opens on the last clip.
        vpClips.setCurrentItem(curIndex, false);
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Holds the index of the page most recently reported as selected by the pager.
            curPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void invokeLeft(TextView left, TextView left1) {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish sits inside the null check, so the screen closes only when a listener is
                // registered.
                if (onCancelPreviewListener!=null){
                    onCancelPreviewListener.onCancel();
                    finish();
                }
            }
        });
    }

    class MyFragmentAdapter extends FragmentStatePagerAdapter {
        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions from 0 to getCount()-1, which match the indices of
            // fragments.
            return fragments == null ? null : fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged treat every page as changed, so all pages
            // are rebuilt instead of reused.
            return POSITION_NONE;
        }
    }
}
