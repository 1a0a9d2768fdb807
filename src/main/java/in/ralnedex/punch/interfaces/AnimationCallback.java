/*
 * Declares callbacks to play or stop a named animation and to toggle popups.
 */
package in.ralnedex.punch.interfaces;

public interface AnimationCallback {
	
	void playAnimation(String groupName, boolean isCurrent);
	
	void stopAnimation();
	
	void showLoginPopup();
	
	void hideConfiramtionPopup();

}
