/*
 * Turns each incoming push message into a system notification. onMessage reads the message, img
 * and type extras and picks the screen to open by type: a user profile, a post detail page, or the
 * splash screen. It wraps that intent in a PendingIntent whose request code is the notification ID
 * hashed from id and group. If an image URL is present, getBitmapFromURL downloads it before
 * posting, and the call blocks until the download ends. id and group are instance fields, so
 * messages of other types reuse the values left by an earlier message handled by the same
 * instance.
 */
package in.ralnedex.ipunch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GCMIntentService extends GCMBaseIntentService {

	public static final String senderID = "YOUR_GCM_SENDER_ID";
	public static String TAG = GCMIntentService.class.getSimpleName();
	private static int count = 0;
	/**
	 * Both start at "0", so a first message of another type is keyed as "0/0".
	 */
	private String id = "0", group = "0";

	/**
	 * Hands the sender ID to GCMBaseIntentService, which uses it when registering.
	 */
	public GCMIntentService() {

		super(senderID);
	}

	@Override
	protected void onError(Context arg0, String arg1) {

	}

	@Override
	protected void onMessage(Context ctxt, Intent message) {
		try {

			NotificationManager notificationManager;
			String msg = message.getStringExtra("message");
			String imageUrl = message.getStringExtra("img");
			String type = message.getStringExtra("type");
			if (imageUrl != null)
				imageUrl = imageUrl.trim();

			Intent notificationIntent;
			// type must be present. A missing type throws NullPointerException here, the catch
			// below only prints it, and no notification appears.
			if (type.equals("profile")) {

				id = message.getStringExtra("id");
				group = message.getStringExtra("group");

				notificationIntent = new Intent(ctxt,
						OtherUserProfileActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("searchtype", "profile");
				bundle.putString("id", id);
				bundle.putString("group", group);
				bundle.putBoolean("notification", true);
				notificationIntent.putExtras(bundle);

			} else if (type.equals("action_page") || type.equals("detail_page")) {

				id = message.getStringExtra("id");
				group = message.getStringExtra("group");

				notificationIntent = new Intent(ctxt, PostDetailsActivity.class);
				notificationIntent.putExtra("page_no", 0);
				notificationIntent.putExtra("id", id);
				notificationIntent.putExtra("image", imageUrl);
				notificationIntent.putExtra("group", group);
				notificationIntent.putExtra("type", type);
				notificationIntent.putExtra("notification", true);
			} else {
				notificationIntent = new Intent(ctxt,
						NewSplashActivity.class);
			}

			// The id and group strings are joined with a separator and hashed into the notification
			// ID, e.g. "12/3"; equal pairs replace each other's notification.
			String nId = "" + id + "/" + group;

			int notificationId = nId.hashCode();
			// Using notificationId as the request code keeps PendingIntents for different id/group
			// pairs apart. With flags 0, an existing PendingIntent with the same code and an equal
			// intent is reused, with its old extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(ctxt,
					notificationId, notificationIntent, 0);
			notificationManager = (NotificationManager) ctxt
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// Each setDefaults call replaces the previous value, so the builder keeps only the
			// last one. The sound, vibrate and lights flags are ORed into the built notification
			// below.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("Rewards.example").setContentText(msg)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setDefaults(Notification.DEFAULT_VIBRATE)
					.setDefaults(Notification.DEFAULT_LIGHTS)
					.setDefaults(16)
					.setAutoCancel(true).setContentIntent(pendingIntent);

			// A large icon is set only for a non-empty trimmed URL, and it is null if the download
			// failed.
			if (imageUrl != null && imageUrl.length() > 0) {
				mBuilder.setLargeIcon(getBitmapFromURL(imageUrl));
			}

			// BigTextStyle lets a long message expand past one line in the tray.
			mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

			Notification note = mBuilder.build();
			note.defaults |= Notification.DEFAULT_SOUND;
			note.defaults |= Notification.DEFAULT_VIBRATE;
			note.defaults |= Notification.DEFAULT_LIGHTS;

			// Posting with an ID already shown replaces that notification instead of adding
			// another.
			notificationManager.notify(notificationId, note);

		} catch (Exception e) {

			System.out.println("---------------> " + e.toString());

		}
	}

	@Override
	protected void onRegistered(Context arg0, String arg1) {

	}

	@Override
	protected void onUnregistered(Context arg0, String arg1) {

	}

	// Get image to show in notification tray
	public Bitmap getBitmapFromURL(String src) {

		// Returns null when opening, connecting or reading throws IOException. A malformed URL is
		// also an IOException, so it also gives null.
		Bitmap bitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// Opens a GET connection to the given URL
	private void executeReq(URL urlObject) throws IOException {

		HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
		// Both timeouts are in milliseconds: 100 seconds to read and 150 seconds to connect.
		conn.setReadTimeout(100000);
		conn.setConnectTimeout(150000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();

	}
}
