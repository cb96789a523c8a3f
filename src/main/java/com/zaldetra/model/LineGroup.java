/*
 * Collects log lines that share one group value, files them into Summary objects keyed by each
 * line's API name, SQL action or escalation name, and renders those summaries as a fixed-width
 * text table. Callers feed lines through addLine, then call process once with a sort key and a
 * column list. process sorts the summaries and writes one text row per summary, plus a WebRow in
 * web mode. It then adds a dashed separator and a totals row, and stores the text in output. The
 * totals gathered during process feed getSortExecution, which the static apiSort comparator uses
 * to order whole groups, so every group must be processed before groups are sorted.
 */
package com.zaldetra.model;

import com.zaldetra.ARLogAnalyzer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LineGroup {
	private List<WebRow> webRowList = new ArrayList<>();

	/**
	 * Holds the key of the latest line with a recognised type and is not cleared between calls, so
	 * a line whose type is none of API, SQL or ESCL is filed under the previous line's key; the
	 * error message appears only while no key has been set.
	 */
	private CharSequence group = null;
	private CharSequence groupValue;
	private CharSequence output;
	private String sort;

	/**
	 * Filled only by the totals loop in process, so it carries just the count, fail and SUM time
	 * values.
	 */
	private WebRow summaryRow = new WebRow();

	private double sumDuration = 0.0;
	private double maxAverage = 0.0;
	/**
	 * -1 marks "not yet set", so the first summary's minimum and maximum are taken unconditionally
	 * in process.
	 */
	private double minDuration = -1.0;
	private double maxDuration = -1.0;

	private int totalSuccess = 0;
	private int totalFail = 0;
	private int total = 0;

	/**
	 * TreeMap orders summaries by key, so keys must be mutually comparable, such as Strings;
	 * summaryList then starts in key order, and because Collections.sort is stable, summaries with
	 * equal sort values stay in that order.
	 */
	private Map<CharSequence, Summary> summaryMap = new TreeMap<>();
	private List<Summary> summaryList = new ArrayList<>();

	/**
	 * A null value becomes "" so that equals and String.format never receive null.
	 */
	public LineGroup(CharSequence groupValue) {
		
		if (groupValue != null) {
			this.groupValue = groupValue;
		} else {
			this.groupValue = "";
		}
		

	}

	public void addLine(Line line) {
		// Counted before the key check, so lines that end up unfiled still raise the COUNT value
		// used by getSortExecution.
		total++;
		if (line.getType().equals("API")) {
			this.group = line.getApi();
		} else if (line.getType().equals("SQL")) {
			this.group = line.getSqlAction();
		} else if (line.getType().equals("ESCL")) {
			this.group = line.getEscName();
		}

		if (this.group != null) {
			Summary summary;
			if (summaryMap.containsKey(this.group)) {
				summary = summaryMap.get(this.group);
			} else {
				summary = new Summary(this.group);
				summaryMap.put(this.group, summary);
			}
			summary.addLine(line);
		} else {
			System.out.println(
					"Error processing line for grouping: " + line.getFileName() + " " + line.getLineNumber());
		}
	}

	public CharSequence getGroupValue() {
		return this.groupValue;
	}

	/**
	 * Call once: a second call would add every summary to summaryList again and add them to the
	 * running totals a second time. A null sort throws NullPointerException at the switch, and an
	 * unrecognised sort leaves the summaries in key order.
	 */
	public void process(String sort, List<Column> columnList, boolean invert) {
		this.sort = sort;
		this.summaryList.addAll(summaryMap.values());
		switch (sort) {
		case "AVG":
			if (invert) {
				Collections.sort(summaryList, Summary.apiAVGExecutionA);
			} else {
				Collections.sort(summaryList, Summary.apiAVGExecutionD);
			}
			break;
		case "COUNT":
			if (invert) {
				Collections.sort(summaryList, Summary.apiCountA);
			} else {
				Collections.sort(summaryList, Summary.apiCountD);
			}
			break;
		case "MAX":
			if (invert) {
				Collections.sort(summaryList, Summary.apiMAXExecutionA);
			} else {
				Collections.sort(summaryList, Summary.apiMAXExecutionD);
			}
			break;
		case "MIN":
			if (invert) {
				Collections.sort(summaryList, Summary.apiMINExecutionA);
			} else {
				Collections.sort(summaryList, Summary.apiMINExecutionD);
			}
			break;
		case "SUM":
			if (invert) {
				Collections.sort(summaryList, Summary.apiSUMExecutionA);
			} else {
				Collections.sort(summaryList, Summary.apiSUMExecutionD);
			}
			break;

		}

		StringBuffer sb = new StringBuffer();
		// Only the first row of the group shows the group value
		boolean first = true;
		for (Summary summary : summaryList) {
			WebRow wr = new WebRow();
			for (Column column : columnList) {
				switch (column.getName()) {
				case "Form":
				case "Client":
				case "Client IP":
				case "User":
				case "Queue":
				case "Table":
				case "Pool":
					// The flag is shared by all rows, so only the first group-value column of the
					// first summary row prints the value and sets it on that row's WebRow; every
					// later cell prints blank padding of the same width.
					if (first) {
						sb.append(String.format(column.getFormat(), this.groupValue));
						wr.setGroupValue(this.groupValue);
						first = false;
					}
					else {
						sb.append(String.format(column.getFormat(), ""));
					}
					break;
				case "API":
				case "SQL":
				case "Escalation":
					// Every column except the group-value ones is preceded by a single space that
					// separates it from the previous column.
					sb.append(" " + String.format(column.getFormat(), summary.getGroup()));
					wr.setGroup(summary.getGroup());
					break;
				case "OK":
					sb.append(" " + String.format(column.getFormat(), summary.getSuccessCount()));
					wr.setSuccessCount(summary.getSuccessCount());
					break;
				case "Fail":
					// A zero count is shown as blank rather than "0" (0 gives "", 3 gives "3"),
					// and the WebRow receives the same string.
					String failCount = (summary.getFailCount() > 0) ? String.valueOf(summary.getFailCount()) : "";
					sb.append(" " + String.format(column.getFormat(), failCount));
					wr.setFailCount(failCount);
					break;
				case "Count":
				case "Total":
					sb.append(" " + String.format(column.getFormat(), summary.getTotalCount()));
					wr.setTotalCount(summary.getTotalCount());
					break;
				case "MIN Time":
					sb.append(
							" " + String.format(column.getFormat(), ARLogAnalyzer.formatSecondsHMS(summary.getMinDuration())));
					wr.setMinTime(ARLogAnalyzer.formatSecondsHMS(summary.getMinDuration()));
					break;
				// Thread, file and parent are copied along with the line because WebRow.getMinName
				// needs all four to build its link.
				case "MIN Line":
					sb.append(" " + String.format(column.getFormat(), summary.getMinLineNumber()));
					wr.setMinLine(summary.getMinLineNumber());
					wr.setMinThread(summary.getMinThreadID());
					wr.setMinFile(summary.getMinFile());
					wr.setMinParent(summary.getMinParent());
					break;
				case "MIN File":
					sb.append(" " + String.format(column.getFormat(), summary.getMinFile()));
					wr.setMinFile(summary.getMinFile());
					break;
				case "MAX Time":
					sb.append(
							" " + String.format(column.getFormat(), ARLogAnalyzer.formatSecondsHMS(summary.getMaxDuration())));
					wr.setMaxTime(ARLogAnalyzer.formatSecondsHMS(summary.getMaxDuration()));
					break;
				case "MAX Line":
					sb.append(" " + String.format(column.getFormat(), summary.getMaxLineNumber()));
					wr.setMaxLine(summary.getMaxLineNumber());
					wr.setMaxThread(summary.getMaxThreadID());
					wr.setMaxFile(summary.getMaxFile());
					wr.setMaxParent(summary.getMaxParent());
					break;
				case "MAX File":
					sb.append(" " + String.format(column.getFormat(), summary.getMaxFile()));
					wr.setMaxFile(summary.getMaxFile());
					break;
				case "AVG Time":
					sb.append(
							" " + String.format(column.getFormat(), ARLogAnalyzer.formatSecondsHMS(summary.getAvgDuration())));
					wr.setAvgTime(ARLogAnalyzer.formatSecondsHMS(summary.getAvgDuration()));
					break;
				case "SUM Time":
					sb.append(
							" " + String.format(column.getFormat(), ARLogAnalyzer.formatSecondsHMS(summary.getSumDuration())));
					wr.setSumTime(ARLogAnalyzer.formatSecondsHMS(summary.getSumDuration()));
					break;				
				}
			}

			// The WebRow is built for every summary but is kept only in web mode.
			if (ARLogAnalyzer.isWeb()) {
				webRowList.add(wr);
			}
			sb.append(System.lineSeparator());
			totalSuccess += summary.getSuccessCount();
			totalFail += summary.getFailCount();
			sumDuration += summary.getSumDuration();
			if (summary.getAvgDuration() > maxAverage) {
				maxAverage = summary.getAvgDuration();
			}
			// For example, summaries with minimums of 0.5 and then 0.2 leave minDuration at 0.2; a
			// group with no summaries keeps it at -1.
			if (minDuration == -1 || summary.getMinDuration() < minDuration) {
				minDuration = summary.getMinDuration();
			}
			if (maxDuration == -1 || summary.getMaxDuration() > maxDuration) {
				maxDuration = summary.getMaxDuration();
			}
		}
		// Separator row: count and SUM columns get runLength dashes, and the others get blank
		// padding. Only the first padded column has no leading space, which keeps the columns
		// aligned with the data rows.
		first = true;
		for (Column column : columnList) {
			switch (column.getName()) {
			case "OK":
			case "Fail":
			case "Count":
			case "Total":
			case "SUM Time":
				sb.append(" " + String.join("", Collections.nCopies(column.getRunLength(), "-")));
				break;
			default:
				if (!first) {
					sb.append(" ");
				}
				else {
					first = false;
				}
				sb.append(String.format(column.getFormat(), ""));
			}
		}

		sb.append(System.lineSeparator());
		// Totals row; Count and Total show the sum of the per-summary success and fail counts, not
		// the total field.
		first = true;
		for (Column column : columnList) {
			switch (column.getName()) {
			case "OK":
				sb.append(" " + String.format(column.getFormat(), totalSuccess));
				this.summaryRow.setSuccessCount(totalSuccess);
				break;
			case "Fail":
				String failCount = (totalFail > 0) ? String.valueOf(totalFail) : "";
				sb.append(" " + String.format(column.getFormat(), failCount));
				this.summaryRow.setFailCount(failCount);
				break;
			case "Count":
			case "Total":
				sb.append(" " + String.format(column.getFormat(), totalSuccess + totalFail));
				this.summaryRow.setTotalCount(totalSuccess + totalFail);
				break;
			case "SUM Time":
				sb.append(" " + String.format(column.getFormat(), ARLogAnalyzer.formatSecondsHMS(sumDuration)));
				this.summaryRow.setSumTime(ARLogAnalyzer.formatSecondsHMS(sumDuration));
				break;			
			default:
				if (!first) {
					sb.append(" ");
				}
				else {
					first = false;
				}
				sb.append(String.format(column.getFormat(), ""));
				break;
			}
		}
		
		sb.append(System.lineSeparator());
		this.output = sb.toString();
		
	}

	public List<WebRow> getWebRowList() {
		return webRowList;
	}

	public WebRow getSummaryRow() {
		return summaryRow;
	}
	public double getSumDuration() {
		return sumDuration;
	}

	public int getTotalSuccess() {
		return totalSuccess;
	}

	public int getTotalFail() {
		return totalFail;
	}
	
	/**
	 * Gives one number per group for the chosen sort key: the largest summary average, the number
	 * of lines added, the group-wide maximum or minimum, or the total duration. An unrecognised
	 * key gives 0, and a group that has not been processed throws NullPointerException because
	 * sort is null.
	 */
	public double getSortExecution() {
		double out =0.0;
		switch ( this.sort ) {
		case "AVG":
			out = maxAverage;
			break;
		case "COUNT":
			out = total;
			break;
		case "MAX":
			out = maxDuration;
			break;
		case "MIN":
			out = minDuration;
			break;
		case "SUM":
			out = sumDuration;
			break;
			
		}
		
		return out;
	}

	/**
	 * Compares only groupValue; the argument must be a LineGroup, otherwise the cast throws
	 * ClassCastException.
	 */
	@Override
	public boolean equals(Object o) {
		LineGroup compareTo = (LineGroup) o;
		if (groupValue.equals(compareTo.getGroupValue())) {
			return true;
		}
		return false;

	}

	/**
	 * Sorts in descending order of getSortExecution, so a group scoring 5.0 comes before one
	 * scoring 2.0.
	 */
	public static Comparator<LineGroup> apiSort = new Comparator<LineGroup>() {

		@Override
		public int compare(LineGroup l1, LineGroup l2) {
			return Double.compare(l2.getSortExecution(),  l1.getSortExecution() );
		}
	};

	public CharSequence getOutput() {
		return output;
	}

}
