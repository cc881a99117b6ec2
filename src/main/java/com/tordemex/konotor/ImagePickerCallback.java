/*
 * Handles the picture-source menu. Item 1 launches the camera to write into a new file from the
 * activity, item 2 hands off to the activity's gallery picker, and any other id does nothing.
 */
package com.tordemex.konotor;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.tordemex.ui.OptionsMenu;

import java.io.File;
import java.io.IOException;

final class ImagePickerCallback implements OptionsMenu.OptionListener {
    private KonotorFeedbackActivity activity;
    ImagePickerCallback(KonotorFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionSelected(int itemId) {
        switch(itemId) {
        case 1:
            // Camera was selected
            Intent cameraIntent =new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            File f = null;
            
            try {
                // If file creation fails, the error is printed and the camera is not opened.
                f = activity.createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } 
            
            // EXTRA_OUTPUT makes the camera write its image to f; f is non-null here because a
            // failed createImageFile breaks out first.
            cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(f) );
            // Request code 126 comes back with the camera's result in onActivityResult.
            activity.startActivityForResult(cameraIntent, 126);
            break;
        case 2:
            // Gallery was selected
            activity.pickImage();
            break;
        default:
            break;
        }
    }

}
