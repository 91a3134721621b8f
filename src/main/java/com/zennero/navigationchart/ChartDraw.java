/*
 * Renders nautical chart layers onto an Android Canvas from geometry and style records that the
 * native methods declared at the end of the class supply. Most draw methods take a map index, ask
 * native code for a count, and fetch int arrays per item. Each array holds x,y screen-coordinate
 * pairs or numbered attribute slots, and slot 0 usually holds a type code that picks the drawing
 * branch. Colours in these records pack red in the low byte, green in the next byte and blue in
 * the third, so 0x0000FF is pure red. The dash, tick and dot styles for chart type 2 share
 * m_NewPointF, m_NewIndex, tmp_dx and tmp_dy: GetPointArray fills the lists and
 * GetSubVertLineDegree reads them, so one instance must not draw from two threads at once. Boolean
 * fields, set through the setters, decide which ship, track, measurement and fish-area overlays
 * are drawn.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds the screen size, display density and three typefaces used for scaling and glyph drawing;
 * all chart data stays on the native side and is fetched afresh on each draw call.
 */
public class ChartDraw {

    /**
     * Geographic position of the measurement mark, stored by SetMeasurePos as latitude and
     * longitude and turned back into screen pixels on every DrawMeasurePos call.
     */
    float m_fMeasurePosLatitude;
    float m_fMeasurePosLongitude;
    /**
     * Unit direction of the resampled line near the current sample, written by
     * GetSubVertLineDegree and read right after it by DrawSubVerticalLine_NewMVCF; the values are
     * only valid when that call returned true.
     */
    private float tmp_dx, tmp_dy;
    /**
     * Degrees per radian and radians per degree, used by GetLineAngle, DrawArrow, DrawSymbol,
     * NewTextSubLine_NewMVCF and DrawFishArea.
     */
    private final double RtoD=57.2957795130823;
    private final double DtoR=0.0174532925199433;
    /**
     * Scratch lists rebuilt by each chart-type-2 dash or tick draw. m_NewPointF holds every
     * resampled point plus the original vertices between samples, and each entry of m_NewIndex
     * stores in x the m_NewPointF position of one evenly spaced sample; y is never set.
     */
    private ArrayList<PointF> m_NewPointF;
    private ArrayList<Point> m_NewIndex;
    boolean m_DrawChartIndex=false;
    boolean m_DrawChartAreaIndex=false;

    /**
     * Gates DrawCurShipTrack and DrawCurShipLastTrack; SetShowTrack also passes the value to
     * native code.
     */
    private boolean m_bShowCurTrack=true;
    /**
     * Gates DrawLocalShipMark and DrawLocalShipVectot.
     */
    public boolean m_bShowLocalShipMark=true;
    /**
     * File times that DrawOldShipTrack compares with each open track's infile[1] to pick highlight
     * colours; -1 until a setter stores a value.
     */
    private int m_nCheckTrackFileTime=-1;
    private int m_nCheckTrack2CourseFileTime=-1;

    /**
     * m_bMeasurePosition marks measurement mode and m_bCreateMeasurePos records that a point has
     * been stored; StartMeasurePosWork clears the second flag every time it runs.
     */
    private boolean m_bMeasurePosition=false;
    private boolean m_bCreateMeasurePos=false;
    boolean m_bSimulateFirstShipPos=false;
    /**
     * Set by SetVoyageTrack and checked first in DrawVoyageTrack.
     */
    private boolean m_bVoyageTrack=false;

    /**
     * Local show flags for the fish area (line index 1) and the submarine obstacle layer (line
     * index 6); the other fish-line flags are kept in native code.
     */
    private boolean m_bFishAreaShow=false;
    private boolean m_bFishSubmarineObstacle=false;
    private int m_nCheckNetShipAutoNo=-1;
    Context nowcontext;
    /**
     * Screen size in pixels; DrawLatLongFrame uses it to bound grid lines, and
     * SetScreenWidthHeight keeps it in step with native code.
     */
    private int m_ScreenWidth,m_ScreenHeight;
    /**
     * Pixels per dp from the display metrics, the factor that dip2px applies.
     */
    private float m_fDensity;
    /**
     * mfont1 draws pattern and danger glyphs and is the default symbol font, mfont2 is the
     * alternative selected by font code 2 or by pAttr[6] not equal to 1, and only DrawSymbol uses
     * mfont4, when the font code is 4.
     */
    private final Typeface mfont1,mfont2,mfont4;

    /**
     * Reads the three typefaces from fixed paths under pathroot, so those font files must exist
     * before construction; the screen size given here is used until SetScreenWidthHeight replaces
     * it.
     */
    public ChartDraw(Context context, int nWidth, int nHeight, String pathroot) {
        nowcontext=context;
        m_ScreenWidth=nWidth;
        m_ScreenHeight=nHeight;
        m_fDensity=nowcontext.getResources().getDisplayMetrics().density;
        mfont1= Typeface.createFromFile(pathroot+"/ChartGIS/Graphics/ChartFont1.ttf");
        mfont2= Typeface.createFromFile(pathroot+"/ChartGIS/Graphics/ChartFont2.ttf");
        mfont4= Typeface.createFromFile(pathroot+"/ChartGIS/Graphics/ChartFont4.ttf");
    }

    /**
     * No rounding is done here: at density 2.0, 15 dp gives 30.0 px. Callers that need whole
     * pixels add 0.5 and truncate.
     */
    private float dip2px(float dpValue) {
        return dpValue*m_fDensity;
    }

    /**
     * GetSimpleChartData runs first so the native side prepares the reduced data set; then the
     * canvas is cleared to white and only the polylines of each exchanged map are drawn.
     */
    public void DrawSimpleChart(Canvas canvas) {
        GetSimpleChartData();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawColor(Color.WHITE);
        int nMapCount = GetExChangeMapCount();
        for (int i = 0; i < nMapCount; i++)
            DrawPolyLine(canvas, paint, i);
    }

    /**
     * The native array is read as left, top, right, bottom; an array shorter than four values
     * means no background for this map.
     */
    void DrawBackColor(Canvas canvas, Paint paint, int nMapIndex) {
        paint.setStyle(Paint.Style.FILL);

        int[] data = GetBackGroundRect(nMapIndex);
        if (data.length < 4)
            return;
        Rect rect = new Rect(data[0],data[1],data[2],data[3]);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rect, paint);
    }

    /**
     * Merges the plain-polygon list and the ring-polygon list by the order key in slot 0, so the
     * two kinds stack in one painting order. b1 and b2 mark an item that has been fetched but not
     * yet drawn. For example, plain keys 1 and 4 with ring keys 2 and 3 draw in the order 1, 2, 3,
     * 4.
     */
    void DrawPolyGon(Canvas canvas, Paint paint, int nMpaIndex) {

        paint.setStyle(Paint.Style.FILL);
        int nPolygonCount,nPolyPolygonCount;
        nPolygonCount = GetPolygonCount(nMpaIndex);
        nPolyPolygonCount = GetPolyPolygonCount(nMpaIndex);
        int i1 = 0,i2 = 0;
        int[] pdata1 = null, pdata2 = null, pdata3 = null,pdata4 = null, pdata5 = null;
        boolean b1 = false, b2 = false;
        // Runs while either list has an item pending or still unfetched; the final else break is
        // reached only when both are exhausted.
        while ((b1 == true) || (i1 < nPolygonCount) || (b2 == true) || (i2 < nPolyPolygonCount)) {
            if ((b1 == false) && (i1 < nPolygonCount)) {
                pdata1 = GetPolygonAttrib(nMpaIndex,i1);
                pdata2 = GetPolygonPoint(nMpaIndex,i1);
                i1++;
                b1 = true;
            }

            if ((b2 == false) && (i2 < nPolyPolygonCount)) {
                pdata3 = GetPolyPolygonAttrib(nMpaIndex,i2);
                pdata4 = GetPolyPolygonPoint(nMpaIndex,i2);
                pdata5 = GetPolyPolygonIndex(nMpaIndex,i2);
                i2++;
                b2 = true;
            }

            if ((b1 == true) && (b2 == true)) {
                // A strictly smaller plain key draws first; on equal keys the ring polygon wins,
                // so the plain item waits one more round.
                if (pdata1[0] < pdata3[0]) {
                    DrawPloygon(canvas, paint,pdata1[1],pdata2, pdata1[2]);
                    b1 = false;
                    pdata2 = null;
                } else {
                    DrawPolyPloygon(canvas, paint,pdata3[1], pdata4, pdata5, pdata3[3]);
                    b2 = false;
                    pdata4 = null;
                    pdata5 = null;
                }
            } else if (b1 == true) {
                DrawPloygon(canvas, paint,pdata1[1], pdata2,pdata1[2]);
                b1 = false;
                pdata2 = null;
            } else if (b2 == true) {
                DrawPolyPloygon(canvas, paint,pdata3[1], pdata4,pdata5, pdata3[3]);
                b2 = false;
                pdata4 = null;
                pdata5 = null;
            } else
                break;

        }

        // Only a request to the VM after the large per-item arrays are released; collection may or
        // may not run.
        System.gc();
    }

    /**
     * nIndex is the packed colour and pData holds nPointCount x,y pairs; the path is closed back
     * to the first vertex and painted with the style the caller set (FILL in DrawPolyGon).
     */
    void DrawPloygon(Canvas canvas, Paint paint, int nIndex, int[] pData, int nPointCount) {
        int r, g, b;

        r = nIndex & 255;
        g = (nIndex & 65280) >> 8;
        b = (nIndex & 16711680) >> 16;
        paint.setARGB(255, r, g, b);

        Path myPath = new Path();
        myPath.moveTo(pData[0], pData[1]);
        for (int i = 1; i < nPointCount; i++)
            myPath.lineTo(pData[i << 1], pData[(i << 1) + 1]);
        myPath.lineTo(pData[0], pData[1]);
        canvas.drawPath(myPath, paint);
    }

    /**
     * pIndex[i] is the vertex count of ring i, and the rings lie back to back in pData; t is the
     * running int offset. With pIndex {4,3}, ring 0 uses pData[0..7], t becomes 8, and ring 1
     * starts at pData[8]. Rings with zero vertices get no path, so k counts only the paths
     * actually built.
     */
    void DrawPolyPloygon(Canvas canvas, Paint paint, int nIndex, int[] pData, int pIndex[], int nPartCount) {
        int r, g, b, i, k, p,t;
        if(nPartCount<=0)
            return;

        // The clip set below must be undone once the fill is done; restore at the end pairs with
        // this save even when no ring had points.
        canvas.save();
        Path[] myPath=new Path[nPartCount];
        for(i=0;i<nPartCount;i++)
            myPath[i]=new Path();

        r = nIndex & 255;
        g = (nIndex & 65280) >> 8;
        b = (nIndex & 16711680) >> 16;
        t=0;
        k=0;
        for(i=0;i<nPartCount;i++){
            if(pIndex[i]==0)
                continue;
            if(i==0){
                myPath[k].moveTo(pData[0],pData[1]);
                for(p=1;p<pIndex[i];p++)
                    myPath[k].lineTo(pData[p<<1],pData[(p<<1)+1]);
                myPath[k].moveTo(pData[0],pData[1]);
                t+=(pIndex[i]<<1);
                k++;
            }else{
                myPath[k].moveTo(pData[t],pData[t+1]);
                for(p=1;p<pIndex[i];p++)
                    myPath[k].lineTo(pData[(p<<1)+t],pData[(p<<1)+t+1]);
                myPath[k].lineTo(pData[t],pData[t+1]);
                t+=(pIndex[i]<<1);
                k++;
            }
        }
        // XORs each further ring into the first and clips to the result, so areas covered by an
        // even number of rings (holes) stay unpainted. drawARGB then floods only the clipped area,
        // and restore removes the clip.
        if(k>0){
            for(i=1;i<k;i++){
                myPath[0].op(myPath[i], Path.Op.XOR);
            }
            canvas.clipPath(myPath[0]);
            canvas.drawARGB(255, r, g, b);
        }
        canvas.restore();
    }

    /**
     * pcount[0] is the polyline's vertex count and pcount[1] the number of style layers; every
     * layer is drawn over the same points in turn. Chart type 2 sends each layer to the _NewMVCF
     * renderers, and every other type goes to the older overload.
     */
    void DrawPolyLine(Canvas canvas, Paint paint, int nMapIndex) {
        int nChartType = GetChartType(nMapIndex);
        int nCount = GetPolyLineCount(nMapIndex);
        for (int i = 0; i < nCount; i++) {
            int[] pvalue = GetPolyLinePoint(nMapIndex,i);
            int[] pcount = GetPolySubAttribCount(nMapIndex,i);
            for (int n = 0; n < pcount[1]; n++) {
                int[] pAttr = GetPolyLineAttrib(nMapIndex,i, n);
                String szRhythm=null;
                if((pAttr[0]!=0)||(pAttr[0]!=5))
                    szRhythm=GetPolyLineAttribRhythm(nMapIndex,i, n);
                if(nChartType==2)
                    DrawPolyLine_NewMVCF(canvas, paint, pvalue, pcount[0], pAttr, szRhythm);
                else
                    DrawPolyLine(canvas, paint, pvalue, pcount[0], pAttr, szRhythm);
            }
        }
    }

    /**
     * Picks one of six styles from pAttr[0]. Slot 1 is the colour, slot 2 the text size (or the
     * under-stroke width for style 5), slot 3 the stroke width, slot 4 an offset, and slot 5 the
     * rhythm unit in hundredths of a pixel (or the second colour for style 5). paint is left with
     * the colour and settings of the last layer.
     */
    void DrawPolyLine(Canvas canvas, Paint paint, int[] pvalue, int nPointCount,
                      int[] pAttr, String szRhythm) {
        int i, j, k, dx, dy;
        int r, g, b;
        Paint paint1 = null;
//线形(0 实线 1虚线 2短虚线 3有字符线形 4带字符线形 5双层线)
//线宽
//线间隔 单位0.01
//线节奏 符长 符间 符长 符间.....如成了单数则加个0变成双数
        String szSign = "";

        r = pAttr[1] & 0xFF;
        g = (pAttr[1] & 0xFF00) >> 8;
        b = (pAttr[1] & 0xFF0000) >> 16;
        paint.setARGB(255, r, g, b);

        float[] fdata=null;
        float fTemp=0;

        // Draws each segment separately; a line with fewer than two points draws nothing.
        if (pAttr[0] == 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(pAttr[3]);
            for (i = 0; i < nPointCount - 1; i++)
                    canvas.drawLine(pvalue[i << 1], pvalue[(i << 1) + 1], pvalue[(i << 1) + 2],
                            pvalue[(i << 1) + 3], paint);
        } else if (pAttr[0] == 1) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(pAttr[3]);
            paint1 = new Paint();
            paint1.setARGB(255, r, g, b);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setStrokeWidth(pAttr[3]);

            if (szRhythm.length() % 2 != 0)
                szRhythm += "0";
            int[] Sub_Rhythm = new int[szRhythm.length()];
            // Each rhythm character becomes a number: a digit gives its value ('3' is 51-48=3),
            // and a letter after 'a' gives its offset plus 10 ('c' is 99+10-97=12).
            for (k = 0; k < szRhythm.length(); k += 2) {
                dx = szRhythm.charAt(k);
                if (dx - 97 > 0)
                    Sub_Rhythm[k] = dx + 10 - 97;
                else
                    Sub_Rhythm[k] = dx - 48;
                dx = szRhythm.charAt(k + 1);
                if (dx - 97 > 0)
                    Sub_Rhythm[k + 1] = dx + 10 - 97;
                else
                    Sub_Rhythm[k + 1] = dx - 48;
            }

            // Dash lengths are rhythm units times pAttr[5]/100. With pAttr[5]=250 and rhythm "42",
            // the intervals are {10, 5}: 10 px drawn and 5 px skipped, repeated. The padding above
            // keeps the interval count even, as DashPathEffect requires.
            fTemp=(float)pAttr[5]/100;
            fdata=new float[Sub_Rhythm.length];
            for (j = 0; j < fdata.length; j++) {
                fdata[j] = (float) Sub_Rhythm[j] * fTemp;
            }
            PathEffect effect = new DashPathEffect(fdata, 0);
            paint1.setPathEffect(effect);
            Path myPath = new Path();
            myPath.moveTo(pvalue[0], pvalue[1]);
            for (i = 1; i < nPointCount; i++)
                myPath.lineTo(pvalue[i << 1], pvalue[(i << 1) + 1]);
            canvas.drawPath(myPath, paint1);

        } else if (pAttr[0] == 2) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(pAttr[3]);

            paint1 = new Paint();
            paint1.setARGB(255, r, g, b);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setStrokeWidth(pAttr[3]);
            if (szRhythm.length() % 2 != 0)
                szRhythm += "0";
            // This style ignores the decoded rhythm and uses the fixed pair 1 and 18. Each dash is
            // as long as the stroke width, and the gap is (1+18)*pAttr[5]/1000 minus that width.
            // With pAttr[5]=200 and width 1, the gap is 3.8-1=2.8 px. The loop body runs once
            // because the array holds exactly two entries.
            int[] Sub_Rhythm = new int[2];
            Sub_Rhythm[0] = 1;
            Sub_Rhythm[1] = 18;
            fTemp=(float)pAttr[5]/100/10;
            fdata=new float[Sub_Rhythm.length];
            for (j = 0; j < fdata.length; j+=2) {
                fdata[j] = pAttr[3];
                fdata[j+1] = (float) (Sub_Rhythm[j]+Sub_Rhythm[j+1])*fTemp-pAttr[3];
            }
            PathEffect effect = new DashPathEffect(fdata, 0);
            paint1.setPathEffect(effect);
            Path myPath = new Path();
            myPath.moveTo(pvalue[0], pvalue[1]);
            for (i = 1; i < nPointCount; i++)
                myPath.lineTo(pvalue[i<<1], pvalue[(i<<1)+1]);
            canvas.drawPath(myPath, paint1);
        } else if (pAttr[0] == 3) {//有字符线形
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(pAttr[3]);
            paint.setTypeface(mfont1);
            paint.setTextSize(pAttr[2]);
            paint.setFakeBoldText(true);
            szSign = new String() + (char) 255;
            if (szRhythm.length() % 2 != 0)
                szRhythm += "0";
            int[] Sub_Rhythm = new int[szRhythm.length()];
            for (k = 0; k < szRhythm.length(); k += 2) {
                dx = szRhythm.charAt(k);
                if (dx - 97 > 0)
                    Sub_Rhythm[k] = dx + 10 - 97;
                else
                    Sub_Rhythm[k] = dx - 48;
                dx = szRhythm.charAt(k + 1);
                if (dx - 97 > 0)
                    Sub_Rhythm[k + 1] = dx + 10 - 97;
                else
                    Sub_Rhythm[k + 1] = dx - 48;
            }
            int lastdotx=pvalue[0],lastdoty=pvalue[1];
            Path myPath = new Path();
            myPath.moveTo(pvalue[0], pvalue[1]);
            k=0;
            float fLen=0;
            double dTotalLen=0;
            // Sums the segment lengths while building the path; for (0,0), (3,4), (3,10) the total
            // is 5+6=11.
            while(k<nPointCount){
                i=k;i++;
                if(i<nPointCount){
                    myPath.lineTo(pvalue[i<<1],pvalue[(i<<1)+1]);
                    dx=lastdotx-pvalue[i<<1];
                    dy=lastdoty-pvalue[(i<<1)+1];
                    dTotalLen+=Math.sqrt(dx*dx+dy*dy);
                    lastdotx=pvalue[i<<1];
                    lastdoty=pvalue[(i<<1)+1];
                }else
                    break;
                k++;
            }
            // dy is reused here to hold the glyph width, so each glyph is centred on its distance
            // by drawing it half a width earlier.
            dy=(int)paint.measureText(szSign);
            fTemp=(float)pAttr[5]/100;
            fLen=0;
            int nTempOrder=pAttr[4];
            // Even rhythm entries place that many glyphs fTemp apart, and odd entries add a gap of
            // entry times fTemp. With rhythm "32" and fTemp 5, glyphs land at 0, 5 and 10, and the
            // next cycle starts at 25. A full cycle always completes before the length test. fLen
            // only grows with a nonzero entry and a positive pAttr[5].
            do{
                for (i = 0; i < Sub_Rhythm.length; i++) {
                    if (i % 2 == 0) {
                        if (Sub_Rhythm[i] != 0) {
                            for (k = 0; k < Sub_Rhythm[i]; k++) {
                                canvas.drawTextOnPath(szSign, myPath, fLen - (dy >> 1),
                                        -nTempOrder, paint);
                                fLen+=fTemp;
                            }
                        }
                    } else if (i % 2 == 1) {
                        if (Sub_Rhythm[i] != 0) {
                            fLen+=(float) Sub_Rhythm[i]*fTemp;
                        }
                    }
                }
            }while(fLen<dTotalLen);
        } else if (pAttr[0] == 4) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(pAttr[3]);
            if(pAttr[6]==1)
                paint.setTypeface(mfont1);
            else
                paint.setTypeface(mfont2);
            paint.setTextSize(pAttr[2]);
            paint.setFakeBoldText(false);
            szSign = new String() + (char) pAttr[7];
            if (szRhythm.length() % 2 != 0)
                szRhythm += "0";
            int[] Sub_Rhythm = new int[szRhythm.length()];
            for (k = 0; k < szRhythm.length(); k += 2) {
                dx = szRhythm.charAt(k);
                if (dx - 97 > 0)
                    Sub_Rhythm[k] = dx + 10 - 97;
                else
                    Sub_Rhythm[k] = dx - 48;
                dx = szRhythm.charAt(k + 1);
                if (dx - 97 > 0)
                    Sub_Rhythm[k + 1] = dx + 10 - 97;
                else
                    Sub_Rhythm[k + 1] = dx - 48;
            }
            int lastdotx=pvalue[0],lastdoty=pvalue[1];
            Path myPath = new Path();
            myPath.moveTo(pvalue[0], pvalue[1]);
            k=0;
            float fLen=0;
            double dTotalLen=0;
            while(k<nPointCount){
                i=k;i++;
                if(i<nPointCount){
                    myPath.lineTo(pvalue[i<<1],pvalue[(i<<1)+1]);
                    dx=lastdotx-pvalue[i<<1];
                    dy=lastdoty-pvalue[(i<<1)+1];
                    dTotalLen+=Math.sqrt(dx*dx+dy*dy);
                    lastdotx=pvalue[i<<1];
                    lastdoty=pvalue[(i<<1)+1];
                }else
                    break;
                k++;
            }
            dy=(int)paint.measureText(szSign);
            fTemp=(float)pAttr[5]/100;
            fLen=0;
            int nTempOrder=pAttr[4];
            do{
                for (i = 0; i < Sub_Rhythm.length; i++) {
                    if (i % 2 == 0) {
                        if (Sub_Rhythm[i] != 0) {
                            for (k = 0; k < Sub_Rhythm[i]; k++) {
                                // Adding half the text size to the vertical offset lowers the
                                // glyph so it sits about centred on the line, shifted by
                                // -pAttr[4].
                                canvas.drawTextOnPath(szSign, myPath, fLen - (dy >> 1), -nTempOrder+pAttr[2]/2, paint);
                                fLen+=fTemp;
                            }
                        }
                    } else if (i % 2 == 1) {
                        if (Sub_Rhythm[i] != 0) {
                            fLen+=(float) Sub_Rhythm[i]*fTemp;
                        }
                    }
                }
            }while(fLen<dTotalLen);
        }else if(pAttr[0] == 5){
            paint1 = new Paint();
            paint1.setARGB(255, r, g, b);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setStrokeWidth(pAttr[2]);
            Path myPath = new Path();
            myPath.moveTo(pvalue[0], pvalue[1]);
            for (i = 1; i < nPointCount; i++)
                myPath.lineTo(pvalue[i << 1], pvalue[(i << 1) + 1]);
            canvas.drawPath(myPath, paint1);

            paint1.setARGB(255,pAttr[5]&255,(pAttr[5]&0xff00)>>8,(pAttr[5]&0xff0000)>>16);
            paint1.setStrokeWidth(pAttr[3]);

            fdata=new float[2];
            fdata[0] = (float) pAttr[4];
            fdata[1] = (float) pAttr[4];
            PathEffect effect = new DashPathEffect(fdata, pAttr[4]);
            paint1.setPathEffect(effect);
            canvas.drawPath(myPath, paint1);
        }
        return;
    }
    //求平行线
    int[] GetParallelLine(boolean bLeft,int[] pData, int nCount, float fOffset) {
        int i;

        String szParamater=new String();
        for (i = 0; i < nCount; i++)
            szParamater+=String.format("%d"+","+"%d"+",", pData[i<<1], pData[(i<<1)+1]);

        return GetParallelLine(bLeft, szParamater, nCount, fOffset);
    }

    /**
     * Style codes 0 to 4 map to solid, rhythm dash, dot, perpendicular tick and glyph renderers;
     * any other code draws nothing. Code 3 here draws ticks, unlike the glyph style with that code
     * in the older renderer.
     */
    void DrawPolyLine_NewMVCF(Canvas canvas, Paint paint, int[] pvalue, int nPointCount,
                              int[] pAttr, String szRhythm) {
        if (pAttr[0] == 0) {
            DrawSolidLine_NewMVCF(canvas, paint, pvalue, nPointCount, pAttr);
        } else if (pAttr[0] == 1) {
            DrawDashLine_NewMVCF(canvas, paint, pvalue, nPointCount, pAttr, szRhythm);
        } else if (pAttr[0] == 2) {
            NewDotSubLine_NewMVCF(canvas, paint, pvalue, nPointCount, pAttr, szRhythm);
        } else if (pAttr[0] == 3) {
            DrawSubVerticalLine_NewMVCF(canvas, paint, pvalue, nPointCount, pAttr, szRhythm);
        }else if (pAttr[0] == 4) {
            NewTextSubLine_NewMVCF(canvas, paint, pvalue, nPointCount, pAttr, szRhythm);
        }
    }
    //实线
    void DrawSolidLine_NewMVCF(Canvas canvas, Paint paint, int[] pvalue, int nPointCount,
                               int pAttr[]){
//0 线形  1 线颜色  2 空  3 线宽  4 平移距离
        int[] nParallelPoints =null;
        // A nonzero pAttr[4] draws a parallel line offset by its absolute value; zero or negative
        // values pass bLeft true, positive values false.
        int i, num;
        paint.setARGB(255, pAttr[1] & 0xFF, (pAttr[1] & 0xFF00) >> 8, (pAttr[1] & 0xFF0000) >> 16);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(pAttr[3]);
        if(pAttr[4]==0){
            for(i = 0; i < nPointCount - 1; i++)
		        canvas.drawLine(pvalue[i<<1], pvalue[(i<<1) + 1], pvalue[(i<<1) + 2],
			            pvalue[(i<<1) + 3], paint);
        }else{
            nParallelPoints = GetParallelLine(pAttr[4] <= 0, pvalue, nPointCount, Math.abs((float)pAttr[4]));

	        num = nParallelPoints.length / 2;
	        for(i = 0; i < num - 1; i++)
		        canvas.drawLine(nParallelPoints[i<<1],
			        nParallelPoints[(i<<1) + 1], nParallelPoints[(i<<1) + 2],
			            nParallelPoints[(i<<1) + 3], paint);
        }
    }
    //虚线
    void DrawDashLine_NewMVCF(Canvas canvas, Paint paint, int[] pvalue, int nPointCount,
                              int pAttr [],String szRhythm){
 // 0 线形  1 线颜色  2 空  3 线宽  4 平移距离
 // 5 间隔  节奏 符长 符间 符长 符间 ....
        int i, j, k, n, nIndex2, dtemp;
        int[] nParallelPoints;

        paint.setARGB(255, pAttr[1] & 0xFF, (pAttr[1] & 0xFF00) >> 8, (pAttr[1] & 0xFF0000) >> 16);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(pAttr[3]);
        int nTempInterval=pAttr[5];
        float[] fPoint2;
    	if(pAttr[4] == 0){
            fPoint2 =new float[2*nPointCount];
            for (i = 0; i < fPoint2.length; i++)
                fPoint2[i]= (float)pvalue[i];
	    }else{
		    nParallelPoints = GetParallelLine(pAttr[4] <= 0, pvalue, nPointCount, Math.abs((float)pAttr[4]));
            nPointCount = nParallelPoints.length / 2;
            fPoint2 =new float[2*nPointCount];
            for (i = 0; i < fPoint2.length; i++)
                fPoint2[i]= (float)nParallelPoints[i];
	    }
        m_NewPointF=new ArrayList<>();
        m_NewIndex=new ArrayList<>();
	    // GetPointArray fails when the spacing is under 0.05 or no segment is longer than 0.05;
	    // then nothing is drawn and the lists are emptied.
	    if(GetPointArray(fPoint2, nPointCount, nTempInterval) == false){
		    m_NewPointF.clear();
		    m_NewIndex.clear();
		    return;
	    }

	    i = 0;
	    j = 0;
	    while(true){
            // Unlike the older decoder, 'a' itself counts as 10 here. The rhythm must be non-empty
            // and contain a nonzero entry, because only steps that consume samples move i toward
            // the end.
            char c=szRhythm.charAt(j);
            if(c-97>=0)
                dtemp=c+10-97;
            else
                dtemp=c-48;
            if(j % 2 == 0){
                for(k = 0; k < dtemp; k++){
                    // n is the stored position of the current sample and nIndex2 that of the next
                    // one. Every stored point between them, including original vertices that
                    // GetPointArray inserted, is joined, so a dash follows the line around
                    // corners.
                    n=m_NewIndex.get(i).x;
                    i++;
                    if(i < m_NewIndex.size()){
                        nIndex2=m_NewIndex.get(i).x;
                        for(; n <= (nIndex2 - 1); n++)
                            canvas.drawLine(m_NewPointF.get(n).x, m_NewPointF.get(n).y, m_NewPointF.get(n+1).x, m_NewPointF.get(n+1).y, paint);
                    }
                    if(i >= m_NewIndex.size())
                        break;
                }
            }else{
                for(k = 0; k < dtemp; k++){
                    i++;
                    if(i >= m_NewIndex.size())
                        break;
                }
            }
            if(i >= m_NewIndex.size())
                break;
            // Wraps to the start of the rhythm so the pattern repeats for the whole line.
            j++;
            if(j >= szRhythm.length())
                j = 0;
        }
        // Emptied after drawing so the scratch lists hold no points between calls.
        m_NewPointF.clear();
        m_NewIndex.clear();
    }
    //圆点线形
    void NewDotSubLine_NewMVCF(Canvas canvas, Paint paint, int[] pvalue, int nPointCount,
                               int pAttr [],String szRhythm){
//0 线形   1 线颜色  2 空  3 点径  4 平移距离
//5 间隔   节奏 符长 符间 符长 符间 ....
//如成了单数则加个0变成双数

	    int i, k, c;
	    int[] nParallelPoints;
        double fSumRhythm=0,dSumRhythm,dDColorLen,dLength=0,dline,dStart,dCur,dy,dx;
        boolean bEnd;
        paint.setARGB(255, pAttr[1] & 0xFF, (pAttr[1] & 0xFF00) >> 8, (pAttr[1] & 0xFF0000) >> 16);
        int nSize=pAttr[3];
        int nTempOrder=pAttr[4];
        int nTempInterval=pAttr[5];
        int[] rh=null;

        if(nTempOrder == 0){
            rh =new int[2*nPointCount];
            for (i = 0; i < rh.length; i++)
                rh[i]= pvalue[i];
        }else{
            nParallelPoints = GetParallelLine(nTempOrder > 0, pvalue, nPointCount, Math.abs((float)nTempOrder));
            nPointCount = nParallelPoints.length / 2;
            rh =new int[2*nPointCount];
            for (i = 0; i < rh.length; i++)
                rh[i]= nParallelPoints[i];
        }

        if(szRhythm.length() % 2 != 0)
            szRhythm += "0";
        int[] Sub_Rhythm = new int[szRhythm.length()];
        for (k = 0; k < szRhythm.length(); k+=2) {
            c = szRhythm.charAt(k);
            if (c - 97 > 0)
                Sub_Rhythm[k] = c+10-97;
            else
                Sub_Rhythm[k]=c-48;
            c = szRhythm.charAt(k+1);
            if (c - 97 > 0)
                Sub_Rhythm[k+1] = c+10-97;
            else
                Sub_Rhythm[k+1]=c-48;

            // Gap entries are multiplied by 18 after decoding. Rhythm "12" with spacing 2 gives
            // entries {1, 36} and a period of 37*2=74, so a dot is drawn at 0, 74, 148 and so on.
            Sub_Rhythm[k+1]=Sub_Rhythm[k+1]*18;
        }
        for (i = 0; i < Sub_Rhythm.length; i++)
            fSumRhythm+=Sub_Rhythm[i];
        dDColorLen=fSumRhythm*nTempInterval;
	    // dLength is the total length of the chosen base line, the upper limit for dot positions.
	    for(i=0;i<nPointCount-1;i++){
		    dx=rh[((i+1)<<1)]-rh[(i<<1)];
		    dy=rh[((i+1)<<1)+1]-rh[(i<<1)+1];
		    dLength+=Math.sqrt(dx*dx+dy*dy);
	    }

        for(i = 0; i < Sub_Rhythm.length; i+=2){
//第一个for循环分段
//求解当前段起点
            dline=0;
            for(k = 0; k < i; k++)
                dline+=Sub_Rhythm[k];
            // The first dot of mark entry i lies at the sum of all earlier entries times the
            // spacing; later dots follow every dDColorLen.
            dSumRhythm=dline*nTempInterval;
            if(Sub_Rhythm[i]==0)
                continue;
            for(dCur = dSumRhythm; dCur <= dLength; dCur+=dDColorLen){
//画这个点
                dx=rh[2]-rh[0];
                dy=rh[3]-rh[1];
                dline=Math.sqrt(dx*dx+dy*dy);
                dStart=0;
                k=0;
                // Finds the segment that contains dCur by walking from segment 0, with dStart the
                // arc length at the segment's start and dline at its end. When dCur is beyond the
                // last segment, bEnd stops this mark entry.
                while(true){
                    if((dCur>=dStart)&&(dCur<dline)){
//找到了那个段及时退出
                        int nPos[]=GetLineSubPos(rh[k<<1],rh[(k<<1)+1],rh[(k<<1)+2],rh[(k<<1)+3],dline-dStart,dCur-dStart);
                        // Integer division: a size of 5 gives radius 2. The fill style is whatever
                        // the caller left on paint.
                        canvas.drawCircle(nPos[0], nPos[1], nSize/2, paint);
                        bEnd=false;
                        break;
                    }
                    k+=1;
                    if(k>=nPointCount-1){
                        bEnd=true;
                        break;
                    }
                    dx=rh[k<<1]-rh[(k-1)<<1];
                    dy=rh[(k<<1)+1]-rh[((k-1)<<1)+1];
                    dStart+=Math.sqrt(dx*dx+dy*dy);
                    dx=rh[(k+1)<<1]-rh[k<<1];
                    dy=rh[((k+1)<<1)+1]-rh[(k<<1)+1];
                    dline+=Math.sqrt(dx*dx+dy*dy);
                }
                if(bEnd)
                    break;
            }
        }
    }
    //等长垂线
    void DrawSubVerticalLine_NewMVCF(Canvas canvas, Paint paint, int[] pvalue, int nPointCount,
                                     int pAttr [],String szRhythm){
//0 线形     1 线颜色  2 垂线长  3 线宽  4 平移距离
//5 间隔
        int i,j,k,n,dtemp,DescCount,nCenterMode;
        int[] nParallelPoints;
        float fInterVal ,fLine1,fLine2;
        PointF Point1;
        PointF Point2=new PointF();
        PointF Point3=new PointF();
        paint.setARGB(255, pAttr[1] & 0xFF, (pAttr[1] & 0xFF00) >> 8, (pAttr[1] & 0xFF0000) >> 16);

        fLine1=pAttr[2];fLine2=pAttr[2];
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeWidth(pAttr[3]);

	    // Zero offset gives one-sided ticks on the original line (1); a positive offset gives
	    // one-sided ticks on a line shifted by the offset (11). For a negative offset, when offset
	    // plus length is 0 the ticks go to the other side of the original line (2); when it is
	    // positive they straddle the line; otherwise a further-shifted line with other-side ticks
	    // is used (22).
	    if(pAttr[4] == 0)
	        DescCount=1;
	    else{
	        if(pAttr[4]>0)
	            DescCount=11;
	        else{
	            if(pAttr[4]+pAttr[2] == 0)
	                DescCount=2;
	            else if (pAttr[4]+pAttr[2]>0){
                    // Straddling split: with pAttr[2]=10 and pAttr[4]=-3, the tick reaches 3 px to
                    // one side and 7 px to the other.
                    fLine1=-pAttr[4];
                    fLine2=pAttr[4]+pAttr[2];
                    DescCount=0;
                }else
		            DescCount=22;
            }
        }

	    // Takes the tens digit: 22 gives 2, 11 gives 1, and 0, 1 and 2 give 0.
	    nCenterMode=(DescCount / 10) % 10;
	    float[] fPoint2;

        if(nCenterMode == 1){
            nParallelPoints = GetParallelLine(pAttr[4] <= 0, pvalue, nPointCount, Math.abs(pAttr[4]));
		    nPointCount = nParallelPoints.length / 2;
		    fPoint2 =new float[2*nPointCount];
            for (i = 0; i < fPoint2.length; i++)
                fPoint2[i]= (float)nParallelPoints[i];
        }else if(nCenterMode == 2){
            nParallelPoints = GetParallelLine(pAttr[4] <= 0, pvalue, nPointCount, Math.abs(pAttr[4]+pAttr[2]));
		    nPointCount = nParallelPoints.length / 2;
		    fPoint2 =new float[2*nPointCount];
            for (i = 0; i < fPoint2.length; i++)
                fPoint2[i]= (float)nParallelPoints[i];
        }else{
            fPoint2 =new float[2*nPointCount];
            for (i = 0; i < fPoint2.length; i++)
                fPoint2[i]= (float)pvalue[i];
        }
        fInterVal = pAttr[5];
        m_NewPointF=new ArrayList<>();
        m_NewIndex=new ArrayList<>();
        if(GetPointArray(fPoint2, nPointCount, fInterVal) == false){
            m_NewPointF.clear();
            m_NewIndex.clear();
            return;
        }

        i = 0; j = 0;
        while(true){
            char c=szRhythm.charAt(j);
            if(c-97>=0)
                dtemp=c+10-97;
            else
                dtemp=c-48;

            if(j % 2 == 0){
                for(k = 0; k < dtemp; k++){
                    n=m_NewIndex.get(i).x;
                    // GetSubVertLineDegree sets tmp_dx and tmp_dy for sample i; when it returns
                    // false this tick is skipped but still uses up one rhythm step.
                    if(GetSubVertLineDegree(i))
                    {
                        //计算点
                        Point1=m_NewPointF.get(n);
                        // (tmp_dy, -tmp_dx) is the unit normal. For a line running right, the
                        // direction is (1,0), so Point2 lies fLine2 px above the sample on screen
                        // and Point3 lies fLine1 px below. Case 1 draws only the upper part and
                        // case 2 only the lower part.
                        switch(DescCount % 10)
                        {
                            case 0:
                                Point2.x=(float)(Point1.x+tmp_dy*fLine2);Point2.y=(float)(Point1.y-tmp_dx*fLine2);
                                Point3.x=(float)(Point1.x-tmp_dy*fLine1);Point3.y=(float)(Point1.y+tmp_dx*fLine1);
                                break;
                            case 1:
                                Point3.x=Point1.x; Point3.y=Point1.y;
                                Point2.x=(float)(Point1.x+tmp_dy*fLine2);Point2.y=(float)(Point1.y-tmp_dx*fLine2);
                                break;
                            case 2:
                                Point2.x=Point1.x;Point2.y=Point1.y;
                                Point3.x=(float)(Point1.x-tmp_dy*fLine1);Point3.y=(float)(Point1.y+tmp_dx*fLine1);
                                break;
                        }
                        canvas.drawLine(Point2.x, Point2.y, Point3.x, Point3.y, paint);
                    }
                    i++;if(i >= m_NewIndex.size())
                        break;
                }
            }else{
                for(k = 0; k < dtemp; k++){
                    i++;if(i >= m_NewIndex.size())
                        break;
                }
            }
            if(i >= m_NewIndex.size())
                break;
            j++;if(j >= szRhythm.length())
                j = 0;
        }
        m_NewPointF.clear();
        m_NewIndex.clear();
    }

    /**
     * Places one glyph, character code pAttr[7], per mark entry per period and rotates it to the
     * local segment direction. pAttr[4] shifts each glyph along the segment normal rather than
     * offsetting the whole line. The period is the plain rhythm sum times pAttr[5], with no ×18 on
     * the gaps.
     */
    void NewTextSubLine_NewMVCF(Canvas canvas, Paint paint, int[] pvalue, int nPointCount,
                                int pAttr [],String szRhythm){
//0 线形    1 线颜色  2 符字大小  3 线宽  4 平移距离
//5 间隔    6 字体 1 为mfont1 其他为mfont2
//7 字符 为short 型数据

	     int i, k;
         double dLength,dline,dStart,dCur,dSumRhythm,dDColorLen,dSubDis,dDx,dDy,p,dAngle;
         boolean bEnd;
         String szPrint;

  	    paint.setARGB(255, pAttr[1] & 0xFF, (pAttr[1] & 0xFF00) >> 8, (pAttr[1] & 0xFF0000) >> 16);

        int nTempOrder=pAttr[4];
        int nTempInterval=pAttr[5];
  	    if(pAttr[6]==1)
            paint.setTypeface(mfont1);
        else
            paint.setTypeface(mfont2);
	    paint.setStyle(Paint.Style.FILL);
  	    paint.setTextSize(pAttr[2]);
        paint.setStrokeWidth(5);
        paint.setFakeBoldText(true);
        szPrint=new String() + (char) pAttr[7];

        if(szRhythm.length() % 2 != 0)
            szRhythm += "0";
        int[] Sub_Rhythm = new int[szRhythm.length()];
        for (k = 0; k < szRhythm.length(); k+=2) {
            dDx = szRhythm.charAt(k);
            if (dDx - 97 > 0)
                Sub_Rhythm[k] = (int)dDx+10-97;
            else
                Sub_Rhythm[k]=(int)dDx-48;
            dDx = szRhythm.charAt(k+1);
            if (dDx - 97 > 0)
                Sub_Rhythm[k+1] = (int)dDx+10-97;
            else
                Sub_Rhythm[k+1]=(int)dDx-48;
        }
        dSumRhythm=0;
        for (i = 0; i < Sub_Rhythm.length; i++)
            dSumRhythm+=Sub_Rhythm[i];
        dDColorLen=dSumRhythm*nTempInterval;
        float[] rh=new float[2*nPointCount];
        for (i = 0; i < rh.length; i++)
            rh[i]= (float)pvalue[i];
        dLength=0;
	    for(i=0;i<nPointCount-1;i++){
		    dDx=rh[((i+1)<<1)]-rh[(i<<1)];
		    dDy=rh[((i+1)<<1)+1]-rh[(i<<1)+1];
		    dLength+=Math.sqrt(dDx*dDx+dDy*dDy);
	    }
        for(i = 0; i < Sub_Rhythm.length; i+=2){
//第一个for循环分段
//求解当前段起点
            dline=0;
            for(k = 0; k < i; k++)
                dline+=Sub_Rhythm[k];
            dSubDis=dline*nTempInterval;
            if(Sub_Rhythm[i]==0)
                continue;
            for(dCur = dSubDis; dCur <= dLength; dCur+=dDColorLen){
//画这个字符
                dDx=rh[2]-rh[0];
                dDy=rh[3]-rh[1];
                dline=Math.sqrt(dDx*dDx+dDy*dDy);
                dStart=0;
                k=0;
                while(true){
                    if((dCur>=dStart)&&(dCur<dline)){
//找到了那个段及时退出
                        p=dCur-dStart;
                        // GetLineAngle measures in screen coordinates with y pointing down, so
                        // negating it gives a counter-clockwise angle: a segment running toward
                        // the lower right at (1,1) gives 45, which becomes -45.
                        dAngle=0-GetLineAngle(rh[k<<1],rh[(k<<1)+1],rh[(k<<1)+2],rh[(k<<1)+3]);
                        int nPos[]=GetLineSubPos(rh[k<<1],rh[(k<<1)+1],rh[(k<<1)+2],rh[(k<<1)+3],dline-dStart,p);
                        GetLineSubPos(rh[k<<1],rh[(k<<1)+1],rh[(k<<1)+2],rh[(k<<1)+3],dline-dStart,p+1);
                        // The offset runs along the direction 90° from the segment: for a
                        // horizontal segment (dAngle 0), x is unchanged and y decreases by
                        // nTempOrder, so a positive value moves the glyph up.
                        if(nTempOrder!=0){
                            nPos[0]+=(int)(nTempOrder*Math.cos((90+dAngle)*DtoR)+0.5);
                            nPos[1]-=(int)(nTempOrder*Math.sin((90+dAngle)*DtoR)+0.5);
                        }
                        // Builds a baseline of length pAttr[2] centred on nPos along dAngle; a
                        // vertical offset of half the text size then lowers the glyph so it sits
                        // about centred on the point.
                        Path myPath = new Path();
                        myPath.moveTo(nPos[0]-(int)((double)pAttr[2]/2*Math.cos(DtoR*dAngle)+0.5),
                                nPos[1]+(int)((double)pAttr[2]/2*Math.sin(DtoR*dAngle)+0.5));
                        myPath.lineTo(nPos[0]+(int)((double)pAttr[2]/2*Math.cos(DtoR*dAngle)+0.5),
                                nPos[1]-(int)((double)pAttr[2]/2*Math.sin(DtoR*dAngle)+0.5));
                        canvas.drawTextOnPath(szPrint, myPath, 0, pAttr[2]/2, paint);
                        bEnd=false;
                        break;
                    }
                    k+=1;
                    if(k>=nPointCount-1){
                        bEnd=true;
                        break;
                    }
                    dDx=rh[k<<1]-rh[(k-1)<<1];
                    dDy=rh[(k<<1)+1]-rh[((k-1)<<1)+1];
                    dStart+=Math.sqrt(dDx*dDx+dDy*dDy);
                    dDx=rh[(k+1)<<1]-rh[k<<1];
                    dDy=rh[((k+1)<<1)+1]-rh[(k<<1)+1];
                    dline+=Math.sqrt(dDx*dDx+dDy*dDy);
                }
                if(bEnd)
                    break;
            }
        }
    }
//求点区的垂直线段
    boolean GetSubVertLineDegree(int nInFishPoint){
        if(m_NewPointF.size()<2)
            return false;
        int nInFishPoints=m_NewIndex.size();
        if(nInFishPoints==0)
            return false;

        if(nInFishPoint>=nInFishPoints)
            return false;
        PointF point1,point2;
        float fLength;
        int nIndex1;
        // With a single sample there is no neighbour, so the chord runs from the first stored
        // point to the last.
        if(nInFishPoints<2){
            point1 = m_NewPointF.get(0);
            point2 = m_NewPointF.get(m_NewPointF.size()-1);
            fLength=(float)Math.sqrt((point2.x-point1.x)*(point2.x-point1.x)+(point2.y-point1.y)*(point2.y-point1.y));
            if(fLength<2)
                return false;
            tmp_dx=(point2.x-point1.x)/fLength;
            tmp_dy=(point2.y-point1.y)/fLength;
            return true;
        }else if(nInFishPoints<3){
            nIndex1 = m_NewIndex.get(0).x;
            point1 = m_NewPointF.get(nIndex1);
            nIndex1 = m_NewIndex.get(1).x;
            point2 = m_NewPointF.get(nIndex1);
            fLength=(float)Math.sqrt((point2.x-point1.x)*(point2.x-point1.x)+(point2.y-point1.y)*(point2.y-point1.y));
            if(fLength<2)
                return false;
            tmp_dx=(point2.x-point1.x)/fLength;
            tmp_dy=(point2.y-point1.y)/fLength;
            return true;
        }else{
            if(nInFishPoint==0){
                nIndex1 = m_NewIndex.get(nInFishPoint).x;
                point1 = m_NewPointF.get(nIndex1);
                nIndex1 = m_NewIndex.get(nInFishPoint+1).x;
                point2 = m_NewPointF.get(nIndex1);
                fLength=(float)Math.sqrt((point2.x-point1.x)*(point2.x-point1.x)+(point2.y-point1.y)*(point2.y-point1.y));
                if(fLength<2)
                    return false;
                tmp_dx=(point2.x-point1.x)/fLength;
                tmp_dy=(point2.y-point1.y)/fLength;
                return true;
            }else if(nInFishPoint==(nInFishPoints-1)){
                nIndex1 = m_NewIndex.get(nInFishPoint-1).x;
                point1 = m_NewPointF.get(nIndex1);
                nIndex1 = m_NewIndex.get(nInFishPoint).x;
                point2 = m_NewPointF.get(nIndex1);
                fLength=(float)Math.sqrt((point2.x-point1.x)*(point2.x-point1.x)+(point2.y-point1.y)*(point2.y-point1.y));
                if(fLength<2)
                    return false;
                tmp_dx=(point2.x-point1.x)/fLength;
                tmp_dy=(point2.y-point1.y)/fLength;
                return true;
            }else if(nInFishPoint==1){
                nIndex1 = m_NewIndex.get(nInFishPoint-1).x;
                point1 = m_NewPointF.get(nIndex1);
                nIndex1 = m_NewIndex.get(nInFishPoint+1).x;
                point2 = m_NewPointF.get(nIndex1);
                fLength=(float)Math.sqrt((point2.x-point1.x)*(point2.x-point1.x)+(point2.y-point1.y)*(point2.y-point1.y));
                if(fLength<2)
                    return false;
                tmp_dx=(point2.x-point1.x)/fLength;
                tmp_dy=(point2.y-point1.y)/fLength;
                return true;
            }else if(nInFishPoint==(nInFishPoints-2)){
                nIndex1 = m_NewIndex.get(nInFishPoint-1).x;
                point1 = m_NewPointF.get(nIndex1);
                nIndex1 = m_NewIndex.get(nInFishPoint+1).x;
                point2 = m_NewPointF.get(nIndex1);
                fLength=(float)Math.sqrt((point2.x-point1.x)*(point2.x-point1.x)+(point2.y-point1.y)*(point2.y-point1.y));
                if(fLength<2)
                    return false;
                tmp_dx=(point2.x-point1.x)/fLength;
                tmp_dy=(point2.y-point1.y)/fLength;
                return true;
            }else{
                nIndex1 = m_NewIndex.get(nInFishPoint-2).x;
                point1 = m_NewPointF.get(nIndex1);
                nIndex1 = m_NewIndex.get(nInFishPoint+2).x;
                point2 = m_NewPointF.get(nIndex1);
                fLength=(float)Math.sqrt((point2.x-point1.x)*(point2.x-point1.x)+(point2.y-point1.y)*(point2.y-point1.y));
                if(fLength<2)
                    return false;
                tmp_dx=(point2.x-point1.x)/fLength;
                tmp_dy=(point2.y-point1.y)/fLength;
                return true;
            }
        }
    }
    /**
     * Walks the polyline and emits a sample every fLen of arc length, carrying the remainder
     * across vertices. For (0,0), (10,0), (10,4) with fLen 4, m_NewPointF becomes (0,0), (4,0),
     * (8,0), (10,0), (10,2), (10,4), and m_NewIndex records positions 0, 1, 2 and 4. Original
     * vertices are stored but not indexed. Callers must create both lists beforehand.
     */
    boolean GetPointArray(float []pNewPF, int nPointCount, float fLen){
        if(fLen<0.05)
            return false;
	    float fLength;
        PointF point1 =new PointF(),point2 =new PointF();
	    Point nIndex3;
        PointF point3;
	    int i;
	    float fDx,fDy,fCurLength,fLengthTemp;
	    i=0;
	    // Skips leading segments of 0.05 px or less; if none is longer, it returns false before
	    // adding anything.
	    while(true)
	    {
		    if(i>=nPointCount-1)
			    return false;
		    point1.x=pNewPF[i<<1];
		    point1.y=pNewPF[(i<<1)+1];
		    i+=1;
		    point2.x=pNewPF[i<<1];
		    point2.y=pNewPF[(i<<1)+1];
		    fLength=(float)Math.sqrt((point2.x-point1.x)*(point2.x-point1.x)+(point2.y-point1.y)*(point2.y-point1.y));
		    if(fLength>0.05)
			    break;
	    }
//记录起点
	    nIndex3=new Point();
        nIndex3.x=m_NewPointF.size();
	    m_NewIndex.add(nIndex3);
        point3 =new PointF();
        point3.x=point1.x;point3.y=point1.y;
	    m_NewPointF.add(point3);
        fLengthTemp=fLen;
	    while(true)
	    {
		    point2.x=pNewPF[(i<<1)];
		    point2.y=pNewPF[(i<<1)+1];
		    fLength=(float)Math.sqrt((point2.x-point1.x)*(point2.x-point1.x)+(point2.y-point1.y)*(point2.y-point1.y));
		    // Degenerate segments are stepped over without storing their end vertex.
		    if(fLength<=0.05){
			    i+=1;if(i>=nPointCount)
				    break;
			    continue;
		    }
		    fDx=(point2.x-point1.x)/fLength;
		    fDy=(point2.y-point1.y)/fLength;
		    fCurLength=fLength;
		    // Emits samples for as long as the rest of the segment covers the distance still
		    // needed; after the first sample on a segment, that distance is a full fLen.
		    while(fCurLength>=fLengthTemp)
		    {
			    point3=new PointF();
			    point3.x=point1.x+fLengthTemp*fDx;
			    point3.y=point1.y+fLengthTemp*fDy;
			    nIndex3=new Point();
                nIndex3.x=m_NewPointF.size();
			    m_NewIndex.add(nIndex3);
			    m_NewPointF.add(point3);
			    fCurLength-=fLengthTemp;
			    fLengthTemp=fLen;
			    point1.x=point3.x;point1.y=point3.y;
		    }
		    // Turns the leftover part of this segment into the distance still needed on the next
		    // one: 2 px left over with fLen 4 means the next sample lies 2 px into the next
		    // segment.
		    fLengthTemp-=fCurLength;
		    point3=new PointF();
		    point3.x=(point2.x);point3.y=(point2.y);
		    m_NewPointF.add(point3);
		    point1.x=(point2.x);point1.y=(point2.y);
		    i+=1;if(i>=nPointCount)
			    break;
	    }
	    return true;
    }

    /**
     * Linear interpolation at dSubLength out of dLength along the segment, rounding the absolute
     * coordinate by adding 0.5 and truncating; dLength must be nonzero.
     */
    int[] GetLineSubPos(float x1,float y1,float x2,float y2,double dLength,double dSubLength)
        {
            int SubPos[]=new int[2];
            double rate;
            rate=dSubLength/dLength;
            SubPos[0]=(int)(x1+rate*(x2-x1)+0.5);
            SubPos[1]=(int)(y1+rate*(y2-y1)+0.5);
            return SubPos;
        }
    //求线段夹角
    double GetLineAngle(float x1,float y1,float x2,float y2)
        {
            double dAngle;
            dAngle=Math.atan2(y2-y1,x2-x1);
            dAngle*=RtoD;
            if(dAngle<0)
                dAngle+=360;
            return dAngle;
        }
    /**
     * Rounds only the offset before adding it to x1: x1=10, x2=20 and rate 0.25 give
     * 10+(int)(2.5+0.5)=13.
     */
    int[] GetLineSubPos(int x1,int y1,int x2,int y2,double dLength,double dSubLength){
        int SubPos[]=new int[2];
        double rate;
        rate=dSubLength/dLength;
        SubPos[0]=x1+(int)(rate*(x2-x1)+0.5);
        SubPos[1]=y1+(int)(rate*(y2-y1)+0.5);
        return SubPos;
    }

    /**
     * Symbol slots, as used here: 0 colour, 1 size, 2 rotation in degrees, 3 anchor mode, 4 font
     * code, 5 character code, 6 and 7 position. Unrotated symbols are moved left by half the size.
     * An anchor mode other than 0 or 1 returns from the method, so later symbols of this map are
     * not drawn.
     */
    void DrawSymbol(Canvas canvas, int nMapIndex) {
        Paint paint = new Paint();
        int nSymbolCount = GetSymbolCount(nMapIndex);
        int[] pvalue;
        String szDrawString;
        for (int i = 0; i < nSymbolCount; i++) {
            pvalue = GetSymbolAttrib(nMapIndex,i);
            paint.setARGB(255, pvalue[0] & 0xFF, (pvalue[0] & 0xFF00) >> 8,
                    (pvalue[0] & 0xFF0000) >> 16);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(pvalue[1]);
            if (pvalue[4] == 4)
                paint.setTypeface(mfont4);
            else if (pvalue[4] == 2)
                paint.setTypeface(mfont2);
            else
                paint.setTypeface(mfont1);
            szDrawString = new String() + (char) pvalue[5];
            int px=pvalue[6];
            int py=pvalue[7];
            if (pvalue[2] == 0) {
                px -= (pvalue[1] >> 1);
                // Mode 0 moves the baseline down by size minus half size: a size-20 symbol at py
                // 100 is drawn with its baseline at 110.
                if (pvalue[3] == 0)
                    py -= (pvalue[1] >> 1) - pvalue[1];
                else if (pvalue[3] != 1)
                    return;
                canvas.drawText(szDrawString, px, py, paint);
            } else {
                // A rotated symbol gets a baseline of length size, centred on the point at the
                // given angle with y subtracted so angles turn counter-clockwise on screen. Mode 0
                // lowers the text by half the size and mode 1 keeps the baseline on the line;
                // other modes draw nothing for that symbol.
                Path myPath = new Path();
                if (pvalue[3] == 0) {
                    myPath.moveTo(px - (int)(pvalue[1]/2.0f*Math.cos(pvalue[2]*DtoR)+0.5),
                            py + (int)(pvalue[1]/2.0f*Math.sin(pvalue[2]*DtoR)+0.5));
                    myPath.lineTo(px + (int)(pvalue[1]/2.0f*Math.cos(pvalue[2]*DtoR)+0.5),
                            py - (int)(pvalue[1]/2.0f*Math.sin(pvalue[2]*DtoR)+0.5));
                    canvas.drawTextOnPath(szDrawString, myPath, 0, pvalue[1]>>1, paint);
                } else if (pvalue[3] == 1){
                    myPath.moveTo(px - (int)(pvalue[1]/2.0f*Math.cos(pvalue[2]*DtoR)+0.5),
                            py + (int)(pvalue[1]/2.0f*Math.sin(pvalue[2]*DtoR)+0.5));
                    myPath.lineTo(px + (int)(pvalue[1]/2.0f*Math.cos(pvalue[2]*DtoR)+0.5),
                            py - (int)(pvalue[1]/2.0f*Math.sin(pvalue[2]*DtoR)+0.5));
                    canvas.drawTextOnPath(szDrawString, myPath, 0, 0, paint);
                }
            }
        }
    }

    /**
     * Depth slots, as used here: 0 the main number, 2 its text size, 3 a second number and 4 its
     * text size, 5 and 6 the centre, 7 a glyph code with 8 its size and 9 and 10 its position. The
     * main number is centred horizontally and lowered by a third of its size; a size of 30 puts
     * the baseline 10 px below the centre.
     */
    void DrawDepth(Canvas canvas, int nMapIndex) {
        int i, nCount;
        int pvalue[];

        if(GetChartType(nMapIndex)==2){
            DrawDepth_NewMVCF(canvas,nMapIndex);
            return;
        }

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setARGB(255, 0, 0, 0);
        nCount = GetDepthCount(nMapIndex);
        for (i = 0; i < nCount; i++) {
            pvalue = GetDepthAttrib(nMapIndex,i);
            paint.setTextSize(pvalue[2]);
            String szIntString = String.format("%d", pvalue[0]);
            int px=pvalue[5];
            int py=pvalue[6];
            int nlen=(int)paint.measureText(szIntString);
            px-=(nlen>>1);
            py+=(pvalue[2]/3);
            canvas.drawText(szIntString, px, py, paint);
            // The second number starts at the right edge of the main one and sits another third of
            // its own size lower.
            if (pvalue[3] != 0) {
                paint.setTextSize(pvalue[4]);
                px=pvalue[5]+(nlen>>1);
                py+=(pvalue[4]/3);
                int nValue = pvalue[3];
                szIntString = String.format("%d", nValue);
                canvas.drawText(szIntString, px, py, paint);
            }
            if (pvalue[7] > 0) {
                Paint paint1 = new Paint();
                paint1.setTypeface(mfont1);
                paint1.setTextSize(pvalue[8]);
                szIntString = new String() + (char)pvalue[7];
                canvas.drawText(szIntString, pvalue[9], pvalue[10], paint1);
            }
        }
    }
    void DeawDot(Canvas canvas,int x,int y){
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(4);
        canvas.drawLine(x-10,y,x+10,y,paint);
        canvas.drawLine(x,y-10,x,y+10,paint);
    }

    /**
     * With pvalue[7]=123000 the flag is 123: circle colour 3, the nonzero tens digit makes the
     * depth dangerous (italic skew), and the hundreds digit 1 selects an underline only. The
     * circle is drawn before the text so the digits stay on top.
     */
    void DrawDepth_NewMVCF(Canvas canvas, int nMapIndex){
//标志位 pvalue[7]/1000: 个位1-4 危险深度圆  十位 危险深度
//百位 1显示下划线 2显示括号 其他显示括号和下划线
        int nCount=GetDepthCount(nMapIndex);
        int i;
        Paint paint;

        for(i = 0; i < nCount; i++){
            int[] pvalue=GetDepthAttrib(nMapIndex,i);
            int nAppendFlag=pvalue[7];
            int px=pvalue[5];
            int py=pvalue[6];
            boolean bDanger=((nAppendFlag / 1000) / 10) % 10==0?false:true;
            int nDrawCircle=(nAppendFlag / 1000) % 10;
            int nFlag=0;
            if((nDrawCircle>4)||(nDrawCircle<1))
                nFlag=0;
            else{
                nFlag=1;
                DrawDangeCircle_NewMVCF(canvas, bDanger, pvalue);
            }
            paint=new Paint();
            if(bDanger){
                paint.setTextSkewX(-0.5f);
            }
            paint.setARGB(255, pvalue[1] & 0xFF, (pvalue[1] & 0xFF00) >> 8, (pvalue[1] & 0xFF0000) >> 16);
                    paint.setTextSize(pvalue[2]);
            String szIntString = String.format("%d", pvalue[0]);
                    int nlen=(int)paint.measureText(szIntString);
            // Box around the main number: from 2/3 of the text size above the centre to 1/3 below,
            // as wide as the text. Size 30, width 40 and centre (100,200) give (80,180)-(120,210).
            // The text is drawn from the left edge with the bottom as its baseline.
            Rect MyRect=new Rect(px-(nlen>>1),py-(int)(pvalue[2]*2/3)
                            ,px+(nlen>>1),py+(int)(pvalue[2]*1/3));
            // nBottom keeps the main baseline before the second number stretches the box, so
            // brackets and the underline line up with the main digits.
            int nBottom=MyRect.bottom;
            canvas.drawText(szIntString, MyRect.left, MyRect.bottom, paint);
            if (pvalue[3] != 0) {
                paint.setTextSize(pvalue[4]);
                int nValuex = MyRect.right;
                int nValuey = MyRect.bottom;
                nValuey += (pvalue[4]/3);
                int nValue = pvalue[3];
                szIntString = String.format("%d", nValue);
                            canvas.drawText(szIntString, nValuex, nValuey, paint);
                            int nlen2=(int)paint.measureText(szIntString);
                            // The box grows by the second number's width and drop so that brackets
                            // and frame enclose both numbers.
                            MyRect.right+=nlen2;
                            MyRect.bottom+=(pvalue[4]/3);
                    }
                    //括号和下划线
                    nFlag=((nAppendFlag/1000)/100)%10;
                    if(nFlag!=0){
                        boolean bDrawKuoHao,bDrawUnderLine;
                        switch(nFlag){
                        case 1:
                            bDrawKuoHao=false;
                            bDrawUnderLine=true;
                            break;
                        case 2:
                            bDrawKuoHao=true;
                            bDrawUnderLine=false;
                            break;
                        default:
                            bDrawKuoHao=true;
                            bDrawUnderLine=true;
                            break;
                        }
                if(bDrawKuoHao){
                    paint.setTextSize(pvalue[2]);
                    int nlen2=(int)paint.measureText("(");
                    canvas.drawText("(", MyRect.left-nlen2,nBottom, paint);
                    canvas.drawText(")", MyRect.right,nBottom, paint);
                                
                            }
                            if(bDrawUnderLine){
                                // Underline thickness is the text size divided by 15 and rounded,
                                // at least 1; size 30 gives 2 px, drawn 4 px under nBottom and as
                                // wide as the main number only.
                                nFlag=(int)(pvalue[2]/15.0+0.5);
                                if(nFlag<1)
                                    nFlag=1;
                    int py1=nBottom+2*nFlag;
                    paint.setStrokeWidth(nFlag);
                    paint.setARGB(255,0,0,0);
                                canvas.drawLine(MyRect.left, py1, MyRect.left+nlen, py1, paint);
                            }
                    }
                    //最外层框线绘制
                    if(pvalue[11]>0){
                        nFlag=(int)(pvalue[2]/15.0+0.5);
                        if(nFlag<1)
                            nFlag=1;
                paint.setStrokeWidth(nFlag);
                paint.setARGB(255,0,0,0);
                if((nDrawCircle>=1)&&(nDrawCircle<=4)){
                    Rect displayRect=MyRect;
                    float width,height,radius;
                    int n;
                    width=displayRect.width()/2.0f;
                    height=displayRect.height()/2.0f;
                    // Uses the same radius as DrawDangeCircle_NewMVCF so the frame sits just below
                    // the circle: half sizes 20 and 15 give 25, times 1.2 gives 30, and times 1.2
                    // again gives 36 when there is no second number.
                    radius=(float)Math.sqrt(width*width+height*height)*1.2f;
                    if(pvalue[3]==0)
                        radius=radius*1.2f;
                    n=nFlag*5;//横ライン間隔
                    canvas.drawLine(displayRect.centerX()-radius*2/3,displayRect.centerY()+radius+n-pvalue[2]/4,
                            displayRect.centerX()-radius*2/3,displayRect.centerY()+radius+n,paint);
                    canvas.drawLine(displayRect.centerX()-radius*2/3,displayRect.centerY()+radius+n,
                            displayRect.centerX()+radius*2/3,displayRect.centerY()+radius+n,paint);
                    canvas.drawLine(displayRect.centerX()+radius*2/3,displayRect.centerY()+radius+n,
                            displayRect.centerX()+radius*2/3,displayRect.centerY()+radius+n-pvalue[2]/4,paint);
                }else{
                    int radius,n;
                    radius=pvalue[2]/4;//縦ライン高
                    n=nFlag*1;//横ライン間隔

                    canvas.drawLine(MyRect.left,MyRect.bottom+n,
                            MyRect.left,MyRect.bottom+n+radius,paint);
                    canvas.drawLine(MyRect.left,MyRect.bottom+n+radius,
                            MyRect.right,MyRect.bottom+n+radius,paint);
                    canvas.drawLine(MyRect.right,MyRect.bottom+n+radius,
                            MyRect.right,MyRect.bottom+n,paint);
                }
            }
        }
    }

    /**
     * Fills a circle around the danger box in a light colour chosen by the ones digit of
     * pvalue[7]/1000 (digit 4 gives no fill), then draws the character code 180 from mfont1 at 3.4
     * times the radius, centred on the box.
     */
    void DrawDangeCircle_NewMVCF(Canvas canvas, boolean bDanger, int[] pvalue){
        int nAppendFlag=pvalue[7];
        int nFlag7=(nAppendFlag / 1000) / 10% 10;
	    int nDrawCircle=((nAppendFlag / 1000) % 10);
        Rect displayRect=new Rect();
	    displayRect=GetDangerRect(canvas,bDanger,pvalue);
	    float cx,cy,radius;
	    float width,height;
        cx=displayRect.centerX();
        cy=displayRect.centerY();
//半径
        width=displayRect.width()/2.0f;
        height=displayRect.height()/2.0f;

	    radius=(float)Math.sqrt(width*width+height*height)*1.2f;
	    if(pvalue[3]==0)
		    radius=radius*1.2f;

	    int r,g,b;
	    switch(nDrawCircle)
	    {
	        case 1:
		        r=229;
		        g=255;
		        b=229;
		        break;
	        case 2:
		        r=178;
		        g=255;
		        b=255;
		        break;
	        case 3:
		        r=229;
		        g=255;
		        b=255;
		        break;
	        case 4:
		        r=255;
		        g=255;
		        b=255;
		        break;
	        default:
		        r=0;
		        g=0;
		        b=0;
		        break;
        }
	    Paint paint=new Paint();
	    paint.setARGB(255, r, g, b);
	    paint.setStyle(Paint.Style.FILL);
	    if(nDrawCircle!=4)
	        canvas.drawCircle(cx, cy, radius, paint);
	    paint.setTypeface(mfont1);
	    paint.setARGB(255,0,0,0);
//缩小率
	    float fRate=3.4f;
	    float fChar=radius*fRate;
	    String szChar=new String()+(char)180;
	    // A text size below 1 px is not drawn.
	    if(fChar<1)
		    return;
	    paint.setTextSize(fChar);
	    float x1,y1;
	    x1=cx-paint.measureText(szChar)/2;
	    y1=cy+fChar/2;
	    canvas.drawText(szChar, x1, y1, paint);
    }
    /**
     * Same measurement as the text box in DrawDepth_NewMVCF, but vertically symmetric at ±1/3 of
     * the size around py; a second number widens it by its width and moves the bottom down by a
     * third of its size.
     */
    Rect GetDangerRect(Canvas canvas, boolean bDanger, int nObjectIndex[]){
        Rect displayRect=new Rect();
        Paint paint=new Paint();
        String szIntString;

        if(bDanger)
            paint.setTextSkewX(-0.5f);
        int nfillin=nObjectIndex[2];
        paint.setTextSize(nfillin);
// 深度的整数值
        szIntString = String.format("%d", nObjectIndex[0]);
        int px=nObjectIndex[5];
        int py=nObjectIndex[6];
        int width1=(int)paint.measureText(szIntString);
        displayRect=new Rect(px-(width1>>1),py-(nfillin*1/3)
                    ,px+(width1>>1),py+(nfillin*1/3));


        if(nObjectIndex[3]!=0){
            paint.setTextSize(nObjectIndex[4]);
	        int n,width2;
	        width2=nObjectIndex[4]*2/3;
	        n=nObjectIndex[4]/3;
            szIntString=String.format("%d",nObjectIndex[3]);
            width2=(int)paint.measureText(szIntString);
            displayRect.right+=width2;
            displayRect.bottom+=n;
        }
        return displayRect;
    }
    /**
     * True only when every character is '0' to '9'; an empty string gives true.
     */
    boolean CheckNumber(String szStrString){
        for(int i=0;i<szStrString.length();i++){
            char a=szStrString.charAt(i);
            if((a<48)||(a>57))
                return false;
        }
        return true;
    }
    /**
     * Only records with type 0 are drawn. Slot 1 is the colour, 2 the text size, 3 a character
     * spacing factor ×10000, 4 an object code, and 6 to 9 the baseline start and end. Each
     * character is drawn separately so it can be spread.
     */
    void DrawAnno(Canvas canvas, int nMapIndex){
        int i, n, nCount;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        nCount = GetAnnoCount(nMapIndex);
        for (i = 0; i < nCount; i++) {
            int[] pvalue = GetAnnoAttrib(nMapIndex,i);
            String szDrawString = GetAnnoString(nMapIndex,i);
            if(pvalue[0]==0){
                paint.setARGB(255, pvalue[1] & 0xFF, (pvalue[1] & 0xFF00) >> 8,
                        (pvalue[1] & 0xFF0000) >> 16);
                paint.setTextSize(pvalue[2]);
                // With pvalue[3]=15000 the factor is 1.5: a 10 px character takes a 15 px cell and
                // is shifted 2.5 px to centre it in that cell.
                float fRate1=(float)pvalue[3]/10000;
                float fDesLen=(float)paint.measureText(szDrawString);
                fDesLen *=fRate1;
                float fDesAdd=0,px=0;
                int nObject=pvalue[4];
                float x1=(float)pvalue[6];
                float y1=(float)pvalue[7];
                float x2=(float)pvalue[8];
                float y2=(float)pvalue[9];
                float fLen=( float )Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));
                // Shortens the baseline to the spread text length in the original direction: start
                // (0,0), end (30,40), length 50 and fDesLen 25 give end (15,20). The start and end
                // points must differ.
                x2=((int)(x2-x1)*fDesLen)/fLen;
                y2=((int)(y2-y1)*fDesLen)/fLen;
                x2+=x1;
                y2+=y1;
                Path myPath = new Path();
                myPath.moveTo(x1, y1);
                myPath.lineTo(x2, y2);
                for(n=0;n<szDrawString.length();n++){
                    String szPrint=szDrawString.substring(n,n+1);
                    px=paint.measureText(szPrint);
                    canvas.drawTextOnPath(szPrint, myPath, fDesAdd+px*(fRate1-1)/2, 0, paint);
                    fDesAdd+=px*fRate1;
                }
                // For object code 8 with digits only, draws one line a third of the text size
                // below the baseline and one 1.2 sizes above, then joins their midpoints with two
                // strokes 0.3 sizes long, leaving a gap in the middle. (fSin, fCos) is the unit
                // normal on the lower side: for a left-to-right baseline it is (0, 1).
                if (nObject==8&&(CheckNumber(szDrawString) == true)){
                    Paint paint1 = new Paint();
                    paint1.setStyle(Paint.Style.STROKE);
                    paint1.setColor(0xff101010);
                    paint1.setStrokeWidth(4);
                    float x3,y3,x4,y4,x5,y5,x6,y6;
                    float fPointSize=pvalue[2];
                    float fLen1=x2-x1;
                    float fLen2=y2-y1;
                    float fLength=( float )Math.sqrt(fLen1*fLen1+fLen2*fLen2);
                    float fSin=(y1-y2)/fLength;
                    float fCos=fLen1/fLength;
                    float fRate=fPointSize/3;
                    x3=fRate*fSin+x1;
                    y3=fRate*fCos+y1;
                    x4=fRate*fSin+x2;
                    y4=fRate*fCos+y2;

                    fRate=fPointSize*1.2f;
                    x5=x1-fSin*fRate;
                    y5=y1-fRate*fCos;
                    x6=x2-fSin*fRate;
                    y6=y2-fRate*fCos;
                    canvas.drawLine(x3,y3,x4,y4,paint1);
                    canvas.drawLine(x5,y5,x6,y6,paint1);
		            x1=(x3+x4)/2; y1=(y3+y4)/2; x2=(x5+x6)/2; y2=(y5+y6)/2;
		            fLen1=x1-x2;fLen2=y1-y2;
		            fLength=( float )Math.sqrt(fLen1*fLen1+fLen2*fLen2);
		            fRate=fPointSize*0.3f;
		            x3=x1+fRate*(x2-x1)/fLength;
		            y3=y1+fRate*(y2-y1)/fLength;
		            x4=x1+(x2-x1)*(fLength-fRate)/fLength;
		            y4=y1+(fLength-fRate)*(y2-y1)/fLength;
		            canvas.drawLine(x1,y1,x3,y3,paint1);
                    canvas.drawLine(x4,y4,x2,y2,paint1);
                }
            }
        }
        return;
    }

    /**
     * Each record has four corners in slots 0 to 7, a scale denominator times ten in slot 8, and a
     * type in slot 9 that picks the outline colour. The label "mapNo 1:scale" is drawn along the
     * edge from corner 0 to corner 1, but only when it fits in two thirds of that edge.
     */
    void DrawChartIndex(Canvas canvas){
        String szShowMapNo;
        int nPointCount;
        Paint paint = new Paint();
        int pvalue[];
        int nWidth=(int)dip2px(1.5f);
        int intWidth=(int)dip2px(15);
        float floatWidth=intWidth;
        int nOrder=(int)dip2px(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(nWidth);
        paint.setTextSize(floatWidth);
        nPointCount = GetChartIndexCount();
        for (int i = 0; i < nPointCount; i++) {
            pvalue = GetChartIndexPoint(i);
            if(pvalue.length==0)
                continue;
            szShowMapNo = GetChartIndexMapNo(i);
            int nType=pvalue[9];
            if(nType==3)
                paint.setColor(0xffff0080);
            else if(nType==2)
                paint.setColor(0xff000064);
            else
                paint.setColor(0xffc80000);
            canvas.drawLine(pvalue[0], pvalue[1], pvalue[2], pvalue[3], paint);
            canvas.drawLine(pvalue[2], pvalue[3], pvalue[4], pvalue[5], paint);
            canvas.drawLine(pvalue[4], pvalue[5], pvalue[6], pvalue[7], paint);
            canvas.drawLine(pvalue[6], pvalue[7], pvalue[0], pvalue[1], paint);
            String szRate;
            int nRate=pvalue[8];
            // 500000 is divisible by ten and prints as " 1:50000"; 12345 prints as " 1:1234.5".
            if(nRate%10==0){
                nRate/=10;
                szRate=String.format(" 1:%d", nRate);
            }else
                szRate=String.format(" 1:%2.1f", nRate/10.0);
            szRate=szShowMapNo+szRate;
            int nLen=(int)paint.measureText(szRate);
            nRate=(int)Math.sqrt((pvalue[2]-pvalue[0])*(pvalue[2]-pvalue[0])+(pvalue[3]-pvalue[1])*
                            (pvalue[3]-pvalue[1]));
            if(nLen<2*nRate/3){
                paint.setStyle(Paint.Style.FILL);
                nLen=(int)paint.measureText(szRate);
                Path myPath=new Path();
                myPath.moveTo(pvalue[0],pvalue[1]);
                myPath.lineTo(pvalue[2],pvalue[3]);
                canvas.drawTextOnPath(szRate, myPath, nOrder, floatWidth,paint);
            }
        }
    }
    /**
     * Reads each area's rectangle in degrees as two corners, (nRect[2], nRect[1]) and (nRect[4],
     * nRect[3]), and converts them to screen points. Status slot 2 picks the look: 0 and unlisted
     * values draw a grey outline, while 1, 8, 3 and 6, and 4 and 5 draw fills with alpha 0x40.
     */
    void DrawChartAreaIndex(Canvas canvas){
        Paint paint=new Paint();
        int nWidth=(int)dip2px(1);
        int nStatus[];
        int nObjectCount=GetChartAreaListCount();
        for(int i=0;i<nObjectCount;i++){
            nStatus=GetChartAreaStatusByIndex(i);
            float[] nRect=GetChartAreaRectByIndex(i);
            int pPoint[]=GeoDegree2Point(nRect[2],nRect[1]);
            Point upperleft=new Point(pPoint[0],pPoint[1]);
            pPoint=GeoDegree2Point(nRect[4],nRect[3]);
            Point lowerright=new Point(pPoint[0],pPoint[1]);
            Path myPath=new Path();
            myPath.moveTo(upperleft.x,upperleft.y);myPath.lineTo(lowerright.x,upperleft.y);
            myPath.lineTo(lowerright.x,lowerright.y);myPath.lineTo(upperleft.x,lowerright.y);
            myPath.lineTo(upperleft.x,upperleft.y);
            paint.setStyle(Paint.Style.FILL);
            if(nStatus[2]==0){
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(nWidth);
                paint.setColor(0xffC0C0C0);
            }else if(nStatus[2]==1)
                paint.setColor(0x40208010);
            else if(nStatus[2]==8)
                paint.setColor(0x40FF0000);
            else if((nStatus[2]==3)||(nStatus[2]==6))
                paint.setColor(0x40A00040);
            else if((nStatus[2]==4)||(nStatus[2]==5))
                paint.setColor(0x40000000);
            else{
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(nWidth);
                paint.setColor(0xfff0f0f0);
            }
            canvas.drawPath(myPath, paint);
        }
    }
    /**
     * Closes the stream in finally even when decoding fails, ignoring any close error.
     * BitmapFactory.decodeStream returns null for data it cannot decode.
     */
    private Bitmap decodeRaw(int nResource){
        InputStream is=nowcontext.getResources().openRawResource(nResource);
        try{
            return BitmapFactory.decodeStream(is);
        }finally{
            try{ is.close(); }catch(IOException e){}
        }
    }
    /**
     * Draws the icon at 0.2 of its dp-scaled size, hanging below (px,py) and centred on px, and
     * rotates it about that point. Nothing is drawn when the vector is shorter than twice the
     * scaled icon height. With the head straight above the tail, angle is 90+90=180 and the
     * rotation is 0, so the icon lies along the line behind the head; with the head straight
     * below, angle is 360 and the rotation is -180.
     */
    void DrawArrow(Canvas canvas,int px,int py,int px1,int py1,int nResource){
        float angle;//角度
        Paint paint=new Paint();
        Bitmap myImage=decodeRaw(nResource);
        int nIconWidth=myImage.getWidth();
        int nIconHeight=myImage.getHeight();
        Rect src=new Rect(0,0, nIconWidth, nIconHeight);

        int nIconWidth2=(int)(dip2px(myImage.getWidth())*0.2);
        int nIconHeight2=(int)(dip2px(myImage.getHeight())*0.2);
        //画像表示位置をShipMarkの大きさの半分になるようセンタリング
        int nLeft=px-(nIconWidth2>>1);
        Rect dst=new Rect(nLeft, py, nLeft+nIconWidth2, py+nIconHeight2);
        int nDisShip1=(px-px1)*(px-px1)+(py-py1)*(py-py1);
        if(Math.sqrt(nDisShip1)<(2*nIconHeight2))
            return;
        nIconWidth2=px-px1;
        if(px==px1){
            angle=(py>py1)?270:90;
        }else{
            if(px>px1){
                angle=(float)(RtoD*(Math.atan2(py1-py,nIconWidth2)));
                if(angle<0)
                    angle+=360;
            }else{
                angle=(float)(RtoD*(Math.atan2(py1-py,px1-px)));
                angle=180-angle;
            }
        }
        angle+=90;
        if(angle>360)
            angle-=360;

        canvas.save();
        canvas.rotate(180-angle, px, py);
        canvas.drawBitmap(myImage, src, dst, paint);
        //回転を元に戻す。
        canvas.restore();
    }

    /**
     * Native point layout: tail in slots 0 and 1, head in slots 2 and 3. A red dot marks the head,
     * a line of about 1 dp joins tail and head, and the arrow icon sits at the head.
     */
    void DrawLocalShipVectot(Canvas canvas) {
        int skoop=(int)(dip2px(1f)+0.5);
        int nPointSize=(int)(dip2px(2f)+0.5);
        if(m_bShowLocalShipMark==false)
            return;
        int[] pvalue = GetCurShipVectortPoint();

        if (pvalue.length <= 0)
            return;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffff0000);
        canvas.drawCircle(pvalue[2], pvalue[3], nPointSize, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(skoop);
        canvas.drawLine(pvalue[0], pvalue[1], pvalue[2], pvalue[3], paint);

        DrawArrow(canvas,pvalue[2], pvalue[3], pvalue[0], pvalue[1], R.drawable.ic_arrow2);
    }
    //画针路线
    void DrawLocalShipHeading(Canvas canvas) {
        int linwidth=(int)(dip2px(1f)+0.5);

        int[] pvalue = GetCurShipHeadingPoint();
        if (pvalue.length <= 0)
            return;
        Paint paint = new Paint();
        paint.setColor(0xff900090);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(linwidth);

        canvas.drawLine(pvalue[0], pvalue[1], pvalue[2], pvalue[3], paint);
    }
    //画本船船标
    void DrawLocalShipMark(Canvas canvas) {
        if(m_bShowLocalShipMark==false)
            return;
        int penwidth=(int)dip2px(2),i;
        int[] pvalue;

        pvalue=GetCurShipMarkPoint(m_fDensity);
        if(pvalue.length<=0)
            return;
        Path myPath=new Path();
        myPath.moveTo(pvalue[0], pvalue[1]);
        for(i=1;i<5;i++)
            myPath.lineTo(pvalue[i<<1], pvalue[(i<<1)+1]);
        myPath.lineTo(pvalue[0], pvalue[1]);

        Paint paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(-R.anim.abc_fade_in);
        canvas.drawPath(myPath, paint);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(penwidth);
        canvas.drawPath(myPath, paint);
        return;
    }
    //画本船点迹
    void DrawCurShipLastTrack(Canvas canvas) {
        if(m_bShowCurTrack==false)
            return;
        int fPointSize=(int)(dip2px(5)+0.5);
        int[] pvalue = GetCurShipLastTrack();
        if (pvalue.length == 0)
            return;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(-R.anim.abc_fade_in);
        int n=pvalue.length/2;
        for(int i=0;i<n;i++)
            canvas.drawCircle(pvalue[i<<1], pvalue[(i<<1)+1], fPointSize, paint);
    }
    //画本船轨迹
    void DrawCurShipTrack(Canvas canvas) {
        if(m_bShowCurTrack==false)
            return;
        int linwidth=(int)(dip2px(4)+0.5);
        int fPointSize=(int)(dip2px(5)+0.5);
        int[] pvalue = GetCurShipTrack();
        if (pvalue.length == 0)
            return;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(linwidth);
        paint.setColor(0x40AD4F51);
        int n=pvalue.length/2;
        for(int i=0;i<n-1;i++)
            canvas.drawLine(pvalue[i<<1], pvalue[(i<<1)+1],pvalue[(i+1)<<1], pvalue[((i+1)<<1)+1],paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x40FF0000);
        for(int i=0;i<n;i++)
            canvas.drawCircle(pvalue[i<<1], pvalue[(i<<1)+1], fPointSize, paint);
    }
    /**
     * These file times are compared with each open old track's time in DrawOldShipTrack.
     */
    void SetCheckTrack(int nFileTime){
        m_nCheckTrackFileTime=nFileTime;
    }
    void SetCheckTrack2Course(int nFileTime){
        m_nCheckTrack2CourseFileTime=nFileTime;
    }
    //求航迹点的日期和时间
    void DrawVoyageTrackTime(){
        int[] nTimePoint = GetVoyageTrackPoint();
        if (nTimePoint.length == 0)
            return;
        int i,count;
        String szDate,szTime;
        int nPoint,nYear,month,day,hour,min,sec;
        Calendar nowtime=Calendar.getInstance();
        count = nTimePoint.length / 2;
        for (i = 0; i < count; i++) {
            nPoint = GetVoyageTrackDotTime(i);
            nowtime.setTimeInMillis((long)nPoint*1000);
            nYear=nowtime.get(Calendar.YEAR);
            month=nowtime.get(Calendar.MONTH)+1;
            day=nowtime.get(Calendar.DAY_OF_MONTH);
            szDate=nYear+"-"+month+"-"+day;

            hour=nowtime.get(Calendar.HOUR_OF_DAY);
            min=nowtime.get(Calendar.MINUTE);
            sec=nowtime.get(Calendar.SECOND);
            szTime=hour+":"+min+":"+sec;
        }
    }
    //画航迹规划轨迹
    void DrawVoyageTrack(Canvas canvas) {
        if(m_bVoyageTrack==false)
            return;
        int[] pvalue = GetVoyageTrackPoint();
        if (pvalue.length == 0)
            return;
        int linwidth=(int)(dip2px(4)+0.5);
        int fPointSize=(int)(dip2px(4)+0.5);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(linwidth);
        paint.setColor(0x80A0A0FF);
        int n=pvalue.length/2;
        for(int i=0;i<n-1;i++)
            canvas.drawLine(pvalue[i<<1], pvalue[(i<<1)+1],pvalue[(i+1)<<1], pvalue[((i+1)<<1)+1],paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff8080FF);
        for(int i=0;i<n;i++)
            canvas.drawCircle(pvalue[i<<1], pvalue[(i<<1)+1], fPointSize, paint);
    }
    //画老船轨迹点迹
    void DrawOldShipTrack(Canvas canvas){
        int linwidth=(int)(dip2px(4)+0.5);
        int fPointSize=(int)(dip2px(4)+0.5);
          int n,i,j;
        Paint paint=new Paint();
        int[] infile;
        int[] pvalue;
        int value1,value2;

        int value=GetOpenOldShipTrackCount();
        for(j=0;j<value;j++)
        {
            infile = GetOpenOldTrackFileIndex(j);
            if(infile[0]<0)
                continue;
//记录颜色
            if(m_nCheckTrackFileTime!=infile[1])
            {
                if(m_nCheckTrack2CourseFileTime!=infile[1])
                {
                    value1=0x80A0A0A0;
                    value2=0x80808080;
                }
                else
                {
                    value1=0xFF202020;
                    value2=0xFF202020;
                }
            }
            else
            {
                value1=0xFF808080;
                value2=0xFF808080;
            }
            pvalue =GetOpenOldShipTrackPoint(j);
            if(pvalue.length==0)
            continue;

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(linwidth);
            paint.setColor(value1);
            n=pvalue.length/2;
            for(i=0;i<n-1;i++)
                canvas.drawLine(pvalue[i<<1], pvalue[(i<<1)+1],pvalue[(i+1)<<1], pvalue[((i+1)<<1)+1],paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(value2);
            for(i=0;i<n;i++)
                canvas.drawCircle(pvalue[i<<1], pvalue[(i<<1)+1], fPointSize, paint);
        }
    }
    //开启关闭本船显示轨迹
    void SetShowTrack(boolean bShowCurTrack){
        m_bShowCurTrack=bShowCurTrack;
        SetShowTrackToBack(m_bShowCurTrack);
    }
    public boolean GetShowTrack(){
        return m_bShowCurTrack;
    }
    //开启关闭本船显示
    void SetShowLocalShip(boolean bShowLocalShipMark){
        m_bShowLocalShipMark=bShowLocalShipMark;
    }
    public boolean GetShowLocalShip(){
        return m_bShowLocalShipMark;
    }
    /**
     * Starting or stopping clears the created flag, so a stored point is not reported as created
     * in a new measurement run.
     */
    void StartMeasurePosWork(boolean bMeasurePosition){
        m_bMeasurePosition=bMeasurePosition;
        m_bCreateMeasurePos=false;
    }
    boolean IsInMeasurePosWork(){
        return(m_bMeasurePosition);
    }
    boolean IsCreatedMeasurePos(){
        return(m_bCreateMeasurePos);
    }
    /**
     * Stores geographic degrees rather than pixels, so DrawMeasurePos puts the mark back in the
     * same place after the chart moves or zooms. Point2GeoDegree's result is read as [latitude,
     * longitude].
     */
    boolean SetMeasurePos(int x,int y){
        float fpoint[]=Point2GeoDegree(x,y);
        m_fMeasurePosLatitude=fpoint[0];
        m_fMeasurePosLongitude=fpoint[1];
        m_bCreateMeasurePos=true;
        return true;
    }
    /**
     * Draws a dot about 3 dp in radius at the position, then the icon scaled by
     * getMarkScaleZoom()*0.36 with its bottom-left corner on the point. It does not check the
     * created flag, so callers decide when to call it.
     */
    void DrawMeasurePos(Canvas canvas){
        int penwidth=(int)(dip2px(3)+0.5),cirsize;
        Paint paint=new Paint();
        paint.setColor(0xff800000);
        int px,py;
        int pointvalue[]=GeoDegree2Point(m_fMeasurePosLatitude,m_fMeasurePosLongitude);
        paint.setStyle(Paint.Style.FILL);
        cirsize=(int)(penwidth+0.5);
        if(cirsize<1)
            cirsize=1;
        canvas.drawCircle(pointvalue[0],pointvalue[1],cirsize,paint);

        Bitmap myImage= decodeRaw(R.raw.ic_positionmark);
        int nIconWidth=myImage.getWidth();
        int nIconHeight=myImage.getHeight();
        Rect src=new Rect(0,0, nIconWidth, nIconHeight);

        float fAdd=getMarkScaleZoom()*0.36f;
        int nIconWidth2=(int)(dip2px(nIconWidth)*fAdd+0.5);
        int nIconHeight2=(int)(dip2px(nIconHeight)*fAdd+0.5);
        px=pointvalue[0];
        py=pointvalue[1]-nIconHeight2;
        Rect dst=new Rect(px, py, px+nIconWidth2, py+nIconHeight2);
        canvas.drawBitmap(myImage, src, dst, paint);
    }
    void StartSimulateFirstShipPos(boolean bSimulate){
        m_bSimulateFirstShipPos=bSimulate;
    }
    boolean IsInSimulateFirstShipPos(){
        return m_bSimulateFirstShipPos;
    }
    //显示经纬网格
    void DrawLatLongFrame(Canvas canvas,int nScreenCenterPointx,int nScreenCenterPointy){
        float fLatitude=Point2GeoDegree(0,0)[0];
        Paint paint=new Paint();
        int newTop,temp;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(1));
        paint.setColor(0xffd0d0d0);
        int nLatitudeStand= (int)dip2px(50);
        temp=nScreenCenterPointy;
        while(temp>=0)
            temp-=nLatitudeStand;
        newTop=temp+nLatitudeStand;
        do
        {
            canvas.drawLine(0, newTop, m_ScreenWidth, newTop, paint);
            newTop+=nLatitudeStand;
        }while(newTop<m_ScreenHeight);
        temp=nScreenCenterPointx;
        while(temp>=0)
            temp-=nLatitudeStand;
        newTop=temp+nLatitudeStand;
        do
        {
            canvas.drawLine(newTop, 0, newTop, m_ScreenHeight, paint);
            newTop+=nLatitudeStand;
        }while(newTop<m_ScreenWidth);
    }
    /**
     * Native code receives the new size as well, so the Java and native screen sizes stay the
     * same.
     */
    public void SetScreenWidthHeight(int nScreenWidth,int nScreenHeight){
        m_ScreenWidth=nScreenWidth;
        m_ScreenHeight=nScreenHeight;
        SetScreenLandscape(m_ScreenWidth,m_ScreenHeight);
    }
    /**
     * A negative plan type turns the voyage track off and returns 0; otherwise it returns the
     * native result and turns the track on whatever that result is.
     */
    int SetVoyageTrack(int plantype,int trackindex){
        if(plantype<0){
            m_bVoyageTrack=false;
            return 0;
        }else
            plantype=SetOpenVoyageTrack(plantype,trackindex);
        m_bVoyageTrack=true;
        return plantype;
    }
    boolean IsInVoyageTrackWork(){
        return m_bVoyageTrack;
    }
    //设置显示鱼队信息
    //nLineIndex = 0 全部  = 1 鱼队区域  = 6 海底线障碍物  其他为鱼队线
    void SetFishShowFlag(int nLineIndex,boolean bCreate,boolean bFish,boolean bLeadNet,
                         boolean bShip,boolean bFishPos,boolean bSub){
        if(nLineIndex==0){
            m_bFishAreaShow=bCreate;
            m_bFishSubmarineObstacle=bSub;
            SetFishLineShowFlag(nLineIndex,bFish,bLeadNet,bShip,bFishPos);
        }else if(nLineIndex==1)
            m_bFishAreaShow=bCreate;
        else if(nLineIndex==6)
            m_bFishSubmarineObstacle=bSub;
        else
            SetFishLineShowFlag(nLineIndex,bFish,bLeadNet,bShip,bFishPos);
    }
    /**
     * Index 0 and line indices go to native code; only 1 and 6 are answered from local fields.
     */
    boolean GetFishShowFlag(int nLineIndex){
        if(nLineIndex==1)
            return m_bFishAreaShow;
        else if(nLineIndex==6)
            return m_bFishSubmarineObstacle;
        return GetFishLineShowFlag(nLineIndex);
    }
    /**
     * Parses a list like "2,A1,B7,": the count, then names that each end with a comma. The first
     * area alone decides the layout for all of them. Names are shown when its edge is longer than
     * the width of "8888" in the current font, and each area is split into nine labelled cells
     * when the edge is more than three times that width. With a text width of 40, an edge of 100
     * shows names and an edge of 130 also splits into cells.
     */
    void DrawFishArea(Canvas canvas){
        if(m_bFishAreaShow==false)
            return;
        String szNames,szEveryNames;
        int pos1,pos2,nCount;
        boolean bFirst=true,bShowName=false,bSubShip=false;
        int nTextSize;
        int lpszLength;
        int[] pvalue;
//记录旋转角度
        boolean bRotate=GetChartRotateFlag();
        float fAngle=0;
        Paint paint=new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(1));
        paint.setColor(0xff582048);
        nTextSize=(int)dip2px(16*GetChartBasicZoom());
        paint.setTextSize(nTextSize);
        szNames=GetFishAreaListString();
        pos1=szNames.indexOf(',',0);
        if(pos1<0)
            return;
        nCount=Integer.parseInt(szNames.substring(0,pos1));
        if(nCount<=0)
            return;
        for(int p=0;p<nCount;p++){
            pos1++;
            pos2=szNames.indexOf(',',pos1);
            if(pos2<0)
                return;
            szEveryNames=szNames.substring(pos1,pos2);
            pos1=pos2;
            if(bFirst==true){
                pvalue=GetFishAreaRect(szEveryNames,0);
                double dx=pvalue[0]-pvalue[2];
                double dy=pvalue[1]-pvalue[3];
                int nLength=(int)(Math.sqrt(dx*dx+dy*dy)+0.5);
                lpszLength=(int)paint.measureText("8888");
                if(lpszLength<nLength)
                    bShowName=true;
                if(lpszLength<nLength/3)
                    bSubShip=true;
                if(bRotate)
                    fAngle=(float)(RtoD*Math.atan2(pvalue[3]-pvalue[1],pvalue[2]-pvalue[0]));
                bFirst=false;
            }
            if(bSubShip==false){
                pvalue=GetFishAreaRect(szEveryNames,0);
                // Corner slots are joined in the order 0-1, 2-3, 6-7, 4-5 to close the
                // quadrilateral; slots 8 and 9 hold the label centre.
                canvas.drawLine(pvalue[0], pvalue[1], pvalue[2], pvalue[3], paint);
                canvas.drawLine(pvalue[2], pvalue[3], pvalue[6], pvalue[7], paint);
                canvas.drawLine(pvalue[6], pvalue[7], pvalue[4], pvalue[5], paint);
                canvas.drawLine(pvalue[4], pvalue[5], pvalue[0], pvalue[1], paint);
                if(bShowName){
                    int px=pvalue[8]-(int)paint.measureText(szEveryNames)/2;
                    int py=nTextSize/2+pvalue[9];
                    if(bRotate==false)
                        canvas.drawText(szEveryNames, px, py, paint);
                    else{
                        // Rotating back by the same angle about the same point undoes the
                        // rotation, so later drawing is not turned.
                        canvas.rotate(fAngle, pvalue[8], pvalue[9]);
                        canvas.drawText(szEveryNames, px, py,paint);
                        canvas.rotate(-fAngle, pvalue[8], pvalue[9]);
                    }
                }
            }else{
                int x1=0,y1=0,x2=0,y2=0,x3=0,y3=0,x4=0,y4=0;
                // Cells 1, 3, 7 and 9 give the outer corners, which are joined afterwards with a 2
                // dp stroke so the whole area's border stands out from the 1 dp cell lines.
                for (int i = 1; i <= 9; i++) {
                    pvalue = GetFishAreaRect(szEveryNames, i);
                    if (i == 1) {
                        x1 = pvalue[0];
                        y1 = pvalue[1];
                    } else if (i == 3) {
                        x2 = pvalue[2];
                        y2 = pvalue[3];
                    } else if (i == 7) {
                        x3 = pvalue[4];
                        y3 = pvalue[5];
                    } else if (i == 9) {
                        x4 = pvalue[6];
                        y4 = pvalue[7];
                    }
                    paint.setStrokeWidth(dip2px(1));
                    canvas.drawLine(pvalue[0], pvalue[1], pvalue[2], pvalue[3], paint);
                    canvas.drawLine(pvalue[2], pvalue[3], pvalue[6], pvalue[7], paint);
                    canvas.drawLine(pvalue[6], pvalue[7], pvalue[4], pvalue[5], paint);
                    canvas.drawLine(pvalue[4], pvalue[5], pvalue[0], pvalue[1], paint);
                    int px = pvalue[0] + (int) dip2px(2);
                    int py = pvalue[1] + (int) dip2px(2) + nTextSize;
                    String szSubName = String.format("%s-%d", szEveryNames, i);
                    if (bRotate == false)
                        canvas.drawText(szSubName, px, py, paint);
                    else {
                        canvas.rotate(fAngle, pvalue[0], pvalue[1]);
                        canvas.drawText(szSubName, px, py, paint);
                        canvas.rotate(-fAngle, pvalue[0], pvalue[1]);
                    }
                }
                paint.setStrokeWidth(dip2px(2));
                canvas.drawLine(x1, y1, x2, y2, paint);
                canvas.drawLine(x2, y2, x4, y4, paint);
                canvas.drawLine(x4, y4, x3, y3, paint);
                canvas.drawLine(x3, y3, x1, y1, paint);
            }
        }
        return;
    }
    /**
     * nIndex[0] is the line count and ids follow. Each line string reads
     * "first,width,colour,count,x,y,...,": the first field must be at least 0, the width is in dp,
     * and the colour is forced opaque. Any missing comma or bad count returns from the whole
     * method, so later lines are skipped. "0,2,255,2,10,20,30,40," draws one 2 dp line from
     * (10,20) to (30,40) in 0xFF0000FF, which Android reads as blue.
     */
    void DrawFishLine(Canvas canvas){
        int[] nIndex=GetFishLineIDArray();
        int nFishLineNum=nIndex[0],i,j,k;
        String szFishLinePoint;
        if(nFishLineNum<=0)
            return;
        Paint paint=new Paint();
        paint.setStyle(Paint.Style.STROKE);
        for(k=0;k<nFishLineNum;k++){
            szFishLinePoint=GetFishLineString(nIndex[k+1]);
            i=szFishLinePoint.indexOf(',',0);
            if(i<0)
                return;
            j=Integer.parseInt(szFishLinePoint.substring(0,i));
            if(j<0)
                return;
            i++;
            j=szFishLinePoint.indexOf(',',i);
            if(j<0)
                return;
            int nStandSize=Integer.parseInt(szFishLinePoint.substring(i,j));
            i=j+1;
            j=szFishLinePoint.indexOf(',',i);
            if(j<0)
                return;
            int n=Integer.parseInt(szFishLinePoint.substring(i,j));
            n|=0xff000000;
            i=j+1;
            j=szFishLinePoint.indexOf(',',i);
            if(j<0)
                return;
            int PointNum=Integer.parseInt(szFishLinePoint.substring(i,j));
            if(PointNum<=0)
                return;
            // i is left on the comma so the i++ at the top of the loop steps past it before each
            // x.
            i=j;
            int[] pvalue=new int[PointNum<<1];
            for(int p=0;p<PointNum;p++){
                i++;
                j=szFishLinePoint.indexOf(',',i);
                if(j<0)
                    return;
                pvalue[p<<1]=Integer.parseInt(szFishLinePoint.substring(i,j));
                i=j+1;
                j=szFishLinePoint.indexOf(',',i);
                if(j<0)
                    return;
                pvalue[(p<<1)+1]=Integer.parseInt(szFishLinePoint.substring(i,j));
                i=j;
            }
            paint.setStrokeWidth(dip2px(nStandSize));
            paint.setColor(n);
            for(int p=0;p<PointNum-1;p++)
                canvas.drawLine(pvalue[p<<1], pvalue[(p<<1)+1],pvalue[(p+1)<<1], pvalue[((p+1)<<1)+1],paint);
        }
        return;
    }
    /**
     * Uses the same string format and parsing rules as DrawFishLine, taken from the user data
     * lines.
     */
    void DrawUserDataLine(Canvas canvas){
        int[] nIndex=GetUserDataLineIDArray();
        int nFishLineNum=nIndex[0],i,j,p;
        String szFishLinePoint;
        if(nFishLineNum<=0)
            return;
        Paint paint=new Paint();
        paint.setStyle(Paint.Style.STROKE);
        for(int k=0;k<nFishLineNum;k++){
            szFishLinePoint=GetUserDataLineString(nIndex[k+1]);
            i=szFishLinePoint.indexOf(',',0);
            if(i<0)
                return;
            j=Integer.parseInt(szFishLinePoint.substring(0,i));
            if(j<0)
                return;
            i++;
            j=szFishLinePoint.indexOf(',',i);
            if(j<0)
                return;
            int nStandSize=Integer.parseInt(szFishLinePoint.substring(i,j));
            i=j+1;
            j=szFishLinePoint.indexOf(',',i);
            if(j<0)
                return;
            int n=Integer.parseInt(szFishLinePoint.substring(i,j));
            n|=0xff000000;
            i=j+1;
            j=szFishLinePoint.indexOf(',',i);
            if(j<0)
                return;
            int PointNum=Integer.parseInt(szFishLinePoint.substring(i,j));
            if(PointNum<=0)
                return;
            i=j;
            int[] pvalue=new int[PointNum<<1];
            for(p=0;p<PointNum;p++){
                i++;
                j=szFishLinePoint.indexOf(',',i);
                if(j<0)
                    return;
                pvalue[p<<1]=Integer.parseInt(szFishLinePoint.substring(i,j));
                i=j+1;
                j=szFishLinePoint.indexOf(',',i);
                if(j<0)
                    return;
                pvalue[(p<<1)+1]=Integer.parseInt(szFishLinePoint.substring(i,j));
                i=j;
            }
            paint.setStrokeWidth(dip2px(nStandSize));
            paint.setColor(n);
            for(p=0;p<PointNum-1;p++)
                canvas.drawLine(pvalue[p<<1], pvalue[(p<<1)+1],pvalue[(p+1)<<1], pvalue[((p+1)<<1)+1],paint);
        }
        return;
    }
    void SetCheckNetShip(int nIndex){
        m_nCheckNetShipAutoNo=nIndex;
    }
    /**
     * The remaining methods are JNI bindings whose bodies are outside Java; they must be bound
     * before any draw call, or the first call throws UnsatisfiedLinkError.
     */
    public native float getMarkScaleZoom();
    public native void SetScreenLandscape(int screenWidth, int screenHeight);
    public native void SetChartStandScale();
    public native int LoadChart(float fNewFontScale);
    public native void Exit();
    public native byte[] GetLayerValue();
    public native int SetLayerValue(byte[] nlayer);
    public native int MoveChartCenter(float fnewLatitude, float fnewLongitude);
    /**
     * Read as left, top, right, bottom by DrawBackColor, which draws nothing for fewer than four
     * values.
     */
    public native int[] GetBackGroundRect(int MapIndex);
    /**
     * Polygon accessors used by DrawPolyGon. The attribute arrays hold the order key in slot 0 and
     * the colour in slot 1, then the vertex count in slot 2 for plain polygons or the ring count
     * in slot 3 for ring polygons; GetPolyPolygonIndex gives the vertex count of each ring.
     */
    public native int GetPolygonCount(int MapIndex);
    public native int GetPolyPolygonCount(int MapIndex);
    public native int[] GetPolygonPoint(int MapIndex, int PloygonIndex);
    public native int[] GetPolyPolygonPoint(int MapIndex, int PloygonIndex);
    public native int[] GetPolyPolygonIndex(int MapIndex, int PloygonIndex);
    public native int[] GetPolygonAttrib(int MapIndex, int nPolygonIndex);
    public native int[] GetPolyPolygonAttrib(int MapIndex, int nPolygonIndex);
    public native int GetPolyLineCount(int MapIndex);
    public native int[] GetPolyLinePoint(int MapIndex, int PloyindIndex);
    /**
     * Returns [vertex count, style layer count] for one polyline.
     */
    public native int[] GetPolySubAttribCount(int MapIndex, int nPolylineIndex);
    public native int[] GetPolyLineAttrib(int MapIndex, int PolylineIndex, int subIndex);
    public native String GetPolyLineAttribRhythm(int MapIndex, int PolylineIndex, int subIndex);
    public native int GetSymbolCount(int MapIndex);
    public native int[] GetSymbolAttrib(int MapIndex, int Symbolindex);
    public native int GetDepthCount(int MapIndex);
    public native int[] GetDepthAttrib(int MapIndex, int Depthindex);
    public native int GetAnnoCount(int MapIndex);
    public native int[] GetAnnoAttrib(int MapIndex, int Annoptindex);
    public native String GetAnnoString(int MapIndex, int Annoptindex);
    public native String GetChartEName(int MapIndex);
    public native int GetDrawMapCount();
    public native float GetMapChartZoom();
    public native int InitMapSat(String szFileName,int nFlag,int nZoom,float fLatitude);
    /**
     * Point2GeoDegree returns [latitude, longitude] for a screen pixel, and GeoDegree2Point
     * returns [x, y] pixels for a position.
     */
    public native float[] Point2GeoDegree(int x, int y);
    public native int[] GeoDegree2Point(float fLatitude, float fLongitude);
    public native void SetExChangeMapCount(int nCount);
    public native int GetExChangeMapCount();
    public native void GetSimpleChartData();
//海图索引函数
    public native int GetChartIndexCount();
    public native String GetChartIndexMapNo(int nIndex);
    public native int[] GetChartIndexPoint(int nIndex);
//电子围栏函数
    public native int GetChartAreaListCount();
    public native int[] GetChartAreaStatusByIndex(int nIndex);
    public native float[] GetChartAreaRectByIndex(int nIndex);
//本地船舶相关绘制
    public native int[] GetCurShipHeadingPoint();
    public native int[] GetCurShipVectortPoint();
    public native int[] GetCurShipMarkPoint(float fRate);
//本地船舶轨迹用文件名索引
    public native int[] GetTrackFileIndex(int nTrackFileNum);
    public native int GetTrackFileCount();
    public native String GetTrackFileName(int nIndex);
    public native void SetShowTrackToBack(boolean bShowTrack);
    public native void SetTrackFileIndex(boolean bCreate,int nTrackIndex);
    public native int[] GetCurShipTrack();
    public native int[] GetCurShipLastTrack();
    public native float[] GetTrackDotFromList(int dwListPos,int dwTime);
//船舶航迹规划用函数
    public native int[] CheckInTrackList(int nMouseX,int nMouseY,float fDis);
    public native float[] GetVayageDotFromList(int dwListPos);
    public native int[] GetVoyageTrackPoint();
    public native float[] GetVoyageTotalDisTime();
    public native int GetVoyageTrackDotTime(int nDot);
    public native int CheckInVoyageTrackList(int nMouseX,int nMouseY,float fDis);
    public native int SetOpenVoyageTrack(int nPlanIndex,int nTrackIndex);
//打开老船轨迹文件
    public native int GetOpenOldShipTrackCount();
    public native int[] GetOpenOldShipTrackPoint(int nItem);
    public native int[] GetOpenOldTrackFileIndex(int nItem);
    public native void StartCreateLandPolyGonBuffer(boolean bHead);
//渔队区域函数
    public native String CheckInFishArea(int nMouseX,int nMouseY);
    public native void SetFishLineShowFlag(int nLineNum,boolean bFish,boolean bLeadNet,boolean bShip,boolean bFishPos);
    public native boolean GetFishLineShowFlag(int nLineNum);
    public native String GetFishAreaListString();
    public native int[] GetFishAreaRect(String szObject,int nIndex);
    public native int[] GetFishLineIDArray();
    public native String GetFishLineString(int nLineIndex);
    /**
     * Takes the "x,y," text built by the int[] overload and returns the offset line as x,y pairs.
     */
    public native int[] GetParallelLine(boolean bLeft,String szParamater,int nPointNum,float fOffset);
    public native int[] CheckInFishLine(int nx,int ny,float fRate);
//用户自定义要素显示管理
    public native int[] GetUserDataLineIDArray();
    public native String GetUserDataLineString(int nIndex);
    public native int[] CheckInUserDataLine(int nScreenPointX,int nScreenPointY,float fRate);
//内存管理
    public native void AlloctionExChartMap(int nCount);
    /**
     * Type 2 routes polylines and depths to the _NewMVCF renderers.
     */
    public native int GetChartType(int index);
    public native void GetPolyGonData(int nMapIndex);
    public native void GetPolyLineData(int nMapIndex);
    public native void GetSymbolData(int nMapIndex);
    public native void GetDepthData(int nMapIndex);
    public native void GetAnnoData(int nMapIndex);
    public native void GetAreaData(int nMapIndex);
    public native boolean GetChartRotateFlag();
    public native float GetChartBasicZoom();
}
