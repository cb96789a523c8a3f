/*
 * Turns one raw log text line into a record with a thread ID, trace IDs, queue, user, timestamp
 * and free-text details, and holds further fields that callers fill through setters: start and end
 * times, gaps, escalation delay, filter data and SQL tables. The constructor splits the line on
 * bracket and comment delimiters, sends each token to a field by its prefix, parses the timestamp
 * with a locale that is found once and kept in static state on ARLogAnalyzer, and joins the
 * leftover tokens into the details. The ARLogAnalyzer prepare and json flags decide which fields
 * the constructor fills, and it also sets that class's locale, language and localeFound. Static
 * comparators and compareTo give sort orders, getName and getEndName build anchors into per-thread
 * HTML pages, and getJSON writes a small JSON subset.
 */
package com.zaldetra.model;

import com.zaldetra.ARLogAnalyzer;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Line implements Serializable, Comparable<Line> {
	private static final long serialVersionUID = -7655874554334932497L;
	/**
	 * Matches an ISO-style stamp such as 2020-01-31T12:34:56.789+0000; a date token containing one
	 * is parsed with ARLogAnalyzer.logDateFormat instead of the old formats.
	 */
	private static String LOG_FORMATTED_MESSAGE_SPLIT_REGEX = "(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}:\\d{2}:\\d{2}\\.\\d{3})\\+(\\d{4})";
	static Pattern pattern = Pattern.compile(LOG_FORMATTED_MESSAGE_SPLIT_REGEX);

	/**
	 * Compares TIDs as text, so a TID of "10" sorts before "9".
	 */
	public static Comparator<Line> lineTID = new Comparator<Line>() {
		@Override
		public int compare(Line l1, Line l2) {
			return l1.getTID().toString().compareTo(l2.getTID().toString());
		}
	};

	/**
	 * Orders lines by epoch time, oldest first; lineTimeD below reverses the operands to put the
	 * newest first.
	 */
	public static Comparator<Line> lineTimeA = new Comparator<Line>() {
		@Override
		public int compare(Line l1, Line l2) {
			return l1.getEpochTime().compareTo(l2.getEpochTime());
		}
	};

	public static Comparator<Line> lineTimeD = new Comparator<Line>() {
		@Override
		public int compare(Line l1, Line l2) {
			return l2.getEpochTime().compareTo(l1.getEpochTime());
		}
	};

	/**
	 * Descending by the gap in milliseconds, comparing the boxed Long values.
	 */
	public static Comparator<Line> lineLineGapD = new Comparator<Line>() {
		@Override
		public int compare(Line l1, Line l2) {
			return l2.getLineGap().compareTo(l1.getLineGap());
		}
	};

	public static Comparator<Line> lineThreadGapD = new Comparator<Line>() {
		@Override
		public int compare(Line l1, Line l2) {
			return l2.getThreadGap().compareTo(l1.getThreadGap());
		}
	};

	/**
	 * Double.compare gives a total order, so NaN and -0.0 also sort consistently.
	 */
	public static Comparator<Line> lineQueueTimeA = new Comparator<Line>() {
		@Override
		public int compare(Line l1, Line l2) {
			return Double.compare(l1.getQueueTime(), l2.getQueueTime());
		}
	};

	public static Comparator<Line> lineQueueTimeD = new Comparator<Line>() {
		@Override
		public int compare(Line l1, Line l2) {
			return Double.compare(l2.getQueueTime(), l1.getQueueTime());
		}
	};

	public static Comparator<Line> lineDurationA = new Comparator<Line>() {
		@Override
		public int compare(Line l1, Line l2) {
			return Double.compare(l1.getDurationF(), l2.getDurationF());
		}
	};

	public static Comparator<Line> lineDurationD = new Comparator<Line>() {
		@Override
		public int compare(Line l1, Line l2) {
			return Double.compare(l2.getDurationF(), l1.getDurationF());
		}
	};

	/**
	 * Sorts by a text key made of queue, TID and epoch time joined with no separator. Lines with
	 * no queue get an empty prefix from getQueue, so they are grouped by TID first.
	 */
	public static Comparator<Line> lineQueueA = new Comparator<Line>() {
		@Override
		public int compare(Line l1, Line l2) {
			String o1 = l1.getQueue().toString() + l1.getTID() + l1.getEpochTime();
			String o2 = l2.getQueue().toString() + l2.getTID() + l2.getEpochTime();
			return o1.compareTo(o2);
		}
	};

	public static Comparator<Line> lineQueueD = new Comparator<Line>() {
		@Override
		public int compare(Line l1, Line l2) {
			String o1 = l1.getQueue().toString() + l1.getTID() + l1.getEpochTime();
			String o2 = l2.getQueue().toString() + l2.getTID() + l2.getEpochTime();
			return o2.compareTo(o1);
		}
	};

	public static Comparator<Line> lineEscDelayD = new Comparator<Line>() {
		@Override
		public int compare(Line l1, Line l2) {
			return Double.compare(l2.getDelay(), l1.getDelay());
		}
	};

	private int overlayGroup;
	private int lineNumber;
	private int startLineNumber;
	private int endLineNumber;
	private int startFileNumber;
	private int endFileNumber;
	private int page;
	private int endPage;
	private int webLineNumber;
	private int passedActionCount;
	private int failedActionCount;
	private int filterCount;
	private int filterLevel;
	private int concurrentThreads;

	/**
	 * A value of 0 means no timestamp was parsed; the constructor sets localeFound only when this
	 * ends up above 0.
	 */
	private long epochTime = 0L;
	/**
	 * A value of -1 for the start or end time means it is unset; setDuration computes a duration
	 * only after both have been set.
	 */
	private long startTime = -1;
	private long endTime = -1;
	private long escScheduledTime;
	private long prevEscEndTime;
	private long lineGap = 0L;
	private long threadGap = 0L;

	private CharSequence action;
	private CharSequence api;
	/**
	 * client, tID and user start as empty strings, so the comparators and the length checks in
	 * getJSON can read them without a null check unless a setter stores null.
	 */
	private CharSequence client = "";
	private CharSequence clientIP;
	private CharSequence clientRPC;
	private CharSequence color;
	private CharSequence dateTimeS;
	private CharSequence details;
	private CharSequence escName;
	private CharSequence failMessage;
	private CharSequence fileName;
	private CharSequence filterName;
	private CharSequence form;
	private CharSequence full;
	private CharSequence operation;
	private CharSequence pool;
	private CharSequence queue;
	private CharSequence requestID;
	private CharSequence rpcID;
	private CharSequence sqlAction;
	private CharSequence tID = "";
	private CharSequence trID;
	private CharSequence type;
	private CharSequence user = "";
	private CharSequence qText;
	private CharSequence previousEsc;
	private CharSequence parentFolder;
	private CharSequence apiSource;
	private CharSequence using;
	private CharSequence filterType;
	
	private double queueTime;
	private double duration;
	private double delay;
	private double fps;

	private boolean success = true;
	private boolean isSub = false;
	private boolean errorEncountered = false;
	private boolean escDelayed = false;
	private boolean ignoreThreadGap = false;

	private List<String> sqlTableList = new ArrayList<String>();

	private Line tmpLineStorage;

	public Line() {

	}

	/**
	 * Parses one log line; lineNumber and the file fields are stored before parsing, so they
	 * survive the early returns below.
	 */
	public Line(String line, LAFile laFile, int lineNumber) {
		this.lineNumber = lineNumber;

		if (laFile != null) {
			fileName = laFile.getFileName();
			startFileNumber = laFile.getFileNumber();
			parentFolder = laFile.getParentFolder();
		}

		// The raw text is kept only in prepare or JSON mode; otherwise full stays null.
		if (ARLogAnalyzer.prepare || ARLogAnalyzer.json) {
			full = line;
		}

		StringBuilder sb = new StringBuilder();
		// For "<API > <TID: 0001> <RPC ID: 12>" the tokens are "", "API ", "TID: 0001" and "RPC
		// ID: 12". The leading "<" yields an empty first token, and the trailing ">" yields no
		// trailing one.
		String[] tokens = line.trim().split("^<|  <|> <|> /\\* | \\*/ |// :|>  | \\*/|>$");
		// i counts only non-empty tokens, while the date branch compares it with tokens.length,
		// which includes empty ones such as the leading "".
		int i = 0;
		for (String s : tokens) {
			if (!s.trim().isEmpty()) {
				// The first non-empty token is taken as the type only if it is shorter than 10
				// characters; in the example above, "API " becomes "API".
				if (i == 0 && s.length() < 10) {
					type = s.trim();
				} else if (s.startsWith("TrID:")) {
					// In prepare mode only the type, TID and timestamp are captured; this and the
					// other prepare-guarded branches skip their fields.
					if (!ARLogAnalyzer.prepare) {
						trID = s.trim().substring(5).trim();
					}
				} else if (s.startsWith("TID:")) {
					tID = s.trim().substring(4).trim();
				} else if (s.startsWith("RPC ID:")) {
					if (!ARLogAnalyzer.prepare) {
						rpcID = s.trim().substring(7).trim();
					}
				} else if (s.startsWith("Queue:")) {
					if (!ARLogAnalyzer.prepare) {
						queue = s.trim().substring(6).trim();
					}
				} else if (s.startsWith("Client-RPC:")) {
					if (!ARLogAnalyzer.prepare) {
						clientRPC = s.trim().substring(11).trim();
					}
				} else if (s.startsWith("USER:")) {
					if (!ARLogAnalyzer.prepare) {
						s = s.trim().substring(5).trim();

						// "USER: demo -- Impersonated by admin" becomes "demo"; a blank result
						// leaves the user as "".
						if (s.contains(" -- Impersonated by")) {
							s = s.substring(0, s.indexOf(" -- Impersonated by"));
						}

						if (!s.trim().isEmpty()) {
							user = s.trim();
						}
					}
				} else if (s.startsWith("Overlay-Group:")) {
					if (!ARLogAnalyzer.prepare) {
						try {
							// Non-digits are stripped, so "Overlay-Group: 1" gives 1; an empty or
							// too-large number throws, which is caught, and the group stays 0.
							overlayGroup = Integer.parseInt(s.trim().substring(14).replaceAll("[^0-9]", "").trim());
						} catch (Exception e) {
						}
					}
				} else if (s.startsWith("q:") && type != null && type.equals("API")) {
					if (!ARLogAnalyzer.prepare) {
						// The raw q: text is kept so it can be added back to the details after
						// they are joined.
						qText = s;

						// "q:0.25s extra" is cut at the space to "q:0.25s", reduced to "0.25" by
						// the filter below, and parsed as 0.25.
						if (s.contains(" ")) {
							s = s.substring(0, s.indexOf(" "));
						}

						s = s.trim().replaceAll("[^0-9.]", "");

						// Trailing dots are removed so "q:1." parses as "1" rather than failing.
						while (s.endsWith(".")) {
							s = s.substring(0, s.length() - 1);
						}

						if (!s.isEmpty()) {
							// The value is parsed as a float and widened to double, so fractions
							// take float precision.
							queueTime = Float.valueOf(s);
						}
					}
				} else if (s.startsWith("THREADID:")) {
					// THREADID is an alternate label for the thread ID and overwrites any TID read
					// earlier.
					tID = s.trim().substring(9).trim();
				} else if (s.startsWith("OPID:")) {
					if (!ARLogAnalyzer.prepare) {
						rpcID = s.trim().substring(5).trim();
					}
				} else if (s.startsWith("IMPERSONATEUSER:") || s.startsWith("TENANTID:")
						)
				{
					// ignore
				} else if (s.startsWith("CATEGORY:")) {
					// CATEGORY overrides any type taken from the first token.
					type = s.trim().substring(9).trim();
				} else if (s.startsWith("USER-AGENT:")) {
					// ignore
				} else if (s.startsWith("MSG:")) {
					// MSG text and other leftover tokens are appended to the details with no
					// separator between them.
					sb.append(s.trim().substring(4).trim());
				} else if ((i == tokens.length - 3 || i == tokens.length - 4
						|| tokens.length >= 9 && tokens.length <= 10 && i == 0) && !s.startsWith("+")
						&& !s.startsWith("-")) {
					try {
						String dateFormat = ARLogAnalyzer.OldLogDateFormat;
						
						// In the 9-to-10-token layout, the first token may carry one extra word
						// after its last space, which is cut off before parsing.
						if(tokens.length >= 9 && tokens.length <= 10 && i == 0) {
							if (s.contains(" ")) {
								s = s.substring(0, s.lastIndexOf(" "));
							}
							dateFormat = ARLogAnalyzer.isLogDateFormat;
						}
					
						String dateTime = s;
						String ms = "000";
						boolean newFormat = true;

						if (dateTime != null) {
							Matcher matcher = pattern.matcher(dateTime);

							// An ISO-style stamp switches the format to logDateFormat whichever
							// position it came from.
							if (matcher.find()) {
								Pattern patternMilliSecond = Pattern.compile("\\.(\\d{3})");
								Matcher matcherMilliSecond = patternMilliSecond.matcher(dateTime);
								if (matcherMilliSecond.find()) {
									ms = (matcherMilliSecond.group(1));
								}
								dateFormat = ARLogAnalyzer.logDateFormat;

							} else {
								newFormat = false;
								// In the older layouts, a fraction longer than three characters
								// with no space loses its last character, so ".1234" becomes
								// ".123" before parsing.
								ms = dateTime.substring(dateTime.lastIndexOf(".") + 1);
								if (ms.length() > 3 && !ms.contains(" ")) {
									dateTime = dateTime.substring(0, dateTime.length() - 1);
								}

							}

							// The locale is found from the first date token and stored globally;
							// if none fits, the constructor returns here with details still null
							// and no API or filter processing.
							if (ARLogAnalyzer.getLocale() == null) {
								String localeS = ARLogAnalyzer.findLocale(dateTime, dateFormat);
								if (localeS == null) {
									return;
								} else {
									ARLogAnalyzer.setLocale(localeS);
								}
							}

							Locale localeO = new Locale(ARLogAnalyzer.getLocale());
							SimpleDateFormat formatter;
							// ISO stamps are always parsed with logDateFormat; other tokens use
							// the format chosen by position above.
							if (newFormat) {
								formatter = new SimpleDateFormat(ARLogAnalyzer.logDateFormat, localeO);
							} else {
								formatter = new SimpleDateFormat(dateFormat, localeO);
							}

							Date parsedDate = formatter.parse(dateTime);

							epochTime = parsedDate.getTime();
							// dateTimeS keeps the string as parsed, after any trimming of its
							// fraction.
							dateTimeS = dateTime;

						}

					} catch (ParseException e) {
						// A token that fails to parse as a date is treated as text and added to
						// the details, except in prepare mode.
						if (!ARLogAnalyzer.prepare) {
							sb.append(s);
						}
					}
				} else {
					if (!ARLogAnalyzer.prepare) {
						sb.append(s);
					}
				}
				i++;
			}
		}

		details = sb.toString().trim();

		// The q: text is appended after the " // :" marker, and qText is then cleared so only the
		// details keep it.
		if (qText != null && qText.length() > 0) {
			details += " // :" + qText;
			qText = null;
		}

		// Lines with no type end here, so they get no API source and do not take part in language
		// detection.
		if (type == null) {
			return;
		}

		// For details "+X call using SRC extra", the text after " using " is cut at the next
		// space, giving an apiSource of "SRC".
		if (type.equals("API") && details.toString().startsWith("+") && details.toString().contains(" using ")) {
			String s = details.toString();

			if (s.contains(" using ")) {
				s = s.substring(s.indexOf(" using ") + 7);
			}

			if (s.contains(" ")) {
				s = s.substring(0, s.indexOf(" "));
			}

			apiSource = s;
		}

		// The first filter line seen while no language is set is used to detect the language.
		if (getType().equals("FLTR")) {
			if (ARLogAnalyzer.getLanguage() == null) {
				ARLogAnalyzer.findLanguage(getDetails());
			}
		}

		// The first line that gets a timestamp marks the global locale as found.
		if (!ARLogAnalyzer.localeFound && epochTime > 0) {
			ARLogAnalyzer.localeFound = true;
		}
	}

	/**
	 * Tables are stored as strings; duplicates are kept.
	 */
	public void addTable(CharSequence sqlTable) {
		sqlTableList.add(sqlTable.toString());
	}

	/**
	 * Order is by TID as text, then by epoch time, file number and line number as numbers.
	 */
	public int compareTo(Line o) {
		int c = lineTID.compare(this, o);
		if (c == 0) {
			c = lineTimeA.compare(this, o);
		}
		if (c == 0) {
			// getFileNumber returns the start file number, the same field that equals uses.
			c = Integer.compare(this.getFileNumber(), o.getFileNumber());
		}
		if (c == 0) {
			c = Integer.compare(this.getLineNumber(), o.getLineNumber());
		}
		return c;
	}

	/**
	 * Two lines are equal when their start file number and line number match, whatever their
	 * content.
	 */
	public boolean equals(Object o) {
		Line compareTo = (Line) o;
		if (getFileNumber() == compareTo.getFileNumber() && getLineNumber() == compareTo.getLineNumber()) {
			return true;
		} else {
			return false;
		}
	}

	public CharSequence getAction() {
		return action;
	}

	public CharSequence getApi() {
		return api;
	}

	public CharSequence getClient() {
		return client;
	}

	public CharSequence getClientIP() {
		return clientIP;
	}

	public CharSequence getClientRPC() {
		return clientRPC;
	}

	public CharSequence getColor() {
		return color;
	}

	public int getConcurrentThreads() {
		return concurrentThreads;
	}

	public CharSequence getDateTime() {
		return dateTimeS;
	}

	public double getDelay() {
		return delay;
	}

	public String getDelayS() {
		return ARLogAnalyzer.formatSecondsHMS(delay);
	}

	public CharSequence getDetails() {
		return details;
	}

	/**
	 * The duration is kept in seconds and formatted by ARLogAnalyzer.
	 */
	public CharSequence getDuration() {
		return ARLogAnalyzer.formatSecondsHMS(getDurationF());
	}

	public double getDurationF() {
		return duration;
	}

	public int getEndFileNumber() {
		return endFileNumber;
	}

	public int getEndLineNumber() {
		return endLineNumber;
	}

	/**
	 * With parentFolder "logs", tID "12", endPage 3, endFileNumber 1 and endLineNumber 40, this
	 * gives "logtext/logs/12-3.html#1-40".
	 */
	public CharSequence getEndName() {
		return (new StringBuilder().append("logtext/").append(parentFolder).append("/").append(tID).append("-")
				.append(endPage).append(".html#").append(endFileNumber).append("-").append(endLineNumber).toString());
	}

	public int getEndPage() {
		return endPage;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getEndTimeS() {
		return ARLogAnalyzer.dateFormatter.format(new Date(endTime));
	}

	/**
	 * Returned boxed so the comparators can call compareTo on it.
	 */
	public Long getEpochTime() {
		return epochTime;
	}

	public boolean getErrorEncountered() {
		return errorEncountered;
	}

	public CharSequence getEscName() {
		return escName;
	}

	public long getEscScheduledTime() {
		return escScheduledTime;
	}

	public String getEscScheduledTimeS() {
		return ARLogAnalyzer.dateFormatter.format(new Date(escScheduledTime));
	}

	public int getFailedActionCount() {
		return failedActionCount;
	}

	public CharSequence getFailMessage() {
		return failMessage;
	}

	public CharSequence getFileName() {
		return fileName;
	}

	public int getFileNumber() {
		return startFileNumber;
	}

	public int getFilterCount() {
		return filterCount;
	}

	public int getFilterLevel() {
		return filterLevel;
	}

	public CharSequence getFilterName() {
		// With filterName "F1" and filterType "Push", this gives "F1 (Push)"; with no type, the
		// bare name is returned.
		return filterName + (filterType != null ? " (" + filterType + ")" : "");
	}

	public CharSequence getFilterType() {
		return filterType;
	}

	public CharSequence getForm() {
		if (form != null) {
			return form;
		} else {
			return "";
		}
	}

	public String getFpsS() {
		// Formats to two decimals using the JVM's default locale.
		return String.format("%.2f", fps);
	}

	public CharSequence getFull() {
		return full;
	}

	/**
	 * Only set values are written: an empty source or client and a line number or overlay group of
	 * 0 are left out.
	 */
	public String getJSON() {
		JSONObject json = new JSONObject();
		if (apiSource != null && apiSource.length() != 0) {
			json.put("remedy.ar.api_source", apiSource);
		}

		if (type != null) {
			json.put("remedy.ar.log_type", type);
		}

		if (client != null && client.length() != 0) {
			json.put("remedy.ar.client_type", client);
		}

		if (lineNumber != 0) {
			json.put("remedy.ar.line_number", lineNumber);
		}

		if (overlayGroup != 0) {
			json.put("remedy.ar.overlay_group", overlayGroup);
		}
		
		return json.toString();
	}

	public Long getLineGap() {
		return lineGap;
	}

	public String getLineGapS() {
		// Gaps are stored in milliseconds and converted to seconds for formatting.
		return ARLogAnalyzer.formatSecondsHMS(getLineGap() / 1000.0);
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public CharSequence getName() {
		// This getter also writes: an unset start line takes the parsed line number, so later
		// calls to getStartLineNumber return it as well.
		if (startLineNumber == 0) {
			startLineNumber = lineNumber;
		}

		return (new StringBuilder().append("logtext/").append(parentFolder).append("/").append(tID).append("-")
				.append(page).append(".html#").append(startFileNumber).append("-").append(startLineNumber).toString());
	}

	public CharSequence getOperation() {
		return operation;
	}

	public int getOverlayGroup() {
		return overlayGroup;
	}

	public int getPage() {
		return page;
	}

	public CharSequence getParentFolder() {
		return parentFolder;
	}

	public int getPassedActionCount() {
		return passedActionCount;
	}

	public String getPool() {
		if (pool == null) {
			return null;
		} else {
			return pool.toString();
		}
	}

	public String getPrevEscEndTime() {
		return ARLogAnalyzer.dateFormatter.format(new Date(prevEscEndTime));
	}

	public CharSequence getPreviousEsc() {
		return previousEsc;
	}

	/**
	 * A missing queue is returned as "" so the queue comparators can call toString on it.
	 */
	public CharSequence getQueue() {
		if (queue == null) {
			return "";
		} else {
			return queue;
		}
	}

	public double getQueueTime() {
		return queueTime;
	}

	public String getQueueTimeS() {
		return ARLogAnalyzer.formatSecondsHMS(queueTime, 1);
	}

	public CharSequence getRequestID() {
		return requestID;
	}

	public CharSequence getRpcID() {
		return rpcID;
	}

	public CharSequence getSqlAction() {
		return sqlAction;
	}

	public List<String> getSqlTableList() {
		return sqlTableList;
	}

	public String getSqlTableS() {
		String tables = "";
		// Sorts the stored list in place, so getSqlTableList sees the new order afterwards; ["b",
		// "a"] yields "a, b".
		Collections.sort(sqlTableList);
		for (CharSequence table : sqlTableList) {

			if (tables.isEmpty()) {
				tables = table.toString();
			} else {
				tables += ", " + table;
			}
		}

		return tables;
	}

	public int getStartLineNumber() {
		return startLineNumber;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getStartTimeS() {
		return ARLogAnalyzer.dateFormatter.format(new Date(startTime));
	}

	public Long getThreadGap() {
		return threadGap;
	}

	public String getThreadGapS() {
		return ARLogAnalyzer.formatSecondsHMS(getThreadGap() / 1000.0);
	}

	public CharSequence getTID() {
		return tID;
	}

	public Line getTmpLineStorage() {
		return tmpLineStorage;
	}

	public CharSequence getTrace() {
		// The transaction ID is preferred over the RPC ID; "" is returned when neither is set.
		if (trID != null) {
			return trID;
		} else if (rpcID != null) {
			return rpcID;
		}

		return "";
	}

	public CharSequence getTrID() {
		if (trID != null) {
			return trID;
		} else {
			return "";
		}
	}

	public CharSequence getType() {
		return this.type;
	}

	public CharSequence getUser() {
		return this.user;
	}

	public CharSequence getUsing() {
		return using;
	}

	public int getWebLineNumber() {
		// Falls back to the parsed line number until a web line number above 0 is set.
		if (this.webLineNumber > 0) {
			return this.webLineNumber;
		} else {
			return this.lineNumber;
		}
	}

	public boolean ignoreThreadGap() {
		return this.ignoreThreadGap;
	}

	public boolean isDelayed() {
		return escDelayed;
	}

	public boolean isSub() {
		return isSub;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public void setAction(CharSequence action) {
		this.action = action;
	}

	public void setApi(CharSequence api) {
		this.api = api;
	}

	public void setClient(CharSequence client) {
		this.client = client;
	}

	public void setClientIP(CharSequence clientIP) {
		this.clientIP = clientIP;
	}

	public void setColor(CharSequence color) {
		this.color = color;
	}

	public void setConcurrentThreads(int concurrentThreads) {
		this.concurrentThreads = concurrentThreads;
	}

	public void setDetails(CharSequence details) {
		this.details = details;
	}

	private void setDuration() {
		// The duration changes only when both times are set and the end is strictly after the
		// start; a start of 1000 and an end of 3500 give 2.5 seconds. Otherwise the earlier value
		// stays.
		if (startTime > -1 && endTime > -1) {
			if (endTime > startTime) {
				this.duration = ((double) endTime - (double) startTime) / 1000.0;
			}
		}
	}

	public void setEndFileNumber(int endFileNumber) {
		this.endFileNumber = endFileNumber;
	}

	public void setEndLineNumber(int endLineNumber) {
		this.endLineNumber = endLineNumber;
	}

	public void setEndPage(int endPage) {
		this.endPage = endPage;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
		// Both time setters recompute the duration, so they may be called in either order.
		setDuration();
	}

	public void setEpochTime(long epochTime) {
		this.epochTime = epochTime;
	}

	public void setErrorEncountered(boolean errorEncountered) {
		this.errorEncountered = errorEncountered;
	}

	public void setEscName(CharSequence escName) {
		this.escName = escName;
	}

	public void setEscScheduledTime(long escScheduledTime) {
		this.escScheduledTime = escScheduledTime;
		this.escDelayed = true;
		// The delay is measured from startTime, so the start time should be set first; a start of
		// 10000 with a schedule of 4000 gives 6.0 seconds.
		this.delay = (float) (this.startTime - escScheduledTime) / 1000;
	}

	public void setFailedActionCount(int failedActionCount) {
		this.failedActionCount = failedActionCount;
	}

	public void setFailMessage(CharSequence failMessage) {
		this.failMessage = failMessage;
	}

	public void setFilterCount(int filterCount) {
		this.filterCount = filterCount;
	}

	public void setFilterLevel(int filterLevel) {
		this.filterLevel = filterLevel;
	}

	public void setFilterName(CharSequence filterName) {
		this.filterName = filterName;
	}

	public void setFilterType(CharSequence filterType) {
		this.filterType = filterType;
	}

	public void setForm(CharSequence form) {
		this.form = form;
	}

	public void setFps(double fps) {
		this.fps = fps;
	}

	public void setIgnoreThreadGap(boolean ignoreThreadGap) {
		this.ignoreThreadGap = ignoreThreadGap;
	}

	public void setLineGap(long lineGap) {
		this.lineGap = lineGap;
	}

	public void setOperation(CharSequence operation) {
		this.operation = operation;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setParentFolder(CharSequence parentFolder) {
		this.parentFolder = parentFolder;
	}

	public void setPassedActionCount(int passedActionCount) {
		this.passedActionCount = passedActionCount;
	}

	public void setPool(CharSequence pool) {
		this.pool = pool;
	}

	public void setPrevEscEndTime(long prevEscEndTime) {
		this.prevEscEndTime = prevEscEndTime;
	}

	public void setPreviousEsc(CharSequence previousEsc) {
		this.previousEsc = previousEsc;
	}

	public void setQueue(CharSequence queue) {
		this.queue = queue;
	}

	public void setQueueTime(float queueTime) {
		this.queueTime = queueTime;
	}

	public void setRequestID(CharSequence requestID) {
		this.requestID = requestID;
	}

	public void setRpcID(CharSequence rpcID) {
		this.rpcID = rpcID;
	}

	public void setSqlAction(CharSequence sqlAction) {
		this.sqlAction = sqlAction;
	}

	public void setSqlTableList(List<String> sqlTableList) {
		// Replaces the list object itself, so a later getSqlTableS sorts the caller's list.
		this.sqlTableList = sqlTableList;
	}

	public void setStartFileNumber(int fileNumber) {
		this.startFileNumber = fileNumber;
	}

	public void setStartLineNumber(int startLineNumber) {
		this.startLineNumber = startLineNumber;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
		setDuration();
	}

	public void setSub(boolean isSub) {
		this.isSub = isSub;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setThreadGap(long threadGap) {
		this.threadGap = threadGap;
	}

	public void settID(CharSequence tID) {
		this.tID = tID;
	}

	public void setTmpLineStorage(Line tmpLineStorage) {
		this.tmpLineStorage = tmpLineStorage;
	}

	public void setTrID(CharSequence trID) {
		this.trID = trID;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setUsing(CharSequence using) {
		this.using = using;
	}

	public void setWebLineNumber(int webLineNumber) {
		this.webLineNumber = webLineNumber;
	}

	public String toString() {
		// Shows null for any unset field, such as the date or details of a line without a
		// timestamp.
		return fileName + ": " + lineNumber + ": [type=" + type + ", tid=" + tID + ", rpcID=" + rpcID + ", dateTime="
				+ getDateTime() + ", detail=" + details + "]";

	}
}
