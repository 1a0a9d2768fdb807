package in.ralnedex.ipunch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import in.ralnedex.ipunch.facebookhelper.Feed;
import in.ralnedex.ipunch.facebookhelper.Profile;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * this is a singleton class implementation of simple facebook
 */
public class SimpleFacebook {
	
	/**
	 * Callbacks for login(); each is invoked only when a listener was set.
	 */
	public interface OnLoginListener{
		/**
		 * this function will be called when login process started
		 */
		public void onLoading();
		
		/**
		 * this function will be called when login process is failed
		 * @param reason
		 */
		public void onFail(String reason);
		
		/**
		 * this function will be called when an exception occurs
		 * @param throwable
		 */
		public void onException(Throwable throwable);
		
		/**
		 * this function will be called when login process is done and complete
		 * @param profile
		 */
		public void onLogin(Profile profile);
	}
	
	/**
	 * Callbacks for publish(); onComplete receives the id returned by the feed post, which may be
	 * null if the response had none.
	 */
	public interface OnPublishListener{
		/**
		 * this function will be called when publish process started
		 */
		public void onLoading();
		
		/**
		 * this function will be called when publish process failed
		 * @param reason
		 */
		public void onFail(String reason);
		
		/**
		 * this function will be called when an exception occurs
		 * @param throwable
		 */
		public void onException(Throwable throwable);
		
		/**
		 * this function will be called when publish process completed
		 * @param postId
		 */
		public void onComplete(String postId);
	}
	
	protected static final String TAG = "FACEBOOK";
	private static Activity mActivity;
	private static SimpleFacebook mInstance=null; 
	private OnLoginListener mOnLoginListener;
	private OnPublishListener mOnPublishListener;
	private Profile profile;
	private Feed feed=null;
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	private SimpleFacebook(){}
	
	/**
	 * Posts the stored feed to the user's feed; does nothing when no feed was given to publish()
	 * first.
	 */
	public void publishNow(Session session) {
		if(feed!=null){
			final Bundle postParams = feed.getBundle();
			Request.Callback callback= new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					Log.e(TAG,"POST"+response);
					String postId = null;
					try {
						// A missing graph object or id is only logged, leaving postId null; the
						// error check below then decides between onFail and onComplete.
						postId = response.getGraphObject().getInnerJSONObject().getString("id");
					} catch (Exception e) {
						Log.i(TAG, "JSON error "+ e.getMessage());
					}
					FacebookRequestError error = response.getError();
					// The request still runs when no listener is set; only the reporting is
					// skipped.
					if (mOnPublishListener == null) {
						return;
					}
					if (error != null) {
						mOnPublishListener.onFail(error.getErrorMessage());
					} else {
						mOnPublishListener.onComplete(postId);
					}
				}
			};
			Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
	}

	/**
	 * this function creates the singleton instance if needed and stores the activity
	 * @param activity
	 */
	public static void initialize(Activity activity){
		if(mInstance==null)
			mInstance=new SimpleFacebook();
		// The activity is kept in a static field and replaced on each call, so later session calls
		// use whichever activity initialized last.
		mActivity=activity;
	}
	
	/**
	 * this function returns a singleton instance of the class
	 * @param activity
	 * @return
	 */
	public static SimpleFacebook getInstance(Activity activity){
		if(mInstance==null)
			mInstance=new SimpleFacebook();
		mActivity=activity;
		return mInstance;
	}
	
	/**
	 * this function returns a singleton instance of the class
	 * @return
	 */
	public static SimpleFacebook getInstance(){
		return mInstance;
	}
	
	/**
	 * this function returns if user is loged in or not, true if login exits else false
	 * @return boolean
	 */
	public boolean isLogin(){
		Session session=Session.getActiveSession();
		if(session==null){
			// Falls back to a session restored from the token cache, which opens it without
			// showing login UI.
			session=Session.openActiveSessionFromCache(mActivity);
		}
		if(session!=null && session.isOpened()){
			return true;
		}
		return false;
	}
	
	/**
	 * this function will publish the feed to facebook, this requires login to be done in prior
	 * @param feed
	 * @param onPublishListener
	 */
	public void publish(Feed feed,OnPublishListener onPublishListener){
		this.mOnPublishListener=onPublishListener;
		this.feed=feed;
		if(mOnPublishListener!=null){
			mOnPublishListener.onLoading();
		}
		Session session=Session.getActiveSession();
		if(session==null){
			session=Session.openActiveSessionFromCache(mActivity);
		}
		if(session!=null ){
			List<String> permissions = session.getPermissions();
			// publish_actions must already be granted; otherwise new publish permissions are
			// requested and publishCallback posts once the session changes.
			if(!isSubsetOf(PERMISSIONS, permissions)){
				pendingPublishReauthorization=true;
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, PERMISSIONS).setCallback(publishCallback);
				try {
					session.requestNewPublishPermissions(newPermissionsRequest); 
				} catch (Exception e) {
					e.printStackTrace();
					if(mOnPublishListener!=null){
						mOnPublishListener.onException(e);
					}
				}
			}else{
				// Permission already present, so the feed is posted right away with the current
				// session.
				publishNow(session);
			}
		}else{
			if(mOnPublishListener!=null){
				mOnPublishListener.onFail("Session Not Open");
			}
		}
	}
	
	/**
	 * this function returns an access token
	 * @return String
	 */
	public String getAccessToken(){
		Session session=Session.getActiveSession();
		if(session!=null){
			return session.getAccessToken();
		}
		return null;
	}
	
	/**
	 * this function opens a session for reading and reports the result to the listener
	 * @param onLoginListener
	 */
	public void login(OnLoginListener onLoginListener){
		this.mOnLoginListener=onLoginListener;
		openActiveSession(mActivity, true, statusCallback);
	}
	
	/**
	 * Runs on every state change of the permission request and posts each time, including when the
	 * user declines.
	 */
	private Session.StatusCallback publishCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			publishNow(session);
		}
	};
	
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(final Session session, SessionState state, Exception exception) {
			// Once open, the user's profile is fetched and handed to onLogin; a null user is
			// reported as a failure.
			if (session.isOpened()) {
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser me, Response response) {
						if (me != null) {
							profile=Profile.create(response);
								if(mOnLoginListener != null){
									mOnLoginListener.onLogin(profile);
								}
						} else {
							if(mOnLoginListener != null){
								mOnLoginListener.onFail("Failed to fetch the user information");
							}
						}
					}
				}).executeAsync();
			} else if(exception!=null && mOnLoginListener!=null){
				mOnLoginListener.onException(exception);
			}else if(state == SessionState.CLOSED_LOGIN_FAILED){
				// Only a failed login is reported; states on the way to opened are not.
				Log.e(TAG,"Session not opened");
				if(mOnLoginListener!=null){
					mOnLoginListener.onFail("Session not opened");
				}
			}
		}
	};

	/**
	 * Builds a fresh session and opens it for reading when a cached token exists or login UI is
	 * allowed; returns null otherwise.
	 */
	private static Session openActiveSession(Activity activity, boolean allowLoginUI, Session.StatusCallback callback) {
		Session.OpenRequest openRequest = new Session.OpenRequest(activity);
		openRequest.setCallback(callback);
		Session session = new Session.Builder(activity).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
			Session.setActiveSession(session);
			session.openForRead(openRequest);
			return session;
		}
		return null;
	}
	
	private boolean pendingPublishReauthorization = false;
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";

	/**
	 * True when every item of subset is in superset; an empty subset always passes.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Must be called from the host activity's onActivityResult so the login and permission dialogs
	 * can finish the active session.
	 */
	public void onActivityResult(Activity mActivity,int requestCode, int resultCode, Intent data) {
		if(Session.getActiveSession()!=null){
			Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode, data);
		}
	}
	
	public Profile getProfile(){
		return profile;
	}
	
}
