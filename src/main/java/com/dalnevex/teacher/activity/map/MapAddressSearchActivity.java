/*
 * Provides a city-scoped POI search and returns the chosen item's name and, when known, its
 * latitude and longitude. The city comes from the "city" extra. If that is missing or empty, a
 * LocationClient is started, and the first fix with a city sets it on the shared
 * PoiCitySearchOption, reruns a pending query and then releases the client. Each text change sends
 * a keyword search, and results are passed to MapAddressSearchAdapter through onPoiSearchResult.
 * Tapping a listed item finishes with RESULT_OK. Touches outside the search box move focus to its
 * container, which hides the keyboard.
 */
package com.dalnevex.teacher.activity.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.rentalor.util.TextUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.adapter.personal.MapAddressSearchAdapter;
import com.dalnevex.teacher.util.BaiduUtil;

public class MapAddressSearchActivity extends GwxActivity implements BDLocationListener
{
	/** 地址名返回字段 */
	public static final String RESULT_STRING_ADDRESS_NAME = "addressName";
	/** 地址纬度（空就不传） */
	public static final String RESULT_DOUBLE_ADDRESS_LAT = "addressLat";
	/** 地址经度 */
	public static final String RESULT_DOUBLE_ADDRESS_LON = "addressLon";

	/** 搜索地址 */
	private EditText mEtSearch;
	/** 输入法管理器 */
	private InputMethodManager mInputMethodManager;
	/** edittext的一级fraglayout */
	private FrameLayout mFlEditSearchDiv;
	/** 搜索结果ListView */
	private ListView mLvAddressSearchResult;
	/** poi搜索数据适配器 */
	private MapAddressSearchAdapter mAdapter;
	/** 百度poi搜索实例 */
	private PoiSearch mPoiSearch;
	/** 百度poi城市搜索参数 */
	private PoiCitySearchOption mPoiSearchOption;
	/** 定位客户端 */
	private LocationClient mLocClient;
	/** 城市名 */
	private String mCity;

	// =======================================================================
	// 继承实现方法
	// =======================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_map_address_search);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// 强行回收定位器
		if (this.isFinishing())
		{
			releaseLocationClient();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// releaseLocationClient sets the client to null, so calling it here after onPause already
		// released it does nothing.
		mPoiSearch.destroy();
		releaseLocationClient();
	}

	@Override
	protected void initData()
	{
		/**
		 * 读取上页面的城市名
		 */
		mCity = getIntent().getStringExtra("city");
		// A missing extra becomes an empty string, so the emptiness check and the search option
		// always get a non-null city.
		if (mCity == null)
		{
			mCity = "";
		}
		if (TextUtil.isEmpty(mCity))
		{
			/** 开启当前位置定位，获取到城市名 */
			mLocClient = new LocationClient(this.getApplicationContext());
			mLocClient.setLocOption(BaiduUtil.getDefaultLocationOption());
			mLocClient.registerLocationListener(this);
			mLocClient.start();
		}
		/**
		 * 初始化输入法
		 */
		mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		/**
		 * 构造数据适配器
		 */
		mAdapter = new MapAddressSearchAdapter();
		/**
		 * 初始化百度poi查询api
		 */
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener()
		{

			@Override
			public void onGetPoiResult(PoiResult poiResult)
			{
				// Responses that arrive after the box was cleared are dropped, so they do not
				// refill the list that the empty-text path emptied.
				if (mEtSearch.length() != 0)
				{
					onPoiSearchResult(poiResult);
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult detailResult)
			{

			}
		});
		mPoiSearchOption = new PoiCitySearchOption();
		// One option object is reused for every search: the keyword is set before each call and
		// the city is updated by the first usable fix; 20 results are requested per page.
		mPoiSearchOption.city(mCity).pageCapacity(20);
	}

	@Override
	protected void initTitleView()
	{
		addTitleMiddleTextViewWithBack(R.string.search_address);
	}

	@Override
	protected void initContentView()
	{
		findViewById(R.id.llLayoutRoot).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				/** 失去焦点 */
				lostAddressEditTextFocus();
				// Returning false leaves the touch to normal handling, so scrolling and clicks
				// still work.
				return false;
			}
		});
		mFlEditSearchDiv = (FrameLayout) findViewById(R.id.flEditSearchDiv);
		mEtSearch = (EditText) findViewById(R.id.etSearch);
		// =====set设置监听=====
		mEtSearch.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			public void afterTextChanged(Editable s)
			{
				onAddressSearchTextChanged(s);
			}
		});
		mEtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				// The keyboard is hidden only on focus loss.
				if (hasFocus == false)
				{
					onDetailAddressEditTextFocusLost();
				}
			}
		});
		/**
		 * 搜索框获取焦点
		 */
		mEtSearch.requestFocus();
		mLvAddressSearchResult = (ListView) findViewById(R.id.lvAddressSearchResult);
		mLvAddressSearchResult.setAdapter(mAdapter);
		// =====set设置监听=====
		mLvAddressSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				onPoiSearchResultItemClick(position);
			}
		});
		mLvAddressSearchResult.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				/** 失去焦点 */
				lostAddressEditTextFocus();
				return false;
			}
		});
	}

	// =======================================================================
	// 内部逻辑方法
	// =======================================================================

	/** 搜索框失去焦点时收起软键盘 */
	private void onDetailAddressEditTextFocusLost()
	{
		if (mInputMethodManager.isActive())
		{
			mInputMethodManager.hideSoftInputFromWindow(mEtSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 失去焦点，一般用于触屏 */
	private void lostAddressEditTextFocus()
	{
		if (mFlEditSearchDiv.isFocused() == false)
		{
			// Focus goes to the container rather than being cleared, which triggers the search
			// box's focus-lost handler.
			mFlEditSearchDiv.requestFocus();
		}
	}

	/** 地址描述编辑框改变时回调的监听器，负责进行poi搜索 */
	private void onAddressSearchTextChanged(Editable s)
	{
		if (s.length() == 0)
		{
			// Empty text clears the list without sending a search.
			onPoiSearchResult(null);
		}
		else
		{
			try
			{
				// Results come back asynchronously through the listener set in initData; if the
				// call throws, the list is cleared instead.
				mPoiSearch.searchInCity(mPoiSearchOption.keyword(s.toString()));
			}
			catch (Exception e)
			{
				onPoiSearchResult(null);
			}
		}
	}

	/** 收到poi搜索结果 */
	private void onPoiSearchResult(PoiResult poiResult)
	{
		if (poiResult == null)
		{
			mAdapter.setData(null);
		}
		else
		{
			mAdapter.setData(poiResult.getAllPoi());
		}
		mAdapter.notifyDataSetChanged();
	}

	/** poi选中，返回结果 */
	private void onPoiSearchResultItemClick(int position)
	{
		// A null item leaves the page open and returns nothing.
		PoiInfo poiInfo = mAdapter.getItem(position);
		if (poiInfo != null)
		{
			lostAddressEditTextFocus();

			Intent data = new Intent();
			data.putExtra(RESULT_STRING_ADDRESS_NAME, poiInfo.name);

			// Without a location, the lat/lon extras are left out and the caller keeps its current
			// coordinates.
			if (poiInfo.location != null)
			{
				data.putExtra(RESULT_DOUBLE_ADDRESS_LAT, poiInfo.location.latitude);
				data.putExtra(RESULT_DOUBLE_ADDRESS_LON, poiInfo.location.longitude);
			}
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location)
	{
		if (this.isFinishing() || location == null)
		{
			return;
		}

		mCity = location.getCity();
		// Fixes without a city are ignored, and the client keeps running until one with a city
		// arrives.
		if (TextUtil.isEmpty(mCity) == false)
		{
			mPoiSearchOption.city(mCity);
			// The query is rerun only if text was typed and the list is still empty, for example a
			// search sent with an empty city before the fix arrived.
			if (mEtSearch.getText().length() != 0 && mAdapter.getCount() == 0)
			{
				onAddressSearchTextChanged(mEtSearch.getText());
			}
			// 定位可能回调多次，取得城市后释放定位客户端
			mFlEditSearchDiv.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (isFinishing() == false)
					{
						releaseLocationClient();
					}
				}
			});
		}
	}

	/** 释放掉定位客户端 */
	private void releaseLocationClient()
	{
		// The null check and the reset below let this be called from onPause, onDestroy and the
		// posted runnable in any order.
		if (mLocClient != null)
		{
			mLocClient.unRegisterLocationListener(this);
			mLocClient.stop();
			mLocClient = null;
		}
	}

	public static void startActivityForResult(Activity act, int requestCode, String cityName)
	{
		Intent intent = new Intent();
		// cityName may be null; initData then treats it as an empty city and locates one.
		intent.putExtra("city", cityName);
		intent.setClass(act, MapAddressSearchActivity.class);
		act.startActivityForResult(intent, requestCode);
	}
}
