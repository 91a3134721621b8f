package com.zennero.navigationchart;

/**
 * One row of the backup file list. Filled field by field by BackupListLayout.AppendData.
 */
class BackupFileItem
{
	public int m_nID;				//备份文件ID (fileID, 秒)
	public int m_nIconID;			//图标的资源ID
	public String m_sFileName;		//文件名称
	public String m_sInfo;			//文件信息
}
