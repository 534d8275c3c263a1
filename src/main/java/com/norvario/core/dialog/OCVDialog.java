/*
 * Keeps at most one dialog, in a static field: createDialog dismisses any open dialog before
 * showing a new one. createImageDialog wraps an ImageView that Glide loads from the URL in an
 * untitled dialog.
 */
package com.norvario.core.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.norvario.core.R;

/**
 * The app's dialogs, one at a time: a new one closes the one before.
 */
public class OCVDialog
{
    private static AlertDialog dialog;

    public static void createDialog(Activity activity, String title, View view)
    {
        dismiss();
        dialog = new AlertDialog.Builder(activity, R.style.OCVDefaultDialog).setTitle(title).setView(view).show();
    }

    public static void createImageDialog(Activity activity, String url)
    {
        ImageView image = new ImageView(activity);
        // Adjusting the bounds keeps the image's aspect ratio when it is scaled to fit the dialog.
        image.setAdjustViewBounds(true);
        Glide.with(activity).load(url).into(image);
        createDialog(activity, null, image);
    }

    public static void dismiss()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            // Cleared so that a second dismiss does nothing.
            dialog = null;
        }
    }
}
