package se.tg3.startclock;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the background image preview off the UI thread and hands it to the target.
 */
public class ImageLoadTask implements Runnable {
	public final BackgroundImageDelivery target;
	public final Uri imageUri;
	public final Uri thumbnailUri;
	public final int degrees;
	public final int maxWidth;
	public final int maxHeight;
	public final int quality;

	public ImageLoadTask(final BackgroundImageDelivery target, final Uri imageUri, final Uri thumbnailUri, final int degrees, final int maxWidth, final int maxHeight, final int quality) {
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
		final ContentResolver resolver = target.activity.getContentResolver();
		try {
			final int rotation = degrees == -1 ? exifDegrees() : degrees;
			// The bounds first, then the image downsampled by the largest power of 2 that still
			// leaves it at least as large as it is shown
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try (InputStream in = resolver.openInputStream(imageUri)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			final float scale = fit(rotation, options.outWidth, options.outHeight);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// scale is negative when the bounds could not be read
			while (scale > 0 && options.inSampleSize * 2 * scale <= 1) options.inSampleSize *= 2;
			final Bitmap bitmap;
			try (InputStream in = resolver.openInputStream(imageUri)) {
				bitmap = BitmapFactory.decodeStream(in, null, options);
			}
			// A file that is no image leaves the placeholder in the preview
			if (bitmap == null) return;
			final Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			final float fit = fit(rotation, bitmap.getWidth(), bitmap.getHeight());
			matrix.postScale(fit, fit);
			target.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			target.activity.runOnUiThread(target);
		} catch (IOException | RuntimeException e) {
			// An image that cannot be read leaves the placeholder in the preview
		}
	}

	// The factor, at most 1, that fits the image turned by rotation into maxWidth x maxHeight
	private float fit(final int rotation, final int width, final int height) {
		final boolean quarterTurn = rotation % 180 != 0;
		return Math.min(1f, Math.min((float) maxWidth / (quarterTurn ? height : width), (float) maxHeight / (quarterTurn ? width : height)));
	}

	// The rotation that the image's EXIF orientation asks for; 0 when it tells none
	private int exifDegrees() {
		try {
			final int orientation = new ExifInterface(imageUri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			return orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}
}
