/*
 * Describes one remote method call on top of RpcRequest. The constructor fixes the interface,
 * method name and return type, and add appends a parameter type and value together.
 */
package com.garsanix.remoting.reflect;

import com.garsanix.remoting.Url;

import java.util.ArrayList;
import java.util.List;

public class InvokeRequest extends RpcRequest {
	private String methodName;
	private List<Class<?>> paramType;
	private Class<?> returnType;
	private List<Object> args;	
	public String getMethodName() {
		return this.methodName;
	}
	public Class<?> getReturnType() {
		return this.returnType;
	}
	public InvokeRequest(Url url,String remoteinterface,String methodName,Class<?> returnType){
		super(url);
		super.setRemoteInterface(remoteinterface);
		this.methodName=methodName;
		this.returnType=returnType;
		paramType=new ArrayList<Class<?>>(3);
		args=new ArrayList<Object>(3);		
	}
	/**
	 * Returns this for chaining, e.g. add(int.class,5).add(String.class,"a") yields types [int,
	 * String] and args [5, "a"], aligned by index.
	 */
	public InvokeRequest add(Class<?> paramType,Object paramValue){
		this.paramType.add(paramType);
		this.args.add(paramValue);
		return this;
	}
	public Class<?>[] getParamType(){
		return paramType.toArray(new Class<?>[paramType.size()]);
	}
	public Object[] getArgs(){
		return args.toArray(new Object[args.size()]);
	}	
}
