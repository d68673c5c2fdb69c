/*
 * Shows a list of color entries so the user can look at friends' lucky colors. getData() fetches
 * the list from a fixed endpoint, with the app version added by StringUtil.addUrlVersion. On
 * success the "data" array is parsed with Gson into SpiritBean, copied into spirit_list, and
 * initView() attaches SpiritAdapter to the ListView. Tapping a row opens MyLuckyColorActivity with
 * the color fields and flag "friend". Tapping the row's "search same" area opens SameColorActivity
 * and logs an event. The request handle is kept so onDestroy can cancel a pending call.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.user.bean.SpiritBean;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: FriendColorActivity 
 * @Description: 看看朋友的幸运色
 */
public class FriendColorActivity extends BaseActivity
{

    @ViewInject(R.id.friendcolor_list)
    private ListView color_list;
    /**
     * Backing list shared with SpiritAdapter by reference; it is cleared and refilled in place, so
     * the adapter sees new data without being given a new list.
     */
    ArrayList<SpiritBean> spirit_list = new ArrayList<SpiritBean>();
    SpiritAdapter spiritAdapter;
    /**
     * Handle of the in-flight list request; onDestroy cancels it so callbacks do not touch views
     * after the activity is gone.
     */
    HttpHandler<String> getHandler;
    ImageLoader imageloader;
    @ViewInject(R.id.loading_layout)
    private LinearLayout loading_layout;
    @ViewInject(R.id.request_error_layout)
    private LinearLayout request_error_layout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendcolor_layout);
        ViewUtils.inject(this);
        imageloader = ImageLoader.getInstance();
        initTitle();
        getData();
    }
    
    /**
     * Called after every successful load rather than from onCreate, so the adapter and click
     * listener are only set once data exists; a second load replaces both.
     */
    private void initView()
    {
        spiritAdapter = new SpiritAdapter(spirit_list);
        color_list.setAdapter(spiritAdapter);
        color_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                // position indexes spirit_list directly, which works because the adapter is backed
                // by that same list.
                Intent intent = new Intent(FriendColorActivity.this,
                        MyLuckyColorActivity.class);
                // The "friend" flag tells MyLuckyColorActivity that the color comes from this
                // list.
                intent.putExtra("flag", "friend");
                intent.putExtra("color_name",
                        spirit_list.get(position).color_name);
                intent.putExtra("color_hex",
                        spirit_list.get(position).color_hex);
                intent.putExtra("color_seq",
                        spirit_list.get(position).color_seq);
                startActivity(intent);
            }
        });
    }
    
    private void initTitle()
    {
        TextView title_txt = (TextView)findViewById(R.id.title_txt);
        ImageButton main_reload = (ImageButton) findViewById(R.id.main_reload);
        main_reload.setVisibility(View.VISIBLE);
        title_txt.setText("看看朋友的幸运色");
        title_txt.setVisibility(View.VISIBLE);
        // The reload-styled title button finishes the activity, acting as a back button here.
        main_reload.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                FriendColorActivity.this.finish();
            }
        });
    }

    private void getData()
    {
        String url = "http://api.app.example/new/api/index.php/elf_color_api/list";
        HttpUtils http = new HttpUtils();
        url = StringUtil.addUrlVersion(FriendColorActivity.this, url);
        // Keeping the returned handle lets onDestroy cancel this exact request.
        getHandler = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>()
                {

                    @Override
                    public void onFailure(HttpException error, String msg)
                    {
                        loading_layout.setVisibility(View.GONE);
                        request_error_layout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStart()
                    {
                        super.onStart();
                        // The loading view is hidden again in both onSuccess and onFailure, so it
                        // never stays up once the request ends.
                        loading_layout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        loading_layout.setVisibility(View.GONE);
                        if (responseInfo.result != null)
                        {
                            JSONObject jsons = null;
                            String data = null;
                            ArrayList<SpiritBean> list = new ArrayList<SpiritBean>();
                            try
                            {
                                jsons = new JSONObject(responseInfo.result);
                                String code = jsons.getString("code");
                                // On code "-1" the method returns after hiding the loading view
                                // but shows neither the list nor the error layout, so the screen
                                // stays blank.
                                if (code.equals("-1"))
                                {
                                    return;
                                }
                                // If "code" or "data" is missing, getString or getJSONArray
                                // throws. jsons is then non-null but data stays null, so the check
                                // below shows the error layout; unparseable text leaves jsons null
                                // with the same result.
                                data = jsons.getJSONArray("data").toString();
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            if (jsons != null && data != null)
                            {
                                Gson gson = new Gson();
                                // An empty "data" array gives a zero-length array, so the list is
                                // shown empty rather than as an error.
                                SpiritBean[] temp = gson.fromJson(data,SpiritBean[].class);
                                for (SpiritBean bean : temp)
                                {
                                    list.add(bean);
                                }
                                // Clearing first means a repeated load replaces the entries
                                // instead of appending duplicates.
                                spirit_list.clear();
                                spirit_list.addAll(list);
                                initView();
                            }
                            else
                            {
                                request_error_layout.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            request_error_layout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
    
    class SpiritAdapter extends BaseAdapter
    {
        ArrayList<SpiritBean> list;

        public SpiritAdapter(ArrayList<SpiritBean> list)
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

        /**
         * Uses the ViewHolder pattern: a row is inflated and its child views looked up only when
         * convertView is null; recycled rows reuse the holder stored in the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder vh = null;
            final SpiritBean bean = (SpiritBean) getItem(position);
            if (convertView == null)
            {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(FriendColorActivity.this).inflate(
                        R.layout.friendcolor_item, null);
                vh.color_logo_img = (ImageView) convertView
                        .findViewById(R.id.jingling_img);
                vh.color_seq_tv = (TextView) convertView
                        .findViewById(R.id.jingling_num);
                vh.color_name_tv = (TextView) convertView
                        .findViewById(R.id.jingling_color);
                vh.color_angle_tv = (TextView) convertView
                        .findViewById(R.id.jingling_name);
                vh.color_nature_tv = (TextView) convertView
                        .findViewById(R.id.jingling_luck);
                vh.search_same = (LinearLayout) convertView
                        .findViewById(R.id.search_same);
                vh.bg_linear = (LinearLayout)convertView.findViewById(R.id.bg_linear);
                convertView.setTag(vh);
            }
            else
            {
                vh = (ViewHolder) convertView.getTag();
            }
            // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException otherwise, so color_hex from the server must be in such a
            // form.
            vh.bg_linear.setBackgroundColor(Color.parseColor(bean.color_hex));
            imageloader.displayImage(bean.color_logo, vh.color_logo_img);
            vh.color_seq_tv.setText(bean.color_seq);
            vh.color_name_tv.setText(bean.color_name);
            vh.color_angle_tv.setText(bean.color_angel);
            vh.color_nature_tv.setText(bean.color_nature);
            // The listener is set again on every bind and captures the final bean, so a recycled
            // row opens the color it currently shows, not the one it was first built for.
            vh.search_same.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    //查看同色
                    Intent intent = new Intent(FriendColorActivity.this,
                            SameColorActivity.class);
                    intent.putExtra("color_seq", bean.color_seq);
                    intent.putExtra("color_name", bean.color_name);
                    intent.putExtra("color_hex", bean.color_hex);
                    startActivity(intent);
                    // uid is not declared in this class; it comes from the BaseActivity
                    // superclass.
                    EventHook.getInstance(FriendColorActivity.this)
                            .sendEventMsg("查看同色好友",
                                    uid,"");
                }
            });
            return convertView;
        }

        class ViewHolder
        {
            TextView color_seq_tv;// 精灵编号
            TextView color_name_tv;// 精灵颜色名称
            TextView color_angle_tv;// 精灵角色
            TextView color_nature_tv;// 精灵性格
            ImageView color_logo_img;// 精灵图片
            LinearLayout search_same;// 查看同色
            LinearLayout bg_linear;//背景色
        }
    }
    
    

    @Override
    protected void onDestroy()
    {
        if(getHandler != null)
        {
            getHandler.cancel();
        }
        super.onDestroy();
    }
    
    
}
