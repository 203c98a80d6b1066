/*
 * Searches manuscripts whose name matches the typed text and shows the results in a
 * SearchManuscriptAdapter bound to dataList. The adapter is given this presenter so a tapped item
 * can call getRemoteManuById, which opens the manuscript detail screen. initRvAdapter must run
 * before a search result arrives, since the callback notifies that adapter.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.rentaren.xinwen.activity.RemoteManuscriptDetailActivity_;
import com.rentaren.xinwen.adapter.SearchManuscriptAdapter;
import com.rentaren.xinwen.base.BasePresenter;
import com.rentaren.xinwen.bean.manuscript.RemoteManuscriptBean;
import com.rentaren.xinwen.bean.manuscript.SearchManuscriptReqBean;
import com.rentaren.xinwen.bean.manuscript.SearchManuscriptRespBean;
import com.rentaren.xinwen.dao.ManuscriptDao;
import com.rentaren.xinwen.net.NetCallbackListener;
import com.rentaren.xinwen.view.ISearchManuscriptView;

import java.util.ArrayList;

public class SearchPresenter extends BasePresenter {
    private ISearchManuscriptView iSearchManuscriptView;
    private SearchManuscriptAdapter searchManuscriptAdapter;
    private Context context;

    /**
     * Shared with the adapter set up in initRvAdapter; it is refilled in place so the adapter
     * always sees the same list.
     */
    private ArrayList<RemoteManuscriptBean> dataList = new ArrayList<>();

    public SearchPresenter(Context context, ISearchManuscriptView iSearchManuscriptView) {
        this.context = context;
        this.iSearchManuscriptView = iSearchManuscriptView;
    }

    public void initRvAdapter() {
        searchManuscriptAdapter = new SearchManuscriptAdapter(context, this);
        searchManuscriptAdapter.setData(dataList);

        iSearchManuscriptView.setRvAdapter(searchManuscriptAdapter);
    }

    public void matchManuscript(String strText) {
        SearchManuscriptReqBean searchManuscriptReqBean = new SearchManuscriptReqBean();
        searchManuscriptReqBean.setName(strText);
        // Every search sends both firstFrom and needCount as -1.
        searchManuscriptReqBean.setFirstFrom(-1);
        searchManuscriptReqBean.setNeedCount(-1);
        ManuscriptDao.searchManuscriptLikeName(context, searchManuscriptReqBean, new NetCallbackListener() {
            @Override
            public void onSuccessResponse(Object object) {
                if (object != null) {
                    SearchManuscriptRespBean searchManuscriptRespBean = (SearchManuscriptRespBean) object;
                    // A null or empty result list only calls showNoData and does not clear
                    // dataList, so earlier results stay in the adapter.
                    if (searchManuscriptRespBean.getScripts() != null && searchManuscriptRespBean.getScripts().size() > 0) {
                        dataList.clear();
                        dataList.addAll(searchManuscriptRespBean.getScripts());

                        searchManuscriptAdapter.notifyDataSetChanged();
                    } else {
                        iSearchManuscriptView.showNoData();
                    }
                }
            }

            // Failures and network errors are ignored, and the view is not told.
            @Override
            public void onFailedResponse(Object object) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Starts the detail activity with the id passed as manuscriptId; no request is made here.
     */
    public void getRemoteManuById(String scriptid) {
        RemoteManuscriptDetailActivity_.intent(context)
                .manuscriptId(scriptid).start();
    }
}
