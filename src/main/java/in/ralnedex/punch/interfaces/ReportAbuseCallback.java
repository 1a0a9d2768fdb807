/*
 * Declares callbacks taking cartoon and user ids to report or remove abuse.
 */
package in.ralnedex.punch.interfaces;

public interface ReportAbuseCallback {
	
	void reportedAbuse(String cartoonId, String userId);
	
	void removeAbuse(String cartoonId, String userId);

}
