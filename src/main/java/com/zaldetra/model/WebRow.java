/*
 * Mutable holder for one row of the web report: whoever builds it sets only the fields its columns
 * need, and the rest keep their defaults of null, 0 or false. LineGroup fills just the summary
 * fields, which are the group, the counts, the preformatted times, and the line, file, thread and
 * parent of the minimum and maximum entries. Most members are plain accessors. A few derive
 * values: a colon-free trace ID, success as text, a fallback trace identifier, and relative links
 * to the log text pages for the minimum and maximum entries.
 */
package com.zaldetra.model;

public class WebRow {
	private CharSequence group;
	private CharSequence groupValue;
	private int successCount;
	/**
	 * Kept as text so that a zero count can be shown as blank, which is how LineGroup sets it.
	 */
	private CharSequence failCount;
	private int totalCount;
	/**
	 * The time fields hold already formatted strings, not numbers, so they cannot be compared or
	 * summed here.
	 */
	private CharSequence minTime;
	/**
	 * Together with minFile, minPage, minParent and minThread, this locates the line behind the
	 * minimum duration and feeds getMinName.
	 */
	private int minLine;
	private CharSequence maxTime;
	private int maxLine;
	private CharSequence avgTime;
	private CharSequence sumTime;
	private CharSequence runtime;
	private CharSequence startTime;
	private CharSequence user;
	private CharSequence sqlAction;
	private CharSequence form;
	private CharSequence queue;
	private CharSequence table;
	private CharSequence escName;
	private CharSequence api;
	private CharSequence trID;
	private CharSequence qTime;
	private int lineNumber;
	private CharSequence error;
	/**
	 * Defaults to false; getSuccess returns it as the text "true" or "false".
	 */
	private boolean success;
	private int minFile;
	private int maxFile;
	private CharSequence endTime;
	private CharSequence detail;
	private CharSequence rpcID;
	private CharSequence timestamp;
	private CharSequence type;
	private CharSequence threadID;
	private CharSequence color;
	/**
	 * Used in the link file names; LineGroup never sets minPage or maxPage, so the links it yields
	 * point to page 0 unless other code sets them.
	 */
	private int page;
	private int maxPage;
	private int minPage;
	private CharSequence parentFolder;
	private CharSequence maxParent;
	private CharSequence minParent;
	private CharSequence maxThread;
	private CharSequence minThread;
	private CharSequence busyPercent;
	private CharSequence pool;
	private CharSequence qCount;
	private boolean change;
	public CharSequence getBusyPercent() {
		return busyPercent;
	}
	public void setBusyPercent(CharSequence busyPercent) {
		this.busyPercent = busyPercent;
	}
	public CharSequence getqCount() {
		return qCount;
	}
	public void setqCount(CharSequence qCount) {
		this.qCount = qCount;
	}
	public CharSequence getApi() {
		return api;
	}
	public void setApi(CharSequence api) {
		this.api = api;
	}
	public CharSequence getEscName() {
		return escName;
	}
	public void setEscName(CharSequence escName) {
		this.escName = escName;
	}
	public CharSequence getForm() {
		return form;
	}
	public void setForm(CharSequence form) {
		this.form = form;
	}
	public CharSequence getPool() {
		return pool;
	}
	public void setPool(CharSequence pool) {
		this.pool = pool;
	}
	public CharSequence getQueue() {
		return queue;
	}
	public void setQueue(CharSequence queue) {
		this.queue = queue;
	}
	public CharSequence getRuntime() {
		return runtime;
	}
	public void setRuntime(CharSequence runtime) {
		this.runtime = runtime;
	}
	public CharSequence getStartTime() {
		return startTime;
	}
	public void setStartTime(CharSequence startTime) {
		this.startTime = startTime;
	}
	public CharSequence getSqlAction() {
		return sqlAction;
	}
	public void setSqlAction(CharSequence sqlAction) {
		this.sqlAction = sqlAction;
	}
	public CharSequence getTable() {
		return table;
	}
	public void setTable(CharSequence table) {
		this.table = table;
	}
	public CharSequence getTrID() {
		return trID;
	}
	
	/**
	 * Replaces every colon with a hyphen, so "a:b:c" becomes "a-b-c"; throws NullPointerException
	 * while trID is unset.
	 */
	public CharSequence getTrIDW() {
		
		return trID.toString().replace(":", "-");
	}
	public void setTrID(CharSequence trID) {
		this.trID = trID;
	}
	public int getLineNumber() {
		return lineNumber;
	}
	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}
	public CharSequence getError() {
		return error;
	}
	public void setError(CharSequence error) {
		this.error = error;
	}
	public String getSuccess() {
		return String.valueOf(success);
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public CharSequence getqTime() {
		return qTime;
	}
	public void setqTime(CharSequence qTime) {
		this.qTime = qTime;
	}
	public CharSequence getAvgTime() {
		return avgTime;
	}
	public void setAvgTime(CharSequence avgTime) {
		this.avgTime = avgTime;
	}
	public CharSequence getGroup() {
		return group;
	}
	public void setGroup(CharSequence group) {
		this.group = group;
	}
	public CharSequence getGroupValue() {
		return groupValue;
	}
	public void setGroupValue(CharSequence groupValue) {
		this.groupValue = groupValue;
	}

	public CharSequence getMaxTime() {
		return maxTime;
	}
	public void setMaxTime(CharSequence maxTime) {
		this.maxTime = maxTime;
	}
	public CharSequence getMinTime() {
		return minTime;
	}
	public void setMinTime(CharSequence minTime) {
		this.minTime = minTime;
	}
	public CharSequence getSumTime() {
		return sumTime;
	}
	public void setSumTime(CharSequence sumTime) {
		this.sumTime = sumTime;
	}
	public CharSequence getFailCount() {
		return failCount;
	}
	public void setFailCount(CharSequence failCount) {
		this.failCount = failCount;
	}
	public int getSuccessCount() {
		return successCount;
	}
	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getMaxLine() {
		return maxLine;
	}
	public void setMaxLine(int maxLine) {
		this.maxLine = maxLine;
	}
	public int getMinLine() {
		return minLine;
	}
	public void setMinLine(int minLine) {
		this.minLine = minLine;
	}
	public int getMinFile() {
		return minFile;
	}
	public void setMaxFile(int maxFile) {
		this.maxFile = maxFile;
	}
	public int getMaxFile() {
		return maxFile;
	}
	public void setMinFile(int minFile) {
		this.minFile = minFile;
	}
	public CharSequence getEndTime() {
		return endTime;
	}
	public void setEndTime(CharSequence endTime) {
		this.endTime = endTime;
	}
	public CharSequence getThreadID() {
		return threadID;
	}
	public void setThreadID(CharSequence threadID) {
		this.threadID = threadID;
	}
	public CharSequence getDetail() {
		return detail;
	}
	public void setDetail(CharSequence detail) {
		this.detail = detail;
	}
	public CharSequence getRpcID() {
		return rpcID;
	}
	public void setRpcID(CharSequence rpcID) {
		this.rpcID = rpcID;
	}
	public CharSequence getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(CharSequence timestamp) {
		this.timestamp = timestamp;
	}
	public CharSequence getType() {
		return type;
	}
	public void setType(CharSequence type) {
		this.type = type;
	}
	public CharSequence getUser() {
		return user;
	}
	public void setUser(CharSequence user) {
		this.user = user;
	}
	public CharSequence getColor() {
		return color;
	}
	public void setColor(CharSequence color) {
		this.color = color;
	}
	public CharSequence getMinName() {
		// Built by string concatenation, so unset parts appear as "null". For example, minParent
		// "p", minThread "t", minPage 0, minFile 2 and minLine 15 give "logtext/p/t-0.html#2-15".
		return "logtext/" + this.minParent + "/" + this.minThread + "-" + this.minPage + ".html#" + this.minFile + "-" + this.minLine;
	}
	/**
	 * Same layout as getMinName but built from the maximum-entry fields.
	 */
	public CharSequence getMaxName() {
		return "logtext/" + this.maxParent + "/" + this.maxThread + "-" + this.maxPage + ".html#" + this.maxFile + "-" + this.maxLine;
	}
	public boolean isChange() {
		return change;
	}
	public void setChange(boolean change) {
		this.change = change;
	}
	public CharSequence getMaxThread() {
		return maxThread;
	}
	public void setMaxThread(CharSequence maxThread) {
		this.maxThread = maxThread;
	}
	public CharSequence getMinThread() {
		return minThread;
	}
	public void setMinThread(CharSequence minThread) {
		this.minThread = minThread;
	}
	public CharSequence getTrace() {
		// Falls back to rpcID when trID is null or empty. The equals check matches only a String
		// equal to "", so an empty non-String CharSequence such as a StringBuilder is returned as
		// trID.
		if (trID == null || trID.equals("")) {
			return this.rpcID;
		}
		else {
			return this.trID;
		}
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getMaxPage() {
		return maxPage;
	}
	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}
	public int getMinPage() {
		return minPage;
	}
	public void setMinPage(int minPage) {
		this.minPage = minPage;
	}
	public CharSequence getParentFolder() {
		return parentFolder;
	}
	public void setParentFolder(CharSequence parentFolder) {
		this.parentFolder = parentFolder;
	}
	public CharSequence getMinParent() {
		return minParent;
	}
	public void setMinParent(CharSequence minParent) {
		this.minParent = minParent;
	}
	public CharSequence getMaxParent() {
		return maxParent;
	}
	public void setMaxParent(CharSequence maxParent) {
		this.maxParent = maxParent;
	}

}
