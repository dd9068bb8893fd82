/*
 * Shows a dialog with the given image whose OK button opens the store page for the given package
 * through a view intent.
 */
package us.alvaza.pro.playgames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Offers the promoted app with its image: OK opens its store page, No closes the dialog.
 */
public class AppPromoDialog {

	public void show(final Activity activity, final String packageName, Bitmap icon) {
		ImageView image = new ImageView(activity);
		image.setImageBitmap(icon);
		// The No button has a null listener, so it only dismisses the dialog.
		new AlertDialog.Builder(activity).setTitle("NEW GAME")
				.setMessage("Want to try this game?").setView(image)
				.setNegativeButton("No", null)
				.setPositiveButton("OK", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=" + packageName));
							activity.startActivity(intent);
						} catch (Exception e) {
						}
					}
				}).show();
	}
}
