/*
 * Main screen contract: a message count and message display, the list of fragments, and a
 * FragmentTransaction taken from the view to switch between them.
 */
package com.rentaren.xinwen.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public interface IMainView {
    void showMessageCount();

    void showMessage();

    void setFragments(List<Fragment> fragment);

    FragmentTransaction getTransaction();
}
