/*
 * Keeps process-wide state in public static fields: user and session details, points, location and
 * base URLs. The non-final fields start as null, 0 or false, and any code can read or overwrite
 * them, so all callers see the same values.
 */
package in.ralnedex.punch.util;

import java.util.HashMap;

public class GlobalVariable {

    public static int ACQUIRED_PUNCH_POINTS = 0, AVAILABLE_PUNCH_POINTS = 0;
    /**
     * Shared map of string keys to string values; it starts empty.
     */
    public static HashMap<String, String> POINTS_MAP = new HashMap<String, String>();
    public static String PUNCH_USER_BASE_URL, PUNCH_POST_BASE_URL;
    public static boolean IS_PREFERENCE_SAVED = false;
    public static String network, userId, userName, userLocaiton, userCity, userImageUrl, userEmail,
            SOCIAL_AUTH_TOKEN, PUNCH_CONNECTION, PUNCH_DEVICE_ID, PUNCH_APP_VERSION;
    public static String PUNCH_USER_ID, PUNCH_TITLE, PUNCH_USER_GROUP, PUNCH_USER_IMAGE;
    public static String PUNCH_LONGITUDE, PUNCH_LATITUDE, PUNCH_GEOCODE;
	public static String PUNCH_RESOLUTION;
    /**
     * Fixed integer codes and constants; unlike the fields above, these cannot be reassigned.
     */
    public final static int SETTING = 212;
    public final static int FB_PUBLISH = 565;
    public final static int COUPON_DETAIL = 121;
    public final static int REPORT_COUNT = 0;
    public final static String ADMIN_DEVICE_ID = "352136067657359";
    public static String SHARE_URL = "https://play.google.com/store/apps/details?id=in.ralnedex.ipunch&hl=en";

}
