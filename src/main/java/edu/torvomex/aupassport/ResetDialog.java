/*
 * Reuses Alert's stored title and message through withText and builder, but replaces the single OK
 * button with Reset and Cancel, each forwarded to the showing activity.
 */
package edu.torvomex.aupassport;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Asks to confirm a reset: accept or cancel, each calling the showing activity back.
 */
public class ResetDialog extends Alert {

    public interface ResetDialogListener {
        void onAcceptBtnPressed();
        void onCancelBtnPressed();
    }

    public static ResetDialog newInstance(String title, String message) {
        return withText(new ResetDialog(), title, message);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is cast once when the dialog is built, so an activity without
        // ResetDialogListener fails here rather than on a tap.
        final ResetDialogListener listener = (ResetDialogListener) getActivity();
        return builder().setPositiveButton("Reset", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onAcceptBtnPressed();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancelBtnPressed();
            }
        }).create();
    }
}
