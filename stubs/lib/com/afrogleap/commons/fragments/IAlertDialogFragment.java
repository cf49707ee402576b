/* Stand-in for the maker's client library (not served): the host side of AlertDialogFragment. */
package com.afrogleap.commons.fragments;

public interface IAlertDialogFragment {

    void showDialog(String title, String message, int tag, String url, boolean posButton, boolean negButton,
                    int positiveBtnResId, int negativeBtnResId);

    void doPositiveClick(int tag, String url);

    void doNegativeClick(int tag);
}
