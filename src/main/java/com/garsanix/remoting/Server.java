/*
 * Server is a single process-wide MINA acceptor that receives Java-serialized requests and hands
 * them to a ServerIoListener. The listener resolves target objects through an AbstractBean, by
 * default looked up by interface class name in Ioc. getInstance creates the one instance, start
 * binds the port with a codec filter followed by a thread-pool filter, and dispose releases it.
 * Debug logging is switched on when an instance is built.
 */
package com.garsanix.remoting;

import com.garsanix.ioc.Ioc;
import com.garsanix.remoting.reflect.AbstractBean;
import com.garsanix.remoting.reflect.Request;
import com.garsanix.remoting.reflect.ServerIoListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class Server {
	private static volatile Server instance;
	// 锁
	private static Object _lock = new Object();
	public static int RECORD_RESPONSE_SECONDS = 3 * 1000;
	/**
	 * One I/O processor per CPU plus one, so 8 cores give 9 processors for the acceptor.
	 */
	private static final int DEFAULT_SIZE = Runtime.getRuntime()
			.availableProcessors() + 1;
	private int port;
	private IoListener listener;
	private IoAcceptor acceptor;
	private ThreadPoolExecutor executor;

	/**
	 * 打印服务器与客户端的通信日志
	 * 
	 * @param isDebug
	 *            true 开启debug模式
	 */
	public void setDebug(boolean isDebug) {
		// Skipped when setListener has set the listener to null.
		if (listener != null) {
			listener.setDebug(isDebug);
		}
	}

	public void addInstance(Class<?> key, Object value) {
		ServerIoListener.addInstance(key, value);
	}

	@Deprecated
	public void setHandlerTimeOut(Object object) {
	}

	private Server() {
	};

	private Server(int port) {
		this.port = port;
		// Default lookup: non-interface requests get null; otherwise the object registered in Ioc
		// under the request's interface class name is returned, and a lookup failure is printed
		// and yields null.
		this.listener = new ServerIoListener(new AbstractBean() {

			@Override
			public Object get(Request req, Url url,
					boolean isInterface) {
				try {
					if (!isInterface) {
						return null;
					}
					return Ioc.get(req.getRemoteInterfaceClassName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}) {
		};
		this.setDebug(true);
	}

	private Server(int port, AbstractBean bean) {
		this.port = port;
		this.listener = new ServerIoListener(bean) {
		};
		this.setDebug(true);
	}

	// ====================================

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public IoListener getListener() {
		return listener;
	}

	public void setListener(IoListener listener) {
		this.listener = listener;
	}

	/**
	 * 获取服务端实例，远程接口实例从Ioc中按接口类名获取
	 * 
	 * @param port
	 *            端口号
	 */
	public static Server getInstance(int port) {

		// Once the instance exists, the port passed in later calls is ignored and the first
		// instance is returned.
		if (instance == null) {
			synchronized (_lock) {
				if (instance == null) {
					instance = new Server(port);
				}
			}
		}
		return instance;
	}

	/**
	 * 获取服务端实例，实例由传入的bean对象提供。<br>
	 * 
	 * 此方法的bean对象实现抽象类{@link AbstractBean}
	 * 
	 * @param port
	 *            端口号
	 * @param bean
	 *            bean对象，用于返回相应的实例
	 */
	public static Server getInstance(int port, AbstractBean bean) {

		// Whichever overload runs first wins; a bean passed after that is not used.
		if (instance == null) {
			synchronized (_lock) {
				if (instance == null) {
					instance = new Server(port, bean);
				}
			}
		}
		return instance;
	}

	// ====================================================================

	/**
	 * 采用cachedThreadPool缓存线程池启动
	 * 
	 * @throws PortBindException
	 */
	public void start() throws PortBindException {
		Version.print();// 打印Rpc版本信息
		acceptor = new NioSocketAcceptor(DEFAULT_SIZE);
		// The codec is added before the thread pool, so decoding happens on I/O threads and only
		// decoded events are handed to the pool.
		acceptor.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new ObjectSerializationCodecFactory()));
		acceptor.getFilterChain().addLast(
				"threadPool",
				new ExecutorFilter(Executors.newCachedThreadPool()));
		acceptor.setHandler(new IoHandlerWrapper(listener));
		// InetSocketAddress with only a port binds the wildcard address, so all local interfaces
		// listen.
		acceptor.setDefaultLocalAddress(new InetSocketAddress(port));
		try {
			acceptor.bind();
		} catch (IOException e) {
			throw new PortBindException(port, e.getMessage());
		}
	}

	/**
	 * 采用固定大小线程池启动，队列满时由调用线程执行
	 * 
	 * @param coreSize
	 *            读写线程池核心线程数量，同时为队列容量
	 * @param maxSize
	 *            读写线程池最大并发池数量
	 * @throws PortBindException
	 */

	public void start(int coreSize, int maxSize) throws PortBindException {
		Version.print();// 打印Rpc版本信息
		acceptor = new NioSocketAcceptor(DEFAULT_SIZE);
		acceptor.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new ObjectSerializationCodecFactory()));
		// With coreSize 4 and maxSize 8, four threads run first, four tasks then queue, up to
		// eight threads run after that, and any further task runs on the submitting I/O thread.
		executor = new ThreadPoolExecutor(coreSize, maxSize,
				30, TimeUnit.SECONDS, new ArrayBlockingQueue(coreSize),
				new ThreadPoolExecutor.CallerRunsPolicy());
		acceptor.getFilterChain().addLast("threadPool", new ExecutorFilter(executor));
		acceptor.setHandler(new IoHandlerWrapper(listener));
		acceptor.setDefaultLocalAddress(new InetSocketAddress(port));
		try {
			acceptor.bind();
		} catch (IOException e) {
			throw new PortBindException(port, e.getMessage());
		}
	}

	/**
	 * 释放端口
	 */
	public void dispose() {
		// dispose(true) waits for the acceptor to stop; executor exists only after start(coreSize,
		// maxSize), hence the null check.
		acceptor.dispose(true);
		if (executor != null) {
			executor.shutdown();
		}
	}

}
