/*
 * Feeds a ListView with one row per ShowCourseClass in m_CourseClassList, showing a checkbox icon,
 * a numbered name, and a line with the entry's modify time and its latitude and longitude in
 * degrees and minutes. getView reuses recycled rows through the ViewHolder stored in each view's
 * tag and fills the three widgets. It trims both text lines with AdjustString to nItemTextWidth,
 * then colours the row from m_SelectItem and the entry's show flag. The owner fills the public
 * list and sets nItemTextWidth and m_SelectItem, and must notify the adapter after changing them
 * so the list redraws.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class BTcourseListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Backing data for the rows: getCount returns its size and getView reads the entry at each
     * position.
     */
    public ArrayList<ShowCourseClass>   m_CourseClassList=null;
    private Context  nowcontext=null;

    /**
     * Position of the highlighted row; -1 matches no position, so no row is highlighted until the
     * owner sets it.
     */
    public  int   m_SelectItem =-1;

    private  final int SHOWTEXT_COLOR=0xFF000000;
    private  final int NOSHOWTEXT_COLOR=0xFFA0A0A0;
    private  final int SEL_NOSHOWTEXT_COLOR=0xFFFFFFFF;
    private  final int NOSEL_BACKGROUND_COLOR=0xFFF7F7F7;
    private  final int SEL_BACKGROUND_COLOR=0xFF63BFE2;

    /**
     * Pixel width that both text lines are fitted to. It starts at 0, and at that width
     * AdjustString cuts any text that measures wider than zero down to the empty string, so the
     * owner must set it before rows are drawn.
     */
    public  int nItemTextWidth=0;

    public BTcourseListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        m_CourseClassList=new ArrayList<ShowCourseClass>();
        nowcontext=context;
    }

    @Override
    public int getCount() {
        return m_CourseClassList.size();
    }

    /**
     * Fits srcString into maxWidth pixels, measured by a Paint at mtextSize. Text that fits is
     * returned unchanged. Otherwise the last character is dropped repeatedly until both the
     * shortened text and the shortened text plus "..." fit, and that dotted text is returned.
     */
    String  AdjustString( String srcString, float mtextSize,float maxWidth){

        String tmpString=srcString;

        Paint mTestpaint=new Paint();
        mTestpaint.setTextSize(mtextSize);

        float mwidth=mTestpaint.measureText(srcString);

        //字符串宽度已经小于字段宽度，原样返回
        if(mwidth<=maxWidth)
            return tmpString;

        //逐个字符递减，直到宽度小于字段宽度
        while(true) {

            int itmpLength=tmpString.length();
            // When even "..." is wider than maxWidth, no prefix passes the second test, and the
            // loop ends here with the empty string.
            if(itmpLength==0)
                break;

            tmpString=tmpString.substring(0,itmpLength-1);
            //字符串宽度已经小于字段宽度
            if(mTestpaint.measureText(tmpString)<=maxWidth) {
                // A prefix that fits alone may still overflow once "..." is added, so the loop
                // keeps shortening until the dotted form fits too.
                String dotString=tmpString+"...";
                //判断宽度
                if (mTestpaint.measureText(dotString)<= maxWidth)
                    return dotString;
            }
        }
        return tmpString;
    }


    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder=null;
        // A null convertView means no recycled row is available: the layout is inflated once and
        // its three widgets are cached in a ViewHolder tag, so recycled rows skip the findViewById
        // lookups.
        if (convertView == null) {

            holder=new ViewHolder();
            convertView = mInflater.inflate(R.layout.courselist_item, null);
            holder.img = (ImageView)convertView.findViewById(R.id.ItemImage);
            holder.title = (TextView)convertView.findViewById(R.id.ItemTitle);
            holder.info = (TextView)convertView.findViewById(R.id.ItemText);
            convertView.setTag(holder);
        }else {

            holder = (ViewHolder)convertView.getTag();
        }
        ShowCourseClass  tempShowClass=m_CourseClassList.get(position);

        //设置选择状态时 CheckBox的状态
        int   nCheckBoxid=R.drawable.ic_checkbox;
        // The drawable is set on every call because a recycled view still shows the previous row's
        // checkbox.
        if(!tempShowClass.m_bSelected)
            nCheckBoxid=R.drawable.ic_checkboxnull;

        Resources resources = nowcontext.getResources();          //获得res资源对象
        Drawable img=resources.getDrawable(nCheckBoxid);
        holder.img.setImageDrawable(img);

        // Time built with no zone argument uses the default zone. m_nModifyTime is taken as
        // seconds and scaled by 1000L to the milliseconds that Time.set expects; the long literal
        // keeps the product in long arithmetic.
        Time  mTime=new Time();

        String tempTitleName;
        //标题 航线名
        if(tempShowClass.m_sCourseName.isEmpty() != true) {
            // Numbers are 1-based and padded to width two, e.g. position 0 with name Alpha gives "
            // 1. Alpha". An empty name shows "(空)" instead, and the name must not be null since
            // isEmpty is called on it.
            tempTitleName=String.format("%2d. %s",(position+1),tempShowClass.m_sCourseName);
        }else {
            tempTitleName=String.format("%2d. %s",(position+1),"(空)");
        }

        String  tempCreateTime;
        String  tempLLin;

        //调整标题字符串长度
        tempTitleName=AdjustString(tempTitleName,holder.title.getTextSize(),nItemTextWidth);
        holder.title.setText(tempTitleName);

        //修改日期时间、及经纬度
        //日期时间
        mTime.set(tempShowClass.m_nModifyTime*1000L);
        // Time.month counts from 0, hence the +1, so month 0 prints as 01; hours and minutes are
        // zero-padded to two digits.
        tempCreateTime=String.format("%d-%02d-%02d %02d:%02d",mTime.year,mTime.month+1,mTime.monthDay,mTime.hour,mTime.minute);

        //纬度
        boolean  bPlusFlag=true;
        if(tempShowClass.fLatitude<0)
            bPlusFlag=false;
        // Splits the absolute value into whole degrees and the fraction times 60, i.e. minutes;
        // the sign only picks the hemisphere letter. For example, -31.5 gives 31 and 30.0, printed
        // as "31-30.000S".
        float   fDvData=(float) Math.abs(tempShowClass.fLatitude);
        int     nMinLat=(int)fDvData;
        fDvData-=(float)nMinLat;
        float   fSeconds=fDvData*60.0f;
        tempLLin=String.format("%02d-%06.3f",nMinLat,fSeconds);
        if(bPlusFlag == true)
            tempLLin+="N";
        else
            tempLLin+="S";

        //经度
        bPlusFlag=true;
        if(tempShowClass.fLongitude<0)
            bPlusFlag=false;
        float   fDvData2=(float) Math.abs(tempShowClass.fLongitude);
        int     nMinLat2=(int)fDvData2;
        float   fSeconds2=(fDvData2-nMinLat2)*60.0f;
        String  tmpLl2;
        // Longitude pads degrees to three digits, e.g. 121.25 gives "121-15.000E", while latitude
        // uses two.
        tmpLl2=String.format("%03d-%06.3f",nMinLat2,fSeconds2);
        if(bPlusFlag == true)
            tmpLl2+="E";
        else
            tmpLl2+="W";

        String  tInfoString;
        //时间和经纬度
        tInfoString=String.format("%s / %s %s",tempCreateTime,tempLLin,tmpLl2);
        // The info line joins time and both coordinates, e.g. "<time> / 31-30.000S 121-15.000E",
        // and is trimmed the same way as the title.
        tInfoString=AdjustString(tInfoString,holder.info.getTextSize(),nItemTextWidth);
        holder.info.setText(tInfoString);

        //设置背景颜色
        if(position == m_SelectItem) {

            // Selected rows get a blue background with white text, and a set m_bShowFlag then
            // overrides the text to black.
            convertView.setBackgroundColor(SEL_BACKGROUND_COLOR);
            holder.title.setTextColor(SEL_NOSHOWTEXT_COLOR);
            holder.info.setTextColor(SEL_NOSHOWTEXT_COLOR);

            //设置显示属性
            if(tempShowClass.m_bShowFlag) {
                holder.title.setTextColor(SHOWTEXT_COLOR);
                holder.info.setTextColor(SHOWTEXT_COLOR);
            }
        }else {

            // Unselected rows get a light grey background with grey text, again turned black when
            // m_bShowFlag is set. Both branches reset every colour because recycled views keep the
            // last row's state.
            convertView.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
            holder.title.setTextColor(NOSHOWTEXT_COLOR);
            holder.info.setTextColor(NOSHOWTEXT_COLOR);

            //设置显示属性
            if(tempShowClass.m_bShowFlag) {
                holder.title.setTextColor(SHOWTEXT_COLOR);
                holder.info.setTextColor(SHOWTEXT_COLOR);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's checkbox image and two text views so getView finds them through the view
     * tag.
     */
    public final class ViewHolder{
        public ImageView img;
        public TextView title;
        public TextView info;
    }
}
