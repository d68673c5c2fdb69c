/*
 * Album list that groups every MediaStore image by bucket, newest first, and shows each group with
 * its first image as cover, its name and its count. Tapping a group opens PhotoActivity with that
 * PhotoAibum, plus the "hasselect" count and "from" flag forwarded from this screen's own intent.
 * PhotoActivity's result then decides whether this screen passes the chosen album back up, stays
 * open, or closes.
 */
package com.zalnelix.phone.android.makeupsecond.ask.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoAibum;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表：按目录列出手机里的图片，点开一个相册到PhotoActivity里选照片。
 * 选好后把PhotoAibum放在"aibum"里以RESULT_OK返回；"from"为indexPhoto时由PhotoActivity接着发文。
 */
public class PhotoAlbumActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult matches to recognise PhotoActivity's result.
	 */
	private static final int REQUEST_PHOTO = 1;

	@ViewInject(R.id.album_listview)
	ListView album_listview;
	/**
	 * aibumList, nameList and bucketList run in parallel: index i holds the photos, display name
	 * and bucket id of the same album, in order of first appearance.
	 */
	private List<PhotoAibum> aibumList = new ArrayList<PhotoAibum>();
	private List<String> nameList = new ArrayList<String>();
	private List<String> bucketList = new ArrayList<String>();
	String from;
	/**
	 * Number of photos the caller already has, passed through unchanged to PhotoActivity.
	 */
	int hasselect = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum);
		ViewUtils.inject(this);
		getIntentInfo();
		initTitleBackView();
		// Here only the title depends on from; its other effects happen in PhotoActivity.
		if ("indexPhoto".equals(from)) {
			setTitle("选择文章封面");
		} else {
			setTitle("选择相册");
		}
		loadAibums();
		album_listview.setAdapter(new AibumAdapter());
		album_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoAlbumActivity.this, PhotoActivity.class);
				intent.putExtra("aibum", aibumList.get(position));
				intent.putExtra("hasselect", hasselect);
				// Forwarded only when the caller supplied it.
				if (from != null) {
					intent.putExtra("from", from);
				}
				startActivityForResult(intent, REQUEST_PHOTO);
			}
		});
	}

	public void getIntentInfo() {
		try {
			from = getIntent().getStringExtra("from");
			hasselect = getIntent().getIntExtra("hasselect", 0);
		} catch (Exception e) {
		}
	}

	/**
	 * 查询手机图片，按目录(bucket)分成相册，新图在前
	 */
	private void loadAibums() {
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// Sorting by DATE_MODIFIED descending makes photos newest first within each album, and
		// albums appear in the order of their newest photo.
		Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cur == null) {
			return;
		}
		int idColumn = cur.getColumnIndex(MediaStore.Images.Media._ID);
		int bucketColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
		int nameColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		while (cur.moveToNext()) {
			String bucket = cur.getString(bucketColumn);
			// indexOf searches linearly over the buckets seen so far. A new bucket appends an
			// entry to all three lists at once, keeping their indexes aligned: buckets A, B, A
			// create albums 0 and 1, and the third photo goes to album 0.
			int index = bucketList.indexOf(bucket);
			if (index < 0) {
				bucketList.add(bucket);
				nameList.add(cur.getString(nameColumn));
				aibumList.add(new PhotoAibum());
				index = aibumList.size() - 1;
			}
			aibumList.get(index).getBitList().add(new PhotoItem(cur.getInt(idColumn), false));
		}
		cur.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PhotoActivity以START_INDEXCAMERA表示未选完返回，留在相册列表；其他结果结束本页
		if (requestCode == REQUEST_PHOTO) {
			// RESULT_OK forwards PhotoActivity's intent unchanged, so the caller receives the same
			// "aibum" extra.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			} else if (resultCode != PhotoActivity.START_INDEXCAMERA) {
				finish();
			}
		}
	}

	private class AibumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return aibumList.size();
		}

		@Override
		public Object getItem(int position) {
			return aibumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The row view is inflated once and then reused; its children are looked up on
				// every bind because no holder is kept.
				convertView = LayoutInflater.from(PhotoAlbumActivity.this).inflate(R.layout.photoalbum_item, null);
			}
			ImageView cover = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
			TextView name = (TextView) convertView.findViewById(R.id.photoalbum_item_name);
			TextView count = (TextView) convertView.findViewById(R.id.photoalbum_item_count);
			List<PhotoItem> list = aibumList.get(position).getBitList();
			// Every album has at least one item, since one is added as soon as the album is
			// created, so list.get(0) is the newest photo and serves as the cover.
			cover.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
					list.get(0).getPhotoID(), MediaStore.Images.Thumbnails.MICRO_KIND, null));
			name.setText(nameList.get(position));
			count.setText("(" + list.size() + ")");
			return convertView;
		}
	}
}
