/*
 * Adds no methods to IBaseLoginView, so it has only loading control and the phone-login results.
 */
package com.rentaren.xinwen.view;

public interface IReloginView extends IBaseLoginView {
}
