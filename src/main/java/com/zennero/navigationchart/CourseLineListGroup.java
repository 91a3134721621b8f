/*
 * Keeps its own set of CourseLine copies, so edits to the caller's list do not reach it. Both copy
 * methods copy every line with CopyCourseLine.
 */
package com.zennero.navigationchart;

import java.util.ArrayList;

public class CourseLineListGroup {
	private ArrayList<CourseLine> m_CourseLineList = new ArrayList<CourseLine>();
		
	/**
	 * Each line is reset with ClearCourseLine before the list is dropped, so any other holder of
	 * those objects sees them emptied.
	 */
	public void clear()
	{
		int i,n;
		n = m_CourseLineList.size();
		for (i = 0; i < n; i++){
			CourseLine cl = m_CourseLineList.get(i);
			cl.ClearCourseLine();
		}
		m_CourseLineList.clear();
	}

	// 把列表转化成组
	public void CopyFromList(ArrayList<CourseLine> cl)
	{
		clear();
		int i,n;
		n = cl.size();
		for (i = 0; i < n; i++){
			CourseLine temp = cl.get(i);
			CourseLine temp1 = new CourseLine();
			temp1.CopyCourseLine(temp);
			m_CourseLineList.add(temp1);
		}
	}

	// 把组中转为列表
	public void CopyToList(ArrayList<CourseLine> cl)
	{
		// The caller's existing lines are reset in place before being replaced with fresh copies.
		int i,n;
		n = cl.size();
		for (i = 0; i < n; i++){
			CourseLine temp = cl.get(i);
			temp.ClearCourseLine();
		}
		cl.clear();
		n = m_CourseLineList.size();
		for (i = 0; i < n; i++){
			CourseLine temp = m_CourseLineList.get(i);
			CourseLine temp1 = new CourseLine();
			temp1.CopyCourseLine(temp);
			cl.add(temp1);
		}
	}
}
