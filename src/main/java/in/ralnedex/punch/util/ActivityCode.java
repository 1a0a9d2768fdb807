/*
 * Request codes that tell apart the activity results of the Twitter, Facebook, Google and share
 * logins.
 */
package in.ralnedex.punch.util;

public class ActivityCode {
	
	 public final static int TWITTER_LOGIN = 0x1100;
	 public final static int FACEBOOK_LOGIN = 0x1111;
	 public final static int GOOGLE_LOGIN = 9000;

	 public final static int REQUEST_CODE_SHARE_LOGIN=1000;

}
