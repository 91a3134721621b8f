/*
 * Computes the distance in metres between two geographic points (in radians) using an ellipsoidal
 * Mercator projection. GetDistanceOf2Geo projects both points to centimetre map coordinates at
 * equator scale. GetDistanceOf2Maps then inverts their midpoint to a latitude, stores it with
 * put_gpCentre, and lets CaculateMapCoordRate derive a scale factor from it. Both points are
 * rescaled by that factor, and their straight-line distance is divided by 100. The centre and rate
 * fields are shared state that each call overwrites, so that order is required and one instance
 * cannot serve overlapping calls.
 */
package com.zennero.navigationchart;

public class DisAngleOf2Map {
	/**
	 * Semi-major axis in metres; callers multiply radii by 100 so map coordinates come out in
	 * centimetres.
	 */
	private double	E_a	            =	6.378245E06;         //地球基准椭球体长半径
    private double	E_e             =	0.0818133340169312;  //地球基准椭球体偏心率
    private double	E_e2            =	0.00669342162296594; //偏心率的平方
    private double	PI_1_2          =	1.5707963267949;//PI / 2.0;   
    private double	PI_1_4          =	0.785398163397448;//PI / 4.0;   
    private double	DtoR            =	0.0174532925199433;//PI / 180.0
    private double  RtoD            =       57.2957795130823; //180.0 / PI;   
    double			m_gpCentre_dLat;	//显示中心点纬度

    double			m_gpCentre_dLot;	//显示中心点经度
    long		m_180Lot_ShowMap;	//180度经度在显示图上的长度
    double			m_Basic2ShowRate;	//基本投影图缩放到显示图的缩放率，正向	缩小
    double			m_Show2BasicRate;	//显示投影图缩放到基本图的缩放率，逆向	放大

    float   GetDistanceOf2Geo(float Frm_lat,float Frm_lot,
                         float To_lat,float To_lot)
    {
    	float fDistance=0;
    	// Basic latitude 0 projects with the equator radius, E_a × 100 = 637,824,500 cm per radian
    	// of longitude.
    	long []MapFrm=Geo2Map(Frm_lat,Frm_lot,0);
    	long []MapTo=Geo2Map(To_lat,To_lot,0);
    	
    	long MapFrm_lat=MapFrm[0];
    	long MapFrm_lot=MapFrm[1];
    	
    	long MapTo_lat=MapTo[0];
    	long MapTo_lot=MapTo[1];
    	
    	fDistance=GetDistanceOf2Maps(MapFrm_lat,MapFrm_lot,MapTo_lat,MapTo_lot);
    	return fDistance;
    }
	float	GetDistanceOf2Maps(long MapFrm_lat,long MapFrm_lot,long MapTo_lat,long MapTo_lot)
    {
        //以两点的中心作为新图的基准点
        long MapCentre_lat=(MapFrm_lat+MapTo_lat)/2;
        long MapCentre_lot=(MapFrm_lot+MapTo_lot)/2;

        // Inverted with basic latitude 0 to match how Geo2Map projected both points.
        double[] CentreGeo=Map2Geo(MapCentre_lat,MapCentre_lot,0);

        put_gpCentre(CentreGeo[0],CentreGeo[1]);
        
        // Must follow put_gpCentre because it reads m_gpCentre_dLat, and BasicMap2ShowMap then
        // uses the rate it sets.
        CaculateMapCoordRate();
        // Scaling by r(centre)/E_a turns equator-scale units into true lengths near the centre; at
        // latitude π/3 the factor is about 0.501.
        long[] MapFrm=BasicMap2ShowMap(MapFrm_lat,MapFrm_lot);
        long[] MapTo=BasicMap2ShowMap(MapTo_lat,MapTo_lot);

        long showFrm_lat=MapFrm[0];
        long showFrm_lot=MapFrm[1];
        
        long showTo_lat=MapTo[0];
        long showTo_lot=MapTo[1];

        double dX=(double)(showTo_lot-showFrm_lot);
        double dY=(double)(showTo_lat-showFrm_lat);
        double dDistance=Math.sqrt(dX*dX+dY*dY)/100.0;//厘米转换为米
        double TempAngle=Math.atan2( dX, dY );
        TempAngle=TempAngle*RtoD;

        if(TempAngle<0)
            TempAngle=TempAngle+360;

        return (float)dDistance;
    }

    double[]	Map2Geo(long MapPoint_lat,long MapPoint_lot,double basic_lat)
    {	
        double	latlong[] =new double[2];
        //地图投影坐标转换为地理经纬度
            
        double ss;
        double RealGeo_dLot;
        double RealGeo_dLat=0.0;
        
        // With basic_lat 0 this is E_a × 100, the same radius Geo2Map used.
        double	dLatCircleR	=	get_LatCircleRadius(basic_lat)*100.0;

        RealGeo_dLot = (float)(MapPoint_lot/dLatCircleR);
        // Works on |y| so the loop solves for a non-negative latitude; the sign is restored after
        // the loop.
        double dQ	=	Math.abs((double)MapPoint_lat)/dLatCircleR;
        double dTempLat=0.0;
            
        //迭代求解纬度，直到收敛
        while(true)
        {
            ss	=	E_e*Math.sin(dTempLat);
            // With ss = 0 the first pass gives the spherical value 2·atan(e^q) − π/2, and later
            // passes add the ellipsoid correction until two results differ by at most 1e-8 rad.
            // For y = 0, q = 0 and the loop stops after one pass with latitude 0.
            dTempLat = 2*Math.atan(Math.exp(dQ)/Math.pow((1.0-ss)/(1.0+ss),E_e/2.0))-PI_1_2;

            if(Math.abs(dTempLat-RealGeo_dLat)>0.00000001)
                    RealGeo_dLat = dTempLat;
            else
                    break;
        }

        // The float casts keep only single precision for both outputs.
        if(MapPoint_lat >=0)
            RealGeo_dLat =(float) dTempLat;
        else
            RealGeo_dLat = -(float) dTempLat;
        latlong[0]=RealGeo_dLat;
        latlong[1]=RealGeo_dLot;
        return latlong;
    }
    /**
     * 求纬度圈半径
     * @param dLat   纬度值
     * @return       纬度圈半径
     */
    double	get_LatCircleRadius(double dLat)
    {
        double dLatRadius;
        double t	=	Math.sin(dLat);

        // Radius of the parallel, N·cos φ with N = a/√(1 − e² sin² φ); at φ = 0 it equals E_a.
        dLatRadius	=	E_a * Math.cos(dLat)/Math.sqrt(1 - E_e2 * t * t );
        return dLatRadius;
    }
    
    /**
     * 求等量纬度
     * @param dLat  纬度值
     * @return      等量纬度
     */
    double	get_IsometricLatitude(double dLat)
    {
        double	dIsLat;
        double  t;
        t   =       dLat;
        double dAbsLat =  Math.abs(t);
        double ss	=	E_e*Math.sin(dAbsLat);

        // Computed on |φ| and negated for southern latitudes, so q(−φ) = −q(φ); at φ = 0 it gives
        // ln(1·1) = 0.
        if( dLat >= 0.0 )
            dIsLat	=	Math.log(Math.tan(PI_1_4+dAbsLat/2.0)*
                                                                    Math.pow((1.0-ss)/(1.0+ss),E_e/2.0));
        else
            dIsLat	=	-Math.log(Math.tan(PI_1_4+dAbsLat/2.0)*
                                                                     Math.pow((1.0-ss)/(1.0+ss),E_e/2.0));
        return dIsLat;
    }
    void	put_gpCentre(double CentreGeo_Lat,double CentreGeo_Lot)
    {
        //设置图形中心点(基本点，非真正显示的中心点)的经纬度
        m_gpCentre_dLot = CentreGeo_Lot;
        m_gpCentre_dLat = CentreGeo_Lat;
        // Projects the centre with its own latitude as basic latitude; the returned coordinates
        // are not kept.
        Geo2Map(m_gpCentre_dLat,m_gpCentre_dLot,(double)m_gpCentre_dLat);
    }
    long[]     Geo2Map(double RealGeo_dLat,double RealGeo_dLot,double BasicLat)
    {//地理经纬度转换为地图投影坐标值
            
        long MapPoint_lot;
        long MapPoint_lat;
        double		Q;
        double		dr0;

        dr0	=	get_LatCircleRadius(BasicLat)*100.0;
        Q	=	get_IsometricLatitude(RealGeo_dLat);

        // Adding 0.5 before truncation rounds non-negative values to the nearest centimetre, e.g.
        // longitude 0.01 rad at basic latitude 0 gives (long)(6,378,245 + 0.5) = 6,378,245.
        MapPoint_lot = (long)(dr0 * RealGeo_dLot+0.5);
        MapPoint_lat = (long)(dr0 * Q+0.5);
        
        long[] mappoint=new long[2];
        mappoint[0]=MapPoint_lat;
        mappoint[1]=MapPoint_lot;
        return mappoint;
    }
	void	CaculateMapCoordRate()
    {
		//计算基本地图到显示地图的缩放系数
		double	dLatCircleR	=	get_LatCircleRadius(m_gpCentre_dLat);

        // Both rates depend only on the centre latitude; Basic2Show = r(φ)/E_a is at most 1, and
        // Show2Basic is its inverse.
        m_Show2BasicRate=E_a/dLatCircleR;
        m_Basic2ShowRate=dLatCircleR/E_a;
        // Half the parallel's circumference in centimetres, π × r(φ) × 100, about 2.004e9 at the
        // equator.
        m_180Lot_ShowMap=(long)(180.0*DtoR*dLatCircleR*100.0);
    }
	long[]	BasicMap2ShowMap(long MapPoint_lat,long MapPoint_lot)
	{//基本地图坐标转换为显示地图坐标
		// Both axes use the same factor, so lengths shrink uniformly and directions are kept.
		long Latshow=(long)(MapPoint_lat*m_Basic2ShowRate+0.5);
		long Lotshow=(long)(MapPoint_lot*m_Basic2ShowRate+0.5);
		long[] MapPoint=new long[2];
		MapPoint[0]=Latshow;
		MapPoint[1]=Lotshow;
		return MapPoint;
	}
}
