/*
 * Wraps one client socket for attachment traffic. connect opens it with a 2-second read timeout
 * and keeps its streams, write and read move whole byte arrays, and close shuts the streams and
 * the socket.
 */
package com.ixvitro.bqpublic.manager.attach;

import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 附件用Socket管理类
 */
public class SocketManager {

	public static final int TIME_OUT = 2000;
	
	private String serverIp;
	private int port;
	
	private Socket socket;
	private OutputStream os;
	private DataInputStream is;
	
	/**
	 * 类构造
	 * @param serverIp --服务器Ip
	 * @param port --服务器端口号
	 */
	public SocketManager(String serverIp,int port){
		this.serverIp = serverIp;
		this.port = port;
	}
	
	/**
	 * 连接Socket
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public void connect() throws UnknownHostException, IOException{
		socket = new Socket(serverIp, port);
		AndroidUtil.printMessage("serverIp:"+serverIp + " port:" + port);
		// setSoTimeout limits each blocking read to 2000 ms. If the server stays silent, read
		// throws SocketTimeoutException instead of hanging.
		socket.setSoTimeout(TIME_OUT);
		os = socket.getOutputStream();
		is = new DataInputStream(socket.getInputStream());
	}
	
	/**
	 * 将字节写入输出流（发送数据给服务器）
	 * @param buffer
	 * @throws IOException
	 */
	public void write(byte[] buffer) throws IOException{
		// Before connect the stream is null, and the write is skipped without any error.
		if(os != null){
			os.write(buffer);
			os.flush();
		}		
	}
	
	/**
	 * 读取服务器返回数据
	 * @param buffer
	 * @throws IOException
	 */
	public void read(byte[] buffer) throws IOException{
		// readFully blocks until the buffer is full, so callers must size it to the exact packet.
		// If the stream ends first, it throws EOFException.
		is.readFully(buffer);
	}
	
	/**
	 * 关闭所有连接
	 * @throws IOException
	 */
	public void close() throws IOException{
		os.close();
		is.close();
		socket.close();
	}

	/**
	 * 获取输出流
	 * @return
	 */
	public OutputStream getOutputStream() {
		return os;
	}

	/**
	 * 获取输入流
	 * @return
	 */
	public InputStream getInputStream() {
		return is;
	}
	
}
