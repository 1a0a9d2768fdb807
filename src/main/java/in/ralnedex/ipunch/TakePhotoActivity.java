/*
 * Shows a grid of tiles a third of the screen wide: the first tile opens the camera and the rest
 * are thumbnails of images on external storage. Choosing an image, or coming back from the camera
 * with a shot, passes the file path to ExpressionPhotoActivity. onCreate starts loadImageAsync,
 * which queries the media store off the UI thread, fills count, img_IDS and img_path, and then
 * sets the GalleryAdapter and click listener on the grid. The adapter maps grid position p to
 * array index p - 1. Each thumbnail cell starts a loadBitmapAsync that fetches a micro thumbnail
 * in the background and sets it only if the cell still shows the same image id.
 */
package in.ralnedex.ipunch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import in.ralnedex.punch.image.ImageUtil;

public class TakePhotoActivity extends Activity {

	View menu;
	private ImageUtil imageUtil;
	private GridView imagegrid;
	private Cursor imagecursor;
	private int image_column_index;
	private GalleryAdapter mAdapter;
	/**
	 * Number of images the query found; stays 0 when the query returns null.
	 */
	private int count;
	/**
	 * Parallel arrays: index i holds the media-store id and the file path of the same row, so grid
	 * position p reads index p - 1.
	 */
	private int[] img_IDS;
	private String[] img_path;
	private Bitmap mPhoto;
	private LayoutInflater inflater;
	/**
	 * Path returned by imageUtil.openCamera() for the shot being taken; null until the camera tile
	 * is tapped.
	 */
	private String imagePath;
	/**
	 * Screen width in pixels, measured in onCreate; each tile is deviceWidth / 3 square, e.g. 1080
	 * px gives 360 x 360 tiles.
	 */
	private int deviceWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photo);

		menu = (View) findViewById(R.id.newpost_slider);
		// The slider closes the screen with the same slide-out animation as the back key.
		menu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.nothing, R.anim.slide_out);

			}
		});
		imageUtil = new ImageUtil(this);
		imagegrid = (GridView) findViewById(R.id.takephoto_grid);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The task starts before deviceWidth is measured below. The adapter that reads deviceWidth
		// is created in the task's onPostExecute, which runs on the UI thread only after onCreate
		// returns.
		new loadImageAsync().execute();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		deviceWidth = displaymetrics.widthPixels;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		getContentResolver();
		Log.e("ACTIVITY RESULT", "result");
		Log.e("ACTIVITY RESULT", "result " + imagePath);
		// imagePath is only set by a camera tap on tile 0, so a shot arriving afterwards opens the
		// expression screen with that path.
		if (resultCode == RESULT_OK && imagePath != null) {
			Intent it = new Intent(this, ExpressionPhotoActivity.class);
			Bundle b = new Bundle();

			b.putString("image_path", imagePath);
			it.putExtras(b);
			startActivity(it);

		}
	}

	protected void onPause() {
		super.onPause();

	}

	/**
	 * Finishes with the slide-out animation in place of the default transition.
	 */
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.nothing, R.anim.slide_out);
	}

	public class GalleryAdapter extends BaseAdapter {
		private Context mContext;

		public GalleryAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			// first cell is the camera tile, followed by every gallery image
			return count + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			// A new holder is made on every call, so each thumbnail task gets its own position and
			// view.
			ViewHolder holder = new ViewHolder();
			holder.position = position;
			if (convertView == null) {
				vi = inflater.inflate(R.layout.gallery_image, null);
				vi.setTag("");
			}

			// loading images from SD card
			if (position == 0) {
				ImageView thumb_image = (ImageView) vi.findViewById(R.id.image);
				thumb_image.setImageResource(R.drawable.take_photo);
				thumb_image.setLayoutParams(new RelativeLayout.LayoutParams(deviceWidth / 3,
						deviceWidth / 3));
				// A string tag never equals an Integer image id, so a pending thumbnail task for a
				// reused view cannot overwrite the camera icon.
				thumb_image.setTag("camera");

				holder.thumbnail = thumb_image;

			} else {
				ImageView thumb_image = (ImageView) vi.findViewById(R.id.image);

				thumb_image.setLayoutParams(new RelativeLayout.LayoutParams(deviceWidth / 3,
						deviceWidth / 3));

				// The tag records which image this view now shows. loadBitmapAsync compares it
				// with its own id before setting the bitmap, and the boxed ints compare equal by
				// value.
				thumb_image.setTag(img_IDS[position - 1]);
				holder.thumbnail = thumb_image;
				try {
					// THREAD_POOL_EXECUTOR lets thumbnails load in parallel instead of one at a
					// time on AsyncTask's default serial executor.
					new loadBitmapAsync().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, holder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return vi;

		}

	}

	/**
	 * Loads one cell's thumbnail; the fields carry the view, id and bitmap from doInBackground to
	 * onPostExecute.
	 */
	public class loadBitmapAsync extends AsyncTask<ViewHolder, Void, Void> {
		ImageView img;
		Bitmap bm;
		int id;

		@Override
		protected Void doInBackground(ViewHolder... holder) {
			img = holder[0].thumbnail;

			try {

				// The id comes from the cell's position, not from the view, which the UI thread may
				// rebind meanwhile.
				id = img_IDS[holder[0].position - 1];
				// MICRO_KIND asks the media store for its small thumbnail. An exception here
				// leaves bm null.
				bm = MediaStore.Images.Thumbnails.getThumbnail(
						getContentResolver(), id,
						MediaStore.Images.Thumbnails.MICRO_KIND, null);
			} catch (Exception e) {

				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs on the UI thread; a cell rebound to another image meanwhile keeps its new image.
			// bm stays null if no thumbnail exists, which clears the image.
			if (img.getTag().equals(id))
				img.setImageBitmap(bm);
		}

	}

	/**
	 * Pairs a grid position with the image view drawn for it, and is passed as the single argument
	 * of loadBitmapAsync.
	 */
	private static class ViewHolder {

		public int position;
		public ImageView thumbnail;

	}

	/************************ Load Images and set adapter ***************************/
	public class loadImageAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			Log.e("IMGAE_CRASH", "inside load");
			System.gc();

			final String[] columns = { MediaStore.Images.Media._ID,
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.ImageColumns.ORIENTATION,
					MediaStore.Images.Thumbnails._ID };
			// query can return null, for example without a media provider; the grid then shows the
			// camera tile alone.
			imagecursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, null);

			Log.e("IMGAE_CRASH", "inside load image cursor"
					+ imagecursor);

			count = imagecursor != null ? imagecursor.getCount() : 0;

			img_IDS = new int[count];

			img_path = new String[count];
			for (int i = 0; i < count; i++) {
				// Rows are read by index, so img_IDS[i] and img_path[i] always come from the same
				// row i.
				imagecursor.moveToPosition(i);
				img_IDS[i] = imagecursor.getInt(imagecursor
						.getColumnIndex(MediaStore.Images.Media._ID));

				img_path[i] = imagecursor
						.getString(imagecursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
				imagecursor
						.getString(imagecursor
								.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
			}

			if (imagecursor != null) {
				// The cursor is closed once the arrays hold what the grid needs; later code reads
				// only the arrays.
				imagecursor.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Created only after the arrays are filled, because getCount and getView read count,
			// img_IDS and img_path.
			mAdapter = new GalleryAdapter(getApplicationContext());

			// Set the Adapter to GridView
			imagegrid.setAdapter(mAdapter);

			imagegrid.setOnItemClickListener(imagegridlistener);
		}
	}

	/*********************** Grid click listener *******************************/
	private AdapterView.OnItemClickListener imagegridlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// Position 0 is the camera tile. The returned path is kept so onActivityResult can
			// pass it on when the shot comes back.
			if (position == 0) {
				imagePath = imageUtil.openCamera();

			} else {

				Intent it = new Intent(TakePhotoActivity.this,
						ExpressionPhotoActivity.class);
				Bundle b = new Bundle();

				// The camera tile shifts indexes by one: the first gallery image, at position 1,
				// uses img_path[0].
				b.putString("image_path", img_path[position - 1]);
				it.putExtras(b);
				startActivity(it);

			}

		}

	};

}
