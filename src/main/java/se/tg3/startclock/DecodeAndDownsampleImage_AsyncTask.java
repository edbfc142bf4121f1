package se.tg3.startclock;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Execute with width then height in pixels.
 */
class DecodeAndDownsampleImage_AsyncTask extends AsyncTask<Integer, Void, Bitmap> {
	
	private final WeakReference<ImageView> imageViewReference;
	private final String path;
	
	private final static int WIDTH_INDEX = 0;
	private final static int HEIGHT_INDEX = 1;
	
	DecodeAndDownsampleImage_AsyncTask(ImageView imageView, String path) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.path = path;
	}
	
	/** Decodes image and scales it to reduce memory consumption */
	@Override
	protected Bitmap doInBackground(Integer... params) {
		return decodeAndDownsampleImage(path, params[WIDTH_INDEX], params[HEIGHT_INDEX]);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap from a failed decode leaves the view's current image in place.
        if (imageViewReference != null && bitmap != null) {
            ImageView imageView = imageViewReference.get();

            if (imageView != null) { // imageView might have been garbage collected.
                imageView.setImageBitmap(bitmap);
            }
        }
	}
	
	/**
	 * Decodes bitmap of image at specified path to save memory consumption 
	 * 
	 * @param path String, path of file to load
	 * @param maxWidth int, maximum width to be decoded to
	 * @param maxHeight int, maximum height to be decoded to
	 * @return Bitmap if decoding succeeded. null otherwise.
	 */
	private static Bitmap decodeAndDownsampleImage(String path, int maxWidth, int maxHeight){
		/** First decode dimensions of Bitmap */
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // Don't construct the Bitmap yet, only load image dimensions.
		// With inJustDecodeBounds set, this allocates no pixels and only fills outWidth and
		// outHeight.
		BitmapFactory.decodeFile(path, options);
		
		/** Calculate the downsample ratio */
		int scaleRatio = calculateDownsampleRatio(options, maxWidth, maxHeight);
		
		options.inSampleSize = scaleRatio;
		options.inJustDecodeBounds = false; // Construct a scaled-down Bitmap when decoding.

		/** Decode and downsample bitmap */
		return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * Calculate sample size for down-sampling bitmap to save memory and 
	 * reduce conversion time.
	 *
	 * @param options BitmapFactory.Options
	 * @param maxWidth int, maximum width to be scaled to
	 * @param maxHeight int, maximum height to be scaled to
	 * @return int, new scale ratio
	 */
	private static int calculateDownsampleRatio(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		final int overallWidth = options.outWidth;
		final int overallHeight = options.outHeight;
		int scaleRatio = 1;
		/** Downsample only if the image is larger than the requested size */
		if (overallWidth > maxWidth || overallHeight > maxHeight) {
			final int halfWidth = overallWidth / 2;
			final int halfHeight = overallHeight / 2;

			// Double the power-of-2 ratio until half the image, downsampled,
			// fits within both the requested width and height.
			while ((halfWidth / scaleRatio) > maxWidth || (halfHeight / scaleRatio) > maxHeight) {
			    scaleRatio *= 2;
			}
		}
		return scaleRatio;
	}
}
