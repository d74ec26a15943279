/*
 * Builds a dialog holding a spinner and a label, and shows it at once in the constructor. initData
 * then sets the label from STATES and keeps the spinner only for the loading state. dismiss closes
 * the dialog. The label is empty until initData is first called.
 */
package com.nordano.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载提示框. Shown as soon as it is built; initData switches its text, and only state 0 shows the
 * spinner.
 */
public class AlertDialogLoading {

    /**
     * Indexed by the state passed to initData.
     */
    private static final String[] STATES = {"加载中", "初始化成功", "加载失败", "网络异常"};

    private AlertDialog mDialog;
    private ProgressBar mProgressBar;
    private TextView mTextView;

    /**
     * cancelable: whether back or a touch outside closes it.
     */
    public AlertDialogLoading(Context context, boolean cancelable) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 20 dp converted to pixels: 40 px at density 2.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        mProgressBar = new ProgressBar(context);
        layout.addView(mProgressBar);
        mTextView = new TextView(context);
        mTextView.setPadding(padding, 0, 0, 0);
        mTextView.setTextSize(16);
        layout.addView(mTextView);

        mDialog = new AlertDialog.Builder(context).setView(layout).create();
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        // Shown immediately, so build it only when the dialog should appear.
        mDialog.show();
    }

    /**
     * 0 加载中, 1 初始化成功, 2 加载失败, 3 网络异常.
     */
    public void initData(int state) {
        // Valid states are 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
        mTextView.setText(STATES[state]);
        // Only 0 shows the spinner; the other states show text alone.
        mProgressBar.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
