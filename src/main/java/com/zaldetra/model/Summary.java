/*
 * Accumulates the figures of one key: the counts of successful and failed calls, the minimum,
 * maximum and sum of their durations, and the line number, file number, thread ID and parent
 * folder of the fastest and the slowest call. addLine folds in one call at a time. The total and
 * the average are computed from the stored counts and sum when asked for. The static comparators
 * order summaries by average, count, maximum, minimum or sum, ascending for the names ending in A
 * and descending for those ending in D.
 */
package com.zaldetra.model;

import java.util.Comparator;

/**
 * The figures of one key (an API call, an SQL action or an escalation) within a group.
 */
public class Summary {
	private CharSequence group;
	private int successCount = 0;
	private int failCount = 0;
	/**
	 * The zero start values never count: the first addLine replaces them, since the total is still
	 * 0 then.
	 */
	private double minDuration = 0.0;
	private double maxDuration = 0.0;
	private double sumDuration = 0.0;
	private int minLineNumber;
	private int maxLineNumber;
	private int minFile;
	private int maxFile;
	/**
	 * Thread ID and parent folder of the fastest and the slowest call, from the same lines as the
	 * line and file numbers.
	 */
	private CharSequence minThreadID;
	private CharSequence maxThreadID;
	private CharSequence minParent;
	private CharSequence maxParent;

	public static Comparator<Summary> apiAVGExecutionA = new Comparator<Summary>() {
		@Override
		public int compare(Summary s1, Summary s2) {
			// Double.compare puts a NaN average, from a summary with no calls, after every number.
			return Double.compare(s1.getAvgDuration(), s2.getAvgDuration());
		}
	};

	public static Comparator<Summary> apiAVGExecutionD = new Comparator<Summary>() {
		@Override
		public int compare(Summary s1, Summary s2) {
			// The descending comparators swap the arguments of the ascending ones.
			return Double.compare(s2.getAvgDuration(), s1.getAvgDuration());
		}
	};

	public static Comparator<Summary> apiCountA = new Comparator<Summary>() {
		@Override
		public int compare(Summary s1, Summary s2) {
			return Integer.compare(s1.getTotalCount(), s2.getTotalCount());
		}
	};

	public static Comparator<Summary> apiCountD = new Comparator<Summary>() {
		@Override
		public int compare(Summary s1, Summary s2) {
			return Integer.compare(s2.getTotalCount(), s1.getTotalCount());
		}
	};

	public static Comparator<Summary> apiMAXExecutionA = new Comparator<Summary>() {
		@Override
		public int compare(Summary s1, Summary s2) {
			return Double.compare(s1.getMaxDuration(), s2.getMaxDuration());
		}
	};

	public static Comparator<Summary> apiMAXExecutionD = new Comparator<Summary>() {
		@Override
		public int compare(Summary s1, Summary s2) {
			return Double.compare(s2.getMaxDuration(), s1.getMaxDuration());
		}
	};

	public static Comparator<Summary> apiMINExecutionA = new Comparator<Summary>() {
		@Override
		public int compare(Summary s1, Summary s2) {
			return Double.compare(s1.getMinDuration(), s2.getMinDuration());
		}
	};

	public static Comparator<Summary> apiMINExecutionD = new Comparator<Summary>() {
		@Override
		public int compare(Summary s1, Summary s2) {
			return Double.compare(s2.getMinDuration(), s1.getMinDuration());
		}
	};

	public static Comparator<Summary> apiSUMExecutionA = new Comparator<Summary>() {
		@Override
		public int compare(Summary s1, Summary s2) {
			return Double.compare(s1.getSumDuration(), s2.getSumDuration());
		}
	};

	public static Comparator<Summary> apiSUMExecutionD = new Comparator<Summary>() {
		@Override
		public int compare(Summary s1, Summary s2) {
			return Double.compare(s2.getSumDuration(), s1.getSumDuration());
		}
	};

	public Summary(CharSequence group) {
		this.group = group;
	}

	/**
	 * Counts one call, successful or failed, and its duration. The first call seen sets both the
	 * fastest and the slowest.
	 */
	public void addLine(Line line) {
		double duration = line.getDurationF();
		// The test is strict, so on a tie the earlier call stays: durations 2, 1, 1 keep the
		// second call as the fastest.
		if (getTotalCount() == 0 || duration < minDuration) {
			minDuration = duration;
			minLineNumber = line.getLineNumber();
			minFile = line.getFileNumber();
			minThreadID = line.getTID();
			minParent = line.getParentFolder();
		}
		// Likewise the first of equal slowest calls is kept.
		if (getTotalCount() == 0 || duration > maxDuration) {
			maxDuration = duration;
			maxLineNumber = line.getLineNumber();
			maxFile = line.getFileNumber();
			maxThreadID = line.getTID();
			maxParent = line.getParentFolder();
		}
		if (line.isSuccess()) {
			successCount++;
		} else {
			failCount++;
		}
		// The sum includes failed calls as well as successful ones.
		sumDuration += duration;
	}

	public CharSequence getGroup() {
		return group;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public int getFailCount() {
		return failCount;
	}

	public int getTotalCount() {
		return successCount + failCount;
	}

	public double getMinDuration() {
		return minDuration;
	}

	public double getMaxDuration() {
		return maxDuration;
	}

	public double getSumDuration() {
		return sumDuration;
	}

	public double getAvgDuration() {
		// The sum over the total of both counts: 6.0 over 3 calls gives 2.0, and with no calls
		// 0.0/0 gives NaN.
		return sumDuration / getTotalCount();
	}

	public int getMinLineNumber() {
		return minLineNumber;
	}

	public int getMaxLineNumber() {
		return maxLineNumber;
	}

	public int getMinFile() {
		return minFile;
	}

	public int getMaxFile() {
		return maxFile;
	}

	public CharSequence getMinThreadID() {
		return minThreadID;
	}

	public CharSequence getMaxThreadID() {
		return maxThreadID;
	}

	public CharSequence getMinParent() {
		return minParent;
	}

	public CharSequence getMaxParent() {
		return maxParent;
	}
}
