package in.ralnedex.ipunch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import in.ralnedex.punch.image.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Crops the photo shown on the photo screen ("old_image_path") to a square. The frame starts
 * centred and as large as the image allows; dragging moves it and the -/+ buttons resize it. Save
 * answers "image_path" of a new JPEG; Cancel or back answers RESULT_CANCELED with no data.
 */
public class EditImageActivity extends Activity {

	/**
	 * Shows mPhoto with the view's fit-centre matrix; setCrop reads that matrix to place the
	 * frame.
	 */
	private ImageView imageView;
	private View cropFrame;
	private Bitmap mPhoto;
	// The crop square, in bitmap pixels.
	private float cropLeft, cropTop, cropSize;
	/**
	 * Last touch position in view pixels. Every event updates it, so each move is measured from
	 * the event before.
	 */
	private float lastX, lastY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_image);
		imageView = (ImageView) findViewById(R.id.edit_image);
		cropFrame = findViewById(R.id.edit_crop_frame);

		imageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Until setCrop has laid out the frame, its width is 0 and cropSize may be 0. The
				// scale would then be 0 or NaN, so moves are ignored.
				if (cropFrame.getWidth() > 0
						&& event.getAction() == MotionEvent.ACTION_MOVE) {
					// View pixels per bitmap pixel. A 300 px frame over a 600 px crop gives 0.5,
					// so a 10 px drag moves the square 20 bitmap pixels.
					float scale = cropFrame.getWidth() / cropSize;
					setCrop(cropLeft + cropSize / 2 + (event.getX() - lastX) / scale,
							cropTop + cropSize / 2 + (event.getY() - lastY) / scale, cropSize);
				}
				// Recorded on every action, DOWN included, so the first move of a new drag does
				// not jump.
				lastX = event.getX();
				lastY = event.getY();
				// Consuming DOWN is what lets the MOVE events that follow reach this listener.
				return true;
			}
		});
		findViewById(R.id.edit_smaller).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 0.8 and 1.25 undo each other, so smaller then larger gives back the same size
				// unless a clamp hit in between.
				resizeCrop(0.8f);
			}
		});
		findViewById(R.id.edit_larger).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resizeCrop(1.25f);
			}
		});
		findViewById(R.id.edit_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.edit_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});

		new LoadImage().execute(getIntent().getExtras().getString("old_image_path"));
	}

	private void resizeCrop(float factor) {
		// cropSize stays 0 until the image has loaded and been placed. mPhoto is not set before
		// that.
		if (cropSize > 0)
			setCrop(cropLeft + cropSize / 2, cropTop + cropSize / 2, cropSize * factor);
	}

	/**
	 * Keeps the square inside the bitmap and at least a fifth of its short side, then places the
	 * frame over it using the image view's fit-centre matrix.
	 */
	private void setCrop(float centerX, float centerY, float size) {
		int w = mPhoto.getWidth();
		int h = mPhoto.getHeight();
		// Size is clamped between a fifth of the short side and the short side. For a 1000x600
		// bitmap that is 120 to 600.
		cropSize = Math.max(Math.min(size, Math.min(w, h)), Math.min(w, h) / 5f);
		// cropSize is never above w, so w - cropSize is at least 0 and the square stays inside
		// horizontally.
		cropLeft = Math.max(0, Math.min(centerX - cropSize / 2, w - cropSize));
		cropTop = Math.max(0, Math.min(centerY - cropSize / 2, h - cropSize));

		float[] m = new float[9];
		imageView.getImageMatrix().getValues(m);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cropFrame
				.getLayoutParams();
		// Only the scale and translation entries are read. View position = translation + bitmap
		// coordinate × scale.
		lp.leftMargin = Math.round(m[Matrix.MTRANS_X] + cropLeft * m[Matrix.MSCALE_X]);
		lp.topMargin = Math.round(m[Matrix.MTRANS_Y] + cropTop * m[Matrix.MSCALE_Y]);
		// MSCALE_X serves for both sides because fit-centre scales evenly. At least 1 px keeps the
		// frame on screen.
		lp.width = lp.height = Math.max(1, Math.round(cropSize * m[Matrix.MSCALE_X]));
		cropFrame.setLayoutParams(lp);
		cropFrame.setVisibility(View.VISIBLE);
	}

	/**
	 * Written as JPEG at quality 40, as the photo screen saves its images. The file has no EXIF,
	 * so the rotation is already in the pixels.
	 */
	private void saveCrop() {
		// Nothing to crop before the image has loaded.
		if (cropSize == 0)
			return;
		// Truncating non-negative floats only lowers them, so left + size still fits inside the
		// bitmap.
		Bitmap cropped = Bitmap.createBitmap(mPhoto, (int) cropLeft, (int) cropTop,
				(int) cropSize, (int) cropSize);
		try {
			File f = new ImageUtil(this).createImageFile();
			FileOutputStream fo = new FileOutputStream(f);
			cropped.compress(Bitmap.CompressFormat.JPEG, 40, fo);
			fo.close();
			// The caller reads the new file's absolute path from "image_path".
			setResult(RESULT_OK, new Intent().putExtra("image_path", f.getAbsolutePath()));
			finish();
		} catch (IOException e) {
			Log.e("EDIT_IMAGE", "" + e);
			Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Subsampled to the screen and turned upright by its EXIF orientation.
	 */
	private Bitmap decodeSampledBitmapFromFile(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Uses the photo screen's sample-size rule against the display size in pixels.
		options.inSampleSize = ExpressionPhotoActivity.calculateInSampleSize(
				options, dm.widthPixels, dm.heightPixels);
		options.inJustDecodeBounds = false;
		// May be null for a file that cannot be decoded. Null skips the rotation and reaches
		// onPostExecute.
		Bitmap bmp = BitmapFactory.decodeFile(path, options);

		// An IOException here reaches doInBackground, which turns it into null.
		int orientation = new ExifInterface(path).getAttributeInt(
				ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		// Only the three plain rotations are applied. Flipped and transposed orientations count as
		// 0.
		int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
				: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
				: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		if (bmp != null && degrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, true);
		}
		return bmp;
	}

	class LoadImage extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... paths) {
			try {
				// Like the photo screen, a path containing "http" is downloaded.
				if (paths[0].contains("http"))
					return BitmapFactory.decodeStream(new URL(paths[0]).openStream());
				return decodeSampledBitmapFromFile(paths[0]);
			} catch (Exception e) {
				Log.e("EDIT_IMAGE", "" + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result == null) {
				Toast.makeText(EditImageActivity.this, "Could not open the image",
						Toast.LENGTH_SHORT).show();
				// No setResult here, so the caller gets RESULT_CANCELED.
				finish();
				return;
			}
			mPhoto = result;
			imageView.setImageBitmap(mPhoto);
			// Placed after the next layout, when the view's matrix fits the new bitmap.
			imageView.post(new Runnable() {

				@Override
				public void run() {
					// Starts at the full short side, centred. For 800x600 that is a 600 square at
					// left 100, top 0.
					setCrop(mPhoto.getWidth() / 2f, mPhoto.getHeight() / 2f,
							Math.min(mPhoto.getWidth(), mPhoto.getHeight()));
				}
			});
		}
	}
}
