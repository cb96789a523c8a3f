/*
 * Builds Summary objects from synthetic calls and checks the figures they aggregate. The figures
 * are counts, min, max, sum and average durations, and the thread, file and parent folder of the
 * extreme calls. The comparators must sort ascending, and their descending partners must give the
 * exact reverse.
 */
package com.zaldetra.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class SummaryTest {

	/**
	 * Duration is millis / 1000 s. The file number is 2 for odd line numbers and 1 for even ones,
	 * and the thread and parent names carry the line number.
	 */
	private static Line call(int lineNumber, long millis, boolean success) {
		Line line = new Line();
		line.setStartTime(0);
		line.setEndTime(millis);
		line.setSuccess(success);
		line.settID("T" + lineNumber);
		line.setStartFileNumber(lineNumber % 2 + 1);
		line.setParentFolder("f" + lineNumber);
		return line;
	}

	/**
	 * The second call (i == 1) is the only failed one.
	 */
	private static Summary summary(String group, long... millis) {
		Summary summary = new Summary(group);
		for (int i = 0; i < millis.length; i++) {
			summary.addLine(call(i + 1, millis[i], i != 1));
		}
		return summary;
	}

	@Test
	public void figuresCountFailedCallsToo() {
		// Durations are 2, 0.5 (failed) and 3.5 s. Min 0.5 s comes from call 2, so thread T2 and
		// file 2 % 2 + 1 = 1. Max 3.5 s comes from call 3, so parent f3 and file 2. The sum is 6
		// and the average 2, so the failed call is counted.
		Summary summary = summary("GE", 2000, 500, 3500);
		assertEquals(2, summary.getSuccessCount());
		assertEquals(1, summary.getFailCount());
		assertEquals(3, summary.getTotalCount());
		assertEquals(0.5, summary.getMinDuration(), 0);
		assertEquals(3.5, summary.getMaxDuration(), 0);
		assertEquals(6.0, summary.getSumDuration(), 0);
		assertEquals(2.0, summary.getAvgDuration(), 0);
		assertEquals("T2", summary.getMinThreadID());
		assertEquals(1, summary.getMinFile());
		assertEquals("f3", summary.getMaxParent());
		assertEquals(2, summary.getMaxFile());
	}

	@Test
	public void comparatorsSortAscendingAndDescending() {
		// a has four 1 s calls (avg 1, count 4, max 1, min 1, sum 4). b has 0.1 and 9 s (avg 4.55,
		// count 2, max 9, min 0.1, sum 9.1). c has three 4 s calls (avg 4, count 3, max 4, min 4,
		// sum 12). Ascending by average this gives acb.
		Summary a = summary("a", 1000, 1000, 1000, 1000);
		Summary b = summary("b", 100, 9000);
		Summary c = summary("c", 4000, 4000, 4000);
		// {A, D}: the order that A sorts to
		Object[][] cases = { { Summary.apiAVGExecutionA, Summary.apiAVGExecutionD, "acb" },
				{ Summary.apiCountA, Summary.apiCountD, "bca" },
				{ Summary.apiMAXExecutionA, Summary.apiMAXExecutionD, "acb" },
				{ Summary.apiMINExecutionA, Summary.apiMINExecutionD, "bac" },
				{ Summary.apiSUMExecutionA, Summary.apiSUMExecutionD, "abc" } };
		for (Object[] sortCase : cases) {
			// Each case starts from the same list c, a, b. No two groups tie on any figure, so the
			// descending comparator must give exactly the reversed order.
			List<Summary> list = new ArrayList<>(Arrays.asList(c, a, b));
			Collections.sort(list, (Comparator<Summary>) sortCase[0]);
			String order = "" + list.get(0).getGroup() + list.get(1).getGroup() + list.get(2).getGroup();
			assertEquals(sortCase[2], order);
			Collections.sort(list, (Comparator<Summary>) sortCase[1]);
			assertEquals(new StringBuilder(order).reverse().toString(),
					"" + list.get(0).getGroup() + list.get(1).getGroup() + list.get(2).getGroup());
		}
	}
}
