/*
 * Edits where a teacher teaches: a location line, a detailed address, coordinates and a travel
 * time. initData starts a Baidu location client whose fixes overwrite the shown location and
 * coordinates until the client is released, after the first fix or when an address is picked in
 * MapAddressSearchActivity. The four travel-time views act as one choice, and the chosen value is
 * kept as a tag on tvTime0. Saving copies the form into the PersonalInfo and sends it by HTTP
 * task; on success the info is returned under the extra "key".
 */
package com.dalnevex.teacher.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.activity.map.MapAddressSearchActivity;
import com.dalnevex.teacher.bean.personal.PersonalInfo;
import com.dalnevex.teacher.httptask.PersonalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.PersonalJsonUtil;
import com.dalnevex.teacher.util.BaiduUtil;

/**
 * 编辑地址
 */
public class EditLocationActivity extends GwxActivity implements BDLocationListener, OnClickListener {

	public static final String KEY_PERSON_INFO = "KEY_PERSON_INFO";
	/**
	 * Request code a caller can use when it starts the intent from getIntent.
	 */
	public static final int REQ_EDIT_LOCATION = 1092;

	private TextView mTvLocation;
	private EditText mEtDetailAddress;
	private LocationClient mLocClient = null;
	/**
	 * Set once releaseLocationClient has run, so along that path the listener is unregistered and
	 * the client stopped only once.
	 */
	private boolean mLocationClientReleased;

	/**
	 * Request code for the map search page; onActivityResult handles only this one.
	 */
	public final int REQUEST_CODE_MAP_ADDRESS_SEARCH = 1;
	private PersonalInfo mPersonalInfo = null;

	/**
	 * The stored position (set in refreshDataView) until a fix or a chosen address replaces it.
	 */
	private double mLat = -1, mLon = -1;
	/**
	 * City from the latest fix, passed to the map search; it stays null until a fix arrives.
	 */
	private String mCity;

	private TextView tvTime0, tvTime1, tvTime2, tvTime3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK is initialized before the layout is inflated, and any failure is ignored.
		initmap();
		setContentViewWithFloatTitle(R.layout.act_personal_edit_location);
	}

	@Override
	protected void initData() {
		mPersonalInfo = (PersonalInfo) getIntent().getSerializableExtra(KEY_PERSON_INFO);
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.setLocOption(BaiduUtil.getDefaultLocationOption());
		mLocClient.registerLocationListener(this);
		// Fixes arrive in onReceiveLocation and can replace the saved location that
		// refreshDataView loads.
		mLocClient.start();
	}

	@Override
	protected void initTitleView() {
		getTitleView().setBackgroundDrawable(null);
		addTitleLeftImageView(R.drawable.ic_title_x, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvRight = addTitleRightTextView("保存", new OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmitSave();
			}
		});
		tvRight.setTextColor(getResources().getColor(R.color.app_text_black));
	}

	protected void doSubmitSave() {
		// Without a PersonalInfo in the intent, nothing is sent and the page stays open.
		if (mPersonalInfo != null) {
			mPersonalInfo.setLocation(mTvLocation.getText().toString());
			mPersonalInfo.setAddress(mEtDetailAddress.getText().toString());
			// The travel time is read from tvTime0's tag, which holds the value of whichever view
			// is selected; for example, tapping tvTime2 saves "90".
			mPersonalInfo.setTraveltime(tvTime0.getTag().toString());
			mPersonalInfo.setLat(mLat);
			mPersonalInfo.setLon(mLon);
			// The response is parsed by onHttpTaskResponse and handled in onHttpTaskSuccess.
			executeHttpTask(1, PersonalHttpTaskFactory.updatePersonal(mPersonalInfo));
		}
	}

	@Override
	protected void initContentView() {
		mTvLocation = (TextView) findViewById(R.id.tvLocation);
		mTvLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mCity is still null if no fix has arrived.
				MapAddressSearchActivity.startActivityForResult(EditLocationActivity.this, REQUEST_CODE_MAP_ADDRESS_SEARCH, mCity);
			}
		});
		mEtDetailAddress = (EditText) findViewById(R.id.etLocationDetail);
		tvTime0 = (TextView) findViewById(R.id.tvTime0);
		tvTime1 = (TextView) findViewById(R.id.tvTime1);
		tvTime2 = (TextView) findViewById(R.id.tvTime2);
		tvTime3 = (TextView) findViewById(R.id.tvTime3);
		tvTime0.setOnClickListener(this);
		tvTime1.setOnClickListener(this);
		tvTime2.setOnClickListener(this);
		tvTime3.setOnClickListener(this);
		// This sets a default tag first, because clickTravelTimeStatus does nothing for values
		// outside 0–3.
		clickTravelTimeStatus(0);
		refreshDataView();
	}

	private void refreshDataView() {
		// mPersonalInfo is used here without the null check that doSubmitSave makes, so the intent
		// must carry it.
		mTvLocation.setText(mPersonalInfo.getLocation());
		mEtDetailAddress.setText(mPersonalInfo.getAddress());
		mLat = mPersonalInfo.getLat();
		mLon = mPersonalInfo.getLon();
		clickTravelTimeStatus(mPersonalInfo.getTravelTimeInt());

	}

	public static Intent getIntent(Activity activity, PersonalInfo info) {
		Intent intent = new Intent();
		intent.setClass(activity, EditLocationActivity.class);
		intent.putExtra(KEY_PERSON_INFO, info);
		return intent;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// The release is posted to the view's thread, so the first fix stops the client; a fix
		// that arrives before the posted run still updates the fields.
		if ((location != null) && !isFinishing()) {
			mTvLocation.post(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						releaseLocationClient();
					}
				}
			});
			// A chosen address releases the client, so no later fix overwrites it.
			mCity = location.getCity();
			mLat = location.getLatitude();
			mLon = location.getLongitude();
			// The fix's address replaces whatever location text was shown, including the one
			// loaded by refreshDataView.
			invalidateLocationTextView(location.getAddrStr());
		}
	}

	private void invalidateLocationTextView(String addrStr) {
		if (mTvLocation != null) {
			mTvLocation.setText(addrStr);
		}
	}

	@Override
	public void onHttpTaskPre(int what) {
		super.onHttpTaskPre(what);
		showLoadingDialog();
	}

	@Override
	public Object onHttpTaskResponse(int what, String text) {
		return PersonalJsonUtil.parseUpdatePersonInfo(text);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHttpTaskSuccess(int what, Object result) {
		super.onHttpTaskSuccess(what, result);
		dismissLoadingDialog();
		GwxResponse<Boolean> resp = (GwxResponse<Boolean>) result;
		if (resp.isSuccess()) {
			Intent intent = new Intent();
			intent.putExtra("key", mPersonalInfo);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			onHttpTaskFailed(what, resp.getStatus());
		}
	}

	@Override
	public void onHttpTaskFailed(int what, int failedCode) {
		super.onHttpTaskFailed(what, failedCode);
		// Only the dialog closes; the form keeps what was entered, so the user can save again.
		dismissLoadingDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The client is released here only when the page is finishing; a pause for the map search
		// keeps it running.
		baiduMapOnPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		baiduMapOnDestroy();
	}

	private void releaseLocationClient() {
		// The flag ensures that only the first caller, whether the posted release, the map result
		// or onPause, unregisters the listener and stops the client.
		if (!mLocationClientReleased) {
			mLocClient.unRegisterLocationListener(this);
			mLocClient.stop();
			mLocationClientReleased = true;
		}
	}

	private void baiduMapOnPause() {
		try {
			if ((mLocClient != null) && isFinishing()) {
				releaseLocationClient();
			}
		} catch (Exception e) {
		}
	}

	private void baiduMapOnDestroy() {
		try {
			// Runs without checking mLocationClientReleased, and any exception from the client is
			// ignored.
			if (mLocClient != null) {
				mLocClient.unRegisterLocationListener(this);
				mLocClient.stop();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View view) {
		if (view == tvTime0) {
			clickTravelTimeStatus(0);
		} else if (view == tvTime1) {
			clickTravelTimeStatus(1);
		} else if (view == tvTime2) {
			clickTravelTimeStatus(2);
		} else if (view == tvTime3) {
			clickTravelTimeStatus(3);
		}

	}

	private void clickTravelTimeStatus(int type) {
		// Exactly one of the four views ends up selected, and the tag always goes on tvTime0: 0
		// gives "0", 1 gives "60", 2 gives "90" and 3 gives "120".
		if (type == 0) {
			tvTime0.setTag("0");
			tvTime0.setSelected(true);
			tvTime1.setSelected(false);
			tvTime2.setSelected(false);
			tvTime3.setSelected(false);
		} else if (type == 1) {
			tvTime0.setTag("60");
			tvTime1.setSelected(true);
			tvTime0.setSelected(false);
			tvTime3.setSelected(false);
			tvTime2.setSelected(false);
		} else if (type == 2) {
			tvTime0.setTag("90");
			tvTime2.setSelected(true);
			tvTime1.setSelected(false);
			tvTime3.setSelected(false);
			tvTime0.setSelected(false);
		} else if (type == 3) {
			tvTime0.setTag("120");
			tvTime3.setSelected(true);
			tvTime1.setSelected(false);
			tvTime2.setSelected(false);
			tvTime0.setSelected(false);
		}

	}

	private void initmap() {
		try {
			SDKInitializer.initialize(getApplicationContext());
		} catch (Exception e) {
		}
	}

	/** 地址搜索完成 */
	private void onMapAddressSearchActivityResult(Intent data) {
		// Coordinates missing from the map result keep the current ones. data must be non-null when
		// the result is OK.
		double lat = data.getDoubleExtra(MapAddressSearchActivity.RESULT_DOUBLE_ADDRESS_LAT, mLat);
		double lon = data.getDoubleExtra(MapAddressSearchActivity.RESULT_DOUBLE_ADDRESS_LON, mLon);
		releaseLocationClient();
		// The chosen name replaces the location line; the detailed address field keeps what was
		// typed.
		mTvLocation.setText(data.getStringExtra(MapAddressSearchActivity.RESULT_STRING_ADDRESS_NAME));
		mLat = lat;
		mLon = lon;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled search keeps the current location and coordinates.
		if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CODE_MAP_ADDRESS_SEARCH)) {
			onMapAddressSearchActivityResult(data);
		}
	}
}
