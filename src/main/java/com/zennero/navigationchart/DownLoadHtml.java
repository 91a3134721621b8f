/*
 * Runnable that copies the content at m_sURLpath into the local file m_localfilename in 8192-byte
 * reads. run posts Messages to the Handler created with this object, and the Handler turns them
 * into OnCommand calls: 0 for progress, 1 for completion, -1 after AbortWork, and -2 on a length
 * mismatch or any exception. Both paths and the listener must be set before run starts.
 */
package com.zennero.navigationchart;

import android.os.Handler;
import android.os.Message;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadHtml implements Runnable {

	private OnCommandListener mCommand = null;
	public interface OnCommandListener {
		void OnCommand(int value, int nData1, int nData2);
	}
	
	public void setOnCommandListener(OnCommandListener Listener) {
		mCommand = Listener;
	}
	
	
	String m_sURLpath;
	String m_localfilename;

	int m_nfileLength;
	int m_nReadLength;

	/**
	 * Volatile so that a flag set by AbortWork on another thread is seen by the read loop.
	 */
	volatile boolean m_bAbort;

	public DownLoadHtml() {
		m_bAbort = false;
	}

	@Override
	public void run() {
		int LENGTH = 8192 * 1;

		OutputStream os = null;
		InputStream is = null;

		try {
			URL url = new URL(m_sURLpath);
			URLConnection conn = url.openConnection();

			// Gives -1 when the server sends no length, which the completion check below treats as
			// success.
			m_nfileLength = conn.getContentLength();

			// 得到输入流
			is = conn.getInputStream();

			byte[] buffer = new byte[LENGTH];

			os = new FileOutputStream(m_localfilename);

			int len;

			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
				m_nReadLength += len;
				// The flag is checked only after a chunk is written, so up to one more chunk lands
				// in the file after AbortWork.
				if (m_bAbort) {
					os.close();
					is.close();

					//通知已中止
					Message msg = new Message();
					msg.what = 516;
					msg.arg1 = 0;
					msg.arg2 = 0;
					handler.sendMessage(msg);
					
					return;
				}
				
				// 通知进度变化
				Message msg = new Message();
				msg.what = 515;
				msg.arg1 = m_nReadLength;
				msg.arg2 = m_nfileLength;
				handler.sendMessage(msg);
			}

			// With a known length, a short stream counts as failure; for example, 5000 of 8000
			// bytes posts 517 and becomes OnCommand(-2).
			os.close();
			is.close();

			//不知道长度的算成功
			if (m_nfileLength < 0) {
				// 通知下载完成
				Message msg = new Message();
				msg.what = 514;
				msg.arg1 = m_nReadLength;
				msg.arg2 = m_nfileLength;
				handler.sendMessage(msg);

				return;
			}
			
			// 下载完了
			if (m_nReadLength == m_nfileLength) {
				// 通知下载完成
				Message msg = new Message();
				msg.what = 514;
				msg.arg1 = m_nReadLength;
				msg.arg2 = m_nfileLength;
				handler.sendMessage(msg);

				return;
			} else {
				// 未成功
				Message msg = new Message();
				msg.what = 517;
				msg.arg1 = 0;
				msg.arg2 = 0;
				handler.sendMessage(msg);

				return;
			}
		} catch (Exception e) {
			e.printStackTrace();

			// Either stream may still be null if the failure came before it was opened. Close
			// errors are ignored so the failure message is still sent.
			if (os != null) {
				try {
					os.close();
				} catch (Exception e2) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
				}
			}

			// 未成功
			Message msg = new Message();
			msg.what = 517;
			msg.arg1 = 0;
			msg.arg2 = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * A Handler built with no Looper argument is bound to the constructing thread's looper, so
	 * OnCommand runs on that thread, not on the one executing run.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 514) {
				//完成下载
				mCommand.OnCommand(1, msg.arg1, msg.arg2);
			} else if (msg.what == 515) {
				//进度
				mCommand.OnCommand(0, msg.arg1, msg.arg2);
			} else if (msg.what == 516) {
				//停止
				mCommand.OnCommand(-1, 0, 0);
			} else if (msg.what == 517) {
				//下载出错
				mCommand.OnCommand(-2, 0, 0);
			}
		}
	};

	/**
	 * This only sets the flag; run notices it after its next chunk, leaves the partial file and
	 * reports -1.
	 */
	void AbortWork() {
		m_bAbort = true;
	}
}
