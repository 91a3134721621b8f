/*
 * Shows a collapsible help book as one vertical list of rows inside a scroll view, and handles
 * taps, long presses, swipes and pinches on it. The HelpBook model holds chapters, sections and
 * lines entries, each with a bpull flag. The Add methods insert rows for expanded entries at the
 * shared cursor m_nIndex, and the Remove methods take them out again, finding each row by an id
 * stored in the model. Touches are mapped back to model entries by hit-testing each row's
 * on-screen rectangle, and a timer plus a handler briefly highlight the touched row before the
 * entry is toggled or its link followed. Internal links open the path to their target and scroll
 * there, waiting for the new rows to be measured; media links and fast swipes go to the registered
 * OnCommandListener, and zooming rebuilds every row from the model.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Row views are built from the model and looked up by id, so the model's bpull flags and ids must
 * always agree with what is in m_layout; every Add, Remove, Measure and hit-test method relies on
 * that.
 */
public class HelpScrollView extends ScrollView {
	//tools
	private OnCommandListener mCommand = null;
	/**
	 * Passed to ReadHelpBook only when CreateView loads the book lazily, so SetIsPadFlag has
	 * effect only if it is called before the first CreateView.
	 */
	private boolean m_bIsPadFlag = false;
	/**
	 * Replaced in the constructor by the display's density; the initial value matters only before
	 * then.
	 */
	float m_fDensity = 3.0f;
	/**
	 * Scale handed to every row view and used by dip2px; zoom clamps it to 0.5..3.0, zoomOut only
	 * caps it at 3.0, zoomIn only floors it at 0.5, and setZoom stores any value unchanged.
	 */
	float m_fZoom = 0.9090909f;
	Context nowcontext;
	/**
	 * Loaded on the first CreateView; the layout, hit-test and measure methods all walk its
	 * chapter list, so they need CreateView to have run first.
	 */
	HelpBook mHelpBook = null;
	/**
	 * Insertion cursor shared by the Add methods: each inserts at this index and advances it, so a
	 * caller must first set it to the position just after the header being expanded.
	 */
	private int m_nIndex = 0;
	/**
	 * The single child of this ScrollView, replaced as a whole by CreateView.
	 */
	private LinearLayout m_layout = null;
	/**
	 * Fill for unselected rows and spacer rows; ClearDrawItem restores rows to it.
	 */
	private final int BACKGROUND_COLOR = 0xfff7f7f7;
	private final int SEL_BACKGROUND_COLOR = 0xff63bfe2;
	//for select
	private int beforeX = 0;
	/**
	 * With beforeX, the touch-down position in this view's coordinates; compared with afterX and
	 * afterY to tell a tap from a drag.
	 */
	private int beforeY = 0;
	/**
	 * Latest touch position, also read by the handler when its delayed messages arrive.
	 */
	private int afterX = 0;
	private int afterY = 0;
	/**
	 * True from ACTION_DOWN until ACTION_UP or a second finger; once it is false, the long-press
	 * message highlights nothing.
	 */
	private boolean m_bTouch = false;
	/**
	 * True while a row is shown highlighted; on ACTION_UP it separates a tap after a long press,
	 * which acts at once, from a quick tap, which is highlighted first.
	 */
	private boolean m_bDrawBackground = false;
	private VelocityTracker vTracker = null;					// velocity of the current touch
	private int mTouchSlop ;					// distance before a touch counts as a move
	
	/**
	 * Target of a pending jump, stored by ScrollTo and read by dispatchDraw when the jump had to
	 * wait for a draw.
	 */
	private int m_nChapter;
	private int m_nSection;
	private int m_nLines;
	
	private Handler handler;
	private TimerTask StartDrawSelect_task;
	private TimerTask ClearDrawSelect_task;
	/**
	 * Daemon timer, so its thread does not keep the process alive; its tasks only post messages,
	 * and all view work is left to the handler.
	 */
	private final Timer mSelectTimer = new Timer(true);

	public HelpScrollView(Context context, AttributeSet attrs){ 
        super(context, attrs); 
        nowcontext = context;
        m_fDensity = context.getResources().getDisplayMetrics().density;
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		
		// 0x200: highlight the item held under the finger, 0x202: act on the tapped item
		handler = new Handler()
		{
			// Runs on the looper of the thread that built this view, so timer tasks hand work back
			// here instead of touching views from the timer thread.
			public void handleMessage(final Message msg)
			{
			
				super.handleMessage(msg);
				if (msg.what == 0x200)
				{	
					// The long press counts only if the finger is still down and is within the
					// touch slop of the down point after the 400 ms delay; afterX and afterY were
					// last set by ACTION_MOVE.
					if(m_bTouch && (Math.abs(afterX - beforeX) < mTouchSlop) && (Math.abs(afterY - beforeY) < mTouchSlop))
		   			{
		   				final HelpBookSelect helpselect = CheckInHelpByXY(afterX,afterY);
		   				if(helpselect.m_nType >= 0)
		   				{
		   					// One highlight is enough; the flag stops a repeat and tells ACTION_UP
		   					// that this touch has already shown its selection.
		   					if(m_bDrawBackground == false)
		   					{
		   						ReDrawItem(helpselect);
				   				m_bDrawBackground = true;
		   						
		   					}
		   				}
		   			}	
					
				}
				else if (msg.what == 0x202)
				{
					// Reached 100 ms after a quick tap highlighted a row: the highlight is
					// cleared, and the hit test runs again against the rows' current positions
					// rather than reusing the earlier result.
					ClearDrawItem();
					m_bDrawBackground = false;
					HelpBookSelect helpselect = CheckInHelpByXY(afterX,afterY);
	    			if(helpselect.m_nType >= 0)
		   			{
		   				// Types 10 and above are link and text2 rows, which follow their link;
		   				// types 0 to 2 are headers, which toggle open or closed.
		   				if(helpselect.m_nType >= 10)
		   				{
		   					DoLink(helpselect); 
		   				}
		   				else
		   				{
		   					if(CheckPull(helpselect))
		   					{
		   						ClosePull(helpselect);
		   					}
		   					else
		   					{	
		   						OpenPull(helpselect);
		   					}
		   				}
		   			} 
				}
			};
		};
    } 
	
	/**
	 * State 1 with type 2 or 3 reports a media link whose title and URL were just stored for the
	 * Get methods; state -1 reports a fast horizontal swipe, type 1 to the right and type 0 to the
	 * left. Both pass the current zoom.
	 */
	public interface OnCommandListener {
		public void OnCommand(int state,int type,float zoom);
	}
	/**
	 * mCommand is used without a null check, so this must be called before a fast horizontal swipe
	 * or a media link can occur.
	 */
	public void setOnCommandListener(OnCommandListener nCommand)
	{ 
		mCommand = nCommand;
	} 
	void SetIsPadFlag(boolean bIsPadFlag)
	{
		m_bIsPadFlag = bIsPadFlag;
	}
	
	/**
	 * Converts a size in dp to pixels at the current zoom, rounding to nearest. At density 3.0 and
	 * zoom 1.0, 10 gives 30.5 and then 30; at zoom 0.5 it gives 15.5 and then 15.
	 */
	private int dip2px(float fX)
	{		
		float fTemp = m_fDensity * fX * m_fZoom;		
		 return (int)(fTemp + 0.5);
	}
	
	float getZoom()
	{
		return m_fZoom;
	}
	void setZoom(float fZoom)
	{
		m_fZoom = fZoom;
	}
	/**
	 * Replaces any loaded book with a fresh one, which drops all expanded state; the result is
	 * whatever ReadHelpTxt reports.
	 */
	boolean ReadHelpBook(boolean bIsPadFlag)
	{
		mHelpBook = new HelpBook(nowcontext);
		return mHelpBook.ReadHelpTxt(bIsPadFlag);
	}
	/**
	 * Grows the zoom by ten percent, up to 3.0, and rebuilds every row: 2.8 becomes 3.08 and is
	 * cut to 3.0.
	 */
	void zoomOut()
	{
		{
			m_fZoom *= 1.1f;
			if(m_fZoom > 3.0f)
				m_fZoom = 3.0f;
			CreateView();
		}
	}
	/**
	 * Shrinks the zoom by the same factor, down to 0.5: 0.52 becomes about 0.473 and is raised to
	 * 0.5.
	 */
	void zoomIn()
	{
		{
			m_fZoom /= 1.1f;
			if(m_fZoom < 0.5f)
				m_fZoom = 0.5f;
			CreateView();
		}
	}
	
	/**
	 * Sets an absolute zoom, clamped to 0.5..3.0, and rebuilds; pinch zoom calls this on every
	 * move event.
	 */
	void zoom(float fZoom)
	{
		{
			m_fZoom = fZoom;
			if(m_fZoom < 0.5f)
			{
				m_fZoom = 0.5f;
			}
			if(m_fZoom > 3.0f)
			{
				m_fZoom = 3.0f;
			}
			CreateView();
		}
	}
	/**
	 * Builds the whole row list from the model. Only expanded entries get child rows, so the open
	 * and closed state kept in the model comes back at the new zoom.
	 */
	void CreateView()
	{
		if(mHelpBook == null)
		{
			ReadHelpBook(m_bIsPadFlag);
		}	
		// A ScrollView may hold only one direct child, so the old list must be removed before the
		// new one is added.
		if(m_layout != null)
		{	
			removeView(m_layout);
		}
		m_layout = new LinearLayout(nowcontext);
		m_layout.setOrientation(LinearLayout.VERTICAL);
		m_layout.setBackgroundColor(BACKGROUND_COLOR);
		// The new list starts empty, so the cursor starts at its top and chapters are appended in
		// order.
		m_nIndex = 0;
		for(int i = 0; i < mHelpBook.m_HelpBookChapterList.size(); i++)
		{
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(i);
			AddChapter(m_layout,helpchapter);
		}
		addView(m_layout);
	}
	/**
	 * Adds a chapter header at the cursor and, if the chapter is expanded, its sections after it,
	 * leaving the cursor just past the last row added.
	 */
	void AddChapter(LinearLayout layout,HelpBookChapter helpchapter)
	{
		LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		HelpChapterLine hcline = new HelpChapterLine(nowcontext,m_fZoom);   
		hcline.SetTitleText(helpchapter.m_sTitle);
        hcline.setId(helpchapter.id); 
        layout.addView(hcline,m_nIndex,params1);
 		m_nIndex++;
		if(helpchapter.bpull)
		{
			for(int j = 0; j < helpchapter.m_HelpBookSectionList.size(); j++)
			{
				HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(j);
				AddSection(m_layout,helpsection);
			}
		}
	}
	
	
	/**
	 * Adds a section header and, for an expanded section, each lines entry in order; nested
	 * entries keep their own bpull, so reopening a parent brings back their earlier state.
	 */
	void AddSection(LinearLayout layout,HelpBookSection helpsection)
	{
		LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        HelpSectionLine hsline = new HelpSectionLine(nowcontext,m_fZoom);   
        hsline.SetTitleText(helpsection.m_sTitle);
        hsline.setId(helpsection.id); 
        layout.addView(hsline,m_nIndex,params1);
        m_nIndex++;
        if(helpsection.bpull)
        {
	        for(int j = 0; j < helpsection.m_HelpBookLinesList.size(); j++)
			{
				HelpBookLines helplines = helpsection.m_HelpBookLinesList.get(j);
				AddLines(layout,helplines);
		    }
        }
	}
	
	/**
	 * Adds a lines title row and, when expanded, its body in a fixed order: text, text2, one photo
	 * row per link, then a 10 dp spacer. RemoveTexts, MeasureLinesHeight and the copies in
	 * OpenPull and ScrollTo assume these same rows, so a change here must be made there too.
	 */
	void AddLines(LinearLayout layout,HelpBookLines helplines)
	{
		LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		HelpLineLine hlline = new HelpLineLine(nowcontext,m_fZoom);   
		hlline.SetTitleText(helplines.m_sTitle);
        hlline.setId(helplines.title_id); 
        layout.addView(hlline,m_nIndex,params1);
        m_nIndex++;
        if(helplines.bpull)
        {
	        // An empty string gets no row at all; the Remove and Measure methods test the same
	        // strings to learn whether the row exists.
	        if(!helplines.m_strLineText.isEmpty())
	        {
	        	LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        	HelpTextLine htline = new HelpTextLine(nowcontext,m_fZoom); 
	        	htline.SetTitleText(helplines.m_strLineText);
	        	htline.setId(helplines.text_id); 
	        	layout.addView(htline,m_nIndex,params2);
	            m_nIndex++;
	        }
	        if(!helplines.m_strLineText2.isEmpty())
	        {
	        	LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        	HelpText2Line htline = new HelpText2Line(nowcontext,m_fZoom); 
	        	htline.SetTitleText(helplines.m_strLineText2);
	        	htline.setId(helplines.text2_id); 
	        	layout.addView(htline,m_nIndex,params2);
	            m_nIndex++;
	        }
	        for(int j = 0; j < helplines.m_LinkList.size(); j++)
	        {
	        	LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        	HelpLinkPhoto hkline = new HelpLinkPhoto(nowcontext,m_fZoom); 
	        	HelpBookLinK mLink = helplines.m_LinkList.get(j);
	        	hkline.SetLink(mLink);
	        	// Link rows take consecutive ids from link_id, so three links use link_id,
	        	// link_id+1 and link_id+2; these must not clash with any other id in the list,
	        	// because every lookup goes by id.
	        	hkline.setId(helplines.link_id+ j); 
	        	layout.addView(hkline,m_nIndex,params2);
	            m_nIndex++;
	        }
	        
	        LinearLayout.LayoutParams params4=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			View view = new View(nowcontext);
			// The spacer's height follows the zoom through dip2px, and its width fills the list.
			params4.height = dip2px(10);
			view.setBackgroundColor(BACKGROUND_COLOR);
			view.setId(helplines.space_id); 
			layout.addView(view, m_nIndex, params4);   
			m_nIndex++; 
        }
        
	}
	/**
	 * Removes a section header and, if the section is expanded, all its lines rows. It reads the
	 * section's bpull without changing it, so a section closed along with its chapter stays marked
	 * open.
	 */
	void RemoveSection(LinearLayout layout,HelpBookSection helpsection)
	{
        int id = helpsection.id; 
        HelpSectionLine hsline = (HelpSectionLine)layout.findViewById(id);
        layout.removeView(hsline);
        if(helpsection.bpull)
        {
	        for(int j = 0; j < helpsection.m_HelpBookLinesList.size(); j++)
			{
				HelpBookLines helplines = helpsection.m_HelpBookLinesList.get(j);
				RemoveLines(layout,helplines);
		    }
        }
	}
	
	/**
	 * Removes a lines title and, if the entry is expanded, its body rows; bpull must still
	 * describe what is on screen when this runs.
	 */
	void RemoveLines(LinearLayout layout,HelpBookLines helplines)
	{
		int id = helplines.title_id;
		HelpLineLine hlline = (HelpLineLine)layout.findViewById(id);
        layout.removeView(hlline);
        if(helplines.bpull)
        {
	        RemoveTexts(layout,helplines);
        }

	}
	
	/**
	 * Removes the body rows of one lines entry, choosing which exist by the same empty-string
	 * tests AddLines used, so the text fields must not change while the entry is expanded.
	 */
	void RemoveTexts(LinearLayout layout,HelpBookLines helplines)
	{ 
	    if(!helplines.m_strLineText.isEmpty())
        {
        	int id = helplines.text_id;
        	HelpTextLine htline = (HelpTextLine)layout.findViewById(id);
	        layout.removeView(htline);
        }
        if(!helplines.m_strLineText2.isEmpty())
        {
        	int id = helplines.text2_id;
        	HelpText2Line htline = (HelpText2Line)layout.findViewById(id);
	        layout.removeView(htline);
        }
        for(int j = 0; j < helplines.m_LinkList.size(); j++)
        {
        	int id = helplines.link_id + j;
        	HelpLinkPhoto hkline = (HelpLinkPhoto)layout.findViewById(id);
	        layout.removeView(hkline);
        }
        int id = helplines.space_id;
        View view = layout.findViewById(id);
        layout.removeView(view); 
	}
	
	
	/**
	 * Maps a touch point to the model entry whose row contains it, walking rows in list order and
	 * descending only into expanded entries. m_nType is 0 for a chapter, 1 for a section, 2 for a
	 * lines title, 15 for a text2 row and 11 plus the index for a link row. If nothing matches,
	 * the object is returned as constructed, and callers take m_nType >= 0 as a hit.
	 */
	HelpBookSelect CheckInHelpByXY(int ev_X,int ev_Y)
	{
		HelpBookSelect helpselect = new HelpBookSelect();
		int[] location0 = new int[2];   
		getLocationOnScreen(location0);
		
		// getGlobalVisibleRect gives row rectangles in screen coordinates, so the view-relative
		// point is shifted by this view's screen position: a touch at (40, 100) in a view placed
		// at (0, 200) is tested at (40, 300).
		int event_x = ev_X + location0[0]; 
		int event_y = ev_Y + location0[1];
		Rect rect = new Rect();
		int id;
		
		for(int i = 0; i < mHelpBook.m_HelpBookChapterList.size(); i++)
		{
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(i);
			id = helpchapter.id;
			 
			HelpChapterLine hcline = (HelpChapterLine)m_layout.findViewById(id);
	        // Rows scrolled fully out of sight report false and are skipped, so only visible rows
	        // can be hit.
	        if(hcline.getGlobalVisibleRect(rect)) 
	        {
	        	// Widening the rectangle to the screen's left edge lets a touch left of a narrow
	        	// wrap_content row still select it.
	        	rect.left = 0;
	        	if(rect.contains(event_x, event_y))    
	        	{
	        		helpselect.m_nType = 0;
	               	helpselect.m_nChapter = i;
	               	return helpselect;
	        	}      
			}
	        if(helpchapter.bpull)
	        {
	        	for(int j = 0; j < helpchapter.m_HelpBookSectionList.size(); j++)
	        	{
	        		HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(j);
	        		id = helpsection.id;
	    	        HelpSectionLine hsline = (HelpSectionLine)m_layout.findViewById(id);
			        if(hsline.getGlobalVisibleRect(rect)) 
			        {
			        	rect.left = 0;
			        	if(rect.contains(event_x, event_y))   
			        	{
			        		helpselect.m_nType = 1;
			               	helpselect.m_nChapter = i;
			               	helpselect.m_nSection = j;
			               	return helpselect;
			        	}      
					}
			        if(helpsection.bpull)
			        {
				        for(int k = 0; k < helpsection.m_HelpBookLinesList.size(); k++)
				        {
				        	HelpBookLines helplines = helpsection.m_HelpBookLinesList.get(k);
				        	id = helplines.title_id;
							HelpLineLine hlline = (HelpLineLine)m_layout.findViewById(id);
				            if(hlline.getGlobalVisibleRect(rect)) 
				            {
				            	rect.left = 0;
								if(rect.contains(event_x, event_y))   
								{
									helpselect.m_nType = 2;
					               	helpselect.m_nChapter = i;
					               	helpselect.m_nSection = j;
					               	helpselect.m_nLines = k;
					               	return helpselect;
								}      
							}
							if(helplines.bpull)
							{	
								//first is text
					            if(!helplines.m_strLineText2.isEmpty())
					            {
									id = helplines.text2_id;
									HelpText2Line htline = (HelpText2Line)m_layout.findViewById(id);
									if(htline.getGlobalVisibleRect(rect)) 
									{
										rect.left = 0;
										if(rect.contains(event_x, event_y)) 
										{ 
											helpselect.m_nType = 15;
							               	helpselect.m_nChapter = i;
							               	helpselect.m_nSection = j;
							               	helpselect.m_nLines = k;
							               	return helpselect;
										} 
									}
					            }
								for(int l = 0; l < helplines.m_LinkList.size(); l++)
					            {
									id = helplines.link_id + l;
									HelpLinkPhoto hkline = (HelpLinkPhoto)m_layout.findViewById(id);
									// Link rows keep their real left edge, unlike the other rows.
									if(hkline.getGlobalVisibleRect(rect)) 
									{
										if(rect.contains(event_x, event_y)) 
										{ 
											// The first link gives 11, the second 12, the third
											// 13; ReDrawItem and DoLink map these numbers back to
											// list positions.
											int nType = l + 11;
											helpselect.m_nType = nType;
							               	helpselect.m_nChapter = i;
							               	helpselect.m_nSection = j;
							               	helpselect.m_nLines = k;
							               	return helpselect;
										} 
									}
					            } 
							}
				        }
			        }
	        	}
	        }
		}
		return helpselect;
	}
	
	/**
	 * Resets every row that hit testing can return to the normal fill. It walks only expanded
	 * entries, because rows of collapsed ones are not in the list and findViewById would return
	 * null for them.
	 */
	void ClearDrawItem()
	{
		int id;
		for(int i = 0; i < mHelpBook.m_HelpBookChapterList.size(); i++)
		{
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(i);
			id = helpchapter.id;
			HelpChapterLine hcline = (HelpChapterLine)m_layout.findViewById(id);
            hcline.drawBackgroundColor(BACKGROUND_COLOR); 
            if(helpchapter.bpull)
            {
	            for(int j = 0; j < helpchapter.m_HelpBookSectionList.size(); j++)
	            {
	            	HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(j);
	            	id = helpsection.id;
	    	        HelpSectionLine hsline = (HelpSectionLine)m_layout.findViewById(id);
	            	hsline.drawBackgroundColor(BACKGROUND_COLOR);
		            if(helpsection.bpull)
		            {
			            for(int k = 0; k < helpsection.m_HelpBookLinesList.size(); k++)
			            {
			            	HelpBookLines helplines = helpsection.m_HelpBookLinesList.get(k);
			            	id = helplines.title_id;
							HelpLineLine hlline = (HelpLineLine)m_layout.findViewById(id);
							hlline.drawBackgroundColor(BACKGROUND_COLOR); 
			            	if(helplines.bpull)
			            	{	
			            		if(!helplines.m_strLineText2.isEmpty())
			            		{
									id = helplines.text2_id;
									HelpText2Line htline = (HelpText2Line)m_layout.findViewById(id);
									htline.drawBackgroundColor(BACKGROUND_COLOR);
			            		}
								for(int l = 0; l < helplines.m_LinkList.size(); l++)
					            {
									id = helplines.link_id + l;
									HelpLinkPhoto hpline = (HelpLinkPhoto)m_layout.findViewById(id);
									hpline.drawBackgroundColor(BACKGROUND_COLOR);
					            }
			            	}
			            				
			            }		
		            }
	            }
            }
		}
	}
	/**
	 * Paints one row in the selection fill, found through the indices in helpselect; a type other
	 * than 0, 1, 2, 11 to 13 or 15 changes nothing.
	 */
	void ReDrawItem(HelpBookSelect helpselect)
	{
		int id;
		if(helpselect.m_nType == 0)
		{
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(helpselect.m_nChapter);
			id = helpchapter.id;
			HelpChapterLine hcline = (HelpChapterLine)m_layout.findViewById(id);
            hcline.setBackgroundColor(SEL_BACKGROUND_COLOR);
			hcline.drawBackgroundColor(SEL_BACKGROUND_COLOR);
			                                  
		}
		else if(helpselect.m_nType == 1)
		{
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(helpselect.m_nChapter);
			HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(helpselect.m_nSection);
        	id = helpsection.id;
	        HelpSectionLine hsline = (HelpSectionLine)m_layout.findViewById(id);
        	hsline.drawBackgroundColor(SEL_BACKGROUND_COLOR);
		}
		else if(helpselect.m_nType == 2)
		{
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(helpselect.m_nChapter);
			HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(helpselect.m_nSection);
        	HelpBookLines helplines = helpsection.m_HelpBookLinesList.get(helpselect.m_nLines);
			id = helplines.title_id;
			HelpLineLine hlline = (HelpLineLine)m_layout.findViewById(id);
			hlline.drawBackgroundColor(SEL_BACKGROUND_COLOR);  
		}
		else if(helpselect.m_nType == 11 || helpselect.m_nType == 12 || helpselect.m_nType == 13)
		{
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(helpselect.m_nChapter);
			HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(helpselect.m_nSection);
        	HelpBookLines helplines = helpsection.m_HelpBookLinesList.get(helpselect.m_nLines);
			// Type 12 gives link_id + 1, the second link row, matching the numbering in
			// CheckInHelpByXY.
			id = helplines.link_id + helpselect.m_nType - 11;
		    HelpLinkPhoto hpline = (HelpLinkPhoto)m_layout.findViewById(id);
		    hpline.drawBackgroundColor(SEL_BACKGROUND_COLOR);
		}
		else if(helpselect.m_nType == 15)
		{
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(helpselect.m_nChapter);
			HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(helpselect.m_nSection);
        	HelpBookLines helplines = helpsection.m_HelpBookLinesList.get(helpselect.m_nLines);
			id = helplines.text2_id;
			HelpText2Line hlline = (HelpText2Line)m_layout.findViewById(id);
			hlline.drawBackgroundColor(SEL_BACKGROUND_COLOR);  
		}
	}
	/**
	 * Reports whether a header entry is expanded; only types 0 to 2 have a flag, and any other
	 * type gives false.
	 */
	boolean CheckPull(HelpBookSelect helpselect)
	{
		if(helpselect.m_nType == 0)
		{
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(helpselect.m_nChapter);
			return helpchapter.bpull;
		}
		else if(helpselect.m_nType == 1)
		{
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(helpselect.m_nChapter);
			HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(helpselect.m_nSection);
			return helpsection.bpull;
		}
		else if(helpselect.m_nType == 2)
		{
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(helpselect.m_nChapter);
			HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(helpselect.m_nSection);
        	HelpBookLines helplines = helpsection.m_HelpBookLinesList.get(helpselect.m_nLines);
			return helplines.bpull;  
		}
		return false;
	}
	/**
	 * Collapses the selected entry: its flag is cleared, then its child rows are removed. Children
	 * are removed according to their own flags, so an open section stays marked open and reappears
	 * open when its chapter is expanded again.
	 */
	void ClosePull(HelpBookSelect helpselect)
	{
		if(helpselect.m_nType == 0)
		{
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(helpselect.m_nChapter);
			helpchapter.bpull = false;
			mHelpBook.m_HelpBookChapterList.set(helpselect.m_nChapter, helpchapter);
			for(int j = 0; j < helpchapter.m_HelpBookSectionList.size(); j++)
			{
				HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(j);
				RemoveSection(m_layout,helpsection);
			}
		}
		else if(helpselect.m_nType == 1)
		{
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(helpselect.m_nChapter);
			HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(helpselect.m_nSection);
			helpsection.bpull = false;
			helpchapter.m_HelpBookSectionList.set(helpselect.m_nSection, helpsection);
			for(int j = 0; j < helpsection.m_HelpBookLinesList.size(); j++)
		    {
				HelpBookLines helplines = helpsection.m_HelpBookLinesList.get(j);
				RemoveLines(m_layout,helplines);   
			 }    
		}
		else if(helpselect.m_nType == 2)
		{
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(helpselect.m_nChapter);
			HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(helpselect.m_nSection);
        	HelpBookLines helplines = helpsection.m_HelpBookLinesList.get(helpselect.m_nLines);
        	helplines.bpull = false;
        	helpsection.m_HelpBookLinesList.set(helpselect.m_nLines, helplines);
        	// The title row of a lines entry stays; only its body rows are removed.
        	RemoveTexts(m_layout,helplines);
		}
	}
	/**
	 * Expands the selected entry: sets its flag, moves the cursor to just after its header row and
	 * inserts the children there, so rows below shift down instead of being rebuilt.
	 */
	void OpenPull(HelpBookSelect helpselect)
	{
        	
		
		if(helpselect.m_nType == 0)
		{
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(helpselect.m_nChapter);
			helpchapter.bpull = true;
			mHelpBook.m_HelpBookChapterList.set(helpselect.m_nChapter, helpchapter);
			//add chapter
			int id = helpchapter.id;
	        HelpChapterLine hcline = (HelpChapterLine)m_layout.findViewById(id);
	        // The header's position changes as other entries open and close, so indexOfChild reads
	        // it afresh each time.
	        m_nIndex = m_layout.indexOfChild(hcline)+1;
			for(int j = 0; j < helpchapter.m_HelpBookSectionList.size(); j++)
			{
				HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(j);
				AddSection(m_layout,helpsection);
			}
		}
		else if(helpselect.m_nType == 1)
		{
			
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(helpselect.m_nChapter);
			HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(helpselect.m_nSection);
			helpsection.bpull = true;
			helpchapter.m_HelpBookSectionList.set(helpselect.m_nSection, helpsection);
			//add section
			int id = helpsection.id;
	        HelpSectionLine hsline = (HelpSectionLine)m_layout.findViewById(id);
	        m_nIndex = m_layout.indexOfChild(hsline)+1;
			for(int j = 0; j < helpsection.m_HelpBookLinesList.size(); j++)
			{
				HelpBookLines helplines = helpsection.m_HelpBookLinesList.get(j);
				AddLines(m_layout,helplines);
			}  
		}
		else if(helpselect.m_nType == 2)
		{
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(helpselect.m_nChapter);
			HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(helpselect.m_nSection);
        	HelpBookLines helplines = helpsection.m_HelpBookLinesList.get(helpselect.m_nLines);
			helplines.bpull = true;
			helpsection.m_HelpBookLinesList.set(helpselect.m_nLines, helplines);
			//add lines
			int id = helplines.title_id;
			HelpLineLine hlline = (HelpLineLine)m_layout.findViewById(id);
	        // The title row already exists, so only the body rows are built here, in the same
	        // order as AddLines.
	        m_nIndex = m_layout.indexOfChild(hlline)+1;
	        if(!helplines.m_strLineText.isEmpty())
	        {
	        	LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        	HelpTextLine htline = new HelpTextLine(nowcontext,m_fZoom); 
	        	htline.SetTitleText(helplines.m_strLineText);
	        	htline.setId(helplines.text_id); 
	        	m_layout.addView(htline,m_nIndex,params1);
	            m_nIndex++;
	        }
	        if(!helplines.m_strLineText2.isEmpty())
	        {
	        	LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        	HelpText2Line htline = new HelpText2Line(nowcontext,m_fZoom); 
	        	htline.SetTitleText(helplines.m_strLineText2);
	        	htline.setId(helplines.text2_id); 
	        	m_layout.addView(htline,m_nIndex,params1);
	            m_nIndex++;
	        }
	        
	        for(int j = 0; j < helplines.m_LinkList.size(); j++)
	        {
	        	LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        	HelpLinkPhoto hkline = new HelpLinkPhoto(nowcontext,m_fZoom); 
	        	HelpBookLinK mLink = helplines.m_LinkList.get(j);
	        	hkline.SetLink(mLink);
	        	hkline.setId(helplines.link_id+ j); 
	        	m_layout.addView(hkline,m_nIndex,params2);
	            m_nIndex++;
	        } 
	        
	        LinearLayout.LayoutParams params4=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			View view = new View(nowcontext);
			params4.height = dip2px(10);
			view.setBackgroundColor(BACKGROUND_COLOR);
			view.setId(helplines.space_id); 
			m_layout.addView(view, m_nIndex, params4);   
			m_nIndex++; 
		}   
	}
	/**
	 * After a draw, the rows added by ScrollTo have been measured, so the deferred jump can read
	 * their heights; the flag is cleared first so the jump runs only once.
	 */
	protected void dispatchDraw(Canvas canvas) 
	{
		super.dispatchDraw(canvas); 
		if(m_bCreateForScroll)
		{
			m_bCreateForScroll = false;
			JumpTo(m_nChapter,m_nSection,m_nLines);
		}
	}
	
	/**
	 * Sums the measured heights of a section's header and, when expanded, all its lines entries;
	 * the result is valid only after a measure pass that included those rows.
	 */
	int MeasureSectionHeight(HelpBookSection helpsection)
	{
		int nTotalHeight = 0;
		int height;
		
		int id = helpsection.id; 
        HelpSectionLine hsline = (HelpSectionLine)m_layout.findViewById(id);
        height = hsline.getMeasuredHeight();
        nTotalHeight += height;
        if(helpsection.bpull)
        {
	        for(int k = 0; k < helpsection.m_HelpBookLinesList.size(); k++)
	        {
	        	HelpBookLines helplines = helpsection.m_HelpBookLinesList.get(k);
	        	nTotalHeight += MeasureLinesHeight(helplines);
	        }
        }
        return nTotalHeight;
	}
	
	/**
	 * Height of a lines title plus, when expanded, every body row including the spacer, following
	 * the row set that AddLines creates.
	 */
	int MeasureLinesHeight(HelpBookLines helplines)
	{
		int nTotalHeight = 0;
		int height;
		
		int id = helplines.title_id;
		HelpLineLine hlline = (HelpLineLine)m_layout.findViewById(id);
		height = hlline.getMeasuredHeight();
        nTotalHeight += height;
        if(helplines.bpull)
		{	
            if(!helplines.m_strLineText.isEmpty())
            {
				id = helplines.text_id;
				HelpTextLine htline = (HelpTextLine)m_layout.findViewById(id);
				height = htline.getMeasuredHeight();
				nTotalHeight += height;
            }
            if(!helplines.m_strLineText2.isEmpty())
            {
				id = helplines.text2_id;
				HelpText2Line htline = (HelpText2Line)m_layout.findViewById(id);
				height = htline.getMeasuredHeight();
				nTotalHeight += height;
            }
			for(int j = 0; j < helplines.m_LinkList.size(); j++)
            {
				id = helplines.link_id + j;
				HelpLinkPhoto hkline = (HelpLinkPhoto)m_layout.findViewById(id);
				height = hkline.getMeasuredHeight();
				nTotalHeight += height;
            }
			
        	id = helplines.space_id;
            View view = m_layout.findViewById(id);
            height = view.getMeasuredHeight();
            nTotalHeight += height;    
		}
        return nTotalHeight;
	}
	
	/**
	 * Scrolls so the target row is at the top. Chapter, section and lines numbers are 1-based, and
	 * 0 for section or lines means stop at the level above. For (2, 3, 0) it adds all of chapter 1
	 * with its open sections, then chapter 2's header, then its sections 1 and 2, which puts
	 * section 3's header at the top.
	 */
	void JumpTo(int nChapter,int nSection,int nLines)
	{ 
		int nJumpHeight = 0;
		int id;
		int height;
		// height of the chapters before the target one
		for(int i = 0; i < nChapter - 1; i++)
		{
			HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(i);
			id = helpchapter.id;
	        HelpChapterLine hcline = (HelpChapterLine)m_layout.findViewById(id);
	        height = hcline.getMeasuredHeight();
	        nJumpHeight += height;
	        
	        if(helpchapter.bpull)
	        {
		        for(int j = 0; j < helpchapter.m_HelpBookSectionList.size(); j++)
		        {
		        	HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(j);
		        	nJumpHeight += MeasureSectionHeight(helpsection);
		        }
	        }
		}
		
		HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(nChapter - 1);
		id = helpchapter.id;
		HelpChapterLine hcline = (HelpChapterLine)m_layout.findViewById(id);
		// With nSection 0, the chapter header itself is not added, so the scroll stops at the top
		// of that header.
		if(nSection > 0)
		{	
			height = hcline.getMeasuredHeight();
			nJumpHeight += height;
	        
			for(int j = 0; j < nSection - 1; j++)
			{
				HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(j);
				nJumpHeight += MeasureSectionHeight(helpsection);
			}
			HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(nSection - 1);
			id = helpsection.id; 
	        HelpSectionLine hsline = (HelpSectionLine)m_layout.findViewById(id);
	        // In the same way, nLines 0 stops at the section header; otherwise the header and the
	        // lines entries before the target are added.
	        if(nLines > 0)
	        {	
		        height = hsline.getMeasuredHeight();
		        nJumpHeight += height;
	        	for(int k = 0; k < nLines - 1; k++)
	        	{
	        		HelpBookLines helplines = helpsection.m_HelpBookLinesList.get(k);
	        		nJumpHeight += MeasureLinesHeight(helplines);
	        	}
	        }
		}
		// ScrollView.scrollTo clamps to the scrollable range, so a target near the end stops at
		// the bottom of the list.
		scrollTo(0,nJumpHeight);
	}
		
	/**
	 * Set by ScrollTo when it added rows, and cleared by dispatchDraw when it runs the pending
	 * jump.
	 */
	private boolean m_bCreateForScroll = false;
	private boolean m_bScrollForScroll = false;
	/**
	 * Opens each closed level on the path to the target so the target row exists, then scrolls
	 * there. bChange records whether rows were inserted; in the chapter case it is set only when
	 * the chapter has sections.
	 */
	void ScrollTo(int nChapter,int nSection,int nLines)
	{ 
		boolean bChange = false;
		HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(nChapter - 1);
		if(helpchapter.bpull == false)
		{
			helpchapter.bpull = true;
			mHelpBook.m_HelpBookChapterList.set(nChapter - 1, helpchapter);
			//add chapter
			int id = helpchapter.id;
			HelpChapterLine hcline = (HelpChapterLine)m_layout.findViewById(id);
	        m_nIndex = m_layout.indexOfChild(hcline)+1;
			for(int j = 0; j < helpchapter.m_HelpBookSectionList.size(); j++)
			{
				HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(j);
				AddSection(m_layout,helpsection);
				bChange = true;
			}
		}
		
		// Section and lines numbers are 1-based here, as in JumpTo, so one is subtracted to index
		// the lists.
		if(nSection > 0)
		{	
			HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(nSection - 1);
			if(helpsection.bpull == false)
			{
				helpsection.bpull = true;
				helpchapter.m_HelpBookSectionList.set(nSection - 1, helpsection);
				//add section
				int id = helpsection.id;
		        HelpSectionLine hsline = (HelpSectionLine)m_layout.findViewById(id);
		        m_nIndex = m_layout.indexOfChild(hsline)+1;
				for(int j = 0; j < helpsection.m_HelpBookLinesList.size(); j++)
				{
					HelpBookLines helplines = helpsection.m_HelpBookLinesList.get(j);
					AddLines(m_layout,helplines);
					bChange = true;
				}  
			}
			
			if(nLines > 0)
			{	
				// Only the target lines entry is opened; its siblings keep their state.
				HelpBookLines helplines = helpsection.m_HelpBookLinesList.get(nLines - 1);
				if(helplines.bpull == false)
				{
					helplines.bpull = true;
					helpsection.m_HelpBookLinesList.set(nLines - 1, helplines);
					//add lines
					int id = helplines.title_id;
					HelpLineLine hlline = (HelpLineLine)m_layout.findViewById(id);
			        m_nIndex = m_layout.indexOfChild(hlline)+1;
			        if(!helplines.m_strLineText.isEmpty())
			        {
			        	LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			        	HelpTextLine htline = new HelpTextLine(nowcontext,m_fZoom); 
			        	htline.SetTitleText(helplines.m_strLineText);
			        	htline.setId(helplines.text_id); 
			        	m_layout.addView(htline,m_nIndex,params1);
			            m_nIndex++;
			        }
			        if(!helplines.m_strLineText2.isEmpty())
			        {
			        	LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			        	HelpText2Line htline = new HelpText2Line(nowcontext,m_fZoom); 
			        	htline.SetTitleText(helplines.m_strLineText2);
			        	htline.setId(helplines.text2_id); 
			        	m_layout.addView(htline,m_nIndex,params1);
			            m_nIndex++;
			        }
			        for(int j = 0; j < helplines.m_LinkList.size(); j++)
			        {
			        	LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			        	HelpLinkPhoto hkline = new HelpLinkPhoto(nowcontext,m_fZoom); 
			        	HelpBookLinK mLink = helplines.m_LinkList.get(j);
			        	hkline.SetLink(mLink);
			        	hkline.setId(helplines.link_id+ j); 
			        	m_layout.addView(hkline,m_nIndex,params2);
			            m_nIndex++;
			        }
		    
			        LinearLayout.LayoutParams params4=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					View view = new View(nowcontext);
					params4.height = dip2px(10);
					view.setBackgroundColor(BACKGROUND_COLOR);
					view.setId(helplines.space_id); 
					m_layout.addView(view, m_nIndex, params4);   
					m_nIndex++; 
					bChange = true;
				}
			}
		}  
		m_nChapter = nChapter;
		m_nSection = nSection;
		m_nLines = nLines;
		// new views are not measured yet, so jump after the next draw
		if(bChange)
		{ 
			m_bCreateForScroll = true;
		}
		else
		{
			// No rows were added, so the measured heights are current and the jump can happen at
			// once.
			JumpTo(m_nChapter,m_nSection,m_nLines);
		}   
	}
	
	/**
	 * Title and URLs of the last media link followed; DoLink sets them just before it notifies the
	 * listener, which reads them through the getters below.
	 */
	private String m_sPhotoTitle = new String();
	private String m_sPhotoURL = new String();
	private String m_sVedioURL = new String();
	String GetPhotoTitle()
	{
		return m_sPhotoTitle;
	}
	String GetPhotoURL()
	{
		return m_sPhotoURL;
	}
	String GetVedioURL()
	{
		return m_sVedioURL;
	}
	/**
	 * Follows the link of a link or text2 row, and only while its lines entry is expanded. Types
	 * 11 to 13 pick links 0 to 2 and type 15 picks the entry's text link. Link type 1 scrolls
	 * inside the book; types 2 and 3 pass a media link to the listener with state 1.
	 */
	void DoLink(HelpBookSelect helpselect)
	{
		HelpBookChapter helpchapter = mHelpBook.m_HelpBookChapterList.get(helpselect.m_nChapter);
		HelpBookSection helpsection = helpchapter.m_HelpBookSectionList.get(helpselect.m_nSection);
    	HelpBookLines helplines = helpsection.m_HelpBookLinesList.get(helpselect.m_nLines); 
    	if(helplines.bpull)
    	{
    		HelpBookLinK helpbooklink;
    		if(helpselect.m_nType == 11)
			{
    			helpbooklink = helplines.m_LinkList.get(0);
			}
			else if(helpselect.m_nType == 12)
			{
				helpbooklink = helplines.m_LinkList.get(1); 
			}
			else if(helpselect.m_nType == 13)
			{
				helpbooklink = helplines.m_LinkList.get(2);
			}
			else if(helpselect.m_nType == 15)
			{
				helpbooklink = helplines.m_LinkText;
			}
			else
			{
				return;
			}
    		
    		
    		// internal link of the form "chapterN,sectionN,linesN"
    		if(helpbooklink.nLinkType == 1)
    		{
    			// These defaults point at the first chapter's header when the URL names nothing
    			// usable.
    			int nChapter = 1;
    			int nSection = 0;
    			int nLines = 0;
    			
    			String strString = helpbooklink.strURL;
    			// Without a comma, only a chapter is read: "chapter4" is uppercased to CHAPTER4,
    			// the seven characters from the keyword's start are skipped to leave "4", and the
    			// target is (4, 0, 0).
    			int npos = strString.indexOf(',');
				if(npos < 0)
				{
					String strTemp = strString;
					strTemp = strTemp.toUpperCase();
					int npos1 = strTemp.indexOf("CHAPTER");
					if(npos1 >= 0)
					{
						String str = strTemp.substring(npos1 + 7);
						// Integer.valueOf throws NumberFormatException for anything but a signed
						// or unsigned number after the keyword, such as a leading space, and
						// nothing here catches it.
						nChapter = Integer.valueOf(str);
						 
					}
				}
				else
				{
					// For "chapter2,section3,lines1" the first piece gives 2, the rest
					// "section3,lines1" gives 3 from SECTION3, and LINES1 gives 1 after five
					// letters are skipped, so the call is ScrollTo(2, 3, 1).
					String strTemp = strString.substring(0, npos);
					strTemp = strTemp.toUpperCase();
					int npos1 = strTemp.indexOf("CHAPTER");
					if(npos1 >= 0)
					{
						String str = strTemp.substring(npos1 + 7);
						nChapter = Integer.valueOf(str);
						// A chapter number of zero or less falls back to 1, and the section and
						// lines parts are then ignored.
						if(nChapter <= 0)
						{
							nChapter = 1;							
						}
						else
						{
							strString = strString.substring(npos + 1);
							npos = strString.indexOf(',');
							if(npos < 0)
							{
								strTemp = strString;
								strTemp = strTemp.toUpperCase();
								npos1 = strTemp.indexOf("SECTION");
								if(npos1 >= 0)
								{
									nSection = Integer.valueOf(strTemp.substring(npos1 + 7));
								}
							}
							else
							{
								strTemp = strString.substring(0, npos).toUpperCase();
								npos1 = strTemp.indexOf("SECTION");
								if(npos1 >= 0)
								{
									// A lines number is read only when a section part was found
									// before the second comma.
									nSection = Integer.valueOf(strTemp.substring(npos1 + 7));
									
									strTemp = strString.substring(npos + 1).toUpperCase();
									npos1 = strTemp.indexOf("LINES");
									if(npos1 >= 0)
									{
										nLines = Integer.valueOf(strTemp.substring(npos1 + 5));
									}
								}
							} 
						}
					}
				}
				ScrollTo(nChapter,nSection,nLines);
    		}
    		else if(helpbooklink.nLinkType == 2)
    		{
    			m_sPhotoTitle = helpbooklink.strTitle;
    			m_sVedioURL = helpbooklink.strURL;
    			// The listener learns only the kind of link; it reads the title and URL through
    			// GetPhotoTitle and GetVedioURL.
    			mCommand.OnCommand(1,2,getZoom());
    		}
    		else if(helpbooklink.nLinkType == 3)
    		{
    			m_sPhotoTitle = helpbooklink.strTitle;
    			m_sPhotoURL = helpbooklink.strURL;
    			mCommand.OnCommand(1,3,getZoom());
    		}
    		
    	}
	}	
	/**
	 * Finger distance at the start of a pinch, the latest distance, and the zoom in force when the
	 * pinch began.
	 */
	private float beforeLenght, afterLenght,m_fOldScale;  
	private boolean m_bTouchZoomDown = false;
	/**
	 * Minimum horizontal speed, in pixels per second, for a swipe to count.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000.0f;
	private final int MIN_MOUSEZOOM_DISTANCE = 50;
	private boolean m_bTestForZoom = false;
	/**
	 * Two-finger events drive pinch zoom and never reach the ScrollView. Single-finger events are
	 * tracked for long press, tap and horizontal swipe, then passed to super so normal scrolling
	 * still works, except for horizontal moves and fired swipes, which return early.
	 */
	public boolean onTouchEvent(MotionEvent ev){
			// two fingers: pinch zoom
			if(ev.getPointerCount() == 2)
			{  
				float fMoveX;
				float event_x,event_y;
				float notevent_x, notevent_y;
				float moveX,moveY;
					
				event_x = ev.getX(0);
				event_y = ev.getY(0);
				notevent_x = ev.getX(1);
				notevent_y = ev.getY(1);
				moveX = notevent_x - event_x;
				moveY = notevent_y - event_y;
				
				// getAction keeps the pointer index bits, which ACTION_POINTER_2_DOWN and
				// ACTION_POINTER_2_UP include, so those cases match the second finger;
				// ACTION_POINTER_UP matches only when the first finger lifts.
				switch (ev.getAction()) { 
				
				
				case MotionEvent.ACTION_POINTER_2_DOWN:
					// A second finger cancels any tap in progress, so the pending long-press
					// message will not highlight.
					m_bTouch = false;
					m_bTouchZoomDown = true;
					beforeLenght = (float) Math.sqrt(moveX*moveX+moveY*moveY);
					m_fOldScale = getZoom();
					m_bTestForZoom = true;
						
					return true;
				default:
					break;
				
				case MotionEvent.ACTION_MOVE:
					if(m_bTouchZoomDown)
					{
						afterLenght = (float) Math.sqrt(moveX*moveX+moveY*moveY);
						fMoveX = afterLenght-beforeLenght;
						// Scale is measured from the start of the pinch, not from the previous
						// move: fingers starting 200 px apart at zoom 1.0 and now 300 px apart
						// give 1.5, whatever moves came between.
						float fScale = afterLenght/beforeLenght;
						fScale*=m_fOldScale;
						zoom(fScale);
							    
						return true;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_POINTER_2_UP:
					if(m_bTouchZoomDown)
					{
						m_bTouchZoomDown = false;
						m_bTestForZoom = false;
						return true;
					}
					break;
				}
				// Other two-finger actions return false without reaching the ScrollView.
				return false;
			}

			boolean bResult = false;
			if(ev.getAction() == MotionEvent.ACTION_DOWN)
			{
				beforeX = (int) ev.getX(); 
				beforeY = (int) ev.getY();
				afterX = beforeX;
				afterY = beforeY;
				
				// One tracker is kept across touches and cleared at each new touch-down.
				if(vTracker == null)
				{
				    vTracker = VelocityTracker.obtain();
				}
				else
				{
					vTracker.clear(); 
				}
				vTracker.addMovement(ev);
				m_bTouch = true;
				
				// The long-press check runs 400 ms later on the timer thread and is handed to the
				// handler, which decides from the touch state at that moment whether to highlight.
				StartDrawSelect_task = new TimerTask(){      
		            public void run() {     
		            	Message message = new Message();  
		                message.what = 0x200;  
		                handler.sendMessage(message); 
		            }      
		        };     
		        mSelectTimer.schedule(StartDrawSelect_task, 400);
				bResult = true;
				
			}
			else if(ev.getAction() == MotionEvent.ACTION_MOVE)
			{
				if(m_bTouch == true)
				{
					vTracker.addMovement(ev);
					
					afterX = (int) ev.getX();
					afterY = (int) ev.getY();
					// Once past the slop the touch is a drag, and any highlight from a long press
					// is cleared.
					if(Math.abs(afterX - beforeX) >= mTouchSlop || Math.abs(afterY - beforeY) >= mTouchSlop)
					{
						int dx = Math.abs(afterX - beforeX);
						int dy = Math.abs(afterY - beforeY);
						// dx must be more than about 1.73 times dy: 40 across and 20 down gives 40
						// > 34.6 and counts as horizontal, while 30 across and 20 down does not.
						if(dx > 1.7321 * dy)	// mostly horizontal move
						{	
							if(m_bDrawBackground)
							{
								ClearDrawItem();
								m_bDrawBackground = false;
							}
							
							// Returning before super is called keeps horizontal moves from
							// reaching the ScrollView.
							return true;
						}
						else
						{	
							if(m_bDrawBackground)
							{
								ClearDrawItem();
								m_bDrawBackground = false;
							}
						}
					}
					bResult = true;
				}
			}
			
			else if(ev.getAction() == MotionEvent.ACTION_UP)
			{
				if(m_bTouch == true)
				{
					m_bTouch = false;
					vTracker.addMovement(ev);
				    vTracker.computeCurrentVelocity(1000);   // pixels per second
					afterX = (int) ev.getX();
					afterY = (int) ev.getY();
					// A release within the slop of the down point is a tap.
					if(Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY)< mTouchSlop)
					{ 
						{
							HelpBookSelect helpselect = CheckInHelpByXY(afterX,afterY);
		        			if(helpselect.m_nType >= 0)
		        			{
			        			if(helpselect.m_nType >= 10)
			        			{
			        				// A highlight here means the long press already showed the
			        				// selection, so the link is followed at once.
			        				if(m_bDrawBackground)
			        				{	
			        					ClearDrawItem();
										m_bDrawBackground = false;
			        					
			        					DoLink(helpselect);
			        				}
			        				else
			        				{
			        					// A quick tap is highlighted first and acted on 100 ms
			        					// later by the handler, so the selection is briefly
			        					// visible.
			        					ReDrawItem(helpselect);
										m_bDrawBackground = true;
			        					ClearDrawSelect_task = new TimerTask(){      
								            public void run() {     
								            	Message message = new Message();  
								                message.what = 0x202;  
								                handler.sendMessage(message); 
								            }      
								        };     
								        mSelectTimer.schedule(ClearDrawSelect_task, 100);
			        				}
			        			}
			        			else
			        			{	
			        				if(m_bDrawBackground)
			        				{	
			        					ClearDrawItem();
										m_bDrawBackground = false;
			        					if(CheckPull(helpselect))
					        			{
					        				ClosePull(helpselect);
					        			}
					        			else
					        			{	
					        				OpenPull(helpselect);
					        				
					        			} 
			        				}
			        				else
			        				{
			        					ReDrawItem(helpselect);
										m_bDrawBackground = true;
			        					ClearDrawSelect_task = new TimerTask(){      
								            public void run() {     
								            	Message message = new Message();  
								                message.what = 0x202;  
								                handler.sendMessage(message); 
								            }      
								        };     
								        mSelectTimer.schedule(ClearDrawSelect_task, 100);
			        				}
			        			}  
		        			}
						}
					}
					else
					{
						
						int dx = Math.abs(afterX - beforeX);
						int dy = Math.abs(afterY - beforeY);
						// A swipe must be mostly horizontal, longer than three slops and fast
						// enough; a slow one ends like any other drag.
						if(dx > 1.7321 * dy && dx > mTouchSlop * 3)  // horizontal swipe
						{
							float afterV = vTracker.getXVelocity();
							
							if(Math.abs(afterV) > MIN_MOUSEMOVE_SPEED)
							{
								// The finger moved right, giving type 1; a move to the left gives
								// type 0.
								if(afterX > beforeX)
								{
									mCommand.OnCommand(-1,1,getZoom());
								}
								else  
								{     	
									mCommand.OnCommand(-1,0,getZoom());
								}
								return true;
							}
						}
						if(m_bDrawBackground)
		        		{
		           			ClearDrawItem();
							m_bDrawBackground = false;
		           		}
						
					}
					
					bResult = true;
				} 
			}
			
		// Every single-finger event that did not return early reaches the ScrollView, so its own
		// scrolling and flinging still happen; the return value tells whether this view handled
		// the touch.
		super.onTouchEvent(ev);
		return bResult;
	
	} 
	
}
