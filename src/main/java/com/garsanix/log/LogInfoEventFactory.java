/*
 * Supplies the Disruptor with an empty LogInfoEvent for each ring buffer slot.
 */
package com.garsanix.log;

import com.lmax.disruptor.EventFactory;

/**
 * 内部使用
 */
public class LogInfoEventFactory implements EventFactory<LogInfoEvent> {
    public LogInfoEvent newInstance() {
        return new LogInfoEvent();
    }
}
