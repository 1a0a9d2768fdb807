/*
 * Builds an album directory under the device's external storage root and logs a path.
 */
package in.ralnedex.punch.image;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {
	private static final String CAMERA_DIR = "/dcim/";

	@Override
	public File getAlbumStorageDir(String albumName) {		
		// albumName is appended to the absolute storage path with no separator added, so a name
		// like "/Punch" yields <root>/Punch.
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + albumName);
		Log.e("PUNCH_IMAGE",Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
		return mediaStorageDir;
	}
}
