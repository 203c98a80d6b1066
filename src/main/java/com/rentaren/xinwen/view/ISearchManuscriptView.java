/*
 * Search results view: it takes the result adapter or shows a no-data state.
 */
package com.rentaren.xinwen.view;

import com.rentaren.xinwen.adapter.SearchManuscriptAdapter;

public interface ISearchManuscriptView {
    void setRvAdapter(SearchManuscriptAdapter adapter);

    void showNoData();
}
