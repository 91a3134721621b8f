/*
 * Reports this install's device and version details to a web endpoint, at most once for each
 * combination of Android SDK level, chart valid date and app version name. CheckUpLoadVersionInfo
 * gathers values from ChartActivity's phonebasicvalue and from chartsurface, then posts them
 * through UpLoad2WebClass. Its callback passes the server reply to procUploadVersionPHPresult.
 * Only an accepted reply writes the three "lastUpload..." preferences that suppress the next
 * identical upload.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.Time;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WorkUploadVersionInfo {
    private Context nowcontext;
    private MyViewGroup myGroup;
    private StartButtonView startbuttonview;
    private ChartSurfaceView chartsurface;
    private CoverView coverview;
    private SharedPreferences mySharedPreferences;
    private SharedPreferences.Editor m_editor;
    /**
     * Passed both to the UpLoad2WebClass constructor and to its start call.
     */
    private String sInterChangeFilePath;
    public WorkUploadVersionInfo(Context mcontext,SharedPreferences SharedPrefs,SharedPreferences.Editor editor,MyViewGroup mygroup,CoverView cvrV,StartButtonView sbview,ChartSurfaceView chartview,String filePath){
        nowcontext = mcontext;
        myGroup = mygroup;
        startbuttonview = sbview;
        chartsurface = chartview;
        coverview = cvrV;
        mySharedPreferences = SharedPrefs;
        m_editor = editor;
        sInterChangeFilePath = filePath;
    }

    /**
     * Requires nowcontext to be a ChartActivity; with no network it returns before building
     * anything.
     */
    void CheckUpLoadVersionInfo(){
        ChartActivity myactivity = (ChartActivity)nowcontext;
        boolean netConnected = myactivity.phonebasicvalue.CheckNetConnected();
        if ( !netConnected ) return;    //没有网络
        // GetValidTime is in seconds and is turned into milliseconds; Time.month is 0-based so 1
        // is added, and the time of day is always written as 23:59:59.
        long validtimeM = chartsurface.GetValidTime();
        validtimeM *= 1000;
        Time time = new Time();
        time.set(validtimeM);
        long year = time.year;
        long month = time.month + 1;
        long day = time.monthDay;
        String sValidDate = String.format("%d-%02d-%02d 23:59:59",year,month,day);

        String sAndroidVer = String.format("%d",Build.VERSION.SDK_INT);
        String sVerCode = String.format("%d",myactivity.m_CurrentVersion.vercode);
        String sScreenSize = String.format("%4.1f",myactivity.phonebasicvalue.GetScreenInchesOfDevice());
        String sAndroidLastUploadTime = mySharedPreferences.getString("lastUploadValidDate","");
        int iAndroidLastUploadVer = mySharedPreferences.getInt("lastUploadAndroidVer",0);
        // Skips when all three values equal those stored by the last accepted upload; a change in
        // any one, or no stored values, sends again.
        if ( Build.VERSION.SDK_INT == iAndroidLastUploadVer && sValidDate.equals(sAndroidLastUploadTime) && myactivity.m_CurrentVersion.vername.equals(mySharedPreferences.getString("lastUploadChartVerName","")) ) return;    //已上传该版本
        String sUniqueID = myactivity.phonebasicvalue.GetUniquePsuedoID();
        long[] subitem = chartsurface.GetMachineCode(sUniqueID);
        // The first two longs of the machine code, joined by "-", become SystemID.
        String sDeviceID = String.format("%d-%d",subitem[0],subitem[1]);
        String sPhoneModel = String.format("%s",myactivity.phonebasicvalue.GetPhoneModel());
        UpLoad2WebClass myUpLoad2WebClass;
        myUpLoad2WebClass = new UpLoad2WebClass(sInterChangeFilePath);
        String sAndroidIMSI = myactivity.phonebasicvalue.GetAndroidIMSI();
        String sAndroidNumber = myactivity.phonebasicvalue.GetAndroidNumber();
        // Earlier items are cleared so the request carries only this call's fields, starting with
        // WorkType 106.
        myUpLoad2WebClass.RemoveItemList();
        myUpLoad2WebClass.AppendUpLoad2WebItem("WorkType", "106");
        myUpLoad2WebClass.AppendUpLoad2WebItem("AndroidIMSI", sAndroidIMSI);
        myUpLoad2WebClass.AppendUpLoad2WebItem("AndroidNumber", sAndroidNumber);
        myUpLoad2WebClass.AppendUpLoad2WebItem("SystemID", sDeviceID);
        myUpLoad2WebClass.AppendUpLoad2WebItem("AndroidVer", sAndroidVer);
        myUpLoad2WebClass.AppendUpLoad2WebItem("ChartVer", sVerCode);
        myUpLoad2WebClass.AppendUpLoad2WebItem("ValidDate", sValidDate);
        myUpLoad2WebClass.AppendUpLoad2WebItem("ScreenSize", sScreenSize);
        myUpLoad2WebClass.AppendUpLoad2WebItem("PhoneModel", sPhoneModel);
        myUpLoad2WebClass.StartUpLoadShipPosList2Web(sInterChangeFilePath);
        myUpLoad2WebClass.setOnCommandListener(new UpLoad2WebClass.OnCommandListener() {
            @Override
            public void OnCommand(int command,String strResult) {
                //处理回调
                ChartActivity myactivity = (ChartActivity)nowcontext;
                // Only command 1 with the reply text is handled; any other outcome leaves the
                // preferences unchanged, so the next call sends again.
                if( command == 1)
                {
                    long[] WorkResult = procUploadVersionPHPresult(strResult);
                    if ( WorkResult[0] >= 0 ) {
                        m_editor.putInt("lastUploadAndroidVer",Build.VERSION.SDK_INT);
                        m_editor.putString("lastUploadChartVerName",myactivity.m_CurrentVersion.vername);
                        // The valid date is recomputed when the reply arrives, so the stored value
                        // reflects GetValidTime at that moment.
                        long validtimeM = chartsurface.GetValidTime();
                        validtimeM *= 1000;
                        Time time = new Time();
                        time.set(validtimeM);
                        long year = time.year;
                        long month = time.month + 1;
                        long day = time.monthDay;
                        String sValidDate = String.format("%d-%02d-%02d 23:59:59",year,month,day);
                        m_editor.putString("lastUploadValidDate",sValidDate);
                        m_editor.commit();
                    }
                }
            }
        });
    }

    /**
     * Returns a four-element array where only element 0 is set, -1 on any failure and 1 on
     * success, while elements 1 to 3 stay 0. The reply is cut from "<?xml" up to but not including
     * "</body>"; if "<?xml" is absent or at position 0, or "</body>" is absent, it returns -1.
     */
    private long[] procUploadVersionPHPresult(String strResult){
        long[] retArr = new long[4];
        retArr[0] = -1;
        //判定XML合法性
        int index;
        index = strResult.indexOf("<?xml");
        if ( index <= 0 ) {
            return retArr;
        }
        String strPrg = strResult.substring(index);
        index = strPrg.indexOf("</body>");
        if ( index < 0 ) {
            return retArr;
        }
        strPrg = strPrg.substring(0,index);
        boolean bWorkSuccessed = false;
        try {
            StringReader sr = new StringReader(strPrg);
            InputSource is = new InputSource(sr);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(is);
            Element element = doc.getDocumentElement();

            // versionCode must parse as an integer; a missing or non-numeric attribute throws
            // NumberFormatException, which is caught below and counts as failure.
            String AndroidVerCode = element.getAttribute("versionCode");
            Integer AndroidVersion = new Integer(AndroidVerCode);
            int intAndroid = AndroidVersion.intValue();

            String AndroidVerName = element.getAttribute("versionName");

            NodeList	nodelist = element.getElementsByTagName("WorkResult");
            // Success needs at least one WorkResult element whose Code is 90; a non-numeric Code
            // throws and ends parsing as failure.
            for ( int i = 0; i < nodelist.getLength();i++) {
                Element el = (Element) nodelist.item(i);
                String Code = el.getAttribute("Code");
                Integer iCode		= new Integer(Code);
                if ( iCode == 90 ) {
                    bWorkSuccessed = true;
                    break;
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            return retArr;
        }
        if ( !bWorkSuccessed ) return retArr;

        retArr[0] = 1;
        return retArr;
    }
}
