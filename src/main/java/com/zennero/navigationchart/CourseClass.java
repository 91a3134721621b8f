/*
 * Holds one course: name, a display flag that starts true, GeoPointClass points, dot info strings,
 * colour, ID and creation time.
 */
package com.zennero.navigationchart;

import java.util.ArrayList;

public class CourseClass
{
	String m_sCourseName;
	boolean m_bShowFlag;
	private ArrayList<GeoPointClass> m_sGeoPointList;
	private ArrayList<String> m_sDotInfoList;
	int m_nColor;
	int m_nID;
	int m_nCreateTime;
	
	public CourseClass()
	{
		m_sCourseName=new String();
		m_bShowFlag=true;
		m_sGeoPointList=new ArrayList<GeoPointClass>();
		m_sDotInfoList=new ArrayList<String>();
	}
}
