/*
 * Coordinates the chart-marking screens: it adds a mark menu, mark editor, icon picker, mark list
 * or pop-up menu to the shared view group, and each one's command listener removes it and then
 * opens the next screen or brings back the start button. The chart surface holds the marks and the
 * currently caught mark, so actions here read or change them there and then redraw.
 * p_markeditlayout and p_marklistlayout record the open editor and list, so that later pop-ups and
 * chart touches can update them. m_nMarkID and m_bMarkShow carry the mark chosen in the list into
 * the pop-up menu's listener, and the menu and list edge types persist in shared preferences.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.View;
import android.widget.Toast;

public class MarkMenuWork
{
	private Context nowcontext;
	private MyViewGroup myGroup;
	private StartButtonView startbuttonview;
	private ChartSurfaceView chartsurface;
	private CoverView coverview;
    private SharedPreferences mySharedPreferences;
    private SharedPreferences.Editor m_editor;
    private boolean  m_bScreen_portrait;			//竖屏标记

	/**
	 * Set only by StartMarkDelMenuWork and read by its pop-up listener, which receives only the
	 * item number and not the mark.
	 */
	private int m_nMarkID;									//当前选择的标注ID号
	private boolean m_bMarkShow;							//当前选择的标注显示
	
	/**
	 * Set by StartMarkEditWork and cleared by that editor's close command; the two touch handlers
	 * for adding and editing marks return at once while it is null.
	 */
	MarkEditLayout  p_markeditlayout = null;				//这说明当前没有标注编辑层被启动
	/**
	 * Set by StartMarkListLayout and cleared by the list's -2 and -1 commands; while it is set,
	 * pop-up and touch actions go through the list as well.
	 */
	MarkListLayout  p_marklistlayout = null;				//这说明当前没有标注列表层被启动

	/**
	 * Only stores references; nothing is added to the view group until a Start method runs. Edge
	 * types written through m_editor are read back from mySharedPreferences, so both must belong
	 * to the same preferences store.
	 */
	public MarkMenuWork(Context context,SharedPreferences myPreferences,SharedPreferences.Editor editor,MyViewGroup viewgroup,CoverView coverView,StartButtonView sturtview,ChartSurfaceView chartsurfaceview,boolean bPortrait)
	{
		nowcontext = context;
		myGroup = viewgroup;
		startbuttonview = sturtview;
		chartsurface = chartsurfaceview;
		coverview = coverView;
        mySharedPreferences = myPreferences;
        m_editor = editor;
  		m_bScreen_portrait = bPortrait;
	}
	
    /*
     * 设置竖屏标记函数.
     */    
	void SetScreenPortrait(boolean bPortrait)
	{
		// Screens built after this call take the new value at construction, and the mark list's
		// locate command reads it at the moment it fires.
		m_bScreen_portrait = bPortrait;
	}

	/*
	 * 标注菜单初始化启动函数.
	 */
    void StartMarkMenuLayout()
    {
    	// The menu is added hidden and revealed by AnimationShow, which receives the group's
    	// current size.
    	MarkMenuLayout markmenulayout = new MarkMenuLayout(nowcontext,m_bScreen_portrait);
    	myGroup.addView(markmenulayout);
    	markmenulayout.setVisibility(View.INVISIBLE);

    	// Seeds the menu's zoom control with the chart's mark scale, so command 2 can read the
    	// adjusted value back.
    	markmenulayout.SetMarkScaleZoom(chartsurface.getMarkScaleZoom());
    	
    	// A saved or default edge type of 0 becomes 1, so 0 never reaches AnimationShow: nothing
    	// saved gives 1, a saved 0 gives 1, and a saved 3 stays 3.
    	int nEdgeType = mySharedPreferences.getInt("MarkMenu_WndType", 1);
    	if(nEdgeType == 0){
    		nEdgeType = 1;
    	}
    	
       	markmenulayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(),markmenulayout,nEdgeType);
       	
       	markmenulayout.setOnCommandListener(new MarkMenuLayout.OnCommandListener()
    	{
			public void OnCommand(int command, View view,int nValue,int nEdgeType) 
			{
		    	// Runs before the null check, so the edge type the menu reports is saved for every
		    	// command.
		    	m_editor.putInt("MarkMenu_WndType", nEdgeType);
		    	m_editor.commit();		//写入配置信息并确认写入
		    	
				if(view == null)
				{
				    Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				
				MarkMenuLayout markmenulayout = (MarkMenuLayout)view;
				
				if(command == -1)			//关闭窗口
				{
					// Closing only removes the menu and restores the start button; the chart is
					// not redrawn.
					myGroup.removeView(markmenulayout);
					startbuttonview.setVisibility(View.VISIBLE);
				}
				else if(command == 0)		//当前船位标注
				{
					// Commands 0, 3 and 4 all replace the menu with an editor, of work type 3, 1
					// and 2 respectively, and then redraw.
					myGroup.removeView(markmenulayout);
					StartMarkEditWork(3);
					chartsurface.DrawChart(false);
				}
				else if(command == 1)		//查看图标
				{
					myGroup.removeView(markmenulayout);
					StartMarkListLayout();
				}
				else if(command == 2)		//显示比例
				{
					// The menu stays open here; only its scale is passed to the chart.
					float m_fMarkScaleZoom = markmenulayout.GetMarkScaleZoom();
					chartsurface.setMarkScaleZoom(m_fMarkScaleZoom);
				}
				else if(command == 3)
				{
					myGroup.removeView(markmenulayout);
					StartMarkEditWork(1);
					chartsurface.DrawChart(false);
				}
				else if(command == 4)
				{
					myGroup.removeView(markmenulayout);
					StartMarkEditWork(2);
					chartsurface.DrawChart(false);
				}
			}
    	});
    }

    /*
     * 标注菜单开始图标选择函数..
     */
    void StartMarkSelIconWork(int nSelIconNo)
    {
		// The cover is shown and raised before the picker is added, so the picker sits above it
		// while the editor below is covered. The listener hides the cover again.
		coverview.setVisibility(View.VISIBLE);
		coverview.bringToFront();
		MarkSelIconLayout  markseliconlayout =  new MarkSelIconLayout(nowcontext);
		// Preselects the icon the editor currently uses.
		markseliconlayout.SetSelectedIconNo(nSelIconNo);
		myGroup.addView(markseliconlayout);
		markseliconlayout.setVisibility(View.INVISIBLE);
    	markseliconlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), markseliconlayout);
    	markseliconlayout.setOnCommandListener(new MarkSelIconLayout.OnCommandListener()
    	{
			public void OnCommand(int command, View view,int nValue) 
			{
				
				if(view == null)
				{
				    Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}

				MarkSelIconLayout markseliconlayout = (MarkSelIconLayout)view;
				// The picker is removed for every command; -1 clears the editor's icon selection,
				// 0 applies the picked icon, and both act only if an editor is still open.
				myGroup.removeView(markseliconlayout);
				
				if(command == -1)
				{
					if(p_markeditlayout != null)
					{
						p_markeditlayout.ClearIconSelected();
						// Gives focus back to the editor so that it receives input again after the
						// picker closes.
						p_markeditlayout.setFocusableInTouchMode(true);
						p_markeditlayout.requestFocus();
					}
				}
				else if(command == 0)
				{
					if(p_markeditlayout != null)
					{
						int nCurIcon = nValue;
						// The picked number goes to both the editor and the chart, so the mark
						// being drawn shows the same icon.
						p_markeditlayout.SetIconByNo(nCurIcon);
						p_markeditlayout.setFocusableInTouchMode(true);
						p_markeditlayout.requestFocus();
						chartsurface.SetIconNo(nCurIcon);
					}
				}
				coverview.setVisibility(View.INVISIBLE);
			}
    	});
    }
    
    /*
     * 标注菜单开始打开标注编辑界面函数.
     */
    void StartMarkEditWork(int nMarkWorkType)
    {
 
    	MarkEditLayout markeditlayout = new MarkEditLayout(nowcontext,m_bScreen_portrait);
    	myGroup.addView(markeditlayout);
		// The new editor becomes the one that the icon picker, the pop-up menu and the touch
		// handlers act on.
		p_markeditlayout = markeditlayout;
    	markeditlayout.setVisibility(View.INVISIBLE);

    	// Chart and editor both learn the work type before the editor appears, so the chart knows
    	// how to treat later touches.
    	chartsurface.StartMarkWorkType(nMarkWorkType);
    	markeditlayout.StartMarkWorkType(nMarkWorkType);

    	if(nMarkWorkType == 1)
       		markeditlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), markeditlayout);
    	else if(nMarkWorkType == 2)
       		markeditlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), markeditlayout);
    	else if(nMarkWorkType == 3)		//当前船位标注
    	{
    		int nIconNo = markeditlayout.GetIconNo();
    		// For type 3 the chart makes a mark at the current ship position with the editor's
    		// icon; on success the editor starts from that caught mark.
    		if(chartsurface.CreateCurShipMarkFlag(nIconNo) == true)
    		{
    			markeditlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), markeditlayout);
    			markeditlayout.SetStartAddMark(chartsurface.GetCatchedMark());
    		}
    		else
    		{
       			// Without a ship position the editor is shown and then told to close at once, the
       			// start button returns, and a message is shown.
       			markeditlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), markeditlayout);
       			markeditlayout.CloseWorkWindow();
       			startbuttonview.setVisibility(View.VISIBLE);
    		    Toast.makeText(nowcontext, "无当前船位，请检查...", Toast.LENGTH_LONG).show();
    		}
    	}
       	
       	markeditlayout.setOnCommandListener(new MarkEditLayout.OnCommandListener()
    	{
			public void OnCommand(int command, View view) 
			{
				if(view == null)
				{
				    Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				
				MarkEditLayout markeditlayout = (MarkEditLayout)view;
				if(command == -1)		//关闭窗口 
				{
					// Closing clears p_markeditlayout, which stops the touch handlers, and ends
					// the chart's edit mode.
					myGroup.removeView(markeditlayout);
					p_markeditlayout = null;
					chartsurface.StopMarkEditWork();
					startbuttonview.setVisibility(View.VISIBLE);
				}
				else if(command == 0)			//选择图标
				{
					int nCurIcon = markeditlayout.GetIconNo();
					// Opens the picker over this editor; the result comes back through
					// p_markeditlayout.
					StartMarkSelIconWork(nCurIcon);
				}
				else if(command == 1)			//保存标注信息
				{
					String strTitle = markeditlayout.GetMarkTitle();
					String strGeo = markeditlayout.GetMarkGeoString();
					int nIconNo = markeditlayout.GetMarkIconNo();
		        	// The title limit counts bytes in the platform default charset, not
		        	// characters. In UTF-8, 16 characters of 3 bytes each make exactly 48 and
		        	// pass, while 17 such characters make 51 and are refused.
		        	byte[] bytes = strTitle.getBytes();
		        	if(bytes.length > 48)
		        	{
		    		    Toast.makeText(nowcontext, "文字说明字数过多，请删减...", Toast.LENGTH_LONG).show();
		        	}
		        	else if(chartsurface.SaveMark(nIconNo,strTitle,strGeo) == false)
		        	{
		    		    // If SaveMark returns false, the editor is not cleared, so its input
		    		    // remains for correction.
		    		    Toast.makeText(nowcontext, "输入位置参数错误，请检查...", Toast.LENGTH_LONG).show();
		        	}
		        	else
		        	{
		        		markeditlayout.ClearNew();
		        		chartsurface.DrawChart(false);
		        		// In current-ship-position work one save ends the editor; in the other
		        		// work types it stays open for the next mark.
		        		if(chartsurface.IsInMarkCurShipWork()  == true)
		        		{
		        			markeditlayout.CloseWorkWindow();
		        		}
		        	}
				}
				else if(command == 2)			//清除标注信息
				{
					// Deletes whichever mark the chart holds as caught, by its ID, then clears the
					// editor.
					MarkClass markcatch = chartsurface.GetCatchedMark();
		        	chartsurface.RemoveMarkFromList(markcatch.m_nID);
		        	markeditlayout.ClearNew();
	        		chartsurface.DrawChart(false);
				}
			}
    	});
    }

    
    /*
     * 标注菜单图标列表函数.
     */
    void StartMarkListLayout()
    {
    	MarkListLayout markListLayout = new MarkListLayout(nowcontext,m_bScreen_portrait);
    	markListLayout.CreateListView(nowcontext);
    	myGroup.addView(markListLayout);
    	markListLayout.setVisibility(View.INVISIBLE);
		p_marklistlayout = markListLayout;

    	// The list is filled from the chart's marks before it is shown; entries with a negative ID
    	// are skipped.
    	int nMarkCount = chartsurface.GetMarkListCount();
    	for(int i=0;i < nMarkCount;i++)
    	{
    		MarkClass markClass = chartsurface.GetMarkClassFromList(i);
    		if(markClass.m_nID < 0)
    			continue;
    		markListLayout.AppendData(markClass);
    	}
    	// Turns on the chart's mark-checking mode while the list is open; the list's -1 command
    	// and the pop-up's edit item turn it off.
    	chartsurface.StartCheckMarkWork(true);
    	
    	// Same zero-to-one rule as the mark menu, under a separate preferences key.
    	int nEdgeType = mySharedPreferences.getInt("MarkList_WndType", 1);
    	if(nEdgeType == 0){
    		nEdgeType = 1;
    	}
    	
    	markListLayout.AnimationShow(myGroup.getWidth(),myGroup.getHeight() , markListLayout,nEdgeType);

    	markListLayout.setOnCommandListener(new MarkListLayout.OnCommandListener()
    	{
			public void OnCommand(int command, View view,int nValue, boolean bValue,int nEdgeType) 
			{
				
				if(view == null)
				{
				    Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}

				
				MarkListLayout markListLayout = (MarkListLayout)view;

				if(command == -2)			//退回主菜单
				{
			    	// Commands -2 and -1 both save the edge type and clear p_marklistlayout; -2
			    	// leaves checking mode on.
			    	m_editor.putInt("MarkList_WndType", nEdgeType);
			    	m_editor.commit();				//写入配置信息并确认写入
				    
					myGroup.removeView(markListLayout);
		    		p_marklistlayout = null;
					chartsurface.DrawChart(false);
					startbuttonview.setVisibility(View.VISIBLE);
				}
				else if(command == -1)			//关闭窗口
				{
			    	m_editor.putInt("MarkList_WndType", nEdgeType);
			    	m_editor.commit();				//写入配置信息并确认写入

					myGroup.removeView(markListLayout);
		    		p_marklistlayout = null;
					chartsurface.StartCheckMarkWork(false);
					chartsurface.DrawChart(false);
					startbuttonview.setVisibility(View.VISIBLE);
				}
				else if(command == 0)		//设置/取消图标显示
				{
					int nID = nValue;
					boolean bShow = bValue;
					// Changes one mark's visibility in both the chart and the list, then redraws.
					chartsurface.SetShowMark(nID, bShow);
					markListLayout.SetEnableButton1(bShow);
					chartsurface.DrawChart(false);
				}
				else if(command == 1)		//弹出标注功能菜单
				{
					int nID = nValue;
					boolean bShow = bValue;
					// Applies the same visibility change, then opens the pop-up for that mark with
					// the list still open beneath it.
					chartsurface.SetShowMark(nID, bShow);
					markListLayout.SetEnableButton1(bShow);
					StartMarkDelMenuWork(nID,bShow);
				}
				else if(command == 5)		//显示标注位置
				{
					int X,Y;
					int nSelectedMarkID = nValue;
					// Chooses where the mark should land. In portrait it goes to the horizontal
					// centre and to half the group height for a full-screen list (type 0),
					// otherwise a quarter. In landscape it goes to the vertical centre and half
					// the work-view point's x. A 1080 by 1920 portrait group with a list that is
					// not full-screen gives X 540 and Y 480.
					if(m_bScreen_portrait)
					{
						Y = myGroup.getHeight();
						X = myGroup.getWidth()/2;
						if(markListLayout.getWndType() == 0)		//全屏
							Y = Y / 2;
						else
							Y = Y / 4;
					}
					else
					{
						Point  workviewpoint = markListLayout.GetWorkViewPoint();
						Y = myGroup.getHeight()/2;
						X = workviewpoint.x/2;
					}
					
	    			chartsurface.MoveChartToMark(nSelectedMarkID,X,Y);
				}
			}
    	});

    }
 
    /*
     * 标注菜单删除标注函数.
     */
    void StartMarkDelMenuWork(int nMarkID,boolean bShow)
    {
		// As with the icon picker, the cover is raised before the pop-up is added on top of it.
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);

		m_nMarkID = nMarkID;
		m_bMarkShow = bShow;

		PopMenuView popmenuview = new PopMenuView(nowcontext,"图形标注");
		myGroup.addView(popmenuview);
		popmenuview.setVisibility(View.INVISIBLE);
		// The listener treats commands 0 to 4 as these items in order: show or hide, copy, paste,
		// edit and delete. Copy and paste are added disabled, and edit is enabled only for a shown
		// mark.
		if(bShow == true)
		{
			popmenuview.AppendMenuItem("关闭当前标注",true ,2);
			popmenuview.AppendMenuItem("复制",false ,1);
			popmenuview.AppendMenuItem("粘贴",false ,2);
			popmenuview.AppendMenuItem("编辑标注",true ,1);
			popmenuview.AppendMenuItem("删除标注",true ,2);
		}
		else
		{
			popmenuview.AppendMenuItem("显示当前标注",true ,2);
			popmenuview.AppendMenuItem("复制",false ,1);
			popmenuview.AppendMenuItem("粘贴",false ,2);
			popmenuview.AppendMenuItem("编辑标注",false ,1);
			popmenuview.AppendMenuItem("删除标注",true ,2);
		}
		popmenuview.setStartY(-1,myGroup.getWidth(), myGroup.getHeight());
		popmenuview.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), popmenuview);
		popmenuview.setOnCommandListener(new PopMenuView.OnCommandListener()
    	{
			public void OnCommand(int command, View view,int nItem) 
			{
				if(view == null)
				{
				    Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}

				PopMenuView popmenuview = (PopMenuView)view;               	
                // The pop-up is removed for every command; -1, 1 and 2 do nothing more.
                myGroup.removeView(popmenuview);
                if(command == -1)	
                {
                	
                }
                else if(command == 0)
                {
                	// Flips the stored visibility: a shown mark becomes hidden, a hidden one
                	// shown.
                	boolean bNewShow = true;
                	if(m_bMarkShow == true)
                		bNewShow = false;
                	
                	// With the list open the change goes through the list; otherwise it goes
                	// straight to the chart with a redraw.
                	if(p_marklistlayout != null)
                	{
                		p_marklistlayout.SetMarkShow(m_nMarkID, bNewShow);
                	}
                	else
                	{
                		chartsurface.SetShowMark(m_nMarkID, bNewShow);
                		chartsurface.DrawChart(false);
                	}
                }
                else if(command == 1 || command == 2)
                {
                	
                }
                else if(command == 3)
                {
                	// Editing first closes an open list and ends checking mode, then opens a type
                	// 2 editor.
                	if(p_marklistlayout != null)
                	{
                		chartsurface.StartCheckMarkWork(false);
                		p_marklistlayout.CloseWorkWnd();
                	}

            		StartMarkEditWork(2);
            		// StartMarkEditWork has just set p_markeditlayout, so this is the new editor.
            		p_markeditlayout.StartMarkWorkType(2);
                	// The mark must be caught on the chart before GetCatchedMark can pass it to
                	// the editor.
                	chartsurface.GetCatchMarkFromList(m_nMarkID);
                	p_markeditlayout.SetStartEditMark(chartsurface.GetCatchedMark());
                	chartsurface.StartMarkEditWork();
                }
                else if(command == 4)
                {
                	// Removes the mark from the chart and, if the list is open, from the list.
                	chartsurface.RemoveMarkFromList(m_nMarkID);
                	if(p_marklistlayout != null)
                	{
                		p_marklistlayout.RemoveMarkFromList(m_nMarkID);
                	}
                }

				coverview.setVisibility(View.INVISIBLE);
			}
    	});

    }

    /*
     * 点击海图时选中标注, 并在标注列表中标出.
     */
    void TouchMarkCheckingWork(int curx,int cury)
    {   	
    	// A negative ID means no mark at the touch point; otherwise that mark becomes caught, is
    	// checked in an open list, and the chart redraws.
    	int nID = chartsurface.CheckInMarkList(curx, cury);
    	if(nID >= 0)
    	{
  			chartsurface.GetCatchMarkFromList(nID);
  			if(p_marklistlayout != null)
  			{
  				p_marklistlayout.SetCheckedMark(chartsurface.GetCatchedMark().m_nID);
  			}
       		chartsurface.DrawChart(false);
    	}
    }

    void TouchMarkAddingWork(int curx,int cury)
    {
	    if(p_markeditlayout == null)
	    	return;
	    
		// Before editing has started a touch creates a new caught mark with the editor's icon;
		// after that, touches move the caught mark. Either way the editor is refreshed with it.
		if(chartsurface.IsMarkStartEditFlag() == false)
		{
			chartsurface.NewCatchMark(p_markeditlayout.GetIconNo(), curx, cury);
		}
		else
		{
			chartsurface.MoveCatchMarkToNewPosition(curx, cury);
		}	                   
		p_markeditlayout.SetStartAddMark(chartsurface.GetCatchedMark());
		chartsurface.DrawChart(false);
    }

    void TouchMarkEdittingWork(int curx,int cury)
    {
	    if(p_markeditlayout == null)
	    	return;
	    
		// Before editing has started, a touch inside the caught mark starts editing it, and any
		// other touch selects the mark under the point, if there is one. Once editing has started,
		// every touch moves the caught mark.
		if(chartsurface.IsMarkStartEditFlag() == false)
		{
			if(chartsurface.IsCatchedMark() == true)
			{
				if(chartsurface.CheckInCatchMark(curx, cury))
				{
					p_markeditlayout.SetStartEditMark(chartsurface.GetCatchedMark());
					chartsurface.StartMarkEditWork();
				}
				else
				{
					int nID = chartsurface.CheckInMarkList(curx, cury);
					if(nID >= 0)
					{
						chartsurface.GetCatchMarkFromList(nID);
						p_markeditlayout.SetCheckedMark(chartsurface.GetCatchedMark());
					}
				}
			}
			else
			{
				int nID = chartsurface.CheckInMarkList(curx, cury);
				if(nID >= 0)
				{
					chartsurface.GetCatchMarkFromList(nID);
					p_markeditlayout.SetCheckedMark(chartsurface.GetCatchedMark());
				}
			}
		}
		else
		{
			chartsurface.MoveCatchMarkToNewPosition(curx, cury);
			p_markeditlayout.SetStartAddMark(chartsurface.GetCatchedMark());
		}	                   
		chartsurface.DrawChart(false);
    }

}
