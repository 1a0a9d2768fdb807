/*
 * Declares a single no-argument finishLogin callback.
 */
package in.ralnedex.punch.interfaces;

public interface SocialLoginCallback {

	void finishLogin();
}
