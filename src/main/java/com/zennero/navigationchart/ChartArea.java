/*
 * Wraps a native chart-area library and adds Java helpers over its index-based accessors. The
 * helpers scan entries 0 to GetChartAreaListCount()-1, using the int pair from
 * GetChartAreaStatusByIndex to skip entries and to match numeric ids. They also parse
 * comma-separated native records into ChartAreaIndex objects.
 */
package com.zennero.navigationchart;

public class ChartArea {
	/**
	 * Last visibility passed to StartChartAreaIndexList; it is not read back from the native side.
	 */
	private boolean				m_bDrawChartAreaIndex;

	public native void StartDrawChartAreaIndex(boolean bVisible, float nOffsetY);
	public native void SetChartAreaStatus(int nID, int nStatus);
	public native int		GetChartAreaListCount();
	public native String	GetChartAreaNoByIndex(int nIndex);
	public native String	GetChartAreaNameByIndex(int nIndex);
	public native int[]		GetChartAreaStatusByIndex(int nIndex);
	public native float[]	GetChartAreaRectByIndex(int nIndex);
	public native String	GetAreaIndexFromFile(String sFile);
	public native String	GetAreaIndexFromUpdateList(String sFile);
	public native int		GetChartIndexCount();
	public native String	GetChartIndexMapNo(int nIndex);
	public native int		CheckZoomIntoChartArea(float dMapMin, int mx, int my);
	public native int		CheckInChartAreaList(int index, int nStatus);

	/**
	 * Calls the native method first, then remembers bVisible so IsDrawChartAreaIndex can answer
	 * from Java.
	 */
	void	StartChartAreaIndexList(boolean bVisible, float nOffsetY){
		StartDrawChartAreaIndex(bVisible, nOffsetY);
		m_bDrawChartAreaIndex = bVisible;
	}

	boolean IsDrawChartAreaIndex(){
		return m_bDrawChartAreaIndex;
	}

	/**
	 * Entries with a negative status[0] are skipped. The first entry whose number equals sAreaNo
	 * is updated through its numeric id in status[1], and the scan stops there, so no match
	 * changes nothing.
	 */
	void	SetChartAreaStatus(String sAreaNo, int nStatus){
		int nChartAreaCount = GetChartAreaListCount();
		String sCharAreaNo;
		int[] temp;
		for (int i = 0; i < nChartAreaCount; i++) {
			temp = GetChartAreaStatusByIndex(i);
			if(temp[0] < 0)
				continue;
			sCharAreaNo = GetChartAreaNoByIndex(i);
			if(sCharAreaNo.equals(sAreaNo)){
				SetChartAreaStatus(temp[1], nStatus);
				break;
			}
		}
	}

    int GetChartAreaIndexCount(){
		return GetChartAreaListCount();
	}

	/**
	 * Same scan as above, but matches status[1] against nNoID and returns null when nothing
	 * matches.
	 */
	String GetChartAreaNoByNoID(int nNoID){
		int nChartAreaCount = GetChartAreaListCount();
		int[] temp;
		for (int i = 0; i < nChartAreaCount; i++) {
			temp = GetChartAreaStatusByIndex(i);
			if(temp[0] < 0)
				continue;
			if(temp[1] == nNoID)
				return GetChartAreaNoByIndex(i);
		}
		return null;
	}

	/**
	 * Expects four comma-terminated fields: id, area number, area name and time. For example,
	 * "12,A1,Name,345," yields id 12, "A1", "Name" and maketime 345, and any text after the fourth
	 * comma is ignored.
	 */
	ChartAreaIndex GetAreaIndexFrFile(String sFile){
		ChartAreaIndex areaindex = new ChartAreaIndex();
		areaindex.m_nID = -1;
		areaindex.maketime = -1;
		String areainfo = GetAreaIndexFromFile(sFile);
		// An empty reply, a missing comma or a negative id returns the sentinel, with m_nID and
		// maketime at -1 and the strings null. A non-numeric id or time makes Integer.parseInt
		// throw NumberFormatException.
		if(areainfo.isEmpty())	return areaindex;
		int nStart = 0;
		int n = 0, m = 0;
		m = areainfo.indexOf(',', nStart);
		if(m < 0)	return areaindex;
		int nID = Integer.parseInt(areainfo.substring(nStart, m));
		if(nID < 0)	return areaindex;
		nStart = m + 1;
		m = areainfo.indexOf(',', nStart);
		if(m < 0)	return areaindex;
		String sAreaNo = areainfo.substring(nStart, m);
		nStart = m + 1;
		m = areainfo.indexOf(',', nStart);
		if(m < 0)	return areaindex;
		String sAreaName = areainfo.substring(nStart, m);
		nStart = m + 1;
		m = areainfo.indexOf(',', nStart);
		if(m < 0)	return areaindex;
		n = Integer.parseInt(areainfo.substring(nStart, m));
		areaindex.m_nID			= nID;
		areaindex.m_sAreaNo		= sAreaNo;
		areaindex.m_sAreaName	= sAreaName;
		areaindex.maketime	= n;
		return areaindex;
	}

	/**
	 * Same parsing and sentinel rules as GetAreaIndexFrFile, but reads the update-list reply
	 * instead.
	 */
	ChartAreaIndex GetAreaIndexFrUpdateList(String sFile){
		ChartAreaIndex areaindex = new ChartAreaIndex();
		areaindex.m_nID = -1;
		areaindex.maketime = -1;
		String areainfo = GetAreaIndexFromUpdateList(sFile);
		if(areainfo.isEmpty())	return areaindex;
		int nStart = 0;
		int n = 0, m = 0;
		m = areainfo.indexOf(',', nStart);
		if(m < 0)	return areaindex;
		int nID = Integer.parseInt(areainfo.substring(nStart, m));
		if(nID < 0)	return areaindex;
		nStart = m + 1;
		m = areainfo.indexOf(',', nStart);
		if(m < 0)	return areaindex;
		String sAreaNo = areainfo.substring(nStart, m);
		nStart = m + 1;
		m = areainfo.indexOf(',', nStart);
		if(m < 0)	return areaindex;
		String sAreaName = areainfo.substring(nStart, m);
		nStart = m + 1;
		m = areainfo.indexOf(',', nStart);
		if(m < 0)	return areaindex;
		n = Integer.parseInt(areainfo.substring(nStart, m));
		areaindex.m_nID			= nID;
		areaindex.m_sAreaNo		= sAreaNo;
		areaindex.m_sAreaName	= sAreaName;
		areaindex.maketime	= n;
		return areaindex;
	}

	String[] GetMapNoFromChartIndexList(){
		int nCount = GetChartIndexCount();
		String[] nameAr = new String[nCount];
		for(int i = 0; i < nCount; i++)
			nameAr[i] = GetChartIndexMapNo(i).toUpperCase() + ".000";
		return	nameAr;
	}

}
