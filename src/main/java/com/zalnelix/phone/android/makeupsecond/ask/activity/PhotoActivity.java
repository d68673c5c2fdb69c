/*
 * Lets the user tick photos in an album grid, up to ActivityUtil.photoSelectNum, by toggling each
 * PhotoItem's select flag inside the album passed in the "aibum" extra. chooseNum tracks how many
 * are ticked and is shown in a label. The Done button either opens IndexCameraActivity with the
 * album, when the "from" extra is "indexPhoto", or returns the album to the caller with RESULT_OK.
 * Back and the title button return result code START_INDEXCAMERA without data.
 */
package com.zalnelix.phone.android.makeupsecond.ask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoAibum;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoItem;
import com.zalnelix.phone.android.makeupsecond.index.activity.IndexCameraActivity;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

public class PhotoActivity extends BaseActivity {

	private GridView gv;
	private TextView tv;
	/**
	 * Number of ticked photos compared against the limit. It can start above the count of flags in
	 * the album, because it also adds the "hasselect" extra.
	 */
	private int chooseNum = 0;
	private PhotoAibum aibum;
	private PhotoAdappter adapter;
	String from;
	/**
	 * Used as the result code for cancel-style exits and as the request code for opening
	 * IndexCameraActivity.
	 */
	public static final int START_INDEXCAMERA = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum_gridview);
		getIntentInfo();
		initTitle();
		
		tv = (TextView) findViewById(R.id.photo_album_chooseNum);
		aibum = (PhotoAibum) getIntent().getExtras().get("aibum");
		// The start count is the "hasselect" extra (default 0) plus the items already flagged, so
		// hasselect 2 with one flagged item gives 3.
		chooseNum = getIntent().getIntExtra("hasselect", 0);
		for (int i = 0; i < aibum.getBitList().size(); i++) {
			if (((PhotoItem) aibum.getBitList().get(i)).isSelect()) {
				chooseNum++;
			}
		}
		gv = (GridView) findViewById(R.id.photo_gridview);
		adapter = new PhotoAdappter(this, aibum);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(gvItemClickListener);
		tv.setText(chooseNum + "");
	}

	public void getIntentInfo() {
        try {
            // Any exception is swallowed, leaving from null, which sends Done down the
            // return-to-caller path.
            from = this.getIntent().getStringExtra("from");
        } catch (Exception e) {
        }
    }
	
	/**
	 * 初始化
	 */
	private void initTitle() {
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        
        ImageButton main_reload = (ImageButton) findViewById(R.id.main_reload);
        main_reload.setVisibility(View.VISIBLE);
        main_reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(START_INDEXCAMERA);
                finish();
            }
        });
        
    	Button rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("完成");

		// 点击完成按钮
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty from other than "indexPhoto" makes Done do nothing.
				if (from != null && !"".equals(from)) {
					if ("indexPhoto".equals(from)) {
						Intent intent = new Intent(PhotoActivity.this, IndexCameraActivity.class);
						intent.putExtra("aibum", aibum);
						startActivityForResult(intent, 1001);
					}
				} else {
					Intent intent = new Intent();
					// 设置返回数据
					intent.putExtra("aibum", aibum);
					PhotoActivity.this.setResult(RESULT_OK, intent);
					PhotoActivity.this.finish();
				}
			}
		});

        title_txt.setVisibility(View.VISIBLE);
        if ("indexPhoto".equals(from)) {
            title_txt.setText("选择文章封面");
        }else{
            title_txt.setText("选择照片");
        }
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After IndexCameraActivity returns, this screen closes unless the result code is 1, which
        // keeps the picker open.
        if (requestCode == 1001&&resultCode != 1) {
            finish();
        }
    }
	
	// 按Back键返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the START_INDEXCAMERA result and finishes, and the key is still passed to the
		// superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setResult(START_INDEXCAMERA);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int chooseNumTmp = 0;
			for (int i = 0; i < aibum.getBitList().size(); i++) {
				if (((PhotoItem) aibum.getBitList().get(i)).isSelect()) {
					chooseNumTmp++;
				}
			}
			// At the limit, a tap can only untick a photo; tapping an unticked photo shows a toast
			// with the limit and changes nothing. With limit N and N ticked, tapping a ticked
			// photo brings the count to N-1.
			if (chooseNum >= ActivityUtil.photoSelectNum) {
				if (((PhotoItem) aibum.getBitList().get(position)).isSelect()) {
					((PhotoItem) aibum.getBitList().get(position)).setSelect(false);
					chooseNum--;
					adapter.notifyDataSetChanged();
				} else {
					MUToast.makeText(PhotoActivity.this, "最多选" + ActivityUtil.photoSelectNum + "张照片", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Below the limit, a tap flips the item's flag and moves the count by one, then
				// refreshes the label and the grid.
				if (((PhotoItem) aibum.getBitList().get(position)).isSelect()) {
					((PhotoItem) aibum.getBitList().get(position)).setSelect(false);
					chooseNum--;
				} else {
					((PhotoItem) aibum.getBitList().get(position)).setSelect(true);
					chooseNum++;
				}
				tv.setText(chooseNum + "");
				adapter.notifyDataSetChanged();
			}

		}
	};
}
