/*
 * Wraps a Google Analytics EasyTracker obtained for an activity and sends screen views and event
 * hits through it.
 */
package in.ralnedex.punch.util;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class RalnedexGoogleAnalyticTracker {
	
	Activity context;
	EasyTracker mGaTracker;
	String pagepath="";
	
	public RalnedexGoogleAnalyticTracker(Activity context){
		this.context=context;
		mGaTracker=EasyTracker.getInstance(context);
	}
	
	public void stopTracker(Activity activity){
		mGaTracker.activityStop(activity);
	}
	
	/**
	 * Sets the screen name "&cd", sends an app-view hit and then clears it, so later hits do not
	 * carry that name. Any exception is printed and not rethrown.
	 */
	public void trackAnalytics(String screenName){
		System.out.println("screenName-->"+screenName);
		try{
			mGaTracker.set("&cd", screenName);
			mGaTracker.send(MapBuilder.createAppView().build());
			mGaTracker.set("&cd", null);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Method to track event hit
	 * **/
	public void trackAnalytics(String category, String action,String lable,long value){
		mGaTracker.send(MapBuilder.createEvent(category,action, lable, value).build());
	}
}
