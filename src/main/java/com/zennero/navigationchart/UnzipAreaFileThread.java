/*
 * Background job that unpacks queued areas one after another; callers queue area numbers with
 * AppendStrNo, set m_handler, then run it on a thread. For each area it extracts
 * <work>/ChartGIS/Export/<area>.zip into that folder. It then splits the extracted .004 file into
 * a .002 index, one .000 file per index entry and an optional .003 trailer, and deletes the .zip
 * and .004. Progress goes to m_handler: 0x100 before an area and 0x300 after it, with the index in
 * arg2 and the area number in obj. During splitting 0x200 carries an overall percentage in arg1,
 * and 0x400 follows the last area. m_curProcIndex and m_TotalProcCount carry the loop position
 * from StartUnzip into the percentage maths in Unzip004File.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipAreaFileThread implements Runnable 
{
	private ArrayList<String> m_sAreaNoList = null;		//区域的列表
	
	private Context nowcontext;				//当前的语境
	
	/**
	 * Must be set before run, as every progress message is sent through it.
	 */
	public Handler m_handler;
	private String m_strWorkDirectory;
	private int m_curProcIndex;
	private int m_TotalProcCount;
	public UnzipAreaFileThread(Context context,String strWorkDirectory)
	{					
		m_sAreaNoList = new ArrayList<String>();
		this.nowcontext = context;
		m_strWorkDirectory = strWorkDirectory; 
	}
	
	public void AppendStrNo(String sAreaNo) //追加区域的列表
	{
		m_sAreaNoList.add(sAreaNo);
	}
	
	@Override
	public void run() 
	{
		StartUnzip();
	}

	private void StartUnzip()				//开始解压
	{
		ChartDataFile cd;
		cd = new ChartDataFile(this.nowcontext);
		int i,nc;

		// With an empty queue no area is processed and only the 0x400 message is sent.
		nc = m_sAreaNoList.size();
		m_TotalProcCount = nc;
		for(i = 0;i < nc;i ++)
		{
			m_curProcIndex = i;
			String sAreaNo = m_sAreaNoList.get(i);
			// obtainMessage ties each message to m_handler, so it is handled on that handler's
			// thread.
			Message m = m_handler.obtainMessage(); 
			m.what = 0x100;
			m.arg1 = 0;
			m.arg2 = i;
			m.obj = sAreaNo;
			m_handler.sendMessage(m);
			// The result is not checked, so 0x300 follows each area whether or not it unpacked.
			UnzipChartAreaZipFile(sAreaNo, m_strWorkDirectory);
			m = m_handler.obtainMessage(); 
			m.what = 0x300;
			m.arg1 = 0;
			m.arg2 = i;
			m.obj = sAreaNo;
			m_handler.sendMessage(m);
		}
		Message m = m_handler.obtainMessage(); 
		m.what = 0x400;
		m_handler.sendMessage(m);
	}

	// 功能：开始解压区域文件
	// 参数：sAraeNo 区域编号
	// 参数：strWorkDirectory 工作路径
	// 返回值：成功或者失败
	public boolean UnzipChartAreaZipFile(String sAreaNo, String strWorkDirectory)
	{
		// E.g. work directory W and area A1 give W/ChartGIS/Export/A1.zip, extracted into
		// W/ChartGIS/Export/.
		String s1 = String.format("%s/ChartGIS/Export/%s",
				strWorkDirectory, sAreaNo + ".zip");
		String strDirectory = String.format("%s/ChartGIS/Export/",
				strWorkDirectory);
		// 首先解压文件
		if (!UnzipFile(s1, strDirectory))
			return false;
		s1 = strDirectory + sAreaNo + ".004";
		if (!Unzip004File(s1, sAreaNo, strDirectory))
			return false;
		// The .zip and .004 are deleted only when both steps succeed; after a failure both stay on
		// disk.
		File f;
		f = new File(strDirectory + sAreaNo + ".zip");
		if (f.exists() && f.isFile()) {
			f.delete();
		}
		f = new File(strDirectory + sAreaNo + ".004");
		if (f.exists() && f.isFile()) {
			f.delete();
		}
		return true;
	}

	// 功能：解压ZIP文件
	// 参数：strFileName 要解压的文件名称
	// 参数：strDirectory 要解压到的目录下
	boolean UnzipFile(String strFileName, String strDirectory) {
		ZipInputStream zipinputstream = null;
		try {
			FileInputStream fileinputstream = new FileInputStream(strFileName);
			zipinputstream = new ZipInputStream(new BufferedInputStream(
					fileinputstream));
			ZipEntry zipentry;
			byte[] buffer = new byte[4096];
			int count = 0;

			while ((zipentry = zipinputstream.getNextEntry()) != null) {
				try {
					buffer = new byte[4096];
					String entryName = zipentry.getName();
					File file = new File(strDirectory + entryName);
					// 拒绝指向目标目录之外的条目
					String canonicalDir = new File(strDirectory).getCanonicalPath() + File.separator;
					if (!file.getCanonicalPath().startsWith(canonicalDir)) {
						zipinputstream.close();
						return false;
					}
					if (zipentry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// Parent folders are made for file entries too, since an archive need not list
					// a directory entry before its files.
					File parent = new File(file.getParent());
					if (!parent.exists()) {
						parent.mkdirs();
					}
					FileOutputStream fileoutputstream = new FileOutputStream(
							file);
					BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(
							fileoutputstream, 4096);

					try {
						// read returns -1 at the end of the current entry, not of the archive, so
						// this loop copies exactly one entry.
						while ((count = zipinputstream.read(buffer, 0, 4096)) != -1) {
							bufferedoutputstream.write(buffer, 0, count);
						}

						bufferedoutputstream.flush();
					} finally {
						bufferedoutputstream.close();
					}
					fileoutputstream.close();

				} catch (Exception e) {
					e.printStackTrace();
					zipinputstream.close();
					return false;
				}
			}
			zipinputstream.close();
			fileinputstream.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (zipinputstream != null)
					zipinputstream.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			return false;
		}
		return true;
	}

	// 功能：依照004文件解出子信息文件
	// 参数：strFileName 004文件名称
	// 参数：sAreaNo区域编号
	// 参数：strDirectory 要解压到的目录下
	boolean Unzip004File(String strFileName, String sAreaNo,
			String strDirectory) {
		ArrayList<ChartAreaIndex> AreaInfoList = new ArrayList<ChartAreaIndex>();
		try {
			FileInputStream instream = new FileInputStream(strFileName);
			byte[] buffer = new byte[4096];
			int nRet;
			// The header starts with 9 bytes: a little-endian total size, one skipped byte, then a
			// little-endian entry count.
			nRet = instream.read(buffer, 0, 9);
			if (nRet != 9) {
				instream.close();
				return false;
			}
			int nMapNum, nFileSize;
			int nFlag;
			nFileSize = byteToint(buffer[0], buffer[1], buffer[2], buffer[3]);
			nMapNum = byteToint(buffer[5], buffer[6], buffer[7], buffer[8]);
			int nPos = 9;
			// When both are zero, 18 more header bytes follow, whose two check values must equal
			// 0xebebebeb and 9000; their size and count replace the first ones, and the data then
			// begins at byte 27.
			if (nFileSize == 0 && nMapNum == 0) {
				nRet = instream.read(buffer, 0, 18);
				if (nRet != 18) {
					instream.close();
					return false;
				}
				nFlag = byteToint(buffer[0], buffer[1], buffer[2], buffer[3]);
				if (nFlag != 0xebebebeb) {
					instream.close();
					return false;
				}
				nFlag = byteToint(buffer[5], buffer[6], buffer[7], buffer[8]);
				if (nFlag != 9000) {
					instream.close();
					return false;
				}
				nPos = 27;
				nFileSize = byteToint(buffer[9], buffer[10], buffer[11],
						buffer[12]);
				nMapNum = byteToint(buffer[14], buffer[15], buffer[16],
						buffer[17]);
			}

			FileOutputStream fileoutstream;
			int nStart, nNum;
			nStart = 0;
			// 已读取的字节位置，从文件头之后开始
			nNum = nPos;
			fileoutstream = null;
			try {
				String strInfoFile = strDirectory + sAreaNo + ".002";
				fileoutstream = new FileOutputStream(strInfoFile);
			} catch (Exception e) {
				instream.close();
				e.printStackTrace();
				return false;
			}
			// Each index record is 176 bytes; it is copied unchanged into the .002 file and parsed
			// into an entry name and size.
			for (int i = 0; i < nMapNum; i++) {
				try {
					nRet = instream.read(buffer, 0, 176);
					if (nRet != 176) {
						instream.close();
						fileoutstream.close();
						return false;
					}
					fileoutstream.write(buffer, 0, nRet);
					nNum += nRet;
					// A message goes out only after more than 1% of nFileSize has been read since
					// the last one; the area's own fraction is spread over all areas, e.g. index 1
					// of 4 at half its file gives (1 + 0.5) / 4 * 100 = 37.
					float fVal = (nNum - nStart) / (float) nFileSize;
					if (fVal > 0.01) {
						int nPer = (int) ((m_curProcIndex + 1.0f * (nNum / (float) nFileSize)) / m_TotalProcCount * 100);
						Message m = m_handler.obtainMessage();
						m.what = 0x200;
						m.arg1 = nPer;
						m_handler.sendMessage(m);
						nStart = nNum;
					}
					ChartAreaIndex mi = byteToMapIndex(buffer);
					AreaInfoList.add(mi);
				} catch (Exception e) {
					instream.close();
					fileoutstream.close();
					e.printStackTrace();
					return false;
				}
			}
			try {
				fileoutstream.close();
			} catch (Exception e) {
				instream.close();
				e.printStackTrace();
				return false;
			}

			int i, nc;
			nc = AreaInfoList.size();
			
			// Entry data follow the index in the same order, each m_FileSize bytes long, and are
			// written to <entry's area number>.000.
			for (i = 0; i < nc; i++) {
				ChartAreaIndex mi = AreaInfoList.get(i);
				int nFileSizeTemp = mi.m_FileSize;
				try {
					String ChartName = strDirectory + mi.m_sAreaNo + ".000";
					// 拒绝指向目标目录之外的子文件
					String canonicalDir = new File(strDirectory).getCanonicalPath() + File.separator;
					if (!new File(ChartName).getCanonicalPath().startsWith(canonicalDir)) {
						instream.close();
						return false;
					}
					fileoutstream = new FileOutputStream(ChartName);
				} catch (Exception e) {
					instream.close();
					e.printStackTrace();
					return false;
				}
				while (true) {
					// Copies in chunks of at most 4096 bytes and treats any short read as failure;
					// an entry of size 0 reads nothing and leaves an empty file.
					int size = 4096;
					if (nFileSizeTemp < 4096)
						size = nFileSizeTemp;
					try {
						nRet = instream.read(buffer, 0, size);
						if (nRet != size) {
							instream.close();
							fileoutstream.close();
							return false;
						}
						fileoutstream.write(buffer, 0, nRet);
						nNum += nRet;
						float f = (nNum - nStart) / (float) nFileSize;
						if (f > 0.01) {
							int nPer = (int) ((m_curProcIndex + 1.0f * (nNum / (float) nFileSize)) / m_TotalProcCount * 100);
							Message m = m_handler.obtainMessage();
							m.what = 0x200;
							m.arg1 = nPer;
							m_handler.sendMessage(m);
							nStart = nNum;
						}
						nFileSizeTemp = nFileSizeTemp - size;
						if (nFileSizeTemp <= 0) {
							fileoutstream.close();
							break;
						}
					} catch (Exception e) {
						instream.close();
						fileoutstream.close();
						e.printStackTrace();
						return false;
					}

				}
			}

			// Bytes beyond those consumed hold a trailer: a 4-byte length and then that many
			// bytes, saved as <area>.003; a length above 4096 overruns the buffer, so read throws
			// and the method returns false.
			if (nFileSize > nNum) {
				try {
					nRet = instream.read(buffer, 0, 4);
					if (nRet != 4) {
						instream.close();
						return false;
					}
					nFileSize = byteToint(buffer[0], buffer[1], buffer[2],
							buffer[3]);
					nRet = instream.read(buffer, 0, nFileSize);
					if (nRet != nFileSize) {
						instream.close();
						return false;
					}
					String ChartName = strDirectory + sAreaNo + ".003";
					fileoutstream = new FileOutputStream(ChartName);
					fileoutstream.write(buffer, 0, nRet);
					fileoutstream.close();
				} catch (Exception e) {
					instream.close();
					e.printStackTrace();
					return false;
				}
			}
			instream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 功能：将一段字节转换为区域索引信息
	// 参数：buffer二进制字节
	// 返回值：区域编号和文件大小
	ChartAreaIndex byteToMapIndex(byte[] buffer) {
		ChartAreaIndex mi = new ChartAreaIndex();
		mi.m_sAreaName = new String();
		mi.m_sAreaNo = new String();
		// The name is read from the first 30 bytes, stopping at the first zero byte, with each
		// byte taken as one char; the size is little-endian in bytes 156 to 159.
		for (int i = 0; i < 30; i++) {
			if (buffer[i] == 0)
				break;
			mi.m_sAreaNo += (char) buffer[i];
		}
		mi.m_FileSize = byteToint(buffer[156], buffer[157], buffer[158],
				buffer[159]);
		return mi;
	}

	// 功能：将一段字节转换为整形
	// 参数：b1,b2,b3,b4 转换的二进制信息
	int byteToint(byte b1, byte b2, byte b3, byte b4) {
		int a = 0;
		// b1 is the lowest byte, and the masks undo sign extension; e.g. 0x10, 0x27, 0, 0 give
		// 0x2710 = 10000, and 0xff in b1 adds 255 rather than -1.
		a = ((int) b1) & 0x000000ff;
		a = a | ((int) b2 << 8) & 0x0000ff00;
		a = a | ((int) b3 << 16) & 0x00ff0000;
		a = a | ((int) b4 << 24) & 0xff000000;
		return a;
	}
}
