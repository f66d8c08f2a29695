/*
 * Lists one folder as strings for an AlertDialog and walks the folder tree as the user clicks.
 * loadDirFileList fills the shared state (currentPath, fileList with a ".." entry, bracketed
 * folders and files, plus the bare dirNames and fileNames), so it or initDirectory must run before
 * showDialog, which reads currentPath and fileList. A click on a folder, or on "..", reloads the
 * listing, tells the directory listeners and reopens the dialog on the new folder. A click on a
 * file tells the file listeners instead. Each listener gets the bare names of the listing loaded
 * last.
 */
package com.dortatec.FTWT4A.dialogs.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the file dialogs: lists a folder (sub folders written as &lt;name&gt;),
 * enters the folders and tells the listeners which file or folder was chosen.
 */

public class DialogBase {

	/**
	 * ".." is both the entry shown for a folder that has a parent and the key getChosenFile turns
	 * into currentPath's parent.
	 */
	private static final String PARENT_DIR = "..";
	/**
	 * Only this value sorts. Any other fileSortedBy, including the default 0, keeps the order that
	 * listFiles returns.
	 */
	private static final int SORTED_BY_NAME = 1;

	private Activity activity;
	protected File currentPath;
	/**
	 * Display strings of the last listing, indexed by the click position the dialog reports;
	 * rebuilt on every loadDirFileList.
	 */
	protected String[] fileList;
	/**
	 * These start empty, so an event fired before any listing passes empty arrays rather than
	 * null.
	 */
	private String[] dirNames = new String[0];
	private String[] fileNames = new String[0];
	private int fileSortedBy;
	private boolean showDirectoryOnly;
	/**
	 * When true, files come before the bracketed folders; otherwise folders come first.
	 */
	private boolean listFileFirst;
	private ListenerList<FileSelectedListener> fileListenerList = new ListenerList<FileSelectedListener>();
	private ListenerList<DirSelectedListener> dirListenerList = new ListenerList<DirSelectedListener>();

	/**
	 * fileSelected gets the chosen file and the bare names of the folder it was chosen from;
	 * newFile carries no arguments.
	 */
	public interface FileSelectedListener {
		void fileSelected(File file, String[] dirNames, String[] filenames);

		void newFile();
	}

	public interface DirSelectedListener {
		void directorySelected(File directory, String[] dirNames, String[] filenames);
	}

	public DialogBase(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setFileSortedBy(int fileSortedBy) {
		this.fileSortedBy = fileSortedBy;
	}

	public void setShowDirectoryOnly(boolean showDirectoryOnly) {
		this.showDirectoryOnly = showDirectoryOnly;
	}

	public void setListFileFirst(boolean listFileFirst) {
		this.listFileFirst = listFileFirst;
	}

	public void addFileListener(FileSelectedListener listener) {
		fileListenerList.add(listener);
	}

	public void addDirectoryListener(DirSelectedListener listener) {
		dirListenerList.add(listener);
	}

	public void initDirectory(String path) {
		loadDirFileList(new File(path));
	}

	/**
	 * Read a folder into fileList: the entry up to the parent folder, then its files and folders.
	 * @param dir The folder
	 */
	public void loadDirFileList(File dir) {
		currentPath = dir;
		List<String> dirs = new ArrayList<String>();
		List<String> files = new ArrayList<String>();
		// listFiles returns null for a path that is not a readable folder; the listing then holds
		// only ".." (if there is a parent).
		File[] entries = dir.listFiles();
		if (entries != null) {
			for (File entry : entries) {
				if (entry.isDirectory()) {
					dirs.add(entry.getName());
				} else if (!showDirectoryOnly) {
					files.add(entry.getName());
				}
			}
		}
		if (fileSortedBy == SORTED_BY_NAME) {
			Collections.sort(dirs, String.CASE_INSENSITIVE_ORDER);
			Collections.sort(files, String.CASE_INSENSITIVE_ORDER);
		}
		dirNames = dirs.toArray(new String[0]);
		fileNames = files.toArray(new String[0]);

		List<String> list = new ArrayList<String>();
		// A root folder has no parent, so it gets no ".." entry and getChosenFile never has to
		// return a null parent from the list.
		if (dir.getParentFile() != null) {
			list.add(PARENT_DIR);
		}
		List<String> bracketedDirs = new ArrayList<String>();
		for (String name : dirs) {
			// For example, folder "Interviews" is shown as "<Interviews>"; the click handler
			// strips the brackets again.
			bracketedDirs.add("<" + name + ">");
		}
		// With listFileFirst false, folder a and file x.txt give ["..", "<a>", "x.txt"]; with it
		// true, ["..", "x.txt", "<a>"].
		list.addAll(listFileFirst ? files : bracketedDirs);
		list.addAll(listFileFirst ? bracketedDirs : files);
		fileList = list.toArray(new String[0]);
	}

	public File getChosenFile(String name) {
		// Any other name is resolved against currentPath whether or not it exists; only ".." is
		// mapped to the parent.
		if (name.equals(PARENT_DIR)) {
			return currentPath.getParentFile();
		}
		return new File(currentPath, name);
	}

	public void showDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		// Title and items come from the last listing, so the dialog fails if no folder was loaded
		// first.
		dialog.setTitle(currentPath.getPath());
		dialog.setItems(fileList, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				String chosenFileName = fileList[which];
				// Brackets are stripped only when no file with the literal bracketed name exists,
				// so a real file named like "<x>" is kept as is.
				if (chosenFileName.startsWith("<") && !getChosenFile(chosenFileName).isFile())
					chosenFileName = chosenFileName.substring(1, chosenFileName.length()-1);
				File chosenFile = getChosenFile(chosenFileName);
				// Both a chosen folder and the ".." parent land here. The folder is loaded before
				// the event fires, so listeners get the new folder's names, and the dialog is
				// reopened on it.
				if (chosenFile.isDirectory()) {
					loadDirFileList(chosenFile);
					fireDirectorySelectedEvent(chosenFile);
					dialog.dismiss();
					showDialog();
				} else {
					fireFileSelectedEvent(chosenFile);
				}
			}
		});
		dialog.show();
	}

	/**
	 * dirNames and fileNames are read when each listener runs, so they are those of the latest
	 * listing.
	 */
	protected void fireFileSelectedEvent(final File file) {
		fileListenerList.fireEvent(new ListenerList.FireHandler<FileSelectedListener>() {
			public void fireEvent(FileSelectedListener listener) {
				listener.fileSelected(file, dirNames, fileNames);
			}
		});
	}

	protected void fireDirectorySelectedEvent(final File directory) {
		dirListenerList.fireEvent(new ListenerList.FireHandler<DirSelectedListener>() {
			public void fireEvent(DirSelectedListener listener) {
				listener.directorySelected(directory, dirNames, fileNames);
			}
		});
	}

	/**
	 * Calls newFile on every file listener; no file or names are passed.
	 */
	protected void fireNewFileSelectedEvent() {
		fileListenerList.fireEvent(new ListenerList.FireHandler<FileSelectedListener>() {
			public void fireEvent(FileSelectedListener listener) {
				listener.newFile();
			}
		});
	}
}
