/*
 * Holds one name/value pair that UpLoad2WebClass copies into its upload parameter map.
 */
package com.zennero.navigationchart;

class UpLoad2WebItem  {
    public String	 m_ItemName; //名称
    public  String   m_sItemString; //内容

    public UpLoad2WebItem(String sItemName,String sItemString) {
        this.m_ItemName=sItemName;
        this.m_sItemString=sItemString;
    }
}
