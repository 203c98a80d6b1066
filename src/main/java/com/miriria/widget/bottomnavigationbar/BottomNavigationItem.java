package com.miriria.widget.bottomnavigationbar;

/**
 * One tab of a BottomNavigationBar: an icon (a mipmap or drawable id), a title (a string id) and
 * an optional badge. The bar builds the tab view from it in initialise().
 */
public class BottomNavigationItem {

    final int mIconRes;
    final int mTitleRes;
    BadgeItem mBadgeItem;

    public BottomNavigationItem(int iconRes, int titleRes) {
        mIconRes = iconRes;
        mTitleRes = titleRes;
    }

    /**
     * Takes effect at the next initialise() of the bar. Returns this item, so it can go straight
     * to addItem.
     */
    public BottomNavigationItem setBadgeItem(BadgeItem badgeItem) {
        mBadgeItem = badgeItem;
        return this;
    }
}
