/*
 * Per-course record with no behavior; callers read and write fields directly.
 */
package com.zennero.navigationchart;

class ShowCourseClass {
	public int m_nID;
	public String m_sCourseName;
	public boolean m_bSelected;
	public boolean m_bShowFlag;
	int m_nModifyTime;
	float fLatitude, fLongitude;
}
