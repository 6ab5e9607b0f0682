package edu.torvomex.aupassport;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows a title and a message with one accept button, which calls the showing activity back. Both
 * texts are kept in the arguments, so a re-created dialog still shows them.
 */
public class Alert extends DialogFragment {

    public interface AlertDialogListener {
        void onAcceptBtnPressed();
    }

    public static Alert newInstance(String title, String message) {
        return withText(new Alert(), title, message);
    }

    static <T extends Alert> T withText(T alert, String title, String message) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        alert.setArguments(args);
        return alert;
    }

    protected AlertDialog.Builder builder() {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return builder().setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AlertDialogListener) getActivity()).onAcceptBtnPressed();
            }
        }).create();
    }
}
