package in.ralnedex.punch.image;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import in.ralnedex.ipunch.MainApplication;
import in.ralnedex.punch.util.GlobalUrls;
import in.ralnedex.punch.util.GlobalVariable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks a photo from the gallery or the camera, keeps it as a local file and uploads it.
 */
public class ImageUtil {

	private static final String ALBUM_NAME = "/punch";
	private static final String BOUNDARY = "----punchupload";
	/**
	 * The camera target of the last openImageIntent, read back when the camera answers.
	 */
	static Uri outputFileUri;
	private Activity activity;

	public ImageUtil(Activity activity) {
		this.activity = activity;
	}

	public File createImageFile() throws IOException {
		// The timestamp only prefixes the name. createTempFile adds its own unique part, so two
		// shots in the same second get different files.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File albumDir = activity.getCacheDir();
		// Falls back to the app cache dir when external storage is not mounted. Only the external
		// album dir is created here.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			albumDir = new BaseAlbumDirFactory().getAlbumStorageDir(ALBUM_NAME);
			albumDir.mkdirs();
		}
		return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", albumDir);
	}

	/**
	 * Starts the camera and returns the path it will write, or null if it cannot start.
	 */
	public String openCamera() {
		try {
			File f = createImageFile();
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full-size photo to this file rather than
			// returning a thumbnail in the result.
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			activity.startActivityForResult(i, MainApplication.RESULT_LOAD_IMAGE);
			return f.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void openImageIntent(Fragment f) {
		f.startActivityForResult(chooser(f.getActivity()), MainApplication.RESULT_LOAD_IMAGE);
	}

	public static void openImageIntent(Activity a) {
		a.startActivityForResult(chooser(a), MainApplication.RESULT_LOAD_IMAGE);
	}

	/**
	 * A gallery pick with one camera intent per camera app, all writing to outputFileUri.
	 */
	private static Intent chooser(Activity a) {
		try {
			// If no file can be made, outputFileUri keeps the value from the previous call.
			outputFileUri = Uri.fromFile(new ImageUtil(a).createImageFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
		List<Intent> cameraIntents = new ArrayList<Intent>();
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// One explicit intent per camera app, so each shows as its own entry beside the gallery
		// apps in the chooser.
		for (ResolveInfo res : a.getPackageManager().queryIntentActivities(capture, 0)) {
			Intent intent = new Intent(capture);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			cameraIntents.add(intent);
		}
		Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
		gallery.setType("image/*");
		Intent chooser = Intent.createChooser(gallery, "Select Source");
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
		return chooser;
	}

	/**
	 * The local path of the picked or shot photo, or null when nothing was picked.
	 */
	public static String onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || requestCode != MainApplication.RESULT_LOAD_IMAGE)
			return null;
		// A camera answer carries no data, no data uri or the capture action. The photo is then in
		// the file chosen when the chooser was built.
		if (data == null || data.getData() == null
				|| MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction()))
			return outputFileUri.getPath();
		return getRealPathFromURI(a, data.getData());
	}

	/**
	 * A file path for the uri; content the media store has no file for is copied to a new file.
	 */
	public static String getRealPathFromURI(Activity a, Uri uri) {
		// A file uri already names a path. Only content uris go through the resolver.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String path = null;
		Cursor cursor = a.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(0);
			cursor.close();
		}
		// No DATA value in the media store: the bytes are copied through the resolver stream into
		// a new image file.
		if (path != null)
			return path;
		try {
			File f = new ImageUtil(a).createImageFile();
			FileOutputStream out = new FileOutputStream(f);
			copy(a.getContentResolver().openInputStream(uri), out);
			out.close();
			return f.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Posts the photo (part "image") and the non-null params as one multipart form and returns
	 * the reply body.
	 */
	public static String uploadImage(String imagePath, HashMap<String, String> params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(GlobalVariable.PUNCH_POST_BASE_URL
				+ GlobalUrls.UPLOAD_IMAGE_URL).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		StringBuilder head = new StringBuilder();
		// Each non-null param becomes its own form-data part ahead of the image part. HashMap
		// iteration decides the order of the parts.
		for (Map.Entry<String, String> p : params.entrySet()) {
			if (p.getValue() != null)
				head.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ p.getKey() + "\"\r\n\r\n" + p.getValue() + "\r\n");
		}
		head.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
				+ new File(imagePath).getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
		// The headers go out as UTF-8 text. The photo bytes follow raw, then the closing boundary
		// ends with two dashes.
		out.write(head.toString().getBytes("UTF-8"));
		copy(new FileInputStream(imagePath), out);
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// getInputStream throws for an HTTP error status, so that IOException reaches the caller
		// instead of a body.
		copy(conn.getInputStream(), body);
		return body.toString("UTF-8");
	}

	/**
	 * Copies in to out and closes in.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// Stops at end of stream. out stays open for the caller to write more or close.
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		in.close();
	}
}
