/*
 * Base contract for showing and hiding a loading indicator; the login, register and remote-detail
 * views extend it.
 */
package com.rentaren.xinwen.view;

public interface IBaseLoadingView {
    void showLoading();
    void hideLoading();
}
