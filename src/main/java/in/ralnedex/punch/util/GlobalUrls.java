package in.ralnedex.punch.util;

/**
 * Holds the server base address and the endpoint paths used by the app's requests. Each path is
 * relative and has no leading slash, while the default base ends in a slash.
 */
public class GlobalUrls {

    /**
     * The base can be overridden with the system property "ipunch.url_base"; otherwise the default
     * address is used.
     */
    public final static String URL_BASE = System.getProperty("ipunch.url_base", "http://203.0.113.10:1337/");
    public final static String UPLOAD_IMAGE_URL = "post";
    public final static String GET_GLOBAL_TIMELINE = "post/globaltimeline";
    public final static String POST_EXPRESSION = "post/expressions";
    public final static String GET_TIMELINE_DETAIL = "post/timeline";
    public final static String LOCATION = "location";
    public final static String LOCATION_BY_CITY = "location/units/groupby/true";
    public final static String POST_DETAIL = "post/details";
    public final static String PARTNER_URL = "partners";
    public final static String REWARDS = "reward";
    public final static String FOLLOW = "user/follow";
    public final static String CATEGORY = "category";
    public final static String UNFOLLOW = "user/unfollow";
    public final static String USER = "user";
    public final static String NOTIFICATION_REGISTRATION = "user/devicedetails";
    public final static String MY_PROFILE = "user/getMyProfile";
    public final static String USER_ACTIVITY = "user/activity";
    public final static String USER_NETWORK = "user/networks";
    public final static String OTHER_PROFILE = "user/getUserProfile";
    /**
     * Unlike the other entries, this is a full absolute address that does not use URL_BASE.
     */
    public final static String LOGO_IMAGE = "http://203.0.113.10/web/iPunch_launcher.png";
    public final static String GET_URL_BASE = "system";
    public final static String CLAIMED_REWARD = "user/claimedrewards";
    public final static String PUNCH_EXPRESSED_USER = "post/expressedusers";
    public final static String REWARD_DETAIL = "reward/details";

}
