/*
 * Keeps the chart's route lines and the line being added or edited, and draws them on an Android
 * Canvas. ReLoadCourseList fills the list from native getters. A session starts with a Start…Work
 * call, which sets the mode. Touches then go through TryCatch…, AppendNewCourseDot,
 * MoveCatchCourseDot or TryBreakCourseLine, and each edit saves a snapshot first. Saves write
 * through CourseLine file methods. Every geo/screen conversion goes through native methods, so hit
 * tests and drawing follow the native chart's current view. The mode and check flags set by the
 * Start… methods decide how DrawCourse styles each line.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.format.Time;

import java.util.ArrayList;

/**
 * Holds two undo stacks. m_UndoCourseLineList holds snapshots of the single line being added or
 * edited, and DoCourseUndo pops it. m_UndoCourseLineListGroup holds snapshots of the whole list
 * and is used during selection editing.
 */
public class Course
{
	//开关量
	private boolean m_bCheckCourseFlag = false;//对比航线
	/**
	 * ID of the line shown dashed while a check mode is on. The plain check mode and the Bluetooth
	 * check mode share this field, and both Start methods reset it to -1 (none).
	 */
	private int m_nCheckCourseID = -1;
	/**
	 * 0 means no session, 1 means adding and 2 means editing; IsInCourseAddingWork and
	 * IsInCourseEdittingWork test these values.
	 */
	private int m_CourseEditType = 0; //航迹编辑类型；1－航线新增；2－航线编辑
	
	private boolean m_bCourseStartEdit = false;//航线编辑后是否有改动
	private int	m_nCatchCourseDotNo = -1;//选种航线标绘点号

	/**
	 * Not read or written anywhere in this class.
	 */
	private int m_nCatchCourseLineID = -1;//选中的航线ID号；

	
 	private boolean m_bCheckNavCourseFlag = false;//被跟航线
	private int m_nCheckNavCourseID = -1;
	/**
	 * Line left out of the normal DrawCourse pass when no mode flag is set; -1 means none.
	 */
	private int m_curNavCourseLineID = -1;
	
	private boolean m_bCheckBToothCourse = false;//蓝牙传来的航线
	
	
	//单项参数
	
	private ArrayList<CourseLine> m_CourseLineList = null;
	/**
	 * LIFO stack of copies of m_curEditCourseLine. BackuptoUndoList pushes one before each
	 * single-line change, and RestoreFromUndoList pops the newest.
	 */
	private ArrayList<CourseLine> m_UndoCourseLineList = null;
	/**
	 * LIFO stack of whole-list snapshots, pushed before removing, pasting or saving a line in
	 * selection editing.
	 */
	private ArrayList<CourseLineListGroup> m_UndoCourseLineListGroup = null;
	/**
	 * Working copy of the line being added or edited. It never aliases a list entry, because
	 * entries are copied in and out with CopyCourseLine.
	 */
	private CourseLine m_curEditCourseLine = new CourseLine();
	/**
	 * Clipboard for copy and paste. It is only created in StartEditSelCourseWork, so paste checks
	 * need that call to have run first.
	 */
	private CourseLine m_CopyCourseLine;
	
	private String m_sWorkDir = "";
	
	/**
	 * Placeholder value; the constructor replaces it with the device density, which dip2px uses.
	 */
	float m_fDensity = (float) 3.0;		// DPI密度

	/**
	 * π/180, the factor from degrees to radians.
	 */
	final double DtoR = 0.0174532925199433;
	
	/**
	 * Refreshed from the native chart at the start of DrawCourse, then used to scale the label
	 * text size.
	 */
	private float m_fChartBasicZoom = (float)1.0;
	
	public Course(Context context, String sWorkDir)
	{
	
		m_sWorkDir = sWorkDir;
		m_CourseLineList = new ArrayList<CourseLine>();
		m_UndoCourseLineList = new ArrayList<CourseLine>();		
		m_UndoCourseLineListGroup = new ArrayList<CourseLineListGroup>();	

		// All later dp sizes depend on this value, so the Context must belong to the displaying
		// screen.
		m_fDensity = context.getResources().getDisplayMetrics().density; 
	}
	
    /**
     * Rounds dp to whole pixels by adding 0.5 before truncating. For example, at density 2.75, 20
     * dp gives 55.0 + 0.5 = 55.5, which becomes 55.
     */
    private int dip2px(float dip)
    {
            return (int)(dip * m_fDensity + 0.5);
    }

    
    /**
     * Native bridge. LoadCourseList returns the number of stored lines, or a negative value on
     * failure. The per-index getters then read line i, and GeoDegree2Point and Point2GeoDegree
     * convert between lat/lon and screen pixels.
     */
    public native int LoadCourseList();
    public native String GetCourseLineName(int nNo);
    public native String GetCourseLineFileName(int nNo);
    public native int[] GetCourseLineValue(int nNo);
    public native float[] GetCourseLineDotGeo(int nLine, int nNo);
    public native String GetCourseLineDotInfo(int nLine, int nNo);
    public native boolean TranTrack2CourseLine(int nLogNo, int nColor);
    public native boolean AppendCourseForString(String sString, int nColor);
 
    public native float GetChartBasicZoom();
	public native int[] GeoDegree2Point(float flatitude,float flongtitude);
	public native float[] Point2GeoDegree(int x, int y);
	public native int RoteDegreeByBearing(int nBear);
    public native float[] GetBearDistance(float flat1, float flon1, float flat2, float flon2);
    public native float[] String2LatLongitude(String strLatLongitude);

    
    
    
	
	/**
	 * Builds the working line from the track that the native getters expose at index -2, and
	 * returns false when the header says there is none.
	 */
	boolean CopyTrack2CourseLine() //复制航迹到航线
	{
		m_curEditCourseLine.CreateNewCourseLine();
		
		// The header array is read by position: [0] > 0 means data is present, [1] is a time in
		// seconds and [5] is the dot count.
		int[] logHead = GetCourseLineValue(-2);
		if(logHead[0]>0)
		{
			//设定航线名称
			Time utc = new Time();
			// Time.set takes milliseconds, so the seconds are scaled by 1000L as a long, which
			// keeps the multiply from overflowing int. The name uses year % 100 for two digits,
			// and month + 1 because Time months are zero-based.
			utc.set(logHead[1] * 1000L);
			String sLineName = String.format("%d年%02d月%02d日航迹", 
					utc.year % 100,  utc.month + 1, utc.monthDay);
			m_curEditCourseLine.m_sCourseName = sLineName;
			
			int nCount = logHead[5];
			for (int i=0; i<nCount; i++)
			{
				float[] dot = GetCourseLineDotGeo(-2, i);
				String sDotInfo = GetCourseLineDotInfo(-2, i);
				m_curEditCourseLine.AddCourseDot(dot[0], dot[1], sDotInfo);
			}
			return true;
		}
		else
			return false;

	}
	
	/**
	 * Delegates to the native converter, which does the whole job; this class's lists are not
	 * touched, so ReLoadCourseList is needed to see the result.
	 */
	boolean Track2CourseLine(int nLogNo, int nColor) //复制Track[n]到航线
	{
		if(!TranTrack2CourseLine(nLogNo, nColor))
			return false;
		
		return true;
	}
	
	/**
	 * Clears before creating so that dots from an earlier session do not carry into the new line.
	 */
	void CreateNewAddCourseLine()
	{
		m_curEditCourseLine.ClearCourseLine();
		m_curEditCourseLine.CreateNewCourseLine();
	}
	
	/**
	 * Enters adding mode with nothing selected, and discards single-line undo history from any
	 * earlier session.
	 */
	void StartAddCourseWork()
	{
		m_CourseEditType = 1 ;
		m_bCourseStartEdit = false;
		m_nCatchCourseDotNo = -1;
		
		removeUndoCourseLineList();
	}
	
	void StopAddCourseWork()
	{
		m_CourseEditType = 0 ;
		m_bCourseStartEdit = false;
		m_nCatchCourseDotNo = -1;
		m_curEditCourseLine.ClearCourseLine();
	
		removeUndoCourseLineList();
	}
	
	/**
	 * Enters selection editing. It allocates a fresh clipboard each time, so a copy made in an
	 * earlier session cannot be pasted, and it drops old whole-list snapshots.
	 */
	void StartEditSelCourseWork()
	{
		m_CourseEditType = 2 ;
		m_bCourseStartEdit = false;
		m_nCatchCourseDotNo = -1;
		
		// The copy/paste checks read this object, so it must exist before IsCanEditPaste or
		// PasteCourseLine runs.
		m_CopyCourseLine = new CourseLine();
		m_CopyCourseLine.ClearCourseLine();
		m_curEditCourseLine.ClearCourseLine();
		removeUndoCourseLineListGroup();
	}
	
	void StopEditSelCourseWork()
	{
		m_CourseEditType = 0 ;
		m_bCourseStartEdit = false;
		m_nCatchCourseDotNo = -1;
		
		m_CopyCourseLine.ClearCourseLine();
		m_curEditCourseLine.ClearCourseLine();
		removeUndoCourseLineListGroup();
	}
	
	/**
	 * Toggles the Bluetooth check mode and resets the shared check selection, so a stale ID from
	 * the other check mode is not shown dashed.
	 */
	void StartCheckBTCourseWork(boolean flag)
	{
		m_bCheckBToothCourse = flag;
		m_nCheckCourseID = -1;
	}
	
	boolean IsInCheckBTCourseWork()
	{
		return m_bCheckBToothCourse;
	}
	
	void StartCheckCourseWork(boolean flag)
	{
		m_bCheckCourseFlag = flag;
		m_nCheckCourseID = -1;
	}
	
	boolean IsInCheckCourseWork()
	{
		return m_bCheckCourseFlag;
	}
	
	void SetCheckCatchCourseLine(int nLineID)
	{
		m_nCheckCourseID = nLineID;
	}
	
	void StartCheckNavCourseWork(boolean flag)
	{
		m_bCheckNavCourseFlag = flag;
		m_nCheckNavCourseID = -1;
	}
	
	boolean IsInCheckNavCourseWork()
	{
		return m_bCheckNavCourseFlag;
	}

	void SetCheckCatchNavCourseLine(int nLineID)
	{
		m_nCheckNavCourseID = nLineID;
	}
	
	/**
	 * -1 lets every shown line draw in the default DrawCourse branch; any other ID is left out of
	 * that pass.
	 */
	void SetNavCourseLineID(int nLineID)
	{
		m_curNavCourseLineID = nLineID;
	}
	
	void SetCurCatchDot(int nDotNo)
	{
		m_nCatchCourseDotNo = nDotNo;
	}
	
	/**
	 * With a negative nDotNo the dot is appended and the selection cleared; otherwise dot nDotNo
	 * is overwritten and becomes selected. The snapshot comes first so that DoCourseUndo can
	 * reverse either case.
	 */
	void SetCourseDot(int nDotNo, String sPos, String sInfo)
	{
		BackuptoUndoList();
		
		// Native parse of a position string; element [0] is used as latitude and [1] as longitude.
		float[] ss = String2LatLongitude(sPos);
		if(nDotNo < 0)
		{
			m_curEditCourseLine.AddCourseDot(ss[0], ss[1], sInfo);
			m_nCatchCourseDotNo = -1;
		}
		else
		{
			m_curEditCourseLine.SetCourseDot(nDotNo, ss[0], ss[1], sInfo);
			m_nCatchCourseDotNo = nDotNo;
		}
	}
	
	/**
	 * Loads a stored line by ID into the working copy for editing. If no ID matches, the working
	 * line keeps whatever it held before.
	 */
	void StartEditCourseLine(int nNo)
	{
		m_CourseEditType = 2 ;
		m_bCourseStartEdit = true;
		m_nCatchCourseDotNo = -1;
		
		int nCount = m_CourseLineList.size();
		for (int i=0; i<nCount; i++)
		{
			CourseLine courseLine = m_CourseLineList.get(i);
			if(courseLine.m_nID == nNo)
			{
				// Copied, not referenced, so edits stay off the list until SaveCurEditCourseLine
				// copies them back.
				m_curEditCourseLine.CopyCourseLine(courseLine);
				break;
			}
		}
		
		// Undo history starts empty here, so a user cannot undo back into a different line.
		removeUndoCourseLineList();
	}
	
	/**
	 * Does not reset m_CourseEditType, so IsInCourseEdittingWork stays true until
	 * StopEditSelCourseWork or another Start call.
	 */
	void StopEditCourseLine()
	{
		m_bCourseStartEdit = false;
		m_nCatchCourseDotNo = -1;
		m_curEditCourseLine.ClearCourseLine();
	}
	
	boolean IsInCourseAddingWork()
	{
		return (m_CourseEditType == 1);
	}

	
	boolean IsInCourseEdittingWork()
	{
		return (m_CourseEditType == 2);
	}
	
	CourseLine GetCurCourseLine()
	{
		return m_curEditCourseLine;
	}
	
	/**
	 * Snapshot first, so a rename, recolour or line-type change can be undone like a dot edit.
	 */
	void SetCurCourseName(String lineName, int nColor, int nType)
	{
		BackuptoUndoList();
		
		m_curEditCourseLine.m_sCourseName = lineName;
		m_curEditCourseLine.m_nColor = nColor;
		m_curEditCourseLine.m_nLineType = nType;
	}
	
	boolean IsStartEditFlag()
	{
		return m_bCourseStartEdit;
	}
	
	int GetCatchCourseDotNo()
	{
		return m_nCatchCourseDotNo;
	}
	
	void FreeCatchCourseDot()
	{
		m_nCatchCourseDotNo = -1;
	}
	
	/**
	 * Converts the tap from screen pixels to lat/lon before storing it, because dots are kept in
	 * geographic form and re-projected on each draw.
	 */
	void AppendNewCourseDot(int x, int y, String info)
	{
		BackuptoUndoList();
		
		float[] ss = Point2GeoDegree(x, y);
		m_curEditCourseLine.AddCourseDot(ss[0], ss[1], info);
		m_bCourseStartEdit = true;
	}
	
	/**
	 * The bounds checks run before the snapshot, so a move with no valid selection returns false
	 * without adding an undo entry.
	 */
	boolean MoveCatchCourseDot(int x, int y)
	{
		if(m_nCatchCourseDotNo < 0)
			return false;
		
		if(m_nCatchCourseDotNo>=m_curEditCourseLine.GetCourseDotCount())
			return false;
		
		BackuptoUndoList();
		
		float[] ss = Point2GeoDegree(x, y);
		m_curEditCourseLine.SetCourseDot(m_nCatchCourseDotNo, ss[0], ss[1], null);

		return true;
	}
	
	/**
	 * Selects the first dot of the working line within fSensedP pixels of the touch. A miss
	 * returns -1 and keeps the previous selection.
	 */
	int TryCatchCourseDot(int x, int y, float fSensedP)
	{
		int nCatch = CheckInCurCourseDot(x, y, fSensedP);
		if(nCatch<0)
			return -1;
		
		m_nCatchCourseDotNo = nCatch;
		return m_nCatchCourseDotNo;
	}
	
	/**
	 * Searches shown, non-deleted lines in list order and stops at the first hit. The result is
	 * [lineID, dot index, x, y], or [-1, 0, 0, 0] when nothing is within reach.
	 */
	int[] CheckInCourseLine(int x, int y,float fSensedP)
	{
		int[] nRet = new int[4];
		nRet[0] = -1;
		
		int nCount = m_CourseLineList.size();
		for (int i=0; i<nCount; i++)
		{
			CourseLine courseLine = m_CourseLineList.get(i);
			if(!courseLine.m_bShowFlag)
				continue;
			if(courseLine.m_bDelete)
				continue;

			int[] nDot = CheckInCourseLineXY(courseLine, x, y, fSensedP);
			if(nDot[0] >= 0)
			{
				nRet[0] = courseLine.m_nID;
				nRet[1] = nDot[0];
				nRet[2] = nDot[1];
				nRet[3] = nDot[2];
				//dotno x y
				break;
			}
		}
		
		return nRet;
	}
	
	/**
	 * Returns the index of the first segment whose nearest projected point lies within fSensedP
	 * pixels of (x, y), or -1. TryBreakCourseLine uses it to choose where to split.
	 */
	private int CheckInCourseLine(CourseLine courseLine, int x, int y,float fSensedP)
	{
		int nDotCount = courseLine.GetCourseDotCount();
		for(int i=0; i<nDotCount-1;i++)
		{
			CourseDot dotS = courseLine.GetCourseDot(i);
			CourseDot dotE = courseLine.GetCourseDot(i+1);

			int[] nDotS = GeoDegree2Point(dotS.m_flatitude, dotS.m_flongtitude);
			int[] nDotE = GeoDegree2Point(dotE.m_flatitude, dotE.m_flongtitude);
			
			double sf = (double)(nDotS[0] - nDotE[0]) * (nDotS[0] - nDotE[0]) +(double)(nDotS[1] - nDotE[1]) * (nDotS[1] - nDotE[1]) ;
			double sf2 = (double)(x - nDotS[0]) * (x - nDotS[0]) + (double)(y - nDotS[1]) * (y - nDotS[1]);
			double sf3 = (double)(x - nDotE[0]) * (x - nDotE[0]) + (double)(y - nDotE[1]) * (y - nDotE[1]);
			
			// The detour |PS| + |PE| − |SE| is zero for a point on the segment and grows as the
			// point moves away. It serves as a cheap pre-filter before the projected point is
			// computed.
			double d1 = Math.sqrt(sf2) + Math.sqrt(sf3) - Math.sqrt(sf);
			double d2 = dip2px(20.0f)*dip2px(20.0f);
			if (d1 < d2)
			{
				// sf4 is the fraction along S→E. For S(0,0), E(100,0) and a touch at (30,10): |PS|
				// ≈ 31.6 and |PE| ≈ 70.7, so sf4 ≈ 0.31 and pt1 = (30,0), which is 10 px from the
				// touch.
				double sf4 = Math.sqrt(sf2) / (Math.sqrt(sf2) + Math.sqrt(sf3));
				int[] pt1 = new int[2];
				pt1[0] = (int)(nDotS[0] * (1 - sf4) + nDotE[0] * sf4);
				pt1[1] = (int)(nDotS[1] * (1 - sf4) + nDotE[1] * sf4);

				double dd = pt1[0] - nDotS[0];
				double ddd = dd * dd + (double)(pt1[1] - nDotS[1]) * (pt1[1] - nDotS[1]);
				// These two tests keep the result only if pt1 is no farther from either endpoint
				// than the segment is long (comparing squared values), so the point lies between S
				// and E.
				if ( ddd > sf )
					continue;
				dd = pt1[0] - nDotE[0];
				ddd = dd * dd + (double)(pt1[1] - nDotE[1]) * (pt1[1] - nDotE[1]);
				if ( ddd > sf )
					continue;
				dd = pt1[0] - x;
				ddd = dd * dd + (double)(pt1[1] - y) * (pt1[1] - y);

				if (Math.sqrt(ddd) < fSensedP)
				{
					return i;
				}
			}
		}
		return -1;
	}
	
	
	/**
	 * Runs in two passes. Vertex hits are tried first and return the vertex's own pixel position.
	 * Otherwise the same segment test as above returns the projected point on the first matching
	 * segment. Result: [index, x, y] with index -1 on a miss.
	 */
	private int[] CheckInCourseLineXY(CourseLine courseLine, int x, int y,float fSensedP)
	{
		int[] nRet = new int[3];
		nRet[0] = -1;
		int nDotCount = courseLine.GetCourseDotCount();
		
		// The bound nDotCount - 1 means the final vertex of the line is not tested in this pass.
		for(int i=0; i<nDotCount-1;i++)
		{			
			CourseDot dot = courseLine.GetCourseDot(i);
			int[] pt = GeoDegree2Point(dot.m_flatitude, dot.m_flongtitude);
		
			double dis = Math.sqrt((double)(x - pt[0])*(x - pt[0]) + (double)(y - pt[1])*(y - pt[1]));
			
			if ( dis < fSensedP ) {
				nRet[0] = i;
				nRet[1] = pt[0];
				nRet[2] = pt[1];
				return nRet;
			}
		}

		
		for(int i=0; i<nDotCount-1;i++)
		{
			CourseDot dotS = courseLine.GetCourseDot(i);
			CourseDot dotE = courseLine.GetCourseDot(i+1);
			
			int[] nDotS = GeoDegree2Point(dotS.m_flatitude, dotS.m_flongtitude);
			int[] nDotE = GeoDegree2Point(dotE.m_flatitude, dotE.m_flongtitude);
			
			double sf = (double)(nDotS[0] - nDotE[0]) * (nDotS[0] - nDotE[0]) +(double)(nDotS[1] - nDotE[1]) * (nDotS[1] - nDotE[1]) ;
			double sf2 = (double)(x - nDotS[0]) * (x - nDotS[0]) + (double)(y - nDotS[1]) * (y - nDotS[1]);
			double sf3 = (double)(x - nDotE[0]) * (x - nDotE[0]) + (double)(y - nDotE[1]) * (y - nDotE[1]);
			
			double d1 = Math.sqrt(sf2) + Math.sqrt(sf3) - Math.sqrt(sf);
			double d2 = dip2px(20.0f)*dip2px(20.0f);
			if (d1 < d2)
			{
				double sf4 = Math.sqrt(sf2) / (Math.sqrt(sf2) + Math.sqrt(sf3));
				int[] pt1 = new int[2];
				pt1[0] = (int)(nDotS[0] * (1 - sf4) + nDotE[0] * sf4);
				pt1[1] = (int)(nDotS[1] * (1 - sf4) + nDotE[1] * sf4);

				double dd = pt1[0] - nDotS[0];
				double ddd = dd * dd + (double)(pt1[1] - nDotS[1]) * (pt1[1] - nDotS[1]);
				if ( ddd > sf )
					continue;
				dd = pt1[0] - nDotE[0];
				ddd = dd * dd + (double)(pt1[1] - nDotE[1]) * (pt1[1] - nDotE[1]);
				if ( ddd > sf )
					continue;
				dd = pt1[0] - x;
				ddd = dd * dd + (double)(pt1[1] - y) * (pt1[1] - y);

				if (Math.sqrt(ddd) < fSensedP)
				{
					// Returns the snapped point on the segment, not the raw touch, so callers can
					// mark a spot that lies on the line.
					nRet[0] = i;
					nRet[1] = pt1[0];
					nRet[2] = pt1[1];
					return nRet;
				}
			}
		}
		return nRet;
	}
	
	/**
	 * Splits segment nDotNo at the point nearest (x, y) by inserting that point's lat/lon. The
	 * call does nothing when nDotNo has no following dot.
	 */
	private void BreakCourseLine(CourseLine courseLine, int nDotNo,int x, int y)
	{
		if(nDotNo >= courseLine.GetCourseDotCount()-1)
			return;

		CourseDot dotS = courseLine.GetCourseDot(nDotNo);
		CourseDot dotE = courseLine.GetCourseDot(nDotNo+1);
		int[] nDotS = GeoDegree2Point(dotS.m_flatitude, dotS.m_flongtitude);
		int[] nDotE = GeoDegree2Point(dotE.m_flatitude, dotE.m_flongtitude);
		
		int x1 = nDotS[0];
		int x2 = nDotE[0];
		int x3 = nDotS[0];
		int x4 = nDotE[0];
		int y1 = nDotS[1];
		int y2 = nDotE[1];
		int y3 = nDotS[1];
		int y4 = nDotE[1];
		
		double sf2 = (double)(x - nDotS[0]) * (x - nDotS[0]) + (double)(y - nDotS[1]) * (y - nDotS[1]);
		double sf3 = (double)(x - nDotE[0]) * (x - nDotE[0]) + (double)(y - nDotE[1]) * (y - nDotE[1]);
		// This uses the same distance-ratio interpolation as the hit test, so the inserted dot
		// lands where the hit was detected.
		double sf4 = Math.sqrt(sf2) / (Math.sqrt(sf2) + Math.sqrt(sf3));
		int[] pt1 = new int[2];
		pt1[0] = (int)(nDotS[0] * (1 - sf4) + nDotE[0] * sf4);
		pt1[1] = (int)(nDotS[1] * (1 - sf4) + nDotE[1] * sf4);
				
		float pf[] = Point2GeoDegree(pt1[0], pt1[1]);
		// The new dot gets an empty info string, so DrawCourseLineDotInfo draws no label for it.
		courseLine.InsertCourseDot(nDotNo, pf[0], pf[1],"");			
	}
	
	/**
	 * The snapshot happens only after a hit is confirmed, so a missed tap leaves the undo stack
	 * unchanged.
	 */
	boolean TryBreakCourseLine(int x, int y, float fSensedP)
	{
		int nDot = CheckInCourseLine(m_curEditCourseLine, x, y, fSensedP);
		if(nDot < 0)
			return false;
		
		BackuptoUndoList();
			
		BreakCourseLine(m_curEditCourseLine, nDot, x, y);
		// Selects index nDot + 1, so a following MoveCatchCourseDot drags that slot.
		m_nCatchCourseDotNo = nDot + 1;
		return true;
	}
	
	/**
	 * A miss clears the working line, which ends any edit in progress. A hit copies the touched
	 * line in by ID; because the search skips hidden and deleted lines, the empty fallback of
	 * GetCourseLineByID is not reached.
	 */
	boolean TryCatchOldCourseLine(int x, int y, float fSensedP)
	{
		int nCatch = CheckInCourseLine(x, y, fSensedP)[0];
		if(nCatch < 0)
		{
			m_curEditCourseLine.ClearCourseLine(); //取消编辑
			return false;
		}
		
		CourseLine line = GetCourseLineByID(nCatch);
		m_curEditCourseLine.CopyCourseLine(line);
		return true;
	}
	
	
	/**
	 * Linear scan over all dots of the given line. The lowest index within fSensedP pixels wins,
	 * so overlapping dots resolve to the earlier one.
	 */
	private int CheckInCourseDot(CourseLine courseLine, int x,int y, float fSensedP)
	{
		int nCount = courseLine.GetCourseDotCount();
		for (int i=0; i<nCount; i++)
		{
			CourseDot courseDot = courseLine.GetCourseDot(i);
			
			int[] nDot = GeoDegree2Point(courseDot.m_flatitude, courseDot.m_flongtitude);
			double dis = (double)(nDot[0] - x) * (nDot[0] - x) + (double)(nDot[1] - y) * (nDot[1] - y);
			
			if (Math.sqrt(dis) < fSensedP)
			{
				return i;
			}
		}
		
		return -1;
	}
	
	int CheckInCurCourseDot(int x, int y, float fSensedP)
	{
		return CheckInCourseDot(m_curEditCourseLine, x, y, fSensedP);
	}
	
	/**
	 * On success the dot is removed and the selection cleared; an out-of-range selection is also
	 * cleared.
	 */
	boolean RemoveCatchCourseDot()
	{
		BackuptoUndoList();

		int nDotCount = m_curEditCourseLine.GetCourseDotCount();
		if(m_nCatchCourseDotNo<0)
			return false;
		
		if(m_nCatchCourseDotNo>=nDotCount)
		{
			m_nCatchCourseDotNo = -1;
			return false;
		}
		
		m_curEditCourseLine.RemoveCourseDot(m_nCatchCourseDotNo);
		m_nCatchCourseDotNo = -1;
		return true;
	}
	
	/**
	 * Pops one single-line snapshot and clears the selection, because the restored line may have
	 * fewer dots than the selected index.
	 */
	void DoCourseUndo()
	{
		RestoreFromUndoList();
		m_nCatchCourseDotNo = -1;
	}
	
	boolean IsCanUndo()
	{
		if(m_UndoCourseLineList.size()>0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * A line needs at least two dots to form a segment. Unlike IsCurCourseSingleDot, this count is
	 * taken before repeated dots are removed.
	 */
	boolean IsCanSave()
	{
		int nCount = m_curEditCourseLine.GetCourseDotCount();
		if(nCount<2)
			return false;
		
		return true;
	}
	
	/**
	 * Modifies the working line by removing repeated dots before counting, so a line of several
	 * copies of one point counts as a single dot.
	 */
	boolean IsCurCourseSingleDot() 
	{
		m_curEditCourseLine.DelRepeatDot();
		
		int nCount = m_curEditCourseLine.GetCourseDotCount();
		if(nCount<2)
			return true;
		else 
			return false;
	}
	
	/**
	 * Finishes adding. With fewer than two distinct dots the line is discarded without writing;
	 * otherwise it is written to m_sWorkDir and a copy is appended to the list.
	 */
	void SaveCurAddCourseLine()
	{
		m_curEditCourseLine.DelRepeatDot();
		
		int nCount = m_curEditCourseLine.GetCourseDotCount();
		if(nCount<2)
		{
			m_curEditCourseLine.ClearCourseLine();
			return;
		}
		else
		{
			// The file is written before the list copy is made, which is why the copy's modify
			// flag is set to false below.
			m_curEditCourseLine.SaveToFile(m_sWorkDir);	
			
			CourseLine newLine = new CourseLine();
			newLine.CopyCourseLine(m_curEditCourseLine);
			// New lines start shown and clean, so SaveEditCourseLine will not write them again
			// unless they are changed.
			newLine.m_bDelete = false;
			newLine.m_bModify = false;
			newLine.m_bShowFlag = true;
			m_CourseLineList.add(newLine);
			
			m_curEditCourseLine.ClearCourseLine();
		}
	}
	
	/**
	 * Pushes a full copy, not a reference, so later edits to the working line leave the snapshot
	 * unchanged.
	 */
	void BackuptoUndoList()
	{
		CourseLine saveCourseLine = new CourseLine();
		saveCourseLine.CopyCourseLine(m_curEditCourseLine);
		
		m_UndoCourseLineList.add(saveCourseLine);
	}

	/**
	 * Copies the newest snapshot into the existing working object rather than swapping references,
	 * so callers holding GetCurCourseLine still see the current state.
	 */
	boolean RestoreFromUndoList()
	{
		int nCount = m_UndoCourseLineList.size();
		if(nCount<=0)
			return false;
		
		CourseLine saveCourseLine = m_UndoCourseLineList.get(nCount-1);
		m_curEditCourseLine.CopyCourseLine(saveCourseLine);
		
		m_UndoCourseLineList.remove(nCount-1);
		return true;
	}
	
	/**
	 * Only a working line with a positive ID can be copied; CopyCurCourseLine applies the same
	 * test.
	 */
	boolean IsCanEditCopy()
	{
		if(m_curEditCourseLine.m_nID >0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Reads the clipboard, so StartEditSelCourseWork must have run first.
	 */
	boolean IsCanEditPaste()
	{
		if(m_CopyCourseLine.m_nID >0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Save and undo are both enabled by any whole-list snapshot, so these two checks always agree.
	 */
	boolean IsCanEditSave()
	{
		if(m_UndoCourseLineListGroup.size()>0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	boolean IsCanEditUndo()
	{
		if(m_UndoCourseLineListGroup.size()>0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Snapshot of the entire list taken through CourseLineListGroup, so a later restore can undo
	 * removes, pastes and saves together.
	 */
	void BackuptoUndoListGroup()
	{
		CourseLineListGroup saveCourseLineGr = new CourseLineListGroup();
		saveCourseLineGr.CopyFromList(m_CourseLineList);
		
		m_UndoCourseLineListGroup.add(saveCourseLineGr);
	}

	/**
	 * Writes the newest list snapshot back into m_CourseLineList and clears the working line,
	 * since that line may no longer match the restored list.
	 */
	boolean RestoreFromUndoListGroup()
	{
		int nCount = m_UndoCourseLineListGroup.size();
		if(nCount<=0)
			return false;
		
		CourseLineListGroup saveCourseLineGr = m_UndoCourseLineListGroup.get(nCount-1);
		saveCourseLineGr.CopyToList(m_CourseLineList);
		
		m_UndoCourseLineListGroup.remove(nCount-1);
		m_curEditCourseLine.ClearCourseLine();
		return true;
	}
	
	
	/**
	 * Clears each snapshot before emptying the list.
	 */
	private void removeUndoCourseLineList()
	{
		int nCount = m_UndoCourseLineList.size();
		for(int i=0;i<nCount;i++)
		{
			CourseLine saveCourseLine = m_UndoCourseLineList.get(i);
			saveCourseLine.ClearCourseLine();
		}
		m_UndoCourseLineList.clear();
	}
	
	private void removeUndoCourseLineListGroup()
	{
		int nCount = m_UndoCourseLineListGroup.size();
		for(int i=0;i<nCount;i++)
		{
			CourseLineListGroup saveCourseLineGr = m_UndoCourseLineListGroup.get(i);
			saveCourseLineGr.clear();
		}
		m_UndoCourseLineListGroup.clear();
	}

	
	void drawCourseLine(Canvas canvas, Point dotA, Point dotB, int nColor)
	{

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);//设置描边
		paint.setColor(nColor);//设置画笔颜色 
		paint.setStrokeWidth(dip2px((float)3.0));
		canvas.drawLine(dotA.x, dotA.y, dotB.x, dotB.y, paint);
	}
	
	/**
	 * Dash pattern lengths are in dp. Type 0 (being edited) uses 10 on and 4 off, type 1 (stored)
	 * uses 15 and 6, and type 2 uses 5 and 3.
	 */
	void drawDashCourseLine(Canvas canvas, Point dotA, Point dotB, int nColor, int nType)
	{

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);//设置描边
		paint.setColor(nColor);//设置画笔颜色 

	      float intervals[] = new float[2];
	      if(nType==0) //正在编辑
	      {
	    	  intervals[0] = dip2px((float)10.0); 
	    	  intervals[1] = dip2px((float)4.0); 
	      }
	      else if(nType==1) //已经存储的
	      {
	    	  intervals[0] = dip2px((float)15.0);
	    	  intervals[1] = dip2px((float)6.0);
	      }
	      else if(nType==2)
	      {
	    	  intervals[0] = dip2px((float)5.0); 
	    	  intervals[1] = dip2px((float)3.0);
	      }
	      DashPathEffect effects = new DashPathEffect(intervals, 0);
		paint.setPathEffect(effects);
		
		paint.setStrokeWidth(dip2px((float)3.0));
		canvas.drawLine(dotA.x, dotA.y, dotB.x, dotB.y, paint);
	}
	
	/**
	 * Outlines a square of side 2 × 12 dp centred on the point, built from four drawLine calls.
	 */
	void DrawCatchDotFlag(Canvas canvas, int px, int py)
	{
		Paint paint = new Paint(); 
		paint.setStyle(Paint.Style.FILL);//设置填充
		paint.setColor(Color.RED);//设置画笔颜色 
		paint.setStrokeWidth(dip2px((float)2.0));

		int nSize = dip2px((float)12.0);
		float x1 = px - nSize;
		float y1 = py - nSize;
		float x2 = px + nSize;
		float y2 = py - nSize;
		float x3 = px + nSize;
		float y3 = py + nSize;
		float x4 = px - nSize;
		float y4 = py + nSize;
		
		canvas.drawLine(x1, y1, x2, y2, paint);
		canvas.drawLine(x2, y2, x3, y3, paint);
		canvas.drawLine(x3, y3, x4, y4, paint);
		canvas.drawLine(x4, y4, x1, y1, paint);
	}
	
	
	/**
	 * Each dot is a filled circle with a 5 dp radius in the line's colour.
	 */
	void drawCourseDot(Canvas canvas, Point point, int nColor, int nType)
	{
		Paint paint = new Paint(); 
		paint.setStyle(Paint.Style.FILL);//设置填充
		paint.setColor(nColor);//设置画笔颜色
		
		int nSize = dip2px((float)5.0);
		canvas.drawCircle(point.x, point.y, (float)(nSize), paint);
	}

	
	/**
	 * Draws every stored line in the style of the active mode. Editing is checked first, then
	 * plain check, Bluetooth check, navigation check and finally the default view. The line being
	 * edited is drawn separately by DrawEdittingCourseLine.
	 */
	void DrawCourse(Canvas canvas)
	{
		// Refreshed on every pass so that label text follows the chart zoom. DrawDotInfoString
		// reads this cached value.
		m_fChartBasicZoom = GetChartBasicZoom();
		
		boolean bEditFlag=false;
		if(IsInCourseAddingWork() || IsInCourseEdittingWork())
		{

			bEditFlag = true;
		
		}
		
		int nCount = m_CourseLineList.size();
		for (int i=0; i<nCount; i++)
		{
			CourseLine courseLine = m_CourseLineList.get(i);
			// During add or edit sessions, hidden lines, deleted lines and the working line's own
			// original are skipped, so the working copy is not drawn twice.
			if(bEditFlag)
			{
				if(!courseLine.m_bShowFlag)
					continue;
				if(courseLine.m_bDelete)
					continue;
				if (courseLine.m_nID==m_curEditCourseLine.m_nID)
					continue;
				DrawCourseLine(courseLine, canvas);
			}
			else if(m_bCheckCourseFlag) //审核航线
			{
				// Hidden lines stay hidden, and the selected line is drawn dashed as type 1 to
				// mark it against the others.
				if(!courseLine.m_bShowFlag)
					continue;
				
				if(m_nCheckCourseID<0)
					DrawCourseLine(courseLine, canvas);
				else if(m_nCheckCourseID == courseLine.m_nID)
				{
					DrawDashCourseLine(courseLine, canvas, 1);
				}
				else
					DrawCourseLine(courseLine, canvas);
			}
			else if(m_bCheckBToothCourse) //审核蓝牙航线
			{
				if(!courseLine.m_bShowFlag)
					continue;
				
				if(m_nCheckCourseID<0)
					DrawCourseLine(courseLine, canvas);
				else if(m_nCheckCourseID == courseLine.m_nID)
				{
					DrawDashCourseLine(courseLine, canvas, 1);
				}
				else
					DrawCourseLine(courseLine, canvas);
			}
			else if(m_bCheckNavCourseFlag)
			{
				// Unlike the other check modes, the selected line is drawn dashed even when its
				// show flag is off, so it can be reviewed while hidden.
				if(m_nCheckNavCourseID<0) //未审核---直接使用原来的动作
				{
					if(!courseLine.m_bShowFlag)
						continue;
					
					DrawCourseLine(courseLine, canvas);
				}
				else if(m_nCheckNavCourseID == courseLine.m_nID)
				{
					DrawDashCourseLine(courseLine, canvas, 1);
				}
				else
				{
					if(!courseLine.m_bShowFlag)
						continue;
					
					DrawCourseLine(courseLine, canvas);
				}
			}
			else
			{
				// The line being navigated is left out of this pass, whatever its show flag.
				if((m_curNavCourseLineID<0) || (m_curNavCourseLineID != courseLine.m_nID) )
				{
					if(!courseLine.m_bShowFlag)
						continue;
					
					DrawCourseLine(courseLine, canvas);
				}
			}
		}
	}
	
	/**
	 * Projects each dot to the screen and joins it to the previous one. It draws the dot after its
	 * segment, so the dots sit on top, then draws the labels last.
	 */
	private void DrawDashCourseLine(CourseLine courseLine, Canvas canvas,int nType)
	{
		int nDotCount = courseLine.GetCourseDotCount();
		if(nDotCount <= 0)	return;
		
		Point pos1 = new Point();
		Point pos2 = new Point();
		for(int i=0; i<nDotCount; i++)
		{
			CourseDot dot = courseLine.GetCourseDot(i);
			int[] nDot = GeoDegree2Point(dot.m_flatitude, dot.m_flongtitude);
			pos2.x = nDot[0];
			pos2.y = nDot[1];

			if(i>=1)
				drawDashCourseLine(canvas, pos1, pos2, courseLine.m_nColor, nType);
			drawCourseDot(canvas, pos2, courseLine.m_nColor,courseLine.m_nLineType);
			
			pos1.x = pos2.x;
			pos1.y = pos2.y;
		}
		DrawCourseLineDotInfo(courseLine, canvas);
	}
	
	private void DrawCourseLine(CourseLine courseLine, Canvas canvas)
	{
		int nDotCount = courseLine.GetCourseDotCount();
		if(nDotCount <= 0)	return;
		
		Point pos1 = new Point();
		Point pos2 = new Point();
		for(int i=0; i<nDotCount; i++)
		{
			CourseDot dot = courseLine.GetCourseDot(i);
			int[] nDot = GeoDegree2Point(dot.m_flatitude, dot.m_flongtitude);
			pos2.x = nDot[0];
			pos2.y = nDot[1];

			if(i>=1)
				drawCourseLine(canvas, pos1, pos2, courseLine.m_nColor);
			
			drawCourseDot(canvas, pos2, courseLine.m_nColor,courseLine.m_nLineType);
			
			pos1.x = pos2.x;
			pos1.y = pos2.y;
		}
		DrawCourseLineDotInfo(courseLine, canvas);
	}
	
	/**
	 * Rotates each dot's label away from the route. Single dots use 90, end dots use the adjacent
	 * leg's bearing + 90, and inner dots point away from the bisector of the smaller angle between
	 * the two legs.
	 */
	private void DrawCourseLineDotInfo(CourseLine courseLine, Canvas canvas)
	{
		int nColor = courseLine.m_nColor;
		
		int nCourseDotCount = courseLine.GetCourseDotCount();
		if (nCourseDotCount<=0) return ;
		// With one dot there is no leg to take a bearing from, so a fixed angle of 90 is used.
		if (nCourseDotCount == 1)
		{
			CourseDot dotCourse = courseLine.GetCourseDot(0);
			if(!dotCourse.m_sDotInfo.isEmpty())
			{
				int nRot1 = 90;
				DrawDotInfoString(canvas, dotCourse, nRot1, nColor);
			}
			return;
		}
		
		for (int i=0; i<nCourseDotCount; i++)
		{
			if(i == 0)
			{
				CourseDot dotCourse1 = courseLine.GetCourseDot(i);
				CourseDot dotCourse2 = courseLine.GetCourseDot(i+1);
				
				if(!dotCourse1.m_sDotInfo.isEmpty())
				{
					float[] fdisDegree = GetBearDistance(
						dotCourse1.m_flatitude, dotCourse1.m_flongtitude,
						dotCourse2.m_flatitude, dotCourse2.m_flongtitude);
					
					// Index 2 of GetBearDistance is used as the bearing in degrees. The label is
					// turned 90° from the leg: a bearing of 300 gives 390, which wraps to 30.
					int nRot1 = (int)fdisDegree[2];
					int nRot = 90 + nRot1;
					if(nRot>=360)
						nRot = nRot -360;
					DrawDotInfoString(canvas, dotCourse1, nRot, nColor);
				}
			}
			else if(i == nCourseDotCount-1)
			{
				CourseDot dotCourse1 = courseLine.GetCourseDot(i-1);
				CourseDot dotCourse2 = courseLine.GetCourseDot(i);
				
				if(!dotCourse2.m_sDotInfo.isEmpty())
				{
					float[] fdisDegree = GetBearDistance(
						dotCourse1.m_flatitude, dotCourse1.m_flongtitude,
						dotCourse2.m_flatitude, dotCourse2.m_flongtitude);
					int nRot1 = (int)fdisDegree[2];
					int nRot = 90 + nRot1;
					if(nRot>=360)
						nRot = nRot -360;
					DrawDotInfoString(canvas, dotCourse2, nRot, nColor);
				}
				return ;
			}
			else
			{
				CourseDot dotCourse1 = courseLine.GetCourseDot(i-1);
				CourseDot dotCourse2 = courseLine.GetCourseDot(i);
				CourseDot dotCourse3 = courseLine.GetCourseDot(i+1);
				
				if(!dotCourse2.m_sDotInfo.isEmpty())
				{
					float[] fdisDegree = null;
					int nRot1 = 0;
					int nRot2 = 0;
					int nRot = 0;
							
					fdisDegree = GetBearDistance(
						dotCourse2.m_flatitude, dotCourse2.m_flongtitude,
						dotCourse1.m_flatitude, dotCourse1.m_flongtitude);
					nRot1 = (int)fdisDegree[2];
					
					fdisDegree = GetBearDistance(
						dotCourse2.m_flatitude, dotCourse2.m_flongtitude,
						dotCourse3.m_flatitude, dotCourse3.m_flongtitude);
					nRot2 = (int)fdisDegree[2];
					
					// Example with legs to the neighbours at bearings 30 and 100. The angle is 70,
					// which is under 180, so nRot = 30 + 35 + 180 = 245, opposite the 65°
					// bisector. With legs 10 and 300 the angle is 290, giving 10 + 145 = 155,
					// opposite the inner bisector at 335.
					if(nRot2>nRot1)
					{
						int nAngle = nRot2-nRot1;
						if(nAngle>=180)
						{
							nRot = nRot1+(nAngle)/2;
						}
						else
						{
							nRot = nRot1+(nAngle)/2 + 180;
						}
						
						if(nRot>=360)
							nRot = nRot -360;
					}
					else
					{
						int nAngle = nRot1-nRot2;
						if(nAngle>=180)
						{
							nRot = nRot2+(nAngle)/2;
						}
						else
						{
							nRot = nRot2+(nAngle)/2 + 180;
						}
						
						if(nRot>=360)
							nRot = nRot -360;
					}
					
					DrawDotInfoString(canvas, dotCourse2,  nRot, nColor);
				}
			}
		}
	}
	

	/**
	 * Rotates the canvas about the dot, draws the text, then rotates back by the same amount. A
	 * throw between the two rotate calls would leave the canvas turned.
	 */
	void DrawDotInfoString(Canvas canvas, CourseDot courseDot, int nAngle, int nColor)
	{
		int nRot = RoteDegreeByBearing(nAngle);
		
		int[] nDot = GeoDegree2Point(courseDot.m_flatitude, courseDot.m_flongtitude);
		float px = nDot[0];
		float py = nDot[1];
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);//设置填充
		paint.setColor(nColor);//设置画笔颜色 
		
		// The text size comes from the zoom cached by DrawCourse, not from dp, so labels grow and
		// shrink with the chart.
		int nS = (int)(65*m_fChartBasicZoom);
		paint.setTextSize(nS);
		
		// Net rotation applied is nRot − 90. The second rotate uses the opposite sign, so the
		// canvas ends where it started.
		int nMyRot = -(nRot - 90);
		
		canvas.rotate(-nMyRot, px, py);
		
		
		float px2 = px + dip2px(6);
		// The text starts 6 dp right of the dot. The baseline sits half the text size below it,
		// less 2 dp, which roughly centres the text vertically on the dot.
		float py2 = py + nS / 2 - dip2px(2);
		
		canvas.drawText(courseDot.m_sDotInfo, px2, py2, paint);
		
		
		canvas.rotate(nMyRot, px, py);
	}
	
	/**
	 * Indices past the end return without drawing. There is no check for a negative index here, so
	 * callers test for a negative index before calling.
	 */
	void DrawCatchCourseDot(CourseLine courseLine, Canvas canvas, int nDotNo)
	{
		if(nDotNo>=courseLine.GetCourseDotCount())
			return ;
		
		CourseDot courseDot = courseLine.GetCourseDot(nDotNo);

		int[] nDot = GeoDegree2Point(courseDot.m_flatitude, courseDot.m_flongtitude);

		DrawCatchDotFlag(canvas, nDot[0], nDot[1]);
		
		
	}

	/**
	 * The working line is drawn dashed as type 0, and the selection square is added only when a
	 * dot is selected.
	 */
	void DrawEdittingCourseLine(Canvas canvas)
	{
		DrawDashCourseLine(m_curEditCourseLine, canvas,0);
		if (m_nCatchCourseDotNo >= 0)
		{
			DrawCatchCourseDot(m_curEditCourseLine, canvas, m_nCatchCourseDotNo);
		}
	}
	
	//---------公用部分-----------
	void RemoveCourseList()
	{
		// Clears every entry before the list is emptied, so a reload starts fresh.
		for (int i=0; i<m_CourseLineList.size(); i++)
		{
			m_CourseLineList.get(i).ClearCourseLine();
		}
		m_CourseLineList.clear();
	}
	
	int GetCourseLineCount()
	{
		return m_CourseLineList.size();
	}
	
	/**
	 * No bounds check is made; an out-of-range index throws as ArrayList.get does.
	 */
	CourseLine GetCourseLineByIndex(int nIndex)
	{
		return m_CourseLineList.get(nIndex);
	}
	
	/**
	 * Never returns null. An unknown ID yields a fresh empty CourseLine, so callers cannot tell a
	 * miss from a blank line by null checks.
	 */
	CourseLine GetCourseLineByID(int lineID)
	{
		int nCount = GetCourseLineCount();
		for (int i=0; i<nCount; i++)
		{
			CourseLine courseLine = m_CourseLineList.get(i);
			if(courseLine.m_nID == lineID)
				return  courseLine;
		}
		
		CourseLine courseLine = new CourseLine();
		return courseLine;
	}
	
	void SetCourseLineOnOffByIndex(int nIndex,boolean flag)
	{
		 m_CourseLineList.get(nIndex).m_bShowFlag = flag;
	}
	
	boolean SetCourseLineOnOffByID(int lineID,boolean flag)
	{
		int nCount = GetCourseLineCount();
		for (int i=0; i<nCount; i++)
		{
			CourseLine courseLine = m_CourseLineList.get(i);
			if(courseLine.m_nID == lineID)
			{
				courseLine.m_bShowFlag = flag;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A negative count from the native loader returns false and keeps the current list. Otherwise
	 * the list is rebuilt from native index 0 to count − 1.
	 */
	boolean ReLoadCourseList()
	{
		int nCount = LoadCourseList();
		if(nCount<0)
			return false;
		
		RemoveCourseList();
				
		for (int i=0; i<nCount; i++)
		{
			int[] logHead = GetCourseLineValue(i);
			String sLineName = GetCourseLineName(i);
			String sFileName = GetCourseLineFileName(i);
			
			CourseLine courseLine = new CourseLine();

			// The header array is read by position: [0] valid flag, [1] ID, [2] modify time, [3]
			// colour, [4] line type, [5] dot count. Invalid entries are skipped, so list positions
			// can differ from native indices.
			if(logHead[0]>=1)
			{
				courseLine.m_nID = logHead[1];
				courseLine.m_nModifyTime = logHead[2];
				courseLine.m_nColor = logHead[3];
				courseLine.m_nLineType = logHead[4];
				
				courseLine.m_sCourseName = sLineName;
				courseLine.m_sFileName = sFileName;
				
				int nDotCount = logHead[5];
				for (int k=0; k<nDotCount; k++)
				{
					float[] dot = GetCourseLineDotGeo(i, k);
					String sDotInfo = GetCourseLineDotInfo(i, k);
					courseLine.AddCourseDot(dot[0], dot[1], sDotInfo);
				}
				
				courseLine.DelRepeatDot();
				
				m_CourseLineList.add(courseLine);
			}
		}
		
		return true;
	}
	
	/**
	 * Returns the stored dot itself, not a copy. An unknown line or an out-of-range index yields a
	 * fresh CourseDot.
	 */
	CourseDot GetCourseDot(int lineID, int idotNo)
	{
		CourseDot courseDot = new CourseDot();
		
		int nCount = GetCourseLineCount();
		for (int i=0; i<nCount; i++)
		{
			CourseLine courseLine = m_CourseLineList.get(i);
			if(courseLine.m_nID == lineID)
			{
				if(idotNo>=0 && idotNo<courseLine.GetCourseDotCount())
					return courseLine.GetCourseDot(idotNo);
			}
		}
		
		return courseDot;
	}
	
	/**
	 * Deletes the file and the list entry at once. This differs from RemoveCurCourseLine, which
	 * only marks the entry and leaves the file until SaveEditCourseLine.
	 */
	boolean RemoveCourseLineByID(int lineID)
	{
		int nCount = GetCourseLineCount();
		for (int i=0; i<nCount; i++)
		{
			CourseLine courseLine = m_CourseLineList.get(i);
			if(courseLine.m_nID == lineID)
			{
				courseLine.RemoveFile(m_sWorkDir);
				courseLine.ClearCourseLine();
				m_CourseLineList.remove(i);
				return true;
			}
		}
		return false;
	}
	
	
	//编辑部分函数
	
	boolean RemoveCurCourseLine()
	{
		// The list snapshot is taken first, so RestoreFromUndoListGroup can bring back the line.
		BackuptoUndoListGroup();
		
		if(m_curEditCourseLine.m_nID<=0)
		{
			return false;
		}
		
		int nCount = GetCourseLineCount();
		for (int i=0; i<nCount; i++)
		{
			CourseLine courseLine = m_CourseLineList.get(i);
			if(courseLine.m_nID == m_curEditCourseLine.m_nID)
			{
				// Only marked here. The entry stays in the list and drawing skips it during edit
				// sessions; its file is removed by SaveEditCourseLine.
				courseLine.m_bDelete = true;

				m_curEditCourseLine.ClearCourseLine();

				return true;
			}
		}
		return false;
	}
	
	/**
	 * Copies the working line into the clipboard allocated by StartEditSelCourseWork.
	 */
	boolean CopyCurCourseLine()
	{
		if(m_curEditCourseLine.m_nID<=0)
		{
			return false;
		}
		
		m_CopyCourseLine.CopyCourseLine(m_curEditCourseLine);
		return true;
	}
	
	/**
	 * Appends a copy of the clipboard to the list as a new, modified line, then empties the
	 * clipboard, so each copy can be pasted only once.
	 */
	boolean PasteCourseLine()
	{
		BackuptoUndoListGroup();
		
		if(m_CopyCourseLine.m_nID<=0)
		{
			return false;
		}
		
		CourseLine courseLineAdd = new CourseLine();
		// The ID, modify time and file name that a new CourseLine starts with are moved into the
		// clipboard, so the pasted line takes a new object's values rather than the source line's.
		m_CopyCourseLine.m_nID = courseLineAdd.m_nID;
		m_CopyCourseLine.m_nModifyTime = courseLineAdd.m_nModifyTime;
		m_CopyCourseLine.m_sFileName = courseLineAdd.m_sFileName;
		
		courseLineAdd.CopyCourseLine(m_CopyCourseLine);
		courseLineAdd.m_bModify = true;
		m_CourseLineList.add(courseLineAdd);
		
		
		m_CopyCourseLine.ClearCourseLine();
		return true;
	}
	
	/**
	 * Requires nDotNo + 1 to be a valid dot index. Returns the native bearing/distance array for
	 * segment nDotNo.
	 */
	float[] GetDisDegree(CourseLine courseLine, int nDotNo)
	{
		CourseDot dotS = courseLine.GetCourseDot(nDotNo);
		CourseDot dotE = courseLine.GetCourseDot(nDotNo+1);

		float[] fDisDegree = null;
		fDisDegree = GetBearDistance(
				dotS.m_flatitude, dotS.m_flongtitude,
				dotE.m_flatitude, dotE.m_flongtitude);
		
		return fDisDegree;

	}
	
	/**
	 * Writes modified lines and deletes the files of lines marked deleted. Entries stay in the
	 * list with their flags as they are.
	 */
	void SaveEditCourseLine()
	{
		int nCount = GetCourseLineCount();
		for (int i=0; i<nCount; i++)
		{
			CourseLine courseLine = m_CourseLineList.get(i);
			
			if(courseLine.m_bModify)
			{
				courseLine.SaveToFile(m_sWorkDir);
			}
			
			if(courseLine.m_bDelete)
			{
				courseLine.RemoveFile(m_sWorkDir);
			}
		}
	}
	
	/**
	 * Copies the working line back into the list entry with the same ID and marks that entry
	 * modified. The file is written later by SaveEditCourseLine.
	 */
	boolean SaveCurEditCourseLine()
	{
		// The snapshot is taken before repeated dots are removed, so undo restores the list as it
		// was before the save.
		BackuptoUndoListGroup();
		
		m_curEditCourseLine.DelRepeatDot(); //删除重复点
		m_curEditCourseLine.DelRepeatDot(); //删除重复点
		
		int nCount = m_curEditCourseLine.GetCourseDotCount();
		if(nCount<2)
		{
			m_curEditCourseLine.ClearCourseLine();
			return false;
		}
		
		nCount = GetCourseLineCount();
		for (int i=0; i<nCount; i++)
		{
			CourseLine courseLine = m_CourseLineList.get(i);
			if(courseLine.m_nID == m_curEditCourseLine.m_nID)
			{
				courseLine.CopyCourseLine(m_curEditCourseLine);
				courseLine.m_bModify = true;
				// The modify time is stored as whole seconds since the epoch in an int, matching
				// the header value read at load.
				courseLine.m_nModifyTime = (int)(System.currentTimeMillis() / 1000);
				
				m_curEditCourseLine.ClearCourseLine();
				return true;
			}
		}
		
		return false;
	}



}
