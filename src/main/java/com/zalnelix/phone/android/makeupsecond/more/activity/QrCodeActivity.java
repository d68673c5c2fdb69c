/*
 * Shows a QR code that encodes a request URL with the uid appended, with the small app icon drawn
 * at its center. onCreate injects the annotated view, builds the content string, sets up the title
 * bar and then renders the code. The title bar's reload button is reused to close the screen.
 */
package com.zalnelix.phone.android.makeupsecond.more.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.more.util.EncodingHandler;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

public class QrCodeActivity extends BaseActivity {

    /**
     * Filled by ViewUtils.inject in onCreate, which must run before createCode uses this field.
     */
    @ViewInject(R.id.iv_qr_image)
    private ImageView qrImv;
    String contentString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_layout);

        ViewUtils.inject(this);
        contentString = HttpURLString.QRCODE_REQUEST + "uid=" + uid;
        initTitle();
        createCode();
    }

    private void createCode() {

        try {

            if (!contentString.equals("")) {

                Log.d("mytest", "jjjjjjjjj" + contentString);
                // 根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小
                Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 600);

                // 加入logo
                Bitmap logoBmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_small);
                // A fresh bitmap with the same size and config as the code is needed so the logo
                // can be layered on top.
                Bitmap bitmap = Bitmap.createBitmap(qrCodeBitmap.getWidth(), qrCodeBitmap.getHeight(), qrCodeBitmap.getConfig());

                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(qrCodeBitmap, 0, 0, null);
                // Centers the logo. For a 600-pixel code and a 100-pixel logo, the offset is 300 -
                // 50 = 250 on each axis.
                canvas.drawBitmap(logoBmp, qrCodeBitmap.getWidth() / 2 - logoBmp.getWidth() / 2, qrCodeBitmap.getHeight() / 2 - logoBmp.getHeight() / 2, null);

                qrImv.setImageBitmap(bitmap);
            } else {
                MUToast.makeText(QrCodeActivity.this, "生成二维码失败", 1000).show();
            }

        } catch (WriterException e) {
            // If encoding fails, the image view is left without a bitmap.
            e.printStackTrace();
        }
    }

    private void initTitle() {
        setTitle("下载二维码");
        // The title bar's reload view is made visible and repurposed to finish the activity.
        View main_exit = findViewById(R.id.main_reload);
        main_exit.setVisibility(View.VISIBLE);
        main_exit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
