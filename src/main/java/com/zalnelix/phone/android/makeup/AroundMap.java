/*
 * Shows a map centred on the last known location, with a my-location overlay and the places passed
 * in the "data" extra. Each place is a HashMap of string id, name, address, latitude and
 * longitude. onCreate turns these into PoiItems at microdegree GeoPoints inside PoiMarkerOverlay,
 * and onResume moves to the first place and shows its name. The first location fix runs
 * FirstFixRunnable, which records the location and messages AroundMapHandler to recentre the map
 * and dismiss the progress dialog; the location button sends the same message. The route button
 * passes the first place to an external map app as a geo: URI.
 */
package com.zalnelix.phone.android.makeup;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;
import com.amap.mapapi.map.Overlay;
import com.amap.mapapi.map.RouteOverlay;
import com.zalnelix.phone.android.makeup.bean.Constants;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.LocationService;

public class AroundMap extends MapActivity implements Constants {
	protected static final String TAG = "MapActivity";

	public MapView mapView;
	public MapController mapController;
	GeoPoint center; // 地图中心位置
	private String category; // 服务类别
	private String keyword; // 关键字搜索：
	private ArrayList poiData = null;
	private Location currentLocation = null; // 当前定位信息
	/**
	 * The "range" extra from AgentList's search button replaces this value; AgentDetail sends
	 * none, so 5.0 stays.
	 */
	public double radius = 5.0; // 搜索半径

	public PoiMarkerOverlay poiOverlay = null;

	/**
	 * buildPoiItems increases poiCount once per place and derives hasMore from it.
	 */
	public int poiCount = 0;


	public boolean hasMore = false;

	// for my location
	public Drawable marker = null;
	public LocationOverlay locationOverlay = null;

	public ProgressDialog progressDialog = null;

	public RouteOverlay routeOverlay = null;
	public static final int REQUEST_POI = 1002;
	public static final int REQUEST_ROUTE = 1002;


	private QueryUtil locationHelper = null;

	/**
	 * The handler is created with the activity on the main thread, so its messages are handled on
	 * the UI thread.
	 */
	private Handler handler = new AroundMapHandler(this);

	// 供外部监听器和覆盖层访问
	public static Location setCurrentLocation(AroundMap map, Location location) {
		map.currentLocation = location;
		return location;
	}

	public static Handler getHandler(AroundMap map) {
		return map.handler;
	}

	public static void showToast(AroundMap map, String message) {
		map.showToast(message);
	}

	public static Location getCurrentLocation(AroundMap map) {
		return map.currentLocation;
	}

	public static String setKeyword(AroundMap map, String value) {
		map.keyword = value;
		return value;
	}

	public static ArrayList getPoiData(AroundMap map) {
		return map.poiData;
	}

	public static String getKeyword(AroundMap map) {
		return map.keyword;
	}

	public static String getCategory(AroundMap map) {
		return map.category;
	}

	public static QueryUtil getLocationHelper(AroundMap map) {
		return map.locationHelper;
	}

	private void bindButtons() {
		Button zoomInIcon, zoomOutIcon, routeButton, myLocationButton;

		zoomInIcon = (Button) findViewById(R.id.zoom_in_icon);
		zoomOutIcon = (Button) findViewById(R.id.zoom_out_icon);
		routeButton = (Button) findViewById(R.id.route_icon);
		myLocationButton = (Button) findViewById(R.id.location_icon);

		zoomInIcon.setOnClickListener(new ZoomInClickListener(this)

		);

		zoomOutIcon.setOnClickListener(new ZoomOutClickListener(this)

		);

		routeButton.setOnClickListener(new RouteClickListener(
				this, zoomOutIcon));

		myLocationButton.setOnClickListener(new MyLocationClickListener(this));

	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private List buildPoiItems() {
		List poiItems = new ArrayList();
		// Each latitude and longitude string becomes integer microdegrees, so "39.9" gives
		// (int)(1e6 × 39.9) = 39900000. A missing or non-numeric value throws from parseDouble and
		// aborts onCreate. Items keep poiData's order, so item 0 here is poiData.get(0).
		if (poiData != null && poiData.size() > 0) {
			for (Object object : poiData) {
				HashMap poi = (HashMap) object;
				GeoPoint point = new GeoPoint((int) (1e6 * Double
						.parseDouble((String) poi.get("latitude"))),
						(int) (1e6 * Double.parseDouble((String) poi
								.get("longitude"))));
				PoiItem poiItem = new PoiItem((String) poi.get("id"), point,
						(String) poi.get("name"),
						(String) poi.get("address"));
				Log.i("qqqqqqqqqqqq", "ttt" + point);
				poiItems.add(poiItem);
				poiCount++;
			}
		}
		// hasMore is true only for a non-zero multiple of ten, such as 20, and false for 0 or 13.
		hasMore = poiCount > 0 && (poiCount % 10 == 0);
		return poiItems;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 设置矢量地图
		final int SDK_INT = Integer.valueOf(Build.VERSION.SDK);
		if (SDK_INT > 4) {
			setMapMode(MAP_MODE_VECTOR);
		}

		// 发送错误报告.
		MobclickAgent.onError(this);

		setContentView(R.layout.around_map);

		// 注册当前活动
		GlobalContext.getInstance().registerAct(this);

		locationHelper = QueryUtil.getInstance(this);
		Intent intent = getIntent();
		poiData = (ArrayList) intent.getSerializableExtra("data");
		category = intent.getStringExtra("cate");
		if (intent.hasExtra("range")) {
			radius = intent.getDoubleExtra("range", 5.0);
		}
		mapView = (MapView) findViewById(R.id.map_view);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();

		// The map starts at the last known location, at zoom 15, before any new fix arrives.
		center = new GeoPoint((int) (1e6 * LocationService.getLastLocation().getLatitude()),
				(int) (1e6 * LocationService.getLastLocation().getLongitude()));

		mapController.setCenter(center);
		mapController.setZoom(15);

		// current location
		LocationService.getInstance(this).isProviderAvailable();
		locationOverlay = new AroundLocationOverlay(this, this, mapView);
		// add my location overlay.
		mapView.getOverlays().add(locationOverlay);

		marker = getResources().getDrawable(R.drawable.maps_push_pin);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		poiOverlay = new PoiMarkerOverlay(marker,
				this.buildPoiItems(), this);
		poiOverlay.addToMap(mapView);

		// FirstFixRunnable runs after the first fix and only sends a message, which the handler
		// processes later on the main thread.
		locationOverlay.runOnFirstFix(new FirstFixRunnable(this));

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.waiting));
		progressDialog.setMessage("正在加载数据");

		bindButtons();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		// Location updates and the compass stay off while the screen is paused; onResume turns
		// them back on.
		locationOverlay.disableMyLocation();
		locationOverlay.disableCompass();
	}

	@Override
	protected void onDestroy() {
		GlobalContext.getInstance().unregisterAct(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		locationOverlay.enableMyLocation();
		locationOverlay.enableCompass();

		// Jump to the first item.
		int count = poiOverlay.size();
		if (count > 0) {
			// Show popup
			mapController.animateTo(poiOverlay.getItem(0).getPoint());
			poiOverlay.showPopupWindow(0);
		}
	}

	/** 定位到了：地图移到当前位置 */
	static class AroundMapHandler extends Handler {
		private AroundMap map;

		AroundMapHandler(AroundMap map) {
			this.map = map;
		}

		@Override
		public void handleMessage(Message msg) {
			// A null recorded location skips the move, but the dialog is still dismissed.
			Location location = getCurrentLocation(map);
			if (location != null) {
				map.mapController.animateTo(new GeoPoint((int) (1e6 * location.getLatitude()),
						(int) (1e6 * location.getLongitude())));
			}
			map.progressDialog.dismiss();
		}
	}

	/** 我的位置图层 */
	public static class LocationOverlay extends MyLocationOverlay {
		public LocationOverlay(Context context, MapView mapView) {
			super(context, mapView);
		}
	}

	/** 周边地图的我的位置图层：打开定位时先记下已知的位置 */
	static class AroundLocationOverlay extends LocationOverlay {
		private AroundMap map;

		AroundLocationOverlay(AroundMap map, Context context, MapView mapView) {
			super(context, mapView);
			this.map = map;
		}

		@Override
		public boolean enableMyLocation() {
			// The last known location is recorded before enabling, so the location button works
			// before any new fix.
			setCurrentLocation(map, LocationService.getLastLocation());
			return super.enableMyLocation();
		}
	}

	/** 第一次定位后通知 handler */
	static class FirstFixRunnable implements Runnable {
		private AroundMap map;

		FirstFixRunnable(AroundMap map) {
			this.map = map;
		}

		public void run() {
			setCurrentLocation(map, LocationService.getLastLocation());
			getHandler(map).sendEmptyMessage(0);
		}
	}

	static class MyLocationClickListener implements View.OnClickListener {
		private AroundMap map;

		MyLocationClickListener(AroundMap map) {
			this.map = map;
		}

		public void onClick(View v) {
			// Until a location is recorded the button only shows a toast; after that it sends the
			// same message as the first fix, which recentres the map.
			if (getCurrentLocation(map) == null) {
				showToast(map, "正在定位，请稍候");
				return;
			}
			getHandler(map).sendEmptyMessage(0);
		}
	}

	/** 路线：把第一个地点交给导航应用 */
	static class RouteClickListener implements View.OnClickListener {
		private AroundMap map;

		RouteClickListener(AroundMap map, Button zoomOut) {
			this.map = map;
		}

		public void onClick(View v) {
			// An empty overlay also covers a null poiData, since buildPoiItems built nothing then.
			// Otherwise poiData holds the same entries in order, so get(0) exists.
			if (map.poiOverlay.size() == 0) {
				showToast(map, "没有可去的地点");
				return;
			}
			HashMap poi = (HashMap) getPoiData(map).get(0);
			try {
				// geo:0,0 with q "lat,lng(label)" asks a map app to mark that point with the
				// URI-encoded name as its label. When no app handles it, ActivityNotFoundException
				// is caught and a toast is shown.
				map.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + poi.get("latitude") + ","
						+ poi.get("longitude") + "(" + Uri.encode((String) poi.get("name")) + ")")));
			} catch (ActivityNotFoundException e) {
				showToast(map, "没有可用的地图应用");
			}
		}
	}

	static class ZoomInClickListener implements View.OnClickListener {
		private AroundMap map;

		ZoomInClickListener(AroundMap map) {
			this.map = map;
		}

		public void onClick(View v) {
			map.mapController.zoomIn();
		}
	}

	static class ZoomOutClickListener implements View.OnClickListener {
		private AroundMap map;

		ZoomOutClickListener(AroundMap map) {
			this.map = map;
		}

		public void onClick(View v) {
			map.mapController.zoomOut();
		}
	}

	/** 地点图层：每个地点一个图钉，弹出时显示名称和地址 */
	public static class PoiMarkerOverlay extends Overlay {
		private List<PoiItem> items;
		private AroundMap map;

		public PoiMarkerOverlay(Drawable marker, List items, AroundMap map) {
			this.items = items;
			this.map = map;
		}

		public void addToMap(MapView mapView) {
			mapView.getOverlays().add(this);
		}

		public int size() {
			return items.size();
		}

		public PoiItem getItem(int index) {
			return items.get(index);
		}

		public void showPopupWindow(int index) {
			PoiItem item = items.get(index);
			// The popup is a toast of the PoiItem's title and snippet, which buildPoiItems filled
			// from name and address.
			showToast(map, item.getTitle() + "\n" + item.getSnippet());
		}
	}
}
