/*
 * Plain holder for one point's latitude and longitude as floats.
 */
package com.zennero.navigationchart;

public class GeoPointClass {
       public float  flatitude;		//纬度
       public float  flongtitude;		//经度
}
