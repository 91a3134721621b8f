/*
 * Receives a data package over Bluetooth into ChartGIS/BToothData.TXT under the work directory and
 * then restores it into the chart. The constructor names the local adapter, checks that Bluetooth
 * is on and bonded to a device named ChartGIS, and starts a background receiver thread. That
 * thread reports progress through a Handler, which updates the dialog text, buttons and the
 * received-item counts. The OK button's meaning follows m_nStatus: retry the check, restart
 * receiving, or (status 2) report that saving may go ahead. SaveDataFile reads the package header
 * and restores course lines, marks, or a full track/mark/course backup, depending on the fileType
 * in its XML.
 */
package com.zennero.navigationchart;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Non-modal dialog built from the btoothdata_dlg layout; every status message, button state and
 * item row is written into that layout's views.
 */
public class DlgBToothDataServer extends DlgNoModalView {

    private Context nowcontext = null;
    private MyViewGroup myGroup = null;
    private CoverView coverview = null;
    private ChartSurfaceView m_chartsurface = null;
    /**
     * Set by SaveDataFile to whichever of BToothCourse, BToothMark or Backup matched the received
     * header; stays null until a save is attempted.
     */
    public String m_sFileType = null;
    // 0--刚进入；
    // 1--等待蓝牙接入；
    // 2--数据接收完毕,等待保存；
    // 3--保存课程数据结束；
    // 4--保存标注数据结束；
    // 5--保存完整的航迹、标注、课程数据；
    public int m_nStatus = 0;
    /**
     * Item counts taken from the receiver's completion message (code 310); they stay 0 until then,
     * so ShowItem hides every row before data arrives.
     */
    private int m_nCourseCount = 0;
    private int m_nMarkCount = 0;
    private int m_nTrackCount = 0;
    /**
     * Name and address of the bonded device CheckBlueTooth stopped at: the ChartGIS device when
     * found, otherwise the last device it iterated.
     */
    public String m_sDeviceName;
    public String m_sDeviceAddress;
    /**
     * Filled by InitBlueTooth and handed to the receiver thread; CheckBlueTooth dereferences it
     * without a null check.
     */
    public BluetoothAdapter m_BluetoothAdapter = null;
    private String m_strWorkDirectory;
    private SharedPreferences mySharedPreferences;
    /**
     * Writes CourseLine_<id> display flags when courses are restored; mySharedPreferences reads
     * the same keys back in SetCourseLineOnOff.
     */
    private SharedPreferences.Editor m_editor;

    /**
     * Order matters: InitBlueTooth must set m_BluetoothAdapter before InitBTooth calls
     * CheckBlueTooth, and ShowItem(false) hides the item rows while all counts are still 0.
     */
    public DlgBToothDataServer(Context context, SharedPreferences sp, SharedPreferences.Editor editor, MyViewGroup group, CoverView cover, ChartSurfaceView view, String strTitle, String strWorkDirectory) {
        super(context, strTitle, R.layout.btoothdata_dlg);
        nowcontext = context;
        myGroup = group;
        coverview = cover;
        m_chartsurface = view;
        mySharedPreferences = sp;
        m_editor = editor;
        m_strWorkDirectory = strWorkDirectory;
        this.InitBlueTooth("ChartGIS");
        this.ShowItem(false);
        InitBTooth();

    }

    /**
     * Turns CheckBlueTooth's result into dialog state: any negative code shows its message, labels
     * OK as retry and leaves status 0, so processOKbtn calls this method again; code 1 moves to
     * status 1 and starts receiving at once.
     */
    void InitBTooth() {
        int nStatus;
        nStatus = this.CheckBlueTooth();
        if (nStatus == -1) {
            //蓝牙未启动
            this.SetStringStatus("蓝牙接收器未打开，请在手机设置中打开蓝牙，并按‘重试’键");
            this.SetOKButtonText("重试");
            this.EnableOKButton(true);
            this.m_nStatus = 0;
        } else if (nStatus == -2) {
            //蓝牙未绑定目标
            this.SetStringStatus("本机蓝牙绑定目标为0,请在手机设置中绑定发送端蓝牙,并‘重试’");
            this.SetOKButtonText("重试");
            this.EnableOKButton(true);
            this.m_nStatus = 0;
        } else if (nStatus == -3) {
            //蓝牙未绑定目标
            this.SetStringStatus("本机蓝牙未与发送蓝牙绑定,请在手机设置中绑定发送端蓝牙，然后‘重试’");
            this.SetOKButtonText("重试");
            this.EnableOKButton(true);
            this.m_nStatus = 0;
        } else {
            //蓝牙启动正常
            this.SetStringStatus("蓝牙启动正常，等待发送端发起连接，并传输数据.....");
            this.SetOKButtonText("接收");
            this.EnableOKButton(true);
            this.m_nStatus = 1;

            // OK stays disabled while the receiver runs; only the handler's error or completion
            // messages enable it again.
            this.EnableOKButton(false);
            this.EnableCancelButton(true);
            //启动接收
            //ChartGIS/BToothData
            StartReciveData();
        }
    }

    /**
     * Each call starts a new receiver thread that writes into the same file SaveDataFile later
     * reads, so the two paths must stay identical.
     */
    void StartReciveData() {
        String strFileName = m_strWorkDirectory + "/ChartGIS/BToothData.TXT";
        // The no-argument Handler binds to the calling thread's Looper, so these UI updates run on
        // that thread rather than on the receiver thread.
        @SuppressLint("HandlerLeak") Handler bToothHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Codes 300 and 302 only change the status text; 301 (connection error) and 308
                // (receive error) re-enable OK while m_nStatus stays 1, so pressing it restarts
                // reception.
                if (msg.what == 300) {
                    SetStringStatus("等待发送端蓝牙发起连接....");
                } else if (msg.what == 301) {
                    SetStringStatus("蓝牙连接错误,请检查后,重新按‘接收’键");
                    SetOKButtonText("接收");
                    EnableOKButton(true);
                    EnableCancelButton(true);
                } else if (msg.what == 302) {
                    SetStringStatus("接受一个新连接,开始接收数据......");
                } else if (msg.what == 308) {
                    SetStringStatus("数据接收错误，请检查后,重新按‘接收’键");
                    EnableOKButton(true);
                    EnableCancelButton(true);
                } else if (msg.what == 310) {
                    // The completion message packs the course count in arg1, the track count in
                    // arg2 and the mark count as a decimal string in obj; a non-numeric obj throws
                    // NumberFormatException here.
                    m_nCourseCount = msg.arg1;
                    m_nTrackCount = msg.arg2;
                    m_nMarkCount = new Integer((String) msg.obj);
                    SetStringStatus("数据接收完成，按‘保存’键将结果保存到本地");
                    SetOKButtonText("保存");
                    EnableOKButton(true);
                    EnableCancelButton(true);
                    ShowItem(true);
                    // Status 2 is the only state in which processOKbtn returns true.
                    m_nStatus = 2;
                }

            }
        };

        // The thread gets the local name, this handler, the adapter and the target file path; it
        // reports back only through handler messages.
        BToothDataServerThread rThread = new BToothDataServerThread("ChartGIS", bToothHandler, m_BluetoothAdapter, strFileName);
        Thread rt = new Thread(rThread);
        rt.start();
    }

    /**
     * Each of the three rows (courses, marks, tracks) is hidden when its count is 0 or less;
     * otherwise it shows the count, and Enable picks the normal icon with dark text or the ...null
     * icon with light-grey text.
     */
    private void ShowItem(boolean Enable) {
        TextView textV1 = (TextView) this.findViewById(R.id.ItemText1);
        TextView textV2 = (TextView) this.findViewById(R.id.ItemText2);
        TextView textV3 = (TextView) this.findViewById(R.id.ItemText3);
        ImageView image1 = (ImageView) this.findViewById(R.id.ImageItem1);
        ImageView image2 = (ImageView) this.findViewById(R.id.ImageItem2);
        ImageView image3 = (ImageView) this.findViewById(R.id.ImageItem3);
        // For example, with m_nCourseCount 3 and Enable true, row 1 shows the course text with 3,
        // the ic_course icon and colour 0xFF202020.
        if (m_nCourseCount <= 0) {
            textV1.setVisibility(View.INVISIBLE);
            image1.setVisibility(View.INVISIBLE);
        } else {
            int ResID;
            int nColor;
            String strText = String.format("蓝牙接收设计航线 %d个", m_nCourseCount);
            textV1.setText(strText);
            if (Enable) {
                ResID = R.drawable.ic_course;
                nColor = 0xFF202020;
            } else {
                ResID = R.drawable.ic_coursenull;
                nColor = 0xFFC0C0C0;
            }
            textV1.setTextColor(nColor);
            image1.setImageResource(ResID);
            textV1.setVisibility(View.VISIBLE);
            image1.setVisibility(View.VISIBLE);
        }
        if (m_nMarkCount <= 0) {
            textV2.setVisibility(View.INVISIBLE);
            image2.setVisibility(View.INVISIBLE);
        } else {
            int ResID;
            int nColor;
            String strText = String.format("蓝牙接收标注 %d个", m_nMarkCount);
            textV2.setText(strText);
            if (Enable) {
                ResID = R.drawable.ic_mark;
                nColor = 0xFF202020;
            } else {
                ResID = R.drawable.ic_marknull;
                nColor = 0xFFC0C0C0;
            }
            textV2.setTextColor(nColor);
            image2.setImageResource(ResID);
            textV2.setVisibility(View.VISIBLE);
            image2.setVisibility(View.VISIBLE);
        }
        if (m_nTrackCount <= 0) {
            textV3.setVisibility(View.INVISIBLE);
            image3.setVisibility(View.INVISIBLE);
        } else {
            int ResID;
            int nColor;
            String strText = String.format("接收船舶航迹文件 %d个", m_nTrackCount);
            textV3.setText(strText);
            if (Enable) {
                ResID = R.drawable.ic_track;
                nColor = 0xFF202020;
            } else {
                ResID = R.drawable.ic_tracknull;
                nColor = 0xFFC0C0C0;
            }
            textV3.setTextColor(nColor);
            image3.setImageResource(ResID);
            textV3.setVisibility(View.VISIBLE);
            image3.setVisibility(View.VISIBLE);
        }
        return;
    }


    /**
     * Dispatches on m_nStatus: 0 re-runs the Bluetooth check, 1 starts a new receiver, and 2
     * returns true; every other path, including statuses 3 to 5, returns false.
     */
    @Override
    boolean processOKbtn() {
        if (this.m_nStatus == 0) {
            InitBTooth();
        } else if (this.m_nStatus == 1) {
            //开始等待接收
            this.EnableOKButton(false);
            this.EnableCancelButton(true);
            StartReciveData();
        } else if (this.m_nStatus == 2) {
            //接收成功，按“保存”键
            return true;
        }
        return false;
    }

    //按保存的设置，恢复各课程 CourseLine 的显示开关
    void SetCourseLineOnOff() {
        int count, i;
        boolean bOnOff;
        String sKey;
        int nID;
        // Indices run over the list as currently loaded, so this must follow ReLoadCourseList for
        // the index-to-ID mapping to match.
        count = m_chartsurface.GetCourseLineCount();
        for (i = 0; i < count; i++) {
            //获得一个内容
            nID = m_chartsurface.GetCourseLineByIndex(i).m_nID;
            sKey = String.format("CourseLine_%d", nID);
            // Courses without a stored flag default to hidden; courses restored by
            // StartRestoreBTcourse were given a true flag.
            bOnOff = mySharedPreferences.getBoolean(sKey, false);
            m_chartsurface.SetCourseLineOnOffByIndex(i, bOnOff);
        }
    }

    /**
     * Reads the header once and tries the three package types in turn; status moves to 3, 4 or 5
     * on success. If the type is unknown, the header is invalid or the restore fails, it shows an
     * error toast and returns false.
     */
    boolean SaveDataFile() {
        String strFileName = m_strWorkDirectory + "/ChartGIS/BToothData.TXT";
        BackupFileStruct dbInfo = GetBackupHead(strFileName);
        // GetBackupHead leaves m_nID at -1 on any read or parse failure, so a negative ID means
        // the header could not be used.
        if (dbInfo.m_nID >= 0) {
            if (dbInfo.sFileType.equals("BToothCourse")) {
                m_sFileType = "BToothCourse";
                // After a course restore the course list is reloaded from m_chartsurface, display
                // flags are re-applied and the chart is redrawn.
                if (this.StartRestoreBTcourse(strFileName, dbInfo)) {
                    //完成课程数据保存，重新装入课程数据到 m_chartsurface
                    m_chartsurface.ReLoadCourseList();
                    //将课程重新设置显示
                    SetCourseLineOnOff();
                    m_chartsurface.DrawChart(false);
                    m_nStatus = 3;
                    return true;
                }
            }
            if (dbInfo.sFileType.equals("BToothMark")) {
                m_sFileType = "BToothMark";
                if (this.StartRestoreBTmark(strFileName, dbInfo)) {
                    m_chartsurface.DrawChart(false);
                    m_nStatus = 4;
                    return true;
                }
            }
            // A Backup package only writes files to disk; unlike the other two branches, nothing
            // here reloads or redraws the chart.
            if (dbInfo.sFileType.equals("Backup")) {
                m_sFileType = "Backup";
                if (StartRestore(m_strWorkDirectory, strFileName, dbInfo)) {
                    m_nStatus = 5;
                    return true;
                }
            }
        }
        Toast.makeText(nowcontext, "数据保存出现错误，请检查...", Toast.LENGTH_SHORT).show();
        return false;
    }

    private void SetStringStatus(String strText) {
        // All status messages share the single TextInfo1 view, so each call replaces the previous
        // message.
        TextView textV = (TextView) this.findViewById(R.id.TextInfo1);
        textV.setText(strText);

    }

    /*************************************************************
     * @brief 启动蓝牙，设置本机的蓝牙名称
     * 参数：strName--本机的蓝牙名称
     *************************************************************/
    public boolean InitBlueTooth(String strName) {
        BluetoothManager manager;
        BluetoothAdapter bAdapter;
        // Returns false without touching m_BluetoothAdapter when the Bluetooth service is
        // unavailable; with no adapter it is set to null.
        manager = (BluetoothManager) nowcontext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) return false;
        //获得本机蓝牙适配器
        bAdapter = manager.getAdapter();
        if (bAdapter == null) {
            this.m_BluetoothAdapter = null;
            return false;
        }
        m_BluetoothAdapter = bAdapter;
        // The constructor passes ChartGIS, the same name CheckBlueTooth looks for among the bonded
        // devices.
        bAdapter.setName(strName);
        return true;
    }

    /**
     * Returns -1 if Bluetooth stays off, -2 with no bonded devices, -3 if no bonded device is
     * named exactly ChartGIS, and 1 otherwise.
     */
    @SuppressLint("MissingPermission")
    public int CheckBlueTooth() {
        //判断蓝牙是否已经启动
        boolean bEnable = m_BluetoothAdapter.isEnabled();
        // enable() is asked for and isEnabled() re-read at once; if the adapter has not finished
        // turning on by then, the result is -1 and the user is told to retry.
        if (!bEnable) m_BluetoothAdapter.enable();
        bEnable = m_BluetoothAdapter.isEnabled();
        if (!bEnable) return -1;
        //判断目标蓝牙设置
        int deviceNum = 0;
        // 获得已经绑定的蓝牙设备
        Set<BluetoothDevice> devices = m_BluetoothAdapter.getBondedDevices();
        deviceNum = devices.size();
        if (deviceNum <= 0) return -2;
        boolean bFlag = false;
        // Stops at the first bonded device whose name compares equal to ChartGIS; the name
        // comparison is case-sensitive.
        for (BluetoothDevice bd : devices) {
            m_sDeviceName = bd.getName();
            m_sDeviceAddress = bd.getAddress();
            if (m_sDeviceName.compareTo("ChartGIS") == 0) {
                bFlag = true;
                break;
            }
        }
        if (!bFlag) return -3;
        return 1;
    }

    /**
     * Parses the 20-byte header: chars 0-6 must equal the type marker, 7-14 are a decimal length
     * and 15-17 must equal the end marker; chars 18-19 are ignored. For example,
     * HTTRK9K00000512KF3 plus two bytes gives 512, and a wrong marker gives -1.
     */
    private static int ProcHeadForSize(String strHead) {
        //  头7字节 长度8字节 尾3字节
        int nLen;
        String strType, sLen, sEnd;
        strType = strHead.substring(0, 7);
        sEnd = strHead.substring(15, 18);
        sLen = strHead.substring(7, 15);
        if (strType.compareTo("HTTRK9K") != 0) return -1;
        if (sEnd.compareTo("KF3") != 0) return -1;

        nLen = Integer.parseInt(sLen);
        return nLen;
    }


    /**
     * Reads the 20-byte header, then exactly the announced number of XML bytes, and copies
     * procXML's result into a new struct with the file name, a formatted date and nHeadSize. Any
     * failure returns the struct with m_nID -1, which SaveDataFile treats as invalid.
     */
    static BackupFileStruct GetBackupHead(String strFileName) {
        InputStream fin;
        BackupFileStruct dbInfo = new BackupFileStruct();
        String strValue;
        char ch;
        int nLen;
        dbInfo.m_nID = -1;
        try {
            fin = new FileInputStream(strFileName);
            if (fin == null) {
                return dbInfo;
            }
            // A short read of the header counts as invalid; a single read() must return all 20
            // bytes.
            byte buf[] = new byte[20];
            int nRead = fin.read(buf);
            if (nRead != 20) {
                fin.close();
                return dbInfo;
            }
            //获得20字节的文件头
            strValue = "";
            // Each byte becomes one char with no charset decoding, so the header and XML are
            // treated as single-byte text.
            for (int i = 0; i < buf.length; i++) {
                ch = (char) buf[i];
                strValue += ch;
            }
            nLen = ProcHeadForSize(strValue);
            if (nLen <= 0) {
                fin.close();
                return dbInfo;
            }
            // nLen comes straight from the header's length digits, so an eight-digit value sizes
            // this buffer up to 99,999,999 bytes.
            byte nFile[] = new byte[nLen];
            nRead = fin.read(nFile);
            if (nRead != nLen) {
                fin.close();
                return dbInfo;
            }
            fin.close();
            //获得到XML内容，然后进一步处理
            strValue = "";
            for (int i = 0; i < nFile.length; i++) {
                ch = (char) nFile[i];
                strValue += ch;
            }
            // A null result covers a parse error, a versionCode other than 9200 and a missing
            // CourseFile, MarkFile or TrackFile element.
            BackupFileStruct infoTmp = procXML(strValue);
            if (infoTmp == null) {
                return dbInfo;
            }
            //得到待保存的数据数量，课程/标注/
            //填充数据库内容
            String sFileName = strFileName.substring(strFileName.lastIndexOf("/") + 1);
            dbInfo.m_nID = infoTmp.m_nID;
            dbInfo.sFileName = sFileName;
            Calendar c = Calendar.getInstance();
            // fileID is treated as seconds; casting to long before multiplying avoids int
            // overflow, for example 1,000,000,000 becomes 1,000,000,000,000 ms. The date is
            // formatted in the default time zone.
            c.setTimeInMillis((long) dbInfo.m_nID * 1000L);
            int nYear = c.get(Calendar.YEAR);
            int nMonth = c.get(Calendar.MONTH) + 1;
            int nRiqi = c.get(Calendar.DATE);
            int nHour = c.get(Calendar.HOUR_OF_DAY);
            int nMinute = c.get(Calendar.MINUTE);
            dbInfo.sDate = String.format("%04d-%02d-%02d %02d:%02d", nYear, nMonth, nRiqi, nHour, nMinute);
            // nHeadSize is the XML length only; the restore methods add the 20 header bytes
            // themselves to skip both parts.
            dbInfo.nHeadSize = nLen;
            dbInfo.sFileType = infoTmp.sFileType;
            // Arrays are copied element by element into fresh arrays, and they stay null when a
            // count is 0.
            dbInfo.nCourseFileCount = infoTmp.nCourseFileCount;
            if (dbInfo.nCourseFileCount > 0) {
                dbInfo.sCourseFileName = new String[dbInfo.nCourseFileCount];
                dbInfo.nCourseFileSize = new int[dbInfo.nCourseFileCount];
                dbInfo.nCourseXOR = new int[dbInfo.nCourseFileCount];
                for (int i = 0; i < dbInfo.nCourseFileCount; i++) {
                    dbInfo.sCourseFileName[i] = infoTmp.sCourseFileName[i];
                    dbInfo.nCourseFileSize[i] = infoTmp.nCourseFileSize[i];
                    dbInfo.nCourseXOR[i] = infoTmp.nCourseXOR[i];
                }
            }
            dbInfo.nMarkFileSize = infoTmp.nMarkFileSize;
            dbInfo.nMarkCount = infoTmp.nMarkCount;
            dbInfo.nMarkXOR = infoTmp.nMarkXOR;
            //设置Track文件
            dbInfo.nTrackFileCount = infoTmp.nTrackFileCount;
            if (dbInfo.nTrackFileCount > 0) {
                dbInfo.sTrackFileName = new String[dbInfo.nTrackFileCount];
                dbInfo.nTrackFileSize = new int[dbInfo.nTrackFileCount];
                dbInfo.nTrackXOR = new int[dbInfo.nTrackFileCount];
                for (int i = 0; i < dbInfo.nTrackFileCount; i++) {
                    dbInfo.sTrackFileName[i] = infoTmp.sTrackFileName[i];
                    dbInfo.nTrackFileSize[i] = infoTmp.nTrackFileSize[i];
                    dbInfo.nTrackXOR[i] = infoTmp.nTrackXOR[i];
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return dbInfo;
        }
        return dbInfo;
    }


    /**
     * Parses the header XML: the root must carry versionCode 9200 and numeric fileID and fileType
     * attributes, and must contain CourseFile, MarkFile and TrackFile elements, of which only the
     * first of each is used. Each one's Files attribute gives its entry count. Any parse or number
     * error returns null.
     */
    static BackupFileStruct procXML(String strXML) {
        BackupFileStruct infoTmp = new BackupFileStruct();
        try {
            StringReader str = new StringReader(strXML);
            InputSource is = new InputSource(str);
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.parse(is);
            //根结点
            Element ele = doc.getDocumentElement();
            //Version
            int versionCode = (new Integer(ele.getAttribute("versionCode"))).intValue();
            String versionName = new String(ele.getAttribute("versionName"));
            String fileType = new String(ele.getAttribute("fileType"));
            int nID = (new Integer(ele.getAttribute("fileID"))).intValue();
            infoTmp.sFileType = fileType;
            infoTmp.m_nID = nID;
            // fileType and fileID are stored before the version check, but a mismatch still
            // returns null, so the caller never sees them.
            if (versionCode != 9200) {
                return null;
            }
            //---------------------------------------
            NodeList cNList = ele.getElementsByTagName("CourseFile");
            if (cNList.getLength() <= 0) {
                return null;
            }
            //获得第1个节点
            Element node = (Element) cNList.item(0);
            int nNum = (new Integer(node.getAttribute("Files"))).intValue();      //课程文件数量
            cNList = ele.getElementsByTagName("MarkFile");
            if (cNList.getLength() <= 0) {
                return null;
            }
            //获得第1个节点
            Element node1 = (Element) cNList.item(0);
            int nNum1 = (new Integer(node1.getAttribute("Files"))).intValue();      //标注文件数量
            cNList = ele.getElementsByTagName("TrackFile");
            if (cNList.getLength() <= 0) {
                return null;
            }
            //获得第1个节点
            Element node2 = (Element) cNList.item(0);
            int nNum2 = (new Integer(node2.getAttribute("Files"))).intValue();      //航迹文件数量
            //---------------------------------------
            if (nNum > 0) {
                //接收 信息，准备进行文件拷贝操作
                infoTmp.sCourseFileName = new String[nNum];
                infoTmp.nCourseFileSize = new int[nNum];
                infoTmp.nCourseXOR = new int[nNum];
            }
            // The i-th Course element under the first CourseFile supplies entry i; fewer Course
            // elements than Files makes item(i) null and the loop throws, which returns null.
            for (int i = 0; i < nNum; i++) {
                NodeList nList = node.getElementsByTagName("Course");
                Element n = (Element) nList.item(i);
                //获得数据
                String fileName = n.getAttribute("FileName");
                int fileSize = (new Integer(n.getAttribute("FileSize"))).intValue();
                int nXOR = (new Integer(n.getAttribute("XOR"))).intValue();
                infoTmp.sCourseFileName[i] = fileName;
                infoTmp.nCourseFileSize[i] = fileSize;
                infoTmp.nCourseXOR[i] = nXOR;
            }
            infoTmp.nCourseFileCount = nNum;
            //---------标注文件---------------
            infoTmp.nMarkFileSize = 0;
            infoTmp.nMarkCount = 0;
            // The mark block is a single file: its FileSize and MarkCount are read only when Files
            // is positive, otherwise both stay 0.
            if (nNum1 > 0) {
                infoTmp.nMarkFileSize = (new Integer(node1.getAttribute("FileSize"))).intValue();      //标注文件
                infoTmp.nMarkCount = (new Integer(node1.getAttribute("MarkCount"))).intValue();      //标注数量
            }
            //---------航迹文件---------------
            if (nNum2 > 0) {
                infoTmp.sTrackFileName = new String[nNum2];
                infoTmp.nTrackFileSize = new int[nNum2];
                infoTmp.nTrackXOR = new int[nNum2];
            }
            // Track entries follow the same rules as courses, read from Track children of the
            // first TrackFile.
            for (int i = 0; i < nNum2; i++) {
                NodeList nList = node2.getElementsByTagName("Track");
                Element n = (Element) nList.item(i);
                //获得数据
                String fileName = n.getAttribute("FileName");
                int fileSize = (new Integer(n.getAttribute("FileSize"))).intValue();
                int nXOR = (new Integer(n.getAttribute("XOR"))).intValue();
                infoTmp.sTrackFileName[i] = fileName;
                infoTmp.nTrackFileSize[i] = fileSize;
                infoTmp.nTrackXOR[i] = nXOR;
            }
            infoTmp.nTrackFileCount = nNum2;
            return infoTmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Skips the header and XML, then reads each course block in order and appends it to the chart
     * under a new ID. Returns false on a short read, on a block the chart rejects or on any
     * exception; courses appended before such a failure stay appended.
     */
    private boolean StartRestoreBTcourse(String strFileName, BackupFileStruct infoTmp) {
        InputStream fin;
        boolean bRet;
        int nID;
        String strKey;
        try {
            fin = new FileInputStream(strFileName);
            if (fin == null) {
                return false;
            }
            // The header and XML are read only to advance the stream; the course blocks start
            // right after them.
            byte buf[] = new byte[20 + infoTmp.nHeadSize];
            int nRead = fin.read(buf);
            if (nRead != (20 + infoTmp.nHeadSize)) {
                fin.close();
                return false;
            }
            //进入后面的操作
            nID = (int) (System.currentTimeMillis() / 1000);
            for (int i = 0; i < infoTmp.nCourseFileCount; i++) {
                int nLen = infoTmp.nCourseFileSize[i];
                byte nFile[] = new byte[nLen];
                nRead = fin.read(nFile);
                if (nRead != nLen) {
                    fin.close();
                    return false;
                }
                //将内容还原到文件，并装入，并将相应的文件显示设置一个初值 TRUE
                String strXML = new String(nFile);
                //处理课程XML内容
                bRet = this.m_chartsurface.AppendCourseForString(strXML, nID);
                if (!bRet) {
                    return false;
                }
                //将相应的课程显示选项写到内容
                strKey = String.format("CourseLine_%d", nID);
                // The flag is committed per course, so a later failure keeps the flags of courses
                // already added.
                m_editor.putBoolean(strKey, true);
                m_editor.commit();
                nID++;
            }
            //课程数据处理完成
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Skips the header, XML and all course blocks, since the mark block follows them, then passes
     * the mark text to the chart. Succeeds only if the chart reports exactly as many marks as the
     * header's MarkCount.
     */
    private boolean StartRestoreBTmark(String strFileName, BackupFileStruct infoTmp) {
        InputStream fin;
        try {
            fin = new FileInputStream(strFileName);
            if (fin == null) {
                return false;
            }
            byte buf[] = new byte[20 + infoTmp.nHeadSize];
            int nRead = fin.read(buf);
            if (nRead != (20 + infoTmp.nHeadSize)) {
                fin.close();
                return false;
            }
            //跳过课程数据文
            for (int i = 0; i < infoTmp.nCourseFileCount; i++) {
                int nLen = infoTmp.nCourseFileSize[i];
                byte nFile[] = new byte[nLen];
                nRead = fin.read(nFile);
                if (nRead != nLen) {
                    fin.close();
                    return false;
                }
            }
            //获得标注数据文件长度
            if (infoTmp.nMarkFileSize <= 0) {
                // A package without a mark block (FileSize 0 or missing Files) is rejected here.
                fin.close();
                return false;
            }
            int nLen = infoTmp.nMarkFileSize;
            byte nFile[] = new byte[nLen];
            nRead = fin.read(nFile);
            if (nRead != nLen) {
                fin.close();
                return false;
            }
            //关闭文件，处理标注数据
            fin.close();
            String strMark = new String(nFile);
            int nCount = this.m_chartsurface.AppendMarkForString(strMark);
            // The marks are already appended when the counts differ; false only reports the
            // mismatch.
            if (nCount != infoTmp.nMarkCount) return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Compares canonical paths with a trailing separator, so Track/a.trk is inside Track while
     * TrackX/a.trk and Track/../MarkFlag.txt are not.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Clears all regular files in ChartGIS/Track and the MarkFlag.txt file, then writes the
     * package's course files, mark file and track files in that order. The input stream order must
     * match the header's entry order. Subdirectories of Track are left alone.
     */
    static boolean StartRestore(String strWorkDirectory, String strFileName, BackupFileStruct infoTmp) {
        //先将所有的Track文件删除
        String strDirName = String.format("%s/ChartGIS/Track", strWorkDirectory);
        File fd = new File(strDirName);
        File[] files = fd.listFiles();
        if (files != null && files.length > 0) {
            for (File fileT : files) {
                if (fileT.isDirectory()) continue;
                String fileName = fileT.getName();
                //完全路径
                fileName = strDirName + "/" + fileName;
                File newFile = new File(fileName);
                if (!newFile.exists() || !newFile.isFile()) continue;
                newFile.delete();
            }
        }
        //删除MarkFlag.txt标注文件
        String strMarkFile = strWorkDirectory + "/ChartGIS/MarkFlag.txt";
        // The old mark file is deleted before any package data is read.
        File newFile = new File(strMarkFile);
        if (newFile.exists() && newFile.isFile()) newFile.delete();
        InputStream fin;

        try {
            fin = new FileInputStream(strFileName);
            if (fin == null) {
                return false;
            }
            // Header and XML bytes are skipped as in the other restore methods, so the next byte
            // is the first course block.
            byte buf[] = new byte[20 + infoTmp.nHeadSize];
            int nRead = fin.read(buf);
            if (nRead != (20 + infoTmp.nHeadSize)) {
                fin.close();
                return false;
            }
            //进入后面的操作
            //课程数据文件
            for (int i = 0; i < infoTmp.nCourseFileCount; i++) {
                // Course files are written into the Track folder, next to the track files.
                String fileName = strWorkDirectory + "/ChartGIS/Track/" + infoTmp.sCourseFileName[i];
                // Names come from the package XML; any name that resolves outside the Track folder
                // stops the restore with false before a file is created.
                if (!isInsideDir(new File(strDirName), new File(fileName))) {
                    fin.close();
                    return false;
                }
                int nLen = infoTmp.nCourseFileSize[i];
                OutputStream f1 = new FileOutputStream(fileName);
                if (f1 == null) {
                    fin.close();
                    return false;
                }
                byte nFile[] = new byte[nLen];
                nRead = fin.read(nFile);
                if (nRead != nLen) {
                    fin.close();
                    f1.close();
                    return false;
                }
                f1.write(nFile);
                f1.flush();
                f1.close();
            }
            //标注文件MarkFlag.txt
            if (infoTmp.nMarkFileSize > 0) {
                // When nMarkFileSize is 0 no mark block is read, so the track blocks follow the
                // course blocks directly.
                String stMatFile = strWorkDirectory + "/ChartGIS/MarkFlag.txt";
                int nLen = infoTmp.nMarkFileSize;
                OutputStream f1 = new FileOutputStream(stMatFile);
                if (f1 == null) {
                    fin.close();
                    return false;
                }
                byte nFile[] = new byte[nLen];
                nRead = fin.read(nFile);
                if (nRead != nLen) {
                    fin.close();
                    f1.close();
                    return false;
                }
                f1.write(nFile);
                f1.flush();
                f1.close();
            }
            //航迹文件，进行还原
            //航迹数据文件
            for (int i = 0; i < infoTmp.nTrackFileCount; i++) {
                // Track blocks follow the mark block; a short read returns false, leaving the
                // files written so far in place.
                String fileName = strWorkDirectory + "/ChartGIS/Track/" + infoTmp.sTrackFileName[i];
                if (!isInsideDir(new File(strDirName), new File(fileName))) {
                    fin.close();
                    return false;
                }
                int nLen = infoTmp.nTrackFileSize[i];
                OutputStream f1 = new FileOutputStream(fileName);
                if (f1 == null) {
                    fin.close();
                    return false;
                }
                byte nFile[] = new byte[nLen];
                nRead = fin.read(nFile);
                if (nRead != nLen) {
                    fin.close();
                    f1.close();
                    return false;
                }
                f1.write(nFile);
                f1.flush();
                f1.close();
            }
            //数据处理完成
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


        return true;
    }


}
