/*
 * nc_pending.c - stand-in for the vendor's native chart engine, written for this project.
 * Safe answers (zeros, empty strings, minimum-length arrays) for natives whose real
 * implementation is not written yet. Generated; shrinks as the area files grow.
 */
#include "navchart.h"

NCF(void, ChartArea, StartDrawChartAreaIndex)(JNIEnv *env, jobject thiz, jboolean a0, jfloat a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    
}

NCF(void, ChartArea, SetChartAreaStatus)(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    
}

NCF(jint, ChartArea, GetChartAreaListCount)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz; 
    return 0;
}

NCF(jstring, ChartArea, GetChartAreaNoByIndex)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return nc_str(env, "");
}

NCF(jstring, ChartArea, GetChartAreaNameByIndex)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return nc_str(env, "");
}

NCF(jintArray, ChartArea, GetChartAreaStatusByIndex)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    static const int v[] = {-1,-1,0}; return nc_ints(env, v, 3);
}

NCF(jfloatArray, ChartArea, GetChartAreaRectByIndex)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    static const float v[] = {0.0f,0.0f,0.0f,0.0f,0.0f}; return nc_floats(env, v, 5);
}

NCF(jstring, ChartArea, GetAreaIndexFromFile)(JNIEnv *env, jobject thiz, jstring a0)
{
    (void)env; (void)thiz; (void)a0; 
    return nc_str(env, "");
}

NCF(jstring, ChartArea, GetAreaIndexFromUpdateList)(JNIEnv *env, jobject thiz, jstring a0)
{
    (void)env; (void)thiz; (void)a0; 
    return nc_str(env, "");
}

NCF(jint, ChartArea, GetChartIndexCount)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz; 
    return 0;
}

NCF(jstring, ChartArea, GetChartIndexMapNo)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return nc_str(env, "");
}

NCF(jint, ChartArea, CheckZoomIntoChartArea)(JNIEnv *env, jobject thiz, jfloat a0, jint a1, jint a2)
{
    (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; 
    return -1;
}

NCF(jint, ChartArea, CheckInChartAreaList)(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    return -1;
}

NCF(jintArray, ChartDraw, GetBackGroundRect)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return nc_ints(env, NULL, 0);
}

NCF(jint, ChartDraw, GetPolygonCount)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return 0;
}

NCF(jint, ChartDraw, GetPolyPolygonCount)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return 0;
}

NCF(jintArray, ChartDraw, GetPolygonPoint)(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    return nc_ints(env, NULL, 0);
}

NCF(jintArray, ChartDraw, GetPolyPolygonPoint)(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    return nc_ints(env, NULL, 0);
}

NCF(jintArray, ChartDraw, GetPolyPolygonIndex)(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    return nc_ints(env, NULL, 0);
}

NCF(jintArray, ChartDraw, GetPolygonAttrib)(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    return nc_ints(env, NULL, 0);
}

NCF(jintArray, ChartDraw, GetPolyPolygonAttrib)(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    return nc_ints(env, NULL, 0);
}

NCF(jint, ChartDraw, GetPolyLineCount)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return 0;
}

NCF(jintArray, ChartDraw, GetPolyLinePoint)(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    return nc_ints(env, NULL, 0);
}

NCF(jintArray, ChartDraw, GetPolySubAttribCount)(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    return nc_ints(env, NULL, 0);
}

NCF(jintArray, ChartDraw, GetPolyLineAttrib)(JNIEnv *env, jobject thiz, jint a0, jint a1, jint a2)
{
    (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; 
    return nc_ints(env, NULL, 0);
}

NCF(jstring, ChartDraw, GetPolyLineAttribRhythm)(JNIEnv *env, jobject thiz, jint a0, jint a1, jint a2)
{
    (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; 
    return nc_str(env, "");
}

NCF(jint, ChartDraw, GetSymbolCount)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return 0;
}

NCF(jintArray, ChartDraw, GetSymbolAttrib)(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    return nc_ints(env, NULL, 0);
}

NCF(jint, ChartDraw, GetDepthCount)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return 0;
}

NCF(jintArray, ChartDraw, GetDepthAttrib)(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    return nc_ints(env, NULL, 0);
}

NCF(jint, ChartDraw, GetAnnoCount)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return 0;
}

NCF(jintArray, ChartDraw, GetAnnoAttrib)(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    return nc_ints(env, NULL, 0);
}

NCF(jstring, ChartDraw, GetAnnoString)(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    return nc_str(env, "");
}

NCF(jstring, ChartDraw, GetChartEName)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return nc_str(env, "");
}

NCF(jint, ChartDraw, GetDrawMapCount)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz; 
    return 0;
}

NCF(void, ChartDraw, SetExChangeMapCount)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    
}

NCF(jint, ChartDraw, GetExChangeMapCount)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz; 
    return 0;
}

NCF(void, ChartDraw, GetSimpleChartData)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz; 
    
}

NCF(jint, ChartDraw, GetChartIndexCount)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz; 
    return 0;
}

NCF(jstring, ChartDraw, GetChartIndexMapNo)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return nc_str(env, "");
}

NCF(jintArray, ChartDraw, GetChartIndexPoint)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return nc_ints(env, NULL, 0);
}

NCF(jint, ChartDraw, GetChartAreaListCount)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz; 
    return 0;
}

NCF(jintArray, ChartDraw, GetChartAreaStatusByIndex)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    static const int v[] = {-1,-1,0}; return nc_ints(env, v, 3);
}

NCF(jfloatArray, ChartDraw, GetChartAreaRectByIndex)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    static const float v[] = {0.0f,0.0f,0.0f,0.0f,0.0f}; return nc_floats(env, v, 5);
}

NCF(void, ChartDraw, StartCreateLandPolyGonBuffer)(JNIEnv *env, jobject thiz, jboolean a0)
{
    (void)env; (void)thiz; (void)a0; 
    
}

NCF(jstring, ChartDraw, CheckInFishArea)(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    return nc_str(env, "");
}

NCF(void, ChartDraw, SetFishLineShowFlag)(JNIEnv *env, jobject thiz, jint a0, jboolean a1, jboolean a2, jboolean a3, jboolean a4)
{
    (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; (void)a4; 
    
}

NCF(jboolean, ChartDraw, GetFishLineShowFlag)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return JNI_FALSE;
}

NCF(jstring, ChartDraw, GetFishAreaListString)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz; 
    return nc_str(env, "");
}

NCF(jintArray, ChartDraw, GetFishAreaRect)(JNIEnv *env, jobject thiz, jstring a0, jint a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    static const int v[] = {0,0,0,0,0,0,0,0,0,0}; return nc_ints(env, v, 10);
}

NCF(jintArray, ChartDraw, GetFishLineIDArray)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz; 
    static const int v[] = {0}; return nc_ints(env, v, 1);
}

NCF(jstring, ChartDraw, GetFishLineString)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return nc_str(env, "");
}

NCF(jintArray, ChartDraw, GetParallelLine)(JNIEnv *env, jobject thiz, jboolean a0, jstring a1, jint a2, jfloat a3)
{
    (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; 
    return nc_ints(env, NULL, 0);
}

NCF(jintArray, ChartDraw, CheckInFishLine)(JNIEnv *env, jobject thiz, jint a0, jint a1, jfloat a2)
{
    (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; 
    static const int v[] = {0,0,0,0}; return nc_ints(env, v, 4);
}

NCF(jintArray, ChartDraw, GetUserDataLineIDArray)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz; 
    static const int v[] = {0}; return nc_ints(env, v, 1);
}

NCF(jstring, ChartDraw, GetUserDataLineString)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return nc_str(env, "");
}

NCF(jintArray, ChartDraw, CheckInUserDataLine)(JNIEnv *env, jobject thiz, jint a0, jint a1, jfloat a2)
{
    (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; 
    static const int v[] = {0,0,0,0}; return nc_ints(env, v, 4);
}

NCF(void, ChartDraw, AlloctionExChartMap)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    
}

NCF(jint, ChartDraw, GetChartType)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return 0;
}

NCF(void, ChartDraw, GetPolyGonData)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    
}

NCF(void, ChartDraw, GetPolyLineData)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    
}

NCF(void, ChartDraw, GetSymbolData)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    
}

NCF(void, ChartDraw, GetDepthData)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    
}

NCF(void, ChartDraw, GetAnnoData)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    
}

NCF(void, ChartDraw, GetAreaData)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    
}

NCF(jstring, Infor, GetFishLineInfoByID)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return nc_str(env, "");
}

NCF(jstring, Infor, GetUserDataLineInfoByID)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return nc_str(env, "");
}

NCF(jlongArray, NativeMethods, GetTopMapScale)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz; 
    static const jlong v[] = {0,0}; return nc_longs(env, v, 2);
}

NCF(jstring, NativeMethods, GetTopMapNameAndNo)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz; 
    return nc_str(env, "");
}

NCF(jint, NetShip, GetLandPolyGonBufferCount)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz; 
    return 0;
}

NCF(jboolean, NetShip, CheckPtInLandPolyGon)(JNIEnv *env, jobject thiz, jfloat a0, jfloat a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    return JNI_FALSE;
}

NCF(jintArray, NetShip, GetLandPolyGonBufferData)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    static const int v[] = {0,0,0,0}; return nc_ints(env, v, 4);
}

NCF(jfloat, TidePhotoView, GetTide)(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void)env; (void)thiz; (void)a0; (void)a1; 
    return 0.0f;
}

NCF(jstring, TideValue, GetPortNameByIndex)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    return nc_str(env, "");
}

NCF(jint, TideValue, GetPortNameIndexCount)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz; 
    return 0;
}

NCF(jintArray, TideValue, GetTidePortByIndex)(JNIEnv *env, jobject thiz, jint a0)
{
    (void)env; (void)thiz; (void)a0; 
    static const int v[] = {-1,0,0}; return nc_ints(env, v, 3);
}

NCF(jint, TideValue, checkInTidePort)(JNIEnv *env, jobject thiz, jint a0, jint a1, jfloat a2)
{
    (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; 
    return -1;
}

