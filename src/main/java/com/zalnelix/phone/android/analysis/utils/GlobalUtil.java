/*
 * Singleton that collects app-wide helpers: it reads the app's version, channel metadata and
 * string resources from the package, and resolves resource IDs by reflection on the package's
 * generated R classes. It stores and reads a notification filter, a mute window and a notification
 * switch in the "pull_client_preferences" preferences file, and decides from the mute window
 * whether the current minute is muted. It also sends HTTP GET and form POST requests with
 * 10-second timeouts, hashes strings to MD5 hex and formats timestamps. Callers reach everything
 * through getInstance(); the context and app id fields hold only what setContext and setAppId last
 * stored.
 */
package com.zalnelix.phone.android.analysis.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GlobalUtil {
	
	private static final String LOGTAG = LogUtil.makeLogTag(GlobalUtil.class);
	private static GlobalUtil instance = null;
	/**
	 * Milliseconds, shared by httpGet and httpPost for the connection timeout; SOTIMEOUT likewise
	 * bounds the wait for data.
	 */
	private final int CONNECTIONTIMEOUT = 10000;
	private final int SOTIMEOUT = 10000;
    private Context context;
    private String app_id;
    /**
     * Fixed value with no setter, returned by getVersion; it is separate from the package
     * versionName that getAppVersion reads.
     */
    private String version = "1.2";
    /**
     * Reassigned by every preferences method before use, so it only ever holds the file handle
     * from the most recent call.
     */
    private SharedPreferences sharedPrefs;
    
    private GlobalUtil() {
	    // Prevent from instantiation.
		Log.i(LOGTAG, "GlobalUtil");
	}
	
	public static GlobalUtil getInstance() {
		if (instance == null) {
			// Lazy creation on the first call; later calls return the same object.
			instance = new GlobalUtil();
		}
		return instance;
	}
	
	@Override
	public Object clone() {
	    // Throwing here keeps getInstance the only way to obtain an instance.
	    throw new RuntimeException("GlobalUtil should not be cloned!");
	}
	
	
    public Context getContext() {
        return context;
    }
    /**
     * Methods that take a Context parameter use that argument, not this stored field.
     */
    public Context setContext(Context context) {
        this.context = context;
        return this.context;
    }
    
    public String getVersion() {
        return version;
    }
	public String getAppVersion(Context context) {
        String versionname = "";  
        try {  
             PackageManager pm = context.getPackageManager();  
             PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);  
             versionname =  pi.versionName;
             Log.i(LOGTAG, "versionname="+ versionname);
        } catch (NameNotFoundException e) {
        	// An unknown package name yields an empty string rather than an exception.
        	versionname =  "";
        }  
        return versionname;
	}
	
	public String getChannelName(Context context) {
	    // Stays null when the manifest has no metadata bundle or the bundle lacks the key; only a
	    // missing package gives "".
	    String channel = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null && bundle.containsKey("BBDTEK_CHANNEL")) {
                channel = (String) bundle.get("BBDTEK_CHANNEL");
                Log.i(LOGTAG, "BBDTEK_CHANNEL: " + channel);
            }
       } catch (NameNotFoundException e) {
           Log.e(LOGTAG, e.getMessage(), e);
           channel = "";
       }
	   return channel;
	}
	
	public String getAppName(Context context) {
	    // Lookup goes through getResid, which returns 0 when the resource field cannot be found.
	    int resid = getResid(context, "string", "app_name");
	    return context.getString(resid);
	}
    
	public String getAppId(Context context) {
	    // Reads the id from the app's resources, independent of the app_id field set through
	    // setAppId.
	    int resid = getResid(context, "string", "Pull_app_id");
	    return context.getString(resid);
	}
	
    public String getAppId() {
        return app_id;
    }
    public void setAppId(String app_id) {
        this.app_id = app_id;
    }
    
    public String getFilter(Context context) {
        sharedPrefs = context.getSharedPreferences("pull_client_preferences", Context.MODE_PRIVATE);
        // Defaults to an empty string when no filter has been saved.
        String filter = sharedPrefs.getString("NOTIFICATION_FILTER", "");
        return filter;
    }
    public void setFilter(Context context, String filter) {
        sharedPrefs = context.getSharedPreferences("pull_client_preferences", Context.MODE_PRIVATE);
        Editor editor = sharedPrefs.edit();   
        editor.putString("NOTIFICATION_FILTER", filter);
        // commit() writes synchronously before returning, so a following getFilter sees the new
        // value.
        editor.commit();
    }
    
    public String getMuteTime(Context context) {
        sharedPrefs = context.getSharedPreferences("pull_client_preferences", Context.MODE_PRIVATE);
        String mute_time = sharedPrefs.getString("MUTE_TIME", "");
        return mute_time;
    }
    public void setMuteTime(Context context, String mute_time) {
        sharedPrefs = context.getSharedPreferences("pull_client_preferences", Context.MODE_PRIVATE);
        Editor editor = sharedPrefs.edit();   
        editor.putString("MUTE_TIME", mute_time);
        editor.commit();
    }
    
    public boolean isMuteTime(Context context) {
        String mute_time = getMuteTime(context);
        // Expected format is "HH:mm-HH:mm", for example "22:00-07:00"; a value without a dash,
        // including the empty default, means never muted.
        if (null != mute_time && mute_time.contains("-")) {
            String[] ms = mute_time.split("-");
            String start_time = ms[0];
            String end_time = ms[1];
            
            Calendar cal = Calendar.getInstance();
            // Zero-padded "HH:mm" so that string comparison matches time order, e.g. "09:05" sorts
            // before "10:00"; stored bounds must use the same padding.
            String o_time = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", cal.get(Calendar.MINUTE));
            
            Log.d(LOGTAG, start_time + "-" + end_time + "|" + o_time);
            Log.d(LOGTAG, o_time.compareTo(start_time) + "|" + o_time.compareTo(end_time));
            
            // Start later than end means the window crosses midnight. With "22:00-07:00", 23:15 is
            // not below the start, so it is muted, while 12:00 is below the start and above the
            // end, so it is not.
            if (start_time.compareTo(end_time) > 0) {  // case: 22:00-07:00
                if (o_time.compareTo(start_time) < 0 && o_time.compareTo(end_time) > 0) {
                    return false;
                }
            } else {
                // Same-day window, both ends inclusive: with "12:00-14:00", 13:05 and 14:00 are
                // muted and 14:01 is not.
                if (o_time.compareTo(start_time) < 0 || o_time.compareTo(end_time) > 0) {
                    return false;
                }
            }
            
            return true;
        }

        return false;
    }

     /**
      * 通过反射获取Resid
      * @param context
      * @param res_class
      * @param res_key
      * @return
      */
      public int getResid(Context context, String res_class, String res_key) {
          int resid = 0;
          try {
                // Builds the nested class name, e.g. res_class "string" gives
                // "<package>.R$string"; this assumes R is generated under the name
                // getPackageName() returns.
                Class<?> resClass = Class.forName(context.getPackageName() + ".R" + "$" + res_class); 
                Field field = resClass.getField(res_key); 
                // For a static field the argument to get() is ignored; the boxed value is
                // converted to text and parsed back to an int.
                resid = Integer.parseInt(field.get(field.getName()).toString()); 
            } catch (Exception e) {
                Log.e(LOGTAG, e.getMessage(), e);
                // Any failure (missing class, missing field, parse error) is logged and reported
                // as 0.
                resid = 0;
            }
            return resid;
      }
    
      /**
       * HttpGet请求
       * @param url
       * @return
       */
      public String httpGet(String url) {
        String result = null;
        try {
            HttpGet httpRequest = new HttpGet(url);
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTIONTIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, SOTIMEOUT);
            // A new client is built for each request, so no connections or cookies are shared
            // between calls.
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            
            // Only status 200 counts as success; any other code, including other 2xx codes,
            // returns null just like an exception or timeout.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(httpResponse.getEntity());
            } else {
                result = null;
                Log.e(LOGTAG, "GET请求错误!");
            }
        } catch (Exception e) {
            Log.e(LOGTAG, e.getMessage(), e);
            result = null;
        }
        
        return result;
      }
      
      /**
       * HttpPost请求
       * @param url
       * @param data
       * @return
       */
      public String httpPost(String url, Map<String, String> data) {
        String result = null;
        try {
            HttpPost httpRequest = new HttpPost(url);
            // The map is sent as a UTF-8 URL-encoded form body built by createEntity.
            HttpEntity entity = createEntity(data);
            httpRequest.setEntity(entity);
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTIONTIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, SOTIMEOUT);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            
            // Same outcome rule as httpGet: the body on 200, null on any other status or any
            // exception.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(httpResponse.getEntity());
            } else {
                result = null;
                Log.e(LOGTAG, "Pos请求错误!");
            }
        } catch (Exception e) {
            Log.e(LOGTAG, e.getMessage(), e);
            result = null;
        }
        
        return result;
      }
      
      public static HttpEntity createEntity(Map<String, String> data) throws UnsupportedEncodingException {
          List<NameValuePair> pairs = new ArrayList<NameValuePair>();
          for (String key : data.keySet()) {
              // String.valueOf turns a null map value into the text "null" rather than dropping
              // the pair.
              pairs.add(new BasicNameValuePair(key, String.valueOf(data.get(key))));
          }
        
          return new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
      }
      
      
      public boolean isNotificationEnabled(Context context) {
          sharedPrefs = context.getSharedPreferences("pull_client_preferences", Context.MODE_PRIVATE);
          // Returns true when the key has never been written; this class has no setter for it.
          boolean enabled = sharedPrefs.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
          return enabled;
      }
      
      public String getMD5(String val) {
          MessageDigest md5 = null;
          try {
              md5 = MessageDigest.getInstance("MD5");
          } catch (NoSuchAlgorithmException e) {
              Log.e(null, e.getMessage(), e);
          }
          // getBytes() uses the platform default charset, so non-ASCII input hashes according to
          // that charset.
          md5.update(val.getBytes());
          byte[] m = md5.digest();
          // A 16-byte MD5 digest becomes a 32-character lowercase hex string.
          return getString(m);
      }

    // Lowercase hex string of the given bytes
    private String getString(byte[] b){
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < b.length; i ++){
          int a = b[i];
          // Maps signed bytes to 0..255, e.g. byte -1 becomes 255 and is written "ff".
          if(a<0) a += 256;
          // Pads single-digit values so each byte takes two characters, e.g. 10 becomes "0a".
          if(a<16) sb.append("0");
          sb.append(Integer.toHexString(a));
        }
        return sb.toString();
    }
    
    
    
    /**  
     * Converts a long representing a timestamp in milliseconds to a date string value.  
     *   
     * @param timestamp  
     *            A long representing a time stamp in milliseconds.  
     * @param type  
     *            The date format: "YYYY-MM-DD", "YYYY-MM-DD HH:MM:SS" or "YYYY-MM".  
     * @return A date string value, or an empty string for an unknown format.  
     */  
    public String timestamp2Date(long timestamp, String type) {  
        // Uses the default time zone and locale, so the same timestamp can format differently on
        // another device.
        Calendar cal = Calendar.getInstance();  
        cal.setTimeInMillis(timestamp);  
          
        String date_str = "";
        // Format names are matched ignoring case, and type must not be null because
        // equalsIgnoreCase is called on it.
        if (type.equalsIgnoreCase("YYYY-MM-DD")) {
            // Calendar.MONTH is zero-based, so January (0) is written as "01".
            date_str = cal.get(Calendar.YEAR) + "-" + String.format("%02d", cal.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));  
        } else if (type.equalsIgnoreCase("YYYY-MM-DD HH:MM:SS")) {
            date_str = cal.get(Calendar.YEAR) + "-" + String.format("%02d", cal.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", cal.get(Calendar.DAY_OF_MONTH))
                    + " " + String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", cal.get(Calendar.MINUTE)) + ":" + String.format("%02d", cal.get(Calendar.SECOND)); 
        } else if (type.equalsIgnoreCase("YYYY-MM")) {
            date_str = cal.get(Calendar.YEAR) + "-" + String.format("%02d", cal.get(Calendar.MONTH) + 1);
        }
          
        return date_str;  
    }
    
}
