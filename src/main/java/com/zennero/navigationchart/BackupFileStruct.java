package com.zennero.navigationchart;

/**
 * Header of an HTTRK9K backup/transfer file: the values read from its 20-byte head and its XML.
 * The arrays stay null when their count is 0. m_nID is -1 for an invalid file.
 */
class BackupFileStruct
{
	int m_nID;					//文件ID (fileID, 秒)
	String sFileName;			//文件名称
	String sDate;				//"yyyy-MM-dd HH:mm"
	int nHeadSize;				//XML的长度
	String sFileType;			//BToothCourse / BToothMark / Backup

	int nCourseFileCount;		//航线文件数量
	String[] sCourseFileName;
	int[] nCourseFileSize;
	int[] nCourseXOR;

	int nMarkFileSize;			//标注文件长度
	int nMarkCount;				//标注数量
	int nMarkXOR;

	int nTrackFileCount;		//航迹文件数量
	String[] sTrackFileName;
	int[] nTrackFileSize;
	int[] nTrackXOR;
}
