/*
 * Reads image metadata from MediaStore and groups it into AlbumBucket objects by bucket id. One
 * shared instance keeps the content resolver from the first init call, which must come before any
 * load. loadBuckets first maps image ids to thumbnail paths, then walks all images newest first.
 * It fills one bucket per folder plus a leading combined bucket of at most 100 images, and
 * getBuckets runs this and returns the buckets in insertion order.
 */
package android.jalsavel.zap.customui.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.jalsavel.util.StorageUtil;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlbumLoader {
	private static AlbumLoader instance;
	Context context;
	ContentResolver resolver;
	//存储所有的图片，可以有多个相册进行选择查看
	HashMap<String, String> thumbnailPaths = new HashMap<String, String>();
	/**
	 * Filled by loadAlbums with one map per audio album; loadBuckets only clears it.
	 */
	List<HashMap<String, String>> albumList = new ArrayList<HashMap<String, String>>();
	/**
	 * Insertion order is kept so the combined bucket under key "0" stays first, and folders follow
	 * in the order their newest image appears.
	 */
	LinkedHashMap<String, AlbumBucket> bucketMap = new LinkedHashMap<String, AlbumBucket>();
	
	private AlbumLoader(){
	}
	
	public static AlbumLoader getInstance(){
		if(instance==null){
			instance = new AlbumLoader();
		}
		return instance;
	}
	
	public void init(Context ctx){
		// Only the first context is kept and later calls change nothing; every load uses resolver,
		// so init must run first.
		if(context==null){
			context = ctx;
			resolver = context.getContentResolver();
		}
	}
	
	private void loadThumbnails(){
		String[] projection = new String[] { "", "", "" };
		Cursor cursor = resolver.query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				projection, null, null, null);
		readThumbnails(cursor);
		cursor.close();
	}
	
	private void readThumbnails(Cursor cursor){
		// 返回的是将Cursor移到第一条数据的位置，即移到0号位置
		if (cursor.moveToFirst()) {
			// 文件ID
			int IMAGE_ID_INDEX = cursor.getColumnIndex("image_id");
			// 缩略图路径
			int _THUMBNAIL_DATA_INDEX = cursor.getColumnIndex("_data");
			do {
				int imageId = cursor.getInt(IMAGE_ID_INDEX);
				String thumbnailPath = cursor.getString(_THUMBNAIL_DATA_INDEX);
				// Ids are stored as strings so they match the image id strings looked up in
				// loadBuckets.
				thumbnailPaths.put(imageId+"", thumbnailPath);
			} while (cursor.moveToNext());
		}
	}
	
	/**
	 * Reads audio albums from MediaStore into albumList, one map per album holding its name, art,
	 * key, artist and song count.
	 */
	void loadAlbums(){
		String[] projection = { "", "",
				"", "",
				"", "" };
		Cursor cursor = resolver.query(
				MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null,
				null, null);
		readAlbums(cursor);
		cursor.close();
	}
	
	private void readAlbums(Cursor cursor){
		if (cursor.moveToFirst()) {
			int _ID_INDEX = cursor.getColumnIndex("");
			int ALBUMNAME_INDEX = cursor.getColumnIndex("album");
			int ALBUMART_INDEX = cursor.getColumnIndex("album_art");
			int ALBUMKEY_INDEX = cursor.getColumnIndex("album_key");
			int ARTIST_INDEX = cursor.getColumnIndex("artist");
			int NUMSONGS_INDEX = cursor.getColumnIndex("numsongs");
			do {
				int _ID = cursor.getInt(_ID_INDEX);
				String ALBUMNAME = cursor.getString(ALBUMNAME_INDEX);
				String ALBUMART = cursor.getString(ALBUMART_INDEX);
				String ALBUMKEY = cursor.getString(ALBUMKEY_INDEX);
				String ARTIST = cursor.getString(ARTIST_INDEX);
				int NUMSONGS = cursor.getInt(NUMSONGS_INDEX);// 添加到一个HashMap中
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("", "" + _ID);
				map.put("album", ALBUMNAME);
				map.put("albumArt", ALBUMART);
				map.put("albumKey", ALBUMKEY);
				map.put("artist", ARTIST);
				map.put("numOfSongs", NUMSONGS + "");// 添加到一个List中
				albumList.add(map);
			} while (cursor.moveToNext());
		}
	}
	
	void loadBuckets(){
		// All three collections are rebuilt on every call, so earlier results are dropped rather
		// than merged.
		thumbnailPaths.clear();
		albumList.clear();
		bucketMap.clear();
		loadThumbnails();
		
		String[] projection = new String[] {
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"" };
		
		Cursor cursor = resolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_modified desc");
		
		// The combined bucket is inserted first, under key "0", before any folder bucket.
		AlbumBucket bucket = new AlbumBucket();
		List<ImageItem> imageItems = new ArrayList<ImageItem>();
		bucket.images = imageItems;
		bucket.name = "";
		bucketMap.put("0", bucket);
		
		if (cursor.moveToFirst()) {
			int _ID_INDEX = cursor.getColumnIndexOrThrow("");
			int _DATA_INDEX = cursor.getColumnIndexOrThrow("_data");
			int BUCKET_DISPLAY_NAME_INDEX = cursor
					.getColumnIndexOrThrow("bucket_display_name");
			int BUCKET_ID_INDEX = cursor.getColumnIndexOrThrow("bucket_id");
			do {
				String _id = cursor.getString(_ID_INDEX);
				String path = cursor.getString(_DATA_INDEX);
				String bucketDisplayName = cursor
						.getString(BUCKET_DISPLAY_NAME_INDEX);
				String bucketId = cursor.getString(BUCKET_ID_INDEX);
				// Images whose path contains the upload directory are left out of every bucket.
				if(path.indexOf(StorageUtil.uploadDir)!=-1){
					continue;
				}
				
				// A folder bucket is created the first time its bucket id appears and takes that
				// row's display name.
				bucket = bucketMap.get(bucketId);
				if (bucket == null) {
					bucket = new AlbumBucket();
					bucketMap.put(bucketId, bucket);
					imageItems = new ArrayList<ImageItem>();
					bucket.images = imageItems;
					bucket.name = bucketDisplayName;
				}
				bucket.count++;
				ImageItem imageItem = new ImageItem();
				imageItem.name = _id;
				imageItem.filePath = path;
				// The thumbnail path may be null when the thumbnail table had no row for this
				// image id.
				imageItem.thumbnailPath = thumbnailPaths.get(_id);
				bucket.images.add(imageItem);
				
				AlbumBucket album = bucketMap.get("0");
				// Because rows come newest first, the combined bucket holds the 100 most recently
				// modified images. For example, with 150 images it gets 100, while the folder
				// counts still add up to 150.
				if (album.count < 100) {
					album.count++;
					album.images.add(imageItem);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
	}
	
	/**
	 * Reloads from MediaStore on each call and copies the map's values into a new list, combined
	 * bucket first.
	 */
	public List<AlbumBucket> getBuckets(boolean refresh){
		loadBuckets();
		List<AlbumBucket> tmpList = new ArrayList<AlbumBucket>();
		Iterator<Map.Entry<String, AlbumBucket>> itr = bucketMap.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, AlbumBucket> entry = (Map.Entry<String, AlbumBucket>) itr
					.next();
			tmpList.add(entry.getValue());
		}
		return tmpList;
	}
}
