/*
 * Remote logging contract; the event handler calls it through an RPC stub at Logger.centerUrl.
 */
package com.garsanix.log;

public interface LogStandard {
	/** 对LogInfo的日志处理，不应该产生异常，尽量确保有记录即可 */
	void log(LogInfo vo);
}
