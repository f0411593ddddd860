/*
 * Wraps one AlertDialog made in the constructor; each setter changes it at once and returns this,
 * so calls can be chained before show. Button listeners take a View rather than the dialog, so
 * setButton adapts the dialog's click callback to them.
 */
package com.syterel.videopeganna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A confirm dialog with a title, a message and two buttons, set up by chained calls. A button
 * click hands the button's view to its listener, then the dialog closes.
 */
public class MaterialDialog {

    private final AlertDialog dialog;

    public MaterialDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
    }

    public MaterialDialog setTitle(int resId) {
        dialog.setTitle(resId);
        return this;
    }

    public MaterialDialog setMessage(int resId) {
        // The text is resolved through the dialog's own context.
        dialog.setMessage(dialog.getContext().getString(resId));
        return this;
    }

    public MaterialDialog setPositiveButton(int resId, View.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_POSITIVE, resId, listener);
    }

    public MaterialDialog setNegativeButton(int resId, View.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_NEGATIVE, resId, listener);
    }

    private MaterialDialog setButton(int which, int resId, final View.OnClickListener listener) {
        dialog.setButton(which, dialog.getContext().getString(resId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int button) {
                // getButton maps the which value, positive or negative, back to the button view
                // that was clicked; the dialog then closes, as AlertDialog does for its own
                // buttons.
                listener.onClick(dialog.getButton(button));
            }
        });
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
