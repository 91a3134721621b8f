/*
 * Holds one ship position report, either set directly from numeric values or parsed from a
 * comma-separated line. SetStatus marks the record valid and rounds the course. GetPosFromString
 * fills the fields in order and reports failure by returning -1 with nNo set to -1.
 */
package com.zennero.navigationchart;

public class ShipStatus {
	
	public boolean bOKflag=false;
	public int nNo=-1;
	public int nTime=0;
	public String sTime="";
	public float fLatitude=0;
	public float fLongitude=0;
	public float fAccuracy;
	public float fSpeed=0;	//速度
	public int nCourse=0;	//船首方向
	public int nType=0;

	void SetStatus(int nTime,float fLatitude,float fLongitude,float fSpeed,float fCource){
		bOKflag=true;
		nNo=0;
		this.nTime=nTime;
		sTime="";
		this.fLatitude=fLatitude;
		this.fLongitude=fLongitude;
		this.fSpeed=fSpeed;
		// Adding 0.5 before the int cast rounds the course, so 89.6 gives 90. A negative course
		// truncates toward zero, so -0.7 gives 0.
		this.nCourse=(int)(fCource+0.5F);
		this.nType=0;
	}
	
	/**
	 * Parsing never touches bOKflag, nType or sTime.
	 */
	int	 GetPosFromString(String tmp){	//No,Time,精度,緯度,経度,速度,船首方向
		//得られた文字列から船の位置情報を取り出す。正常の表記方法は、ディスクリミネータ','で各情報表記文字列が区切られる。
		//戻り値は読み終えた位置、失敗時は-1
		int	 al,i,len;
	
		al=0;
		len=tmp.length();
		//船位置情報の番号取り出し
		
		i=tmp.indexOf(",");
		// On failure, fields already parsed keep their new values; only nNo is reset.
		if (i<0) {
			nNo=-1;
			return -1;
		}
		String numStr = tmp.substring(0, i);
		tmp = tmp.substring(i + 1);
		al=al+i+1;
		// An empty number field becomes 0, while an empty time field below fails. A non-numeric
		// field throws NumberFormatException instead of returning -1.
		if (numStr.length()==0) nNo=0;
		else	nNo=Integer.valueOf(numStr);
		if (nNo<0) {
			nNo=-1;
			return -1;
		}
		
		i=tmp.indexOf(",");
		if (i<0) {
			nNo=-1;
			return -1;
		}
		numStr=tmp.substring(0, i);
		tmp=tmp.substring(i+1);
		if (numStr.length()==0) {
			nNo=-1;
			return -1;
		}
		nTime=Integer.valueOf(numStr);
		al=al+i+1;

		i=tmp.indexOf(",");
		if (i<0) {
			nNo=-1;
			return -1;
		}
		String accuracyStr=tmp.substring(0, i);
		tmp = tmp.substring(i + 1);
		if (accuracyStr.length()==0) fAccuracy=0;
		else fAccuracy = Float.valueOf(accuracyStr);
		al=al+i+1;

		i=tmp.indexOf(",");
		if (i<0) {
			nNo=-1;
			return -1;
		}
		String latitudeStr=tmp.substring(0, i);
		tmp = tmp.substring(i + 1);
		if (latitudeStr.length()==0) fLatitude=0;
		else  fLatitude = Float.valueOf(latitudeStr);
		al=al+i+1;

		i=tmp.indexOf(",");
		if (i<0) {
			nNo=-1;
			return -1;
		}
		String longitudeStr=tmp.substring(0, i);
		tmp = tmp.substring(i + 1);
		if (longitudeStr.length()==0) fLongitude=0;
		else fLongitude = Float.valueOf(longitudeStr);
		al=al+i+1;

		i=tmp.indexOf(",");
		if (i<0) {
			nNo=-1;
			return -1;
		}
		String speedStr=tmp.substring(0, i);
		tmp = tmp.substring(i + 1);
		if (speedStr.length()==0) fSpeed=0;
		else fSpeed = Float.valueOf(speedStr);
		al=al+i+1;

		// The course may end the string. For "3,120,5,35.1,139.7,4.2,90" the full length 25 is
		// returned, while adding ",x" returns 26, just past the course comma. The course is
		// truncated, not rounded, so 89.6 gives 89.
		i=tmp.indexOf(",");
		if (i<0) {
			if (tmp.length()==0) nCourse=0;
			else nCourse=(int)Float.valueOf(tmp).floatValue();
			return len;
		}
		String cource = tmp.substring(0, i);
		if (cource.length() == 0)
			nCourse = 0;
		else
			nCourse = (int)Float.valueOf(cource).floatValue();
		al=al+i+1;
		return al;
	}

}
