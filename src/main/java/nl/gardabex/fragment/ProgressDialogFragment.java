/*
 * Builds a non-cancelable, indeterminate progress dialog. Its message and style are set through
 * the nested Builder before it is shown, and onCreateDialog reads those two fields each time the
 * dialog is created.
 */
package nl.gardabex.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.azoft.injectorlib.InjectSavedState;

public class ProgressDialogFragment extends BaseDialog {

    @InjectSavedState
    private String mMessage;

    @InjectSavedState
    private int mProgressStyle;

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(mMessage);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(mProgressStyle);
        // Called on the fragment rather than on the dialog, so back presses and outside touches
        // cannot dismiss it; it has to be closed in code.
        setCancelable(false);
        return progressDialog;
    }

    public static class Builder {

        @NonNull
        private final Context mContext;
        @NonNull
        private final ProgressDialogFragment mProgressDialogFragment;

        public Builder(@NonNull final Context context) {
            mContext = context;
            mProgressDialogFragment = new ProgressDialogFragment();
            // Spinner is the default style; progressStyle can override it.
            mProgressDialogFragment.mProgressStyle = ProgressDialog.STYLE_SPINNER;
        }

        @NonNull
        public Builder message(final int stringResId) {
            // The resource is resolved immediately with the builder's context and stored as plain
            // text.
            mProgressDialogFragment.mMessage = mContext.getString(stringResId);
            return this;
        }

        @NonNull
        public Builder message(final String message) {
            mProgressDialogFragment.mMessage = message;
            return this;
        }

        @NonNull
        public Builder progressStyle(final int progressStyle) {
            mProgressDialogFragment.mProgressStyle = progressStyle;
            return this;
        }

        @NonNull
        public ProgressDialogFragment build() {
            return mProgressDialogFragment;
        }

    }

}
