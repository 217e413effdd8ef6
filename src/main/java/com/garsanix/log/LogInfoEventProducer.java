/*
 * Puts each LogInfo into the Disruptor ring buffer without blocking the logging thread. When the
 * buffer is full, the record is written to a daily file instead.
 */
package com.garsanix.log;

import com.lmax.disruptor.InsufficientCapacityException;
import com.lmax.disruptor.RingBuffer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * 内部使用
 */
public class LogInfoEventProducer {
    private final RingBuffer<LogInfoEvent> ringBuffer;
    private static final DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyyMMdd");
    public LogInfoEventProducer(RingBuffer<LogInfoEvent> ringBuffer) {
        this.ringBuffer = ringBuffer;
    }

    public void onData(LogInfo info) {

        try {
            // tryNext throws InsufficientCapacityException instead of waiting when no slot is
            // free, which leads to the file fallback.
            long sequence = ringBuffer.tryNext(); //这里做个优化，防止环形队列爆仓的情况
            LogInfoEvent event = ringBuffer.getPreallocated(sequence);
            event.setValue(info);
            // Every claimed sequence must be published, or the consumer stalls at it.
            ringBuffer.publish(sequence);
        } catch (InsufficientCapacityException e) {
            // The file name is today's date in yyyyMMdd form plus .log.
            FileLogOper.write(LocalDate.now().format(df)+".log",info);
        }
    }
}
