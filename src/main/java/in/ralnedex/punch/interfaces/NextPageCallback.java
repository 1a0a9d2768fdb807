/*
 * Declares a single no-argument dismiss callback.
 */
package in.ralnedex.punch.interfaces;

public interface NextPageCallback {
	
	void dismiss();

}
