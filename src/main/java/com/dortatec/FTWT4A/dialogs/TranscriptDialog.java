/*
 * Builds the transcript menu and its follow-up dialogs for new, open, save and send. Choosing new,
 * open or send goes through isNeedSave, which shows a confirmation first while the modified flag
 * is set. Save skips that check and goes to a filename prompt, then fileOverWriteCheckAndSave,
 * then saveTranscript, which writes currentContentForSave to disk. The open and send pickers read
 * the inherited fileList and currentPath and resolve entries through inherited helpers, and
 * results leave through the fire*Event calls. The content, file path and modified flag are set
 * from outside through the accessors here.
 */
package com.dortatec.FTWT4A.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.dortatec.FTWT4A.MainActivity;
import com.dortatec.FTWT4A.R;
import com.dortatec.FTWT4A.dialogs.base.DialogBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Dialog for finding transcript files.
 */

public class TranscriptDialog extends DialogBase {

	/**
	 * Text that saveTranscript writes; it is read when the save runs, not when the prompt opens,
	 * so it has to be set before a save is confirmed.
	 */
	private String currentContentForSave;
	/**
	 * Path of the open transcript; it prefills the save name and lets a save to the same file skip
	 * the overwrite prompt.
	 */
	private String currentFilePath;
	/**
	 * Set from outside; while true, isNeedSave asks for confirmation before new, open or send.
	 */
	private boolean isTextModified;

    /**
     * Passes the activity to the base class; every dialog here is built on getActivity().
     */
    @SuppressWarnings("WeakerAccess")
    public TranscriptDialog(Activity activity) {
        super(activity);
    }

    public void setCurrentContentForSave(String currentContentForSave) {
		this.currentContentForSave = currentContentForSave;
	}

	public String getCurrentContentForSave() {
		return currentContentForSave;
	}

	public void setCurrentFilePath(String currentFilePath) {
		this.currentFilePath = currentFilePath;
	}

	public String getCurrentFilePath() {
		return currentFilePath;
	}

	/**
	 * True when content is present, or else when a non-empty file path is set; false only when
	 * content is null and the path is null or empty.
	 */
	private boolean isTranscriptNotSaved(String currentContentForSave) {
		if (currentContentForSave != null)
			return true;
		else if (getCurrentFilePath() != null
				&& getCurrentFilePath().length() != 0)
			return true;
		else
			return false;
	}

	/**
	 * Save the transcript to the file system.
	 * @param currentFilePath The file path
	 * @return Whether the save was successful.
	 */
	private boolean saveTranscript(String currentFilePath) {

		// A null argument falls back to the stored current path.
		if (currentFilePath == null)
			currentFilePath = getCurrentFilePath();

		FileOutputStream fos = null;
		try {
			File fileToSave = new File(currentFilePath);
			// Opening the stream creates or truncates the file; if it fails, fos stays null and
			// the method returns false below.
			fos = new FileOutputStream(fileToSave);
			if (!fileToSave.exists()) {
				fileToSave.createNewFile();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String string_to_save = getCurrentContentForSave();
		// Encodes with the platform default charset.
		byte[] data = string_to_save.getBytes();
		if (fos == null)
			return false;
		try {
			fos.write(data);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The finally block also closes the stream when the write throws.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}


	/**
	 * item uses the menu indices from showOptionDialog: 0 new, 1 open, 3 send. Returns true when a
	 * confirmation was shown, so the caller must stop; the action then runs only from CONTINUE,
	 * and BACK does nothing.
	 */
	public boolean isNeedSave(final int item) {
		if (isTextModified()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setMessage(getActivity()
						.getString(R.string.file_not_saved_warning2));
			alert.setPositiveButton("CONTINUE",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Index 2 has no case, because save never passes through this check.
						switch (item) {
							case 0:
								fireNewFileSelectedEvent();
								break;
							case 1:
								showTranscriptDialog();
								break;
							case 3:
								showEmailTranscriptChooseDialog();
								break;
						}
					}
				});
			alert.setNegativeButton("BACK",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
							}
					});
			alert.show().show();
			return true;
		} else {
			return false;
		}
	}

	public void showOptionDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("Choose action");
		// This order fixes the indices used in the switch below and in isNeedSave.
		final CharSequence[] items = {"New", "Open", "Save", "Send"};
		alert.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int item) {
				switch (item) {
					case 0:
						if (isNeedSave(item)){
							return;
						}
						else
							fireNewFileSelectedEvent();
						break;
					case 1:
						if (isNeedSave(item)){
							return;
						}
						else
							showTranscriptDialog();
						break;
					case 2:
						// The save prompt is prefilled with the current file's name, e.g. path
						// /x/notes.txt gives notes.txt, or an empty string when the path is empty.
						String filename = "";
						if (getCurrentFilePath().length() > 0) {
							filename = (new File(getCurrentFilePath()))
									.getName();
						}
						showTranscriptSaveDialog(filename);
						break;
					case 3:
						if (isNeedSave(item))
							return;
						else
							showEmailTranscriptChooseDialog();
						break;
				}
			}
		});
		alert.show().show();


	}

	public void showTranscriptDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(currentPath.getPath());
		dialog.setItems(fileList, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				String chosenFileName = fileList[which];
				// Entries in angle brackets that are not files are stripped of their first and
				// last characters, e.g. "<music>" becomes "music", before being resolved.
				if (chosenFileName.startsWith("<") && !getChosenFile(chosenFileName).isFile())
					chosenFileName = chosenFileName.substring(1, chosenFileName.length()-1);
				File chosenFile = getChosenFile(chosenFileName);
				// A directory reloads the list, fires the directory event, closes this picker and
				// calls showDialog; a file fires the file event.
				if (chosenFile.isDirectory()) {
					loadDirFileList(chosenFile);
					fireDirectorySelectedEvent(chosenFile);
					dialog.cancel();
					dialog.dismiss();
					showDialog();
				} else {
					fireFileSelectedEvent(chosenFile);
				}
			}
		});
		dialog.show().show();
	}

	public void showTranscriptSaveDialog(String filename) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View view = inflater.inflate(R.layout.custom_save_dalog, null,
				false);
		final EditText input = view.findViewById(R.id.edit_save_filename);
		// Whenever the name contains a dot, its last four characters are removed, e.g. "notes.txt"
		// is shown as "notes".
		filename = (filename.contains("."))?filename.substring(0, filename.length() - 4):filename;
		input.setText(filename);
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("Enter filename");
		alert.setView(view);
		alert.setPositiveButton("Save",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Editable editable = input.getText();
					String filename = "";
					// Trace: "notes" has no dot, so filename stays empty and the result is the
					// transcripts path plus "notes.txt". "notes.md" has a dot, split gives a
					// non-empty second part, and the name is used as typed.
					if (editable.toString().contains(".")){
						filename = (editable.toString().contains(".")) ? editable
								.toString().split(".", 2)[1] : "";
					}
					if (TextUtils.isEmpty(filename))
						filename = MainActivity.getTranscriptsPath()
								+ editable.toString() + ".txt";
					else
						filename = MainActivity.getTranscriptsPath()
								+ editable.toString();

					fileOverWriteCheckAndSave(filename);
				}

			});
		alert.setNegativeButton("Cancel",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
		alert.show().show();
	}

	public void fileOverWriteCheckAndSave(final String filename) {

		// Saving over the current file does not count as an overwrite, so no warning is shown for
		// it.
		boolean selfSaveCheck = getCurrentFilePath() != null && getCurrentFilePath()
				.equals(filename);
		File fileToSave = new File(filename);
		// Only an existing regular file other than the current one brings up the confirmation;
		// otherwise the save runs at once. Either way, success fires the file event with the saved
		// path and failure shows an error.
		if (fileToSave.exists() && !fileToSave.isDirectory() && !selfSaveCheck) {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert
					.setMessage(getActivity().getString(R.string.warning_file_overwrtie));
			alert.setPositiveButton("Save",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
							if (saveTranscript(filename))
								fireFileSelectedEvent(new File(filename));
							else
								DialogHelper.error(getActivity(), "The transcript was not saved.");
					}
				});
			alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
			alert.show().show();
		} else {
			if (saveTranscript(filename))
				fireFileSelectedEvent(new File(filename));
			else
				DialogHelper.error(getActivity(), "The transcript was not saved.");
		}
	}

	public void showEmailTranscriptChooseDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("Choose transcript to be sent");
		dialog.setItems(fileList, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				String chosenFileName = fileList[which];
				if (chosenFileName.startsWith("<") && !getChosenFile(chosenFileName).isFile())
					chosenFileName = chosenFileName.substring(1, chosenFileName.length()-1);
				File chosenFile = getChosenFile(chosenFileName);
				if (!chosenFile.isDirectory()) {
					String filePath = chosenFile.getAbsolutePath();
					Intent email_intent = new Intent(Intent.ACTION_SEND);
					email_intent.setType("text/plain");
					Uri uri;
					// Above API 23 the file is shared as a content URI from FileProvider, under
					// the authority package name plus ".provider"; older versions pass a plain
					// file URI.
					if(Build.VERSION.SDK_INT > 23)
						uri = FileProvider
							.getUriForFile(getActivity(),
									getActivity().getApplicationContext().getPackageName()+".provider",
									new File(chosenFile.getPath()));
					else
						uri = Uri.parse("file://" + filePath);
					email_intent.putExtra(Intent.EXTRA_STREAM, uri);
					// Lets the receiving app read the content URI.
					email_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					getActivity().startActivity(Intent.createChooser(email_intent,
							"Choose a sending method"));
					// After the chooser starts, the picker closes and showDialog is called;
					// choosing a directory does nothing.
					dialog.cancel();
					dialog.dismiss();
					showDialog();
				}
			}
		});
		dialog.show().show();
	}

	/**
	 * Both setters write the same flag that isTextModified returns.
	 */
	public void setIsTextModified(boolean value) {
		isTextModified = value;
	}


	public boolean isTextModified() {
		return isTextModified;
	}

	public void setTextModified(boolean value) {
		isTextModified = value;
	}

    /**
     * Empty FileProvider subclass with no behavior of its own.
     */
    public static class GenericFileProvider extends FileProvider {}

}
