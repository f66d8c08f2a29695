/*
 * Dialog for audio files; it adds nothing to DialogBase and only passes the activity up.
 */
package com.dortatec.FTWT4A.dialogs;

import android.app.Activity;

import com.dortatec.FTWT4A.dialogs.base.DialogBase;

/**
 * Dialog for finding audio files.
 */

public class FileAudioDialog extends DialogBase {

    @SuppressWarnings("WeakerAccess")
    public FileAudioDialog(Activity activity) {
        super(activity);
    }

}
