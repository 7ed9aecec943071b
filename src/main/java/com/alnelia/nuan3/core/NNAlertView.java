package com.alnelia.nuan3.core;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A plain dialog with a title, a message and an OK button.
 */
public class NNAlertView {
    private final AlertDialog.Builder mBuilder;

    public NNAlertView(Context context) {
        mBuilder = new AlertDialog.Builder(context).setPositiveButton(android.R.string.ok, null);
    }

    public void setTitle(String title) {
        mBuilder.setTitle(title);
    }

    public void setMessage(String message) {
        mBuilder.setMessage(message);
    }

    public void show() {
        mBuilder.show();
    }
}
