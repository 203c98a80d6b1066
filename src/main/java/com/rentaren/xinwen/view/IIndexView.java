/*
 * Displays the data carried by a UserAuthEvent through showInstInfo.
 */
package com.rentaren.xinwen.view;

import com.rentaren.xinwen.eventbus.UserAuthEvent;

public interface IIndexView {
    void showInstInfo(UserAuthEvent event);
}
