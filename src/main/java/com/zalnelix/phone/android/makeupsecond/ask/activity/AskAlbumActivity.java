/*
 * Photo picker for a question. onCreate reads how many images the caller already holds, loads
 * every image id from MediaStore newest first into one PhotoAibum, and shows them in a grid
 * through PhotoAdappter. Tapping toggles a PhotoItem's select flag while keeping chooseNum within
 * ActivityUtil.photoSelectNum. The title button returns the whole album, selected and unselected
 * items alike, as the "aibum" extra.
 */
package com.zalnelix.phone.android.makeupsecond.ask.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoAibum;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoItem;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;

import java.util.ArrayList;

/**
 * 提问选图：手机里的全部图片，"dataList"为已选的图片，选好后把PhotoAibum放在"aibum"里以RESULT_OK返回
 */
public class AskAlbumActivity extends BaseActivity {

	@ViewInject(R.id.photo_gridview)
	GridView photo_gridview;
	@ViewInject(R.id.photo_album_chooseNum)
	TextView photo_album_chooseNum;
	/**
	 * Shared with the adapter by reference, so flag changes made here show after
	 * notifyDataSetChanged.
	 */
	private PhotoAibum aibum = new PhotoAibum();
	private PhotoAdappter adapter;
	/**
	 * Counts the images the caller already holds plus those ticked here, so the cap covers both:
	 * with 2 passed in, only photoSelectNum minus 2 more can be ticked.
	 */
	private int chooseNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_album);
		ViewUtils.inject(this);
		getIntentInfo();
		initTitleBackView();
		setTitle("选择照片");
		setTitleRightBtn("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("aibum", aibum);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		loadPhotos();
		adapter = new PhotoAdappter(this, aibum);
		photo_gridview.setAdapter(adapter);
		photo_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoItem item = aibum.getBitList().get(position);
				// Unticking always succeeds. Ticking is refused with a toast once the cap is
				// reached, which leaves both the item and the count unchanged.
				if (item.isSelect()) {
					item.setSelect(false);
					chooseNum--;
				} else if (chooseNum >= ActivityUtil.photoSelectNum) {
					toastShort("最多选" + ActivityUtil.photoSelectNum + "张照片");
					return;
				} else {
					item.setSelect(true);
					chooseNum++;
				}
				photo_album_chooseNum.setText(chooseNum + "");
				adapter.notifyDataSetChanged();
			}
		});
		photo_album_chooseNum.setText(chooseNum + "");
	}

	/**
	 * 已选的图片计入张数
	 */
	public void getIntentInfo() {
		try {
			ArrayList<String> dataList = getIntent().getStringArrayListExtra("dataList");
			if (dataList != null) {
				chooseNum = dataList.size();
			}
		} catch (Exception e) {
		}
	}

	private void loadPhotos() {
		// Only the _ID column is read, since ids are later used to load thumbnails; sorting by
		// DATE_MODIFIED descending puts the newest first.
		Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves the album empty and the grid blank.
		if (cur == null) {
			return;
		}
		int idColumn = cur.getColumnIndex(MediaStore.Images.Media._ID);
		while (cur.moveToNext()) {
			aibum.getBitList().add(new PhotoItem(cur.getInt(idColumn), false));
		}
		cur.close();
	}
}
