/*
 * Holds one course point: latitude, longitude and text.
 */
package com.zennero.navigationchart;

class CourseDot {

    public float m_flatitude;
    public float m_flongtitude;

    public   String m_sDotInfo=new String();
    
	public CourseDot() {
	}

}
