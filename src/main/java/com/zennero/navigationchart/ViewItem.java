/*
 * Records a child view of a RelativeLayout by id, type code and move style, then repositions it by
 * hand. MakeViewRect must run first: it captures the view's visible rectangle and sets the flag
 * that the other two methods check. MoveViewRect places the view relative to that captured
 * rectangle, applying offsets as the move style allows. HideKeepUpDownItem collapses views whose
 * style keeps both edges fixed. The type code only selects which widget class the found view is
 * cast to, and all branches then make the same call.
 */
package com.zennero.navigationchart;

import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

public class ViewItem {
	/**
	 * Resource id looked up in the RelativeLayout passed to each method. It must name a view
	 * inside that layout, or findViewById returns null and the call throws.
	 */
	private int m_nID;
	/**
	 * Captured once by MakeViewRect. Moves do not update it, so each MoveViewRect is computed from
	 * the captured position and repeated calls do not accumulate.
	 */
	private Rect m_viewRect=null;
	public int m_nViewType;
	/**
	 * Set only when MakeViewRect succeeds. Until then, MoveViewRect and HideKeepUpDownItem return
	 * false without touching the view.
	 */
	private boolean m_bCreate=false;
	public int m_nMoveStyle;

	/**
	 * Type codes passed to SetViewID. WEBVIEW_TYPE has no case in any switch, so it reaches the
	 * default branch and every method returns false for it.
	 */
	private final int VIEW_TYPE=0;
	private final int TEXTVIEW_TYPE=1;
	private final int IMAGEVIEW_TYPE=2;
	private final int EDITTEXT_TYPE=3;
	private final int BUTTON_TYPE=4;
	private final int IMAGEBUTTON_TYPE=5;
	private final int LISTVIEW_TYPE=6;
	private final int RLAYOUT_TYPE=7;
	private final int SEEKBAR_TYPE=8;
	private final int RADIOBUTTON_TYPE=9;
	private final int CHECKBOX_TYPE=10;
	private final int SCROLLVIEW_TYPE=11;
	private final int WEBVIEW_TYPE=12;
	
	/**
	 * Move styles: both edges follow the offsets, only the top follows, or neither follows.
	 */
	private final int MOVEUP_MOVEDOWN=0;
	private final int MOVEUP_KEEPDOWN=1;
	private final int KEEPUP_KEEPDOWN=2;
	
	public ViewItem()
	{
		m_viewRect=new Rect();
	}
	
	public void SetViewID(int nID,int nViewType,int nMoveStyle)
	{
		m_nID=nID;
		m_nViewType=nViewType;
		m_nMoveStyle=nMoveStyle;
	}
	
	/**
	 * getGlobalVisibleRect gives the visible part of the view in screen coordinates. offset
	 * subtracts the first int argument from x and the second from y. For example, global
	 * (10,300)-(110,350) with top=0 and bottom=200 becomes (10,100)-(110,150). An unknown type
	 * code returns false and leaves the rectangle and flag unchanged.
	 */
	public boolean MakeViewRect(RelativeLayout rr,int top,int bottom)
	{
		switch(m_nViewType)
		{
		case VIEW_TYPE:
			{
				View aa=rr.findViewById(m_nID);
				aa.getGlobalVisibleRect(m_viewRect);
				// If the view is fully hidden, getGlobalVisibleRect may leave the rectangle empty,
				// and later moves then start from that empty rectangle.
				m_viewRect.offset(-top, -bottom);
			}
			break;
		case TEXTVIEW_TYPE:
			{
				TextView aa=(TextView) rr.findViewById(m_nID);
				aa.getGlobalVisibleRect(m_viewRect);
				m_viewRect.offset(-top, -bottom);
			}
			break;
		case IMAGEVIEW_TYPE:
			{
				ImageView aa=(ImageView) rr.findViewById(m_nID);
				aa.getGlobalVisibleRect(m_viewRect);
				m_viewRect.offset(-top, -bottom);
			}
			break;
		case EDITTEXT_TYPE:
			{
				EditText aa=(EditText) rr.findViewById(m_nID);
				aa.getGlobalVisibleRect(m_viewRect);
				m_viewRect.offset(-top, -bottom);
			}
			break;			
		case BUTTON_TYPE:
			{
				Button aa=(Button) rr.findViewById(m_nID);
				aa.getGlobalVisibleRect(m_viewRect);
				m_viewRect.offset(-top, -bottom);
			}
			break;	
		case IMAGEBUTTON_TYPE:
			{
				ImageButton aa=(ImageButton) rr.findViewById(m_nID);
				aa.getGlobalVisibleRect(m_viewRect);
				m_viewRect.offset(-top, -bottom);
			}
			break;
		case LISTVIEW_TYPE:
			{
				ListView aa=(ListView) rr.findViewById(m_nID);
				aa.getGlobalVisibleRect(m_viewRect);
				m_viewRect.offset(-top, -bottom);
			}
			break;
		case RLAYOUT_TYPE:
			{
				RelativeLayout aa=(RelativeLayout) rr.findViewById(m_nID);
				aa.getGlobalVisibleRect(m_viewRect);
				m_viewRect.offset(-top, -bottom);
			}
			break;
		case SEEKBAR_TYPE:
			{
				SeekBar aa=(SeekBar) rr.findViewById(m_nID);
				aa.getGlobalVisibleRect(m_viewRect);
				m_viewRect.offset(-top, -bottom);
			}
			break;	
		case RADIOBUTTON_TYPE:
		{
			RadioButton aa=(RadioButton) rr.findViewById(m_nID);
			aa.getGlobalVisibleRect(m_viewRect);
			m_viewRect.offset(-top, -bottom);
		}
		break;	
		case CHECKBOX_TYPE:
		{
			CheckBox aa=(CheckBox) rr.findViewById(m_nID);
			aa.getGlobalVisibleRect(m_viewRect);
			m_viewRect.offset(-top, -bottom);
		}
		break;	
		case SCROLLVIEW_TYPE:
		{
			ScrollView aa=(ScrollView) rr.findViewById(m_nID);
			aa.getGlobalVisibleRect(m_viewRect);
			m_viewRect.offset(-top, -bottom);
		}
		break;	
		default:
			return false;
		}
		// The flag is set only after a case has filled the rectangle.
		m_bCreate=true;
		return true;
	}
		
	/**
	 * Acts only on items with the KEEPUP_KEEPDOWN style. layout(0,0,0,0) gives the view zero width
	 * and height at the parent's origin, which takes it off screen without changing its visibility
	 * flag.
	 */
	public boolean HideKeepUpDownItem(RelativeLayout rr)
	{
		int i1=0,i2=0,i3=0,i4=0;
		
		if(m_bCreate==false)
			return(false);
				
		if(m_nMoveStyle!=KEEPUP_KEEPDOWN)
			return(false);
		
		switch(m_nViewType)
		{
		case VIEW_TYPE:
			View aa=rr.findViewById(m_nID);
			aa.layout(i1, i2, i3, i4);
			break;
		case TEXTVIEW_TYPE:
			TextView bb=(TextView) rr.findViewById(m_nID);
			bb.layout(i1, i2, i3, i4);
			break;
		case IMAGEVIEW_TYPE:
			ImageView cc=(ImageView) rr.findViewById(m_nID);
			cc.layout(i1, i2, i3, i4);
			break;
		case EDITTEXT_TYPE:
			EditText dd=(EditText) rr.findViewById(m_nID);
			dd.layout(i1, i2, i3, i4);
			break;			
		case BUTTON_TYPE:
			Button ee=(Button) rr.findViewById(m_nID);
			ee.layout(i1, i2, i3, i4);
			break;	
		case IMAGEBUTTON_TYPE:
			ImageButton ff=(ImageButton) rr.findViewById(m_nID);
			ff.layout(i1, i2, i3, i4);
			break;
		case LISTVIEW_TYPE:
			ListView gg=(ListView) rr.findViewById(m_nID);
			gg.layout(i1, i2, i3, i4);
			break;
		case RLAYOUT_TYPE:
			RelativeLayout hh=(RelativeLayout) rr.findViewById(m_nID);
			hh.layout(i1, i2, i3, i4);
			break;
		case SEEKBAR_TYPE:
			SeekBar ww=(SeekBar) rr.findViewById(m_nID);
			ww.layout(i1, i2, i3, i4);
			break;
		case RADIOBUTTON_TYPE:
			RadioButton nn=(RadioButton) rr.findViewById(m_nID);
			nn.layout(i1, i2, i3, i4);
			break;
		case CHECKBOX_TYPE:
			CheckBox mm=(CheckBox) rr.findViewById(m_nID);
			mm.layout(i1, i2, i3, i4);
			break;
		case SCROLLVIEW_TYPE:
			ScrollView nm=(ScrollView) rr.findViewById(m_nID);
			nm.layout(i1, i2, i3, i4);
			break;
		default:
			return(false);
		}
		return true;
	}	
	
	/**
	 * Horizontal offsets always apply. The vertical ones depend on m_nMoveStyle, and unknown
	 * styles behave like MOVEUP_MOVEDOWN. layout sets the position directly without changing
	 * LayoutParams, so a later layout pass of the parent can put the view back.
	 */
	public boolean MoveViewRect(RelativeLayout rr,int nRl,int nRt,int nRr,int nRb)
	{
		if(m_bCreate==false)
			return(false);
		
		int i1=0,i2=0,i3=0,i4=0;
		i1=m_viewRect.left+nRl;
		i3=m_viewRect.right+nRr;
		switch(m_nMoveStyle)
		{
		case MOVEUP_MOVEDOWN:	
			i2=m_viewRect.top+nRt;
			i4=m_viewRect.bottom+nRb;
			// The bottom is clamped to the top so the height is never negative. For example, top
			// 100 and bottom 150 with nRt=80 and nRb=10 give i2=180 and i4=160, so i4 becomes 180
			// and the height is zero.
			if(i2>i4)
				i4=i2;
			break;
		case MOVEUP_KEEPDOWN:
			i2=m_viewRect.top+nRt;
			// The bottom edge stays where it was captured, so a positive nRt shrinks the view from
			// above.
			i4=m_viewRect.bottom;
			if(i2>i4)
				i4=i2;			
			break;
		case KEEPUP_KEEPDOWN:
			i2=m_viewRect.top;
			i4=m_viewRect.bottom;
			if(i2>i4)
				i4=i2;			
			break;
		default:
			i2=m_viewRect.top+nRt;
			i4=m_viewRect.bottom+nRb;
			if(i2>i4)
				i4=i2;
			break;
		}			
		
		switch(m_nViewType)
		{
		case VIEW_TYPE:
			View aa=rr.findViewById(m_nID);
			aa.layout(i1, i2, i3, i4);
			break;
		case TEXTVIEW_TYPE:
			TextView bb=(TextView) rr.findViewById(m_nID);
			bb.layout(i1, i2, i3, i4);
			break;
		case IMAGEVIEW_TYPE:
			ImageView cc=(ImageView) rr.findViewById(m_nID);
			cc.layout(i1, i2, i3, i4);
			break;
		case EDITTEXT_TYPE:
			EditText dd=(EditText) rr.findViewById(m_nID);
			dd.layout(i1, i2, i3, i4);
			break;			
		case BUTTON_TYPE:
			Button ee=(Button) rr.findViewById(m_nID);
			ee.layout(i1, i2, i3, i4);
			break;	
		case IMAGEBUTTON_TYPE:
			ImageButton ff=(ImageButton) rr.findViewById(m_nID);
			ff.layout(i1, i2, i3, i4);
			break;
		case LISTVIEW_TYPE:
			ListView gg=(ListView) rr.findViewById(m_nID);
			gg.layout(i1, i2, i3, i4);
			break;
		case RLAYOUT_TYPE:
			RelativeLayout hh=(RelativeLayout) rr.findViewById(m_nID);
			hh.layout(i1, i2, i3, i4);
			break;
		case SEEKBAR_TYPE:
			SeekBar ww=(SeekBar) rr.findViewById(m_nID);
			ww.layout(i1, i2, i3, i4);
			break;
		case RADIOBUTTON_TYPE:
			RadioButton nn=(RadioButton) rr.findViewById(m_nID);
			nn.layout(i1, i2, i3, i4);
			break;
		case CHECKBOX_TYPE:
			CheckBox mm=(CheckBox) rr.findViewById(m_nID);
			mm.layout(i1, i2, i3, i4);
			break;
		case SCROLLVIEW_TYPE:
			ScrollView nm=(ScrollView) rr.findViewById(m_nID);
			nm.layout(i1, i2, i3, i4);
			break;
		default:
			return(false);
		}
		return true;
	}
}
