/*
 * Runs one form POST on whichever thread calls run, which does blocking network I/O, and reports
 * the outcome on the main thread. The caller fills strUrlPath, params and optionally encode and
 * registers a listener. run builds the body with GetFormData, writes it, and on an HTTP 200 reply
 * reads the text through dealResponseResult into sResultString. One message code then goes through
 * handler, and handleMessage maps 512 to OnCommand(1) and every other code to OnCommand(-1).
 */
package com.zennero.navigationchart;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs params as an url-encoded form (values encoded with "encode") to strUrlPath. The reply
 * text is kept in sResultString and OnCommand(1) follows on the main thread; any failure gives
 * OnCommand(-1).
 */
public class UpLoad2WebPHP implements Runnable {
	public String	strUrlPath;						//URL地址
	public HashMap<String, String>	params;			//表单参数
	public String	encode = "utf-8";				//编码
	/**
	 * Set to null at the start of each run and filled only from a 200 reply, so it is meaningful
	 * when OnCommand(1) arrives.
	 */
	public String	sResultString;					//返回结果
	/**
	 * Read on the main thread in handleMessage; if it is still null when a message arrives, that
	 * result is dropped.
	 */
	private OnCommandListener mCommand = null;
	private Handler handler;

	public UpLoad2WebPHP() {
		// The listener is set after the thread starts, so results go through the main looper
		// and are delivered once the caller has returned.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (mCommand == null)
					return;
				if (msg.what == 512) {
					mCommand.OnCommand(1);	//返回结果
				} else {
					mCommand.OnCommand(-1);
				}
			}
		};
	}

	public void setOnCommandListener(OnCommandListener listener) {
		mCommand = listener;
	}

	@Override
	public void run() {
		sResultString = null;
		HttpURLConnection connection = null;
		try {
			// The body is encoded with the same charset named in the Content-Type header, and
			// Content-Length below is the byte count, not the character count.
			byte[] data = GetFormData().getBytes(encode);
			URL url = new URL(strUrlPath);
			connection = (HttpURLConnection) url.openConnection();
			// A connect over 3 s or a read over 30 s throws into the catch below and gives code
			// 513.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(30000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
			connection.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(data);
			outputStream.flush();
			outputStream.close();
			// Only status 200 reads a body; any other status gives 514 without reading.
			if (connection.getResponseCode() == 200) {
				InputStream reslutAsStream = connection.getInputStream();
				sResultString = dealResponseResult(reslutAsStream, encode);
				reslutAsStream.close();
				SendHandle(sResultString == null ? 514 : 512);	//514 返回结果为空, 512 成功
			} else {
				SendHandle(514);
			}
		} catch (Exception e) {
			SendHandle(513);	//传输错误
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	//参数组成表单： name1=value1&name2=value2
	private String GetFormData() throws IOException {
		// A null params map gives an empty body, and a null value gives "name=". Pairs follow
		// HashMap iteration order; for example {a: "x y"} becomes "a=x+y".
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0)
					sb.append("&");
				sb.append(URLEncoder.encode(entry.getKey(), encode));
				sb.append("=");
				sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), encode));
			}
		}
		return sb.toString();
	}

	private void SendHandle(int nwhat) {
		Message msg = new Message();
		msg.what = nwhat;
		handler.sendMessage(msg);
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1 and decodes the bytes with
	 * sEncode; any IOException, including an unsupported charset, returns null, which run turns
	 * into 514.
	 */
	private static String dealResponseResult(InputStream inputStream, String sEncode) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		try {
			while ((len = inputStream.read(data)) != -1) {
				byteArrayOutputStream.write(data, 0, len);
			}
			return new String(byteArrayOutputStream.toByteArray(), sEncode);
		} catch (IOException e) {
			return null;
		}
	}

	public interface OnCommandListener {
		void OnCommand(int bResult);
	}
}
