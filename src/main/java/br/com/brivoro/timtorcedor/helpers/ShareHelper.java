/*
 * Sends content to other apps through an ACTION_SEND chooser. A screenshot is drawn into a bitmap,
 * written as a PNG to the cache and offered through a FileProvider URI, while text is sent inline.
 * Both paths take the subject from StringHelper.getShareSubject.
 */
package br.com.brivoro.timtorcedor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import br.com.brivoro.timtorcedor.R;

/**
 * Shares a screenshot or a text through the system chooser.
 */
public class ShareHelper {

	/** Declared in the manifest; its paths are in R.xml.share_paths. */
	public static final String FILE_PROVIDER_AUTHORITY = "br.com.brivoro.timtorcedor.fileprovider";

	private Activity activity;

	public ShareHelper(Activity activity) {
		this.activity = activity;
	}

	public void sharePrintScreenFromView(View view) {
		// The view must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));

		// The same file is overwritten on each share.
		File file = new File(activity.getCacheDir(), "share/print.png");
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// If writing fails, nothing is shared.
			return;
		}
		Uri uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_SUBJECT, StringHelper.getShareSubject(activity));
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// Lets the chosen app read the content URI without any storage permission.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.compartilhar)));
	}

	public void shareText(String title, String text, String link, View rootView) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, StringHelper.getShareSubject(activity));
		// The text and the link are joined by a blank line.
		intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n\n%s", text, link));
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
