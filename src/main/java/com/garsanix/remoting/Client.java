/*
 * Client keeps one connection per server URL and timeout to a remote server over MINA, exchanging
 * Java-serialized objects. Instances are cached in a static map so that callers asking for the
 * same URL and timeout share one connector and session. Both connect and the two send methods go
 * through checkedSession, which builds the connector and session lazily under a lock and rebuilds
 * them when they are gone. Responses reach ResponseHandler objects registered through addHandler
 * on the default ClientIoListener. The request id, method name and interface name are stored on
 * the session before each Request is written.
 */
package com.garsanix.remoting;

import com.garsanix.remoting.reflect.ClientIoListener;
import com.garsanix.remoting.reflect.Request;
import com.garsanix.remoting.reflect.ResponseHandler;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class Client {
	// 当前实例与服务器的的链接session
	private IoSession session;
	// 本地保存的所有rpc客户端实例
	private static final ConcurrentMap<String, Client> map = new ConcurrentHashMap<String, Client>();
	// connect锁
	private Object lock = new Object();
	private Url url;
	private int connectTimeOutMills;
	// 监听器
	private IoListener ioListener;
	// MINA
	private ConnectFuture cf;
	private NioSocketConnector connector;

	private Client() {

	}

	private Client(Url url, int connectTimeOutMills) {
		this.url = url;
		this.connectTimeOutMills = connectTimeOutMills;
		// The default listener is an anonymous ClientIoListener subclass, which is what makes the
		// instanceof check in addHandler pass.
		this.ioListener = new ClientIoListener() {
		};
	}

	/**
	 * 客户端添加消息监听handler
	 * 
	 * @param reqId
	 * @param handler
	 */
	public void addHandler(String reqId, ResponseHandler handler) {
		// If setIoListener installed a listener that is not a ClientIoListener, the handler is not
		// registered anywhere.
		if (ioListener instanceof ClientIoListener) {
			((ClientIoListener) ioListener).addHandler(reqId, handler);
		}
	}

	// ===================GETTER================
	public IoListener getIoListener() {
		return ioListener;
	}

	/**
	 * The connector wraps the listener only when checkedSession creates it, so a listener set
	 * after the first connect is not used until a new connector is built.
	 */
	public void setIoListener(IoListener ioListener) {
		this.ioListener = ioListener;
	}

	/**
	 * 获取一个rpc客户端实例
	 */
	public static Client getInstance(Url url, int connectTimeOutMills) {
		String key = new StringBuilder(url.toString()).append(".")
				.append(connectTimeOutMills).toString();
		Client rpc = map.get(key);
		if (rpc == null) {
			rpc = new Client(url, connectTimeOutMills);
			// putIfAbsent followed by get makes every racing caller return the instance that won
			// the map, and drops any extra one built meanwhile.
			map.putIfAbsent(key, rpc);
			return map.get(key);
		}
		return rpc;
	}

	/**
	 * 连接服务器端
	 */
	public boolean connect() throws ConnectException {
		return checkedSession();
	}

	/**
	 * 连接服务器端
	 */
	private boolean checkedSession() throws ConnectException {
		try {
			synchronized (lock) {
				// The codec filter is added only here, so each connector gets it once; a new
				// connector is built only when there is none or it has been disposed.
				if (connector == null || connector.isDisposed()) {
					connector = new NioSocketConnector();
					connector.setConnectTimeoutMillis(connectTimeOutMills);
					connector.setHandler(new IoHandlerWrapper(ioListener));
					connector.getFilterChain().addLast(
							"codec",
							new ProtocolCodecFilter(
									new ObjectSerializationCodecFactory()));
				}
				if (cf == null || !cf.isConnected()) {
					cf = connector.connect(new InetSocketAddress(url.getIp(),
							url.getPort()));
					// Waits at most connectTimeOutMills; any exception from connecting or getting
					// the session is caught below and rethrown as ConnectException.
					cf.awaitUninterruptibly(connectTimeOutMills);
					session = cf.getSession();
				}
				// Also covers a session that was connected earlier but has since closed, since cf
				// can still report connected; a null session after this retry is an error.
				if (session == null || !session.isConnected()) {
					cf = connector.connect(new InetSocketAddress(url.getIp(),
							url.getPort()));
					cf.awaitUninterruptibly(connectTimeOutMills);
					session = cf.getSession();
					if (session == null) {
						throw new ConnectException(url.getIp(), url.getPort(),
								"连接服务端失败.session=null");
					}
				}
			}
		} catch (Exception e) {
			// Closing the half-open session makes the next call see it as disconnected and try
			// again.
			if (session != null) {
				session.close(true);
			}
			// ConnectException prefixes this text with the ip and port.
			throw new ConnectException(url.getIp(), url.getPort(), new StringBuilder(
					"连接服务端失败.").append(e.getMessage()).toString());
		}
		// Returns true on every path that does not throw; failure is signalled only by
		// ConnectException.
		return true;
	}

	/**
	 * 对sock发送数据
	 * 
	 * @param message
	 */
	public void send(Serializable message) throws ConnectException,
			ClientSendException {
		// Reconnects first if needed, so send works without an earlier call to connect.
		this.checkedSession();
		try {
			session.write(message);
		} catch (Exception ex) {
			// The unsent message is kept in the exception so the caller can send it again.
			throw new ClientSendException(message, ex.getMessage());
		}
	}

	public void send(Request message) throws ConnectException,
			ClientSendException {
		this.checkedSession();
		try {
			// These attributes are overwritten by each request, so they always describe the last
			// Request sent on this connection.
			session.setAttribute("lockid", message.getReqId());
			session.setAttribute("methodname", message.getMethodName());
			session.setAttribute("interfaceClassName",
					message.getRemoteInterfaceClassName());
			session.write(message);
		} catch (Exception ex) {
			throw new ClientSendException(message, ex.getMessage());
		}
	}

}
