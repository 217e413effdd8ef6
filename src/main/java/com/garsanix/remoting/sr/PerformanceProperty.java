package com.garsanix.remoting.sr;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicLong;

public class PerformanceProperty implements Serializable {
	/** 用户统计全局使用 **/
	private static final long serialVersionUID = 1L;
	private AtomicLong count0To05;// 记录0～0.5运行次数
	private AtomicLong count05To1;
	private AtomicLong count1To15;
	private AtomicLong count15To2;
	private AtomicLong count2To25;
	private AtomicLong count25To3;
	private AtomicLong count3To5;
	private AtomicLong count5OrMore;

	private AtomicLong successCount = new AtomicLong();// 成功调用次数
	private AtomicLong failCount;// 失败调用次数

	private long start;// 统计的开始时间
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

	public AtomicLong getA1() {
		return count0To05;
	}

	public void setA1(AtomicLong count0To05) {
		this.count0To05 = count0To05;
	}

	public AtomicLong getA2() {
		return count05To1;
	}

	public void setA2(AtomicLong count05To1) {
		this.count05To1 = count05To1;
	}

	public AtomicLong getA3() {
		return count1To15;
	}

	public void setA3(AtomicLong count1To15) {
		this.count1To15 = count1To15;
	}

	public AtomicLong getA4() {
		return count15To2;
	}

	public void setA4(AtomicLong count15To2) {
		this.count15To2 = count15To2;
	}

	public AtomicLong getA5() {
		return count2To25;
	}

	public void setA5(AtomicLong count2To25) {
		this.count2To25 = count2To25;
	}

	public AtomicLong getA6() {
		return count25To3;
	}

	public void setA6(AtomicLong count25To3) {
		this.count25To3 = count25To3;
	}

	public AtomicLong getA7() {
		return count3To5;
	}

	public void setA7(AtomicLong count3To5) {
		this.count3To5 = count3To5;
	}

	public AtomicLong getA8() {
		return count5OrMore;
	}

	public void setA8(AtomicLong count5OrMore) {
		this.count5OrMore = count5OrMore;
	}

	public AtomicLong getA() {
		return successCount;
	}

	public void setA(AtomicLong successCount) {
		this.successCount = successCount;
	}

	public AtomicLong getA0() {
		return failCount;
	}

	public void setA0(AtomicLong failCount) {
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
		long successTotal = getA().get();
		if (successTotal == 0) {
			return "";
		}
		long count0To05 = getA1().get();
		long count05To1 = getA2().get();
		long count1To15 = getA3().get();
		long count15To2 = getA4().get();
		long count2To25 = getA5().get();
		long count25To3 = getA6().get();
		long count3To5 = getA7().get();
		long count5OrMore = getA8().get();

		StringBuffer sb = new StringBuffer();
		DecimalFormat df = new DecimalFormat("##.00");
		sb.append("[").append(new Timestamp(start)).append("-")
				.append(new Timestamp(end)).append("]");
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
		sb.append("[总失败]").append(getA0().get()).append("次").append(",")
				.append("[总成功]").append(successTotal).append("次");

		return sb.toString();
	}

}
