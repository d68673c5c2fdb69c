/*
 * Shows the chosen products in a list where rows can be swiped away, after merging two product
 * lists passed in the launching intent, and reports the edited list when editing ends. onCreate
 * injects the annotated views, reads the extras, merges them, then binds the adapter and click
 * handlers; the merge and the adapter both need the lists read first. The activity list and the
 * adapter share one ArrayList, so a swipe removal edits it in place and then only needs a
 * data-change notification. The finish button broadcasts the current list, while the back button
 * only returns a result code.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BuyWebActivity;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductSearchResultActivity;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductListItemBean;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.view.StartLoadingView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Registers itself as the list view's remove listener, so a swiped row reaches removeItem below.
 */
public class ChosedProductActivity extends BaseActivity implements SlideCutListView.RemoveListener{
    @ViewInject(R.id.btn_chosedProduct_finish)
    private Button btnChosedProductFinish;// 编辑完成

    @ViewInject(R.id.btn_chosedProduct_back)
    private ImageButton btnChosedProductBack;// 返回按钮

    @ViewInject(R.id.slideCutListView)
    private SlideCutListView slideCutListView;
    /**
     * Rows shown and edited. After initProductList it also holds the back-list items it did not
     * already contain, and the adapter uses this same reference.
     */
    private ArrayList<ProductListItemBean> chosedProductList = new ArrayList<ProductListItemBean>();
    /**
     * Second incoming list. initProductList strips from it every item already in chosedProductList
     * and appends what is left.
     */
    private ArrayList<ProductListItemBean> chosedProductListBack = new ArrayList<ProductListItemBean>();

    myLvAdapt mylistviewAdapt;
    /**
     * Result code the back button passes to setResult.
     */
    public static final int BACK_TO_PRODUCTSEARCHRESULT = 545;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insert_chosed_product);
        ViewUtils.inject(this);
        getChosedProductList();
        initProductList();
        loadAdapt();
        initOnClickListener();
    }

    public void getChosedProductList(){
        // Both extras are cast straight to ArrayList, and initProductList iterates and adds to
        // them next, so the launching intent is expected to carry both.
        chosedProductList = (ArrayList<ProductListItemBean>) getIntent().getSerializableExtra("chosedProduct");
        chosedProductListBack = (ArrayList<ProductListItemBean>) getIntent().getSerializableExtra("chosedProductBack");
    }

    public void loadAdapt() {
        slideCutListView.setRemoveListener(this);
        // Hands over the activity's own list, not a copy, so removeItem's edits appear after
        // notifyDataSetChanged. Passing true lets rows show a buy button.
        mylistviewAdapt = new myLvAdapt(chosedProductList,true);
        slideCutListView.setAdapter(mylistviewAdapt);

        slideCutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, so the position indexes
                // the list as it stands after any removals.
                ProductListItemBean bean = (ProductListItemBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(ChosedProductActivity.this, ProductDetail.class);
                intent.putExtra("product_id", bean.getId());
                startActivity(intent);
            }
        });
    }

    // 设置点击事件
    public void initOnClickListener() {
        btnChosedProductFinish.setOnClickListener(new View.OnClickListener() {// 编辑完成
            @Override
            public void onClick(View v) {
                // Broadcasting before finish sends the list with every swipe removal made so far.
                broadcastNotification();
                finish();
            }
        });
        btnChosedProductBack.setOnClickListener(new View.OnClickListener() {// 返回
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so the caller gets only the result code, and
                // removals made here are not reported on this path.
                Intent intent = new Intent(ChosedProductActivity.this, ProductSearchResultActivity.class);
                setResult(BACK_TO_PRODUCTSEARCHRESULT, intent);
                finish();
            }
        });
    }

    @Override
    public void removeItem(SlideCutListView.RemoveDirection direction,
                           int position) {
        // The direction is ignored. A swipe either way removes the row at this position from the
        // list the adapter shares.
        chosedProductList.remove(position);
        mylistviewAdapt.notifyDataSetChanged();
    }

    public void remove(Object item) {

    }

    class myLvAdapt extends BaseAdapter {
        private ArrayList<ProductListItemBean> productLists;
        private ImageLoader imageloader;
        private boolean isbuy;
        private DisplayImageOptions options ;
        public myLvAdapt(ArrayList<ProductListItemBean> chosedProductList,
                         boolean isbuy) {
            productLists = chosedProductList;
            imageloader = ImageLoader.getInstance();
            this.isbuy = isbuy;
            // Shows a placeholder while loading, keeps images in memory and disk caches, decodes
            // them as RGB_565 and scales them with ImageScaleType.EXACTLY.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.white_no)
                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY).build();
        }
        @Override
        public int getCount() {
            return productLists.size();
        }

        @Override
        public Object getItem(int position) {
            return productLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ProductListItemBean bean = productLists.get(position);
            ViewHolder holder = null;
            // Inflates a row only when there is none to recycle, and caches its child views in a
            // ViewHolder stored as the row's tag.
            if (convertView == null) {
                getLayoutInflater();
                convertView = LayoutInflater.from(ChosedProductActivity.this).inflate(R.layout.insert_chosed_product_item, null);
                holder = new ViewHolder();
                holder.imgProductIcon = (ImageView) convertView.findViewById(R.id.img_product_icon);
                holder.txtProductName = (TextView) convertView.findViewById(R.id.txt_product_name);
                holder.txtProductFunction = (TextView) convertView.findViewById(R.id.txt_product_function);
                holder.txtProductPrice = (TextView) convertView.findViewById(R.id.txt_product_price);
                holder.ratingBarStars = (StartLoadingView) convertView.findViewById(R.id.process);
                holder.load_img = (GifView) convertView.findViewById(R.id.load_img);
                holder.buy_btn = (Button) convertView.findViewById(R.id.but_btn);
                holder.load_img.setGifImage(R.drawable.anim);
                // The icon's tag points to its loading GifView, so the shared loading listener can
                // hide the right spinner using only the view it is given.
                holder.imgProductIcon.setTag(holder.load_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows keep the last row's visibility state, so the spinner and buy button
            // are reset on every bind before the async image load starts.
            holder.load_img.setVisibility(View.VISIBLE);
            holder.buy_btn.setVisibility(View.GONE);
            imageloader.displayImage(bean.getPic(), holder.imgProductIcon, options,new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    ((GifView) view.getTag()).setVisibility(View.GONE);
                    ((ImageView) view).setImageBitmap(loadedImage);
                    ((ImageView) view).setVisibility(View.VISIBLE);
                }
            });
            // With isbuy true, the button shows only when buy_url is non-empty. A product with
            // buy_url "" keeps it hidden.
            if(isbuy){
                if (bean.getBuy_url().equals("")) {
                    // 显示 buy_btn 为gone
                    holder.buy_btn.setVisibility(View.GONE);
                } else {
                    // 显示 buy_btn 为显示
                    holder.buy_btn.setVisibility(View.VISIBLE);
                }
            } else{
                holder.buy_btn.setVisibility(View.GONE);
            }

            // The listener is set again on every bind so it captures this row's bean, not the bean
            // of the row that used the recycled view before.
            holder.buy_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean != null) {
                        // 数据接口点击埋点
                        EventHook.getInstance(ChosedProductActivity.this).sendEventMsg("宝贝购买button点击",
                                PreferenceUtil.getAgency(ChosedProductActivity.this).getShared(ChosedProductActivity.this, "login_userid", ""),bean.getId());
                        // Logs the click with the stored login_userid (empty string if none) and
                        // the product id, then opens the buy page with buy_url in a new task.
                        Intent intent = new Intent(ChosedProductActivity.this,
                                BuyWebActivity.class);
                        intent.putExtra("buy_url", bean.getBuy_url());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                }
            });



            holder.txtProductName.setText(bean.getName());
            holder.txtProductFunction.setText("功效: " + bean.getFunction());
            holder.txtProductPrice.setText("参考价:￥" + bean.getPrice());
            // The total stars are divided by the number of votes and then by 5 to get a fraction.
            // For example, 40 stars over 10 votes gives 4, and 4/5 = 0.8. Both strings must parse
            // as floats.
            float avgVote = Float.parseFloat(bean.getTotalStarCount())/Float.parseFloat(bean.getStarTimes())/5;
            // Float division by zero yields Infinity or NaN rather than throwing, so a product
            // with no votes gets a schedule of 0 instead of that value.
            if (Float.parseFloat(bean.getStarTimes()) == 0) {
                holder.ratingBarStars.setSchedule(0);
            }else {
                holder.ratingBarStars.setSchedule(avgVote);
            }
            return convertView;
        }
    }

    // ViewHolder静态类
    private static class ViewHolder {
        private GifView load_img;
        private ImageView imgProductIcon;
        private TextView txtProductName;
        private TextView txtProductFunction;
        private TextView txtProductPrice;
        private StartLoadingView ratingBarStars;
        Button buy_btn;
    }

    /**
     * For example, chosen [A,B] and back [B,C] leave back as [C] and chosen as [A,B,C]. Matching
     * uses the bean's equals, and only back-list items are dropped, so repeats already inside
     * chosedProductList stay.
     */
    public void initProductList(){
        for (int i=0;i<chosedProductListBack.size();i++){
            if(chosedProductList.contains(chosedProductListBack.get(i))){
                chosedProductListBack.remove(chosedProductListBack.get(i));
                // the next element has moved into index i
                i--;
            }
        }
        chosedProductList.addAll(chosedProductListBack) ;
    }

    public void broadcastNotification() {
        Intent intent = new Intent();
        // Sends the edited list under the same key the activity reads its second list from.
        intent.setAction("com.zalnelix.phone.android.makeupsecond.addproduct");
        intent.putExtra("chosedProductBack", this.chosedProductList);
        sendBroadcast(intent);
    }
}
