/*
 * Declares a single no-argument onFinish listener callback.
 */
package in.ralnedex.punch.interfaces;

public interface PunchAnimationListener {
	
	 void onFinish();

}
