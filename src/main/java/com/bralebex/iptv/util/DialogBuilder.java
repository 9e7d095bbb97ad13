/*
 * Collects dialog settings and builds an AlertDialog whose optional positive and negative buttons
 * forward clicks to one callback. Title, message and cancelable go straight to the wrapped
 * AlertDialog.Builder, while button texts and the callback are only stored. They are read in
 * build(), so they must be set before it is called.
 */
package com.bralebex.iptv.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogBuilder {
    private AlertDialog.Builder mBuilder;
    private String mPositiveButtonText;
    private String mNegativeButtonText;
    /**
     * Read only inside the click listeners, so it may stay null; the buttons then just dismiss the
     * dialog.
     */
    private DialogCallback mDialogCallback;

    public DialogBuilder(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }
    public interface DialogCallback {
        void onPositiveButtonClick();
        void onNegativeButtonClick();
    }

    /**
     * Each call re-applies the buttons to the same builder and creates a new dialog.
     */
    public Dialog build() {
        // A button is added only when its text is non-null, so leaving a text unset leaves that
        // button off the dialog.
        if (mPositiveButtonText != null) {
            mBuilder.setPositiveButton(mPositiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Null-checked on every click, so a dialog built with no callback still closes
                    // without error.
                    if (mDialogCallback != null) {
                        mDialogCallback.onPositiveButtonClick();
                    }
                }
            });
        }

        if (mNegativeButtonText != null) {
            mBuilder.setNegativeButton(mNegativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mDialogCallback != null) {
                        mDialogCallback.onNegativeButtonClick();
                    }
                }
            });
        }

        return mBuilder.create();
    }

    /**
     * Forwarded at once, unlike the button settings, which wait for build().
     */
    public DialogBuilder setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public DialogBuilder setMessage(String message) {
        mBuilder.setMessage(message);
        return this;
    }

    public DialogBuilder setCallback(DialogCallback dialogCallback) {
        mDialogCallback = dialogCallback;
        return this;
    }

    public DialogBuilder setPositiveButtonText(String positiveButtonText) {
        mPositiveButtonText = positiveButtonText;
        return this;
    }

    public DialogBuilder setNegativeButtonText(String negativeButtonText) {
        mNegativeButtonText = negativeButtonText;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }
}
