/*
 * Subclasses supply only a layout id, and the constructor applies the CustomDialog style.
 */
package com.zalnerel.android.palm.demo.demo.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zalnerel.android.palm.demo.R;

/**
 * Base of the app's dialogs: uses the CustomDialog style and sets the subclass's layout as the
 * content view in onCreate.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on the dialog's first create, usually its first show, so views of the layout exist
        // only from then on.
        setContentView(getLayoutId());
    }
}
