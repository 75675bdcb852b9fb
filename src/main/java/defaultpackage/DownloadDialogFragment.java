/*
 * Keeps the download URL and ad key in the fragment's arguments so the framework can rebuild the
 * DownloadCompletedDialog from them. The listener lives in a field and is handed to the dialog
 * both when the dialog is created and when it is set later. On dismissal, the base handling runs
 * first and then the dialog's download is cleared.
 */
package defaultpackage;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Hosts the download-complete dialog, so that it is shown and dismissed with its activity. When
 * the dialog ends, its download is cleared and the listener hears of the dismissal.
 */
public class DownloadDialogFragment extends DialogFragment {

    private static final String ARG_URL = "download_url";
    private static final String ARG_AD_KEY = "ad_key";

    private DownloadCompletedDialog.DownloadListener listener;

    public static DownloadDialogFragment newInstance(String downloadUrl, String adKey) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, downloadUrl);
        args.putString(ARG_AD_KEY, adKey);
        DownloadDialogFragment fragment = new DownloadDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(DownloadCompletedDialog.DownloadListener listener) {
        this.listener = listener;
        // The dialog exists only after onCreateDialog; until then the field alone holds the
        // listener, and onCreateDialog passes it on.
        if (getDialog() instanceof DownloadCompletedDialog) {
            ((DownloadCompletedDialog) getDialog()).setListener(listener);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DownloadCompletedDialog dialog = new DownloadCompletedDialog(getActivity(),
                getArguments().getString(ARG_URL), getArguments().getString(ARG_AD_KEY));
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ((DownloadCompletedDialog) dialog).clearDownload();
    }
}
