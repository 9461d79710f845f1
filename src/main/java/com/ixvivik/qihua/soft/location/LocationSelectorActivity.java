/*
 * A screen for picking a place on a Baidu map and returning it as a PoiInfo. A location fix fills
 * in the city, street and coordinates. Each time the map stops moving after a user drag, the map
 * center is reverse-geocoded, and the nearby POI list is rebuilt from the result. Typing in the
 * search box switches to a second list, which is filled by a keyword search inside the current
 * city. Both lists page through onloadMore, and the isSearching flag decides which list and page
 * counter each callback uses. Confirming returns the chosen PoiInfo under the "cloaction" extra
 * with RESULT_OK.
 */
package com.ixvivik.qihua.soft.location;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.soft.location.adapter.LoactionListAdapter;
import com.ixvivik.qihua.soft.location.adapter.SearchAddressListAdapter;
import com.ixvivik.qihua.soft.location.manager.MapManager;
import com.ixvivik.qihua.soft.location.manager.PoiSearchManager;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class LocationSelectorActivity extends BaseActivity implements View.OnClickListener, OnGetPoiSearchResultListener,
		BDLocationListener, LoadMoreListView.OnLoadMoreListener, BaiduMap.OnMapStatusChangeListener {
	private MapView singIn_map_view = null;
	private MapManager mapManager = null;
	private PoiSearchManager poiSearchManager = null;
	private PoiInfo poiInfo = null;
	private GeoCoder mGeoCoder = null;


	private ClearEditText Map_searchEdit;
	private LinearLayout location_btn;
	private LoactionListAdapter mloactionListAdapter;
	private SearchAddressListAdapter mSearchAddressListAdapter;
	private LoadMoreListView Map_addressInfo_list;
	private LoadMoreListView Map_search_addressInfo_list;
	/**
	 * Next page for the nearby search in onloadMore. A successful reverse geocode resets it to 1,
	 * so the first load-more asks for page 1 and leaves it at 2.
	 */
	private int pageNum = 0;
	/**
	 * Next page for the city keyword search. A text change requests page 0 and then leaves this at
	 * 1, so the first load-more asks for page 1.
	 */
	private int searchPageNum = 0;
	/**
	 * True while the search box has text. It picks the list used by onItemClick, onGetPoiResult,
	 * onloadMore and resultInfo.
	 */
	private boolean isSearching = false;
	/**
	 * Set by panningMapByLocation so that the map move caused by a list tap does not
	 * reverse-geocode and replace the list. It is cleared on a finger-down on the map or by the
	 * location button.
	 */
	private boolean isItemClick = false;
	/**
	 * This reference is replaced by the reverse geocode result rather than refilled, so the
	 * adapter is handed the new list through setData.
	 */
	private List<PoiInfo> poiInfos = new ArrayList<>();
	private List<PoiInfo> searchPoiInfos = new ArrayList<>();

	/**
	 * Stays empty until a location fix arrives, and keyword searches do not run while it is empty.
	 */
	private String city;
	/**
	 * Search term for load-more: the street from a location fix, the typed text, or the street
	 * from a reverse geocode.
	 */
	private String keyword;
	private double longitude;
	private double latitude;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_selector_layout);
		setSwipeBackEnable(false);
		// No network only shows a warning; setup still continues.
		if (!ConUtil.isConn(this)) {
			Toast.makeText(this, "请检查网络连接,以避免定位失败", Toast.LENGTH_LONG).show();
		}
		mapManager = MapManager.getInstance(getApplicationContext());
		poiSearchManager = PoiSearchManager.getInstance();

		// initView must run before initData, because initData attaches adapters to the lists that
		// initView looks up.
		initView();
		initData();
		initMap();
		getPersimmions();
	}

	@Override
	protected void onResume() {
		// Forwards the lifecycle to the map wrapper; onPause and onDestroy do the same below.
		mapManager.onResume();
		super.onResume();
	}

	private void initView() {
		findViewById(R.id.title_bar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_title)).setText("位置");
		findViewById(R.id.title_bar_menu).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_menu_tv)).setText("确定");
		location_btn = (LinearLayout) findViewById(R.id.location_btn);
		location_btn.setOnClickListener(this);

		Map_searchEdit = (ClearEditText) findViewById(R.id.Map_searchEdit);
		Map_searchEdit.addTextChangedListener(textWatcher);
		Map_addressInfo_list = (LoadMoreListView) findViewById(R.id.Map_addressInfo_list);
		Map_addressInfo_list.setOnItemClickListener(onItemClickListener);
		Map_addressInfo_list.setOnLoadMoreListener(this);

		Map_search_addressInfo_list = (LoadMoreListView) findViewById(R.id.Map_search_addressInfo_list);
		Map_search_addressInfo_list.setOnItemClickListener(onItemClickListener);
		Map_search_addressInfo_list.setOnLoadMoreListener(this);


	}

	private void initData() {
		mloactionListAdapter = new LoactionListAdapter(this, poiInfos);
		mSearchAddressListAdapter = new SearchAddressListAdapter(this, searchPoiInfos);
		Map_addressInfo_list.setAdapter(mloactionListAdapter);
		Map_search_addressInfo_list.setAdapter(mSearchAddressListAdapter);

		// The list is still empty at this point in onCreate, so the placeholder view shows until
		// the first results arrive.
		if (poiInfos.size() == 0) {
			TextView emptyView = new TextView(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			emptyView.setLayoutParams(lp);
			emptyView.setText("没有数据信息");
			Map_addressInfo_list.setEmptyView(emptyView);
		}

	}


	/*******************************************************************
	 * Map
	 *********************************************************************/
	private void initMap() {
		// This dialog is dismissed in onReceiveLocation when a location fix comes in.
		showLoadingDialog();
		singIn_map_view = (MapView) findViewById(R.id.singIn_map_view);
		mapManager.setMapView(singIn_map_view);
		mapManager.setBdLocationListenner(this);
		mapManager.setOnMapStatusChangeListener(this);
		mapManager.getBaiduMap().setOnMapTouchListener(onMapTouchListener);
		poiSearchManager.setOnGetPoiSearchResultListener(this);
		// This activity owns the geocoder and destroys it in onDestroy.
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(onGetGeoCoderResultListener);
	}



	/***********************************************************************
	 * 事件监听
	 *********************************************************************/

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text leaves search mode: the search list is hidden, the confirm label returns
			// and the keyboard is closed.
			if (TextUtils.isEmpty(s.toString())) {
				isSearching = false;
				((TextView) findViewById(R.id.title_bar_menu_tv)).setVisibility(View.VISIBLE);
				Map_search_addressInfo_list.setVisibility(View.GONE);
				Map_searchEdit.clearFocus();
				searchPageNum = 0;
				//隐藏只弹出的软键盘
				InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(Map_searchEdit.getWindowToken(), 0);
			} else {
				isSearching = true;
				((TextView) findViewById(R.id.title_bar_menu_tv)).setVisibility(View.GONE);
				Map_search_addressInfo_list.setVisibility(View.VISIBLE);
				searchPageNum = 0;
				// Old results are cleared because onGetPoiResult appends, so a new keyword starts
				// from an empty list.
				searchPoiInfos.clear();
				keyword = s.toString();
				// No search is sent before a location fix has supplied the city.
				if (!TextUtils.isEmpty(city)) {
					if (!TextUtils.isEmpty(s.toString())) {
						poiSearchManager.searchInCityRange(city, s.toString(), searchPageNum);
					}
				}
			}
			// Runs on both branches. After typing "a", page 0 has been requested and the counter
			// is 1.
			searchPageNum++;
		}
	};


	/**
	 * 列表选中事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// In search mode, clearing the text runs the watcher, which drops search mode. The
			// chosen point is then reverse-geocoded to rebuild the nearby list around it.
			if (isSearching) {
				poiInfo = searchPoiInfos.get(position);
				Map_searchEdit.getText().clear();
				if (poiInfo.location != null) {
					// This stores the coordinates for paging and starts the reverse geocode. If
					// isItemClick is set by the pan below when the result arrives, the tapped
					// place is inserted at the top of the list.
					LocationCoder(poiInfo.location);
				} else {
					showToast("选中位置无法定位");
					// Returns before panning, because there is no target to move to.
					return;
				}
			} else {
				poiInfo = poiInfos.get(position);
				// Tapping a nearby item only highlights it. The pan below sets isItemClick, so the
				// list is not rebuilt afterwards.
				mloactionListAdapter.setSelectPoistion(position);
				mloactionListAdapter.notifyDataSetChanged();
			}
			panningMapByLocation(poiInfo.location);
		}
	};

	/***
	 * 地图触摸回调
	 */

	private BaiduMap.OnMapTouchListener onMapTouchListener  = new BaiduMap.OnMapTouchListener() {

		@Override
		public void onTouch(MotionEvent arg0) {
			// Only a finger-down clears the flag, so a user drag after a tap-driven pan turns
			// reverse geocoding back on.
			if (arg0.getAction() == MotionEvent.ACTION_DOWN) {
				isItemClick = false;
			}
		}
	};



	/**
	 * 经纬度反向地理编码回调
	 */

	private OnGetGeoCoderResultListener onGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A null or failed result leaves the current list untouched.
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {

				pageNum = 1;
				poiInfos.clear();
				// The SDK list replaces the old one, and null is mapped to an empty list.
				poiInfos = result.getPoiList();
				if (poiInfos == null) {
					poiInfos = new ArrayList<>();
				}
				// Keeps a tapped search result visible when the geocode of its point does not
				// return it; contains relies on PoiInfo equality.
				if (poiInfos != null && poiInfo != null && isItemClick && !poiInfos.contains(poiInfo)) {
					poiInfos.add(0, poiInfo);
				}
				mloactionListAdapter.setData(poiInfos);
				mloactionListAdapter.notifyDataSetChanged();
				// Index 0 is highlighted, which is the tapped place whenever it was inserted.
				mloactionListAdapter.setSelectPoistion(0);
				// The returned street becomes the keyword for the nearby load-more.
				keyword = result.getAddressDetail().street;
			}
		}
	};





	@Override
	public void onloadMore(ListView listView) {
		// Paging stops until a keyword is known.
		if(TextUtils.isEmpty(keyword)||TextUtils.isEmpty(String.valueOf(longitude))
				||TextUtils.isEmpty(String.valueOf(latitude))){
			return;
		}
		// While searching without a known city, the nearby search around the stored coordinates
		// runs instead.
		if (isSearching && !TextUtils.isEmpty(city)) {
			poiSearchManager.searchInCityRange(city, keyword, searchPageNum);
			searchPageNum++;
		} else {
			poiSearchManager.searchNearbyProcess(keyword, longitude, latitude, pageNum);
			pageNum++;
		}
	}

	/******************************************************************
	 * Other
	 *********************************************************************/
	/**
	 *移动地图
	 * */
	private void panningMapByLocation(LatLng ll) {
		isItemClick = true;
		// 将百度地图定位到定位点
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(ll).zoom(18f).build());
		if (mapManager != null) {
			mapManager.getBaiduMap().animateMapStatus(msu);
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Each fix overwrites the coordinates, city and keyword that searches and paging read.
		longitude = location.getLongitude();
		latitude = location.getLatitude();
		city = location.getCity();
		keyword = location.getStreet();
		dismissDialog();
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// An empty page stops the loading indicator on both lists, because either one may have
		// asked for it.
		if (result.getAllPoi() == null || result.getAllPoi().size() == 0) {
			Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
			Map_addressInfo_list.setLoadCompleted();
			Map_search_addressInfo_list.setLoadCompleted();
			return;
		}
		// Pages are appended to the list of the current mode, and the highlight goes back to the
		// first item.
		if (isSearching) {
			searchPoiInfos.addAll(result.getAllPoi());
			mSearchAddressListAdapter.setData(searchPoiInfos);
			mSearchAddressListAdapter.notifyDataSetChanged();
			mSearchAddressListAdapter.setSelectPoistion(0);
			Map_search_addressInfo_list.setLoadCompleted();
		} else {
			poiInfos.addAll(result.getAllPoi());
			mloactionListAdapter.setData(poiInfos);
			mloactionListAdapter.notifyDataSetChanged();
			mloactionListAdapter.setSelectPoistion(0);
			Map_addressInfo_list.setLoadCompleted();
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult result) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.location_btn:
				// Clicks that FastClickUtil reports as too quick are ignored.
				if (FastClickUtil.isFastClick()){
					return;
				}
				if (!ConUtil.isConn(this)) {
					Toast.makeText(this, "请检查网络连接", Toast.LENGTH_LONG).show();
					return;
				}
				showLoadingDialog("更新中...");
				// Asks for a fresh location and clears isItemClick, so the next map move is
				// reverse-geocoded.
				mapManager.initFirstLoc();
				isItemClick = false;
				break;
			case R.id.title_bar_back:
				// With text present, the first back press only clears the search (which leaves
				// search mode), and the next back press closes the screen.
				if (!TextUtils.isEmpty(Map_searchEdit.getText())) {
					Map_searchEdit.getText().clear();
					break;
				} else {
					finish();
				}
				break;
			case R.id.title_bar_menu:
				if (FastClickUtil.isFastClick()){
					return;
				}
				resultInfo();
				break;
			default:
				break;
		}

	}

	/**
	 * Chooses the place to return: an explicit tap first; otherwise, in search mode, the first
	 * search result if there is one; otherwise the first nearby item. With no tap and both lists
	 * empty, a toast is shown and the screen stays open.
	 */
	public void resultInfo() {

		if (isSearching && poiInfo == null && searchPoiInfos != null && searchPoiInfos.size() > 0) {
			poiInfo = searchPoiInfos.get(0);
		} else {
			if (poiInfo == null) {
				if (poiInfos != null && poiInfos.size() > 0) {
					poiInfo = poiInfos.get(0);
				}
			}
		}
		if (poiInfo == null) {
			showToast("地点不能为空");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("cloaction", poiInfo);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void getPersimmions() {

		// Only on API 23 and above are the missing permissions gathered and requested in one call
		// with request code 123.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ArrayList<String> permissions = new ArrayList<String>();
			if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
				permissions.add("android.permission.ACCESS_FINE_LOCATION");
			}

			if (checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
				permissions.add("android.permission.ACCESS_COARSE_LOCATION");
			}

			addPermission(permissions, "android.permission.WRITE_EXTERNAL_STORAGE");
			addPermission(permissions, "android.permission.READ_PHONE_STATE");
			if (permissions.size() > 0) {
				requestPermissions(permissions.toArray(new String[permissions.size()]), 123);
			}
		}
	}

	@TargetApi(23)
	private boolean addPermission(ArrayList<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			if (shouldShowRequestPermissionRationale(permission))
				return true;
			permissionsList.add(permission);
			return false;
		}

		return true;
	}


	@Override
	protected void onPause() {
		super.onPause();
		mapManager.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the geocoder, the POI search and the map wrapper that this screen uses.
		super.onDestroy();
		mGeoCoder.destroy();
		poiSearchManager.onDestroy();
		mapManager.onDestroy();

	}

	@Override
	public void onMapStatusChangeFinish(MapStatus arg0) {
		// Skips the geocode after a pan started by a list tap.
		if (isItemClick) {
			return;
		}
		// The map center after the move is the point whose nearby places are listed.
		LatLng currentLocation = mapManager.getBaiduMap().getMapStatus().target;
		LocationCoder(currentLocation);
	}

	private void LocationCoder(LatLng target) {
		// These stored coordinates are what the nearby load-more searches around.
		longitude = target.longitude;
		latitude = target.latitude;
		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(target));
	}



	@Override
	public void onMapStatusChange(MapStatus arg0) {

	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {

	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0, int arg1) {

	}


}
