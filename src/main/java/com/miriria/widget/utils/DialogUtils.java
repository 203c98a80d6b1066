/*
 * Builds and shows two modal dialogs from layout resources: a confirm/cancel prompt and a list
 * picker for server addresses. Each method inflates its layout, sizes the content container
 * relative to the screen and shows a non-cancelable Dialog. It then wires the buttons so that a
 * click dismisses the dialog before passing the outcome to the caller. The back key and outside
 * touches do not close either dialog, and the Dialog reference is never returned, so the buttons
 * are what close them.
 */
package com.miriria.widget.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.widget.DialogSelector.OnSelectorListener;
import com.miriria.widget.DialogSelector.RvSelectorAdapter;
import com.miriria.widget.R;
import com.miriria.widget.interfaces.ConfirmCallBack;

import java.util.ArrayList;

/**
 * 对话框工具类
 */

public class DialogUtils {


    /**
     * 通用确认/取消对话框
     *
     * @param context      context
     * @param content      中间提示的内容
     * @param isShowCancel 是否显示取消
     * @param back         回调
     */
    public static void showConfirmDialog(final Context context, String content, boolean isShowCancel, final ConfirmCallBack back) {
        // The try covers only building and showing the dialog. A failure there is printed and not
        // rethrown. Exceptions thrown later inside the click handlers fall outside it.
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
            final TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
            final TextView btnConfirm = (TextView) view.findViewById(R.id.btnConfirm);

            LinearLayout llBackground = (LinearLayout) view.findViewById(R.id.llBackground);
            RelativeLayout rlLoginOut = (RelativeLayout) view.findViewById(R.id.rlLoginOut);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setText(content);
            RelativeLayout.LayoutParams llbgLayoutParams = (RelativeLayout.LayoutParams) llBackground.getLayoutParams();
            // Width is 70% of the screen width, truncated, so 1080 px gives 756 px. The params
            // object is changed in place before the view is attached.
            llbgLayoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7);
            final Dialog dialog = new Dialog(context, R.style.ConfirmDialogTheme);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.show();

            // When cancel is hidden, confirm is the only way to close the dialog, so onCancel is
            // never called.
            if (isShowCancel) {
                btnCancel.setVisibility(View.VISIBLE);
            } else {
                btnCancel.setVisibility(View.GONE);
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling back. back must be non-null, because it is called
                    // without a check.
                    dialog.dismiss();
                    back.onCancel();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    back.onConfirm();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示选择服务器地址选择器
     *
     * @param context          context
     * @param dataList         数据
     * @param curServerIp      当前服务器ip
     * @param onSelectorListener 选择监听器
     */
    public static void showServerSelecter(final Context context, ArrayList<String> dataList, String curServerIp, final OnSelectorListener onSelectorListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_server_selector, null);
        final LinearLayout llServerSeletor = (LinearLayout) view.findViewById(R.id.llServerSeleter);
        final RecyclerView rvServerSelecter = (RecyclerView) view.findViewById(R.id.rvServerSelecter);
        final TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        final TextView tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llServerSeletor.getLayoutParams();
        // Width is the first screen-size value minus dp2px(30), and height is a third of the
        // second value. For example, 1080 and 1920 with dp2px returning 90 give 990 by 640.
        layoutParams.width = DeviceUtils.getScreenSize(context)[0] - DeviceUtils.dp2px(30.0F, context);
        layoutParams.height = DeviceUtils.getScreenSize(context)[1] / 3;
        final RvSelectorAdapter rvSelectorAdapter = new RvSelectorAdapter(context, curServerIp);
        rvSelectorAdapter.setDataList(dataList);
        rvServerSelecter.setAdapter(rvSelectorAdapter);
        rvServerSelecter.setLayoutManager(new LinearLayoutManager(context));

        final Dialog dialog = new Dialog(context, R.style.ConfirmDialogTheme);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the listener is null, the dialog stays open and only a toast is shown.
                // Otherwise the dialog closes and the adapter's current selection is passed on.
                if (onSelectorListener != null && rvSelectorAdapter != null) {
                    dialog.dismiss();
                    onSelectorListener.select(rvSelectorAdapter.getSelectResult());
                } else {
                    Toast.makeText(context, "选择失败，重新选择", Toast.LENGTH_LONG).show();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always closes the dialog. The listener is optional here, whereas confirm
                // needs one to close.
                dialog.dismiss();
                if (onSelectorListener != null)
                    onSelectorListener.cancel();
            }
        });
    }
}
