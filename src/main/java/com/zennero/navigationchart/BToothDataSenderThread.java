/*
 * A Runnable that sends one file over a Bluetooth RFCOMM link and waits for an acknowledgement,
 * reporting each stage through m_mainhandler. run finds the bonded device whose name and address
 * both match, connects with the standard Serial Port Profile UUID, copies the file to the socket,
 * then polls the input stream up to ACK_TIMEOUT for the reply "DataOK". Each outcome posts a
 * Message whose what code names the stage, with text in obj: 104 start, 106 connected and 120
 * success, or 100, 105, 107, 108 or 110 on failure. The socket and its streams are fields shared
 * by run and CloseSock, which closes them on every path after a successful connect.
 */
package com.zennero.navigationchart;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;


public class BToothDataSenderThread implements Runnable {

    //本机的蓝牙库
    private BluetoothAdapter    m_BluetoothAdapter=null;
    /**
     * Set in run; the socket and both streams stay open from a successful connect until CloseSock
     * releases them.
     */
    private BluetoothDevice     m_curDevice = null;
    private BluetoothSocket     m_BlueToothSocket = null;
    private InputStream         mInputStream = null;
    private OutputStream        mOutputStream = null;

    //基本信息
    private String   m_sDeviceName=null;
    private String   m_sDeviceAddress=null;

    /**
     * Must not be null, since every status report is sent through it.
     */
    private  Handler  m_mainhandler=null;
    private  String   m_strFilePath=null;

    //等待 "DataOK" 的最长时间（毫秒）
    private static final long ACK_TIMEOUT = 10000;

    /**
     * Stores the arguments only; no connection is made until run is called. mPath names the file
     * to send, mName and mAddr must both match one bonded device, and a null badapter makes run
     * report 100.
     */
    public BToothDataSenderThread(String mPath,String mName,String mAddr,Handler mainhandler, BluetoothAdapter badapter) {

        m_BluetoothAdapter=badapter;
        m_sDeviceName=mName;
        m_sDeviceAddress=mAddr;
        m_mainhandler=mainhandler;
        m_strFilePath=mPath;
    }

    /**
     * Closes the input stream, output stream and socket in that order and clears each field; it
     * does nothing when no socket is open. If one close throws, the later ones are skipped and 110
     * is reported.
     */
    private void  CloseSock(){

        if(m_BlueToothSocket!=null){

            //关闭连接socket
            try {
                mInputStream.close();
                mInputStream = null;

                mOutputStream.close();
                mOutputStream = null;

                m_BlueToothSocket.close();
                m_BlueToothSocket = null;

            } catch (Exception e) {
                SendHandle(110, 0, 0, "Sock Closed ERROR!!");
                return;
            }
        }
    }

    @Override
    public void run() {

        //连接指定的蓝牙终端，准备发送数据
        Log.e("XXXXXX", "KKKK Start Connecting.......");
        // First status report, sent before the device lookup.
        SendHandle(104, 0, 0, "Start Connecting.......");

        //找不到终端设备
        if(findBondedDeviceByName(m_sDeviceName,m_sDeviceAddress)== null){
            // 100 covers a null adapter, an empty bonded set, or no device whose name and address
            // both match.
            SendHandle(100, 0, 0, "No Bondding BlueTooth Be Fonded!!");
            return;
        }

        // The lookup is repeated to keep the device; the check above only tested it for null.
        m_curDevice=findBondedDeviceByName(m_sDeviceName,m_sDeviceAddress);
        //打开连接
        try {
            // The fixed UUID is the standard Serial Port Profile service, so the remote side must
            // offer SPP. connect blocks until it succeeds or throws.
            m_BlueToothSocket=m_curDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            m_BlueToothSocket.connect();

            mInputStream = m_BlueToothSocket.getInputStream();
            mOutputStream = m_BlueToothSocket.getOutputStream();

        } catch (Exception e) {
            // On any connect or stream failure, the half-open socket is closed here rather than
            // through CloseSock, and 105 carries the exception text.
            if (m_BlueToothSocket != null) {
                try {
                    m_BlueToothSocket.close();
                } catch (IOException ex) {}
                m_BlueToothSocket = null;
            }
            SendHandle(105, 0, 0, e.toString());
            return;
        }

        SendHandle(106, 0, 0, "Connect BlueTooth Device OK!");

        //发送文件到终端设备
        try {
            // A missing file throws below, so it lands in the same catch as a write failure,
            // reports 107, and the connection is then closed.
            File file = new File(m_strFilePath);

            // A missing file is a send failure.
            if(file.exists()) {

                InputStream input = new FileInputStream(file);

                try {
                    // Copies the file in 4 KB chunks, writing only the temp bytes each read
                    // returned; e.g. a 10000-byte file goes out as 4096, 4096 and 1808. The file
                    // stream is closed in finally even when a write throws.
                    byte[] buffer = new byte[4*1024];
                    int temp = 0;
                    while ((temp = input.read(buffer)) != -1) {
                        mOutputStream.write(buffer, 0, temp);
                    }
                } finally {
                    input.close();
                }
                // Flushes so the whole file is pushed out before waiting for the reply.
                mOutputStream.flush();
            }
            else
                throw new IOException("No file " + m_strFilePath);

        } catch (Exception e) {
            SendHandle(107, 0, 0, "Send File ERROR !!");
            //关闭连接socket
            CloseSock();
            return;
        }

        //发送结束，等待返回字符串  "DataOK"
        //停顿一段时间在进行读操作
        try {
            // A short pause gives the remote side time to answer before polling starts.
            Thread.sleep(200);
        } catch (InterruptedException e) {}

        try {

            int mb_size = 0;
            // The deadline counts 10 s from after the pause; polling repeats every 20 ms until it
            // passes.
            long nDeadline = System.currentTimeMillis() + ACK_TIMEOUT;

            //等待接收到足够长度的返回数据
            while (true) {

                // Polls until at least 6 bytes, the length of "DataOK", are available. No reply
                // within ACK_TIMEOUT is a reply failure.
                mb_size = mInputStream.available() ;
                // Stops once at least six bytes are buffered; past the deadline, the IOException
                // takes the 108 path below.
                if (mb_size >= "DataOK".getBytes().length)
                    break;
                if (System.currentTimeMillis() > nDeadline)
                    throw new IOException("No DataOK");
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {}
            }

            // Reads as many bytes as were counted available, so a reply longer than six bytes is
            // taken whole.
            byte[] inputBuf = new byte[mb_size];
            mInputStream.read(inputBuf);

            String onereturn=new String(inputBuf);
            onereturn.toUpperCase();

            // The comparison is exact and case-sensitive on the raw reply, so anything but the six
            // characters "DataOK", such as "DataOK" followed by a line end, gives 108.
            if(onereturn.equals("DataOK")==false) {
                //关闭连接socket
                SendHandle(108, 0, 0, "Read ACK ERROR !!");
                CloseSock();
                return;
            }

        } catch (IOException e) {
            // Covers timeouts and stream read errors; the socket is closed before returning.
            SendHandle(108, 0, 0, "Read ACK ERROR !!");
            //关闭连接socket
            CloseSock();
            return;
        }

        // Success is reported before CloseSock, so a close failure after it still sends 110 as a
        // second message.
        SendHandle(120, 0, 0, "Sended BTooth Data OK !!");
        //关闭连接socket
        CloseSock();
    }

    //发送消息给主线程处理
    private void  SendHandle( int nwhat, int narg1, int narg2, String  StringValue){
        // Packs the code, both args and the text into a Message and queues it on m_mainhandler,
        // whose own thread handles it; every call here passes 0 for both args.
        Message mMessage =new Message();

        mMessage.what=nwhat;
        mMessage.arg1=narg1;
        mMessage.arg2=narg2;
        mMessage.obj=StringValue;
        m_mainhandler.sendMessage(mMessage);
    }

    //通过蓝牙的显示名称和MAC地址查找已配对设备
    private BluetoothDevice findBondedDeviceByName(String name,String Address) {

        // Without an adapter no device can be found, which run reports as 100.
        if(m_BluetoothAdapter==null)
            return null;

        Set<BluetoothDevice> devices = m_BluetoothAdapter.getBondedDevices();
        BluetoothDevice curDevice = null;

        if (devices.size() > 0) {
            for (BluetoothDevice device : devices) {
                // Both the display name and the MAC address must match; devices with a null name
                // are skipped, and the first match wins.
                if (device.getName() != null && device.getName().equals(name) &&(device.getAddress().equals(Address))) {
                    curDevice = device;
                    break;
                }
            }
        }
        return curDevice;
    }
}
