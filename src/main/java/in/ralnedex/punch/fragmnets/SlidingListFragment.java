/*
 * Builds the sliding side menu: a profile header filled from GlobalVariable fields and a list
 * whose rows open screens, share the app or show a rating prompt. populateUI picks between a
 * logged-out sync panel with a Facebook login button and a logged-in header that finishLogin fills
 * and wires to the profile screen. Row clicks build a fragment, mark the row in
 * SlidingListAdapter, send an analytics event and hand the fragment to FirstMainPageActivity.
 * Facebook login runs through the shared MainApplication.mSimpleFacebook and mOnLoginListener, and
 * the shareOnFacebook flag carries a pending share across that login. onAttach must run before the
 * views are used, because it sets mActivity, aQuery and easyTracker.
 */
package in.ralnedex.punch.fragmnets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import in.ralnedex.ipunch.FirstMainPageActivity;
import in.ralnedex.ipunch.MainApplication;
import in.ralnedex.ipunch.R;
import in.ralnedex.ipunch.SimpleFacebook;
import in.ralnedex.ipunch.facebookhelper.Profile;
import in.ralnedex.punch.adapter.SlidingListAdapter;
import in.ralnedex.punch.interfaces.FacebookCallback;
import in.ralnedex.punch.interfaces.SocialLoginCallback;
import in.ralnedex.punch.socialnetworking.MyLoginPopup;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalVariable;

/**
 * The fragment passes itself to MyLoginPopup as both the SocialLoginCallback and the
 * FacebookCallback, so the popup can call back into finishLogin and facebookLogin.
 */
public class SlidingListFragment extends ListFragment implements
		SocialLoginCallback, FacebookCallback {
	/**
	 * Created in onActivityCreated; setSelected on it is how a clicked row is highlighted.
	 */
	private SlidingListAdapter adapter;
	TextView userName;
	TextView userCity;
	ImageView userImage;
	private TextView userTitleChar, userTitle;
	private ImageView userTitleLabel;
	private AQuery aQuery;
	private Activity mActivity;
	private Button loginButton;
	TextView logout;
	/**
	 * Assigned only by showDialog; it stays null if that call never succeeded, and hideDialog
	 * swallows the resulting exception.
	 */
	ProgressDialog mProgress;
	View sync,detail;
	public final String APP_PNAME = "in.ralnedex.ipunch";
	private final String APP_TITLE ="iPunch";
	private EasyTracker easyTracker;
	/**
	 * Holds "user" or "reactions" depending on which MyWorldFragment row was last chosen;
	 * switchFragment reads it to decide whether to pop the back stack.
	 */
	private String searchType="user";
	// Share payload: fields separated by "<>"
	String feed=GlobalVariable.userName+" is now the part of a secret crew playing the change. " + "<>" + "iPunch.in" + "<>"
			+ "Make a difference"
			+ "<>" + "Unveil the mystery behind and join the force soon." + "<>" + "http://203.0.113.10/web/iPunch_launcher.png"
			+ "<>" + GlobalVariable.SHARE_URL;
	/**
	 * Set when a share is requested before the user is logged in; mOnLoginListener.onLogin reads
	 * it and clears it after sharing, and a failed login clears it.
	 */
	private boolean shareOnFacebook=false;
	
	/**
	 * A retained instance keeps fields such as shareOnFacebook and searchType when the activity is
	 * recreated; the views are rebuilt in onCreateView and onAttach stores the new activity.
	 */
	public SlidingListFragment() {
		super();
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so nothing is attached here; the caller adds the returned view.
		View vi = inflater.inflate(R.layout.sliding_menu_list, null);
		userImage = (ImageView) vi.findViewById(R.id.user_image_list);
		userName = (TextView) vi.findViewById(R.id.user_name_list);
		userCity = (TextView) vi.findViewById(R.id.user_city_list);
		userTitleChar = (TextView) vi.findViewById(R.id.user_title_char_list);
		userTitle = (TextView) vi.findViewById(R.id.user_title_word_list);
		userTitleLabel = (ImageView) vi.findViewById(R.id.user_label_list);
		sync=vi.findViewById(R.id.sync);
		detail=vi.findViewById(R.id.user_detail);

		// The first character of PUNCH_TITLE is shown on its own and chooses the band background
		// through getTitleBand; a null or empty title leaves these views as the layout defines
		// them.
		if (GlobalVariable.PUNCH_TITLE != null
				&& GlobalVariable.PUNCH_TITLE.length() > 0) {
			userTitleChar.setText(String
					.valueOf(GlobalVariable.PUNCH_TITLE.charAt(0)));
			userTitle.setText(GlobalVariable.PUNCH_TITLE);
			userTitleLabel.setBackgroundResource(GlobalMethod
					.getTitleBand(GlobalVariable.PUNCH_TITLE.charAt(0)));
		}
		logout = (TextView) vi.findViewById(R.id.user_logout_list);
		loginButton = (Button) vi.findViewById(R.id.fb_login);
		// Must come after every findViewById above, because populateUI changes the visibility of
		// logout, detail and sync and wires loginButton.
		populateUI();
		MainApplication.SetFonts(vi);
		return vi;
	}

	/**
	 * Called from onCreateView and again from each onResume, so the header follows the current
	 * login state and its click listeners are set again every time.
	 */
	private void populateUI() {
		if (!GlobalMethod.isLoggedIn()) {
			logout.setVisibility(View.GONE);
			detail.setVisibility(View.GONE);
			sync.setVisibility(View.VISIBLE);

			loginButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					facebookLogin();

				}
			});
		} else {
			logout.setVisibility(View.VISIBLE);
			detail.setVisibility(View.VISIBLE);
			sync.setVisibility(View.GONE);
			// finishLogin already shows logout and detail, hides sync and sets this text and
			// listener; the lines after it repeat that work.
			finishLogin();
			logout.setText("Re-sync Profile");
			logout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Exceptions from building or showing the popup are printed and otherwise
						// ignored, so a failed popup leaves the menu unchanged.
						new MyLoginPopup(mActivity, SlidingListFragment.this,SlidingListFragment.this)
								.showPopUp();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * ProgressDialog.show needs a live activity; any exception is ignored, and mProgress then
	 * keeps its previous value.
	 */
	private void showDialog(){
		try{
			mProgress = ProgressDialog.show(mActivity, "Loading", "fetching data...",true);
		}catch(Exception e){}
	}
	private void hideDialog(){
		try{
			mProgress.hide();
		}catch(Exception e){}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String[] slidingItems = getResources().getStringArray(
				R.array.sliding_item);
		// Each list position handled in onListItemClick matches the index of an entry in the
		// sliding_item string array.
		adapter = new SlidingListAdapter(mActivity, slidingItems);
		setListAdapter(adapter);
	}

	/**
	 * Without a login, every row opens the login popup instead of acting. Only rows that set
	 * newContent lead to a screen change: rows 6 and 8 only share or show the rating dialog. For
	 * example, position 3 builds a RewardFragment with "page_no" set to 0.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Fragment newContent = null;
		if(GlobalMethod.isLoggedIn()){
		switch (position) {
		case 0:
			searchType="user";
			newContent = MyWorldFragment.newInstance("user",
					GlobalVariable.PUNCH_USER_ID,
					GlobalVariable.PUNCH_USER_GROUP,"MY WORLD");

			adapter.setSelected(0);
			// easyTracker comes from onAttach, so this relies on the fragment being attached
			// before any click.
			easyTracker.send(MapBuilder.createEvent("sliding_menu_ui",
					"MyWorldFragment_selected", "HOME", null).build());
			break;
		case 1:
			newContent = new MySearchFragment();
			adapter.setSelected(1);
			easyTracker.send(MapBuilder.createEvent("sliding_menu_ui",
					"CategoryFragemnt_selected", "Categories", null).build());
			break;
		case 2:
			newContent = new BrowseByCity();
			adapter.setSelected(2);
			easyTracker.send(MapBuilder.createEvent("sliding_menu_ui",
					"CityFragemnt_selected", "cities", null).build());
			break;
		case 3:
			newContent = new RewardFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("page_no", 0);
			newContent.setArguments(bundle);

			adapter.setSelected(3);
			easyTracker.send(MapBuilder.createEvent("sliding_menu_ui",
					"MyRewardFragment_selected", "MY REWARDS", null).build());
			break;
		case 4:
			searchType="reactions";
			newContent = MyWorldFragment.newInstance("myreaction",
					GlobalVariable.PUNCH_USER_ID,
					GlobalVariable.PUNCH_USER_GROUP,"MY PUNCHES");

			adapter.setSelected(4);
			easyTracker.send(MapBuilder.createEvent("sliding_menu_ui",
					"MyPunchesFragment_selected", "MY PUNCHES", null).build());
			break;
		case 5:
			newContent = new SettingFragments();

			adapter.setSelected(5);
			break;
		case 6:
			adapter.setSelected(6); 
			// If Facebook is already logged in, the share goes out at once. Otherwise the flag is
			// raised so mOnLoginListener.onLogin shares after a successful login.
			if(MainApplication.mSimpleFacebook.isLogin()){
				GlobalMethod.share(mActivity, feed);
			}else{
				shareOnFacebook=true;
				facebookLogin();
			}
			easyTracker.send(MapBuilder.createEvent("sliding_menu_ui",
					"ShareAppFragment_selected", "SHARE APP", null).build());
			

			break;
		case 7:
			newContent = new OurPartnerFragment();
			adapter.setSelected(7);
			easyTracker.send(MapBuilder.createEvent("sliding_menu_ui",
					"PartnerFragment_selected", "OUR PARTNER", null).build());
			break;
		case 8:
			showRateDialog(mActivity);
			// Only scrolls the list to row 8; adapter.setSelected is not called, so the
			// highlighted row stays as it was.
			this.setSelection(8);
			break;
		}
		}else{
				new MyLoginPopup(mActivity, this,this).showPopUp();
			}
		// Rows that set no fragment never reach switchFragment.
		if (newContent != null)
			switchFragment(newContent);
	}
	
	/**
	 * The dialog is built on mActivity, but the store intent is started from the mContext
	 * argument. The market URI names the package held in APP_PNAME.
	 */
	public void showRateDialog(final Context mContext) {
		final Dialog rateDialog = new Dialog(mActivity,R.style.myDialog);
		rateDialog.setContentView(R.layout.rate_popup);
		Button cancel = (Button) rateDialog.findViewById(R.id.cancel);
		Button rate = (Button) rateDialog.findViewById(R.id.rate);
		rate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + APP_PNAME)));
				rateDialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rateDialog.dismiss();
			}
		});
		rateDialog.show();
	}
	
	
	   /**
	    * Opens a Facebook requests dialog on the active Session. When there is no error but no
	    * "request" id comes back, the result is reported as cancelled, the same as an explicit
	    * cancel.
	    */
	   private void sendRequestDialog() {
			    Bundle params = new Bundle();
			    params.putString("message", "Learn how to make your Android apps social");

			    WebDialog requestsDialog = (
			        new WebDialog.RequestsDialogBuilder(getActivity(),
			            Session.getActiveSession(),
			            params))
			            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

			                @Override
			                public void onComplete(Bundle values,
			                    FacebookException error) {
			                    if (error != null) {
			                        if (error instanceof FacebookOperationCanceledException) {
			                            Toast.makeText(getActivity()
			                                .getApplicationContext(), 
			                                "Request cancelled", 
			                                Toast.LENGTH_SHORT).show();
			                        } else {                
			                            Toast.makeText(getActivity()
			                                .getApplicationContext(), 
			                                "Network Error", 
			                                Toast.LENGTH_SHORT).show();
			                        }
			                    } else {
			                        final String requestId = values.getString("request");
			                        if (requestId != null) {                
			                            Toast.makeText(getActivity()
			                                .getApplicationContext(), 
			                                "Request sent",  
			                                Toast.LENGTH_SHORT).show();
			                        } else {                
			                            Toast.makeText(getActivity()
			                                .getApplicationContext(), 
			                                "Request cancelled", 
			                                Toast.LENGTH_SHORT).show();                     
			                        }
			                    }       
			                }
							})
			                    .build();
			    requestsDialog.show();
			}

	/**
	 * Shows a confirmation that can only be closed through a button. Share refreshes the shared
	 * SimpleFacebook instance; if it is not logged in, it shows progress, starts login and marks
	 * the share as pending for onLogin. Any exception while building the dialog is only logged.
	 */
	private void showShareDialog() {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(
					new ContextThemeWrapper(mActivity, R.style.dialog_light));
			alert.setCancelable(false);
			alert.setTitle("Share");
			alert.setMessage("Spread the word about iPunch");
			alert.setPositiveButton("Share", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					MainApplication.mSimpleFacebook = SimpleFacebook.getInstance(mActivity);
					if(!MainApplication.mSimpleFacebook.isLogin())
					{
						showDialog();
						MainApplication.mSimpleFacebook.login(mOnLoginListener);
						shareOnFacebook=true;
					}
					else{
						GlobalMethod.share(mActivity, feed);
					}	
				}
			});
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.show();
		} catch (Exception e) {
			Log.d("showRetryDialog ", "error  " + e);
		}

	}

	
	
	/**
	 * Does nothing when the fragment is detached or the activity is not both a
	 * SlidingFragmentActivity and a FirstMainPageActivity.
	 */
	private void switchFragment(Fragment fragment) {
		if (mActivity == null)
			return;

		if (mActivity instanceof SlidingFragmentActivity && mActivity instanceof FirstMainPageActivity) {
			FirstMainPageActivity trySliding=(FirstMainPageActivity) mActivity;
			trySliding.switchContent(fragment);
			// Only rows 0 and 4 produce a MyWorldFragment; the back-stack pop follows row 0, which
			// sets searchType to "user", not row 4, which sets "reactions".
			if(fragment instanceof MyWorldFragment && searchType.equals("user")){
				trySliding.popBackStack();
			}
		}
	}
	/**
	 * Each publish stage only shows a toast; failures are also logged under the PUNCH_FACEBOOK
	 * tag.
	 */
	SimpleFacebook.OnPublishListener onPublishListener = new SimpleFacebook.OnPublishListener() {

   	    @Override
   	    public void onException(Throwable throwable) {
   	    	Toast.makeText(mActivity, "Failed to share, try again!", Toast.LENGTH_SHORT).show();
   	        Log.e("PUNCH_FACEBOOK", "Bad thing happened", throwable);
   	    }

   	    @Override
   	    public void onFail(String reason) {
   	    	Toast.makeText(mActivity, "Failed to share, try again!", Toast.LENGTH_SHORT).show();
   	        Log.w("PUNCH_FACEBOOK", "Failed to publish");
   	    }

   	    @Override
   	    public void onLoading() {
   	    	Toast.makeText(mActivity, "Sharing", Toast.LENGTH_SHORT).show();
   	    }

   	    @Override
   	    public void onComplete(String postId) {
   	    	Toast.makeText(mActivity, "Shared successfully", Toast.LENGTH_SHORT).show();
   	        
   	    }
   	};
   
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to SimpleFacebook first so a login started from this fragment can
		// complete; this uses whatever instance facebookLogin or the share dialog last stored.
		MainApplication.mSimpleFacebook.onActivityResult(mActivity, requestCode,resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fills the header from GlobalVariable fields. Each of title band, name and image is wired to
	 * open MyProfileFragment only when its value is present, and each sends the same analytics
	 * event.
	 */
	@Override
	public void finishLogin() {
		logout.setVisibility(View.VISIBLE);
		detail.setVisibility(View.VISIBLE);
		sync.setVisibility(View.GONE);
		if (GlobalVariable.PUNCH_TITLE != null
				&& GlobalVariable.PUNCH_TITLE.length() > 0) {
			userTitleChar.setText(String
					.valueOf(GlobalVariable.PUNCH_TITLE.charAt(0)));
			userTitle.setText(GlobalVariable.PUNCH_TITLE);
			userTitleLabel.setBackgroundResource(GlobalMethod
					.getTitleBand(GlobalVariable.PUNCH_TITLE.charAt(0)));
			
			userTitleLabel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Fragment newContent = new MyProfileFragment();
					easyTracker.send(MapBuilder.createEvent("sliding_menu_ui",
							"MyProfileFragment_selected", "MY PROFILE", null).build());
					if (newContent != null)
						switchFragment(newContent);
				}
			});
		}
		if (GlobalVariable.userName != null) {
			userName.setText(GlobalVariable.userName.toUpperCase());
			userName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Fragment newContent = new MyProfileFragment();
					easyTracker.send(MapBuilder.createEvent("sliding_menu_ui",
							"MyProfileFragment_selected", "MY PROFILE", null).build());
					if (newContent != null)
						switchFragment(newContent);
				}
			});
		}
		if (GlobalVariable.PUNCH_USER_IMAGE != null
				&& GlobalVariable.PUNCH_USER_IMAGE.length() > 0) {
			// Loads the image through AQuery with memory and file caching on, no target width and
			// no fallback resource.
			aQuery.id(userImage).image(GlobalVariable.PUNCH_USER_IMAGE, true,
					true, 0, 0);
			userImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Fragment newContent = new MyProfileFragment();
					easyTracker.send(MapBuilder.createEvent("sliding_menu_ui",
							"MyProfileFragment_selected", "MY PROFILE", null).build());
					if (newContent != null)
						switchFragment(newContent);
				}
			});
		}
		// City is shown only when the global is non-null, is not the literal text "null", and is
		// not empty; otherwise the view is set to GONE.
		if (GlobalVariable.userCity != null
				&& !GlobalVariable.userCity.equals("null")
				&& GlobalVariable.userCity.length() > 0) {
			userCity.setText(GlobalVariable.userCity.toUpperCase());
			userCity.setVisibility(View.VISIBLE);
		}else{
			userCity.setVisibility(View.GONE);
		}
		logout.setText("Re-sync Profile");
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					new MyLoginPopup(mActivity, SlidingListFragment.this,
							SlidingListFragment.this).showPopUp();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	public SimpleFacebook.OnLoginListener mOnLoginListener = new SimpleFacebook.OnLoginListener() {
		String TAG="FacebookUtils  --  mOnLoginListener";
		// Every terminal outcome hides the progress dialog that showShareDialog may have opened;
		// a failed login drops the pending share, so a later login does not post it.
		@Override
		public void onException(Throwable throwable) {
			hideDialog();
			shareOnFacebook=false;
			Log.e(TAG, "Bad thing happened", throwable);
		}

		@Override
		public void onFail(String reason) {
			hideDialog();
			shareOnFacebook=false;
			Log.w(TAG, "Failed to login");
		}

		@Override
		public void onLogin(Profile profile) {
			Log.e(TAG, "Logged");	
			hideDialog();
			// The profile is handed on first, together with this fragment as a callback, and only
			// then does a pending share run and the flag clear, so one login posts at most one
			// share.
			GlobalMethod.profileCompelted(SlidingListFragment.this,mActivity, profile);
		if(shareOnFacebook){
			GlobalMethod.share(mActivity, feed);
			shareOnFacebook=false;
		}

		}

		@Override
		public void onLoading() {

		}


	};

	@Override
	public void facebookLogin() {
		// The singleton is stored again in MainApplication before login, because onActivityResult
		// forwards results through that same field.
		MainApplication.mSimpleFacebook = SimpleFacebook.getInstance(mActivity);
		MainApplication.mSimpleFacebook.login(mOnLoginListener);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Globals are reloaded from shared preferences only when no user id is held, for example
		// after the process was restarted; populateUI then reflects what was loaded.
		if(GlobalVariable.PUNCH_USER_ID==null){
		GlobalMethod.loadDataFromSharedPreference(mActivity);
		}
		populateUI();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// These three fields are read by nearly every handler in the fragment, so they are set
		// here, before any view or click code runs.
		mActivity = activity;
		aQuery = new AQuery(activity);
		easyTracker = EasyTracker.getInstance(activity);
	}

}
