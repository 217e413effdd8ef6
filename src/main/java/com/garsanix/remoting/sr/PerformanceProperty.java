/*
 * Collects statistics on server calls: counts of successful calls in eight duration buckets, a
 * success total and a failure total, and a start/end window. The counters are AtomicLong, so
 * several threads can update them. toString turns the counters into a one-line breakdown with the
 * share of each bucket.
 */
package com.garsanix.remoting.sr;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicLong;

public class PerformanceProperty implements Serializable {
	/** 用户统计全局使用 **/
	private static final long serialVersionUID = 1L;
	/**
	 * The range each bucket covers is given by the label toString prints for it, running from 0 up
	 * to 5 seconds and above.
	 */
	private AtomicLong count0To05;// 记录0～0.5运行次数
	private AtomicLong count05To1;
	private AtomicLong count1To15;
	private AtomicLong count15To2;
	private AtomicLong count2To25;
	private AtomicLong count25To3;
	private AtomicLong count3To5;
	private AtomicLong count5OrMore;

	/**
	 * The denominator for every percentage toString prints.
	 */
	private AtomicLong successCount = new AtomicLong();// 成功调用次数
	private AtomicLong failCount;// 失败调用次数

	/**
	 * Set to the current time in the constructor.
	 */
	private long start;// 统计的开始时间
	/**
	 * Stays 0 until setEnd is called, so toString prints the epoch as the end until then.
	 */
	private long end; // 统计的结束时间

	public PerformanceProperty() {
		super();
		this.failCount = new AtomicLong();
		this.count0To05 = new AtomicLong();
		this.count05To1 = new AtomicLong();
		this.count1To15 = new AtomicLong();
		this.count15To2 = new AtomicLong();
		this.count2To25 = new AtomicLong();
		this.count25To3 = new AtomicLong();
		this.count3To5 = new AtomicLong();
		this.count5OrMore = new AtomicLong();

		this.start = System.currentTimeMillis();
	}

	public AtomicLong getCount0To05() {
		return count0To05;
	}

	/**
	 * Each setter replaces the whole counter object, so any caller still holding the old
	 * AtomicLong from a getter keeps updating an object that is no longer read.
	 */
	public void setCount0To05(AtomicLong count0To05) {
		this.count0To05 = count0To05;
	}

	public AtomicLong getCount05To1() {
		return count05To1;
	}

	public void setCount05To1(AtomicLong count05To1) {
		this.count05To1 = count05To1;
	}

	public AtomicLong getCount1To15() {
		return count1To15;
	}

	public void setCount1To15(AtomicLong count1To15) {
		this.count1To15 = count1To15;
	}

	public AtomicLong getCount15To2() {
		return count15To2;
	}

	public void setCount15To2(AtomicLong count15To2) {
		this.count15To2 = count15To2;
	}

	public AtomicLong getCount2To25() {
		return count2To25;
	}

	public void setCount2To25(AtomicLong count2To25) {
		this.count2To25 = count2To25;
	}

	public AtomicLong getCount25To3() {
		return count25To3;
	}

	public void setCount25To3(AtomicLong count25To3) {
		this.count25To3 = count25To3;
	}

	public AtomicLong getCount3To5() {
		return count3To5;
	}

	public void setCount3To5(AtomicLong count3To5) {
		this.count3To5 = count3To5;
	}

	public AtomicLong getCount5OrMore() {
		return count5OrMore;
	}

	public void setCount5OrMore(AtomicLong count5OrMore) {
		this.count5OrMore = count5OrMore;
	}

	public AtomicLong getSuccessCount() {
		return successCount;
	}

	public void setSuccessCount(AtomicLong successCount) {
		this.successCount = successCount;
	}

	public AtomicLong getFailCount() {
		return failCount;
	}

	public void setFailCount(AtomicLong failCount) {
		this.failCount = failCount;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	@Override
	public String toString() {
		long successTotal = getSuccessCount().get();
		// With no successes the result is an empty string even when there are failures, so no
		// percentage is ever computed over a zero total.
		if (successTotal == 0) {
			return "";
		}
		// The counters are read one by one, not as a single atomic snapshot. Under concurrent
		// updates the buckets may not add up to successTotal.
		long count0To05 = getCount0To05().get();
		long count05To1 = getCount05To1().get();
		long count1To15 = getCount1To15().get();
		long count15To2 = getCount15To2().get();
		long count2To25 = getCount2To25().get();
		long count25To3 = getCount25To3().get();
		long count3To5 = getCount3To5().get();
		long count5OrMore = getCount5OrMore().get();

		StringBuffer sb = new StringBuffer();
		// Two fixed decimals and no required integer digit. For example, 0.5 formats as ".50" and
		// 100 as "100.00".
		DecimalFormat df = new DecimalFormat("##.00");
		sb.append("[").append(new Timestamp(start)).append("-")
				.append(new Timestamp(end)).append("]");
		// Buckets with a zero count are left out, and each bucket that is printed ends with a
		// comma.
		if (count0To05 > 0) {
			sb.append("[0~0.5秒]").append(count0To05).append("次")
					.append("(")
					.append(df.format((count0To05 * 1.0 / successTotal) * 1.0 * 100))
					.append("%)").append(",");
		}
		if (count05To1 > 0) {
			sb.append("[0.5~1秒]").append(count05To1).append("次")
					.append("(")
					.append(df.format((count05To1 * 1.0 / successTotal) * 1.0 * 100))
					.append("%)").append(",");
		}
		if (count1To15 > 0) {
			sb.append("[1~1.5秒]").append(count1To15).append("次")
					.append("(")
					.append(df.format((count1To15 * 1.0 / successTotal) * 1.0 * 100))
					.append("%)").append(",");
		}
		if (count15To2 > 0) {
			sb.append("[1.5~2秒]").append(count15To2).append("次")
					.append("(")
					.append(df.format((count15To2 * 1.0 / successTotal) * 1.0 * 100))
					.append("%)").append(",");
		}
		if (count2To25 > 0) {
			sb.append("[2~2.5秒]").append(count2To25).append("次")
					.append("(")
					.append(df.format((count2To25 * 1.0 / successTotal) * 1.0 * 100))
					.append("%)").append(",");
		}
		if (count25To3 > 0) {
			sb.append("[2.5~3秒]").append(count25To3).append("次")
					.append("(")
					.append(df.format((count25To3 * 1.0 / successTotal) * 1.0 * 100))
					.append("%)").append(",");
		}
		if (count3To5 > 0) {
			sb.append("[3~5秒]").append(count3To5).append("次")
					.append("(")
					.append(df.format((count3To5 * 1.0 / successTotal) * 1.0 * 100))
					.append("%)").append(",");
		}
		if (count5OrMore > 0) {
			sb.append("[5秒以上]").append(count5OrMore).append("次").append("(")
					.append(df.format((count5OrMore * 1.0 / successTotal) * 1.0 * 100)).append("%)")
					.append(",");
		}
		// The failure and success totals are always appended last, whichever buckets were printed.
		sb.append("[总失败]").append(getFailCount().get()).append("次").append(",")
				.append("[总成功]").append(successTotal).append("次");

		return sb.toString();
	}

}
