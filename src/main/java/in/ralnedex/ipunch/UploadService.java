/*
 * Uploads one image with its form fields on the IntentService worker thread and broadcasts the
 * outcome to receivers in the in.ralnedex.ipunch package. onHandleIntent reads the image path and
 * the user's choices from the intent extras. It adds user and location values from GlobalVariable
 * and a time from the image's metadata, then calls ImageUtil.uploadImage and treats a reply
 * containing "Success" as RESULT_OK. MainApplication.uploadRunning is true while an upload is
 * handled and is cleared in finally, just before publishResults runs on success or failure. On
 * success, publishResults also adds points to GlobalVariable's totals and builds a share text from
 * the reply.
 */
package in.ralnedex.ipunch;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;

import in.ralnedex.punch.image.ImageUtil;
import in.ralnedex.punch.util.GlobalVariable;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends IntentService  {
    public static final String FILENAME = "filename";
	/**
	 * Action of the result broadcast; receivers filter on it.
	 */
	public static final String NOTIFICATION = "in.ralnedex.ipunch.UPLOAD_RESULT";
	public static final String POINTS = "POINTS";
	public static final String RESULT = "result";
	public static final String URL = "urlpath";

	/**
	 * These fields hold the current upload's state. IntentService handles intents one at a time on
	 * one worker thread, so they are not written concurrently.
	 */
	private int result = Activity.RESULT_CANCELED;

	private String the_string_response;

	/**
	 * Non-null only when the starting intent had a "feed" extra; in that case the success
	 * broadcast carries the built feed text.
	 */
	private String feedMessage;
	private String imageExpression;
	private String shareMessage;

    public UploadService() {
        super("UploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    	MainApplication.uploadRunning = true;

        // Gets data from the incoming Intent
        Bundle bundle = intent.getExtras();

        // Get values
    	String imagePath = bundle.getString("image");
    	imageExpression = bundle.getString("imageExpression");
    	shareMessage = bundle.getString("shareMessage");

    	String selectedCityId = bundle.getString("selectedCityId");
		String selectedCityGroup = bundle.getString("selectedCityGroup");
		String selectedAreaId = bundle.getString("selectedAreaId");
		String selectedAreaGroup = bundle.getString("selectedAreaGroup");
		String selectedCategoryId = bundle.getString("selectedCategoryId");
		String selectedCategoryGroup = bundle.getString("selectedCategoryGroup");
		String captionText = bundle.getString("captionText");

		feedMessage = bundle.getString("feed", null);

		// get global values
		HashMap<String,String> para=new HashMap<String, String>();
		para.put("user_id",GlobalVariable.PUNCH_USER_ID);
		para.put("user_group",GlobalVariable.PUNCH_USER_GROUP);

		//image info
		para.put("user_emotion",imageExpression);
		para.put("city_id",selectedCityId);
		para.put("city_group",selectedCityGroup);
		para.put("area_id",selectedAreaId);
		para.put("area_group",selectedAreaGroup);
		para.put("category_id",selectedCategoryId);
		para.put("category_group",selectedCategoryGroup);
		para.put("caption",captionText);

		para.put("latitude",GlobalVariable.PUNCH_LATITUDE);
		para.put("longitude",GlobalVariable.PUNCH_LONGITUDE);
		// Blank when the metadata has no file-modified tag or cannot be read.
		para.put("image_time_taken",getImageCreationTime(imagePath));

		
		
        try 
        {
        	// upload image in background
        	the_string_response = ImageUtil.uploadImage(imagePath,para);
        	// Prefixing "" turns a null reply into the text "null", so contains() cannot throw and
        	// a null reply counts as a failure.
        	the_string_response = "" +the_string_response;
        	if(the_string_response.contains("Success"))
        	{
        		result = Activity.RESULT_OK;
        	}
        	else
        	{
        		result = Activity.RESULT_CANCELED;
        	}
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            // A failed upload reports failure, not the result and reply of an earlier upload.
            result = Activity.RESULT_CANCELED;
            the_string_response = null;
        } 
        finally
        {
        	MainApplication.uploadRunning = false;
            publishResults(the_string_response, result);
        }   
    }

	/**
	 * Reads the file's metadata with the metadata-extractor library. Returns the description of
	 * the last tag named "File Modified Date", compared ignoring case, or an empty string if no
	 * such tag exists or reading fails. The string concatenation turns a null path into the file
	 * name "null".
	 */
	private String getImageCreationTime(String contentURI){

		File file	=	new File(""+contentURI);


		Log.e( "contentURI", "file contentURI@ : " + contentURI );
		Date lastModDate = new Date(file.lastModified());

		Log.e( "date", " File last modified @ : "+ lastModDate.toString());

	    String creationtime = "";
	    try{
	    	Metadata metadata = ImageMetadataReader.readMetadata(file);
		    for (Directory directory : metadata.getDirectories()) {
		    	Log.d("LOG", "file Directory: " + directory.getName());
		        for (String error : directory.getErrors()) {
		        	Log.d("LOG", ">file error: " + error);
		        }
		        for (Tag tag : directory.getTags()) {
		        	String tagName = tag.getTagName();
		        	Log.d("LOG", ">file tag: " + tag.getTagName() + " = " + tag.getDescription());
		        	if(tagName.equalsIgnoreCase("File Modified Date")){
		        		creationtime = tag.getDescription();
		        	}
		        	
		        }
		    }
	    }catch(ImageProcessingException e){
	    	e.printStackTrace();
	    }catch(IOException ioe){
	    	ioe.printStackTrace();
	    }
	    return creationtime;
	} 

    /**
     * Always puts RESULT and "message" on the broadcast; POINTS, and feed when it was requested,
     * are added only on success.
     */
    private void publishResults(String message, int result) 
    {
    	System.out.println("publishResults:"+message+","+result);

        Intent intent = new Intent(NOTIFICATION);
        // setPackage limits delivery of the broadcast to receivers in the in.ralnedex.ipunch
        // package.
        intent.setPackage("in.ralnedex.ipunch");

        if(result == Activity.RESULT_OK)
        {
        	// Points earned are the sum of the "photo_upload" and "reaction_point_user" entries;
        	// parseInt throws if either entry is missing or not a number.
        	int resultPoints = Integer
					.parseInt(GlobalVariable.POINTS_MAP
							.get("photo_upload"));
	        resultPoints += Integer
					.parseInt(GlobalVariable.POINTS_MAP
							.get("reaction_point_user"));

			// For entries 10 and 5, resultPoints is 15. The broadcast then reports the old
			// available total plus 15, ACQUIRED grows by 15, and the stored available total grows
			// by 15 + 60 = 75.
			int available = GlobalVariable.AVAILABLE_PUNCH_POINTS+resultPoints;
			GlobalVariable.ACQUIRED_PUNCH_POINTS += resultPoints;

			int availablePoints = GlobalVariable.AVAILABLE_PUNCH_POINTS+((resultPoints)+(resultPoints*4));
			GlobalVariable.AVAILABLE_PUNCH_POINTS =	availablePoints;

			// Creating share message
			String shareImage = "image_url";
	        // Without a reply, shareImage keeps the text "image_url". A JSON reply with no "image"
	        // key gives an empty string from optString, and a reply that is not JSON keeps the
	        // default.
	        if(message != null)
	        {
				try {
					JSONObject jsonobject = new JSONObject(message);
					shareImage = jsonobject.optString("image");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	        // Parts of the share text are joined with "<>" separators, ending with the image and
	        // GlobalVariable.SHARE_URL.
	        String feed = shareMessage+"<>iPunch.in<>Make a difference<>Unveil the mystery behind and join the force soon.<>"+shareImage+"<>"+GlobalVariable.SHARE_URL;
	        
	        // passing data back
	        intent.putExtra(POINTS, available);
	        if(feedMessage != null)
	        	intent.putExtra("feed", feed);
	        
			System.out.println("publishResults:POINTS:"+available);
			System.out.println("publishResults:RESULT:"+RESULT);
			System.out.println("publishResults:message:"+message);
			System.out.println("publishResults:feedMessage:"+feedMessage);
			System.out.println("publishResults:feed:"+feed);
        }
        intent.putExtra(RESULT, result);
        intent.putExtra("message", message);
        sendBroadcast(intent);
    }


	/**
	 * Defers to IntentService, which queues the intent for onHandleIntent.
	 */
	@Override
	  public int onStartCommand(Intent intent, int flags, int startId) {
	    return super.onStartCommand(intent,flags,startId);
	  }
	
}
