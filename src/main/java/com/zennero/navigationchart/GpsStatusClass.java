/*
 * Holds one satellite's number, index, signal level, fix-use and deletion flags.
 */
package com.zennero.navigationchart;

public class GpsStatusClass
{
	public int nSatPrn;	//卫星图号
	public int nIndex;
	public float fSignal;
	
	public boolean bUseInFix;	//卫星在解算中
	public boolean bDelFlag;	//卫星是否已经删除标志
}
