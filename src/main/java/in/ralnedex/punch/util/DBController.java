/*
 * Stores favourite stories in a local SQLite table and reads them back as post objects.
 * insertStory flattens a post with its author, category and location into one row. getStories
 * rebuilds those objects by column index, newest post id first. Both depend on the column order
 * set in onCreate, so a change to the schema must be matched in getStories.
 */
package in.ralnedex.punch.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.ralnedex.punch.entity.MyWorldPost;
import in.ralnedex.punch.entity.PostAuthor;
import in.ralnedex.punch.entity.PostCategory;
import in.ralnedex.punch.entity.PostLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DBController extends SQLiteOpenHelper {
	private static final String LOGCAT = null;

	public DBController(Context applicationcontext) {
		// Database file "androidsqlite.db", schema version 1; raising the version makes
		// SQLiteOpenHelper call onUpgrade, which wipes the table.
		super(applicationcontext, "androidsqlite.db", null, 1);
		Log.d(LOGCAT, "Created");

	}

	public void onCreate(SQLiteDatabase database) {

		String query;

		// Column positions 0 to 20 follow this order, and getStories reads them by number, so
		// inserting or reordering a column shifts every index there.
		query = "CREATE TABLE favoriteStory (  author_name TEXT , "
				+ "author_image TEXT, "
				+ "author_title TEXT,"
				+ "post_id INTEGER , "
				+ "post_group TEXT,"
				+ "post_image TEXT, "
				+ "post_time TEXT, "
				+ "post_category TEXT, "
				+ "post_area TEXT, "
				+ "post_city TEXT, "
				+ "post_caption TEXT, "
				+ "expression_count TEXT, "
				+ "author_reaction TEXT, "
				+ "expressions TEXT, "
				+ "author_id TEXT, "
				+ "author_group TEXT, "
				+ "category_id TEXT, "
				+ "category_group TEXT, "
				+ "city_id TEXT, "
				+ "city_group TEXT, " 
				+ "reported_count INT )";
		database.execSQL(query);
		Log.d(LOGCAT, "Story Created");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int version_old,
			int current_version) {
		String query;
		// An upgrade drops all saved stories and recreates an empty table rather than migrating
		// rows.
		query = "DROP TABLE IF EXISTS favoriteStory";
		database.execSQL(query);
		onCreate(database);
	}

	public void insertStory(MyWorldPost post) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("author_name", post.getAuthor().getAuthorName());
		values.put("author_image", post.getAuthor().getAuthorImageUrl());
		values.put("author_title", post.getAuthor().getAuthorTitle());
		// The id is stored as an INTEGER so that ORDER BY sorts numerically; a non-numeric id
		// throws NumberFormatException and nothing is inserted.
		values.put("post_id", Integer.parseInt(post.getPostId()));
		values.put("post_group", post.getPostGroup());
		values.put("post_image", post.getPostImage());
		values.put("post_time", post.getPostTime());
		values.put("post_category", post.getCategory().getCategoryName());
		// The area is optional and its column stays NULL when it is absent, but the city, category
		// and author are dereferenced without checks.
		if(post.getLocationArea()!=null)
			values.put("post_area", post.getLocationArea().getLocationName());
		values.put("post_city", post.getLocationCity().getLocationName());
		values.put("post_caption", post.getPostCaption());
		values.put("expression_count", post.getExpressionCount());
		values.put("author_reaction", post.getAuthor().getAuthorReaction());
		values.put("author_id", post.getAuthor().getAuthorId());
		values.put("author_group", post.getAuthor().getAuthorGroup());
		values.put("category_id", post.getCategory().getCategoryId());
		values.put("category_group", post.getCategory().getCategoryGroup());
		values.put("city_id", post.getLocationCity().getLocationId());
		values.put("city_group", post.getLocationCity().getLocationGroup());
		values.put("reported_count", post.getReportedAbuse());
		// Joins the expressions with a trailing comma, e.g. ["fire","egg"] becomes "fire,egg,".
		// When String.split reads it back, the trailing empty piece is dropped and it returns
		// ["fire","egg"], while an empty list is stored as "" and reads back as [""].
		String expressions="";
		List<String> expressionList = post.getCategory().getExpression();
		for(String str : expressionList){
			expressions = expressions + str + ",";
		}
		values.put("expressions", expressions);
		database.insert("favoriteStory", null, values);
		database.close();
	}

	/**
	 * Deletes every row in the table, not a single story.
	 */
	public void deleteStory() {
		Log.d(LOGCAT, "delete Story");
		SQLiteDatabase database = this.getWritableDatabase();
		String deleteQuery = "DELETE FROM  favoriteStory ";
		Log.d("query", deleteQuery);
		database.execSQL(deleteQuery);
	}

	public ArrayList<MyWorldPost> getStories() {
		ArrayList<MyWorldPost> stories = new ArrayList<MyWorldPost>();
		// A higher post_id comes first, so 42 is listed before 7.
		String selectQuery = "SELECT  * FROM favoriteStory w"
					+ " ORDER BY w.post_id DESC";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(selectQuery, null);
			// moveToFirst is false on an empty table, so the method returns an empty list.
			if (cursor.moveToFirst()) {
				do {
					MyWorldPost post = new MyWorldPost();
					PostAuthor postAuthor = new PostAuthor();
					postAuthor.setAuthorName(cursor.getString(0));
					postAuthor.setAuthorImageUrl(cursor.getString(1));
					postAuthor.setAuthorTitle(cursor.getString(2));
					postAuthor.setAuthorReaction(cursor.getString(12));
					postAuthor.setAuthorId(cursor.getString(14));
					postAuthor.setAuthorGroup(cursor.getString(15));
					post.setAuthor(postAuthor);
					post.setPostId(cursor.getInt(3) + "");
					post.setPostGroup(cursor.getString(4));
					post.setPostImage(cursor.getString(5));
					post.setPostTime(cursor.getString(6));
					PostCategory postCategory = new PostCategory();
					postCategory.setCategoryName(cursor.getString(7));
					postCategory.setCategoryId(cursor.getString(16));
					postCategory.setCategoryGroup(cursor.getString(17));
					// Arrays.asList gives a fixed-size list, so the category's expression list
					// cannot be added to or removed from.
					String[] expressionArray =cursor.getString(13).split(",");
					postCategory.setExpression(Arrays.asList(expressionArray));
					post.setCategory(postCategory);
					// An area object is always created, even when its stored name is NULL.
					PostLocation postLocationArea = new PostLocation();
					postLocationArea.setLocationName(cursor.getString(8));
					post.setLocationArea(postLocationArea);
					PostLocation postLocation = new PostLocation();
					postLocation.setLocationName(cursor.getString(9));
					postLocation.setLocationId(cursor.getString(18));
					postLocation.setLocationGroup(cursor.getString(19));
					post.setLocationCity(postLocation);
					post.setPostCaption(cursor.getString(10));
					post.setExpressionCount(cursor.getString(11));
					post.setReportedAbuse(cursor.getInt(20));
					stories.add(post);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close(); // to avoid memory leaks
		}
		return stories;
	}

}
