/*
 * Logs in again with the phone number and password saved in preferences, passing them to the
 * inherited userTelLogin; if either is missing it reports -1 to the view and sends no request.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.rentaren.xinwen.utils.PrefUtils;
import com.rentaren.xinwen.view.IBaseLoginView;
import com.rentaren.xinwen.view.IReloginView;

public class ReloginPresenter extends BaseLoginPresenter {
    private IReloginView iReloginView;
    private Context context;

    public ReloginPresenter(Context context, IBaseLoginView iBaseLoginView) {
        super(context, iBaseLoginView);
        this.context = context;
        // The view must also implement IReloginView, otherwise this cast throws ClassCastException
        // during construction.
        this.iReloginView = (IReloginView) iBaseLoginView;
    }

    public void relogin() {
        String localTelNum = PrefUtils.getString(context, "tel_login_account", "");
        String localUserPass = PrefUtils.getString(context, "tel_login_pass", "");
        if (TextUtils.isEmpty(localTelNum) || TextUtils.isEmpty(localUserPass)) {
            iReloginView.showTelLoginFailed(-1);
        } else {
            userTelLogin(context, localTelNum, localUserPass);
        }
    }
}
