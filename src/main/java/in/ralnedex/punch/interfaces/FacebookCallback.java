/*
 * Declares a single no-argument callback named facebookLogin.
 */
package in.ralnedex.punch.interfaces;

public interface FacebookCallback {
	
	void facebookLogin();

}
