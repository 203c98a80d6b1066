/*
 * Password-change results: an old-password prompt, success carrying the new password, or failure.
 */
package com.rentaren.xinwen.view;

public interface IModifyUserPassView {
    void showValidOldPass();

    void showModifySuccess(String newUserPass);

    void showModifyFailed();
}
