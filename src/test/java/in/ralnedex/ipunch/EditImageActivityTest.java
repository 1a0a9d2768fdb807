/*
 * Runs the image editor twice on one intent whose two path extras both name a blank 400x300 JPEG
 * in a temp file. The first run waits for the crop frame, shrinks the crop and saves; it must
 * return OK with an image path whose decoded file is square and narrower than 300 pixels. The
 * second run cancels; it must return CANCELED with no result intent and be finishing.
 */
package in.ralnedex.ipunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The crop step of a new post: Save answers a smaller square photo, Cancel answers nothing. */
@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {

	@Test
	public void saveAnswersTheCroppedPhotoAndCancelAnswersNothing() throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// The bitmap is only there to give the editor a decodable file; 300 is its short side,
			// the bound the width assertion below checks against.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Both extras name the same file, and the cancelled run below reuses this intent
		// unchanged.
		Intent intent = new Intent().putExtra("full_image_path", photo.getPath())
				.putExtra("old_image_path", photo.getPath());

		Activity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
		TestBackend.await(() -> editor.findViewById(R.id.edit_crop_frame).isShown());
		editor.findViewById(R.id.edit_smaller).performClick();
		editor.findViewById(R.id.edit_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		Bitmap cropped = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra("image_path"));
		assertEquals(cropped.getWidth(), cropped.getHeight());
		assertTrue(cropped.getWidth() < 300);

		Activity cancelled = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
		cancelled.findViewById(R.id.edit_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertNull(shadowOf(cancelled).getResultIntent());
		assertTrue(cancelled.isFinishing());
	}
}
