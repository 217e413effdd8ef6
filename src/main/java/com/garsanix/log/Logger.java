/*
 * Process-wide asynchronous logger. On the caller's thread, each call builds a LogInfo with a
 * LogHeader holding the host IP, the calling class, method and line, and the application name and
 * path. The record is then handed to a Disruptor ring buffer, and the single LogInfoEventHandler
 * consumes it on a pool thread. DEBUG messages skip the queue and are printed only when debug
 * output is enabled on the singleton. The error, info and debug helpers all go through log, which
 * fills in defaults for a missing level, module or body. centerUrl is set through LogHandler and
 * read by the handler to forward records remotely.
 */
package com.garsanix.log;

import com.garsanix.remoting.Url;
import com.garsanix.remoting.sr.ServerInvokeResult;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.SleepingWaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@SuppressWarnings("ALL")
public class Logger {
    /**
     * volatile is needed for the double-checked locking in get, so another thread never sees a
     * half-built Logger.
     */
    private static volatile Logger instance = null;
    /**
     * Read only for DEBUG records; it is false from construction, so debug output stays off until
     * setDebugEnable(true).
     */
    private boolean debugEnable;
    public boolean isDebugEnable() {
		return debugEnable;
	}
	public void setDebugEnable(boolean debugEnable) {
		this.debugEnable = debugEnable;
	}
	/**
	 * Shared with LogInfoEventHandler in this package; while it is null, records that no module
	 * handler accepts go nowhere remote.
	 */
	protected static Url centerUrl = null;
    /**
     * Ring buffer slot count; the Disruptor requires a power of two, so change it only to another
     * power of two.
     */
    public static final int BufferSize = 4096;
    private LogInfoEventProducer producer = null;
    private LogInfoEventHandler logInfoEventHandler = null;
    private static final String DEFAULT_MODULE = "DEFAULT";
    private static final String SYS_NAME = "sysname";
    
    private Logger() {
    	debugEnable = false;
		Executor executor = Executors.newCachedThreadPool();
        LogInfoEventFactory factory =new LogInfoEventFactory();
        // ProducerType.MULTI is needed because any application thread may call log concurrently;
        // SleepingWaitStrategy keeps the idle consumer from spinning hard.
        Disruptor<LogInfoEvent> disruptor =new Disruptor<LogInfoEvent>(factory,BufferSize,executor,ProducerType.MULTI,new SleepingWaitStrategy());
        logInfoEventHandler = new LogInfoEventHandler();
        // Handlers must be attached before start; the handler is kept so setLogModuleHandler can
        // register module handlers later.
        disruptor.handleEventsWith(logInfoEventHandler);
        disruptor.start();
        RingBuffer<LogInfoEvent> ringBuffer = disruptor.getRingBuffer();
        producer = new LogInfoEventProducer(ringBuffer);
    }
    
    public void setLogModuleHandler(String moduleName,LogModuleHandler handler){
    	logInfoEventHandler.setLogModuleHandler(moduleName, handler);
    }

    /**
     * Looks only at each interface's first address and returns the first one that is not
     * site-local, not loopback and has no ':' (IPv4); returns null when none qualifies or
     * enumeration fails.
     */
    public InetAddress getLocalHost(){
		Enumeration<NetworkInterface> allNetInterfaces;
		InetAddress ip = null;
		try {
			allNetInterfaces = NetworkInterface.getNetworkInterfaces();
			while (allNetInterfaces.hasMoreElements()){
				NetworkInterface netInterface = allNetInterfaces.nextElement();
				Enumeration<InetAddress> addresses = netInterface.getInetAddresses();
				if (!addresses.hasMoreElements()) {
					continue;
				}
				ip = addresses.nextElement();
				if (!ip.isSiteLocalAddress()  && !ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1){           
					break;
				}else{
					ip = null;
				}
			}
		} catch (SocketException e) {
			return null;
		}

		return ip;
	}


    /**
     * Reads only the interface named eth0 and returns its last non-IPv6 address; returns null if
     * there is no eth0, it has no such address, or enumeration fails.
     */
    private String getLocalIP(){ 
        String ip = null; 
        try{ 
            Enumeration<NetworkInterface> e1 = NetworkInterface.getNetworkInterfaces(); 
            while(e1.hasMoreElements()){ 
                NetworkInterface ni = e1.nextElement(); 
                if(ni.getName().equals("eth0")){ 
                    Enumeration<InetAddress> e2 = ni.getInetAddresses(); 
                    while(e2.hasMoreElements()){ 
                        InetAddress ia = e2.nextElement(); 
                        if(ia instanceof Inet6Address) 
                            continue; 
                        ip = ia.getHostAddress(); 
                    } 
                    break;
                }
           }
        } catch(SocketException e){ 
           	e.printStackTrace(); 
            return null; 
        } 
          return ip;
    }
    /**
     * double lock
     */
    public static Logger get() {
        // The outer check avoids locking once the instance exists; the inner one, under the lock,
        // stops two threads that both saw null from building two Loggers, each with its own
        // Disruptor.
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance =  new Logger();
                }
            }
        }
        return instance;
    }

    private LogHeader getLogHeader() {
        return getLogHeader(null,null);
    }

    private LogHeader getLogHeader(String prefix,String vague) {
        LogHeader header = new LogHeader();
        try {
            String os = System.getProperties().getProperty("os.name");
            String ip = null;
            // Windows hosts use the resolved local host address; others rely on eth0, and a null
            // result is recorded as 0.0.0.0.
            if (os.startsWith("win") || os.startsWith("Win")) {
                ip = InetAddress.getLocalHost().getHostAddress();
            } else {
                ip = getLocalIP();
            }

            header.setIp(ip == null ? "0.0.0.0" : ip);

            // A fresh Throwable's stack starts inside Logger, so skipping Logger frames lands on
            // the code that called the logging method.
            StackTraceElement[] stack = new Throwable().getStackTrace();
            if (stack != null) {
                for (int i = 0; i < stack.length; i++) {
                    StackTraceElement s = stack[i];
                    if (!s.getClassName().equals(Logger.class.getName())) {
                        if(prefix==null){
                        	header.setClassName(s.getClassName());
                        	header.setLineNumber(s.getLineNumber());
                        	header.setMethodName(s.getMethodName());
                        	break;
                        }else if(s.getClassName().startsWith(prefix) && s.getClassName().indexOf(vague)>0){
                        	header.setClassName(s.getClassName());
                        	header.setLineNumber(s.getLineNumber());
                        	header.setMethodName(s.getMethodName());
                        	break;
                        }
                    }

                }
            }
            try {
                String path = null ;
                // The app name is the last segment of the deployment directory: a classpath root
                // of /srv/tomcat/webapps/shop/WEB-INF/classes/ becomes /srv/tomcat/webapps/shop
                // and gives shop.
                if(this.getClass().getClassLoader().getResource("")!=null){
                    path = this.getClass().getClassLoader().getResource("").getPath().replaceAll("/WEB-INF/classes/","");
                    int index = path.lastIndexOf("/");
                    header.setAppName(path.substring(index+1));
                }else{
                    // Without a classpath root, the path of this class's package is cut at /bin/;
                    // for example, /srv/app/bin/com/garsanix/log/ gives /srv/app and the name app.
                    path = this.getClass().getResource("").getPath();
                    int index = path.indexOf("/bin/");
                    path = path.substring(0,index);
                    index = path.lastIndexOf("/");
                    header.setAppName(path.substring(index+1));
                }
                header.setPath(path);

                // A sysname system property overrides whatever name the path gave.
                if(System.getProperty(SYS_NAME)!=null){
                    header.setAppName(System.getProperty(SYS_NAME, "Default"));
                }

            } catch (Exception e) {
                // Any failure in path handling, such as a path without /bin/, falls back to
                // Default and 未知 while keeping the IP and caller fields already set.
                header.setAppName("Default");
                header.setPath("未知");
            }
            return header;
        } catch (Exception e) {
        	// Earlier failures, such as the local host lookup, still return the header with
        	// whatever fields were filled.
        	e.printStackTrace();
            return header;
        }
    }

    public void log(LogLevel level, String module, LogBody body) {
    	log(level, module, null, body, null, null);
    }
    
    public void log(LogLevel level, String module, String appenderFileName, LogBody body, String prefix,String vague) {
    	// DEBUG never enters the queue and gets no header; it is printed to standard output only
    	// when the singleton's debugEnable is set, and then dropped.
    	if(LogLevel.DEBUG.equals(level)){
    		if(Logger.get().isDebugEnable()){
    			System.out.println(body.toString()==null?"":body.toString());
    		}
    		return;
    	}
    	LogInfo info = new LogInfo();
        // The header is built here on the calling thread because the stack walk must see the
        // caller's frames; only delivery happens on the consumer thread.
        info.setHeader(getLogHeader(prefix, vague));

        // Defaults: a null level becomes INFO, a null body an empty string, and a null module
        // DEFAULT, so handler lookup by module name gets a key.
        info.setLevel(level == null ? LogLevel.INFO : level);
        info.setContent(body == null ? "" : body.toString());
        info.setModuleName(module == null ? DEFAULT_MODULE : module);

        info.setAppenderFileName(appenderFileName);
        // Returns without waiting; when the ring buffer is full, onData diverts the record to a
        // file.
        producer.onData(info);
    }
    
    public void log(final ServerInvokeResult ret) {
        // Logs a server invocation result at INFO in the DEFAULT module, keeping the result object
        // alongside its string form in content.
        LogInfoExt info = new LogInfoExt();
        info.setHeader(getLogHeader());
        info.setLevel(LogLevel.INFO);
        info.setContent(ret.toString());
        info.setModuleName(DEFAULT_MODULE);
        info.setRet(ret);
        producer.onData(info);
    }

    public void error(String module, String appenderFileName, Exception e) {
        // The full stack trace is captured as text and stored in the body under the key exception.
        StringWriter sw = new StringWriter();
        PrintWriter w = new PrintWriter(sw);
        e.printStackTrace(w);
        log(LogLevel.ERROR, module, appenderFileName, LogBody.me().set("exception", sw.toString()),null,null);
    }

    public void error(Exception e) {
        error(null, null, e);
    }

    public void error(String module, LogBody body) {
    	log(LogLevel.ERROR, module, body);
    }

    public void error(String module, String appenderFileName, LogBody body) {
        log(LogLevel.ERROR, module, appenderFileName, body,null,null);
    }

    public void error(LogBody body) {
        log(LogLevel.ERROR, null, body);
    }

    public void info(String module, LogBody body) {
        log(LogLevel.INFO, module, body);
    }
    
    public void info(String module, LogBody body,String prefix,String vague) {
        log(LogLevel.INFO, module, null, body, prefix, vague);
    }
    
    public void info(LogBody body) {
        log(LogLevel.INFO, null, body);
    }
    
    public void info(String module, String appenderFileName, LogBody body) {
        log(LogLevel.INFO, module, appenderFileName, body, null, null);
    }
    
    public void debug(String msg) {
        // Goes through the DEBUG branch of log, so msg is printed only when debug output is
        // enabled and is never queued.
        log(LogLevel.DEBUG,null,LogBody.me().set("debug", msg));
    }
}
