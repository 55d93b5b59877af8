/*
 * Lets the user either view an activity's location or pick one on an AMap 2D map, with the mode
 * chosen by the "comeFrom" intent extra. In view mode it converts the passed coordinates with
 * wgs84ToGcj02, centres the camera on them and drops one marker, with search hidden. In pick mode
 * the first location fix fills the shared address, latitude and longitude fields. Keyword search,
 * long-press reverse geocoding or tapping a marker can then overwrite those fields. The title-bar
 * confirm button checks the three fields and returns them through setResult; a latitude or
 * longitude of -1 means no usable point.
 */
package cn.melsarel.sns.activity.organizePublish;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.melsarel.sns.R;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionLocationGaoDe;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.util.AMapUtil;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述；活动定位
 */
public class OrganizeMapActivity extends BaseActivity {
	private String TAG="OrganizeMapActivity";
	/**
	 * Only "OrganizeDetialActivity" and "EnsureOrganizeMsgActivity" are handled; onCreate branches
	 * on this value twice, first to build the MapView and then to set up the screen.
	 */
	private String comeFrom;
	private MapView mapView;
	/**
	 * Taken from mapView in onCreate; every listener below draws on or clears this map.
	 */
	private AMap aMap;

	/**
	 * 是否是第一次定位
	 */
	private boolean isFirstLoc=true;

	/**
	 * 活动地址、经纬度
	 */
	private String address;
	/**
	 * The chosen point; in pick mode search, marker and geocode callbacks overwrite it, and the
	 * confirm button rejects -1.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Scopes input tips and keyword search. It is set by the first location fix, or, while still
	 * null, by the first POI result or a reverse-geocode result.
	 */
	private String defalutCity=null;//默认所在城市

	/**
	 * 定位坐标
	 */
	private ActionLocationGaoDe actionLocationGaoDe;
	/**
	 * Given by the map when it activates locationSource; each fix from getLocalListener is
	 * forwarded to it so the my-location layer moves.
	 */
	private LocationSource.OnLocationChangedListener mListener;

	/**
	 * 搜索的相关控件
	 */
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	/**
	 * Created only in setUpMap, so it exists only in pick mode.
	 */
	private GeocodeSearch geocoderSearch;
	private AutoCompleteTextView searchEdit;
	private ImageView searchImg;

	/**
	 * 搜索提示词
	 */
	TextWatcher textWatcher=new TextWatcher() {
		// Each text change fires a new input-tips request, and the suggestions that come back
		// replace the dropdown adapter.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			String newText=s.toString().trim();

			/**
			 * 输入提示
			 */
			Inputtips inputTips = new Inputtips(OrganizeMapActivity.this,new Inputtips.InputtipsListener() {

				@Override
				public void onGetInputtips(List<Tip> tipList, int rCode) {
					// Only rCode 0 rebuilds the suggestions; any other code leaves the previous
					// adapter in place.
					if (rCode==0) {
						List<String> listString=new ArrayList<String>();
						for (int i = 0; i < tipList.size(); i++) {
							listString.add(tipList.get(i).getName());
						}
						ArrayAdapter<String> aAdapter=new ArrayAdapter<String>(getApplicationContext(),R.layout.route_inputs,listString);
						searchEdit.setAdapter(aAdapter);
						aAdapter.notifyDataSetChanged();			
					}
				}
			});
			try {
				// defalutCity can still be null here if no location fix or search result has set
				// it yet.
				inputTips.requestInputtips(newText,defalutCity);
			} catch (AMapException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organ_map);

		/**
		 * 从哪个界面进入地图界面
		 */
		comeFrom=getIntent().getExtras().getString("comeFrom");

		RelativeLayout rLayout=(RelativeLayout) findViewById(R.id.organ_map_container);

		if (comeFrom.equals("OrganizeDetialActivity")) {
			latitude=getIntent().getExtras().getDouble("latitude");
			longitude=getIntent().getExtras().getDouble("longitude");

			// Coordinates that are zero or negative are treated as absent, so the map opens at its
			// default camera and no conversion is done.
			if (latitude > 0 && longitude > 0) {
				// The converted values are written back into the fields, so the marker added
				// further down uses the converted point.
				LatLng latLng=ActionLocationGaoDe.wgs84ToGcj02(latitude, longitude);
				latitude=latLng.latitude;
				longitude=latLng.longitude;

				L.d(TAG, "初始化地图：latitude:"+latitude+"  longitude:"+longitude);
				// CameraPosition arguments are target, zoom 18, tilt 0 and bearing 0.
				mapView=new MapView(this,new AMapOptions().camera(new CameraPosition(new LatLng(latitude,longitude),18,0,0)));	
			}else{
				mapView= new MapView(this);
			}
		}else if (comeFrom.equals("EnsureOrganizeMsgActivity")) {
			mapView= new MapView(this);
		}

		// The MapView must get onCreate with the saved state before getMap is used; the lifecycle
		// overrides at the end forward the remaining callbacks.
		mapView.onCreate(savedInstanceState);
		rLayout.addView(mapView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		if (aMap == null) {
			aMap = mapView.getMap();
		}

		if (comeFrom.equals("OrganizeDetialActivity")) {
			/**
			 * 初始化标题栏
			 */
			new ActionInitHeadMenu(this, "位置").setMentuLeftDefault();
			findViewById(R.id.organ_map_container_search).setVisibility(View.GONE);

			// If the passed coordinates were not positive, this marker goes at the raw,
			// unconverted values.
			LatLng latLng=new LatLng(latitude,longitude);

			aMap.addMarker(new MarkerOptions().anchor(0.5f,0.5f)
					.icon(BitmapDescriptorFactory.defaultMarker(240.0f))
					.position(latLng));
		}else if (comeFrom.equals("EnsureOrganizeMsgActivity")) {
			// Must run in this branch because geocoderSearch and the map's long-press and marker
			// listeners exist only after it.
			setUpMap();//设置地图中的定位监听

			initHead();//地址定位

			searchEdit= (AutoCompleteTextView) findViewById(R.id.organ_map_edit_search);//关键字
			searchImg=(ImageView) findViewById(R.id.organ_map_img_search);//关键字点击
			searchEdit.clearListSelection();
			searchEdit.addTextChangedListener(textWatcher);
			searchImg.setOnClickListener(clickListener);

			findViewById(R.id.organ_map_tip_text).setVisibility(View.VISIBLE);
			// Brought to the front so it draws above the MapView, which was added to the container
			// at runtime.
			findViewById(R.id.organ_map_tip_text).bringToFront();
			
			/**
			 * 高德定位监听
			 */
			if (actionLocationGaoDe == null) {
				// activate() in locationSource makes the same null check, so whichever runs first
				// creates the one ActionLocationGaoDe and the other just calls start(false).
				actionLocationGaoDe = new ActionLocationGaoDe(OrganizeMapActivity.this);
				actionLocationGaoDe.setGetLocalListener(getLocalListener);
			} else {
				actionLocationGaoDe.start(false);
			}
		}
	}

	/**
	 * 设置地图中的定位监听
	 */
	private void setUpMap() {
		/**
		 * 设置定位的样式
		 */
		MyLocationStyle myLocationStyle=new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));

		myLocationStyle.strokeColor(Color.TRANSPARENT);//设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.TRANSPARENT);//设置圆形的填充颜色
		myLocationStyle.strokeWidth(0.0f);

		aMap.setMyLocationStyle(myLocationStyle);

		// From here the map calls activate and deactivate on locationSource to start and stop
		// fixes.
		aMap.setLocationSource(locationSource);

		aMap.getUiSettings().setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);//设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

		aMap.animateCamera(CameraUpdateFactory.zoomTo(18));//缩放级别 3-18

		// A long press starts the reverse geocode that picks a point.
		aMap.setOnMapLongClickListener(onMapLongClickListener);//长按地图监听

		geocoderSearch = new GeocodeSearch(this);//地址 点击坐标转换地址
		geocoderSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);

		// Tapping one of several search markers chooses it as the address.
		aMap.setOnMarkerClickListener(markerClickListener);//点击marker 监听
	}

	/**
	 * 初始化标题栏
	 */
	private void initHead(){
		// The confirm check runs in this order. If there is no address but markers are on screen,
		// a multi-hit search has not been resolved by a tap. If the edit text differs from the
		// stored address, the user typed after picking. If the address is blank or a coordinate is
		// -1, nothing valid was chosen.
		new ActionInitHeadMenu(this, "标记位置").setMentuLeftDefault()
		.setMentuRight("确定", new View.OnClickListener() {							
			@Override
			public void onClick(View v) {
				if (address ==null && aMap.getMapScreenMarkers() != null &&aMap.getMapScreenMarkers().size() > 0) {
					showTip("请选择地图上的活动地址或重新搜索！");
				}else if ((address !=null && (!address.equals(searchEdit.getText().toString()))) && searchEdit.getText().toString() !=null) {
					showTip("亲，你的活动地址有改动，请重新定位！");
				}else if (address ==null || StringUtils.isBlank(address) || latitude ==-1 || longitude == -1) {
					showTip("亲，请输入活动地址哦！");
				}else {
					/**
					 * 设置活动地址
					 */
					if (address !=null && (!StringUtils.isBlank(address))) {
						// If the address has no "市", the default city is put in front; for example
						// "中山路1号" with defalutCity "广州" becomes "广州市中山路1号".
						int indexCity=address.indexOf("市");
						if (indexCity ==-1 && defalutCity !=null) {
							address=new StringBuilder().append(defalutCity).append("市").append(address).toString();
						}
					}

					// The caller reads the extras "address", "latitude" and "longitude" from this
					// result intent.
					Intent intent=new Intent();
					intent.putExtra("address", address);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					OrganizeMapActivity.this.setResult(RESULT_OK,intent);

					finish();
				}
			}
		});
	}

	/**
	 * 搜索监听
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// address is overwritten with the typed text before searching, so after a search fails
			// it holds text with no matching point.
			address=searchEdit.getText().toString();
			if (address ==null || StringUtils.isBlank(address)) {
				showTip("请输入活动地址！");
			}else {
				// Without "市" the whole text is the keyword and the city comes from defalutCity;
				// no search is made while that city is unknown.
				int indexCity=address.indexOf("市");
				if (indexCity ==-1) {
					String city=defalutCity ,addres=address;

					L.d(TAG, "city:"+defalutCity+"  addres:"+addres);

					if (city !=null && addres !=null) {//根据关键字查询
						doSearchQuery(addres,city);
					}else {
						showTip("定位出错，请刷新重试或输入指定城市名");
					}
				}else {
					// The text is split after the first "市": "广州市中山路" gives the city "广州市" (the
					// "市" kept) and the keyword "中山路".
					String city=address.substring(0, indexCity+1),addres=address.substring(indexCity+1, address.length());
					L.d(TAG, "city2:"+city+"  addres:"+addres);
					if (city !=null && addres !=null) {//根据关键字查询
						doSearchQuery(addres,city);
					}else {
						showTip("定位出错，请刷新重试或输入指定城市名");
					}
				}
			}

			// The keyboard is hidden whatever the outcome of the search.
			ActionCommon.hideInput(OrganizeMapActivity.this, mapView);//关闭输入法
		}
	};

	//长按地图 监听
	private AMap.OnMapLongClickListener onMapLongClickListener=new AMap.OnMapLongClickListener() {
		@Override
		public void onMapLongClick(LatLng arg0) {

			L.d(TAG, "点击地图"+arg0.latitude+"   "+arg0.longitude);
			ActionCommon.hideInput(OrganizeMapActivity.this, mapView);

			// The pressed point is stored before the async request, because onRegeocodeSearched
			// reads these fields to place its marker.
			latitude=arg0.latitude;
			longitude=arg0.longitude;

			LatLonPoint latLonPoint=new LatLonPoint(latitude, longitude);
			// The query uses a 50 radius and the "autonavi" coordinate type.
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint,
					50, "autonavi");
			geocoderSearch.getFromLocationAsyn(query);
		}
	};

	/**
	 * 根据关键字搜索 监听
	 */
	private PoiSearch.OnPoiSearchListener onPoiSearchListener=new PoiSearch.OnPoiSearchListener() {

		@Override
		public void onPoiSearched(PoiResult result, int rCode) {
			if (rCode == 0) {// 返回成功
				if (result != null && result.getQuery() != null) {
					// Results that do not belong to the query field, which doSearchQuery replaces
					// on each search, are ignored.
					if (result.getQuery().equals(query)) {// 是否是同一条
						// 取得第一页的poiitem数据，页数从数字0开始
						List<PoiItem> poiItems = result.getPois(); 
						List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();

						if (poiItems != null && poiItems.size() > 0) {

							// clear() removes every earlier marker, including ones left by a long
							// press.
							aMap.clear();// 清理之前的图标
							PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
							poiOverlay.removeFromMap();
							poiOverlay.addToMap();
							poiOverlay.zoomToSpan();

							// A single hit is chosen at once; with several hits the fields are
							// reset so the user must tap a marker, and confirm's first check
							// enforces that.
							if (poiItems.size() ==1) {
								address =searchEdit.getText().toString();
								latitude=poiOverlay.getPoiItem(0).getLatLonPoint().getLatitude();
								longitude=poiOverlay.getPoiItem(0).getLatLonPoint().getLongitude();
							}else {
								address =null;
								latitude=-1;
								longitude=-1;
							}

							if (defalutCity ==null) {
								defalutCity=poiOverlay.getPoiItem(0).getCityName();
							}

						} else if (suggestionCities != null && suggestionCities.size() > 0) {
							showTip("对不起，没有搜索到相关数据！");
						} else {
							showTip("对不起，没有搜索到相关数据！");
						}
					}
				} else {
					showTip("对不起，没有搜索到相关数据！");
				}
			} else if (rCode == 27) {
				showTip("搜索失败,请检查网络连接！");
			} else if (rCode == 32) {
				showTip("key验证无效！");
			} else {
				showTip("未知错误，请稍后重试!");
			}
		}

		@Override
		public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
		}
	};

	/**
	 * 点击坐标得到地址的监听
	 */
	private GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener= new GeocodeSearch.OnGeocodeSearchListener() {

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

			if (rCode == 0) {
				// address is reset first, so a result without a formatted address leaves it null.
				address =null;
				if (result != null && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {

					aMap.clear();//删除已有的marker 
					address =result.getRegeocodeAddress().getFormatAddress();

					if (defalutCity ==null) {
						defalutCity=result.getRegeocodeAddress().getCity();
					}

					// Uses the coordinates stored by onMapLongClick.
					LatLonPoint latLonPoint=new LatLonPoint(latitude, longitude);

					Marker marker=aMap.addMarker(new MarkerOptions().anchor(0.5f,0.5f)
							.icon(BitmapDescriptorFactory.defaultMarker(240.0f)));

					aMap.animateCamera(CameraUpdateFactory.changeLatLng(AMapUtil.convertToLatLng(latLonPoint)));
					marker.setTitle(result.getRegeocodeAddress().getFormatAddress());
					marker.setPosition(AMapUtil.convertToLatLng(latLonPoint));

					showTip(address);
					// Matching the edit text to address lets confirm's "text changed" check pass;
					// setText also fires textWatcher, which asks for new tips.
					searchEdit.setText(address);
					// 成功时保留长按得到的经纬度
					return;
				} else {
					showTip("对不起，没有搜索到相关数据！");					
				}
			} else if (rCode == 27) {
				showTip("搜索失败,请检查网络连接！");
			} else if (rCode == 32) {
				showTip("key验证无效！");
			} else {
				showTip("未知错误，请稍后重试!");				
			}

			// Reached only on failure; a success returns above and keeps the long-pressed point.
			latitude=-1;
			longitude=-1;
		}

		@Override
		public void onGeocodeSearched(GeocodeResult result,int rCode) {
			// Works like the POI callback but with geocode results: address is chosen only when
			// there is exactly one result, and at most ten markers are drawn.
			if (rCode == 0) {
				address =null;
				if (result != null && result.getGeocodeAddressList() != null
						&& result.getGeocodeAddressList().size() > 0) {

					aMap.clear();// 清理之前的图标
					List<GeocodeAddress> geocodeAddressList=result.getGeocodeAddressList();

					L.d(TAG, "关键字查询返回数据个数："+geocodeAddressList.size());

					LatLngBounds.Builder bounds = new LatLngBounds.Builder();//调整视野聚合所有的marker
					// The i < 10 limit caps the number of markers drawn and the points in the
					// bounds.
					for (int i = 0; i < geocodeAddressList.size() && i <10; i++) {

						if (geocodeAddressList.size() ==1) {
							address =searchEdit.getText().toString();
							latitude=geocodeAddressList.get(i).getLatLonPoint().getLatitude();
							longitude=geocodeAddressList.get(i).getLatLonPoint().getLongitude();
						}


						Marker marker=aMap.addMarker(new MarkerOptions().anchor(0.5f,0.5f)
								.icon(BitmapDescriptorFactory.defaultMarker(240.0f)));
						marker.setPosition(AMapUtil.convertToLatLng(geocodeAddressList.get(i).getLatLonPoint()));
						marker.setTitle(geocodeAddressList.get(i).getFormatAddress());
						bounds.include(new LatLng(geocodeAddressList.get(i).getLatLonPoint().getLatitude(), geocodeAddressList.get(i).getLatLonPoint().getLongitude()));
					}

					// The camera fits all added markers with 30 pixels of padding.
					aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 30));
				} else {
					showTip("对不起，没有搜索到相关数据！");
				}
			} else if (rCode == 27) {
				showTip("搜索失败,请检查网络连接！");
			} else if (rCode == 32) {
				showTip("key验证无效！");
			} else {
				showTip("未知错误，请稍后重试!");
			}			
		}
	};

	/**
	 * 点击Marker 监听
	 */
	private AMap.OnMarkerClickListener markerClickListener=new AMap.OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(Marker marker) {
			// A marker with non-positive coordinates or no title counts as invalid and resets the
			// selection to -1 and null.
			if (marker.getPosition().latitude > 0 && marker.getPosition().longitude >0 && marker.getTitle() !=null) {
				longitude=marker.getPosition().longitude;
				latitude=marker.getPosition().latitude;
				address=marker.getTitle();
				
				showTip(address);
				// The suggestion adapter is cleared before the edit text is replaced with the
				// chosen title.
				searchEdit.setAdapter(null);
				searchEdit.setText(address);
			}else {
				showTip("数据出错");
				longitude=-1;
				latitude=-1;
				address=null;
			}
			// Returning false lets the map still run its default marker-click handling.
			return false;
		}
	};
	
	/**
	 * 拿到定位监听之后的处理
	 */
	private ActionLocationGaoDe.GetLocalListener getLocalListener=new ActionLocationGaoDe.GetLocalListener() {

		@Override
		public void getLocalAfter(AMapLocation amapLoc, double la, double lo, int dataType) {
			L.d(TAG, "地图定位:"+la+"  " +lo);
			if (null != amapLoc) {
				// Only the first fix fills the fields and the edit text; later fixes just move the
				// location layer and leave the user's pick alone.
				if (isFirstLoc) {

					latitude = la;
					longitude= lo;
					isFirstLoc = false;

					defalutCity=amapLoc.getCity();
					// The address is copied only when the fix includes a city; otherwise the
					// fields keep the fix's coordinates but no address.
					if (defalutCity !=null)  {
						address=amapLoc.getAddress();
						searchEdit.setText(address);
						L.d(TAG, "defalutCity:"+defalutCity);
					}else {
						L.d(TAG, "defalutCity:null");
					}

				}

				if (mListener != null && amapLoc != null) {
					mListener.onLocationChanged(amapLoc);
				}
			}
		}
	};

	LocationSource locationSource=new LocationSource() {

		@Override
		public void deactivate() {
			// Called by the map when the location layer is switched off.
			actionLocationGaoDe.stopLocation();
		}

		/**
		 * 可以拿到当前位置
		 */
		@Override
		public void activate(LocationSource.OnLocationChangedListener listener) {
			// The listener is stored before any fix can arrive, because getLocalAfter forwards
			// fixes to it.
			mListener = listener;
			if (actionLocationGaoDe == null) {
				actionLocationGaoDe=new ActionLocationGaoDe(OrganizeMapActivity.this);
				actionLocationGaoDe.setGetLocalListener(getLocalListener);
			}else {
				actionLocationGaoDe.start(false);
			}			
		}
	};

	/**
	 * 根据关键字搜索
	 * @param key
	 * @param c
	 */
	private void doSearchQuery(String key,String c) {
		// Kept in the field so onPoiSearched can drop replies to older queries; the category is
		// empty and the city scopes the search.
		query = new PoiSearch.Query(key,"", c);
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页

		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(onPoiSearchListener);
		poiSearch.searchPOIAsyn();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView needs each Activity lifecycle call forwarded to it, here and in onPause,
		// onSaveInstanceState and onDestroy.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
