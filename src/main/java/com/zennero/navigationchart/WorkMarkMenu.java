/*
 * Runs the chart's mark (annotation) workflows by adding overlay layouts to the shared view group,
 * wiring their command callbacks to the chart surface, and removing them again. The mark menu
 * leads to the editor (work types 1–3), to the mark list, or to a zoom change. The list leads to a
 * pop-up menu, whose edit item reopens the editor. The fields p_markeditlayout and
 * p_marklistlayout record which windows are open; the touch handlers and later callbacks read
 * them. Window types are stored in SharedPreferences, and the start button is shown again when a
 * workflow closes.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.View;
import android.widget.Toast;

public class WorkMarkMenu 
{
	private Context nowcontext;
	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor m_editor;
	private MyViewGroup myGroup;
	private StartButtonView startbuttonview;
	private ChartSurfaceView chartsurface;
	private CoverView coverview;
	
	/**
	 * Orientation flag passed to every new layout and used for centring in list command 5;
	 * SetScreenPortrait changes it only for layouts created afterwards.
	 */
	private boolean m_bScreen_portrait;		//重要标志位！！！！	
	
	/**
	 * Currently open editor, or null; set in StartMarkEditWork and cleared by its close command,
	 * so the touch handlers and the icon picker callback do nothing to the editor once it is gone.
	 */
	MarkEditLayout p_markeditlayout = null;
	/**
	 * Currently open list, or null; set in StartMarkListLayout and cleared by both of its close
	 * commands; the pop menu callback uses it to choose between updating the list or the chart
	 * directly.
	 */
	MarkListLayout p_marklistlayout = null;
	
	/**
	 * Mark ID and visibility of the mark the latest pop menu was opened for, saved so the menu's
	 * callback can read them after the call has returned.
	 */
	private int m_nMarkID;
	private boolean m_bMarkShow;
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public WorkMarkMenu(Context context,SharedPreferences temp_SharedPreferences,
			SharedPreferences.Editor temp_Editor,
			MyViewGroup viewgroup, CoverView view1,StartButtonView view2,
			ChartSurfaceView view3,boolean m_bScreenPortrait)
	{
		nowcontext = context;
		myGroup = viewgroup;
		startbuttonview = view2;
		chartsurface = view3;
		coverview = view1;
		mySharedPreferences =  temp_SharedPreferences;
		m_editor = temp_Editor;
		m_bScreen_portrait = m_bScreenPortrait;

	}
	
	//********************************************************************************************************
	
	void SetScreenPortrait(boolean flag)
	{
		m_bScreen_portrait = flag;
	}	
	
	//********************************************************************************************************		
	//重要标志位！！！！！	
	
	void StartMarkMenuLayout()
	{
		// The menu is added invisible and AnimationShow is given the group's current width and
		// height.
		final MarkMenuLayout markmenulayout = new MarkMenuLayout(nowcontext,m_bScreen_portrait);
		myGroup.addView(markmenulayout);
		markmenulayout.setVisibility(View.INVISIBLE);
		
		markmenulayout.SetMarkScaleZoom(chartsurface.getMarkScaleZoom());
	    // Missing key defaults to 1 and a stored 0 is mapped to 1, so type 0 is never passed here:
	    // stored 0 gives 1, stored 2 gives 2.
	    int m_Menu_Wnd_Type = mySharedPreferences.getInt("MarkMenu_WndType", 1);
	    if (m_Menu_Wnd_Type == 0) m_Menu_Wnd_Type = 1;
	    
		markmenulayout.AnimationShow(myGroup.getWidth(),myGroup.getHeight(),markmenulayout,m_Menu_Wnd_Type);
		markmenulayout.setOnCommandListener(new MarkMenuLayout.OnCommandListener() {
			public void OnCommand(int commandid,View m_layout,int extraninfo,int menu_type) {
			// Every command, including close, saves the window type the menu reports, so the next
			// opening restores it.
			m_editor.putInt("MarkMenu_WndType", menu_type);
		    m_editor.commit();					
		    
			if (m_layout == null)
			{
				Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
				return;
			}
			MarkMenuLayout deletelayout = (MarkMenuLayout) m_layout;
			// -1 closes the menu; each item id below except TextItem12 removes the menu before
			// starting its work.
			if (commandid == -1)
			{
				myGroup.removeView(deletelayout);	
				startbuttonview.setVisibility(View.VISIBLE);	
			}
			else
			{   
				// Work type 3 goes through CreateCurShipMarkFlag in StartMarkEditWork, tying it to
				// the current ship position.
				if (commandid == R.id.TextItem01)
		    	{
					myGroup.removeView(deletelayout);
					StartMarkEditWork(3);
					chartsurface.DrawChart(false);			
		    	}
				else if (commandid == R.id.TextItem11)
				{
					myGroup.removeView(deletelayout);
					StartMarkListLayout();
				}
				else if (commandid == R.id.TextItem12)
				{
					// Zoom is applied to the chart at once and the menu stays open.
					float fzoom = deletelayout.GetMarkScaleZoom();
					chartsurface.setMarkScaleZoom(fzoom);
				}
				else if (commandid == R.id.TextItem21)
		    	{
		    		myGroup.removeView(deletelayout);
		    		StartMarkEditWork(1);	
		    		chartsurface.DrawChart(false);
		    	}
				else if (commandid == R.id.TextItem22)
				{
					myGroup.removeView(deletelayout);
					StartMarkEditWork(2);	
					chartsurface.DrawChart(false);
				}	
			}
		  }
	    });		
	}
	
	//重要标志位！！！！！
	//***************************************************************************************************************************
	
	void StartMarkEditWork(int mark_work_type)
	{			
	// Stored before anything else so the touch handlers and the icon picker can reach this editor;
	// the chart is given the work type before the editor.
	MarkEditLayout markeditlayout = new MarkEditLayout(nowcontext,m_bScreen_portrait);
	myGroup.addView(markeditlayout);
	p_markeditlayout = markeditlayout;
	markeditlayout.setVisibility(View.INVISIBLE);
	
	chartsurface.StartMarkWorkType(mark_work_type);
	markeditlayout.StartMarkWorkType(mark_work_type);
	// Types 1 and 2 only show the editor; type 3 depends on the chart creating a mark at the
	// current ship position, and any other value leaves the editor unshown by this method.
	if (mark_work_type == 1)
		markeditlayout.AnimationShow(myGroup.getWidth(),myGroup.getHeight(),markeditlayout);
	else if (mark_work_type == 2)
		markeditlayout.AnimationShow(myGroup.getWidth(),myGroup.getHeight(),markeditlayout);
	else if (mark_work_type == 3)
	{	
		int nIconNo = markeditlayout.GetIconNo();
		
		if (chartsurface.CreateCurShipMarkFlag(nIconNo))
		{
			markeditlayout.AnimationShow(myGroup.getWidth(),myGroup.getHeight(),markeditlayout);
			markeditlayout.SetStartAddMark(chartsurface.GetCatchedMark());
		}
		else
		{
			// On failure the editor is still animated in but closed straight away, the start
			// button returns and a toast explains there is no ship position.
			markeditlayout.AnimationShow(myGroup.getWidth(),myGroup.getHeight(),markeditlayout);
			markeditlayout.CloseWorkWindow();
			startbuttonview.setVisibility(View.VISIBLE);
		    Toast toast=Toast.makeText(nowcontext, "无当前船位，请检查...", Toast.LENGTH_LONG );
			toast.show();		
		}
		
	}
	
	markeditlayout.setOnCommandListener(new MarkEditLayout.OnCommandListener() {
		public void OnCommand(int commandid,View m_layout) {
		if (m_layout == null)
		{
			Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
			return;
		}
		MarkEditLayout deletelayout = (MarkEditLayout) m_layout;
		// Closing clears the editor reference first, so later touches return early, then stops the
		// chart's edit work.
		if (commandid == -1)  
		{
			myGroup.removeView(deletelayout);
			p_markeditlayout = null;
			chartsurface.StopMarkEditWork();
			startbuttonview.setVisibility(View.VISIBLE);
		}
		else if (commandid == 0)					// 选择图标工作
		{
			int nIconNo = deletelayout.GetIconNo();
			StartMarkSelIconWork(nIconNo);
		}
		else if (commandid == 1)					//添加或保存标志工作
		{
			String sTitle = deletelayout.GetMarkTitle();
			String sGeoString = deletelayout.GetMarkGeoString();
			int nIconNo = deletelayout.GetMarkIconNo();
			
			// Limit is in bytes of the default charset, not characters: in UTF-8, 16 Chinese
			// characters (48 bytes) pass, 17 (51 bytes) are rejected, and 48 ASCII characters
			// pass.
			if (sTitle.getBytes().length>48)
			{
				Toast.makeText(nowcontext, "文字说明字数过多，请删减...", Toast.LENGTH_LONG).show();
				return;
			}
			// A failed save leaves the editor open with the input intact; on success the editor is
			// cleared and, in current-ship work, closed.
			boolean bOK = chartsurface.SaveMark(nIconNo, sTitle, sGeoString);
			if (!bOK)
			{
				Toast.makeText(nowcontext, "输入位置参数错误，请检查...", Toast.LENGTH_LONG).show();
				return;
			}
			deletelayout.ClearNew();
			chartsurface.DrawChart(false);
			if (chartsurface.IsInMarkCurShipWork())
				deletelayout.CloseWorkWindow();
		}
		else if (commandid == 2)					//删除标志工作
		{	
			// Deletes whichever mark the chart currently holds as caught, by its ID, rather than
			// anything typed in the editor.
			MarkClass mark = chartsurface.GetCatchedMark();			
			chartsurface.RemoveMarkFromList(mark.m_nID);			
			deletelayout.ClearNew();
			chartsurface.DrawChart(false);
		}
	  }
    });
	}
	
	//*******************************************************************************************************************************************************
	
	void StartMarkSelIconWork(int nIconNo)
	{
		// Cover view is shown and raised before the picker is added, and hidden again at the end
		// of the callback.
		coverview.setVisibility(View.VISIBLE);
		coverview.bringToFront();
		MarkSelIconLayout markseliconlayout = new MarkSelIconLayout(nowcontext);
		markseliconlayout.SetSelectedIconNo(nIconNo);
		myGroup.addView(markseliconlayout);
		markseliconlayout.setVisibility(View.INVISIBLE);
		
		markseliconlayout.AnimationShow(myGroup.getWidth(),myGroup.getHeight(),markseliconlayout);
		
		markseliconlayout.setOnCommandListener(new MarkSelIconLayout.OnCommandListener() {
			public void OnCommand(int commandid,View m_layout,int nSelectedNo) {
			
				if (m_layout == null)
				{
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				MarkSelIconLayout deletelayout = (MarkSelIconLayout) m_layout;
				// The picker is removed for every command with a non-null layout, before the
				// branch is chosen.
				myGroup.removeView(deletelayout);
				if (commandid == -1)
				{
					// Cancel clears the editor's icon selection and gives it focus back.
					if (p_markeditlayout!=null)
					{
					p_markeditlayout.ClearIconSelected();
					p_markeditlayout.setFocusableInTouchMode(true);					
					p_markeditlayout.requestFocus();
					}
				}
				else if (commandid == 0)
				{
					if (p_markeditlayout!=null)
					{
						p_markeditlayout.SetIconByNo(nSelectedNo);
						p_markeditlayout.setFocusableInTouchMode(true);
						p_markeditlayout.requestFocus();
						// The chart's icon number changes only on a confirmed pick with the editor
						// open; no pick (-1, a touch that ended outside every cell) keeps it, as
						// the editor does.
						if (nSelectedNo >= 0)
							chartsurface.SetIconNo(nSelectedNo);
					}
				}
				
				coverview.setVisibility(View.INVISIBLE);
			}
		});
	}	
	
	//************************************************************************************************************************************************************
	void StartMarkListLayout()
	{
		MarkListLayout marklistlayout = new MarkListLayout(nowcontext,m_bScreen_portrait);
		marklistlayout.CreateListView(nowcontext);
		
		myGroup.addView(marklistlayout);
		marklistlayout.setVisibility(View.INVISIBLE);
		p_marklistlayout = marklistlayout;
		
		// Only marks with ID 0 or above are listed: chart IDs 0, -1, 2 give rows for 0 and 2.
		int nMarkCount = chartsurface.GetMarkListCount();
		for (int i=0;i<nMarkCount;i++)
		{
			MarkClass mark = chartsurface.GetMarkClassFromList(i);
			if (mark.m_nID>=0)
				marklistlayout.AppendData(mark);
		}
		// Check-mark work stays on while the list is open; close command -1 turns it off, while -2
		// closes without calling StartCheckMarkWork(false).
		chartsurface.StartCheckMarkWork(true);
		
		int m_MarkList_WndType = mySharedPreferences.getInt("MarkList_WndType", 1);
		if (m_MarkList_WndType == 0) m_MarkList_WndType = 1;
		marklistlayout.AnimationShow(myGroup.getWidth(),myGroup.getHeight(),marklistlayout,m_MarkList_WndType);
		
		marklistlayout.setOnCommandListener(new MarkListLayout.OnCommandListener() {
			public void OnCommand(int commandid,View m_layout,int nMarkNo,boolean bMarkShow,int m_Wnd_Type) {
			
			if (m_layout == null)
			{
				Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
				return;
			}
			
			MarkListLayout deletelayout = (MarkListLayout) m_layout;
			
			if (commandid == -2)
			{
				// Both close commands save the list's window type before removing it.
				m_editor.putInt("MarkList_WndType", m_Wnd_Type);
		        m_editor.commit();					
		        myGroup.removeView(deletelayout);
				p_marklistlayout = null;	
				chartsurface.DrawChart(false);
				startbuttonview.setVisibility(View.VISIBLE);
			}			
			else if (commandid == -1)
			{
				m_editor.putInt("MarkList_WndType", m_Wnd_Type);
		        m_editor.commit();					
		        
				myGroup.removeView(deletelayout);
				p_marklistlayout = null;
				chartsurface.StartCheckMarkWork(false);				
				chartsurface.DrawChart(false);				
				startbuttonview.setVisibility(View.VISIBLE);
			}
			else if (commandid == 0)
			{
				// Command 0 toggles visibility and redraws; command 1 does the same without
				// redrawing, then opens the pop menu for that mark.
				chartsurface.SetShowMark(nMarkNo, bMarkShow);
				deletelayout.SetEnableButton1(bMarkShow);
				chartsurface.DrawChart(false);
			}
			else if (commandid == 1)
			{
				chartsurface.SetShowMark(nMarkNo, bMarkShow);
				deletelayout.SetEnableButton1(bMarkShow);
				StartMarkDelMenuWork(nMarkNo,bMarkShow);
			}			
			else if (commandid == 5)
			{
				// Centres the chart on the mark in the part of the screen the list leaves free.
				int nDrawCenterX;
				int nDrawCenterY;
				if (m_bScreen_portrait)					//----------------------重要标志位!!!-----------------------------------------
				{
					// Portrait, group 800 high: list type 0 puts the centre at y 400, any other
					// type at 200; x is half the group width.
					int nFull_Height = myGroup.getHeight();
					nDrawCenterX = myGroup.getWidth()/2;
					if (deletelayout.getWndType()==0)
						nDrawCenterY = nFull_Height/2;
					else
						nDrawCenterY = nFull_Height/4;
				}
				else
				{					
					// Landscape: y is half the group height and x is half the list's work view x,
					// so a work view x of 600 gives 300.
					Point  wndViewPoint = deletelayout.GetWorkViewPoint();
					int nFull_Height = myGroup.getHeight();
					nDrawCenterY = nFull_Height/2;
					nDrawCenterX = wndViewPoint.x/2;						
				}				
				
				chartsurface.MoveChartToMark(nMarkNo,nDrawCenterX,nDrawCenterY);
				
			}

		  }
	    });				
	}
	//****************************************************************************************************************************
	
	void StartMarkDelMenuWork(int nMarkID,boolean bMarkShow)
	{
	// The cover view is raised over the group's children before the menu is added.
	coverview.setVisibility(View.VISIBLE);
	myGroup.bringChildToFront(coverview);   
	m_nMarkID = nMarkID ;
	m_bMarkShow = bMarkShow; 
	
	PopMenuView markclosemenuview = new PopMenuView(nowcontext,"图形标注");
	myGroup.addView(markclosemenuview);
	markclosemenuview.setVisibility(View.INVISIBLE);	
	
	// Copy and paste are always disabled; editing is enabled only for a shown mark, and the first
	// item's text switches between closing and showing it.
	if (bMarkShow)
	{
	markclosemenuview.AppendMenuItem("关闭当前标注", true,2);
	markclosemenuview.AppendMenuItem("复制", false,1);
	markclosemenuview.AppendMenuItem("粘贴", false,2);
	markclosemenuview.AppendMenuItem("编辑标注", true,1);
	markclosemenuview.AppendMenuItem("删除标注", true,2);	
	}
	else
	{		
	markclosemenuview.AppendMenuItem("显示当前标注", true,2);
	markclosemenuview.AppendMenuItem("复制", false,1);
	markclosemenuview.AppendMenuItem("粘贴", false,2);
	markclosemenuview.AppendMenuItem("编辑标注", false,1);
	markclosemenuview.AppendMenuItem("删除标注", true,2);
	}
	
	markclosemenuview.setStartY(-1,myGroup.getWidth(),myGroup.getHeight());
	
	markclosemenuview.AnimationShow(myGroup.getWidth(),myGroup.getHeight(),markclosemenuview);
	markclosemenuview.setOnCommandListener(new PopMenuView.OnCommandListener() {
		public void OnCommand(int commandid,View m_layout,int extraninfo) {
		if (m_layout == null)
		{
			Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
			return;
		}
		PopMenuView deletelayout = (PopMenuView) m_layout;
		// The menu is removed for every command with a non-null layout, and the cover view is
		// hidden after any branch.
		myGroup.removeView(deletelayout);
		if (commandid == -1)
		{
			
		}
		else if (commandid ==0 )
		{
			// Toggles the remembered visibility; with the list open it goes through the list's
			// SetMarkShow, otherwise the chart is updated and redrawn here.
			boolean bMarkShow2 = !m_bMarkShow;
			if (p_marklistlayout != null)
				p_marklistlayout.SetMarkShow(m_nMarkID, bMarkShow2);
			else
			{
				chartsurface.SetShowMark(m_nMarkID, bMarkShow2);
				chartsurface.DrawChart(false);
			}
		}
		else if (commandid ==1 )
		{
			 
		}
		else if (commandid ==2)
		{
			
		}
		else if (commandid ==3)
		{
			// Editing from the list first turns off check-mark work and closes the list window.
			if (p_marklistlayout != null)	
			{
				chartsurface.StartCheckMarkWork(false);
				p_marklistlayout.CloseWorkWnd();
			}
			// StartMarkEditWork sets p_markeditlayout, which the following lines rely on; the mark
			// is then caught by ID and handed to the editor before chart edit work starts.
			StartMarkEditWork(2);							//编辑标注	
			p_markeditlayout.StartMarkWorkType(2);
			chartsurface.GetCatchMarkFromList(m_nMarkID);
			p_markeditlayout.SetStartEditMark(chartsurface.GetCatchedMark());
			chartsurface.StartMarkEditWork();			
			
		}
		else if (commandid ==4)
		{
			// Removes the mark from the chart, and from the list rows too when the list is open.
			chartsurface.RemoveMarkFromList(m_nMarkID);
			if (p_marklistlayout != null)
				p_marklistlayout.RemoveMarkFromList(m_nMarkID);
			chartsurface.DrawChart(false);
		}
		
		coverview.setVisibility(View.INVISIBLE);

	  }
    });				
	}
	
	//*******************************************************************************************************************************************************
	
	void TouchMarkCheckingWork(int point_x,int point_y)
	{
		// A negative result means no mark was hit, and nothing is caught or redrawn.
		int nCheckID = chartsurface.CheckInMarkList(point_x,point_y);
		if (nCheckID >=0)
		{
			chartsurface.GetCatchMarkFromList(nCheckID);
			if (p_marklistlayout != null)
				p_marklistlayout.SetCheckedMark(chartsurface.GetCatchedMark().m_nID);
			chartsurface.DrawChart(false);
		}
	}
	//****************************************************************************************************************************************
	
	void TouchMarkAddingWork(int point_x,int point_y)
	{
		// Ignored unless the editor is open. While the chart's start-edit flag is false, each
		// touch creates a new caught mark with the editor's icon; once it is true, touches move
		// that mark instead.
		if (p_markeditlayout == null) return;		
		if (chartsurface.IsMarkStartEditFlag() == false)
	        chartsurface.NewCatchMark(p_markeditlayout.GetIconNo(),point_x, point_y);	
		else
	        chartsurface.MoveCatchMarkToNewPosition(point_x,point_y);	
		
		p_markeditlayout.SetStartAddMark(chartsurface.GetCatchedMark());
		chartsurface.DrawChart(false);
	}
	//****************************************************************************************************************************************
	
	void TouchMarkEdittingWork(int point_x,int point_y)
	{
		if (p_markeditlayout == null) return;		
		// Before editing starts, a touch on the already caught mark begins editing it; a touch
		// elsewhere, or with nothing caught, selects whichever listed mark was hit. During
		// editing, touches move the mark, and the chart is redrawn in every case.
		if (chartsurface.IsMarkStartEditFlag() == false)
		{
			if (chartsurface.IsCatchedMark())
			{
				if (chartsurface.CheckInCatchMark(point_x,point_y))
				{
					p_markeditlayout.SetStartEditMark(chartsurface.GetCatchedMark());
					chartsurface.StartMarkEditWork();						
				}			
				else
				{
					int nCheckID = chartsurface.CheckInMarkList(point_x,point_y);
					if (nCheckID >=0)
					{						
						chartsurface.GetCatchMarkFromList(nCheckID);
						p_markeditlayout.SetCheckedMark(chartsurface.GetCatchedMark());						
					}			
				}
			}
			else
			{
				int nCheckID = chartsurface.CheckInMarkList(point_x,point_y);
				if (nCheckID >=0)
				{						
					chartsurface.GetCatchMarkFromList(nCheckID);
					p_markeditlayout.SetCheckedMark(chartsurface.GetCatchedMark());						
				}	
			}
		}	
		else
		{	
			chartsurface.MoveCatchMarkToNewPosition(point_x,point_y);
			p_markeditlayout.SetStartAddMark(chartsurface.GetCatchedMark());
		}
		
		chartsurface.DrawChart(false);							
	}
	//****************************************************************************************************************************************	
	
}
