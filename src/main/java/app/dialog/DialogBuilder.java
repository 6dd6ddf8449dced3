package app.dialog;

import android.app.AlertDialog;
import android.content.Context;

import app.dialog.callbacks.DialogListener;
import app.model.types.DialogType;
import app.util.AlertType;

import com.almetor.even.monzino.R;

/**
 * Factory of the app's dialogs. The dialogs are created but not shown.
 */
public class DialogBuilder {

    /**
     * YES_NO and OK_CANCEL get two buttons: the positive one calls onDataConfirmed with the payload
     * when there is one, otherwise onPositiveClick. Any other type gets one OK button, which calls
     * onDataConfirmed with the payload, or onActionSelected with the ok string.
     */
    public static AlertDialog createConfirmDialog(Context ctx, DialogType type, AlertType alertType, String title,
                                                  String message, Object payload, DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setIcon(getIcon(alertType))
                .setTitle(title)
                .setMessage(message);
        switch (type) {
            case YES_NO:
                builder.setPositiveButton(ctx.getString(R.string.yes), (d, w) -> onPositive((AlertDialog) d, payload, listener));
                builder.setNegativeButton(ctx.getString(R.string.no), (d, w) -> listener.onNegativeClick((AlertDialog) d));
                break;
            case OK_CANCEL:
                builder.setPositiveButton(ctx.getString(R.string.ok), (d, w) -> onPositive((AlertDialog) d, payload, listener));
                builder.setNegativeButton(ctx.getString(R.string.cancel), (d, w) -> listener.onNegativeClick((AlertDialog) d));
                break;
            default:
                String ok = ctx.getString(R.string.ok);
                builder.setPositiveButton(ok, (d, w) -> {
                    if (payload != null)
                        listener.onDataConfirmed((AlertDialog) d, payload);
                    else
                        listener.onActionSelected((AlertDialog) d, ok);
                });
                break;
        }
        return builder.create();
    }

    /**
     * One button labelled buttonText (the ok string when null); its click passes that text to
     * onActionSelected.
     */
    public static AlertDialog createAlertDialog(Context ctx, AlertType alertType, String title, String message,
                                                String buttonText, DialogListener listener) {
        String action = buttonText != null ? buttonText : ctx.getString(R.string.ok);
        return new AlertDialog.Builder(ctx)
                .setIcon(getIcon(alertType))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(action, (d, w) -> listener.onActionSelected((AlertDialog) d, action))
                .create();
    }

    private static void onPositive(AlertDialog dialog, Object payload, DialogListener listener) {
        if (payload != null)
            listener.onDataConfirmed(dialog, payload);
        else
            listener.onPositiveClick(dialog);
    }

    private static int getIcon(AlertType alertType) {
        return alertType == AlertType.ERROR || alertType == AlertType.WARNING
                ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info;
    }
}
