/*
 * Builds the rows of a ListView from the MarkClass entries in m_MarkClassList. Each row shows a
 * checkbox icon for m_bSelected, a numbered title from m_sInfo, and a line with the creation time
 * and the mark's latitude and longitude in degrees and minutes. getView recycles row views through
 * a cached ViewHolder, trims both lines with AdjustString to nItemTextWidth pixels, and picks
 * colours from m_SelectItem and m_bShowFlag. The owner sets the public list, width and selected
 * position, and must notify the adapter after changing them for the list to redraw.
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

class BTmarkListAdapter extends BaseAdapter {

    private LayoutInflater mInflater=null;
    /**
     * getCount reports this list's size and getView reads its entry at each position; an entry's
     * m_sInfo must not be null, since isEmpty is called on it.
     */
    public ArrayList<MarkClass>   m_MarkClassList=null;
    private Context  nowcontext=null;

    /**
     * Highlighted row position; the initial -1 equals no position, so nothing is highlighted.
     */
    public  int   m_SelectItem =-1;

    private  final int SHOWTEXT_COLOR=0xFF000000;
    private  final int NOSHOWTEXT_COLOR=0xFFA0A0A0;
    private  final int SEL_NOSHOWTEXT_COLOR=0xFFFFFFFF;
    private  final int NOSEL_BACKGROUND_COLOR=0xFFF7F7F7;
    private  final int SEL_BACKGROUND_COLOR=0xFF63BFE2;

    /**
     * Target width in pixels for both text lines. While it is 0, any text of positive width is
     * trimmed to an empty string, so it must be set before the list is shown.
     */
    public  int nItemTextWidth=0;

    public BTmarkListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        m_MarkClassList=new ArrayList<MarkClass>();
        nowcontext=context;
    }
    @Override
    public int getCount() {
        return m_MarkClassList.size();
    }


    /**
     * Measures srcString with a Paint sized to mtextSize. If it is wider than maxWidth, trailing
     * characters are dropped one at a time until a prefix fits both bare and with "..." appended,
     * and that dotted prefix is returned. Text that already fits comes back unchanged.
     */
    String  AdjustString(String srcString, float mtextSize, float maxWidth){

        String tmpString=srcString;

        Paint mTestpaint=new Paint();
        mTestpaint.setTextSize(mtextSize);

        float mwidth=mTestpaint.measureText(srcString);

        //字符串宽度已经小于字段宽度，原样返回
        if(mwidth<=maxWidth)
            return tmpString;

        //逐个字符递减，直到宽度小于字段宽度
        while(true) {

            // If "..." alone is wider than maxWidth, no prefix qualifies, so the string shrinks to
            // empty and the loop breaks, returning "".
            int itmpLength=tmpString.length();
            if(itmpLength==0)
                break;

            tmpString=tmpString.substring(0,itmpLength-1);
            //字符串宽度已经小于字段宽度
            if(mTestpaint.measureText(tmpString)<=maxWidth) {
                // Checking the dotted form separately matters: a prefix 1 px under maxWidth still
                // fails once "..." is added, so shortening continues.
                String dotString=tmpString+"...";
                //判断宽度
                if (mTestpaint.measureText(dotString)<= maxWidth)
                    return dotString;
            }
        }
        return tmpString;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BTmarkListAdapter.ViewHolder holder=null;

        // Inflates marklist_item only when no row is recycled; the ViewHolder saved as the tag
        // lets reused rows skip findViewById.
        if (convertView == null) {

            holder=new BTmarkListAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.marklist_item, null);
            holder.img = (ImageView)convertView.findViewById(R.id.ItemImage);
            holder.title = (TextView)convertView.findViewById(R.id.ItemTitle);
            holder.info = (TextView)convertView.findViewById(R.id.ItemText);
            convertView.setTag(holder);
        }else {

            holder = (BTmarkListAdapter.ViewHolder)convertView.getTag();
        }

        MarkClass mCls= m_MarkClassList.get(position);

        //设置选择状态时 CheckBox的状态
        int   nCheckBoxid=R.drawable.ic_checkbox;
        // The icon is set on every call, since a recycled view would otherwise keep the previous
        // mark's checkbox.
        if(!mCls.m_bSelected)
            nCheckBoxid=R.drawable.ic_checkboxnull;

        Resources resources = nowcontext.getResources();          //获得res资源对象
        Drawable img=resources.getDrawable(nCheckBoxid);
        holder.img.setImageDrawable(img);

        // Uses the default time zone. m_CreateTime is treated as seconds and multiplied by 1000L
        // into the milliseconds Time.set takes.
        Time  mTime=new Time();

        String tempTitleName;
        //标题 航点名
        tempTitleName=mCls.m_sInfo;
        //判断是否空名称
        if(tempTitleName.isEmpty()==true) {
            // Titles are numbered from 1 with width 2, e.g. position 9 puts "10. " before the
            // name. An empty name is replaced by "(空)".
            tempTitleName=String.format("%2d. %s",(position+1),"(空)");
        }else
            tempTitleName=String.format("%2d. %s",(position+1),mCls.m_sInfo);

        String  tempCreateTime;
        String  tempLLin;

        //调整标题字符串长度
        tempTitleName=AdjustString(tempTitleName,holder.title.getTextSize(),nItemTextWidth);
        holder.title.setText(tempTitleName);

        //创建日期时间、及经纬度
        //日期时间
        mTime.set(mCls.m_CreateTime*1000L);
        // Time.month is 0-based, so 1 is added; month, day, hour and minute are zero-padded to two
        // digits.
        tempCreateTime=String.format("%d-%02d-%02d %02d:%02d",mTime.year,mTime.month+1,mTime.monthDay,mTime.hour,mTime.minute);

        //纬度
        boolean  bPlusFlag=true;
        if(mCls.m_latitude<0)
            bPlusFlag=false;
        // Whole degrees come from the truncated absolute value, and the remainder times 60 gives
        // minutes. For example, 22.75 gives "22-45.000N", and a negative value uses the same
        // digits with S.
        float   fDvData=(float) Math.abs(mCls.m_latitude);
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
        if(mCls.m_longitude<0)
            bPlusFlag=false;
        float   fDvData2=(float) Math.abs(mCls.m_longitude);
        int     nMinLat2=(int)fDvData2;
        float   fSeconds2=(fDvData2-nMinLat2)*60.0f;
        String  tmpLl2;
        // Longitude degrees are padded to three digits, e.g. -8.5 gives "008-30.000W".
        tmpLl2=String.format("%03d-%06.3f",nMinLat2,fSeconds2);
        if(bPlusFlag == true)
            tmpLl2+="E";
        else
            tmpLl2+="W";

        String  tInfoString;
        //时间和经纬度
        tInfoString=String.format("%s / %s %s",tempCreateTime,tempLLin,tmpLl2);

        // The joined line, e.g. "<time> / 22-45.000N 008-30.000W", is trimmed to the same width as
        // the title.
        tInfoString=AdjustString(tInfoString,holder.info.getTextSize(),nItemTextWidth);
        holder.info.setText(tInfoString);

        //设置背景颜色
        if(position == m_SelectItem) {

            // Selected row: blue background and white text, switched to black text when
            // m_bShowFlag is set.
            convertView.setBackgroundColor(SEL_BACKGROUND_COLOR);
            holder.title.setTextColor(SEL_NOSHOWTEXT_COLOR);
            holder.info.setTextColor(SEL_NOSHOWTEXT_COLOR);

            //设置显示属性
            if(mCls.m_bShowFlag) {
                holder.title.setTextColor(SHOWTEXT_COLOR);
                holder.info.setTextColor(SHOWTEXT_COLOR);
            }
        }else {

            // Other rows: light grey background and grey text, also black when m_bShowFlag is set.
            // Both branches set every colour because recycled rows keep old ones.
            convertView.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
            holder.title.setTextColor(NOSHOWTEXT_COLOR);
            holder.info.setTextColor(NOSHOWTEXT_COLOR);

            //设置显示属性
            if(mCls.m_bShowFlag) {
                holder.title.setTextColor(SHOWTEXT_COLOR);
                holder.info.setTextColor(SHOWTEXT_COLOR);
            }
        }

        return convertView;
    }

    /**
     * Holds the row's image and two text views, filled once at inflation and read back from the
     * view tag.
     */
    public final class ViewHolder{

        public ImageView img=null;
        public TextView title=null;
        public TextView info=null;
    }
}
