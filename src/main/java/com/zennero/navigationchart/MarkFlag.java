/*
 * Keeps the state for placing, moving, editing and showing chart marks and draws their icons,
 * while the mark list, coordinate conversion and storage sit behind native methods. A caller picks
 * a mode with StartMarkWorkType, catches a mark by creating one (NewCatchMark,
 * CreateCurShipMarkFlag) or loading one by ID, may move it by converting screen points to latitude
 * and longitude, then commits with SaveMark or discards with StopMarkEditWork. The caught mark in
 * m_CatchMark and the flags m_bCatchMarkFlag and m_bMarkStartEdit are shared by all these steps.
 * Hit tests and drawing both size icons through GetMarkRect, so touch areas match what is drawn.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MarkFlag {

	/**
	 * Set by StartCheckMarkWork and read only through IsInCheckMarkWork.
	 */
	private boolean m_bCheckMarkFlag = false;
	private int m_MarkEditType = 0;
	/**
	 * True once the caught mark is being changed; in edit mode StopMarkEditWork uses it to decide
	 * whether the native mark must be restored.
	 */
	private boolean m_bMarkStartEdit = false;
	/**
	 * True while m_CatchMark holds a usable mark; hit tests, moves and edits do nothing while it
	 * is false.
	 */
	private boolean m_bCatchMarkFlag = false;
	/**
	 * A single object reused for every catch and overwritten each time, so a reference from
	 * GetCatchedMark reflects later catches.
	 */
	private MarkClass m_CatchMark = null;
	/**
	 * Icon scale factor, read from native code at construction and kept in step with it by
	 * SetMarkScaleZoom.
	 */
	private float m_fMarkScaleZoom = 1.0f;
	private boolean m_bCheckBTMarkFlag = false;

	public native String GetMarkInfoString(int nID);

	public native float[] GetMarkLatLongitude(int nID);

	public native int[] GeoDegree2Point(float latitude, float longitude);

	public native int GetMarkListCount();

	public native int GetMarkIDfromList(int nIdx);

	public native int RestoreEditMark();

	public native int SaveMark(int nID, int CreateTime, int nIconNo,
			float latitude, float longitude, String strMarkInfo);

	public native int MoveChartCenter(float latitude, float longitude);

	public native int[] GetMarkIconNoTime(int nID);

	public native int SetForEditMark(int nID);

	public native int setMarkScaleZoom(float fMarkScaleZoom);

	public native int setShowMark(int nId, boolean bShowFlag);

	public native int removeMarkFromList(int nId);

	public native float getMarkScaleZoom();

	public native float[] Point2GeoDegree(int nx, int ny);

	public native float[] GetCurShipPosition();

	public native String GetMarkFileStringByID(int markid);

	public native int AppendMarkForString(String markstring);

	public native float[] String2LatLongitude(String Latlongitude);

	public native int[] GetOpenMarkPoint();

	/**
	 * Icon bitmaps indexed by icon number, filled once by the constructor.
	 */
	private ArrayList<Bitmap> m_MarkbmpList = null;

	private float m_fDensity;

	/**
	 * Converts density-independent pixels to screen pixels, e.g. 24 dp at density 2.0 gives 48 px.
	 */
	private float dip2px(float dipValue) {
		return dipValue * m_fDensity;
	}

	public MarkFlag(Context context) {
		super();
		m_CatchMark = new MarkClass();

		// Takes the zoom already held by native code so icon size carries over to a new instance.
		m_fMarkScaleZoom = getMarkScaleZoom();

		m_fDensity = context.getResources().getDisplayMetrics().density;

		// Array order defines icon numbers: index 0 is ic_mark1 and index 23 is ic_mark24.
		int[] m_IconResID = { R.drawable.ic_mark1, R.drawable.ic_mark2,
				R.drawable.ic_mark3, R.drawable.ic_mark4, R.drawable.ic_mark5,
				R.drawable.ic_mark6, R.drawable.ic_mark7, R.drawable.ic_mark8,
				R.drawable.ic_mark9, R.drawable.ic_mark10,
				R.drawable.ic_mark11, R.drawable.ic_mark12,
				R.drawable.ic_mark13, R.drawable.ic_mark14,
				R.drawable.ic_mark15, R.drawable.ic_mark16,
				R.drawable.ic_mark17, R.drawable.ic_mark18,
				R.drawable.ic_mark19, R.drawable.ic_mark20,
				R.drawable.ic_mark21,
				R.drawable.ic_mark22, R.drawable.ic_mark23,
				R.drawable.ic_mark24 };

		m_MarkbmpList = new ArrayList<Bitmap>();

		Bitmap bmpTmp;
		int i;
		for (i = 0; i < m_IconResID.length; i++) {
			InputStream is = context.getResources().openRawResource(
					m_IconResID[i]);
			try {
				bmpTmp = BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			m_MarkbmpList.add(bmpTmp);
		}
	}

	/**
	 * Switching mode drops any caught mark and edit state so nothing carries over between modes.
	 */
	void StartMarkWorkType(int nWorkType) {
		m_MarkEditType = nWorkType;
		m_bMarkStartEdit = false;
		m_bCatchMarkFlag = false;
	}

	// work types: 0 none, 1 add, 2 edit, 3 own ship
	void StopMarkEditWork() {
		// Only edit mode asks native code to restore, and only after StartMarkEditWork began an
		// edit; in add mode the unsaved mark is simply dropped.
		if (m_MarkEditType == 2) {
			if (m_bMarkStartEdit)
				RestoreEditMark();
		}

		m_MarkEditType = 0;
		m_bMarkStartEdit = false;
		m_bCatchMarkFlag = false;
	}

	void SetMarkCatchFlag(boolean bCatchFlag) {
		m_bCatchMarkFlag = bCatchFlag;
	}

	/**
	 * Requires a caught mark; tells native code which stored mark is being edited so
	 * RestoreEditMark can undo it later.
	 */
	void StartMarkEditWork() {
		if (m_bCatchMarkFlag == false)
			return;

		m_bMarkStartEdit = true;

		SetForEditMark(m_CatchMark.m_nID);
	}

	boolean IsInMarkAddingWork() {
		if (m_MarkEditType == 1)
			return true;
		else
			return false;
	}

	boolean IsInMarkEditingWork() {
		if (m_MarkEditType == 2)
			return true;
		else
			return false;
	}

	boolean IsInMarkCurShipWork() {
		if (m_MarkEditType == 3)
			return true;
		else
			return false;
	}

	boolean IsStartEditFlag() {
		return m_bMarkStartEdit;
	}

	boolean IsCatchedMark() {
		return m_bCatchMarkFlag;
	}

	/**
	 * The current UTC second serves as both the new mark's ID and its create time, and the touch
	 * point is converted to latitude and longitude. The mark is caught and flagged as started at
	 * once, so it can be moved without StartMarkEditWork.
	 */
	boolean NewCatchMark(int nIconNo, int x, int y) {
		int nTimeUtc = (int) (System.currentTimeMillis() / 1000);
		float[] fVal = Point2GeoDegree(x, y);
		m_CatchMark.SetMark(nTimeUtc, nIconNo, nTimeUtc, "", true, fVal[0],
				fVal[1]);

		m_bMarkStartEdit = true;
		m_bCatchMarkFlag = true;
		return true;
	}

	boolean MoveCatchMarkToNewPosition(int x, int y) {
		if (m_bCatchMarkFlag == false)
			return false;
		float[] fVal = Point2GeoDegree(x, y);
		m_CatchMark.SetMarkPosition(fVal[0], fVal[1]);
		return true;
	}

	/**
	 * Projects the caught mark back to screen pixels and tests the touch against the same
	 * rectangle used for drawing.
	 */
	boolean CheckInCatchMark(int x, int y) {
		if (m_bCatchMarkFlag == false)
			return false;

		int[] nVal = GeoDegree2Point(m_CatchMark.m_latitude,
				m_CatchMark.m_longitude);

		Rect MyTagRect = GetMarkRect(m_CatchMark.m_nIconNo, nVal[0], nVal[1]);

		if (MyTagRect.contains(x, y))
			return true;
		else
			return false;
	}

	/**
	 * Loads a stored mark into m_CatchMark; a negative third element from GetMarkLatLongitude or a
	 * negative first element from GetMarkIconNoTime counts as failure and leaves the catch flag
	 * unchanged. The loaded mark is always flagged as shown.
	 */
	boolean GetCatchMarkFromList(int nID) {
		if (nID < 0)
			return false;

		String strMarkInfo = new String();
		strMarkInfo = GetMarkInfoString(nID);

		float[] fLon = GetMarkLatLongitude(nID);
		if (fLon[2] < 0)
			return false;

		int[] MarkInfo = GetMarkIconNoTime(nID);
		if (MarkInfo[0] < 0)
			return false;

		m_CatchMark.SetMark(nID, MarkInfo[1], MarkInfo[2], strMarkInfo, true,
				fLon[0], fLon[1]);

		m_bCatchMarkFlag = true;
		return true;
	}

	void SetIconNo(int nIconNo) {
		m_CatchMark.m_nIconNo = nIconNo;
	}

	/**
	 * Element 0 of GetCurShipPosition is a status (negative fails) and elements 1 and 2 are the
	 * coordinates. The info text is the local month, day, hour and minute followed by a fixed
	 * label, e.g. 03-07 14:05.
	 */
	boolean CreateCurShipMarkFlag(int nIconNo) {
		long currentTime = System.currentTimeMillis();
		int nTimeUtc = (int) (currentTime / 1000);
		float fShipVal[];
		fShipVal = GetCurShipPosition();

		if (fShipVal[0] < 0)
			return false;

		Time t = new Time();
		t.set(currentTime); // 取得系统时间。
		int month = t.month; // 0-11
		int day = t.monthDay; // 1-31
		String strTime = String.format("%02d-%02d %02d:%02d 船位",
				t.month + 1, t.monthDay, t.hour, t.minute);

		m_CatchMark.SetMark(nTimeUtc, nIconNo, nTimeUtc, strTime, true,
				fShipVal[1], fShipVal[2]);

		m_bMarkStartEdit = true;
		m_bCatchMarkFlag = true;
		return true;
	}

	/**
	 * Returns a new MarkClass for list index nIdx; on any failed native lookup it comes back with
	 * m_nID set to -1, which callers must check. Unlike GetCatchMarkFromList, the show flag comes
	 * from element 4 of the icon/time array.
	 */
	MarkClass GetMarkClassFromList(int nIdx) {
		MarkClass TmpMark = new MarkClass();

		String strMarkInfo = new String();
		TmpMark.m_nID = -1;

		int nID = GetMarkIDfromList(nIdx);
		if (nID < 0)
			return TmpMark;

		strMarkInfo = GetMarkInfoString(nID);

		float[] fLon = GetMarkLatLongitude(nID);
		if (fLon[2] < 0)
			return TmpMark;

		int[] MarkInfo = GetMarkIconNoTime(nID);
		if (MarkInfo[0] < 0)
			return TmpMark;

		TmpMark.SetMark(nID, MarkInfo[1], MarkInfo[2], strMarkInfo,
				MarkInfo[4] != 0, fLon[0], fLon[1]);
		return TmpMark;
	}

	/**
	 * Entering or leaving either check mode drops the caught mark.
	 */
	void StartCheckBTMarkWork(boolean bCheckFlag) {
		m_bCheckBTMarkFlag = bCheckFlag;
		m_bCatchMarkFlag = false;
	}

	boolean IsInCheckBTMarkWork() {
		return m_bCheckBTMarkFlag;
	}

	void StartCheckMarkWork(boolean bCheckFlag) {
		m_bCheckMarkFlag = bCheckFlag;
		m_bCatchMarkFlag = false;
	}

	boolean IsInCheckMarkWork() {
		return m_bCheckMarkFlag;
	}

	/**
	 * Updates native visibility, then catches the mark when it is shown or drops any caught mark
	 * when it is hidden.
	 */
	void SetShowMark(int nMarkID, boolean bShow) {
		setShowMark(nMarkID, bShow);

		if (bShow)
			GetCatchMarkFromList(nMarkID);
		else
			m_bCatchMarkFlag = false;
	}

	void RemoveMarkFromList(int nID) {
		removeMarkFromList(nID);

		m_bMarkStartEdit = false;
		m_bCatchMarkFlag = false;
	}

	MarkClass GetCatchedMark() {
		return m_CatchMark;

	}

	/**
	 * Parses the coordinate text; if its third element is negative nothing is saved and the catch
	 * state stays. Otherwise the catch is cleared and the native save gets the caught mark's ID
	 * and create time, markid in the icon-number position, the parsed position and sInfo.
	 */
	boolean SaveMark(int markid, String sInfo, String LatLong) {
		boolean bSaveInfo = true;

		float fLon[];
		fLon = String2LatLongitude(LatLong);

		if (fLon[2] < 0) {
			bSaveInfo = false;
			return bSaveInfo;
		}

		m_bMarkStartEdit = false;
		m_bCatchMarkFlag = false;

		SaveMark(m_CatchMark.m_nID, m_CatchMark.m_CreateTime, markid,
				fLon[0], fLon[1], sInfo);

		return bSaveInfo;
	}

	/**
	 * Anchors the icon at its bottom centre on (x, y): the bitmap size is halved by integer
	 * division, converted to pixels, then scaled and rounded. Example: a 48x48 bitmap at density 2
	 * and zoom 1 gives 48 px, so left is x-24, top y-48, right x+24, bottom y. An icon number
	 * outside the list yields an empty rectangle, which contains no point.
	 */
	Rect GetMarkRect(int m_nIconNo, int x, int y) {
		Rect rect = new Rect(x, y, x, y);

		if (m_nIconNo < 0 || m_nIconNo >= m_MarkbmpList.size())
			return rect;

		Bitmap myBitmap = m_MarkbmpList.get(m_nIconNo);

		int selected_width = (int) dip2px(myBitmap.getWidth() / 2);
		int selected_height = (int) dip2px(myBitmap.getHeight() / 2);

		rect.left = x - (int) (m_fMarkScaleZoom * selected_width / 2 + 0.5);
		rect.top = y - (int) (m_fMarkScaleZoom * selected_height + 0.5);

		rect.right = rect.left
				+ (int) (selected_width * m_fMarkScaleZoom + 0.5);
		rect.bottom = rect.top
				+ (int) (selected_height * m_fMarkScaleZoom + 0.5);

		return rect;
	}

	/**
	 * 显示TAG标记
	 * 
	 * @param canvas
	 */
	void DrawMark(Canvas canvas) {

		// Native code returns triples of icon number, x and y for the marks to draw; an empty
		// array means there are none.
		int[] nMarkPoint = GetOpenMarkPoint();
		if (nMarkPoint.length == 0)
			return;

		int nTotalNum = nMarkPoint.length / 3;
		int nIconNum = m_MarkbmpList.size();

		Paint paint = new Paint();
		Bitmap myBitmap;
		for (int i = 0; i < nTotalNum; i++) {
			// Drawing stops at the first triple whose icon number is outside the loaded bitmaps.
			if (nMarkPoint[3 * i] < 0 || nMarkPoint[3 * i] >= nIconNum)
				return;

			myBitmap = m_MarkbmpList.get(nMarkPoint[3 * i]);
			Rect src = new Rect(0, 0, myBitmap.getWidth(),
					myBitmap.getHeight());
			canvas.drawBitmap(myBitmap, src, GetMarkRect(nMarkPoint[3 * i],
					nMarkPoint[3 * i + 1], nMarkPoint[3 * i + 2]), paint);
		}
	}

	/**
	 * Frames the icon rectangle in red when bDrawCoche is set, otherwise dark green, and dots the
	 * anchor point. The frame grows by nOut on left, top and right but not below, so its lower
	 * edge stays on the anchor.
	 */
	void DrawCatchMark(Canvas canvas, int nIconNo, float fLatitude,
			float fLongitude, boolean bDrawCoche, boolean bDrawMark) {
		final int nOut = (int) dip2px(2.0f);
		final int nIn = (int) dip2px(2.0f);

		int[] nVal = GeoDegree2Point(fLatitude, fLongitude);
		Rect MyTagRect = GetMarkRect(nIconNo, nVal[0], nVal[1]);
		Paint MyFramePaint = new Paint();

		if (bDrawCoche == true) {
			MyFramePaint.setColor(Color.RED);
		} else {
			MyFramePaint.setColor(0xff006000);
		}

		MyFramePaint.setStyle(Paint.Style.STROKE);
		MyFramePaint.setStrokeWidth(nOut);
		Rect MyFrameRect = new Rect(MyTagRect.left - nOut, MyTagRect.top
				- nOut, MyTagRect.right + nOut, MyTagRect.bottom);
		canvas.drawRect(MyFrameRect, MyFramePaint);

		MyFramePaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(nVal[0], nVal[1], nIn, MyFramePaint);

		if (bDrawMark == true) {
			DrawSingleMark(canvas, nIconNo, nVal[0], nVal[1]);
		}
	}

	/**
	 * nItemIdx indexes m_MarkbmpList directly, so it must be a loaded icon number.
	 */
	void DrawSingleMark(Canvas canvas, int nItemIdx, int x, int y) {

		Bitmap bm = m_MarkbmpList.get(nItemIdx);
		Rect src = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		Paint paint = new Paint();
		canvas.drawBitmap(bm, src, GetMarkRect(nItemIdx, x, y), paint);
	}

	boolean CheckInMark(int x, int y, int nIconNo, float fLatitude,
			float fLongitude) {
		int[] nVal = GeoDegree2Point(fLatitude, fLongitude);
		Rect MyTagRect = GetMarkRect(nIconNo, nVal[0], nVal[1]);

		if (MyTagRect.contains(x, y))
			return true;
		else
			return false;
	}

	/**
	 * Keeps the local zoom used by GetMarkRect equal to the native copy.
	 */
	void SetMarkScaleZoom(float fScale) {
		m_fMarkScaleZoom = fScale;
		setMarkScaleZoom(m_fMarkScaleZoom);
	}

	/**
	 * Walks the native list in order and returns the ID of the first shown mark whose icon
	 * rectangle contains the point, or -1. Marks whose element 4 of the icon/time array is 0 are
	 * skipped.
	 */
	public int CheckInMarkList(int x, int y) {
		int nTotalMark = GetMarkListCount();
		for (int i = 0; i < nTotalMark; i++) {
			int nID = GetMarkIDfromList(i);

			float[] fLon = GetMarkLatLongitude(nID);

			int[] MarkInfo = GetMarkIconNoTime(nID);

			if (MarkInfo[4] == 0)
				continue;

			int[] nVal = GeoDegree2Point(fLon[0], fLon[1]);

			Rect MyTagRect = GetMarkRect(MarkInfo[1], nVal[0], nVal[1]);

			if (MyTagRect.contains(x, y))
				return nID;
		}

		return -1;
	}
}
