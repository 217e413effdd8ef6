/*
 * Slot object that the Disruptor preallocates and reuses; each publish overwrites its LogInfo.
 */
package com.garsanix.log;

/**
 * 内部使用
 */
public class LogInfoEvent {

    private LogInfo value;

    public LogInfo getValue() {
        return value;
    }

    public void setValue(LogInfo value) {
        this.value = value;
    }
}
