/*
 * Declares native GPS and ship-position methods implemented outside Java; the constructor ignores
 * its context.
 */
package com.zennero.navigationchart;

import android.content.Context;

public class ExGpsLocalShip {
	public ExGpsLocalShip(Context context){
	}
    public native int[] GetCurGpsStatus();
	public native String GetCurShipposition();
	public native int AppendGpsText(String str);
	public native void SetTestFlag2ExGps(boolean bTestVersion);
}
