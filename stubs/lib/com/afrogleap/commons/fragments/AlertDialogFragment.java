/*
 * Stand-in for the maker's client library (not served): a dialog with a title, a message and the
 * OK / Cancel buttons asked for, which reports the clicks to its IAlertDialogFragment host.
 */
package com.afrogleap.commons.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class AlertDialogFragment extends DialogFragment {

    public static AlertDialogFragment newInstance(String title, String message, int tag, String url, boolean posButton,
                                                  boolean negButton, String extra, int positiveBtnResId, int negativeBtnResId) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("tag", tag);
        args.putString("url", url);
        args.putBoolean("posButton", posButton);
        args.putBoolean("negButton", negButton);
        args.putString("extra", extra);
        args.putInt("positiveBtnResId", positiveBtnResId);
        args.putInt("negativeBtnResId", negativeBtnResId);
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final IAlertDialogFragment host = (IAlertDialogFragment) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"));
        if (args.getBoolean("posButton")) {
            builder.setPositiveButton(args.getInt("positiveBtnResId"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    host.doPositiveClick(args.getInt("tag"), args.getString("url"));
                }
            });
        }
        if (args.getBoolean("negButton")) {
            builder.setNegativeButton(args.getInt("negativeBtnResId"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    host.doNegativeClick(args.getInt("tag"));
                }
            });
        }
        return builder.create();
    }
}
