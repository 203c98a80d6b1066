/*
 * Auto-login view that adds toLogin to the loading and phone-login callbacks it inherits.
 */
package com.rentaren.xinwen.view;

public interface IAutoLoginView extends IBaseLoginView {
    void toLogin();
}
