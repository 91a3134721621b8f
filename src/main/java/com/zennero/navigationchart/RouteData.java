/*
 * Holds mutable public fields of one route record; every field defaults to zero except m_nTime,
 * which starts at -1.
 */
package com.zennero.navigationchart;

class RouteData
{
    public RouteData()
    {
    }

    public int m_nType = 0;
    public float m_fBearing = 0;
    public float m_fCourse = 0;
    public int m_nOffset = 0;
    public float m_fSpeed = 0;

    public float m_fSubSpeed = 0;
    public float m_fDTG = 0;
    public int m_nETA = 0;
    public int m_nTime = -1;
}
