/*
 * Prints a fixed RPC build banner to standard output and stores the same build string in the
 * system property _Version_Rpc.
 */
package com.garsanix.remoting;

/**
 * version
 */
public class Version {
	public static void print(){
		System.out.println("/**********RPC版本信息*************/");
		System.out.println("core-rpc-2.0[Build 2015.06.11]");
		System.out.println("/****************************************/");
		System.setProperty("_Version_Rpc", "core-rpc-2.0[Build 2015.06.11]");
	}
}
