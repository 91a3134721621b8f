/*
 * Declares native methods with no Java bodies; the JVM binds each call through JNI to native code,
 * and the class holds no fields, so every instance reaches the same native functions.
 */
package com.zennero.navigationchart;

public class NativeMethods
{
	public native boolean CheckPNumberSerialID(String str);

	public native void SetPNumberString(String str);

	public native String GetPNumberString();

	public native String GetPNumberSerialID();

	public native boolean SetPNumberCheckList(int nCheckCount);

	/**
	 * Passes the string together with three long values, and the boolean result comes straight
	 * from the native side.
	 */
	public native boolean SetRegisterCode(String strRegisterCode, long a, long b, long c);

	public native boolean TestRegisterCode(String serialno);

	/**
	 * Returns an array of longs, so callers must take the element count from the array.
	 */
	public native long[] GetRegisterCode();

	public native long[] GetMachineCode(String serialno);

	public native String GetIMSIstring();

	public native boolean GetRegisterCodeUpdateFlag();

	public native void SetRegisterCodeUpdateFlag();

	public native boolean CheckInBlackList(boolean reg);

	public native int CheckValidDays();

	public native long GetValidTime();

	public native boolean MoveChartToShipPosition();

	public native long[] GetTopMapScale();

	public native void SetVectorMinute(int n);
	
	public native int GetVectorMinute();

	public native void SetHardValueString(String str);
	
	public native String GetLastPositionByTime(int nSeconds);

	public native int GetChartShowMode();

	public native int SetChartShowMode(int n);

	public native String GetTopMapNameAndNo();

	public native int GetDayNightMode();

	public native int SetDayNightMode(int mode);

	public native float GetChartBasicZoom();

	public native int SetChartBasicZoom(float basic_zoom);

	public native int ZoomChartMap(float zoom, int profectx, int profecty);

	public native int MoveChart(int dx, int dy);

	public native boolean CheckInScreen(double lati, double longi);

	public native float[] GetLocalShipSize();

	public native void SetLocalShipSize(float len, float wid);

	/**
	 * Takes latitude and longitude as doubles, speed as a float and a minute count as an int.
	 */
	public native boolean AppendShipPos(int n, double latitude, double longitude, float speed, int nMinute);

	public native int GetRegisterOtherCode(String strBlackKeyCode);

}
