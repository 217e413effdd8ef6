/*
 * Callback contract that receives one LogInfo record through exec.
 */
package com.garsanix.log;

public interface LogDeal {
	void exec(LogInfo vo);
}
