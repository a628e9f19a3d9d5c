/*
 * Keeps up to five sockets to the attachment server, shared under one lock. getSocket hands out an
 * idle unit or creates a new one, and waits on a condition when five are busy. restoreSocket marks
 * a unit idle, releaseSocket closes and drops it, and both wake one waiter. A thread started by
 * the constructor removes units that have been idle too long or whose socket has closed.
 */
package com.ixvitro.bqpublic.manager.attach;

import com.ixvitro.bqpublic.data.ServersInfo;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * 连接池
 *
 */
public class SocketPool {
	
	
	public static final int SOCKET_COUNT = 5;	//5个连接
	public static final int SOCKET_TIME_OUT = 10000;	//10秒超时
	
	private static final Logger logger = Logger.getLogger("");
	
	private static SocketPool attachPool;
	private static SocketPool offlineFileSocketPool;
	private List<SocketUnit> sockets;
	private Lock lock = new ReentrantLock();
	private Condition condition = lock.newCondition();
	
	private CheckSocketPoolThread checkThread = new CheckSocketPoolThread();
	
	
	/**
	 * Creates the single attachment pool lazily under synchronization. Note that each new
	 * SocketPool starts its own check thread.
	 */
	public static synchronized SocketPool getAttachPool(){
		if(attachPool == null){
			attachPool = new SocketPool();
		}
		return attachPool;
	}
	
	public SocketPool(){
		sockets = new ArrayList<SocketUnit>(SOCKET_COUNT);
		checkThread.start();
	}
	
	/**
	 * 从连接池获取一个连接
	 * @return SocketUnit
	 */
	public SocketUnit getSocket() throws UnknownHostException, IOException{
		lock.lock();
		try{
			while(true){
				for(int i = 0 ; i < sockets.size() ; i++){
					SocketUnit s = sockets.get(i);
					if(!s.isBusy){
						// An idle unit with a dead socket is removed and the scan stops. The size
						// check below then has a free slot, so a fresh unit replaces it.
						if(s.socket == null || s.socket.isClosed()){
							sockets.remove(s);
							break;
						}else{
							s.isBusy = true;
							logger.info("getExistSocket:"+s);
							return s;
						}
					}
				}
				if(sockets.size() < SOCKET_COUNT){
					final SocketUnit su;
					try {
						su = new SocketUnit(ServersInfo.attachServerIp, ServersInfo.attachServerPort);
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
					sockets.add(su);
					su.isBusy = true;
					logger.info("getNewSocket:"+su);
					return su;
				}else{
					// await gives up the lock until a restore, a release or the cleanup thread
					// signals. The loop then rescans from the start.
					condition.await();
				}
			}
		}catch (Exception e) {
			// Any failure ends here, including one rethrown from SocketUnit creation or an
			// interrupted wait. getSocket then returns null, so callers must check for it.
			e.printStackTrace();
		}finally{
			lock.unlock();
		}
		return null;
	}

	
	/**
	 * 释放一个连接
	 * @param socketUnit
	 */
	public void restoreSocket(SocketUnit socketUnit){
		if(socketUnit == null)
			return;
		lock.lock();
		try{
			if(sockets.contains(socketUnit)){
				socketUnit.isBusy = false;
				socketUnit.releaseTime = System.currentTimeMillis();
				condition.signal();
			}
		}finally{
			lock.unlock();
		}
	}
	
	/**
	 * 释放一个连接
	 * @param socketUnit
	 */
	public void releaseSocket(SocketUnit socketUnit){
		if(socketUnit == null)
			return;
		lock.lock();
		try{
			if(sockets.contains(socketUnit)){
				socketUnit.isBusy = false;
				socketUnit.releaseTime = System.currentTimeMillis();
				// 关闭连接
				try {
					socketUnit.socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				socketUnit.isLogined = false;
				sockets.remove(socketUnit);
				condition.signal();
			}
		}finally{
			lock.unlock();
		}
	}

	/**
	 * 关闭连接池
	 * @throws IOException
	 */
	public void shutDownSocketPool() throws IOException {
		lock.lock();
		try {
			for (SocketUnit su : sockets) {
				if (!su.socket.isClosed()) {
					su.socket.close();
				}
			}
			sockets.clear();	
		} finally {
			lock.unlock();
		}
		// The flag is volatile, but the thread may be in its 10-second sleep, so it can take up to
		// that long to exit.
		checkThread.stopCheckThread();
	}
	
	
	public class CheckSocketPoolThread extends Thread{
		
		public static final long MAX_SLEEP_TIME = 10000;
		private volatile boolean flag = true;
		@Override
		public void run() {
			super.run();
			while(flag){
				lock.lock();
				try{
					for(int i = 0 ; i < sockets.size() ; i++){
						SocketUnit su = sockets.get(i);
						if(!su.isBusy){
							// An idle unit is closed once its idle time exceeds MAX_SLEEP_TIME.
							// One released 10,500 ms before this pass is removed, while one
							// released 9,000 ms before survives until the next pass.
							if(System.currentTimeMillis() - su.releaseTime > MAX_SLEEP_TIME){
								su.socket.close();
								su.isLogined = false;
								// i-- keeps the index on the element that slid into the removed
								// slot.
								sockets.remove(i--);
								condition.signal();
							}
						}else{
							if(su.socket == null || su.socket.isClosed()){
								su.socket = null;
								sockets.remove(i--);
								condition.signal();
							}
						}
					}
				} catch (IOException e) {
					// An IOException from close ends this whole pass, and the remaining units are
					// checked on the next one.
					e.printStackTrace();
				} finally{
					lock.unlock();
				}
				try {
					Thread.sleep(MAX_SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		public void stopCheckThread(){
			flag = false;
		}
		
	}
	
	
	
	
	
}
