/*
 * Holds one ship position report: type, auto number, IMSI, phone number, position time in seconds,
 * latitude, longitude, speed and course, plus a track flag and list. The constructor fills
 * placeholders (-1, empty strings, zeros, no track), and both SetNetShipStatus overloads overwrite
 * only the nine report fields.
 */
package com.zennero.navigationchart;

import java.util.ArrayList;

class NetShipStatus 
{
    int m_nType;
    int m_nAuto;
	String m_sAndroidIMSI;
	String m_sAndroidNumber;
	int 	 m_tPosTime;
	float m_fLatitude;
	float m_fLongitude;
	float m_fSpeed;
	float m_fCourse;

	
	boolean m_bTrack;
	ArrayList<ShipStatus> m_TrackShipStatusList;

	
	
	public NetShipStatus() 
	{
		m_nType = -1;
		m_nAuto = -1;
		m_sAndroidIMSI = "";
		m_sAndroidNumber = "";
		m_tPosTime = 0;
		m_fLatitude = (float)0.0;
		m_fLongitude = (float)0.0;
	    m_fSpeed = (float)0.0;
	    m_fCourse = (float)0.0;
	    
	    m_bTrack = false;
	    m_TrackShipStatusList = null;
	}
	
	public void SetNetShipStatus(int nType, int nAuto, String sAndroidIMSI, String sPhoneNet, int tPosTime,float fLatitude, float fLongitude, float fSpeed,float fCourse)
	{
		m_nType = nType;
		m_nAuto = nAuto;
		m_sAndroidIMSI = sAndroidIMSI;	
		m_sAndroidNumber = sPhoneNet;	
		m_tPosTime = tPosTime; 		
		m_fLatitude = fLatitude; 	
		m_fLongitude = fLongitude; 
		m_fSpeed = fSpeed; 			
		m_fCourse = fCourse; 		
	}
	
	/**
	 * Copies the nine report fields from m_pSrcData; the source's track flag and list are not
	 * copied, so this object keeps its own track state.
	 */
	public void SetNetShipStatus(NetShipStatus m_pSrcData)
	{
		m_nType = m_pSrcData.m_nType;
		m_nAuto = m_pSrcData.m_nAuto;
		m_sAndroidIMSI = m_pSrcData.m_sAndroidIMSI;	
		m_sAndroidNumber = m_pSrcData.m_sAndroidNumber;	
		m_tPosTime = m_pSrcData.m_tPosTime; 		
		m_fLatitude = m_pSrcData.m_fLatitude; 	
		m_fLongitude = m_pSrcData.m_fLongitude; 
		m_fSpeed = m_pSrcData.m_fSpeed; 			
		m_fCourse = m_pSrcData.m_fCourse; 		
	}
	
}
