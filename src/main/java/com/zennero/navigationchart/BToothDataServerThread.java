package com.zennero.navigationchart;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Listening side of BToothDataSenderThread. Waits for one RFCOMM connection, receives one
 * HTTRK9K file (20-byte head, XML, then the course, mark and track files whose sizes the XML
 * gives), writes it whole to m_strFilePath and answers "DataOK". Outcomes reach m_mainhandler as
 * what codes: 300 waiting, 301 listen/accept failure, 302 accepted, 308 receive failure, 310 done
 * (arg1 course file count, arg2 track file count, obj the mark count as a decimal String).
 */
public class BToothDataServerThread implements Runnable {

	private final int HEAD_SIZE = 20;		//文件头长度

	//本机的蓝牙库
	private BluetoothAdapter		m_BluetoothAdapter = null;
	private BluetoothServerSocket	m_ServerSocket = null;
	private BluetoothSocket			m_BlueToothSocket = null;
	private InputStream				mInputStream = null;
	private OutputStream			mOutputStream = null;

	private String		m_sServiceName = null;
	private Handler		m_mainhandler = null;
	private String		m_strFilePath = null;

	//接收到的数量
	private int			m_nCourseFileCount = 0;
	private int			m_nTrackFileCount = 0;
	private int			m_nMarkCount = 0;
	private long		m_nDataSize = 0;		//文件头和XML之后的数据长度

	public BToothDataServerThread(String sServiceName, Handler mainhandler, BluetoothAdapter badapter, String mPath) {
		m_sServiceName = sServiceName;
		m_mainhandler = mainhandler;
		m_BluetoothAdapter = badapter;
		m_strFilePath = mPath;
	}

	@Override
	public void run() {

		//开始监听，等待发送端连接
		try {
			m_ServerSocket = m_BluetoothAdapter.listenUsingRfcommWithServiceRecord(m_sServiceName,
					UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			SendHandle(300, 0, 0, "Waiting For Connecting.......");
			m_BlueToothSocket = m_ServerSocket.accept();
			mInputStream = m_BlueToothSocket.getInputStream();
			mOutputStream = m_BlueToothSocket.getOutputStream();
		} catch (Exception e) {
			SendHandle(301, 0, 0, e.toString());
			CloseSock();
			return;
		}
		//只接受一个连接
		CloseServerSock();

		SendHandle(302, 0, 0, "Accept BlueTooth Device OK!");

		if (!ReceiveFile()) {
			SendHandle(308, 0, 0, "Receive Data ERROR !!");
			CloseSock();
			return;
		}

		//接收完成，返回 "DataOK"
		try {
			mOutputStream.write("DataOK".getBytes());
			mOutputStream.flush();
		} catch (Exception e) {
			SendHandle(308, 0, 0, "Send ACK ERROR !!");
			CloseSock();
			return;
		}

		//停顿一段时间，让发送端读完返回字符串再关闭
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {}
		CloseSock();

		SendHandle(310, m_nCourseFileCount, m_nTrackFileCount, String.valueOf(m_nMarkCount));
	}

	/**
	 * Reads the head, the XML and the data from the socket and writes them to m_strFilePath.
	 * Returns false on a bad head or XML, a short read or a file error.
	 */
	private boolean ReceiveFile() {
		FileOutputStream fout = null;
		try {
			//20字节的文件头
			byte head[] = new byte[HEAD_SIZE];
			if (!ReadFully(head, HEAD_SIZE))
				return false;
			int nLen = ProcHeadForSize(ByteToString(head, HEAD_SIZE));
			if (nLen <= 0)
				return false;

			//XML内容
			byte xml[] = new byte[nLen];
			if (!ReadFully(xml, nLen))
				return false;
			if (!ProcXML(ByteToString(xml, nLen)))
				return false;

			fout = new FileOutputStream(m_strFilePath);
			fout.write(head);
			fout.write(xml);

			//数据：航线文件、标注文件、航迹文件
			byte buffer[] = new byte[4 * 1024];
			long nLeft = m_nDataSize;
			while (nLeft > 0) {
				int nRead = mInputStream.read(buffer, 0, (int) Math.min(nLeft, buffer.length));
				if (nRead < 0) {
					fout.close();
					return false;
				}
				fout.write(buffer, 0, nRead);
				nLeft -= nRead;
			}
			fout.close();
		} catch (Exception e) {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e1) {}
			}
			return false;
		}
		return true;
	}

	//读满 nLen 个字节
	private boolean ReadFully(byte buf[], int nLen) throws IOException {
		int nPos = 0;
		while (nPos < nLen) {
			int nRead = mInputStream.read(buf, nPos, nLen - nPos);
			if (nRead < 0)
				return false;
			nPos += nRead;
		}
		return true;
	}

	//字节逐个转为字符，与 DlgBToothDataServer 读文件的方式相同
	private String ByteToString(byte buf[], int nLen) {
		StringBuilder sb = new StringBuilder(nLen);
		for (int i = 0; i < nLen; i++)
			sb.append((char) buf[i]);
		return sb.toString();
	}

	//  头7字节 "HTTRK9K"，长度8字节，尾3字节 "KF3"
	private int ProcHeadForSize(String strHead) {
		if (strHead.substring(0, 7).compareTo("HTTRK9K") != 0) return -1;
		if (strHead.substring(15, 18).compareTo("KF3") != 0) return -1;
		try {
			return Integer.parseInt(strHead.substring(7, 15));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Reads the file counts, the mark count and the total data size from the XML. It needs the
	 * same things DlgBToothDataServer.procXML needs: versionCode 9200 and the CourseFile,
	 * MarkFile and TrackFile elements.
	 */
	private boolean ProcXML(String strXML) {
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(strXML)));
			Element ele = doc.getDocumentElement();
			if (Integer.parseInt(ele.getAttribute("versionCode")) != 9200)
				return false;

			NodeList cNList = ele.getElementsByTagName("CourseFile");
			if (cNList.getLength() <= 0) return false;
			Element node = (Element) cNList.item(0);
			cNList = ele.getElementsByTagName("MarkFile");
			if (cNList.getLength() <= 0) return false;
			Element node1 = (Element) cNList.item(0);
			cNList = ele.getElementsByTagName("TrackFile");
			if (cNList.getLength() <= 0) return false;
			Element node2 = (Element) cNList.item(0);

			long nSize = 0;
			//航线文件
			int nNum = Integer.parseInt(node.getAttribute("Files"));
			NodeList nList = node.getElementsByTagName("Course");
			for (int i = 0; i < nNum; i++)
				nSize += Integer.parseInt(((Element) nList.item(i)).getAttribute("FileSize"));
			//标注文件
			int nNum1 = Integer.parseInt(node1.getAttribute("Files"));
			int nMarkCount = 0;
			if (nNum1 > 0) {
				nSize += Integer.parseInt(node1.getAttribute("FileSize"));
				nMarkCount = Integer.parseInt(node1.getAttribute("MarkCount"));
			}
			//航迹文件
			int nNum2 = Integer.parseInt(node2.getAttribute("Files"));
			nList = node2.getElementsByTagName("Track");
			for (int i = 0; i < nNum2; i++)
				nSize += Integer.parseInt(((Element) nList.item(i)).getAttribute("FileSize"));

			if (nNum < 0 || nNum2 < 0 || nSize < 0)
				return false;
			m_nCourseFileCount = nNum;
			m_nMarkCount = nMarkCount;
			m_nTrackFileCount = nNum2;
			m_nDataSize = nSize;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	//关闭监听socket
	private void CloseServerSock() {
		if (m_ServerSocket != null) {
			try {
				m_ServerSocket.close();
			} catch (Exception e) {}
			m_ServerSocket = null;
		}
	}

	//关闭连接socket和监听socket
	private void CloseSock() {
		CloseServerSock();
		if (m_BlueToothSocket != null) {
			try {
				m_BlueToothSocket.close();
			} catch (Exception e) {}
			m_BlueToothSocket = null;
			mInputStream = null;
			mOutputStream = null;
		}
	}

	//发送消息给主线程处理
	private void SendHandle(int nwhat, int narg1, int narg2, String StringValue) {
		Message mMessage = new Message();

		mMessage.what = nwhat;
		mMessage.arg1 = narg1;
		mMessage.arg2 = narg2;
		mMessage.obj = StringValue;
		m_mainhandler.sendMessage(mMessage);
	}
}
