/*
 * Base listener with empty hooks that RemoteImplInvocationHandler calls before sending and after
 * finishing each call.
 */
package com.garsanix.remoting.reflect;

/**
 * 远程调用监听器
 * 
 *
 */
public abstract class ClientInvokeListener  {
    // 内容准备发送请求
    public void onInvokeBefore(Request request) {
    }
    public void onInvokeFinish(Request request,Response resp) {
    }
}
