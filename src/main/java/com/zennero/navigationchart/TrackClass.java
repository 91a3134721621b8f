/*
 * Holds one track's distance, start/end times, show flag and file-name time.
 */
package com.zennero.navigationchart;

class TrackClass {
	public float      						fDistance;
    public int      						nStartTime, nEndTime;
    public boolean							m_bShowFlag;
    public int								nFileNameTime;
}
