/*
 * Shared loading dialog showing a rotating icon and a message text. showLoading and hideLoading do
 * their work inside runnables posted to TaskUtils.handler(), reusing one static instance until it
 * is dismissed. The back key is swallowed, so only hideLoading closes the dialog.
 */
package com.zalnerel.android.palm.demo.demo.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnerel.android.palm.demo.R;
import com.zalnerel.android.palm.demo.demo.utils.TaskUtils;

public class LoadingDialog extends BaseDialog {

    private ImageView ivLoading;
    private TextView tvMsg;

    /**
     * Created lazily with the context of the first showLoading call and set back to null only when
     * hideLoading dismisses it.
     */
    private static LoadingDialog loadingDialog;

    private String message;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_loading;
    }

    public LoadingDialog(Context context) {
        super(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ivLoading = findViewById(R.id.iv_loading);
        tvMsg = findViewById(R.id.tv_msg);

        Animation circleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_circle_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        circleAnimation.setInterpolator(interpolator);
        ivLoading.startAnimation(circleAnimation);
    }

    public static void showLoading(final Context context, final String msg) {
        TaskUtils.handler().post(() -> {
            if (null == loadingDialog) {
                loadingDialog = new LoadingDialog(context);
            }
            // The message is stored first because tvMsg exists only after the first show runs
            // onCreate.
            loadingDialog.setMessage(msg);
            loadingDialog.show();
        });
    }

    public static void hideLoading() {
        TaskUtils.handler().post(() -> {
            // An instance that exists but is not showing is left in place for the next showLoading
            // to reuse.
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        });
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show so that, on first display, onCreate has already found tvMsg.
        tvMsg.setText(message);
    }

    /**
     * An empty body keeps the back key from dismissing the dialog.
     */
    @Override
    public void onBackPressed() {

    }
}
