/*
 * Wraps the system LocationManager for one provider, caching the newest fix from its listener and,
 * when asked, the current GPS satellite list. requestLocationUpdates and addGpsStatusListen each
 * toggle one registration and return false when it is already in the requested state;
 * closeLocation turns both off. Callers poll getLocation, which returns each cached fix only once
 * per newer timestamp. Satellite updates are pushed as command 101 with the satellite count.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * 定位类
 */
public class LocationClass {
	private OnCommandListener mCommand = null;
	// 定义回调接口
	public interface OnCommandListener {
		void OnCommand(int CommandType, int CommandValue);
	}
	private Location m_location = null;
	private LocationManager locationManager = null;
	private Context context = null;
	private long m_lastUpdateTime = 0;
	private boolean m_bConnectedLocation = false;
	private boolean m_bConnectedGpsStatus = false;
	private String m_sProvider;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				m_location = location;
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Clearing the cache makes getLocation return null until a new fix arrives.
			m_location = null;
		}

		@Override
		public void onProviderEnabled(String provider) {
			// Seeds the cache with the provider's last known fix, so a position is available
			// before the first update.
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				m_location = location;
			}
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};
	GpsStatus.Listener gpsstatus_listener = new GpsStatus.Listener() {
	@Override
	public void onGpsStatusChanged(int event) {
		switch (event) {
		case GpsStatus.GPS_EVENT_STARTED:
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			break;
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			break;
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			GpsStatus status = locationManager.getGpsStatus(null);
			m_GpsSatelliteArray.clear();
			
			int maxSatellites = status.getMaxSatellites();
			Iterator<GpsSatellite> it = status.getSatellites().iterator();
			int count = 0;
			// The list is rebuilt from scratch on every satellite event, and GetGpsSatelliteAt
			// indexes into it. The loop stops when the iterator ends or count passes
			// getMaxSatellites.
			while (it.hasNext() && count <= maxSatellites) {
			    	GpsSatellite gss = it.next();
			    	m_GpsSatelliteArray.add(gss);
			    	count++;
			 }
			mCommand.OnCommand(101, count);
			break;

		default:
			break;
		}

	}
	};
	private ArrayList<GpsSatellite> m_GpsSatelliteArray;
	
	// 构造方法
	public LocationClass(Context _context, String sProvider) {
		context = _context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		m_sProvider = sProvider;
		m_GpsSatelliteArray = new ArrayList<GpsSatellite>();
	}
	public void setOnCommandListener(OnCommandListener listener) {
		mCommand = listener;
	}

	public boolean requestLocationUpdates(boolean bOn) {
		if (locationManager == null) {
			return false;
		}

		if (bOn) {
			if (m_bConnectedLocation) {
				return false;
			}

			// Asks for updates at most every 1000 ms with no minimum distance, delivered to
			// locationListener.
			locationManager.requestLocationUpdates(m_sProvider, 1000, 0f, locationListener);
			m_bConnectedLocation = true;
		} else {
			if (!m_bConnectedLocation) {
				return false;
			}
			locationManager.removeUpdates(locationListener);
			m_bConnectedLocation = false;
		}
		return true;
	}
	public boolean addGpsStatusListen(boolean bOn) {
		if (locationManager == null) {
			return false;
		}

		if (bOn) {
			if (m_bConnectedGpsStatus) {
				return false;
			}
			try {
				locationManager.addGpsStatusListener(gpsstatus_listener);
			} catch (UnsupportedOperationException e) {
				// Android 12 起（targetSdk > 30）不再提供 GpsStatus，卫星状态只来自外接GPS
				return false;
			}
			m_bConnectedGpsStatus = true;
		} else {
			if (!m_bConnectedGpsStatus) {
				return false;
			}
			locationManager.removeGpsStatusListener(gpsstatus_listener);
			m_bConnectedGpsStatus = false;
		}
		return true;
	}
	
	// 关闭连接
	public void closeLocation() {
		if (locationManager == null) {
			return;
		}
		requestLocationUpdates(false);
		addGpsStatusListen(false);
	}
	public GpsSatellite GetGpsSatelliteAt(int nIndex){
		return m_GpsSatelliteArray.get(nIndex);
	}
	/**
	 * Returns a fix only when its time is newer than the last one handed out. For example, with a
	 * stored time of 1000 and a fix time of 1500, it returns the fix and stores 1500, so a second
	 * call before the next update returns null. SetUpdateTime resets this threshold.
	 */
	public Location getLocation() {
		if (m_location != null) {
			long m_newUpdateTime = m_location.getTime();
			if (m_newUpdateTime > m_lastUpdateTime) {
				m_lastUpdateTime = m_newUpdateTime;
				return m_location;
			}
		}
		return null;
	}

	// 设置最近一次更新时间
	public void SetUpdateTime(long lTime) {

		m_lastUpdateTime = lTime;
	}
}
