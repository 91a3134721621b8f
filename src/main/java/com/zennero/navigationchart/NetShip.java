/*
 * Keeps a list of networked ship positions keyed by their m_sAndroidIMSI string, and draws each
 * ship as a marker, an optional track and a speed vector on a chart canvas. Each ship's age in
 * hours, taken from its position time, is matched against a 12-entry color set list; that match
 * decides whether the ship is drawn and in which color. Native chart code converts coordinates to
 * pixels, tests for land polygons and supplies vector end points, while every draw method shares
 * and reconfigures the one Paint held here. In a count mode, DrawNetShip also fills per-band
 * tallies that GetcountValue hands out afterwards. Tap hit tests reuse the same visibility and
 * on-screen rules as drawing.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Calendar;

public class NetShip 
{
    /**
     * Pixel bounds used by CheckInScreen and the hit tests; a point counts as on screen when 0 <=
     * x < width and 0 <= y < height.
     */
    private int m_nScreenWidth = 0;
    private int m_nScreenHeight = 0;
    
    /**
     * Drawing is skipped entirely while false, and the native land-polygon flag is only switched
     * on when this is true and ships are present.
     */
    private boolean m_showNetShip = false;
    
    /**
     * Extra scale applied to every dp size through dip2px, on top of the display density.
     */
    private float m_fZoom = (float) 1.0;
    
    private float m_fDensity;
    
    /**
     * Ship entries in insertion order; a ship updated through AppendNetShipStatus keeps its slot,
     * so hit tests return the earliest matching ship when markers overlap.
     */
    private ArrayList<NetShipStatus> m_NetShipStatusList;
    /**
     * Must hold exactly 12 age bands for GetColorFromSetList to classify anything; entries 0 to 10
     * are checked in order and entry 11 catches every older age.
     */
    private ArrayList<NetShipColorSet> m_NetShipColorSetList;
    
    /**
     * Shared by all draw methods; each one sets the style, color and stroke width it needs, but
     * the typeface set for glyph markers stays on the paint afterwards.
     */
    private Paint m_paint;
    
    /**
     * Set to 13 only by a count-mode DrawNetShip and reset to 0 at the start of every draw and by
     * SetNetShipCountType, so GetcountValue returns data only after a count-mode draw.
     */
    private int m_nShipCountSize = 0;
    /**
     * Indices 0 to 11 hold per-band counts and index 12 the total for ships actually drawn;
     * m_countValue2 holds the same layout for ships with speed above 1.
     */
    private int[] m_countValue1;
    private int[] m_countValue2;
    
    /**
     * -1 means draw only with no counting; SetNetShipCountType can set only 0 or 1, so once it has
     * been called the plain mode is not reachable again.
     */
    private int m_nNetShipCountType = -1;
    
    /**
     * m_nAuto of the selected ship, which gets a red box around its marker; -1 until
     * SetCatchNetShipAutoNo is called.
     */
    private int m_nCatchNetShipAutoNo = -1;
    
    private final Typeface mfont4;
    
    /**
     * Implemented in native code; the Java side relies on GeoDegree2Point returning at least pixel
     * x and y, and on GetNetShipVectortPoint returning either an empty array or start and end
     * pixel pairs.
     */
    public native void SetDrawLandPolyGonFlag(boolean bShow);
    public native float GetChartBasicZoom();
    public native int GetLandPolyGonBufferCount();
    public native boolean CheckPtInLandPolyGon(float x, float y);
    public native int[] GetLandPolyGonBufferData(int nindex);
    
    public native int[] GeoDegree2Point(float latitude, float longitude);
    
    public native int[] GetNetShipVectortPoint(float f_dLatitude, float f_dLongitude, float f_fSpeed, float f_fCource);
    
    /**
     * The screen size is fixed here and is not updated later, so on-screen tests use these values
     * for the object's whole life; the marker font is read from a path under filepath.
     */
    public NetShip(Context context, int nWidth, int nHeight, String filepath)
    {
         m_nScreenWidth = nWidth;
         m_nScreenHeight = nHeight;

         m_fDensity = context.getResources().getDisplayMetrics().density;
         
         m_NetShipStatusList = new ArrayList<NetShipStatus>();
         m_NetShipColorSetList = new ArrayList<NetShipColorSet>();
         
         m_paint = new Paint();
         
         m_nShipCountSize = 0;
         // Thirteen slots: twelve age bands plus the total at index 12.
         m_countValue1 = new int[13];
         m_countValue2 = new int[13];
         
         mfont4 = Typeface.createFromFile(filepath + "/ChartGIS/Graphics/ChartFont4.ttf");
    }
    
    /**
     * The native land-polygon flag ends up true only when showing is on and at least one ship is
     * stored; otherwise it is cleared.
     */
    void SetShowNetShip(boolean bShow)
    {
        m_showNetShip = bShow;
        
        if (m_showNetShip == true && GetNetShipStatusListSize() > 0){SetDrawLandPolyGonFlag(true);}
        else{SetDrawLandPolyGonFlag(false);}
    }
    
    boolean GetShowNetShip(){return m_showNetShip;}
    
    void SetNetShipZoom(float zoom){m_fZoom = zoom;}
    
    float GetNetShipZoom(){return m_fZoom;}
    
    /**
     * Converts dp to pixels with both density and zoom; for example 6 dp at density 2 and zoom 1.5
     * gives 18 px.
     */
    private float dip2px(float dip) 
    {
        return dip * m_fDensity * m_fZoom;
    }
    
    public void ClearNetShipStatusList()
    {
        m_NetShipStatusList.clear();
        
        // Once the list is empty there are no ships to draw, so the native land-polygon drawing is
        // turned off as well.
        SetDrawLandPolyGonFlag(false);
    }
    
    public int GetNetShipStatusListSize()
    {
        return m_NetShipStatusList.size();
    }
    
    /**
     * An index past the end yields a fresh placeholder with m_nType set to -1 rather than null, so
     * callers check m_nType to detect a miss.
     */
    public NetShipStatus GetNetShipStatusInList(int nIndex)
    {
        NetShipStatus netShipStatus;
        if(nIndex >= m_NetShipStatusList.size()) 
        {
            netShipStatus = new NetShipStatus();
            netShipStatus.m_nType = (int)-1;
            return netShipStatus;
        }
        netShipStatus = m_NetShipStatusList.get(nIndex);
        return netShipStatus;
    }
    
    /**
     * Appends to the caller's list without clearing it, adding only ships whose age band is marked
     * as shown (flag 1); it returns true in every case.
     */
    public boolean GetNetShipStatusList(ArrayList<NetShipStatus> netShipStatusList)
    {
    	int[] nRGB;
    	
        for(int i=0; i< m_NetShipStatusList.size(); i++) 
        {
            NetShipStatus netShipStatus  = m_NetShipStatusList.get(i);
            
            nRGB = GetColorFromSetList(netShipStatus.m_tPosTime);
            int bDrawShip = nRGB[0];
            
            if(bDrawShip > 0)
            {
                netShipStatusList.add(netShipStatus);
            }
        }
        return true;
    }
    
    /**
     * Any nonzero argument selects mode 1 and zero selects mode 0, and the stored counts are
     * invalidated until the next DrawNetShip.
     */
    public void SetNetShipCountType(int nNetShipCountType){m_nNetShipCountType = 0; if(nNetShipCountType != 0){m_nNetShipCountType =1;}m_nShipCountSize = 0;}
    public int GetNetShipCountType(){return m_nNetShipCountType;}

    /**
     * Both output arrays need room for 13 ints; they are filled and 13 is returned only after a
     * count-mode draw, and otherwise 0 comes back and the arrays stay untouched.
     */
    public int GetcountValue(int countvalueArray[], int nIndex[])
    {
        if (m_nShipCountSize != 13)return 0;
        for (int i = 0; i < 13; i++)
        {
            countvalueArray[i] = m_countValue1[i];
            nIndex[i] = m_countValue2[i];
        }
        return m_nShipCountSize;
    }
    
    /**
     * Matches on m_sAndroidIMSI: a known ship is replaced in its existing slot and false is
     * returned, while a new ship is appended and true is returned. Stored entries are fresh
     * objects filled by SetNetShipStatus, not the caller's instance.
     */
    public boolean AppendNetShipStatus(NetShipStatus netShipStatus_Append) 
    {
        boolean bExist = false;
        
        int nAutoNo = 0;
        
        NetShipStatus netShipStatus = new NetShipStatus();
        netShipStatus.SetNetShipStatus(netShipStatus_Append);
        
        NetShipStatus netShipStatus_Drop;
        for(int i=0; i< m_NetShipStatusList.size(); i++) 
        {
            netShipStatus_Drop  = m_NetShipStatusList.get(i);
            if(netShipStatus_Drop.m_sAndroidIMSI.compareTo(netShipStatus_Append.m_sAndroidIMSI)==0)
            {
                bExist = true; nAutoNo = i; 
                
                // The incoming status carries no track, so the existing track flag and list are
                // carried over; without this, each position update would drop a track loaded
                // earlier.
                netShipStatus.m_bTrack = netShipStatus_Drop.m_bTrack;
                netShipStatus.m_TrackShipStatusList  = netShipStatus_Drop.m_TrackShipStatusList;
                break;
            }
        }
        if(bExist == true) 
        {
            m_NetShipStatusList.set(nAutoNo, netShipStatus);
            return false;
        }
        m_NetShipStatusList.add(netShipStatus); 
          
        return true;
    } 
    
    /**
     * Ships are merged one by one through AppendNetShipStatus; the land flag is only switched on
     * here, never off, because after appending the list cannot have shrunk.
     */
    public void AppendNetShipStatusList(ArrayList<NetShipStatus> netShipStatusList)
    {
        NetShipStatus netShipStatus;

        for(int i=0; i< netShipStatusList.size(); i++) 
        {
            netShipStatus  = netShipStatusList.get(i);
            AppendNetShipStatus(netShipStatus);
        }
        
        if(m_showNetShip == true && GetNetShipStatusListSize() > 0)
		{
			SetDrawLandPolyGonFlag(true);
		}
    }
    
    /**
     * Linear search on m_nAuto; the first match wins, and a miss returns a placeholder with
     * m_nType -1.
     */
    public NetShipStatus GetNetShipStatusByAutoNo(int nAutoNo)
    {
        NetShipStatus netShipStatus_Get;
        for(int i=0; i< m_NetShipStatusList.size(); i++) 
        {
            netShipStatus_Get  = m_NetShipStatusList.get(i);
            if(netShipStatus_Get.m_nAuto == nAutoNo) 
            {
                return netShipStatus_Get;
            }
        }
        netShipStatus_Get = new NetShipStatus();
        netShipStatus_Get.m_nType = (int)-1;
        return netShipStatus_Get;
    }
    
    public NetShipStatus GetNetShipStatusByIMSI(String sIMSI)
    {
        NetShipStatus netShipStatus_Get;
        
        for(int i=0; i< m_NetShipStatusList.size(); i++) 
        {
            netShipStatus_Get  = m_NetShipStatusList.get(i);
            if(netShipStatus_Get.m_sAndroidIMSI.compareTo(sIMSI) == 0) 
            {
                return netShipStatus_Get;
            }
        }
        netShipStatus_Get = new NetShipStatus();
        netShipStatus_Get.m_nType = (int)-1;
        return netShipStatus_Get;
    }
    
    /**
     * Copies each entry through the NetShipColorSet constructor, so later changes to the caller's
     * objects do not affect the stored bands.
     */
    public void SetNetShipColorSetList(ArrayList<NetShipColorSet> netShipColorStatusList)
    {
        m_NetShipColorSetList.clear();
        
        for(int i=0; i< netShipColorStatusList.size(); i++) 
        {
            NetShipColorSet netShipColorStatus  = (NetShipColorSet)netShipColorStatusList.get(i);
            NetShipColorSet netShipColorStatus_New = new NetShipColorSet(netShipColorStatus.m_nIndex, netShipColorStatus.m_bShowCheck, netShipColorStatus.m_nBeforeHours, netShipColorStatus.m_nColor);
            m_NetShipColorSetList.add(netShipColorStatus_New);
        }
    }
    
    /**
     * Clears the caller's list and fills it with copies, so editing the result does not change the
     * stored bands until it is passed back in.
     */
    public void GetNetShipColorSetList(ArrayList<NetShipColorSet> netShipColorStatusList)
    {
        netShipColorStatusList.clear();
        for(int i=0; i< m_NetShipColorSetList.size(); i++) 
        {
            NetShipColorSet netShipColorStatus  = (NetShipColorSet)m_NetShipColorSetList.get(i);
            NetShipColorSet netShipColorStatus_New = new NetShipColorSet(netShipColorStatus.m_nIndex, netShipColorStatus.m_bShowCheck, netShipColorStatus.m_nBeforeHours, netShipColorStatus.m_nColor);
            netShipColorStatusList.add(netShipColorStatus_New);
        }
    }
    
    /**
     * Only indices 0 to 11 are accepted; the list must already hold an entry at that index for
     * ArrayList.set, and the object itself is stored, not a copy.
     */
    public void SetNetShipColorSet(NetShipColorSet netShipColorSet)
    {
        if (netShipColorSet.m_nIndex < 0 || netShipColorSet.m_nIndex >= 12) return;
        m_NetShipColorSetList.set(netShipColorSet.m_nIndex, netShipColorSet);
    }
    
    // Returns {show flag (-1 none, 0 hidden, 1 shown), age band index, color} for the age of the position time
    int[] GetColorFromSetList(int timestmp)
    {
        int[] nRGB = new int[3];
        nRGB[0] = (int)-1;
        if (timestmp <= 0)
        {
            return nRGB;
        }
        
        if(m_NetShipColorSetList.size() != 12) return nRGB;
        
        Calendar c = Calendar.getInstance();
        
        long tm = c.getTimeInMillis();
        NetShipColorSet netShipColorSet = null;
        
        c.setTimeInMillis(timestmp * (long) 1000);
        long tm0 = c.getTimeInMillis();
        
        // Age in whole hours, truncated; a position 5 h 59 min old gives 5.
        int nTimeBorder_Before = (int)((tm - tm0) / 3600L / 1000L);
        
        if(nTimeBorder_Before < 0)
        {
            return nRGB;
        }
        
        // Only entries 0 to 10 are compared here. With thresholds 1, 3, 6 and an age of 5 h,
        // entries 0 and 1 fail and entry 2 matches, returning band 2 with its color and a flag of
        // 1 or 0 depending on m_bShowCheck.
        for(int j=0; j< m_NetShipColorSetList.size()-1; j++)
        {
            netShipColorSet = m_NetShipColorSetList.get(j);
            if (nTimeBorder_Before <= netShipColorSet.m_nBeforeHours)
            {
                if(netShipColorSet.m_bShowCheck)
                {
                    nRGB[0] = (int)1;
                    nRGB[1] = j;
                    nRGB[2] = netShipColorSet.m_nColor;
                    return nRGB;
                }
                else 
                {
                    nRGB[0] = (int)0;
                    nRGB[1] = j;
                    nRGB[2] = netShipColorSet.m_nColor;
                    return nRGB;
                }
            }
        }
        
        // No threshold covered the age, so the last band is used whatever its own m_nBeforeHours
        // holds.
        netShipColorSet = m_NetShipColorSetList.get(11);
        if(netShipColorSet.m_bShowCheck)
        {
            nRGB[0] = (int)1;
            nRGB[1] = (int)11;
            nRGB[2] = netShipColorSet.m_nColor;
        }
        else 
        {
            nRGB[0] = (int)0;
            nRGB[1] = (int)11;
            nRGB[2] = netShipColorSet.m_nColor;
        }
        return nRGB;
    }
    
    private boolean CheckInScreen(int nPixX, int nPixY)
    {
        if(nPixX < 0) return false;
        if(nPixX >= m_nScreenWidth) return false;
        if(nPixY < 0) return false;
        if(nPixY >= m_nScreenHeight) return false;
        return true;
    }
    
    /**
     * nPoints holds interleaved x,y pairs, nSize of them, and the path is closed back to the first
     * point. The color int is read with red in the low byte, so 0x80FF gives red 255, green 128
     * and blue 0, always at full alpha.
     */
    void DrawPloygon(Canvas canvas, Paint paint, int nColor, int[] nPoints, int nSize)
    {
        int alpha = 255;
        int red = nColor & 0xFF;
        int green = (nColor & 0xFF00) >> 8;
        int blue = (nColor & 0xFF0000) >> 16;

        paint.setARGB(alpha, red,  green,  blue);
        paint.setStyle(Paint.Style.FILL);
        
        Path path = new Path();
        path.moveTo(nPoints[0], nPoints[1]);
        
        for(int  i = 1 ; i< nSize ; i++)
        {  
            path.lineTo(nPoints[2*i], nPoints[2*i+1] );
        }   
        path.lineTo(nPoints[0], nPoints[1]);
        canvas.drawPath(path, paint);
    }
    
    /**
     * nNumPerSec gives the point count of each of nSection rings packed one after another in
     * nPoints. The rings are XOR-combined, so a ring inside another becomes a hole, and the canvas
     * is filled through that clip; save and restore keep the clip from affecting later drawing.
     */
    void DrawPolyPloygon(Canvas canvas, Paint paint, int nColor, int[] nPoints, int[] nNumPerSec, int nSection)
    {
        if(nSection <= 0)
        {
            return;
        }
        canvas.save();

        int alpha = 255;
        int red = nColor & 0xFF;
        int green = (nColor & 0xFF00) >> 8;
        int blue = (nColor & 0xFF0000) >> 16;

        paint.setStyle(Paint.Style.FILL);
        Path clippath[] = new Path[nSection];for(int s = 0 ; s< nSection ; s++){clippath[s] = new Path();}
        int ncNum = 0;
        int nOffset = 0;
        for (int s = 0; s< nSection; s++)
        {
            int nNumCurrent = nNumPerSec[s];
            // An empty section has no points in nPoints, so skipping it without moving nOffset
            // keeps later sections aligned.
            if (nNumCurrent == 0)
            {
                continue;
            }
            
            if (s == 0)
            {
                clippath[ncNum].moveTo(nPoints[0], nPoints[1]);
                for (int n = 1; n < nNumCurrent; n++)
                {
                    clippath[ncNum].lineTo(nPoints[2*n], nPoints[2*n+1]);
                }
                clippath[ncNum].moveTo(nPoints[0], nPoints[1]);
                nOffset += nNumCurrent * 2;
                ncNum++;
            }
            else
            {   
                clippath[ncNum].moveTo(nPoints[0 + nOffset], nPoints[1+nOffset]);
                for (int n = 1; n < nNumCurrent ; n++)
                {
                    clippath[ncNum].lineTo(nPoints[n*2 + nOffset], nPoints[n*2+1 + nOffset]);
                }
                clippath[ncNum].lineTo(nPoints[nOffset], nPoints[nOffset+1]);
                nOffset += nNumCurrent * 2;
                ncNum++;
            }
        }
        
        // When every section was empty there is no clip to apply, and the saved canvas state still
        // has to be restored.
        if(!(ncNum > 0))
        {
            canvas.restore();
            return;
        }
        
        for(int nClip=1; nClip < ncNum; nClip++)
        {
            clippath[0].op(clippath[nClip], Path.Op.XOR);
        }
        canvas.clipPath(clippath[0]);
        canvas.drawARGB( alpha, red,  green,  blue);               
        canvas.restore();
    }
    
    /**
     * Each native buffer is laid out as: slot 0 nonzero if drawable, slot 2 part count, slot 3
     * point count, then either the x,y pairs straight away (no parts) or the per-part point counts
     * followed by the pairs.
     */
    private void DrawLandPolyGanBuffer(Canvas canvas)
    {
        int nCountBuffer = GetLandPolyGonBufferCount();
        if(nCountBuffer <= 0) return;
            
        for(int i=0; i< nCountBuffer; i++) 
        {
            int[] nPolyGonBuffer = GetLandPolyGonBufferData(i);
            
            if(nPolyGonBuffer[0] == (int)0) continue; 
        
            int nnParts = nPolyGonBuffer[2];
            int nnPoints = nPolyGonBuffer[3];
            
            if (nnParts == 0)
            {
                int[] Points = new int[nnPoints*2];
                for (int j = 0; j < nnPoints; j++)
                {
                    Points[j*2 + 0] = nPolyGonBuffer[4+j*2+0];
                    Points[j*2 + 1] = nPolyGonBuffer[4+j*2+1];
                }
                DrawPloygon(canvas, m_paint, 0x80FF, Points, nnPoints );
            }
            else
            {
                int[] nNumPerSec = new int[nnParts];
                int[] Points = new int[nnPoints*2];
                for (int j = 0; j < nnParts; j++)
                {
                    nNumPerSec[j] = nPolyGonBuffer[4+j];
                }
                
                // The point pairs start right after the 4 header slots and the nnParts count
                // slots; with 2 parts the first x sits at index 6.
                int nOffset = 4 + nnParts;
                
                for (int j = 0; j < nnPoints; j++)
                {
                    Points[j*2 + 0] = nPolyGonBuffer[nOffset+j*2 + 0];
                    Points[j*2 + 1] = nPolyGonBuffer[nOffset+j*2 + 1];
                }
                DrawPolyPloygon(canvas, m_paint, 0x80FF, Points, nNumPerSec, nnParts);
            }
        }
    }
    
    /**
     * The counts are invalidated first, so a draw that returns early because showing is off leaves
     * GetcountValue returning 0.
     */
    public void DrawNetShip(Canvas canvas)
    {
        m_nShipCountSize = 0;
        if(m_showNetShip == false)return;
        
        if (m_nNetShipCountType < 0)
        {
            for(int i=0; i< m_NetShipStatusList.size(); i++) 
            {
                NetShipStatus netShipStatus = m_NetShipStatusList.get(i);
                int nAutoNo = netShipStatus.m_nAuto;
                
                int nIndex_Current = -1;
                int nColor_Current = -1;
                
                int bDrawShip = 1;

                int[] nRGB;
                    
                nRGB = GetColorFromSetList(netShipStatus.m_tPosTime);
                bDrawShip = nRGB[0];
                nIndex_Current = nRGB[1];
                nColor_Current = nRGB[2];
                
                if (bDrawShip <= 0) continue; 

                // Tracks are drawn before the on-screen test, so a ship whose own position is off
                // screen can still show its track.
                if (netShipStatus.m_bTrack)
                {
                    DrawNetShipTrack(canvas, netShipStatus.m_TrackShipStatusList, nColor_Current);
                }
                
                int[] PixPoints = GeoDegree2Point(netShipStatus.m_fLatitude, netShipStatus.m_fLongitude);
                if(CheckInScreen(PixPoints[0] , PixPoints[1])==false)continue;
                
                float fcurse0 = (float)0.0;
                // Ships moving faster than 1 get their course-rotated marker and a speed vector;
                // slower ships are drawn with course 0 and no vector.
                if(netShipStatus.m_fSpeed > (float)1.0){DrawNetShipMark(canvas, nAutoNo, PixPoints[0] , PixPoints[1], netShipStatus.m_fCourse, nColor_Current);DrawNetShipVectot(canvas, netShipStatus, nColor_Current);}
                else{DrawNetShipMark(canvas, nAutoNo, PixPoints[0] , PixPoints[1], fcurse0, nColor_Current);}
            }
        }
        else
        {
            for (int j=0; j < 13; j++)
            {
                m_countValue1[j] = 0;
                m_countValue2[j] = 0;
            }
            
            if(m_nNetShipCountType == 0)
            {
                for(int i=0; i< m_NetShipStatusList.size(); i++) 
                {
                    NetShipStatus netShipStatus = m_NetShipStatusList.get(i);
                    int nAutoNo = netShipStatus.m_nAuto;
                    
                    int nIndex_Current = -1;
                    int nColor_Current = -1;
                    
                    int bDrawShip = 1;

                    int[] nRGB;
                        
                    nRGB = GetColorFromSetList(netShipStatus.m_tPosTime);
                    bDrawShip = nRGB[0];
                    nIndex_Current = nRGB[1];
                    nColor_Current = nRGB[2];
                    
                    // Unlike the plain mode, ships in hidden bands (flag 0) pass here: they are
                    // counted but not drawn, although their tracks are still drawn.
                    if (bDrawShip < 0) continue; 

                    if (netShipStatus.m_bTrack)
                    {
                        DrawNetShipTrack(canvas, netShipStatus.m_TrackShipStatusList, nColor_Current);
                    }
                    
                    int[] PixPoints = GeoDegree2Point(netShipStatus.m_fLatitude, netShipStatus.m_fLongitude);
                    if(CheckInScreen(PixPoints[0] , PixPoints[1])==false)continue;
                    // Mode 0 counts only ships on screen; the band slot counts both shown and
                    // hidden ones, while slot 12 counts only those actually drawn.
                    m_countValue1[nIndex_Current]++;
                    
                    if (bDrawShip == 1)
                    {
                        float fcurse0 = (float)0.0;
                        if(netShipStatus.m_fSpeed > (float)1.0){DrawNetShipMark(canvas, nAutoNo, PixPoints[0] , PixPoints[1], netShipStatus.m_fCourse, nColor_Current);DrawNetShipVectot(canvas, netShipStatus, nColor_Current);m_countValue2[nIndex_Current]++;m_countValue2[12]++;}
                        else{DrawNetShipMark(canvas, nAutoNo, PixPoints[0] , PixPoints[1], fcurse0, nColor_Current);}
                        m_countValue1[12]++;
                    }
                    else if(netShipStatus.m_fSpeed > (float)1.0)
                    {
                        m_countValue2[nIndex_Current]++;
                    }
                }
                // Marks the arrays as complete so GetcountValue will hand them out.
                m_nShipCountSize = 13;
            }
            else if(m_nNetShipCountType == 1)
            {
                for(int i=0; i< m_NetShipStatusList.size(); i++) 
                {
                    NetShipStatus netShipStatus = m_NetShipStatusList.get(i);
                    int nAutoNo = netShipStatus.m_nAuto;
                    
                    int nIndex_Current = -1;
                    int nColor_Current = -1;
                    
                    int bDrawShip = 1;

                    int[] nRGB;
                    
                    nRGB = GetColorFromSetList(netShipStatus.m_tPosTime);
                    bDrawShip = nRGB[0];
                    nIndex_Current = nRGB[1];
                    nColor_Current = nRGB[2];
                    
                    if (bDrawShip < 0) continue; 

                    if (netShipStatus.m_bTrack)
                    {
                        DrawNetShipTrack(canvas, netShipStatus.m_TrackShipStatusList, nColor_Current);
                    }
                    
                    int[] PixPoints = GeoDegree2Point(netShipStatus.m_fLatitude, netShipStatus.m_fLongitude);
                    if(CheckInScreen(PixPoints[0] , PixPoints[1]))
                    {
                        m_countValue1[nIndex_Current]++;
                        
                        if (bDrawShip == 1)
                        {
                            float fcurse0 = (float)0.0;
                            if(netShipStatus.m_fSpeed > (float)1.0){DrawNetShipMark(canvas, nAutoNo, PixPoints[0] , PixPoints[1], netShipStatus.m_fCourse, nColor_Current);DrawNetShipVectot(canvas, netShipStatus, nColor_Current);m_countValue2[nIndex_Current]++;m_countValue2[12]++;}
                            else{DrawNetShipMark(canvas, nAutoNo, PixPoints[0] , PixPoints[1], fcurse0, nColor_Current);}
                            m_countValue1[12]++;
                        }
                        else if(netShipStatus.m_fSpeed > (float)1.0)
                        {
                            m_countValue2[nIndex_Current]++;
                        }
                    }
                    else 
                    { 
                        // Mode 1 also counts ships off screen, using the same rules as for
                        // on-screen ones but without drawing anything.
                        m_countValue1[nIndex_Current]++; 
                        if(bDrawShip == 1)
                        {
                            if(netShipStatus.m_fSpeed > (float)1.0){m_countValue2[nIndex_Current]++;m_countValue2[12]++;}
                            m_countValue1[12]++; 
                        }
                        else if(netShipStatus.m_fSpeed > (float)1.0){m_countValue2[nIndex_Current]++;}
                    }
                }
                m_nShipCountSize = 13;
            }
        }
    }
    
    /**
     * Over land the ship becomes a small filled triangle; elsewhere a glyph from the chart font is
     * drawn, with one glyph for courses below 180 and another for the rest. The return value is
     * true in every case.
     */
    public boolean DrawNetShipMark(Canvas canvas, int nAutoNo, int x, int y, float cource, int nColor)
    {
        Path p;
        String sShipSign;
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(nColor);
        
        if(CheckPtInLandPolyGon((float)x,(float)y))
        {
            float r = dip2px(6);
            // r is the distance from the center to each corner and w is half the base of an
            // equilateral triangle; at density 2 and zoom 1, r is 12 px and w about 10.39 px.
            float w = 1.7321F*r/2;
            
            p = new Path();
            p.moveTo((float)x, (float)(y-r));
            p.lineTo((float)(x+w), (float)(y+(r/2)));
            p.lineTo((float)(x-w), (float)(y+(r/2)));
            p.lineTo((float)x, (float)(y-r));
            
            canvas.drawPath(p, m_paint);
            
            // The selected ship gets a red box padded 2 dp around the triangle, with a stroke of
            // 1.5 dp rounded to whole pixels.
            if(nAutoNo == m_nCatchNetShipAutoNo)
            {
                float fl = (float)1.5;
                
                float left = (float)((x-w) - dip2px(2));
                float top = (float)((y-r) - dip2px(2));
                float right = (float)((x+w) + dip2px(2));
                float bottom  = (float)((y+(r/2))+dip2px(2));
                
                m_paint.setStyle(Paint.Style.STROKE);
                m_paint.setColor(0xFFFF0000);
                int ncc= (int)(dip2px(fl)+0.5);
                m_paint.setStrokeWidth(ncc);
                Rect rect = new Rect((int)left, (int)top, (int)right, (int)bottom);       
                canvas.drawRect(rect, m_paint);
            }
        }
        else
        {
            if(cource < (float)180.0){sShipSign = new String() + (char)66;}
            else {sShipSign = new String() + (char)34;}
            
            m_paint.setTypeface(mfont4);
            
            float fMarkSize = dip2px(32);
            
            m_paint.setTextSize(fMarkSize);
            
            float w = m_paint.measureText(sShipSign);
            // Centers the glyph horizontally on x with a small shift of w/48, and puts the
            // baseline one eighth of the text size below y.
            float text_X = (float)(x-w/2) + w/48;
            float text_Y = (float)(y+fMarkSize/8);
            
            canvas.drawText(sShipSign, text_X, text_Y, m_paint);
            
            // The selection box spans from 2 dp under the baseline to the text size plus 2 dp
            // above it, and is 4 dp wider than the glyph.
            if(nAutoNo == m_nCatchNetShipAutoNo)
            {
                float fl = (float)1.5;
                
                float left = (float)((text_X) - dip2px(2));
                float top = (float)((text_Y) + dip2px(2));
                float right = (float)(left+w + dip2px(4));
                float bottom  = (float)(top - fMarkSize -dip2px(4));
                
                m_paint.setStyle(Paint.Style.STROKE);
                m_paint.setColor(0xFFFF0000);
                int ncc= (int)(dip2px(fl)+0.5);
                m_paint.setStrokeWidth(ncc);
                Rect rect = new Rect((int)left, (int)top, (int)right, (int)bottom);       
                canvas.drawRect(rect, m_paint);
            }
        }
        return true;
    }
    
    /**
     * A null or empty track draws nothing. Every point on screen gets a 3 dp dot, and each pair of
     * consecutive points is joined by a 3 dp line even when the ends lie off screen.
     */
    public void DrawNetShipTrack(Canvas canvas, ArrayList<ShipStatus> shipStatusList, int nColor)  
    {
        if(shipStatusList == null) return;
        int nSize = shipStatusList.size();
        if(nSize <=0)return;
        
        float fl = (float)3.0;
        int linewidth = (int)(dip2px(fl)+0.5);
        float fr = (float)3.0;
        int pointlinr = (int)(dip2px(fr)+0.5);
        
        m_paint.setStrokeWidth(linewidth);
        // Clears every alpha bit except the top one, so an opaque 0xFFRRGGBB becomes the
        // half-transparent 0x80RRGGBB.
        int aColor = nColor & 0x80ffffff;
        m_paint.setColor(aColor);
        
        ShipStatus shipStatus;
        
        int m_startPointX, m_startPointY;
        shipStatus = shipStatusList.get(0);
        int[] PixPoints = GeoDegree2Point(shipStatus.fLatitude, shipStatus.fLongitude);
        m_startPointX = PixPoints[0];
        m_startPointY = PixPoints[1];
        if(CheckInScreen(m_startPointX , m_startPointY))
        {
            m_paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(m_startPointX, m_startPointY, pointlinr, m_paint);
        }
        
        for(int i = 1 ; i <nSize ; i++){
            shipStatus = shipStatusList.get(i);
            PixPoints = GeoDegree2Point(shipStatus.fLatitude, shipStatus.fLongitude);
            if(CheckInScreen(PixPoints[0] , PixPoints[1]))
            {
                m_paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(PixPoints[0], PixPoints[1], pointlinr, m_paint);
            }
            
            m_paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(m_startPointX, m_startPointY, PixPoints[0], PixPoints[1], m_paint);
            m_startPointX = PixPoints[0];
            m_startPointY = PixPoints[1];
        }
    }
    
    /**
     * The native call returns start x,y and end x,y; an empty array means no vector. A 2 dp dot
     * marks the end, and a 1 dp line joins it to the start.
     */
    public void DrawNetShipVectot(Canvas canvas, NetShipStatus stt, int nColor){
        float tmp = (float)1.0;
        int linewidth = (int)(dip2px(tmp)+0.5);
        float fr = (float)2.0;
        int pointlines = (int)(dip2px(fr)+0.5);
        
        int[] PixPointsVectots = GetNetShipVectortPoint(stt.m_fLatitude, stt.m_fLongitude, stt.m_fSpeed, stt.m_fCourse);
        if(PixPointsVectots.length <= 0) return;
        
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(nColor);
        canvas.drawCircle(PixPointsVectots[2], PixPointsVectots[3], pointlines, m_paint);    
        
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(linewidth);
        canvas.drawLine(PixPointsVectots[0], PixPointsVectots[1], PixPointsVectots[2], PixPointsVectots[3], m_paint); 
    }
    
    /**
     * Returns m_nAuto of the first shown, on-screen ship whose marker center lies less than r
     * pixels from the tap point, or -1 when none does; list order decides between overlapping
     * ships.
     */
    public int CheckInNetShipStatusList(int nPixX, int nPixY, float r)
    {
        for(int i = 0 ; i < m_NetShipStatusList.size() ; i++)
        {
            NetShipStatus  netShipStatus = (NetShipStatus)m_NetShipStatusList.get(i);
            int nAutoNo = netShipStatus.m_nAuto;
            
            int bDrawShip = 1;

            int[] nRGB;
            nRGB = GetColorFromSetList(netShipStatus.m_tPosTime);
            bDrawShip = nRGB[0];
            if (bDrawShip <= 0) continue; 

            int[] PixPoints = GeoDegree2Point(netShipStatus.m_fLatitude, netShipStatus.m_fLongitude);
            
            if(PixPoints[0] < 0 || PixPoints[0] >= m_nScreenWidth || PixPoints[1] < 0 || PixPoints[1] >= m_nScreenHeight) continue;
            
            double d = Math.sqrt((double)((PixPoints[0]-nPixX)*(PixPoints[0]-nPixX)+(PixPoints[1]-nPixY)*(PixPoints[1]-nPixY)));
            if(d < (double)r){return nAutoNo;}
        }
        return -1;
    }
    
    /**
     * nn needs at least two slots. On a hit nn[0] receives the ship's m_nAuto and nn[1] the track
     * point index and true is returned; on a miss nn[0] is -1 and nn[1] is left untouched.
     */
    public boolean CheckInNetShipTrackList(int nPixX, int nPixY, int[] nn, float r)
    {
        nn[0] = -1;
        
        for(int i = 0 ; i < m_NetShipStatusList.size() ; i++)
        {
            NetShipStatus  netShipStatus = (NetShipStatus)m_NetShipStatusList.get(i);
            
            int nAutoNo = netShipStatus.m_nAuto;
            
            int bDrawShip = 1;

            int[] nRGB;
            nRGB = GetColorFromSetList(netShipStatus.m_tPosTime);
            bDrawShip = nRGB[0];
            
            if (bDrawShip <= 0) continue; 

            if (!netShipStatus.m_bTrack) continue;

            for(int j = 0 ; j < netShipStatus.m_TrackShipStatusList.size() ; j++)
            {
                ShipStatus shipStatus = netShipStatus.m_TrackShipStatusList.get(j);
                
                int[] PixPoints = GeoDegree2Point(shipStatus.fLatitude, shipStatus.fLongitude);
                
                if(PixPoints[0] < 0 || PixPoints[0] >= m_nScreenWidth || PixPoints[1] < 0 || PixPoints[1] >= m_nScreenHeight) continue;
            
                double d = Math.sqrt((double)((PixPoints[0]-nPixX)*(PixPoints[0]-nPixX)+(PixPoints[1]-nPixY)*(PixPoints[1]-nPixY)));
                if(d < (double)r)
                {
                    nn[0] = nAutoNo;
                    nn[1] = j;
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * An empty list is ignored. Otherwise the first ship with the given m_sAndroidIMSI gets track
     * drawing switched on and a new list holding the same point objects, replacing any earlier
     * track.
     */
    public void AppendNetTrackDotList(String sShipIMSI, ArrayList <ShipStatus> shipStatusList)
    {
        if(shipStatusList.size() <= 0) return;
        
        for(int i = 0 ; i < m_NetShipStatusList.size() ; i++)
        {
            NetShipStatus  netShipStatus = (NetShipStatus)m_NetShipStatusList.get(i);
            
            if(netShipStatus.m_sAndroidIMSI.compareTo(sShipIMSI) == 0)
            {
                netShipStatus.m_bTrack = true;
                netShipStatus.m_TrackShipStatusList = new ArrayList <ShipStatus>();
                for(int j = 0 ; j < shipStatusList.size() ; j++)
                {
                    ShipStatus shipStatus = (ShipStatus)shipStatusList.get(j);
                    
                    netShipStatus.m_TrackShipStatusList.add(shipStatus);
                }
                m_NetShipStatusList.set(i, netShipStatus);
                return;
            }
        }
    }
    
    /**
     * Negative numbers are ignored; otherwise the first ship with that m_nAuto loses its track,
     * and both the flag and the list are reset.
     */
    public void RemoveNetTrackListByAutoNo(int nAutoNo)
    {
        if(nAutoNo < 0) return;
        
        for(int i = 0 ; i < m_NetShipStatusList.size() ; i++)
        {
            NetShipStatus  netShipStatus = (NetShipStatus)m_NetShipStatusList.get(i);
            
            if(netShipStatus.m_nAuto == nAutoNo)
            {
                netShipStatus.m_bTrack = false;
                netShipStatus.m_TrackShipStatusList = null;
                return;
            }
        }
    }
    
    /**
     * The stored number is compared against m_nAuto in DrawNetShipMark to decide which marker gets
     * the red selection box.
     */
    public void SetCatchNetShipAutoNo(int nAutoNo){m_nCatchNetShipAutoNo = nAutoNo;};
}
