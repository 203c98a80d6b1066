/*
 * Searches manuscripts by name. Pressing the keyboard's search action hides the keyboard, strips
 * spaces from the typed text and passes the text to the presenter. The presenter supplies the
 * result adapter through setRvAdapter and reports an empty result through showNoData. It is
 * created and asked for its adapter before the editor listener is attached.
 */
package com.rentaren.xinwen.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.miriria.widget.ClearEditText;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.adapter.SearchManuscriptAdapter;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.presenter.SearchPresenter;
import com.rentaren.xinwen.utils.CommonUtils;
import com.rentaren.xinwen.utils.ToastUtils;
import com.rentaren.xinwen.view.ISearchManuscriptView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements ISearchManuscriptView {

    @ViewById
    ClearEditText cetSearchContent;

    @ViewById
    RecyclerView rvMatchedManuscript;

    SearchPresenter searchPresenter;

    @AfterViews
    void initViews() {

        searchPresenter = new SearchPresenter(this, this);
        searchPresenter.initRvAdapter();

        cetSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the search action is consumed; other editor actions return false so their
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    toSearch();
                    return true;
                }
                return false;
            }

        });

    }

    private void toSearch() {
        CommonUtils.hideIME(this);

        // Every space is removed, not only leading and trailing ones, so "my  story" is searched
        // as "mystory". Input made only of spaces becomes empty and shows the prompt instead of
        // searching.
        String manuName = cetSearchContent.getText().toString()
                .replaceAll(" ", "");
        if (TextUtils.isEmpty(manuName)) {
            ToastUtils.showToast(this, R.string.notice_input_match_text);
        } else {
            if (searchPresenter != null) {
                searchPresenter.matchManuscript(manuName);
            }
        }
    }

    @Click
    void tvCancelSearch() {
        this.finish();
    }

    @Override
    public void setRvAdapter(SearchManuscriptAdapter searchManuscriptAdapter) {
        // The layout manager is attached together with the adapter, so the list has none until the
        // presenter delivers its adapter.
        rvMatchedManuscript.setAdapter(searchManuscriptAdapter);
        rvMatchedManuscript.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void showNoData() {
        ToastUtils.showToast(this, R.string.notice_no_search_result);
    }

}
