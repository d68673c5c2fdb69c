/*
 * Shows a pull-to-refresh, paged list of authors for the current city, optionally filtered by the
 * "tag_id" extra. Each row has an avatar, a name, a count, a follow button and up to four article
 * thumbnails. onCreate reads the extras, wires the adapter to the shared citywideList and calls
 * getData(true). Later pulls call getData again, which either replaces or appends to that list.
 * Follow taps go through attHttp, which on success rewrites the tapped bean's attFlag and redraws
 * the list. loadHandler and attHandler each keep one in-flight request and cancel it before
 * starting another.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.bean.CityWideBean;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CityWideActivity extends BaseActivity
  {
     /**
      * Filled by ViewUtils.inject in onCreate, so it is null before that call.
      */
     @ViewInject(R.id.cirywide_list)
     private PullToRefreshListView citywideLv;
     private CitywideAdapter cityWideAdapter;
     private ImageLoader imageloader;
     private DisplayImageOptions options;
     private DisplayImageOptions optionsAvatar;
     /**
      * One dialog serves both follow and unfollow; attHttp sets its message in onStart for each
      * request.
      */
     CommonDialog ydDialog = null;
     @ViewInject(R.id.loading_layout)
     private LinearLayout loadingLayout;
     /**
      * Keeps the current list request so getData can cancel it before sending the next; attHandler
      * does the same for follow requests.
      */
     private HttpHandler<String> loadHandler;
     private HttpHandler<String> attHandler;
     /**
      * Set in onStart and cleared on success or failure. Pull-up checks it so a second page load
      * cannot start while one runs; pull-down ignores it and relies on getData cancelling the
      * older request.
      */
     private  boolean isLoading = false;
     /**
      * getIntentInfo overwrites these with the extras, which are null when absent; getData checks
      * tagId for null and empty before using it.
      */
     private String tagId = "";
     private String tagName = "";

   /**
    * The adapter holds this same instance, so changing it and calling notifyDataSetChanged is how
    * rows update. Its size is also the offset for the next page.
    */
   private ArrayList<CityWideBean> citywideList = new ArrayList<CityWideBean>();

     @Override
     protected void onCreate(Bundle savedInstanceState)
     {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.citywide_layout);
       // Must come after setContentView so the injected views exist, and before initListView,
       // which uses citywideLv.
       ViewUtils.inject(this);
       // Runs before setTitle because the title is the tag name from the intent.
       getIntentInfo();
       setTitle(tagName);
       initTitleBackView();
       initDialog();
       // Must be set before initListView, which hands it to PauseOnScrollListener.
       imageloader= ImageLoader.getInstance();
       
       options=new DisplayImageOptions.Builder()
       .showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
       .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
       .imageScaleType(ImageScaleType.EXACTLY)
       .build();
       // Avatar options: a default avatar while loading, memory and disk caching, and RGB_565
       // decoding, which uses 2 bytes per pixel instead of 4 for ARGB_8888.
       optionsAvatar=new DisplayImageOptions.Builder()
       .showImageOnLoading(R.drawable.avatar_default).cacheInMemory(true)
       .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
       .imageScaleType(ImageScaleType.EXACTLY)
       .build();
       initListView();
       getData(true);
   }
     
     private void initDialog()
     {
       ydDialog = new CommonDialog(this);
       ydDialog.setTitle("提示");
     }
     
     //获取数据
     private void getData(final boolean refresh){
       // Only one list request is kept: the previous one is cancelled before a new one is built
       // and sent.
       if (loadHandler != null)
         loadHandler.cancel();
       
       int start ;
       if (refresh) 
      {
        start = 0;
      }
       else
       {
         // The offset is the number of rows already loaded. With 20 rows, a pull-up asks for start
         // 20 and a page of 10.
         start = citywideList.size();
      }
       HttpUtils http = new HttpUtils(30000);
       // Fills the two placeholders of CITYWIDE_REQUEST with the offset and the page size of 10.
       String url = MessageFormat.format(HttpURLString.CITYWIDE_REQUEST,start, 10);
         // Adds the uid only when logged in.
         if (UserService.getService().isLogin(getApplicationContext()))
         {
           url = url + "&uid=" + UserService.getService().getCurrentUid(getApplicationContext());
         }
         String cityId;
         // A non-empty ActivityUtil.location_code wins; otherwise the user's stored city id is
         // used.
         if(ActivityUtil.location_code != null && !"".equals(ActivityUtil.location_code)){
           cityId = ActivityUtil.location_code;
         }else{
           cityId = UserService.getService().getCurrentCityId(getApplicationContext());
         }
         
         url = url+"&local_city="+cityId;
         // The tag filter is optional and is left out when tagId is null or empty.
         if (tagId != null && !"".equals(tagId))
         {
           url += "&tag_id="+tagId;
         }
         
         url = StringUtil.addUrlVersion(getApplicationContext(), url);
         Log.d("mytest", "tongcheng--"+url);
       loadHandler = http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>()
       {
       @Override
       public void onStart()
       {
         super.onStart();
         isLoading = true;
         // The full loading layout appears only on refresh; paging shows only the list's own pull
         // indicator.
         if (refresh)
          loadingLayout.setVisibility(View.VISIBLE);
       }
     @Override
     public void onSuccess(ResponseInfo<String> responseInfo)
     {
       isLoading = false;
       loadingLayout.setVisibility(View.GONE);
       // A null or empty body leaves the rows untouched, but onRefreshComplete below still runs.
       if(responseInfo.result != null && !"".equals(responseInfo.result)){
         ArrayList<CityWideBean> list = parseResult(responseInfo.result);
         // A null result (code -1 or "noresult") or an empty page keeps the current rows, so a
         // refresh that returns nothing never clears the list.
         if(list != null && list.size() > 0){
           // On refresh the old rows are replaced by the new page; on paging the new rows are
           // appended after them.
           if(refresh){
             citywideList.clear();
             cityWideAdapter.notifyDataSetChanged();
             citywideList.addAll(list);
             cityWideAdapter.notifyDataSetChanged();
         }else{
           citywideList.addAll(list);
           cityWideAdapter.notifyDataSetChanged();
         }
      }
   }
     // Always ends the pull indicator after success, whether or not rows were added.
     citywideLv.onRefreshComplete();
   }
     // Failure keeps the rows already shown and only resets the loading state and indicators.
     public void onFailure(HttpException error, String msg)
      {
       isLoading = false;
       loadingLayout.setVisibility(View.GONE);
       citywideLv.onRefreshComplete();
      }
     });

         
 }
     
     
     /**
      * Returns null for a null input, the literal body "noresult", or a response whose code is
      * "-1". Otherwise it maps the "data" array to beans with Gson. If the JSON cannot be read,
      * for example because "code" or "data" is missing, data stays null and an empty list is
      * returned. For example, {"code":"0","data":[]} gives an empty list.
      */
     private ArrayList<CityWideBean> parseResult(String result)
       {
         if(result != null && !result.trim().equals("noresult")){
          String data = null;
        try
        {
           JSONObject jsons=new JSONObject(result);
           // getString throws when "code" is absent; the catch below then leaves data null.
           if(jsons.getString("code").equals("-1")){
             return null;
           }
           data = jsons.getJSONArray("data").toString();
        } 
          catch (JSONException e)
        {
          e.printStackTrace();
        }
          ArrayList<CityWideBean> list = new ArrayList<CityWideBean>();
          Gson gson = new Gson();
          if(data != null && !"".equals(data))
          {
            CityWideBean[] beans = gson.fromJson(data,CityWideBean[].class);
          for(CityWideBean bean:beans){
           list.add(bean);
         }
          
          
        } 
         return list;
     }
         return null;
       }
     
     private void initListView()
       {
         // The adapter gets the same list instance that getData fills.
         cityWideAdapter = new CitywideAdapter(citywideList);
         citywideLv.setAdapter(cityWideAdapter);
         // BOTH turns on pull-down, which refreshes, and pull-up, which loads the next page.
         citywideLv.setMode(PullToRefreshBase.Mode.BOTH);
         // Pauses image loading while the list scrolls or flings.
         citywideLv.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
      
         citywideLv.setOnRefreshListener(new com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase.OnRefreshListener2<ListView>()
          {
          @Override
          public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
        {
          getData(true);
      }
     @Override
     public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
        {
         // Stops overlapping page loads, which would both read the same offset from
         // citywideList.size().
         if(!isLoading){
           getData(false);
       }
         
   }});
       }
     
     private void getIntentInfo()
       {
         tagId = getIntent().getStringExtra("tag_id");
         tagName= getIntent().getStringExtra("tag_name");
       }
     
     /**
      * position indexes citywideList, id is the user to follow or unfollow, and aFlag is "att" to
      * follow or "no" to unfollow. uid is sent as the follower. Any other flag leaves url empty.
      */
     private void attHttp(final int position,final String id,final String aFlag)
     {
        if (attHandler != null)
         attHandler.cancel();
       
       String url = "";
       if(aFlag.equals("att")){
         url = MessageFormat.format("http://backend.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}", uid,id);
       }else if(aFlag.equals("no")){
         url = MessageFormat.format("http://backend.example/new/api/index.php/user_relate_api/cancel_follow?uid_from={0}&uid_to={1}", uid,id);
       }
       
       url = StringUtil.addUrlVersion(this, url);
       HttpUtils httpUtils	= HttpHelper.getHttpUtils();
       // Both expiries are set to 0 so this GET is not answered from the HTTP cache and the server
       // state change really happens.
       httpUtils.configCurrentHttpCacheExpiry(0);
       httpUtils.configDefaultHttpCacheExpiry(0);
       attHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
       @Override
       public void onStart()
        {
         if(aFlag.equals("att")){
           ydDialog.setMessage("正在关注");
         }else if(aFlag.equals("no")){
           ydDialog.setMessage("正在取消关注");
       }
         ydDialog.show();
      }
     @Override
     public void onFailure(HttpException error, String msg)
        {
       ydDialog.dismiss();
       toastShort("操作失败");
       }

     @Override
     public void onSuccess(ResponseInfo<String> responseInfo)
        {
       ydDialog.dismiss();
       if(responseInfo.result != null){
         try
        {
          JSONObject jsonObject = new JSONObject(responseInfo.result);
          String code = jsonObject.getString("code");
          // "-1" only shows a failure toast. "0" updates attFlag locally without reloading the
          // list. Any other code changes nothing, but the adapter still redraws below.
          if(code.equals("-1")){
            toastShort("操作失败");
        }else if(code.equals("0")){
         if(aFlag.equals("att")){
              // After a follow the flag becomes "1", so the button shows the plain followed state
              // even if the follow is now mutual, until the next refresh.
              citywideList.get(position).attFlag = "1";
              toastShort("关注成功");
              }else if(aFlag.equals("no")){
                   toastShort("取消关注成功");
                 citywideList.get(position).attFlag = "0";
             }
               }
        } 
        catch (JSONException e)
            {
          e.printStackTrace();
          }
        }
       // Redraws on every response so the button matches the bean's current attFlag.
       cityWideAdapter.notifyDataSetChanged();
        }
     
     // Also dismisses the progress dialog when the request stops.
     public void onStopped() {
        ydDialog.dismiss();
           }
      });
       }
     
     
     /**
      * Reads the same list as citywideList, so a row position is also an index into citywideList;
      * attHttp relies on this.
      */
     class CitywideAdapter extends BaseAdapter
         {
       ArrayList<CityWideBean> list;
     public CitywideAdapter(ArrayList<CityWideBean> list)
           {
     this.list = list;
        }

     @Override
     public int getCount()
          {
     return list.size();
           }

     @Override
     public Object getItem(int position)
    {
     return list.get(position);
         }

     @Override
     public long getItemId(int position)
          {
     return position;
     }

     @Override
     public View getView(final int position, View convertView, ViewGroup parent)
           {
       final CityWideBean bean = list.get(position);
      ViewHolder vh;
       // Inflates a row and looks up its child views only when there is no recycled view, caching
       // them in the view's tag.
       if(convertView == null){
         vh = new ViewHolder();
         convertView = LayoutInflater.from(CityWideActivity.this).inflate(R.layout.citywide_layout_item, null);
         vh.userAvaImv = (ImageView)convertView.findViewById(R.id.user_img);
         vh.userNameTv = (TextView)convertView.findViewById(R.id.user_name);
         vh.userAttBtn = (Button)convertView.findViewById(R.id.user_att_btn);
         vh.att_linear = (LinearLayout)convertView.findViewById(R.id.user_att_lindar);
         vh.att_add_img = (ImageView)convertView.findViewById(R.id.att_add_icon);
         vh.faverCountTv = (TextView)convertView.findViewById(R.id.count_tv);
         vh.articalImgImv1 = (ImageView)convertView.findViewById(R.id.img1);
         vh.articalImgImv2 = (ImageView)convertView.findViewById(R.id.img2);
         vh.articalImgImv3 = (ImageView)convertView.findViewById(R.id.img3);
         vh.articalImgImv4 = (ImageView)convertView.findViewById(R.id.img4);
         convertView.setTag(vh);
      }else{
        vh = (ViewHolder)convertView.getTag();
       }
        imageloader.displayImage(bean.userAva, vh.userAvaImv, optionsAvatar);
        vh.userNameTv.setText(bean.nickname);
        vh.faverCountTv.setText(bean.faverCount);
       // "1" means following, "0" means not following and "2" means mutual; each sets the button
       // text, background and plus icon.
       if(bean.attFlag.equals("1")){
         vh.userAttBtn.setText("已关注");
         vh.att_linear.setBackgroundResource(R.drawable.user_fans_alredy);
         vh.att_add_img.setVisibility(View.GONE);
     }else if(bean.attFlag.equals("0")){
        vh.userAttBtn.setText("关注");
        vh.att_linear.setBackgroundResource(R.drawable.user_fans_no);
        vh.att_add_img.setVisibility(View.VISIBLE);
        }else if(bean.attFlag.equals("2")){
          vh.userAttBtn.setText("相互关注");
           vh.att_linear.setBackgroundResource(R.drawable.user_fans_alredy);
          vh.att_add_img.setVisibility(View.GONE);
      }
        // Rebuilt on every bind so the listener captures this row's bean and position, not those
        // of the row the view was recycled from.
        vh.userAttBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v)
        {
           // Following and mutual both trigger an unfollow, and "0" triggers a follow. Each tap
           // also logs an event with uid and the author id.
           if(bean.attFlag.equals("1") || bean.attFlag.equals("2")){
               attHttp(position, bean.authorId,"no");
               EventHook.getInstance(CityWideActivity.this).sendEventMsg("取消关注用户",
                     uid, bean.authorId);
           }else if (bean.attFlag.equals("0")) {
             attHttp(position, bean.authorId,"att");
             EventHook.getInstance(CityWideActivity.this).sendEventMsg("关注用户",uid, bean.authorId);
         }
           cityWideAdapter.notifyDataSetChanged();
       }
          });
        vh.userAvaImv.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v)
        {
           Intent intent = new Intent(CityWideActivity.this, UserPerHomePageActivity.class);
           intent.putExtra("otheruid", bean.authorId);
           startActivity(intent);
           EventHook.getInstance(CityWideActivity.this).sendEventMsg("用户主页",uid, bean.authorId);
         }
         });
    
        // Shows one thumbnail per image, up to four, and hides the rest. For example, 2 images
        // show img1 and img2 and hide img3 and img4. Images after the fourth are not shown.
        // Thumbnails use the loader's default options.
        if(bean.articalImgs.length > 3){
          vh.articalImgImv1.setVisibility(View.VISIBLE);
            vh.articalImgImv2.setVisibility(View.VISIBLE);
           vh.articalImgImv3.setVisibility(View.VISIBLE);
           vh.articalImgImv4.setVisibility(View.VISIBLE);
         imageloader.displayImage(bean.articalImgs[0].imgFull, vh.articalImgImv1);
         imageloader.displayImage(bean.articalImgs[1].imgFull, vh.articalImgImv2);
         imageloader.displayImage(bean.articalImgs[2].imgFull, vh.articalImgImv3);
         imageloader.displayImage(bean.articalImgs[3].imgFull, vh.articalImgImv4);
      }else if(bean.articalImgs.length > 2){
            vh.articalImgImv1.setVisibility(View.VISIBLE);
            vh.articalImgImv2.setVisibility(View.VISIBLE);
            vh.articalImgImv3.setVisibility(View.VISIBLE);
            vh.articalImgImv4.setVisibility(View.GONE);
         imageloader.displayImage(bean.articalImgs[0].imgFull, vh.articalImgImv1);
         imageloader.displayImage(bean.articalImgs[1].imgFull, vh.articalImgImv2);
         imageloader.displayImage(bean.articalImgs[2].imgFull, vh.articalImgImv3);
       }else if(bean.articalImgs.length > 1){
            vh.articalImgImv1.setVisibility(View.VISIBLE);
            vh.articalImgImv2.setVisibility(View.VISIBLE);
            vh.articalImgImv3.setVisibility(View.GONE);
            vh.articalImgImv4.setVisibility(View.GONE);
         imageloader.displayImage(bean.articalImgs[0].imgFull, vh.articalImgImv1);
            imageloader.displayImage(bean.articalImgs[1].imgFull, vh.articalImgImv2);
        }else if(bean.articalImgs.length > 0){
           vh.articalImgImv1.setVisibility(View.VISIBLE);
            vh.articalImgImv2.setVisibility(View.GONE);
           vh.articalImgImv3.setVisibility(View.GONE);
           vh.articalImgImv4.setVisibility(View.GONE);
        imageloader.displayImage(bean.articalImgs[0].imgFull, vh.articalImgImv1);
        }else{
          vh.articalImgImv1.setVisibility(View.GONE);
          vh.articalImgImv2.setVisibility(View.GONE);
          vh.articalImgImv3.setVisibility(View.GONE);
          vh.articalImgImv4.setVisibility(View.GONE);
        }
        
        // Each thumbnail opens ArticalDetailActivity with the matching image's articalId as "aid".
        // A hidden view (GONE) gets no clicks, so unused indexes are not reached by tapping.
        vh.articalImgImv1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v)
        {
           Intent intent = new Intent(getApplicationContext(),ArticalDetailActivity.class);
           intent.putExtra("aid", bean.articalImgs[0].articalId);
           startActivity(intent);
           }
          });
        
        vh.articalImgImv2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v)
        {
           Intent intent = new Intent(getApplicationContext(),ArticalDetailActivity.class);
           intent.putExtra("aid", bean.articalImgs[1].articalId);
           startActivity(intent);
         }
           });
        vh.articalImgImv3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v)
        {
           Intent intent = new Intent(getApplicationContext(),ArticalDetailActivity.class);
           intent.putExtra("aid", bean.articalImgs[2].articalId);
           startActivity(intent);
         }
           });
        vh.articalImgImv4.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v)
        {
           Intent intent = new Intent(getApplicationContext(),ArticalDetailActivity.class);
           intent.putExtra("aid", bean.articalImgs[3].articalId);
           startActivity(intent);
         }
        });
           return convertView;
       }
          
       /**
        * Caches a row's child views so getView can skip findViewById on recycled rows.
        */
       class ViewHolder
        {
             ImageView userAvaImv;
           TextView userNameTv;
           Button userAttBtn;
             LinearLayout att_linear;
             ImageView att_add_img;
           TextView faverCountTv;
           ImageView articalImgImv1;
           ImageView articalImgImv2;
          ImageView articalImgImv3;
         ImageView articalImgImv4;

             }
        }
     
   }
