/*
 * Shows the live-record screen, whose only setup is the title bar text, set once
 * AndroidAnnotations has bound the layout's views.
 */
package com.rentaren.xinwen.activity;

import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 直播页面，目前只有标题栏，返回即关闭
 */
@EActivity(R.layout.activity_live_record)
public class LiveRecordActivity extends BaseActivity {

    @AfterViews
    void initViews() {
        setTextTitle(R.string.title_live_record);
    }
}
