/*
 * Collects name/value pairs and hands them, as a parameter map, to an UpLoad2WebPHP runnable
 * started on a new thread. Callers append items, then call StartUpLoadShipPosList2Web. The busy
 * flag stays set until the runnable reports back. The result reaches the listener as 1 with the
 * returned text, or as -1 with an empty string.
 */
package com.zennero.navigationchart;

import java.util.ArrayList;
import java.util.HashMap;

public class UpLoad2WebClass {
    private  OnCommandListener mCommand=null;
    public int  lastPositionTime=0; //上次获取GPS信息时间
    private UpLoad2WebPHP   upload2webphp=null;
    /**
     * Set when an upload starts and cleared only inside the completion callback, so IsBusy stays
     * true until the listener has been called.
     */
    private boolean   bUpLoadBusy=false;
    String m_sServerPhpFilePath;
    private ArrayList<UpLoad2WebItem> m_UpLoad2WebItemList;

    public UpLoad2WebClass(String sServerPhpFilePath) {
         m_sServerPhpFilePath=sServerPhpFilePath;
         m_UpLoad2WebItemList=new ArrayList<UpLoad2WebItem>();
    }
    public void setOnCommandListener(OnCommandListener listener){
        mCommand =listener;
    }
    public boolean IsBusy(){return  bUpLoadBusy;}
    public  void   RemoveItemList(){
          m_UpLoad2WebItemList.clear();
    }
    public   void  AppendUpLoad2WebItem(String name,String value){
        UpLoad2WebItem item=new  UpLoad2WebItem(name,value);
        m_UpLoad2WebItemList.add(item);
    }
    public void  StartUpLoadShipPosList2Web(String strUrlPath){
        bUpLoadBusy=true;
        if(upload2webphp==null)
            upload2webphp=new UpLoad2WebPHP();
        // An empty argument falls back to the path given to the constructor; any other value
        // overrides it for this upload only.
        if(strUrlPath.isEmpty())
            upload2webphp.strUrlPath = m_sServerPhpFilePath;
        else
            upload2webphp.strUrlPath = strUrlPath;
        // The map is rebuilt on each call. Items sharing a name collapse, and the later one wins.
        upload2webphp.params =new HashMap<String, String>();
        for(int i=0;i<m_UpLoad2WebItemList.size();i++){
            UpLoad2WebItem item=m_UpLoad2WebItemList.get(i);
            upload2webphp.params.put(item.m_ItemName,item.m_sItemString);
        }
        upload2webphp.encode = "utf-8";
        new Thread(upload2webphp).start();
        upload2webphp.setOnCommandListener(new UpLoad2WebPHP.OnCommandListener() {
            @Override
            public void OnCommand(int bResult) {
                if(bResult==1) {
                    mCommand.OnCommand(1,upload2webphp.sResultString);
                }else {
                    mCommand.OnCommand(-1,"");
                }
                // Cleared after the result is forwarded, so a listener that checks IsBusy still
                // sees true.
                bUpLoadBusy=false;
            }
        });
    }
    public interface OnCommandListener {
        void OnCommand(int bResult,String sResultStr);
    }
}
