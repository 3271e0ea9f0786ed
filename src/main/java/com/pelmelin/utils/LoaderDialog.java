package com.pelmelin.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/** A spinner that holds the screen while a reply is awaited. */
public class LoaderDialog extends Dialog {
    public LoaderDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
        setCancelable(false);
    }
}
