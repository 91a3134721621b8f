/*
 * Keeps a short-lived list of chart objects the user has picked and draws a floating information
 * bubble for each one on an Android Canvas. Each Append method adds an InformationClass entry
 * tagged with a numeric type code and its creation time. DrawInformation first drops entries older
 * than SHOWINFO_DELEAY seconds, then sends each remaining entry, by its type code, to a
 * Draw*Information method. Those methods look up the live object either in the model object passed
 * in or through native calls, mark its screen position, and hand the strings to one of the shared
 * bubble painters such as DrawInforRect. Every size passes through dip2px, so it scales with
 * screen density and with the text zoom set by SetInfoTextZoom.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.Time;

import java.util.ArrayList;

/**
 * Each instance holds its own entry list and the density read at construction. Entries stay until
 * DrawInformation finds them expired, so a pick keeps showing for several redraws.
 */
public class Infor {
    private final int SEL_LINE_WIDTH = 2;	//选中对象时的线宽
    private final int SEL_DOT_RADIUS = 2;	//选中对象时的圆的半径
    /**
     * Lifetime of an entry in seconds. Both timeout checks compare elapsed milliseconds against
     * SHOWINFO_DELEAY*1000, that is 5000 ms.
     */
    private final int SHOWINFO_DELEAY = 5;	//信息显示时长（秒）
    /**
     * Pending entries, oldest first, because every Append method adds at the end. Entries leave
     * only when DrawInformation prunes the expired ones.
     */
    private ArrayList<InformationClass> m_InforClassList = null;
    private float m_fDensity = 1;	//当前设备显示密度相对与标准密度(160dpi)的缩放比例
    private float m_fInfoTextZoom  = 1;	//信息浮窗里的文字尺寸缩放倍数
    
    public Infor(Context c)
    {
		// Density is read once here, so every later size computation uses this value.
		m_fDensity = c.getResources().getDisplayMetrics().density;
    	m_InforClassList = new ArrayList<InformationClass>();
    }
    
    //设置文字尺寸缩放倍数
    void SetInfoTextZoom(float fTextZoom)
    {
    	// Takes effect on the next draw, because every size is recomputed through dip2px while
    	// painting.
    	m_fInfoTextZoom = fTextZoom;
    }
    
    //读取文字尺寸缩放倍数
    float GetInfoTextZoom()
    {
    	return m_fInfoTextZoom;
    }
    
    /**
     * Scales a dp value by density and text zoom, then truncates toward zero before widening back
     * to float, so the result is always a whole number of pixels. For example, density 2.0 with
     * zoom 1.5 turns 16 dp into 48 px, and density 1.5 with zoom 1 turns 3 dp (4.5) into 4 px.
     */
    private float dip2px(int dip) {
		return (int) (dip*m_fDensity*m_fInfoTextZoom); 
	}
	    
    //加入标绘信息
    void AppendMarkInfo(int nID)
    {
    	InformationClass NewInfor = new InformationClass();
    	// The nType code must match its branch in DrawInformation; type 0 goes to
    	// DrawMarkInformation. Each Append method sets only the fields that its drawer reads.
    	NewInfor.nType = 0;
    	NewInfor.createTime = System.currentTimeMillis();
    	NewInfor.nID = nID;
    	m_InforClassList.add(NewInfor);
    }
    //加入航迹点信息
    void AppendTrackDotInfo(int nFileName, int nIndex)
    {
    	InformationClass NewInfor = new InformationClass();
    	// Type 1. The file key is later used both for the native track lookup and to choose the
    	// colour, with keys 1 to 3 drawn as the own-ship track.
    	NewInfor.nType = 1;
    	NewInfor.createTime = System.currentTimeMillis();
    	NewInfor.nFileNameTime = nFileName;
    	NewInfor.nIndex = nIndex;
    	m_InforClassList.add(NewInfor);
    }
    //加入航次轨迹点信息
    void AppendVoyageTrackDotInfo(int nIndex)
    {
    	InformationClass NewInfor = new InformationClass();
    	// Type 5 carries only a point index, which is resolved through the native voyage-track
    	// calls at draw time.
    	NewInfor.nType = 5;
    	NewInfor.createTime = System.currentTimeMillis();
    	NewInfor.nIndex = nIndex;
    	m_InforClassList.add(NewInfor);
    }
    //加入报警信息
    void AppendAlarmShipInfo(String sIMSI)
    {
    	InformationClass NewInfor = new InformationClass();
    	// Type 2 is keyed by the IMSI string rather than by a list index, so the alarm ship is
    	// looked up again at every draw.
    	NewInfor.nType = 2;
    	NewInfor.createTime = System.currentTimeMillis();
    	NewInfor.sIMSI = sIMSI;
    	m_InforClassList.add(NewInfor);
    }
    
    //加入AIS信息
    void AppendAisShipInfo(int nID)
    {
    	InformationClass NewInfor = new InformationClass();
    	// Type 6. nID is a list index that DrawAisShipInformation resolves to an IMSI before
    	// reading any property.
    	NewInfor.nType = 6;
    	NewInfor.createTime = System.currentTimeMillis();
    	NewInfor.nID = nID;
    	m_InforClassList.add(NewInfor);
    }

    //加入雷达目标信息
    void AppendArpaShipInfo(int nID)
    {
    	InformationClass NewInfor = new InformationClass();
    	// Type 7. The same index is also shown as the target number in the bubble label.
    	NewInfor.nType = 7;
    	NewInfor.createTime = System.currentTimeMillis();
    	NewInfor.nID = nID;
    	m_InforClassList.add(NewInfor);
    }
    
    //加入联网船状态点信息
    void AppendNetShipStatusInfo(int nID)
    {
    	InformationClass NewInfor = new InformationClass();
    	// Type 11. nID is the number passed to NetShip.GetNetShipStatusByAutoNo.
    	NewInfor.nType = 11;
    	NewInfor.createTime = System.currentTimeMillis();
    	NewInfor.nID = nID;
    	m_InforClassList.add(NewInfor);
    }
    //加入联网船航迹点信息
    void AppendNetShipTrackDotInfo(int nID, int nIndex)
    {
    	InformationClass NewInfor = new InformationClass();
    	// Type 12 needs both the ship number and the index into that ship's track list.
    	NewInfor.nType = 12;
    	NewInfor.createTime = System.currentTimeMillis();
    	NewInfor.nID = nID;
    	NewInfor.nIndex = nIndex;
    	m_InforClassList.add(NewInfor);
    }
    
    //加入航线信息
    void AppendCourseLineInfo(float draw_latitude, float draw_longitude, int nCourseID, int nSubLineNo)
    {
    	InformationClass NewInfor = new InformationClass();
    	// Type 3 stores the picked map position together with the course ID and the zero-based
    	// segment number. The bubble is anchored at this stored position, not at the end of a
    	// segment.
    	NewInfor.nType = 3;
    	NewInfor.createTime = System.currentTimeMillis();
    	NewInfor.draw_latitude = draw_latitude;
    	NewInfor.draw_longitude = draw_longitude;
    	NewInfor.nCourseID = nCourseID;
    	NewInfor.nSubLineNo = nSubLineNo;
    	m_InforClassList.add(NewInfor);
    }
    
    //加入船位航线信息
    void AppendNavCourseLineInfo(float draw_latitude, float draw_longitude, int nCourseID, int nSubLineNo)
    {
    	InformationClass NewInfor = new InformationClass();
    	// Type 4 stores a course ID as well, but its drawer reads the current navigation course
    	// line and never uses this ID.
    	NewInfor.nType = 4;
    	NewInfor.createTime = System.currentTimeMillis();
    	NewInfor.draw_latitude = draw_latitude;
    	NewInfor.draw_longitude = draw_longitude;
    	NewInfor.nCourseID = nCourseID;
    	NewInfor.nSubLineNo = nSubLineNo;
    	m_InforClassList.add(NewInfor);
    }

    //加入渔线信息
    void AppendFishLineInfo(float draw_latitude, float draw_longitude, int nID)
    {
    	InformationClass NewInfor = new InformationClass();
    	// Type 8 stores the picked position and an ID that is later passed to the native
    	// GetFishLineInfoByID.
    	NewInfor.nType = 8;
    	NewInfor.createTime = System.currentTimeMillis();
    	NewInfor.draw_latitude = draw_latitude;
    	NewInfor.draw_longitude = draw_longitude;
    	NewInfor.nID = nID;
    	m_InforClassList.add(NewInfor);
    }
    //加入自定义数据线信息 nID=序号
    void AppendUserDataLineInfo(float draw_latitude, float draw_longitude, int nID)
    {
    	InformationClass NewInfor = new InformationClass();
    	// Type 9 works the same way as type 8, but goes through GetUserDataLineInfoByID.
    	NewInfor.nType = 9;
    	NewInfor.createTime = System.currentTimeMillis();
    	NewInfor.draw_latitude = draw_latitude;
    	NewInfor.draw_longitude = draw_longitude;
    	NewInfor.nID = nID;
    	m_InforClassList.add(NewInfor);
    }
    //加入渔情信息
    void AppendFishAreaInfo(float draw_latitude, float draw_longitude, String sName)
    {
    	InformationClass NewInfor = new InformationClass();
    	// Type 10 keeps the area name in the sIMSI field; DrawFishAreaInformation adds its label
    	// prefix to it.
    	NewInfor.nType = 10;
    	NewInfor.createTime = System.currentTimeMillis();
    	NewInfor.draw_latitude = draw_latitude;
    	NewInfor.draw_longitude = draw_longitude;
    	NewInfor.sIMSI = sName;
    	m_InforClassList.add(NewInfor);
    }

    /**********************显示相关的列表操作*****************************/
    boolean CheckInfoTimeOut()
    {
    	int i,k=5;
    	long systime = System.currentTimeMillis();
    	InformationClass temp;
    	
    	// Returns true as soon as any entry is more than 5000 ms old, without removing it, so a
    	// caller can tell that a redraw through DrawInformation will prune something. An empty
    	// list gives false.
    	k = m_InforClassList.size();
    	if (k<=0) return false;
        
    	for (i=k-1; i>=0; i--) {
			temp = m_InforClassList.get(i);
			// The test is strictly greater than: an entry created at 1000 ms counts as expired at
			// 6001 ms but not at 6000 ms.
			if (systime-temp.createTime > SHOWINFO_DELEAY*1000)	return true;
    	}
    	
    	return false;
    }

    //显示信息
    void DrawInformation(Canvas c, MarkFlag mf, AlarmShip as, AisShip as1, ArpaShip as2, Course course, NavCourse navcourse, NetShip ns )
    {
    	if (m_InforClassList.size()<=0) return;
    	
    	//清除超时的
    	int i,k=5;
    	long systime = System.currentTimeMillis();
    	InformationClass temp;
    	// The loop walks from the end so that remove(i) shifts only elements already checked. A
    	// forward loop would skip the element after each removal.
    	for (i=m_InforClassList.size()-1; i>=0; i--) {
			temp = m_InforClassList.get(i);
			if (systime-temp.createTime > SHOWINFO_DELEAY*1000)	m_InforClassList.remove(i);
    	}
    	// Pruning can empty the list, and then nothing is drawn.
    	k = m_InforClassList.size();
    	if (k<=0) return;
    	//显示信息
    	Paint p1 = new Paint();		//分配一个画笔
    	// Drawing in list order paints newer entries last, so they cover older bubbles where they
    	// overlap. An unknown type code is skipped silently.
    	for (i=0; i<m_InforClassList.size(); i++) {	//0最先显示 ＝> 最新显示的居上层
			temp = m_InforClassList.get(i);
	    	if (temp.nType == 0) {	//标绘
	        	DrawMarkInformation(c, temp, mf);
			} else if (temp.nType == 1) {	//航迹点
	        	DrawTrackDotInformation(c, temp);
			} else if (temp.nType == 2) {	//报警目标
	        	DrawAlarmShipInformation(c, temp, as);
			} else if (temp.nType == 3) {	//航线或航线航段
	        	DrawCourseLineInformation(c, temp, course);
			} else if (temp.nType == 4) {	//船位航线或航线航段
	        	DrawNavCourseLineInformation(c, temp, navcourse);
			} else if (temp.nType == 5) {	//航次轨迹点
	        	DrawVoyageTrackDotInformation(c, temp);
			} else if (temp.nType == 6) {	//AIS目标
	        	DrawAisShipInformation(c, temp, as1);
			} else if (temp.nType == 7) {	//雷达目标
	        	DrawArpaShipInformation(c, temp, as2);
			} else if (temp.nType == 8) {	//渔线
	        	DrawFishLineInformation(c, temp);
			} else if (temp.nType == 9) {	//自定义数据线
	        	DrawUserDataLineInformation(c, temp);
			} else if (temp.nType == 10) {	//渔情
	        	DrawFishAreaInformation(c, temp);
			} else if (temp.nType == 11) {	//联网船状态点
	        	DrawNetShipStatusInformation(c, temp, ns);
			} else if (temp.nType == 12) {	//联网船航迹点
	        	DrawNetShipTrackDotInformation(c, temp, ns);
			}
    	}
    }
    
    //显示标绘信息
    void DrawMarkInformation(Canvas c, InformationClass ic, MarkFlag mf)
    {
    	int nID = ic.nID;	//标绘数组中位置
    	if (nID<0) return;
    	
    	String sText = new String();
    	// When the mark has no info string, the label falls back to an empty-marker text.
    	String sInfo = mf.GetMarkInfoString(nID);
    	if (sInfo.isEmpty()) sText = "标注:(空)";
    	else sText = "标注:"+sInfo;
    	
    	float []fLatiLongi = mf.GetMarkLatLongitude(nID);
    	// Index 2 of the position array serves as the validity flag; a negative value stops
    	// drawing before any paint is made.
    	if (fLatiLongi[2] < 0) return;
    	int []nIcon = mf.GetMarkIconNoTime(nID);	//[ID, Icon, time]
    	
    	// Index 0 of the icon array is checked the same way; index 1 is the icon number and index
    	// 2 the time in seconds.
    	if (nIcon[0] < 0) return;
    	//根据图标分组确定显示颜色
    	int nColor;
    	// Icons come in groups of six that share one colour. Integer division maps icons 0–5 to
    	// the first colour, 6–11 to the second, 12–17 to the third and anything else to the
    	// fallback; icon 8 gives 8/6 = 1, the green branch.
    	if (nIcon[1]/6 == 0) {
    		nColor=0xff016bbf;	//蓝色
    	} else if (nIcon[1]/6 == 1) {
    		nColor=0xff4b9e0e;	//绿色
    	} else if (nIcon[1]/6 == 2) {
    		nColor=0xffe05801;	//红色
    	} else {
    		nColor=0xffad1615;	//其它
    	}

    	int []nPos = GeoDegree2Point(fLatiLongi[0], fLatiLongi[1]);
    	// GetMarkRect receives the current screen point, so the frame follows the icon wherever
    	// the chart has been panned.
    	Rect nRect = mf.GetMarkRect(nIcon[1], nPos[0], nPos[1]);
    	
		Paint p1 = new Paint();		//分配一个画笔
    	p1.setColor(nColor);	//设置颜色
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	int nlw = (int)(dip2px(SEL_LINE_WIDTH)+0.5);
    	p1.setStrokeWidth(nlw);	//设置粗细
    	// The frame grows by one line width on the left, top and right, but keeps the icon's
    	// bottom edge.
    	Rect r = new Rect(nRect.left-nlw, nRect.top-nlw, nRect.right+nlw, nRect.bottom );
        c.drawRect(r, p1);
    	
    	int t = (int)(dip2px(SEL_DOT_RADIUS)+0.5);
    	p1.setStyle(android.graphics.Paint.Style.FILL);	//恢复实心
        c.drawCircle(nPos[0], nPos[1], t, p1);	//画位置点
    	
    	Time t1 = new Time();
    	// The stored time is in seconds. The long multiplier keeps the millisecond value from
    	// overflowing int, which any time past about 2.1 million seconds would otherwise do.
    	t1.set(nIcon[2]*1000L);
    	// Time.month is zero-based, hence the +1. Mark bubbles show the time only to the minute.
    	String sTime = String.format("%d-%02d-%02d %02d:%02d", t1.year,t1.month+1,t1.monthDay,t1.hour,t1.minute);
    	// The bubble tip is lifted by half the frame height, so it points into the framed icon
    	// rather than at the position dot.
    	DrawInforRect(c, nColor, nPos[0], nPos[1]-r.height()/2, sText, sTime);
    }
    
    /**
     * Returns true for an empty string and for a string made only of ' ' characters. Tabs and
     * other whitespace count as content.
     */
    boolean CheckIsAllSpace(String sText)
    {
    	int i,k=sText.length();
    	
    	for(i=0; i<k; i++) {
    		if( sText.charAt(i) != ' ' ) return false;
    	}
    	
    	return true;
    }
    
    //显示渔情信息
    void DrawFishAreaInformation(Canvas c, InformationClass ic)
    {
    	// Single-line bubble in one fixed colour, used for the frame, the dot and the text alike.
    	String sText = "渔区：" + ic.sIMSI;
    	
    	int []nPos = GeoDegree2Point(ic.draw_latitude, ic.draw_longitude);
    	
		Paint p1 = new Paint();		//分配一个画笔
    	p1.setColor(0xff000080);	//设置颜色
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setStrokeWidth((int)(dip2px(SEL_LINE_WIDTH)+0.5));	//设置粗细
    	
    	int t = (int)(dip2px(SEL_DOT_RADIUS)+0.5);
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
        c.drawCircle(nPos[0], nPos[1], t, p1);		//画位置点
    	
    	
    	int wa,ha;	//矩形长宽
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
    	p1.setTextSize((int)(dip2px(16)+0.5));	//设置文字大小
    	wa = (int)p1.measureText(sText);		//根据字符串长度动态调整矩形长度
    	Rect r = new Rect();
    	
    	// A one-line box: 16 dp of text height plus 8 dp of padding.
    	ha=(int)(dip2px(16)+dip2px(8)+0.5);
    	r.set(0,0,wa,ha);
    	r.offset(nPos[0],nPos[1]);
    	// r starts with its bottom-right corner on the point. Only its size matters until it is
    	// moved into the finished bubble further down.
    	r.offset(-wa,-ha);	//矩形右下角对齐位置点
    	
    	Rect rw = new Rect(0, 0, r.width() + (int)(dip2px(8)+0.5), r.height());	//使右侧比文字宽8dp
    	rw.offset(nPos[0],nPos[1]);
    	// Placement shared by every bubble: the left edge sits 7/48 of the bubble width left of
    	// the point, and the bottom sits a quarter of its height above it. With width 96 and
    	// height 40 at (200, 300), integer division gives offsets −14 and −50, so the bubble spans
    	// x 186–282 and y 250–290, and the tail drops 10 px to the point.
    	rw.offset(rw.width()*-7/48,rw.height()*-5/4);
    	
    	// The chamfer length sets the cut on each corner. The arc diameter is twice that length,
    	// so each corner arc has a radius equal to the chamfer. nArSize is the half-width of the
    	// pointer tail at the bubble's bottom edge.
    	int nRoundSize=(int)(dip2px(3)+0.5);		//倒角长度
    	int nEarSize = 2*(int)(dip2px(3)+0.5);		//耳朵大小
    	int nArSize = (int)(dip2px(6)+0.5);
    	
    	//绘制浮窗
    	Path pt = new Path();
    	// The outline is an octagon with chamfered corners. Its bottom edge is broken by a
    	// triangular tail whose tip is exactly the anchor point.
    	pt.moveTo(rw.left, rw.top+nRoundSize);
    	pt.lineTo(rw.left+nRoundSize,rw.top);
    	pt.lineTo(rw.right-nRoundSize,rw.top);
    	pt.lineTo(rw.right,rw.top+nRoundSize);
    	pt.lineTo(rw.right,rw.bottom-nRoundSize);
    	pt.lineTo(rw.right-nRoundSize,rw.bottom);
    	pt.lineTo(nPos[0]+nArSize, rw.bottom);			
    	pt.lineTo(nPos[0], nPos[1]);
    	pt.lineTo(nPos[0]-nArSize, rw.bottom);
    	pt.lineTo(rw.left+nRoundSize, rw.bottom);
    	pt.lineTo(rw.left, rw.bottom-nRoundSize);
    	pt.lineTo(rw.left, rw.top+nRoundSize);
    	
    	// Each addArc starts a new contour holding a quarter ellipse. Filled with the octagon,
    	// these arcs fill the gap between each chamfer and a rounded corner.
    	RectF rf = new RectF(rw.left, rw.top, rw.left+nEarSize, rw.top+nEarSize);
    	pt.addArc(rf, 180, 90);
    	rf.set(rw.right-nEarSize, rw.top, rw.right, rw.top+nEarSize);
    	pt.addArc(rf, 270, 90);
    	rf.set(rw.left, rw.bottom-nEarSize, rw.left+nEarSize, rw.bottom);
    	pt.addArc(rf, 90, 90);
    	rf.set(rw.right-nEarSize, rw.bottom-nEarSize, rw.right, rw.bottom);
    	pt.addArc(rf, 0, 90);
    	p1.setStyle(Paint.Style.FILL);	//实心
    	// An alpha of 0xc0, below full opacity, lets the chart show faintly through the bubble
    	// background.
    	p1.setColor(0xc0f8f8f8);	//设置颜色
    	c.drawPath(pt, p1);
    	
		//绘制浮窗边
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setColor(0xff000080);	//设置颜色
    	p1.setStrokeWidth((int)(dip2px(SEL_LINE_WIDTH)+0.5));	//设置粗细
        c.drawPath(pt, p1);
    	
    	// Moves the text box to the bubble's top-left corner and indents it by 4 dp. The baseline
    	// is then 16 dp below the top.
    	r.offset(rw.left-r.left,rw.top-r.top);
    	r.offset((int)(dip2px(4)+0.5), (int)(dip2px(0)+0.5));	//文字左边距
    	
    	//绘制浮窗文字
    	p1.setStyle(Paint.Style.FILL);	//实心
    	p1.setColor(0xff000080);	//设置颜色
 		p1.setTextSize((int)(dip2px(16)+0.5));		//设置文字大小
 		c.drawText(sText, r.left, r.top+(int)(dip2px(16)+0.5), p1);
    }
   
    
    //显示自定义数据线信息
    void DrawUserDataLineInformation(Canvas c, InformationClass ic)
    {
    	String s = GetUserDataLineInfoByID(ic.nID);	//逗号分隔：序号,颜色,文字,...
    	if (s.isEmpty()) return;
    	int []nPos = GeoDegree2Point(ic.draw_latitude, ic.draw_longitude);
    	
		int k, n, nLa = 0;
		// Parses the first three comma-separated fields: an index that must not be negative, a
		// colour, and the text. With fewer than three commas nothing is drawn, and a non-numeric
		// number field makes Integer.parseInt throw NumberFormatException. For
		// "3,16711680,Net,..." this gives k=3, n=0xff0000 and the text "Net".
		int nLb = s.indexOf(',', nLa);
		if (nLb < 0) return;
    	k=Integer.parseInt(s.substring(nLa, nLb));
    	if (k<0) return;
		nLa = nLb + 1;
		nLb = s.indexOf(',', nLa);
		if (nLb < 0) return;
    	n = Integer.parseInt(s.substring(nLa, nLb));
		nLa = nLb + 1;
		nLb = s.indexOf(',', nLa);
		if (nLb < 0) return;
		String sText = s.substring(nLa, nLb);
    	
		Paint p1 = new Paint();		//分配一个画笔
    	// OR-ing in 0xff000000 forces full opacity whatever alpha bits the stored colour holds, so
    	// 0xff0000 becomes 0xffff0000.
    	p1.setColor(n | 0xff000000);	//设置颜色
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setStrokeWidth((int)(dip2px(SEL_LINE_WIDTH)+0.5));	//设置粗细
    	
    	int t = (int)(dip2px(SEL_DOT_RADIUS)+0.5);
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
        c.drawCircle(nPos[0], nPos[1], t, p1);		//画位置点
    	
    	
    	int wa,ha;	//矩形长宽
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
    	p1.setTextSize((int)(dip2px(16)+0.5));	//设置文字大小
    	wa = (int)p1.measureText(sText);		//根据字符串长度动态调整矩形长度
    	Rect r = new Rect();
    	
    	ha=(int)(dip2px(16)+dip2px(8)+0.5);
    	r.set(0,0,wa,ha);
    	r.offset(nPos[0],nPos[1]);
    	r.offset(-wa,-ha);	//矩形右下角对齐位置点
    	
    	Rect rw = new Rect(0, 0, r.width() + (int)(dip2px(8)+0.5), r.height());	//使右侧比文字宽8dp
    	rw.offset(nPos[0],nPos[1]);
    	// Same bubble geometry as the fishing-area bubble, but the frame and text take the line's
    	// own colour.
    	rw.offset(rw.width()*-7/48,rw.height()*-5/4);
    	
    	int nRoundSize=(int)(dip2px(3)+0.5);		//倒角长度
    	int nEarSize = 2*(int)(dip2px(3)+0.5);		//耳朵大小
    	int nArSize = (int)(dip2px(6)+0.5);
    	
    	//绘制浮窗
    	Path pt = new Path();
    	pt.moveTo(rw.left, rw.top+nRoundSize);
    	pt.lineTo(rw.left+nRoundSize,rw.top);
    	pt.lineTo(rw.right-nRoundSize,rw.top);
    	pt.lineTo(rw.right,rw.top+nRoundSize);
    	pt.lineTo(rw.right,rw.bottom-nRoundSize);
    	pt.lineTo(rw.right-nRoundSize,rw.bottom);
    	pt.lineTo(nPos[0]+nArSize, rw.bottom);			
    	pt.lineTo(nPos[0], nPos[1]);
    	pt.lineTo(nPos[0]-nArSize, rw.bottom);
    	pt.lineTo(rw.left+nRoundSize, rw.bottom);
    	pt.lineTo(rw.left, rw.bottom-nRoundSize);
    	pt.lineTo(rw.left, rw.top+nRoundSize);
    	RectF rf = new RectF(rw.left, rw.top, rw.left+nEarSize, rw.top+nEarSize);
    	pt.addArc(rf, 180, 90);
    	rf.set(rw.right-nEarSize, rw.top, rw.right, rw.top+nEarSize);
    	pt.addArc(rf, 270, 90);
    	rf.set(rw.left, rw.bottom-nEarSize, rw.left+nEarSize, rw.bottom);
    	pt.addArc(rf, 90, 90);
    	rf.set(rw.right-nEarSize, rw.bottom-nEarSize, rw.right, rw.bottom);
    	pt.addArc(rf, 0, 90);
    	p1.setStyle(Paint.Style.FILL);	//实心
    	p1.setColor(0xc0f8f8f8);	//设置颜色
    	c.drawPath(pt, p1);
    	
		//绘制浮窗边
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setColor(n | 0xff000000);	//设置颜色
    	p1.setStrokeWidth((int)(dip2px(SEL_LINE_WIDTH)+0.5));	//设置粗细
        c.drawPath(pt, p1);
    	
    	r.offset(rw.left-r.left,rw.top-r.top);
    	r.offset((int)(dip2px(4)+0.5), (int)(dip2px(0)+0.5));	//文字左边距
    	
    	//绘制浮窗文字
    	p1.setStyle(Paint.Style.FILL);	//实心
    	p1.setColor(n | 0xff000000);	//设置颜色
 		p1.setTextSize((int)(dip2px(16)+0.5));		//设置文字大小
 		c.drawText(sText, r.left, r.top+(int)(dip2px(16)+0.5), p1);
    }

    //显示渔线信息
    void DrawFishLineInformation(Canvas c, InformationClass ic)
    {
    	String s = GetFishLineInfoByID(ic.nID);	//逗号分隔：序号,颜色,文字,...
    	if (s.isEmpty()) return;
    	int []nPos = GeoDegree2Point(ic.draw_latitude, ic.draw_longitude);
    	
		int k, n, n1, nLa = 0;
		int nLb = s.indexOf(',', nLa);
		if (nLb < 0) return;
    	k=Integer.parseInt(s.substring(nLa, nLb));
    	if (k<0) return;
		nLa = nLb + 1;
		nLb = s.indexOf(',', nLa);
		if (nLb < 0) return;
    	n = Integer.parseInt(s.substring(nLa, nLb));
		nLa = nLb + 1;
		nLb = s.indexOf(',', nLa);
		if (nLb < 0) return;
		String sText = s.substring(nLa, nLb);
		//去掉末尾的换行符
    	n1 = sText.length()-1;
    	if (n1>=0 && (sText.charAt(n1) == '\n' || sText.charAt(n1) == '\r')) sText = sText.substring(0, n1);
    	n1 = sText.length()-1;
    	if (n1>=0 && (sText.charAt(n1) == '\n' || sText.charAt(n1) == '\r')) sText = sText.substring(0, n1);
    	
		Paint p1 = new Paint();		//分配一个画笔
    	p1.setColor(n | 0xff000000);	//设置颜色
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setStrokeWidth((int)(dip2px(SEL_LINE_WIDTH)+0.5));	//设置粗细
    	
    	int t = (int)(dip2px(SEL_DOT_RADIUS)+0.5);
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
        c.drawCircle(nPos[0], nPos[1], t, p1);		//画位置点
    	
    	int wa,ha;	//矩形长宽
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
    	p1.setTextSize((int)(dip2px(16)+0.5));	//设置文字大小
    	wa = (int)p1.measureText(sText);		//根据字符串长度动态调整矩形长度
    	Rect r = new Rect();
    	
    	// The layout matches the user data line bubble, except that sizes here are truncated by
    	// the int cast without the +0.5 step.
    	ha=(int)(dip2px(16)+dip2px(8));
    	r.set(0,0,wa,ha);
    	r.offset(nPos[0],nPos[1]);
    	r.offset(-wa,-ha);	//矩形右下角对齐位置点
    	
    	Rect rw = new Rect(0, 0, r.width() + (int)dip2px(8), r.height());	//使右侧比文字宽8dp
    	rw.offset(nPos[0],nPos[1]);
    	rw.offset(rw.width()*-7/48,rw.height()*-5/4);
    	
    	int nRoundSize=(int)dip2px(3);		//倒角长度
    	int nEarSize = 2*(int)dip2px(3);		//耳朵大小
    	int nArSize = (int)dip2px(6);
    	
    	//绘制浮窗
    	Path pt = new Path();
    	pt.moveTo(rw.left, rw.top+nRoundSize);
    	pt.lineTo(rw.left+nRoundSize,rw.top);
    	pt.lineTo(rw.right-nRoundSize,rw.top);
    	pt.lineTo(rw.right,rw.top+nRoundSize);
    	pt.lineTo(rw.right,rw.bottom-nRoundSize);
    	pt.lineTo(rw.right-nRoundSize,rw.bottom);
    	pt.lineTo(nPos[0]+nArSize, rw.bottom);			
    	pt.lineTo(nPos[0], nPos[1]);
    	pt.lineTo(nPos[0]-nArSize, rw.bottom);
    	pt.lineTo(rw.left+nRoundSize, rw.bottom);
    	pt.lineTo(rw.left, rw.bottom-nRoundSize);
    	pt.lineTo(rw.left, rw.top+nRoundSize);
    	RectF rf = new RectF(rw.left, rw.top, rw.left+nEarSize, rw.top+nEarSize);
    	pt.addArc(rf, 180, 90);
    	rf.set(rw.right-nEarSize, rw.top, rw.right, rw.top+nEarSize);
    	pt.addArc(rf, 270, 90);
    	rf.set(rw.left, rw.bottom-nEarSize, rw.left+nEarSize, rw.bottom);
    	pt.addArc(rf, 90, 90);
    	rf.set(rw.right-nEarSize, rw.bottom-nEarSize, rw.right, rw.bottom);
    	pt.addArc(rf, 0, 90);
    	p1.setStyle(Paint.Style.FILL);	//实心
    	p1.setColor(0xc0f8f8f8);	//设置颜色
    	c.drawPath(pt, p1);
    	
		//绘制浮窗边
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setColor(n | 0xff000000);	//设置颜色
    	p1.setStrokeWidth((int)(dip2px(SEL_LINE_WIDTH)+0.5));	//设置粗细
        c.drawPath(pt, p1);
    	
    	r.offset(rw.left-r.left,rw.top-r.top);
    	r.offset((int)dip2px(4), (int)dip2px(0));	//文字左边距
    	
    	//绘制浮窗文字
    	p1.setStyle(Paint.Style.FILL);	//实心
    	p1.setColor(n | 0xff000000);	//设置颜色
 		p1.setTextSize(dip2px(16));
 		// The baseline here is 18 dp below the box top, 2 dp lower than in the other one-line
 		// bubbles.
 		c.drawText(sText, r.left, r.top+(int)(dip2px(16)+dip2px(2)+0.5), p1);
    }
    
    //显示航线信息	
    void DrawCourseLineInformation(Canvas c, InformationClass ic, Course co)
    {
    	// The line is fetched again at each draw from the stored course ID, so its name and colour
    	// are the course's current ones.
    	CourseLine cl = co.GetCourseLineByID(ic.nCourseID);
    	
    	String sText;
    	int n = cl.m_sCourseName.isEmpty() ? 0 : 1;
    	if (n==0) sText = "航线:(空)";
    	else sText = "航线:"+cl.m_sCourseName;
    	
    	// n is reused to hold the course colour, which becomes the bubble frame and text colour.
    	n = cl.m_nColor;
    	float []fDisDegree = co.GetDisDegree(cl, ic.nSubLineNo);	//1:距离,2:航向角
    	// Index 2 holds the bearing, which may come back negative; adding 360 maps −30 to 330.
    	int nCourse = (int)fDisDegree[2];	//航向角
    	if (nCourse < 0) nCourse+=360;
    	// Reciprocal bearing: 45 gives 225 and 200 gives 20.
    	int nLongnm = nCourse<180 ? nCourse+180: nCourse-180;	//反向航向角
    	// Segment numbers are shown one-based. Segment index 2 at 12.34 nm and 45 degrees reads "3
    	// L 12.3nm C045°/225°".
    	String sTime = String.format("%d L%5.1fnm C%03d°/%03d°",ic.nSubLineNo+1,fDisDegree[1], nCourse, nLongnm);
    	
    	// Projects through the Course object's own GeoDegree2Point rather than this class's native
    	// one.
    	int []nPos = co.GeoDegree2Point( ic.draw_latitude, ic.draw_longitude);
    	
		Paint p1 = new Paint();		//分配一个画笔
		p1.setARGB(0xff, 0, 0x60, 0);	//绿色
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setStrokeWidth((int)(dip2px(SEL_LINE_WIDTH)+0.5));	//设置粗细
    	
    	int t = (int)(dip2px(SEL_DOT_RADIUS)+0.5);
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
        c.drawCircle(nPos[0], nPos[1], t, p1);		//画位置点
    	
        // The tip points at the dot itself, with no lift, unlike the mark and track bubbles.
        DrawInforRect(c, n, nPos[0], nPos[1], sText, sTime);
    }
    
    //显示船位航线信息
    void DrawNavCourseLineInformation(Canvas c, InformationClass ic, NavCourse co)
    {
    	// Always reads the current navigation course line; the stored nCourseID is not consulted.
    	CourseLine cl = co.GetCurNavCourseLine();
    	
    	String sText;
    	int n = cl.m_sCourseName.isEmpty() ? 0 : 1;
    	if (n==0) sText = "航线:(空)";
    	else sText = "航线:"+cl.m_sCourseName;
    	
    	float []fDisDegree = co.GetDisDegree(cl, ic.nSubLineNo);	//1:距离,2:航向角
    	int nCourse = (int)fDisDegree[2];	//航向角
    	if (nCourse < 0) nCourse+=360;
    	int nLongnm = nCourse<180 ? nCourse+180: nCourse-180;	//反向航向角
    	String sTime = String.format("%d L%5.1fnm C%03d°/%03d°",ic.nSubLineNo+1,fDisDegree[1], nCourse, nLongnm);
    	
    	int []nPos = co.GeoDegree2Point( ic.draw_latitude, ic.draw_longitude);
    	
		Paint p1 = new Paint();		//分配一个画笔
		p1.setARGB(0xff, 0, 0x60, 0);	//绿色
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setStrokeWidth((int)(dip2px(SEL_LINE_WIDTH)+0.5));	//设置粗细
    	
    	int t = (int)(dip2px(SEL_DOT_RADIUS)+0.5);
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
        c.drawCircle(nPos[0], nPos[1], t, p1);		//画位置点
    	
        // Uses a fixed frame colour rather than the course colour that the plain course bubble
        // uses.
        DrawInforRect(c, 0xff606060, nPos[0], nPos[1], sText, sTime);
    }
    
    //显示报警目标
    void DrawAlarmShipInformation(Canvas c, InformationClass ic, AlarmShip as)
    {
    	String sIMSI = ic.sIMSI;
    	// An empty IMSI leaves nothing to look up, so nothing is drawn.
    	if (sIMSI.isEmpty()) return;
    	
    	String sNumber = as.GetAlarmShipCallNumberfromList(sIMSI);	//CallNumber
    	// Index 0 acts as the validity flag; indices 1 to 4 are read as latitude, longitude, speed
    	// and course.
    	float []fLatiLongi = as.GetAlarmShipLatLongitude(sIMSI);	//1:纬度 2:经度 3:航速 4:航向
    	if (fLatiLongi[0]<0) return;
    	int mnCourse = (int)fLatiLongi[4];
    	float fnSpeed = fLatiLongi[3];
    	int []nTypeTime = as.GetAlarmShipTypeTime(sIMSI);	//[1]类型, [2]时间
    	// Index 0 is again the validity flag; index 1 is the ship type and index 2 the time in
    	// seconds.
    	if (nTypeTime[0] < 0) return;
    	
    	int nType = nTypeTime[1];
    	int nTime0 = nTypeTime[2];

    	int []nPos = GeoDegree2Point(fLatiLongi[1], fLatiLongi[2]);
    	Rect nRect = as.GetAlarmShipRect(nType, nPos[0], nPos[1]);
    	
		Paint p1 = new Paint();		//分配一个画笔
    	// Type 9 is drawn in red and every other type in blue, the same split DrawInforRect3 makes
    	// for its colours.
    	if (nTypeTime[1] == 9) p1.setARGB(0xff, 0xff, 0x20, 0x20);
    	else p1.setARGB(0xff, 0x20, 0x20, 0xff);
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	// This frame uses 1 dp, thinner than the 2 dp used around marks.
    	int nlw = (int)(dip2px(1)+0.5);
    	p1.setStrokeWidth(nlw);	//设置粗细
    	Rect r = new Rect(nRect.left-nlw, nRect.top-nlw, nRect.right+nlw, nRect.bottom );
        c.drawRect(r, p1);
    	
    	int t = (int)(dip2px(SEL_DOT_RADIUS)+0.5);
    	p1.setStyle(android.graphics.Paint.Style.FILL);	//恢复实心
        c.drawCircle(nPos[0], nPos[1], t, p1);	//画位置点
    	
    	//显示信息
    	String sText;
    	int n1;
    	// Type 9 uses one label prefix and all other types another. Both prefer the call number
    	// and fall back to the IMSI when the number is empty or only spaces.
    	if( nType == 9  ) {
    		n1 = sNumber.isEmpty()?0:1;
        	if (n1==0) sText = String.format("警:%s", sIMSI);
        	else if (CheckIsAllSpace(sNumber)) {
        		sText = String.format("警:%s", sIMSI);
        	} else {
        		sText = String.format("警:%s", sNumber);
        	}
    	} else {
    		n1 = sNumber.isEmpty()?0:1;
        	if (n1==0) sText = String.format("%s:%s", "救",sIMSI);
        	else if (CheckIsAllSpace(sNumber)) {
        		sText = String.format("救:%s", sIMSI);
        	} else {
        		sText = String.format("救:%s", sNumber);
        	}
    	}
    	
    	// Course and speed; 7 degrees at 3.2 gives "007°/ 3.2nm", because %4.1f pads to four
    	// characters.
    	String sTime = String.format("%03d°/%4.1fnm", mnCourse,fnSpeed);
    	Time t1 = new Time();
    	t1.set(nTime0*1000L);
    	String sTime1 = String.format("%d-%02d-%02d %02d:%02d:%02d", t1.year,t1.month+1,t1.monthDay,t1.hour,t1.minute,t1.second);
    	
    	// The tip is lifted by a sixth of the frame height. The type is passed on so the
    	// three-line bubble can pick the same colour set.
    	DrawInforRect3(c, nType, nPos[0], nPos[1]-r.height()/6, sText, sTime, sTime1);
    }

    //显示AIS船信息
    void DrawAisShipInformation(Canvas c, InformationClass ic, AisShip as)
    {
    	int nID = ic.nID;
    	if (nID<0) return;
    	
    	// The list index is resolved to an IMSI first, and every later property is read by that
    	// IMSI. An empty result stops drawing.
    	String sIMSI = as.GetAisShipStringfromList(nID);
    	if (sIMSI.isEmpty()) return;
    	
		int []nPos = GeoDegree2Point(as.getLatitude(sIMSI), as.getLongitude(sIMSI));
		
		Paint p1 = new Paint();		//分配一个画笔
		p1.setARGB(255, 32, 32, 255);	//蓝色
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setStrokeWidth((int)(dip2px(1)+0.5));	//设置粗细
    	
    	int t = (int)(dip2px(SEL_DOT_RADIUS)+0.5);
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
        c.drawCircle(nPos[0], nPos[1], t, p1);		//画位置点
		
        DrawAisInfoRect(c, 0xffaa4900, nPos[0], nPos[1], as, sIMSI);
    }
    
    //绘制AIS信息框
    void DrawAisInfoRect(Canvas c, int nColor, int x1, int y1, AisShip as, String sIMSI)
    {
		Paint p1 = new Paint();		//分配一个画笔
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
    	
    	String sText;
        
        sText = "AIS:"+as.getShipName(sIMSI);
        
        String sType = as.getShipType(sIMSI);
    	// The ship type is appended after a dash unless it is empty or a bare dash.
    	if ( !( sType.isEmpty() || sType.equals("-") ) ) sText += "-"+sType;
    	
    	int nHeading =  as.getHeading(sIMSI);
    	if (nHeading == 511) {	//船头向无效
        	// Without a valid heading, the generic two-line bubble is used: time, then course and
        	// speed, on its second line.
        	String sTime = String.format("%03d°/%4.1fnm", (int)as.getCourse(sIMSI), as.getSpeed(sIMSI));
        	Time t1 = new Time();
        	t1.set(as.getTime(sIMSI)*1000L);
        	DrawInforRect(c, 0xffaa4900, x1, y1, sText, String.format("%02d:%02d:%02d", t1.hour,t1.minute,t1.second)+"  "+sTime );
    		return;
    	}
    	
    	Time t1 = new Time();
    	t1.set(as.getTime(sIMSI)*1000L);
    	String sTime = String.format("%02d:%02d:%02d", t1.hour,t1.minute,t1.second)+" ";	//时间
    	String sHeadTime = String.format("%03d°", nHeading);	//船头向
    	String sCourse = String.format("%03d°/%4.1fnm", (int)as.getCourse(sIMSI), as.getSpeed(sIMSI));	//航向航速
    	int wa,wt,ha;	//矩形长宽
    	// Every size in this box is scaled by 0.9 compared with the generic bubble.
    	p1.setTextSize(dip2px(14)*0.9f);	//设置文字大小
    	wa = (int)p1.measureText(sTime);		//根据字符串长度动态调整矩形长度
    	p1.setTextSize(dip2px(11)*0.9f);	//设置文字大小	船头向
    	wa += (int)p1.measureText(sHeadTime);
    	p1.setTextSize(dip2px(14)*0.9f);	//设置文字大小 航速航向
    	wa += (int)p1.measureText(sCourse);
    	p1.setTextSize(dip2px(16)*0.9f);	//设置文字大小
        wt = (int)p1.measureText(sText);		//根据字符串长度动态调整矩形长度
        // The second line is built from three pieces at different sizes, so its width is their
        // sum. The box takes the wider of that sum and the title.
        if (wa>wt) wt=wa;
    	Rect r = new Rect();

    	// Height is (16+14+10) dp scaled by 0.9; at density 2 and zoom 1 that is 80*0.9 = 72 px.
    	ha = (int)((dip2px(16)+dip2px(14)+dip2px(10))*0.9f);	//矩形高度
    	r.set(0,0,wt,ha);
    	r.offset(x1,y1);
    	r.offset(-wt,-ha);	//矩形右下角对齐位置点
    	
    	Rect rw = new Rect(0, 0, r.width() + (int)(dip2px(8)*0.9f), r.height());	//使右侧比文字宽8dp
    	rw.offset(x1,y1);
    	rw.offset(rw.width()*-7/48,rw.height()*-5/4);
    	
    	int nRoundSize=(int)(dip2px(3)*0.9f);		//倒角长度
    	int nEarSize = 2*(int)(dip2px(3)*0.9f);		//耳朵大小
    	int nArSize = (int)(dip2px(6)*0.9f);
    	
    	//绘制浮窗
    	Path pt = new Path();
    	pt.moveTo(rw.left, rw.top+nRoundSize);
    	pt.lineTo(rw.left+nRoundSize,rw.top);
    	pt.lineTo(rw.right-nRoundSize,rw.top);
    	pt.lineTo(rw.right,rw.top+nRoundSize);
    	pt.lineTo(rw.right,rw.bottom-nRoundSize);
    	pt.lineTo(rw.right-nRoundSize,rw.bottom);
    	pt.lineTo(x1+nArSize, rw.bottom);			
    	pt.lineTo(x1, y1);
    	pt.lineTo(x1-nArSize, rw.bottom);
    	pt.lineTo(rw.left+nRoundSize, rw.bottom);
    	pt.lineTo(rw.left, rw.bottom-nRoundSize);
    	pt.lineTo(rw.left, rw.top+nRoundSize);
    	RectF rf = new RectF(rw.left, rw.top, rw.left+nEarSize, rw.top+nEarSize);
    	pt.addArc(rf, 180, 90);
    	rf.set(rw.right-nEarSize, rw.top, rw.right, rw.top+nEarSize);
    	pt.addArc(rf, 270, 90);
    	rf.set(rw.left, rw.bottom-nEarSize, rw.left+nEarSize, rw.bottom);
    	pt.addArc(rf, 90, 90);
    	rf.set(rw.right-nEarSize, rw.bottom-nEarSize, rw.right, rw.bottom);
    	pt.addArc(rf, 0, 90);
    	p1.setStyle(Paint.Style.FILL);	//实心
    	p1.setColor(0xc0f8f8f8);	//设置颜色
    	c.drawPath(pt, p1);
    	
		//绘制浮窗边
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setColor(nColor);	//设置颜色
    	p1.setStrokeWidth(dip2px(SEL_LINE_WIDTH)*0.9f);	//设置粗细
        c.drawPath(pt, p1);
    	
    	r.offset(rw.left-r.left,rw.top-r.top);
    	r.offset((int)(dip2px(4)*0.9f), (int)(dip2px(0)*0.9f));	//文字左边距
    	
    	//绘制浮窗文字
    	p1.setStyle(Paint.Style.FILL);	//实心
    	p1.setColor(nColor);	//设置颜色
 		p1.setTextSize(dip2px(16)*0.9f);		//设置文字大小
 		c.drawText(sText, r.left, r.top+(int)(dip2px(16)*0.9f), p1);
 		
 		p1.setTextSize(dip2px(14)*0.9f);
 		// The second-line pieces share a 35 dp baseline and are placed side by side, each shifted
 		// by the measured widths of the pieces before it.
 		c.drawText(sTime, r.left, r.top+(int)(dip2px(35)*0.9f), p1);
 		wa = (int)p1.measureText(sTime);
 		
 		p1.setTextSize(dip2px(11)*0.9f);
 		p1.setColor(0xff900090);	//设置颜色
 		c.drawText(sHeadTime, r.left+wa, r.top+(int)(dip2px(35)*0.9f), p1);
 		// ha is reused here to hold the width of the heading text.
 		ha = (int)p1.measureText(sHeadTime);
 		
 		p1.setColor(nColor);	//设置颜色
 		p1.setTextSize(dip2px(14)*0.9f);
 		c.drawText(sCourse, r.left+wa+ha, r.top+(int)(dip2px(35)*0.9f), p1);
 		
 		p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setColor(nColor);	//设置颜色
    	// The separator is at least 1 px wide, even when 0.9 dp truncates to zero at low density.
    	int width = (int)(dip2px(1)*0.9f);
    	if (width < 1) width =1;
    	p1.setStrokeWidth(width);	//设置粗细

    	// The separator sits 21 dp (scaled) below the top, between the title and the second line.
    	ha = r.top+(int)(dip2px(21)*0.9f);
    	c.drawLine(r.left, ha, r.right, ha, p1);
    }
    
    //显示联网船状态点信息
    void DrawNetShipStatusInformation(Canvas c, InformationClass ic, NetShip ns)
    {
    	int nID = ic.nID;
    	if (nID<0) return;
    	
    	NetShipStatus nss = ns.GetNetShipStatusByAutoNo(nID);
    	// A negative type means no status was found for this number.
    	if (nss.m_nType<0) return;
		int []nPos = GeoDegree2Point(nss.m_fLatitude, nss.m_fLongitude);
		
		Paint p1 = new Paint();		//分配一个画笔
		// The colour set is chosen by position time. Entry 0 acts as an enable flag and entry 2 is
		// the colour; a flag of zero or below hides the bubble.
		int []nColor = ns.GetColorFromSetList(nss.m_tPosTime);
		if (nColor[0]<=0) return;
		p1.setColor(nColor[2]);
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setStrokeWidth((int)(dip2px(1)+0.5));	//设置粗细
    	
    	int t = (int)(dip2px(SEL_DOT_RADIUS)+0.5);
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
        c.drawCircle(nPos[0], nPos[1], t, p1);		//画位置点
		
    	String sText;
    	// When the phone number is 10 characters or fewer, the IMSI is shown instead, with a
    	// different prefix.
    	if( nss.m_sAndroidNumber.length() <= 10 ) {
        	sText = String.format("IS:%s", nss.m_sAndroidIMSI);
    	} else {
        	sText = String.format("CAL:%s", nss.m_sAndroidNumber);
    	}
    	
    	String sTime = String.format("%03d°/%4.1fnm", (int)nss.m_fCourse, nss.m_fSpeed);
    	Time t1 = new Time();
    	t1.set(nss.m_tPosTime*1000L);
    	// The second line shows month, day, hour and minute, followed by course and speed.
    	sTime = String.format("%02d-%02d %02d:%02d", t1.month+1,t1.monthDay,t1.hour,t1.minute)+"  "+sTime;
        
    	DrawInforRect(c, nColor[2], nPos[0], nPos[1], sText, sTime );
    }

    //显示联网船航迹点信息
    void DrawNetShipTrackDotInformation(Canvas c, InformationClass ic, NetShip ns)
    {
    	int nID = ic.nID;					//联网船编号
    	int nIndex = ic.nIndex;				//联网船轨迹点索引
    	// Every guard here returns silently: a negative number or index, a missing status, a
    	// hidden colour, tracking switched off, no track list, or an index past its end.
    	if (nID<0) return;
    	if (nIndex<0) return;
    	
    	NetShipStatus nss = ns.GetNetShipStatusByAutoNo(nID);
    	if (nss.m_nType<0) return;
		int []nColor = ns.GetColorFromSetList(nss.m_tPosTime);
		if (nColor[0]<=0) return;
		if (!nss.m_bTrack) return;
		if (nss.m_TrackShipStatusList==null) return;
		if (nIndex>=nss.m_TrackShipStatusList.size()) return;
    	
		ShipStatus ss = nss.m_TrackShipStatusList.get(nIndex);
		
		int[] nPos = GeoDegree2Point(ss.fLatitude, ss.fLongitude);

		Paint p1 = new Paint();		//分配一个画笔
		p1.setColor(nColor[2]);
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setStrokeWidth((int)(dip2px(1)+0.5));	//设置粗细

    	int t = (int)(dip2px(SEL_DOT_RADIUS)+0.5);
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
        c.drawCircle(nPos[0], nPos[1], t, p1);		//画位置点
		
    	String sText;
    	if( nss.m_sAndroidNumber.length() <= 10 ) {
        	sText = String.format("IS:%s", nss.m_sAndroidIMSI);
    	} else {
        	sText = String.format("CAL:%s", nss.m_sAndroidNumber);
    	}

    	// The course is taken from the track point as an int and formatted directly; the time
    	// comes from the point, not from the ship's latest status.
    	String sTime = String.format("%03d°/%4.1fnm", ss.nCourse, ss.fSpeed);
    	Time t1 = new Time();
    	t1.set(ss.nTime*1000L);
    	sTime = String.format("%02d-%02d %02d:%02d", t1.month+1,t1.monthDay,t1.hour,t1.minute)+"  "+sTime;
        
    	DrawInforRect(c, nColor[2], nPos[0], nPos[1], sText, sTime );
    }
    
    //显示雷达信息
    void DrawArpaShipInformation(Canvas c, InformationClass ic, ArpaShip as)
    {
    	int nID = ic.nID;
    	if (nID<0) return;
    	
    	String sIMSI = as.GetArpaShipStringfromList(nID);
    	if (sIMSI.isEmpty()) return;
    	
		int []nPos = GeoDegree2Point(as.getLatitude(sIMSI), as.getLongitude(sIMSI));
		
		Paint p1 = new Paint();		//分配一个画笔
		p1.setARGB(255, 32, 32, 255);	//蓝色
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setStrokeWidth((int)(dip2px(1)+0.5));	//设置粗细
    	
    	int t = (int)(dip2px(SEL_DOT_RADIUS)+0.5);
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
        c.drawCircle(nPos[0], nPos[1], t, p1);		//画位置点
		
    	String sText;
    	// The target label is the list index padded to two digits, so nID 7 reads T07.
    	sText = String.format("雷达目标:T%02d", nID);
    	
    	String sTime = String.format("%03d°/%4.1fnm", (int)as.getCourse(sIMSI), as.getSpeed(sIMSI));
    	Time t1 = new Time();
    	t1.set(as.getTime(sIMSI)*1000L);
    	sTime = String.format("%02d:%02d:%02d", t1.hour,t1.minute,t1.second)+"  "+sTime;
        
    	DrawInforRect(c, 0xff0e44cf, nPos[0], nPos[1], sText, sTime );
    }

    //显示航迹点
    void DrawTrackDotInformation(Canvas c, InformationClass ic)
    {
    	int nFileName = ic.nFileNameTime;
    	// File keys of zero or below count as no track.
    	if (nFileName<=0) return;
    	
    	String sText;
    	int nColor = 0xff006000;		//默认其它
    	sText = "航迹:";
		// Keys 1, 2 and 3 use red and the own-ship prefix; every other key keeps the green
		// default.
		if (nFileName == 1 || nFileName == 2 || nFileName == 3) {
			nColor = 0xffde0000;	
			sText = "本船:";
		}
    	
    	//从JNI中读取经纬度
    	float []fLatLong = GetTrackDotFromList(nFileName, ic.nIndex);	//2:纬度,3:经度,4:速度,5:航向
    	// Index 0 acts as the validity flag; indices 2 to 5 are latitude, longitude, speed and the
    	// packed course value.
    	if (fLatLong[0]<0) return;
    	int nTrackTime = GetTrackDotTimeFromList(nFileName, ic.nIndex);	//时间
    	float fSpeed = fLatLong[4];
    	// The course value may carry a heading packed in as multiples of 360, which
    	// DrawTrackInfoRect unpacks.
    	int nCourse = (int)fLatLong[5];
    	
    	int []nPos = GeoDegree2Point(fLatLong[2], fLatLong[3]);
    	int x1 = nPos[0];
    	int y1 = nPos[1];
		
		Paint p1 = new Paint();		//分配一个画笔
    	p1.setColor(nColor);	//设置颜色
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	int nFt = (int)(dip2px(SEL_LINE_WIDTH)+0.5);
    	p1.setStrokeWidth(nFt);	//设置粗细
    	// nSize is half the side, so the square has a side of 16 dp around the point. The bubble
    	// tip is lifted by nSize/2, a quarter of that side.
    	int nSize = (int)(dip2px(8)+0.5);	//方框边长/2
    	c.drawRect( new Rect( x1-nSize, y1-nSize, x1+nSize, y1+nSize ), p1);
    	
    	int t = (int)(dip2px(SEL_DOT_RADIUS)+0.5);
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
        c.drawCircle(nPos[0], nPos[1], t, p1);		//画位置点

        DrawTrackInfoRect(c, nColor, nPos[0], nPos[1]-nSize/2, sText, fSpeed, nCourse, nTrackTime);
    }
    
    //nCourse = 船头向*360+航向，船头向为0或511时不显示船头向
    void DrawTrackInfoRect(Canvas c, int nColor, int x1, int y1, String sType, float fSpeed, int nCourse, int nTime)
    {
		Paint p1 = new Paint();		//分配一个画笔
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
		String sTime;
		Time t1 = new Time();
    	t1.set(nTime*1000L);
    	sTime = String.format("%d-%02d-%02d %02d:%02d:%02d", t1.year,t1.month+1,t1.monthDay,t1.hour,t1.minute,t1.second);
    	
		// Unpacks heading and course: 90*360+45 = 32445 gives heading 90 and course 45, while
		// 511*360+12 gives heading 511 and course 12.
		int nHeadCourse = nCourse/360;
		nCourse = nCourse % 360;
		// A heading of 0 or 511 falls back to the generic two-line bubble, with title, course and
		// speed together on the first line.
		if (nHeadCourse == 0 || nHeadCourse == 511) {
			//显示
	    	String sText = sType;
	    	sType = String.format("%03d°/%4.1fnm", nCourse, fSpeed);
	    	DrawInforRect(c, nColor, x1, y1, sText+sType, sTime );
	    	return;
		}
		
    	String sText = sType;	//标题
		// The heading is shown modulo 360, so it stays within three digits.
		String sHeadTime = String.format("%03d°",  nHeadCourse%360);	//船头向
    	sType = String.format("%03d°/%4.1fnm", nCourse, fSpeed);	//航速航向
    	int wa,wt,ha;	//矩形长宽
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
    	p1.setTextSize(dip2px(16)*0.9f);	//设置文字大小
    	// The first line's width is the sum of title, heading and course measured at their own
    	// sizes. The box width is the larger of that sum and the time line.
    	wa = (int)p1.measureText(sText);		//根据字符串长度动态调整矩形长度
    	p1.setTextSize(dip2px(12)*0.9f);	//设置文字大小	船头向
    	wt = (int)p1.measureText(sHeadTime);
    	wa += wt;
    	p1.setTextSize(dip2px(16)*0.9f);	//设置文字大小 航速航向
    	ha = (int)p1.measureText(sType);
    	wa += ha;
    	p1.setTextSize(dip2px(14)*0.9f);	//设置文字大小
        wt = (int)p1.measureText(sTime);		//根据字符串长度动态调整矩形长度
        if (wa>wt) wt=wa;
    	Rect r = new Rect();

    	// Height matches DrawAisInfoRect: (16+14+10) dp scaled by 0.9.
    	ha = (int)((dip2px(16)+dip2px(14)+dip2px(10))*0.9f);	//矩形高度
    	r.set(0,0,wt,ha);
    	r.offset(x1,y1);
    	r.offset(-wt,-ha);	//矩形右下角对齐位置点
    	
    	Rect rw = new Rect(0, 0, r.width() + (int)(dip2px(8)*0.9f), r.height());	//使右侧比文字宽8dp
    	rw.offset(x1,y1);
    	rw.offset(rw.width()*-7/48,rw.height()*-5/4);
    	
    	int nRoundSize=(int)(dip2px(3)*0.9f);		//倒角长度
    	int nEarSize = 2*(int)(dip2px(3)*0.9f);		//耳朵大小
    	int nArSize = (int)(dip2px(6)*0.9f);
    	
    	//绘制浮窗
    	Path pt = new Path();
    	pt.moveTo(rw.left, rw.top+nRoundSize);
    	pt.lineTo(rw.left+nRoundSize,rw.top);
    	pt.lineTo(rw.right-nRoundSize,rw.top);
    	pt.lineTo(rw.right,rw.top+nRoundSize);
    	pt.lineTo(rw.right,rw.bottom-nRoundSize);
    	pt.lineTo(rw.right-nRoundSize,rw.bottom);
    	pt.lineTo(x1+nArSize, rw.bottom);			
    	pt.lineTo(x1, y1);
    	pt.lineTo(x1-nArSize, rw.bottom);
    	pt.lineTo(rw.left+nRoundSize, rw.bottom);
    	pt.lineTo(rw.left, rw.bottom-nRoundSize);
    	pt.lineTo(rw.left, rw.top+nRoundSize);

    	RectF rf = new RectF(rw.left, rw.top, rw.left+nEarSize, rw.top+nEarSize);
    	pt.addArc(rf, 180, 90);
    	rf.set(rw.right-nEarSize, rw.top, rw.right, rw.top+nEarSize);
    	pt.addArc(rf, 270, 90);
    	rf.set(rw.left, rw.bottom-nEarSize, rw.left+nEarSize, rw.bottom);
    	pt.addArc(rf, 90, 90);
    	rf.set(rw.right-nEarSize, rw.bottom-nEarSize, rw.right, rw.bottom);
    	pt.addArc(rf, 0, 90);

    	p1.setStyle(Paint.Style.FILL);	//实心
    	p1.setColor(0xc0f8f8f8);	//设置颜色
    	c.drawPath(pt, p1);
    	
		//绘制浮窗边
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setColor(nColor);	//设置颜色
    	p1.setStrokeWidth(dip2px(SEL_LINE_WIDTH)*0.9f);	//设置粗细
        c.drawPath(pt, p1);
    	
    	r.offset(rw.left-r.left,rw.top-r.top);
    	r.offset((int)(dip2px(4)*0.9f), (int)(dip2px(0)*0.9f));	//文字左边距
    	
    	//绘制浮窗文字
    	p1.setStyle(Paint.Style.FILL);	//实心
    	p1.setColor(nColor);	//设置颜色
 		p1.setTextSize(dip2px(16)*0.9f);		//设置文字大小
 		c.drawText(sText, r.left, r.top+(int)(dip2px(16)*0.9f), p1);
 		wa = (int)p1.measureText(sText);
 		
 		p1.setTextSize(dip2px(12)*0.9f);
 		p1.setColor(0xff900090);	//设置颜色
 		// Here the heading sits on the first line, between title and course, while DrawAisInfoRect
 		// puts it on the second line.
 		c.drawText(sHeadTime, r.left+wa, r.top+(int)(dip2px(16)*0.9f), p1);
 		ha = (int)p1.measureText(sHeadTime);
 		
 		p1.setColor(nColor);	//设置颜色
 		p1.setTextSize(dip2px(16)*0.9f);
 		c.drawText(sType, r.left+wa+ha, r.top+(int)(dip2px(16)*0.9f), p1);
 		
 		p1.setStyle(Paint.Style.FILL);
 		p1.setColor(nColor);	//设置颜色
 		p1.setTextSize(dip2px(14)*0.9f);
 		// The full date and time go on the second line at a 35 dp baseline, below the 21 dp
 		// separator.
 		c.drawText(sTime, r.left, r.top+(int)(dip2px(35)*0.9f), p1);
 		
 		p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setColor(nColor);	//设置颜色
    	int width = (int)(dip2px(1)*0.9f);
    	if (width < 1) width =1;
    	p1.setStrokeWidth(width);	//设置粗细

    	ha = r.top+(int)(dip2px(21)*0.9f);
    	c.drawLine(r.left, ha, r.right, ha, p1);
    }
    
    //显示航次轨迹点
    void DrawVoyageTrackDotInformation(Canvas c, InformationClass ic)
    {
    	//从JNI中读取经纬度
    	float []fLatLong = GetVoyageTrackDotFromList(ic.nIndex);	//2:纬度,3:经度,4:速度,5:航向
    	// Index 0 acts as the validity flag, as for the other track dots.
    	if (fLatLong[0]<0) return;
    	int nTrackTime = GetVoyageTrackDotTimeFromList(ic.nIndex);	//时间
    	float fSpeed = fLatLong[4];
    	// The course value is formatted as it is, without the heading unpacking done for the other
    	// track dots.
    	int nCourse = (int)fLatLong[5];
    	
    	int []nPos = GeoDegree2Point(fLatLong[2], fLatLong[3]);
    	int x1 = nPos[0];
    	int y1 = nPos[1];
		
		Paint p1 = new Paint();		//分配一个画笔
    	p1.setARGB(0xff, 0, 0x60, 0);	//绿色
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	int nFt = (int)(dip2px(SEL_LINE_WIDTH)+0.5);
    	p1.setStrokeWidth(nFt);	//设置粗细
    	int nSize = (int)(dip2px(8)+0.5);	//方框边长/2
    	c.drawRect( new Rect( x1-nSize, y1-nSize, x1+nSize, y1+nSize ), p1);
    	
    	int t = (int)(dip2px(SEL_DOT_RADIUS)+0.5);
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
        c.drawCircle(nPos[0], nPos[1], t, p1);		//画位置点
       
        String sText = String.format("航迹:%03d°/%4.1fnm", nCourse, fSpeed);
		String sTime;
		Time t1 = new Time();
    	t1.set(nTrackTime*1000L);
    	sTime = String.format("%d-%02d-%02d %02d:%02d:%02d", t1.year,t1.month+1,t1.monthDay,t1.hour,t1.minute,t1.second);
    	
    	// The tip is lifted by a quarter of the square side, the same as in
    	// DrawTrackDotInformation.
    	DrawInforRect(c, 0xff606060, nPos[0], nPos[1]-nSize/2, sText,sTime);
    }

    //绘制信息框
    void DrawInforRect(Canvas c, int nColor, int x1, int y1, String sText, String sTime)
    {
		Paint p1 = new Paint();		//分配一个画笔
    	
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
    	int nWs, nHs;
    	// The title is measured at 16 dp and the second line at 14 dp; the box is as wide as the
    	// longer of the two.
    	p1.setTextSize((int)(dip2px(16)+0.5));
    	nWs = (int)p1.measureText(sText);
    	p1.setTextSize((int)(dip2px(14)+0.5));
    	nHs = (int)p1.measureText(sTime);
    	//计算窗
    	Rect r = new Rect();
    	nWs = nWs > nHs ? nWs : nHs;
    	// Height is 16+14+10 dp; at density 2 and zoom 1 that is 32+28+20 = 80 px.
    	nHs = (int)(dip2px(16)+0.5) + (int)(dip2px(14)+0.5) + (int)(dip2px(10)+0.5);	//矩形高度
    	r.set(0,0,nWs,nHs);
    	r.offset(x1,y1);
    	r.offset(-nWs,-nHs);	//矩形右下角对齐位置点
    	
    	//算浮窗
    	Rect rw = new Rect(0, 0, r.width() + (int)(dip2px(8)+0.5), r.height());	//使右侧比文字宽8dp
    	rw.offset(x1,y1);
    	rw.offset(rw.width()*-7/48,rw.height()*-5/4);
    	
    	int nRoundSize=(int)(dip2px(3)+0.5);		//倒角长度
    	int nEarSize = 2*(int)(dip2px(3)+0.5);		//耳朵大小
    	int nArSize = (int)(dip2px(6)+0.5);
    	
    	//绘制浮窗
    	Path pt = new Path();
    	pt.moveTo(rw.left, rw.top+nRoundSize);
    	pt.lineTo(rw.left+nRoundSize,rw.top);
    	pt.lineTo(rw.right-nRoundSize,rw.top);
    	pt.lineTo(rw.right,rw.top+nRoundSize);
    	pt.lineTo(rw.right,rw.bottom-nRoundSize);
    	pt.lineTo(rw.right-nRoundSize,rw.bottom);
    	pt.lineTo(x1+nArSize, rw.bottom);			
    	pt.lineTo(x1, y1);
    	pt.lineTo(x1-nArSize, rw.bottom);
    	pt.lineTo(rw.left+nRoundSize, rw.bottom);
    	pt.lineTo(rw.left, rw.bottom-nRoundSize);
    	pt.lineTo(rw.left, rw.top+nRoundSize);

    	RectF rf = new RectF(rw.left, rw.top, rw.left+nEarSize, rw.top+nEarSize);
    	pt.addArc(rf, 180, 90);
    	rf.set(rw.right-nEarSize, rw.top, rw.right, rw.top+nEarSize);
    	pt.addArc(rf, 270, 90);
    	rf.set(rw.left, rw.bottom-nEarSize, rw.left+nEarSize, rw.bottom);
    	pt.addArc(rf, 90, 90);
    	rf.set(rw.right-nEarSize, rw.bottom-nEarSize, rw.right, rw.bottom);
    	pt.addArc(rf, 0, 90);

    	p1.setStyle(Paint.Style.FILL);	//实心
    	p1.setColor(0xc0f8f8f8);	//设置颜色
    	c.drawPath(pt, p1);
    	
		//绘制浮窗边
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setColor(nColor);	//设置颜色
    	p1.setStrokeWidth((int)(dip2px(SEL_LINE_WIDTH)+0.5));	//设置粗细
        c.drawPath(pt, p1);
    	
    	r.offset(rw.left-r.left,rw.top-r.top);
    	r.offset((int)(dip2px(4)+0.5), (int)(dip2px(0)+0.5));	//文字左边距
    	
    	//绘制浮窗文字
    	p1.setStyle(Paint.Style.FILL);	//实心
    	p1.setColor(nColor);	//设置颜色
 		p1.setTextSize((int)(dip2px(16)+0.5));		//设置文字大小
 		// Baselines are at 16 dp and 35 dp. The separator drawn below falls at 21 dp, between the
 		// two lines.
 		c.drawText(sText, r.left, r.top+(int)(dip2px(16)+0.5), p1);
 		
 		p1.setTextSize((int)(dip2px(14)+0.5));		//设置文字大小
 		c.drawText(sTime, r.left, r.top+(int)(dip2px(35)+0.5), p1);
 		
 		p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setColor(nColor);	//设置颜色
    	// The separator keeps at least 1 px width even if 1 dp truncates to zero.
    	int width = (int)(dip2px(1)+0.5);
    	if (width < 1) width =1;
    	p1.setStrokeWidth(width);	//设置粗细
    	
    	nHs = r.top+(int)(dip2px(21)+0.5);
    	c.drawLine(r.left, nHs, r.right, nHs, p1);
    }
    
  //绘制三行信息框
    void DrawInforRect3(Canvas c, int nType, int x1, int y1, String sText, String sTime, String sTime1)
    {
    	int nColor, nHeadColor, nDotColor;
    	// Type 9 picks the red set for frame, text and separators; every other type gets the blue
    	// set.
    	if( nType == 9 ) {
    		nColor= 0xffff2020;	//边框
    		nHeadColor = 0xff801010;	//文字
    		nDotColor = 0xffff4040;	//分隔线
    	} else {
    		nColor= 0xff2020ff;	//边框
    		nHeadColor = 0xff101080;	//文字
    		nDotColor = 0xff4040ff;	//分隔线
    	}
		Paint p1 = new Paint();		//分配一个画笔
    	p1.setStyle(Paint.Style.FILL);			//设置为实心
    	int nWs, nHs, nWs1;
    	p1.setTextSize((int)(dip2px(16)+0.5));
    	nWs = (int)p1.measureText(sText);
    	p1.setTextSize((int)(dip2px(14)+0.5));
    	nHs = (int)p1.measureText(sTime);
    	p1.setTextSize((int)(dip2px(14)+0.5));
    	nWs1 = (int)p1.measureText(sTime1);
    	//计算窗
    	Rect r = new Rect();
    	nWs = nWs > nHs ? nWs : nHs;
    	// The width is the largest of the three measured lines.
    	nWs = nWs > nWs1 ? nWs : nWs1;
    	// The height 16+14+14+15 dp leaves room for three lines and two separators.
    	nHs = (int)(dip2px(16)+dip2px(14)+dip2px(14)+dip2px(15)+0.5);	//矩形高度
    	r.set(0,0,nWs,nHs);
    	r.offset(x1,y1);
    	r.offset(-nWs,-nHs);	//矩形右下角对齐位置点
    	
    	//算浮窗
    	Rect rw = new Rect(0, 0, r.width() + (int)(dip2px(8)+0.5), r.height());	//使右侧比文字宽8dp
    	rw.offset(x1,y1);
    	rw.offset(rw.width()*-7/48,rw.height()*-5/4);
    	
    	int nRoundSize=(int)(dip2px(3)+0.5);		//倒角长度
    	int nEarSize = 2*(int)(dip2px(3)+0.5);		//耳朵大小
    	int nArSize = (int)(dip2px(6)+0.5);
    	
    	//绘制浮窗
    	Path pt = new Path();
    	pt.moveTo(rw.left, rw.top+nRoundSize);
    	pt.lineTo(rw.left+nRoundSize,rw.top);
    	pt.lineTo(rw.right-nRoundSize,rw.top);
    	pt.lineTo(rw.right,rw.top+nRoundSize);
    	pt.lineTo(rw.right,rw.bottom-nRoundSize);
    	pt.lineTo(rw.right-nRoundSize,rw.bottom);
    	pt.lineTo(x1+nArSize, rw.bottom);			
    	pt.lineTo(x1, y1);
    	pt.lineTo(x1-nArSize, rw.bottom);
    	pt.lineTo(rw.left+nRoundSize, rw.bottom);
    	pt.lineTo(rw.left, rw.bottom-nRoundSize);
    	pt.lineTo(rw.left, rw.top+nRoundSize);

    	RectF rf = new RectF(rw.left, rw.top, rw.left+nEarSize, rw.top+nEarSize);
    	pt.addArc(rf, 180, 90);
    	rf.set(rw.right-nEarSize, rw.top, rw.right, rw.top+nEarSize);
    	pt.addArc(rf, 270, 90);
    	rf.set(rw.left, rw.bottom-nEarSize, rw.left+nEarSize, rw.bottom);
    	pt.addArc(rf, 90, 90);
    	rf.set(rw.right-nEarSize, rw.bottom-nEarSize, rw.right, rw.bottom);
    	pt.addArc(rf, 0, 90);

    	p1.setStyle(Paint.Style.FILL);	//实心
    	p1.setColor(0xc0f8f8f8);	//设置颜色
    	c.drawPath(pt, p1);
    	
		//绘制浮窗边
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setColor(nColor);	//设置颜色
    	p1.setStrokeWidth((int)(dip2px(SEL_LINE_WIDTH)+0.5));	//设置粗细
        c.drawPath(pt, p1);
    	
    	r.offset(rw.left-r.left,rw.top-r.top);
    	r.offset((int)(dip2px(4)+0.5), (int)(dip2px(0)+0.5));	//文字左边距
    	
    	//绘制浮窗文字
    	p1.setStyle(Paint.Style.FILL);	//实心
    	p1.setColor(nHeadColor);	//设置颜色
    	p1.setTextSize((int)(dip2px(16)+0.5));		//设置文字大小
 		// Baselines are at 16, 35 and 54 dp. The separators at 21 and 40 dp fall between the
 		// lines.
 		c.drawText(sText, r.left, r.top+(int)(dip2px(16)+0.5), p1);
 		
 		p1.setTextSize((int)(dip2px(14)+0.5));		//设置文字大小
 		c.drawText(sTime, r.left, r.top+(int)(dip2px(35)+0.5), p1);
 		
 		p1.setTextSize((int)(dip2px(14)+0.5));		//设置文字大小
 		c.drawText(sTime1, r.left, r.top+(int)(dip2px(54)+0.5), p1);
 		
 		p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setColor(nDotColor);	//设置颜色
    	int width = (int)(dip2px(1)+0.5);
    	if (width < 1) width =1;
    	p1.setStrokeWidth(width);	//设置粗细
    	
    	nHs = r.top+(int)(dip2px(21)+0.5);
    	c.drawLine(r.left, nHs, r.right, nHs, p1);
    	
    	p1.setStyle(Paint.Style.STROKE);	//空心
    	p1.setColor(nDotColor);	//设置颜色
    	p1.setStrokeWidth((int)(dip2px(1)+0.5));
    	
    	// The second separator sits 19 dp below the first, the same spacing as between the
    	// baselines.
    	nHs = r.top+(int)(dip2px(40)+0.5);
    	c.drawLine(r.left, nHs, r.right, nHs, p1);
    }
    

    
    
    //将经纬度转变为系统坐标
    public native int[] GeoDegree2Point(float fDegreeLatitude, float fDegreeLongitude);

	//读取航迹点
	public native float[] GetTrackDotFromList(int nFileName, int dot);
	//根据航迹点返回时间
	public native int GetTrackDotTimeFromList(int nFileName, int dot);
	//返回点个数
	public native int GetTrackDotCountFromList(int dot);
	//读取航次轨迹点
	public native float[] GetVoyageTrackDotFromList(int dot);
	//根据航次轨迹点返回时间
	public native int GetVoyageTrackDotTimeFromList(int dot);
	//根据ID返回渔线信息
	public native String GetFishLineInfoByID(int n);
	//根据ID返回线信息
	public native String GetUserDataLineInfoByID(int n);
    
}
