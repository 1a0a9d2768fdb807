/*
 * Declares the abstract contract that maps an album name to a File directory.
 */
package in.ralnedex.punch.image;

import java.io.File;

public abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
