/*
 * Stores the remote log center address that the event handler forwards records to.
 */
package com.garsanix.log;

import com.garsanix.remoting.Url;

public class LogHandler {
	public static void execute(int hour,Url centerUrl){
		Logger.centerUrl = centerUrl;
	}
}
