/*
 * Message list view: a refresh indicator that starts and cancels, its adapter, and an empty view
 * that is shown or closed.
 */
package com.rentaren.xinwen.view;

import com.rentaren.xinwen.adapter.MessageAdapter;

public interface IMessageView {
    void cancelRefresh();

    void startRefresh();

    void setRvAdapter(MessageAdapter messageAdapter);

    void showEmptyView();

    void closeEmptyView();
}
