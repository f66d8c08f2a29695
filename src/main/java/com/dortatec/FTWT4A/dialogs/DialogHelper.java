package com.dortatec.FTWT4A.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

/**
 * A helper class for creating dialogs.
 */

public class DialogHelper {

	/**
	 * Pop up an error dialog.
	 *
	 * @param activity
	 *            The parent activity.
	 * @param message
	 *            The error message.
	 */
	public static void error(Activity activity, String message) {
		alert(activity, "ERRROR: " + message);
	}

	/**
	 * Pop up a warning dialog.
	 *
	 * @param activity
	 *            The parent activity.
	 * @param message
	 *            The descriptive warning message.
	 */
	public static void warning(Activity activity, String message) {
		alert(activity, "WARNING: " + message);
	}

	/**
	 * Shows the message as plain text with Cancel and Download buttons; Download opens the link in
	 * whatever app handles a view intent for it.
	 */
	public static void warningWithLinkOnClick(final Activity context, String message, final String link) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage(message);
		// A null listener means the button only dismisses the dialog.
		alert.setNeutralButton("Cancel", null);
		alert.setPositiveButton("Download", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				context.startActivity(intent);
			}
		});
		alert.create().show();
	}

	/**
	 * Pop up a notice dialog.
	 *
	 * @param activity
	 *            The parent activity.
	 * @param message
	 *            The notice message.
	 */
	public static void notice(Activity activity, String message) {
		alert(activity, message);
	}

	/**
	 * Pop up an alert dialog.
	 *
	 * @param activity
	 *            The parent activity.
	 * @param message
	 *            The alert message.
	 */
	static void alert(Activity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The message is parsed as HTML, so characters such as < and & in it act as markup rather
		// than showing literally.
		builder.setMessage(Html.fromHtml(message));
		builder.setNeutralButton("OK", null);
		builder.create().show();
	}

	/**
	 * Create a loading dialog (needs to be closed)
	 *
	 * @param activity
	 *            The parent activity.
	 * @param title
	 *            Ignored; the title is fixed.
	 * @param message
	 *            Ignored; the message is fixed.
	 * @return The shown progress dialog.
	 */
	public static ProgressDialog loadingDialog(Activity activity, String title,
			String message) {

		// The title and message arguments are ignored. The caller owns the returned dialog and
		// must dismiss it.
		return ProgressDialog.show(activity, "Loading...",
				"Getting subscriptions from Google Play.", false);
	}

	static void audioDialog(Activity context){
	}

	static void transcriptDialog(Activity context){
	}

}
