package se.tg3.startclock;

import android.net.Uri;

/**
 * Loads the background image preview off the UI thread and hands it to the target (issue 10, J19).
 */
public class ImageLoadTask implements Runnable {
	public final g.h_2 target;
	public final Uri imageUri;
	public final Uri thumbnailUri;
	public final int degrees;
	public final int maxWidth;
	public final int maxHeight;
	public final int quality;

	public ImageLoadTask(final g.h_2 target, final Uri imageUri, final Uri thumbnailUri, final int degrees, final int maxWidth, final int maxHeight, final int quality) {
		this.target = target;
		this.imageUri = imageUri;
		this.thumbnailUri = thumbnailUri;
		this.degrees = degrees;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.quality = quality;
	}

	@Override
	public void run() {
		// issue 10: J19
	}
}
