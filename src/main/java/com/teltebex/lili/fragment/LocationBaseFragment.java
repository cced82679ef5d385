/*
 * Base for fragments that need the device position. It starts one location client with GPS, bd09ll
 * coordinates and address lookup, keeps the latest fix, and calls onLocation for subclasses after
 * each accepted update. The client is stopped in onDestroy.
 */
package com.teltebex.lili.fragment;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位基类：启动定位，每次定位成功后回调onLocation
 */
public abstract class LocationBaseFragment extends BaseFragment implements BDLocationListener {
	private LocationClient mLocationClient;
	private BDLocation myLocation;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The null check stops a repeated onActivityCreated from starting a second client.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getActivity().getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setIsNeedAddress(true);
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(this);
			mLocationClient.start();
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Null fixes, and updates that arrive while activeCheck fails, are dropped and leave the
		// previous location in place.
		if (location == null || !activeCheck()) {
			return;
		}
		myLocation = location;
		onLocation();
	}

	/** 首次定位前为null */
	protected BDLocation getMyLocation() {
		return myLocation;
	}

	/** 定位成功 */
	protected void onLocation() {
	}

	@Override
	public void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}
}
