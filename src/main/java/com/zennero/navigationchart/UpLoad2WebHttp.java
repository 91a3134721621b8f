/*
 * Runs one HTTP GET or POST on whatever thread calls run, reads the whole response body into
 * sResultString, then posts a status code to a Handler. The Handler turns 512 into listener result
 * 1, and turns 513 (I/O failure) or 514 (non-200 status or unreadable body) into -1. The
 * constructor argument picks the method without regard to case. Before starting, callers set
 * m_sURLstrin, and for POST also m_sJSONvalue.
 */
package com.zennero.navigationchart;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpLoad2WebHttp  implements  Runnable {
    public String	 m_sURLstrin; //URL地址
    public String	 m_sJSONvalue; //Json参数
    public String   sResultString;
    private OnCommandListener mCommand=null;
    /**
     * 0 means GET and 1 means POST; a constructor string that is neither leaves the default 0, so
     * the request is sent as GET.
     */
    private int nGetPostType;
    private Handler handler;

    public UpLoad2WebHttp(String sGetpostType) {
        String strName;
        strName = sGetpostType.toLowerCase();
        if(strName.compareTo("get")==0)
            nGetPostType=0;
        if(strName.compareTo("post")==0)
            nGetPostType=1;
        m_sURLstrin=new String();
        // A no-argument Handler binds to the Looper of the thread running the constructor, so
        // listener calls happen on that thread and not on the thread running run; construct on a
        // thread that has a Looper.
        handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 513 and 514 both reach the listener as -1, so a listener cannot tell a network
                // failure from a bad status.
                if(msg.what==512) {
                    mCommand.OnCommand(1);  //返回结果
                } else if(msg.what==513) {
                    mCommand.OnCommand(-1);
                }else if(msg.what==514) {
                    mCommand.OnCommand(-1);
                }
            }
        };
    }
    public void setOnCommandListener(OnCommandListener listener){
        mCommand =listener;
    }
    @Override
    public void run() {
        HttpURLConnection connection = null;
        if(nGetPostType==0) {
            try {
                URL url = new URL(m_sURLstrin);
                connection = (HttpURLConnection) url.openConnection();
                // Connecting may take up to 3 seconds and each read up to 30 seconds before an
                // IOException ends the request as 513.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(30000);
                connection.setDoInput(true);
                connection.setDoOutput(false);
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                connection.connect();
                // Any other status code skips this block, runs finally, and falls through to the
                // 514 message below.
                if (connection.getResponseCode() == 200) {
                    InputStream reslutAsStream = connection.getInputStream();
                    sResultString=this.dealResponseResult(reslutAsStream);
                    Message msg = new Message();
                    if(sResultString==null)
                        msg.what=514; //返回结果为空
                    else
                        msg.what=512; //成功
                    handler.sendMessage(msg);
                    return ;
                }
            } catch (IOException e) {
                Message msg = new Message();
                msg.what = 513;
                handler.sendMessage(msg);
                return ;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            // Reached only when the status code was not 200.
            Message msg = new Message();
            msg.what = 514;
            handler.sendMessage(msg);
        } else if(nGetPostType==1) {
            // getBytes encodes with the platform default charset, and the Content-Length header
            // below is this byte count rather than the character count.
            byte[] data = m_sJSONvalue.getBytes();
            if(data==null){
                Message msg = new Message();
                msg.what = 513;
                handler.sendMessage(msg);
                return ;
            }
            try {
                URL url = new URL(m_sURLstrin);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(30000);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Content-Length", String.valueOf(data.length));
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(data);
                // The body has to be fully written and closed before getResponseCode, which
                // completes the request and reads the status line.
                outputStream.close();
                if (connection.getResponseCode() == 200) {
                    InputStream reslutAsStream = connection.getInputStream();
                    sResultString=this.dealResponseResult(reslutAsStream);
                    Message msg = new Message();
                    if(sResultString==null)
                        msg.what=514; //返回结果为空
                    else
                        msg.what=512; //成功
                    handler.sendMessage(msg);
                    return ;
                }
            } catch (IOException e) {
                Message msg = new Message();
                msg.what = 513;
                handler.sendMessage(msg);
                return ;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            Message msg = new Message();
            msg.what = 514;
            handler.sendMessage(msg);
        }
    }
    /**
     * Copies the stream in 1024-byte chunks until read returns -1, and returns null on a read
     * error, which run reports as 514. For example, a 2500-byte body takes three reads of 1024,
     * 1024 and 452 bytes.
     */
    public static String dealResponseResult(InputStream inputStream) {
        String resultData = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch(IOException  e){
            e. printStackTrace();
            return null;
        }
        // Decodes with the platform default charset, so a body in a different encoding may not
        // decode correctly.
        resultData = new String(byteArrayOutputStream.toByteArray());
        return  resultData;
    }
    public interface OnCommandListener {
        void OnCommand(int bResult);
    }
}
