/*
 * Holds one route: its name, colour, line style, id and timestamps, plus an ordered list of
 * turning dots (latitude, longitude, note). Callers build and edit the dot list with the add,
 * insert, set, remove, reverse and duplicate-removal methods. SaveToFile then serialises the route
 * as tagged text lines, using Write1SubValueString, Write1SubTextInfo and Write3SubValueGeo, with
 * Geo2LatLongString and WriteTextInfo formatting the values. The result is written to a file under
 * the given root whose name comes from m_sFileName, and RemoveFile deletes that same file.
 */
package com.zennero.navigationchart;

import android.text.format.Time;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class CourseLine {
	boolean				m_bModify = false;			// 航线是否有修改
	boolean				m_bDelete = false;			// 航线准备备删除
	boolean				m_bShowFlag = true;			// 航线是否显示
	String				m_sCourseName = new String(); // 航线名称
	int					m_nColor = 0xFF0000FF;		// 航线颜色
	/**
	 * Seconds since the epoch truncated to int; SaveToFile writes it as RECORD_ID.
	 */
	int					m_nID = (int)(System.currentTimeMillis()/1000);		// 航线 id
	/**
	 * Also in seconds; SaveToFile writes it as COURSE_ID, and the list adapter turns it back into
	 * a displayed date.
	 */
	int					m_nModifyTime = (int)(System.currentTimeMillis()/1000);	// 修改时间
	int					m_nLineType = 0x0000;		// 用那种线型来画航线
	/**
	 * Bare file name, joined by SaveToFile and RemoveFile under "<path>/ChartGIS/Track/".
	 */
	String				m_sFileName;				// 用文件保存路径的形成航线文件的名字
	public ArrayList<CourseDot>	m_CourseDotList;			// 航线中的转向点数组
	
	public CourseLine () {
		Time t = new Time();
		// The cast to long comes before *1000 because seconds times 1000 overflows an int.
		t.set((long)m_nModifyTime*1000);
		int year,month,day,hour,minute,second;
		year = t.year ;
		// Time.month counts from 0, so 1 is added to get the calendar month.
		month = t.month + 1;
		day = t.monthDay ;
		hour = t.hour;
		minute = t.minute;
		second = t.second;
		// The name is built to the minute here, as "cYYYYMMDD_HHMM.txt".
		m_sFileName = String.format("c%04d%02d%02d_%02d%02d.txt", year,month,day,hour,minute);
		m_CourseDotList = new ArrayList<CourseDot>();	
	}
	
	// 创建一个新的航线
	public void CreateNewCourseLine() 
	{ 
		m_bModify = false;
		m_bDelete = false;
		m_bShowFlag = true;
		m_nColor = 0xFF0000FF;
		m_nLineType = 0x0000;
		m_nID = (int)(System.currentTimeMillis()/1000);
		m_nModifyTime = (int)(System.currentTimeMillis()/1000);
		Time t = new Time();
		t.set((long)m_nModifyTime*1000);
		int year,month,day,hour,minute,second;
		year = t.year;
		month = t.month + 1;
		day = t.monthDay;
		hour = t.hour;
		minute = t.minute;
		second = t.second;
		// This version adds seconds to the name, as "cYYYYMMDD_HHMMSS.txt", so two routes created
		// a minute apart get different files.
		m_sFileName = String.format("c%04d%02d%02d_%02d%02d%02d.txt", year,month,day,hour,minute,second);
		m_CourseDotList.clear();
	}

	/**
	 * Copies every field, including m_nID and m_sFileName, so the copy saves to the same file.
	 * Each dot is rebuilt as a new CourseDot, so later edits to the copy's dots leave cl
	 * untouched.
	 */
	public void CopyCourseLine(CourseLine cl) {
		m_bModify = cl.m_bModify;
		m_bDelete = cl.m_bDelete;
		m_bShowFlag = cl.m_bShowFlag;
		m_sCourseName = cl.m_sCourseName;
		m_nID = cl.m_nID;
		m_nColor = cl.m_nColor;
		m_nModifyTime = cl.m_nModifyTime;
		m_nLineType = cl.m_nLineType;
		m_sFileName = cl.m_sFileName;
		m_CourseDotList.clear();
		int i,num = cl.GetCourseDotCount();
		CourseDot dt,dt1;
		for (i = 0; i < num; i++) {
			dt = cl.m_CourseDotList.get(i);
			dt1 = new CourseDot();
			dt1.m_flatitude = dt.m_flatitude;
			dt1.m_flongtitude = dt.m_flongtitude;
			dt1.m_sDotInfo = dt.m_sDotInfo;
			m_CourseDotList.add(dt1);
		}
	}

	// 删除此次航线中同一位置上中差为一个点
	void DelRepeatDot(){	
		// After each removal the scan restarts from index 0, because removing shifts the indices.
		// The loop ends only after one full pass finds no close neighbours.
		while (true){
			int n,i;
			boolean bfind = false;
			n = m_CourseDotList.size();
			for (i = 0; i < n-1; i++){
				CourseDot dtbase = m_CourseDotList.get(i);
				CourseDot dt = m_CourseDotList.get(i+1);
				if (Math.abs(dtbase.m_flatitude - dt.m_flatitude) < 5e-05
						&& Math.abs(dtbase.m_flongtitude - dt.m_flongtitude) < 5e-05){
					// Two neighbours count as the same place when both coordinates differ by less
					// than 5e-05. The one with a note is kept: if the first note is empty, the
					// first dot goes, otherwise the second. m_sDotInfo must be non-null.
					if (dtbase.m_sDotInfo.isEmpty()) m_CourseDotList.remove(i);
					else m_CourseDotList.remove(i+1);
					bfind = true;
					break;
				}
			}
			if (!bfind) break;
		}
	}
	
	int	GetCourseDotCount() {
		return m_CourseDotList.size();
	}
	
	// 在最后增加一个点
	void AddCourseDot(float x,float y,String text)
	{
		CourseDot dt = new CourseDot();
		// x is stored as latitude and y as longitude, matching the order Geo2LatLongString
		// expects.
		dt.m_flatitude = x;
		dt.m_flongtitude = y;
		dt.m_sDotInfo = text;
		m_CourseDotList.add(dt);
	}

	// 所有的点反过来
	void ReverseCourseLine(){
		ArrayList<CourseDot> dt = new ArrayList<CourseDot>();
		int i,n;
		n = GetCourseDotCount();
		CourseDot dt_temp;
		// Collects the same CourseDot objects in reverse order and then refills the list with
		// them; the dots are reordered, not copied.
		for (i = n-1; i >= 0; i--){
			dt_temp = GetCourseDot(i);
			dt.add(dt_temp);
		}
		m_CourseDotList.clear();
		for (i = 0; i < n; i++){
			dt_temp = dt.get(i);
			m_CourseDotList.add(dt_temp);
		}
		dt.clear();
	}

	// 删除其中一个点
	void RemoveCourseDot(int i) {
		m_CourseDotList.remove(i);
	}

	// 设置其中一个点
	void SetCourseDot(int i,float x,float y,String text)
	{
		CourseDot dt = m_CourseDotList.get(i);
		dt.m_flatitude = x;
		dt.m_flongtitude = y;
		// A null text keeps the dot's existing note and changes only the position.
		if (text != null) dt.m_sDotInfo = text;
		m_CourseDotList.set(i, dt);
	}

	// 插入一个点
	void InsertCourseDot(int i,float x,float y,String text)
	{
		CourseDot dt = new CourseDot();		
		dt.m_flatitude = x;
		dt.m_flongtitude = y;
		dt.m_sDotInfo = text;
		// Inserts after index i, so i = -1 puts the dot first and i = size-1 appends it.
		m_CourseDotList.add(i+1,dt);
	}
	
	// 获取其中一个航线点
	CourseDot GetCourseDot(int i)
	{
		return m_CourseDotList.get(i);
	}
	
	// 清空引用
	void ClearCourseLine() {
		// An id of -1 marks the line as cleared. m_sFileName and the modify/delete flags are left
		// unchanged.
		m_nID = -1;
		m_bShowFlag = true;
		m_sCourseName = "";
		m_nColor = 0xFF000080;
		m_nLineType = 0x0000;
		m_CourseDotList.clear();
	}
	
	// 写字符串到文件中
	void WriteStringToFile (String filename,String text)
	{
		OutputStream output = null; 		
		try{
			File file = new File(filename); 
			// FileOutputStream replaces any existing file. getBytes uses the platform default
			// charset.
			output = new FileOutputStream(file); 
			output.write(text.getBytes()); 
			output.flush(); 
        }catch(IOException io){
        	// 写入失败时只关闭文件
        }finally{ 
        	if (output!=null){
        		try {
        			output.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        } 
	}; 

	// 删除这个航线文件
	void RemoveFile(String path){
		String fName = path + "/ChartGIS/Track/" + m_sFileName;
		File file = new File(fName);  
        file.delete();    
	}

	// 把航线信息保存到文件中
	void SaveToFile(String path) {
		int n_s,n_d;
		String fName = path + "/ChartGIS/Track/" + m_sFileName;
		// 存储航线
		String sStoreToTxtString = new String();
		String sTemp = new String();
		String sName = new String();
		// Each call yields one "title[KEY]:\t\tvalue\r\n" line. COURSE_NO, COURSE_TYPE,
		// COURSE_TEXT and COURSE_WIDTH are fixed values. The route's own data is RECORD_ID,
		// COURSE_ID, COURSE_NAME, COURSE_STYLE and COURSE_COLOR.
		sTemp = Write1SubValueString("航线编号","COURSE_NO",String.format("%d", 1));
		sStoreToTxtString += sTemp;
		sTemp = Write1SubValueString("航线类型","COURSE_TYPE","设计航线");
		sStoreToTxtString += sTemp;
		sTemp = Write1SubValueString("记录编号","RECORD_ID",String.format("%d", m_nID));
		sStoreToTxtString += sTemp;
		sTemp = Write1SubValueString("航线号","COURSE_ID",String.format("%d", m_nModifyTime));
		sStoreToTxtString += sTemp;
		sName = "00";
		sTemp = Write1SubTextInfo("航线编号", "COURSE_TEXT", sName);
		sStoreToTxtString += sTemp;
		sTemp = Write1SubTextInfo("航线名称", "COURSE_NAME", m_sCourseName);
		sStoreToTxtString += sTemp;
		sTemp = Write1SubValueString("画线类型","COURSE_STYLE",String.format("%d", m_nLineType));
		sStoreToTxtString += sTemp;
		// The colour is written as a signed decimal int, so an ARGB value with the top bit set
		// comes out negative.
		sTemp = Write1SubValueString("画线颜色","COURSE_COLOR",String.format("%d", m_nColor));
		sStoreToTxtString += sTemp;
		sTemp = Write1SubValueString("画线宽度","COURSE_WIDTH",String.format("%d", 2));
		sStoreToTxtString += sTemp;
		n_s = m_CourseDotList.size();
		// DOTCOUNT comes before the POSITION lines and gives how many of them follow.
		sTemp = Write1SubValueString("转向点数目","DOTCOUNT",String.format("%d", n_s));
		sStoreToTxtString += sTemp;
		float x,y;
		String text;
		for (n_d = 0; n_d < n_s; n_d++){
			CourseDot dt = m_CourseDotList.get(n_d);
			x = dt.m_flatitude;
			y = dt.m_flongtitude;
			text = dt.m_sDotInfo;
			sTemp  = Write3SubValueGeo("转向点位置", "POSITION", x, y, text);
			sStoreToTxtString += sTemp;
		}
		sStoreToTxtString += "\r\n";
		WriteStringToFile(fName,sStoreToTxtString);
	}

	String Write1SubValueString(String title, String sub, String info)
	{
		String sTemp;
		sTemp = String.format("%s[%s]:\t\t%s\r\n", title,sub,info);
		return sTemp;
	}

	String Write1SubTextInfo(String title, String sub, String info)
	{
		String sTemp;
		sTemp = String.format("%s[%s]:\t\t", title,sub);
		// The text is bracketed and escaped by WriteTextInfo so it can hold brackets and line
		// breaks.
		sTemp += WriteTextInfo(info);
		sTemp += "\r\n";
		return sTemp;
	}

	String Write3SubValueGeo(String title, String sub, float x, float y, String info){
		String sTemp;
		// 形成一行字符串
		sTemp = String.format("%s[%s]:\t\t%s", title, sub,Geo2LatLongString(x, y));
		sTemp += "\t\t";
		sTemp =  sTemp+WriteTextInfo(info);
		sTemp += "\r\n";
		return sTemp;
	}

	String Geo2LatLongString(float x, float y){
		String sDegree; 
		int nDegree;
		nDegree = (int)Math.abs(x);
		double fMinute;
		fMinute = ((double)Math.abs(x) - nDegree) * 60;
		// %06.3f would round a minute of 59.9995 or more up to "60.000", so such a minute becomes
		// 0 and the degree goes up by one. For example x = -12.99999999 gives "13-00.000S".
		if (fMinute >= 59.9995){
			nDegree++;
			fMinute = 0.0f;
		}
		// Example: x = 31.5 gives 31 degrees and (0.5 × 60) = 30 minutes, so "31-30.000N".
		sDegree = String.format("%02d-%06.3f", nDegree,fMinute);
		if (x >= 0) sDegree += "N";
		else sDegree += "S";
		String sTemp;
		nDegree = (int)Math.abs(y);
		fMinute = ((double)Math.abs(y) - nDegree) * 60;
		if (fMinute >= 59.9995){
			nDegree++;
			fMinute = 0.0f;
		}
		sTemp = String.format("%03d-%06.3f", nDegree, fMinute);
		if (y >= 0) sTemp += "E";
		else sTemp += "W";
		// The longitude comes first, e.g. "121-30.000E\t  31-30.000N".
		sTemp = String.format("%s\t  %s", sTemp, sDegree);
		return sTemp;
	}
	
	String WriteTextInfo(String text){
		int i;
		String s;
		String temp;
		s = "[";
		// Wraps the text in [ ] and escapes it: \ becomes \\, [ becomes \a, ] becomes \b, CR
		// becomes \r and LF becomes \n. For example a[b] becomes [a\ab\b]. text must be non-null.
		for (i = 0; i < text.length(); i++){
			if (text.charAt(i) == '\\'){
				temp = s + "\\";
				s = temp + "\\";
			} else if (text.charAt(i) == '['){
				temp = s + "\\";
				s = temp + "a";
			} else if (text.charAt(i) == ']'){
				temp = s + "\\";
				s = temp + "b";
			} else if (text.charAt(i) == '\r'){
				temp = s + "\\";
				s = temp + "r";
			} else if (text.charAt(i) == '\n'){
				temp = s + "\\";
				s = temp + "n";
			} else s += text.charAt(i);
		}
		s += "]";
		return s;
	}
}
