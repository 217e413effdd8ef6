/*
 * Consumes log records on the Disruptor's consumer thread. ERROR records are echoed to standard
 * output. Each record is then offered to the LogModuleHandler registered for its module name. If
 * no handler accepts it and Logger.centerUrl is set, the record is sent over RPC to a remote
 * LogStandard.
 */
package com.garsanix.log;

import com.garsanix.remoting.reflect.Rpc;
import com.garsanix.remoting.reflect.RpcException;
import com.garsanix.remoting.reflect.RpcRequest;
import com.garsanix.remoting.reflect.StubRequest;
import com.lmax.disruptor.EventHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 内部使用
 */
public class LogInfoEventHandler implements EventHandler<LogInfoEvent> {
    /**
     * Static and synchronized because registration runs on caller threads while onEvent reads on
     * the consumer thread; registering a module name again replaces its handler.
     */
    private final static Map<String, LogModuleHandler> LogModuleHandlerMap = Collections.synchronizedMap(new HashMap<String, LogModuleHandler>());

    public void setLogModuleHandler(String moduleName,LogModuleHandler handler){
    	LogModuleHandlerMap.put(moduleName, handler);
    }
    
    public void onEvent(LogInfoEvent event, long sequence, boolean endOfBatch) {
        try {
            LogInfo info = event.getValue();
            if (info.getLevel().equals(LogLevel.ERROR)) {
                System.out.println(info.getContent()==null?"":info.getContent());
            }
            LogModuleHandler logModuleHandler = LogModuleHandlerMap.get(info.getModuleName());
            boolean isSuccess = false;
            if(logModuleHandler!=null){
            	isSuccess = logModuleHandler.handler(info);
            }
            // A missing handler and a handler returning false both count as not handled.
            if(!isSuccess && Logger.centerUrl!=null){
            	RpcRequest r = new StubRequest(Logger.centerUrl);
            	// The call expects no result and has a 1000 ms connect timeout.
            	r.setWithOutResultMode();
                r.setConnectTimeOutMills(1000);
                LogStandard log = Rpc.stub(LogStandard.class, r);
                log.log(info);
            }
        } catch (Exception e) {
        	// Errors are printed and not rethrown, so they never reach the Disruptor and the
        	// consumer goes on to the next event.
        	e.printStackTrace();
           System.out.println("send log error:"+RpcException.getException(e));
        }
    }
}
