/*
 * Base fragment that, on attach, keeps the host activity as its context and reads the current user
 * from App; isNotNullUser tests that value.
 */
package com.rentaren.xinwen.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.rentaren.xinwen.App;
import com.rentaren.xinwen.bean.entity.UserInfo;

/**
 * Fragment 的基类；context 为所在的 Activity，onAttach 时即可使用
 */
public class BaseFragment extends Fragment {

    public final String TAG = getClass().getSimpleName();
    public Context context;
    public UserInfo userInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
        // Read only once here, so a later login or logout is seen only after the fragment attaches
        // again.
        userInfo = App.getInstance().getUserInfo();
    }

    public boolean isNotNullUser() {
        return userInfo != null;
    }
}
