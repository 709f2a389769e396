package com.syvitia.bzbee.app_sandbox.platform.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the prompts of the platform handlers.
 */
public class DialogTool {

    /**
     * A dialog with a confirm and a cancel button. It can only be closed by one of them. iconId
     * is a drawable resource, or -1 for none.
     */
    public static AlertDialog createConfirmDialog(Context context, String title, String message,
            String positiveText, String negativeText,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener, int iconId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        builder.setCancelable(false);
        if (iconId > 0) {
            builder.setIcon(iconId);
        }
        return builder.create();
    }
}
