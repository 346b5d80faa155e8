/*
 * Lets the user pick an address on a Baidu map and returns it to the caller with a detail line and
 * coordinates. initData starts a LocationClient. Its first fix fills mCity, the address text and
 * mLat/mLon, places a marker, and then releases the client. Tapping the address text opens
 * MapAddressSearchActivity with that city. Its result replaces the address and coordinates and
 * also releases the client. The confirm button checks both text fields before returning the four
 * RESULT_* extras with RESULT_OK, and mLocationClientReleased stops releaseLocationClient from
 * stopping the client twice.
 */
package com.dalnevex.teacher.activity.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalor.util.ViewUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.umeng.UmengEvent;
import com.dalnevex.teacher.util.BaiduUtil;
import com.dalnevex.teacher.view.ParentMapView;

/** 位置编辑页面 */
public class MapAddressEditActivity extends GwxActivity implements BDLocationListener, UmengEvent
{
	/** 地址名字符串返回字段 */
	public static String RESULT_STRING_LOCATION = "location";
	/** 详细地址返回字段 */
	public static String RESULT_STRING_DETAIL = "detail";
	/** 纬度 */
	public static final String RESULT_DOUBLE_LAT = "lat";
	/** 经度 */
	public static final String RESULT_DOUBLE_LON = "lon";

	/** 搜索位置页面的请求码 */
	public final int REQUEST_CODE_MAP_ADDRESS_SEARCH = 1;

	/** 城市名 */
	private String mCity;
	/** 百度控件 */
	private MapView mMvBaidu;
	/** 定位客户端 */
	private LocationClient mLocClient;
	/** 输入法管理器 */
	private InputMethodManager mInputMethodManager;
	/** 标志：地址名 */
	private TextView mTvLocation;
	/** 标志：详细地址 */
	private TextView tvDetailAddressLabel;
	/** 详细地址 */
	private EditText mEtDetailAddress;
	/** 注意：是否已经release，由于防止多余的地位回调致使函数回调错误 */
	private boolean mLocationClientReleased;
	/** 纬度 */
	private double mLat = -1;
	/** 经度 */
	private double mLon = -1;
	/** 图标标志（覆盖物）对象 */
	private Overlay mMarkOverlay;

	// =======================================================================
	// 继承实现方法
	// =======================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		/** 初始化地图，这个要在setContentView之前 */
		initmap();
		setContentView(R.layout.act_map_address_edit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful result is handled, so a cancelled search leaves the current address
		// and coordinates as they were.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == REQUEST_CODE_MAP_ADDRESS_SEARCH)
			{
				onMapAddressSearchActivityResult(data);
			}
		}
	}

	/** 初始化百度地图SDK */
	private void initmap()
	{
		try
		{
			// Any exception from SDK initialization is swallowed so the layout is still inflated;
			// the map lifecycle methods below null-check and catch on their own.
			SDKInitializer.initialize(getApplicationContext());
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		baiduMapOnResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		baiduMapOnPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		baiduMapOnDestroy();
	}

	@Override
	protected void initData()
	{
		mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		/** 开启当前位置定位 */
		mLocClient = new LocationClient(this.getApplicationContext());
		mLocClient.setLocOption(BaiduUtil.getDefaultLocationOption());
		// The activity itself is the listener, so fixes arrive in onReceiveLocation, and
		// releaseLocationClient unregisters this same instance.
		mLocClient.registerLocationListener(this); // 注册监听函数
		mLocClient.start();
	}

	@Override
	protected void initTitleView()
	{
		addTitleMiddleTextViewWithBack(R.string.new_address);
		// Confirm goes through onSaveViewClick, which finishes the page only when both fields hold
		// text.
		addTitleRightTextView(R.string.confirm_ding, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSaveViewClick();
			}
		});
	}

	@Override
	protected void initContentView()
	{
		// =====insert找到控件=====
		mTvLocation = (TextView) findViewById(R.id.tvLocation);
		// =====set设置监听=====
		mTvLocation.setOnClickListener(new View.OnClickListener()
		{


			// mCity is still null if no fix has arrived yet; the search page then turns it into an
			// empty string and locates the city itself.
			@Override
			public void onClick(View v)
			{
				/** 失去地址描述编辑框的焦点 */
				lostDetailAddressEditTextFocus();
				/**
				 * 启动searchActivity
				 */
				MapAddressSearchActivity.startActivityForResult(MapAddressEditActivity.this, REQUEST_CODE_MAP_ADDRESS_SEARCH, mCity);
			}
		});
		// =====insert找到控件=====
		tvDetailAddressLabel = (TextView) findViewById(R.id.tvDetailAddressLabel);
		mEtDetailAddress = (EditText) findViewById(R.id.etDetailAddress);
		// =====set设置监听=====
		mEtDetailAddress.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				onDetailAddressEditTextFocusChange(hasFocus);
			}
		});
		// Any touch on the map's parent container takes focus off the detail field, which in turn
		// hides the keyboard through its focus listener.
		ParentMapView pmv = (ParentMapView) findViewById(R.id.pmvBaidu);
		// =====set设置监听=====
		pmv.setOnInterceptTouchListener(new ParentMapView.OnInterceptTouchListener()
		{
			public void onInterceptTouch(MotionEvent ev)
			{
				/** 失去地址描述编辑框的焦点 */
				lostDetailAddressEditTextFocus();
			}
		});
		mMvBaidu = (MapView) findViewById(R.id.mvBaidu);
		try
		{
			// Children are removed from the highest index down so each removal does not shift the
			// index of the next one; if one call throws, the remaining removals are skipped.
			mMvBaidu.removeViewAt(3);
			mMvBaidu.removeViewAt(2);
			mMvBaidu.removeViewAt(1);
		}
		catch (Exception e)
		{
		}
	}

	// =======================================================================
	// 内部逻辑方法
	// =======================================================================

	/** 失去详细地址输入框的焦点 */
	private void lostDetailAddressEditTextFocus()
	{
		// Focus is moved to the label rather than cleared, which makes the detail field's focus
		// listener fire with hasFocus false.
		if (tvDetailAddressLabel.isFocused() == false)
		{
			tvDetailAddressLabel.requestFocus();
		}
	}

	/** 详细地址输入框焦点改变，这里做自动收起软键盘处理 */
	private void onDetailAddressEditTextFocusChange(boolean hasFocus)
	{
		// The keyboard is hidden only on focus loss; gaining focus leaves it to the system.
		if (hasFocus == false && mInputMethodManager.isActive())
		{
			mInputMethodManager.hideSoftInputFromWindow(mEtDetailAddress.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 点击保存按钮的处理方法 */
	private void onSaveViewClick()
	{
		/** 失去详细地址编辑框的焦点 */
		lostDetailAddressEditTextFocus();
		// The address name is checked first, so with both fields empty only the location toast is
		// shown.
		if (ViewUtil.checkTextViewEmpty(mTvLocation))
		{
			showToast(R.string.toast_check_location);
		}
		else if (ViewUtil.checkTextViewEmpty(mEtDetailAddress))
		{
			showToast(R.string.toast_check_location_detail);
		}
		else
		{
			Intent data = new Intent();
			data.putExtra(RESULT_STRING_LOCATION, mTvLocation.getText().toString());
			data.putExtra(RESULT_STRING_DETAIL, mEtDetailAddress.getText().toString());
			// If neither a fix nor a search result with coordinates arrived, mLat and mLon still
			// hold their initial -1 and are returned as such.
			data.putExtra(RESULT_DOUBLE_LAT, mLat);
			data.putExtra(RESULT_DOUBLE_LON, mLon);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/** 搜索地点页面返回的处理方法 */
	private void onMapAddressSearchActivityResult(Intent data)
	{
		// A POI without a location sends no lat/lon extras, so both keep the current coordinates.
		double lat = data.getDoubleExtra(MapAddressSearchActivity.RESULT_DOUBLE_ADDRESS_LAT, mLat);
		double lon = data.getDoubleExtra(MapAddressSearchActivity.RESULT_DOUBLE_ADDRESS_LON, mLon);
		// The client is released before the fields change so that a later fix cannot overwrite the
		// address the user picked.
		releaseLocationClient();
		mTvLocation.setText(data.getStringExtra(MapAddressSearchActivity.RESULT_STRING_ADDRESS_NAME));
		mLat = lat;
		mLon = lon;
		resetAndAnimateMarkOverlay(mLat, mLon);
	}

	@Override
	public void onReceiveLocation(BDLocation location)
	{
		// Null fixes and fixes arriving while the activity finishes are ignored entirely.
		if (location == null || this.isFinishing())
		{
			return;
		}

		// 定位可能回调多次，收到结果后释放定位客户端
		mMvBaidu.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The release is posted, so the client is stopped after this callback returns;
				// when the activity is finishing, baiduMapOnPause does the release instead.
				if (isFinishing() == false)
				{
					releaseLocationClient();
				}
			}
		});

		/** 城市名 */
		mCity = location.getCity();
		/** 纬度 */
		mLat = location.getLatitude();
		/** 经度 */
		mLon = location.getLongitude();
		// A null address string is shown as empty text, so saving then reports the missing
		// location.
		invalidateLocationTextView(location.getAddrStr());
		// 重置，显示当前用户的位置
		resetAndAnimateMarkOverlay(mLat, mLon);
	}

	/** 重设标志物，并限制缩放等级 */
	private void resetAndAnimateMarkOverlay(double lat, double lon)
	{
		// Only one marker is kept: the previous overlay is removed before the new one is added.
		if (mMarkOverlay != null)
		{
			mMarkOverlay.remove();
		}

		final LatLng latlng = new LatLng(lat, lon);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_teacher);
		OverlayOptions mark = new MarkerOptions().position(latlng).icon(bitmap);

		mMarkOverlay = mMvBaidu.getMap().addOverlay(mark);

		// The camera move runs on a later pass of the UI thread's queue and is skipped once the
		// activity is finishing; every reset centres on the point at zoom level 16.
		mMvBaidu.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (isFinishing() == false)
				{
					MapStatus mapStatus = new MapStatus.Builder().target(latlng).zoom(16).build();
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
					mMvBaidu.getMap().animateMapStatus(mapStatusUpdate);
				}
			}
		});
	}

	/** 释放掉定位客户端 */
	private void releaseLocationClient()
	{
		/** 注意：这里处理避免多次释放导致的异常 */
		if (mLocationClientReleased == false)
		{
			mLocClient.unRegisterLocationListener(this);
			mLocClient.stop();
			// Setting the flag makes later calls from the search result, the posted runnable or
			// onPause do nothing.
			mLocationClientReleased = true;
		}
	}

	/** 刷新地址文本 */
	private void invalidateLocationTextView(String text)
	{
		if (text == null)
		{
			mTvLocation.setText("");
		}
		else
		{
			mTvLocation.setText(text);
		}
	}

	/** 地图控件更换状态 */
	private void baiduMapOnResume()
	{
		try
		{
			if (mMvBaidu != null)
			{
				mMvBaidu.onResume();
			}
		}
		catch (Exception e)
		{
		}
	}

	/** 地图控件更换状态 */
	private void baiduMapOnPause()
	{
		try
		{
			if (mMvBaidu != null)
			{
				mMvBaidu.onPause();
				// 如果finishing，关掉定位
				if (this.isFinishing())
				{
					// Stopping location only when finishing keeps it running across a plain pause,
					// for example while the search page is open.
					releaseLocationClient();
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/** 地图控件更换状态 */
	private void baiduMapOnDestroy()
	{
		// 百度地图因异常可能会为null
		try
		{
			if (mMvBaidu != null)
			{
				// This path stops the client directly, whether or not releaseLocationClient
				// already ran, and only when the map view was found; exceptions are caught below.
				mMvBaidu.onDestroy();
				mLocClient.unRegisterLocationListener(this);
				mLocClient.stop();
			}
		}
		catch (Exception e)
		{
		}
	}

	/** 启动位置编辑页面 */
	public static void startActivityForResult(Activity act, int requestCode)
	{
		// No extras are sent; the caller reads the result through the RESULT_* keys of this class.
		Intent intent = new Intent();
		intent.setClass(act, MapAddressEditActivity.class);
		act.startActivityForResult(intent, requestCode);
	}

}
