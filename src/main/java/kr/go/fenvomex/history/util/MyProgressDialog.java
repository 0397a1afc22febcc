/*
 * Builds and shows a dialog whose only content is a ProgressBar. show sets the title, cancel
 * behaviour and listener before the dialog appears, and returns the dialog so the caller can
 * dismiss it.
 */
package kr.go.fenvomex.history.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A dialog that shows a spinner while a page, a sound or the exhibit data loads.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	public static MyProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, OnCancelListener cancelListener) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);

		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(indeterminate);
		// The message is never drawn; it only becomes the spinner's accessibility description.
		spinner.setContentDescription(message);
		dialog.setContentView(spinner);

		dialog.show();
		return dialog;
	}
}
