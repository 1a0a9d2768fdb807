/*
 * Runs real activities and services under Robolectric against TestBackend. openMyWorld and signIn
 * prepare a logged-out session and a login. Each test then walks through the screens by clicking
 * views, feeding activity results back by hand, and waiting on asynchronous work with
 * TestBackend.await. The tests depend on shared statics, GlobalVariable.PUNCH_USER_ID and
 * MainApplication.uploadRunning, which each test sets before building its screens.
 */
package in.ralnedex.ipunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Scanner;

import javax.imageio.ImageIO;

import in.ralnedex.punch.util.GlobalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: from MY WORLD's "+" (logging in first) a photo is picked, cropped, described, uploaded and shared. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostTest {

	/** The splash registers the device and, preferences saved, opens MY WORLD logged out. */
	static Activity openMyWorld(String deviceId) {
		// Order matters here: the splash is built only after the backend is running and has been
		// given the device id.
		TestBackend.start();
		TestBackend.newDevice(deviceId);
		// commit writes synchronously, so the flag is stored before the splash reads the
		// preferences.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("PUNCH_ISPREFSAVED", true).commit();
		// Cleared so that the session starts logged out.
		GlobalVariable.PUNCH_USER_ID = null;
		final Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
		// The splash starts the next screen asynchronously, so the test waits until a started
		// intent exists before taking it.
		TestBackend.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		shadowOf(splash).clearNextStartedActivities();
		// Robolectric does not launch started activities itself, so the captured intent is
		// replayed into a new FirstMainPageActivity.
		return Robolectric.buildActivity(FirstMainPageActivity.class, next).setup().get();
	}

	/** Fills in the Facebook stand-in's sign-in dialog (name, e-mail, city) and presses OK. */
	static void signIn(String... fields) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The form is the first child of the dialog's custom frame. Its first three children are
		// the text fields, filled in the order of the arguments, so at least three values are
		// required.
		ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		for (int i = 0; i < 3; i++)
			((EditText) form.getChildAt(i)).setText(fields[i]);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aPhotoGoesUpToTheTimelinesAndTheFeed() throws Exception {
		final Activity main = openMyWorld("358240058000001");
		// While logged out, the new-post button first asks for a login.
		main.findViewById(R.id.timeline_newpost).performClick();
		assertEquals("You have to log in for message posting", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().findViewById(R.id.fb_login).performClick();
		signIn("Asha Rao", "asha@example.org", "Bangalore");
		// After the login the screen starts a picker for a result, and the test waits for that
		// request.
		TestBackend.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);

		// 40x20 pixels, EXIF orientation 5: shown turned by 270 degrees
		File photo = File.createTempFile("shot", ".jpg");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "5");
		exif.saveAttributes();
		// The picker result is handed back by hand, with the photo's file uri as its data.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		// Permission and a GPS fix are set before the post screen is built, so its location lookup
		// finds latitude 12.935, which the timeline must contain later.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(12.935);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		final Activity post = Robolectric.buildActivity(ExpressionPhotoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		final ImageView image = post.findViewById(R.id.expression_camera);
		TestBackend.await(() -> image.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Orientation 5 swaps width and height, so the stored 40x20 image is shown as 20x40.
		assertEquals("20x40", shown.getWidth() + "x" + shown.getHeight());

		post.findViewById(R.id.crop).performClick();
		// The crop screen is started for a result; its result code and intent are handed back to
		// the post screen by hand.
		IntentForResult crop = shadowOf(post).getNextStartedActivityForResult();
		final Activity edit = Robolectric.buildActivity(EditImageActivity.class, crop.intent).setup().get();
		// Save is pressed only after the crop frame is visible.
		TestBackend.await(() -> edit.findViewById(R.id.edit_crop_frame).getVisibility() == View.VISIBLE);
		edit.findViewById(R.id.edit_save).performClick();
		shadowOf(post).receiveResult(crop.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

		final ListView categories = post.findViewById(R.id.photo_category_layout);
		final ListView cities = post.findViewById(R.id.photo_city_layout), areas = post.findViewById(R.id.photo_area_layout);
		// The category and city lists load asynchronously, and the area list fills only after a
		// city has been chosen.
		TestBackend.await(() -> categories.getAdapter() != null && cities.getAdapter() != null);
		categories.performItemClick(null, 0, 0); // Civic Issues
		GridView expressions = post.findViewById(R.id.expression_grid);
		// The second expression's view is built directly from the grid's adapter, and its image is
		// clicked.
		expressions.getAdapter().getView(1, null, expressions).findViewById(R.id.image).performClick(); // horn
		cities.performItemClick(null, 0, 0); // Bangalore
		TestBackend.await(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 0);
		areas.performItemClick(null, 0, 0); // Koramangala

		EditText caption = post.findViewById(R.id.photo_share_message);
		// 101 characters, one over the limit: new char[101] holds only '\0', and each one is
		// replaced by 'x'.
		caption.setText(new String(new char[101]).replace('\0', 'x'));
		post.findViewById(R.id.post).performClick();
		assertEquals("You can enter maximum 100 character only", ShadowToast.getTextOfLatestToast());
		// A rejected post must not start the upload service.
		assertNull(shadowOf(post).peekNextStartedService());

		caption.setText("Potholes on 80 Feet Road");
		post.findViewById(R.id.check_share).performClick();
		post.findViewById(R.id.post).performClick();
		// The upload intent is kept and reused further down for the failing runs.
		Intent upload = shadowOf(post).getNextStartedService();

		// Robolectric does not start services itself; the controller runs create and then
		// startCommand, whose second argument is the start id.
		ServiceController<UploadService> service = Robolectric.buildService(UploadService.class, upload).create();
		service.startCommand(0, 1);
		// A successful upload shows two toasts: the latest is awaited and the earlier one is found
		// in the toast history.
		TestBackend.await(() -> "Published successfully.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("Upload complete."));
		// Reads the whole timeline body, because the \A delimiter makes next() return everything
		// at once.
		String timeline = new Scanner(new URL(GlobalVariable.PUNCH_POST_BASE_URL + "post/globaltimeline")
				.openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(timeline, timeline.contains("\"caption\":\"Potholes on 80 Feet Road\""));
		assertTrue(timeline, timeline.contains("\"latitude\":\"12.935\""));

		// a failed upload is told
		upload.removeExtra("selectedCategoryId");
		// Same intent without the category extra, run on a new service with start id 2.
		Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 2);
		TestBackend.await(() -> "Upload failed".equals(ShadowToast.getTextOfLatestToast()));

		// so is a failed one queued in the service after the good one: its photo is gone
		ShadowToast.reset();
		// Toasts were reset just before this, so the awaited text can only come from this run: the
		// same service with start id 3 and a photo path naming a file that does not exist.
		service.withIntent(new Intent(upload).putExtra("image", photo.getPath() + ".gone")).startCommand(0, 3);
		TestBackend.await(() -> "Upload failed".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theGalleryGridOpensAPhotoAndACancelledCameraNothing() {
		// One image row is added to the media store; the grid shows it after the camera tile,
		// hence the count of 2.
		ContentValues photo = new ContentValues();
		photo.put(MediaStore.Images.Media.DISPLAY_NAME, "road.jpg");
		photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		final Activity take = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
		final GridView grid = take.findViewById(R.id.takephoto_grid);
		TestBackend.await(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());

		grid.performItemClick(null, 0, 0); // the camera tile, then the camera is cancelled
		IntentForResult camera = shadowOf(take).getNextStartedActivityForResult();
		shadowOf(take).clearNextStartedActivities();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A cancelled camera must lead to no further activity start.
		shadowOf(take).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(take).getNextStartedActivity());

		// Position 1 is the inserted photo, and the image_path passed on must contain its display
		// name.
		grid.performItemClick(null, 1, 1);
		String picked = shadowOf(take).getNextStartedActivity().getStringExtra("image_path");
		assertTrue(picked, picked.contains("/road"));
	}

	@Test
	public void theUploadsResultNotAnSmsFreesThePostButton() {
		// Set before MY WORLD is built, so the screen starts with the post button unclickable.
		MainApplication.uploadRunning = true;
		final Activity main = openMyWorld("358240058000003");
		View newpost = main.findViewById(R.id.timeline_newpost);
		assertFalse(newpost.isClickable());
		// An SMS broadcast is sent and the main looper drained, to check that an unrelated
		// broadcast leaves the button disabled.
		main.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(newpost.isClickable());

		// An intent carrying only a caption makes the upload fail, and the button must be
		// clickable again once the failure toast has shown.
		Robolectric.buildService(UploadService.class, new Intent().putExtra("captionText", "x")).create()
				.startCommand(0, 1);
		TestBackend.await(() -> "Upload failed".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(newpost.isClickable());
	}
}
