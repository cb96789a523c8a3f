/*
 * Reads every log file named on the command line line by line, wraps each line as a Line with its
 * file number and line number, and passes it to addLine. In report mode addLine pairs start and
 * end lines of API calls, SQL statements and escalations and keeps each finished call in calls.
 * After all files are read, escalations still open are closed. The calls are then grouped per
 * report and printed as text or as HTML tables. In prepare mode lines are only gathered into HTML
 * pages of raw text; in JSON mode each line is printed as it is read and no report follows. The
 * mode flags, locale and language are static, are reset at the start of main, and are reachable
 * through public static members.
 */
package com.zaldetra;

import com.zaldetra.model.Column;
import com.zaldetra.model.LAFile;
import com.zaldetra.model.Line;
import com.zaldetra.model.LineGroup;
import com.zaldetra.model.WebRow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Command-line analyzer of server logs: pairs the start and end lines of API calls, SQL
 * statements and escalations, and reports their counts and times by group.
 */
public class ARLogAnalyzer {
	/**
	 * When set, addLine only adds each line to its log text page, so no calls are paired and no
	 * report is printed.
	 */
	public static boolean prepare = false;
	/**
	 * When set, addLine prints every line as JSON, whether or not it was paired, and main prints
	 * no report.
	 */
	public static boolean json = false;
	/**
	 * main resets this to false and, after reading all files, prints a warning when it is still
	 * false.
	 */
	public static boolean localeFound = false;
	private static boolean web = false;

	/**
	 * EEE and MMM are locale-dependent day and month names, unlike the two numeric patterns below.
	 */
	public static String OldLogDateFormat = "EEE MMM dd yyyy HH:mm:ss.SSS";
	public static String logDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	public static String isLogDateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
	public static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Both reset to null in main; language only becomes "en" through findLanguage.
	 */
	private static String locale;
	private static String language;
	private static final String[] ENGLISH_FILTER_PHRASES = { "Start filter processing", "End of filter processing",
			"Checking" };

	private static final String USAGE = "Usage: java -jar arloganalyzer-1.0.jar [-sort AVG|COUNT|MAX|MIN|SUM] [-invert] [-web | -json | -prepare] LOGFILE...";
	/**
	 * Each report: its title, its group column, its key column and the type of its lines.
	 */
	private static final String[][] REPORTS = { { "API calls by Form", "Form", "API", "API" },
			{ "API calls by Client", "Client", "API", "API" }, { "API calls by Client IP", "Client IP", "API", "API" },
			{ "API calls by User", "User", "API", "API" }, { "API calls by Queue", "Queue", "API", "API" },
			{ "SQL statements by Table", "Table", "SQL", "SQL" },
			{ "Escalations by Pool", "Pool", "Escalation", "ESCL" } };
	/**
	 * Parallel to FIGURE_WIDTHS: entry i of one goes with entry i of the other, and both have 11
	 * entries.
	 */
	private static final String[] FIGURE_COLUMNS = { "OK", "Fail", "Total", "MIN Time", "MIN Line", "MIN File",
			"MAX Time", "MAX Line", "MAX File", "AVG Time", "SUM Time" };
	private static final int[] FIGURE_WIDTHS = { 6, 6, 6, 12, 8, 8, 12, 8, 8, 12, 12 };
	/**
	 * Used with lookingAt, so only text that begins with Checking and a quoted name matches; group
	 * 1 is the name.
	 */
	private static final Pattern ESCALATION_PATTERN = Pattern.compile("Checking \"([^\"]*)\"");
	/**
	 * Captures the first run of digits after "Pool"; for text ending in (Pool 3) it gives "3".
	 */
	private static final Pattern POOL_PATTERN = Pattern.compile("Pool\\D*(\\d+)");

	/**
	 * Finished calls in the order they ended; each is its start line, carrying its start time, end
	 * time and success.
	 */
	private List<Line> calls = new ArrayList<>();
	/**
	 * Keyed by TID/RPC ID/API name, so several calls open on one thread each wait for their own
	 * end line.
	 */
	private Map<String, Line> openApis = new HashMap<>();
	/**
	 * Keyed by TID only: each thread has at most one open statement, and its next SQL line ends
	 * it.
	 */
	private Map<String, Line> openSqls = new HashMap<>();
	private Map<String, Line> openEscalations = new HashMap<>();
	/**
	 * The latest ESCL line of each TID, matched or not; endEscalations ends open escalations
	 * there.
	 */
	private Map<String, Line> lastEscalationLines = new HashMap<>();
	/**
	 * Insertion order keeps the pages in the order their first line was read.
	 */
	private Map<String, StringBuilder> logTextPages = new LinkedHashMap<>();

	public static void main(String[] args) throws IOException {
		prepare = false;
		json = false;
		web = false;
		locale = null;
		language = null;
		localeFound = false;
		String sort = "AVG";
		boolean invert = false;
		List<File> files = new ArrayList<>();
		// Options and file names may be mixed; any argument that is not an option is taken as a
		// file.
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "-sort":
				// -sort consumes the next argument as its value, so that argument is not taken as
				// a file.
				sort = args[++i];
				break;
			case "-invert":
				invert = true;
				break;
			case "-web":
				web = true;
				break;
			case "-json":
				json = true;
				break;
			case "-prepare":
				prepare = true;
				break;
			default:
				files.add(new File(args[i]));
			}
		}
		if (files.isEmpty()) {
			System.out.println(USAGE);
			return;
		}

		ARLogAnalyzer analyzer = new ARLogAnalyzer();
		// File numbers start at 1; reports show them in the MIN File and MAX File columns.
		for (int fileNumber = 1; fileNumber <= files.size(); fileNumber++) {
			LAFile laFile = new LAFile(files.get(fileNumber - 1), fileNumber);
			// Read as UTF-8 whatever the platform default is.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(new FileInputStream(files.get(fileNumber - 1)), StandardCharsets.UTF_8));
			try {
				String text;
				// Line numbers restart at 1 for each file.
				int lineNumber = 0;
				while ((text = reader.readLine()) != null) {
					analyzer.addLine(new Line(text, laFile, ++lineNumber));
				}
			} finally {
				reader.close();
			}
		}
		// Must follow the reading of all files: an escalation only ends at the next Checking line
		// on its TID, so the last one on each TID is still open here.
		analyzer.endEscalations();
		if (!localeFound) {
			System.err.println("No line gave a timestamp: the times are not known.");
		}

		// Prepare mode wins over the other modes; in JSON mode the lines were already printed, so
		// nothing is left to do.
		if (prepare) {
			analyzer.writeLogTextPages();
		} else if (!json) {
			analyzer.printReports(sort, invert);
		}
	}

	/**
	 * In prepare mode the line only goes to its log text page. Otherwise it starts or ends a
	 * call, and in JSON mode it is printed.
	 */
	private void addLine(Line line) {
		if (prepare) {
			// The part of the name before '#' is the page path and the part after it is the
			// element id.
			String name = line.getName().toString();
			String page = name.substring(0, name.indexOf('#'));
			if (!logTextPages.containsKey(page)) {
				// A page's HTML opens with its first line; writeLogTextPages adds the closing
				// tags.
				logTextPages.put(page, new StringBuilder("<html><body>\n"));
			}
			logTextPages.get(page).append("<pre id=\"").append(name.substring(name.indexOf('#') + 1)).append("\">")
					.append(escapeHTML(line.getFull())).append("</pre>\n");
			return;
		}
		// A line without a type or details is never paired, but it is still printed in JSON mode.
		if (line.getType() != null && line.getDetails() != null) {
			String text = line.getDetails().toString();
			String tid = line.getTID().toString();
			switch (line.getType().toString()) {
			case "API":
				// Start lines begin with "+" and end lines with "-"; the first word after the sign
				// is the API name, for example "GLE" in "+GLE -- schema Users from Tool (protocol
				// 26)".
				if (text.startsWith("+") || text.startsWith("-")) {
					String api = text.substring(1).split("\\s+")[0];
					String key = tid + "/" + line.getRpcID() + "/" + api;
					if (text.startsWith("+")) {
						line.setApi(api);
						// For the example text, form is "Users" and client is "Tool".
						line.setForm(getTextAfter(text, "-- schema ", " from "));
						String client = getTextAfter(text, " from ", " (protocol");
						// A missing client leaves whatever client the line already has.
						if (client != null) {
							line.setClient(client);
						}
						line.setClientIP(getTextAfter(text, "at IP address ", " "));
						openApis.put(key, line);
					} else if (openApis.containsKey(key)) {
						// The call succeeded unless its end text contains "FAIL".
						endCall(openApis.remove(key), line, !text.contains("FAIL"));
					}
				}
				break;
			case "SQL":
				// SQL lines alternate per TID: the first opens a statement and the next one ends
				// it, successfully when it starts with "OK".
				if (openSqls.containsKey(tid)) {
					endCall(openSqls.remove(tid), line, text.startsWith("OK"));
				} else {
					// The first word is the action, and each word after FROM, INTO, UPDATE or
					// JOIN, in any case, is a table, added once; "SELECT a FROM T1 JOIN T2 ON x"
					// gives SELECT with T1 and T2.
					String[] words = text.split("\\s+");
					line.setSqlAction(words[0]);
					for (int i = 1; i < words.length; i++) {
						if (words[i - 1].matches("(?i)FROM|INTO|UPDATE|JOIN") && !line.getSqlTableList().contains(words[i])) {
							line.addTable(words[i]);
						}
					}
					openSqls.put(tid, line);
				}
				break;
			case "ESCL":
				Matcher matcher = ESCALATION_PATTERN.matcher(text);
				// Each Checking line ends the escalation already open on its TID, always as a
				// success, and then opens its own.
				if (matcher.lookingAt()) {
					if (openEscalations.containsKey(tid)) {
						endCall(openEscalations.remove(tid), line, true);
					}
					line.setEscName(matcher.group(1));
					Matcher poolMatcher = POOL_PATTERN.matcher(text);
					// The search starts after the quoted name, so a "Pool" inside the name is not
					// taken.
					if (poolMatcher.find(matcher.end())) {
						line.setPool(poolMatcher.group(1));
					}
					openEscalations.put(tid, line);
				}
				// Recorded after the open above, so a TID with an open escalation always has a
				// last line here.
				lastEscalationLines.put(tid, line);
				break;
			}
		}
		if (json) {
			System.out.println(line.getJSON());
		}
	}

	/**
	 * An escalation still open at the end ends at its TID's last ESCL line.
	 */
	private void endEscalations() {
		// The end line may be the start line itself when no later ESCL line came on that TID.
		for (Map.Entry<String, Line> escalation : openEscalations.entrySet()) {
			endCall(escalation.getValue(), lastEscalationLines.get(escalation.getKey()), true);
		}
	}

	private void endCall(Line start, Line end, boolean success) {
		// The start line stands for the whole call: it takes the end line's time and the outcome.
		start.setStartTime(start.getEpochTime());
		start.setEndTime(end.getEpochTime());
		start.setSuccess(success);
		calls.add(start);
	}

	/**
	 * The text after start, up to end or the end of the text; null when start is not there.
	 */
	private static String getTextAfter(String text, String start, String end) {
		// getTextAfter("x from B (protocol 1)", " from ", " (protocol") gives "B"; the end is
		// searched only after the start, so an earlier occurrence of it is skipped.
		int from = text.indexOf(start);
		if (from < 0) {
			return null;
		}
		from += start.length();
		int to = text.indexOf(end, from);
		return (to < 0) ? text.substring(from) : text.substring(from, to);
	}

	private void addToGroup(Map<String, LineGroup> groups, CharSequence groupValue, Line line) {
		// A null value is grouped under "".
		String key = (groupValue == null) ? "" : groupValue.toString();
		if (!groups.containsKey(key)) {
			groups.put(key, new LineGroup(key));
		}
		groups.get(key).addLine(line);
	}

	private List<LineGroup> getLineGroups(String groupColumn, String type) {
		// The TreeMap gives the groups in key order, "" first, before the report's own sort.
		Map<String, LineGroup> groups = new TreeMap<>();
		for (Line line : calls) {
			// Only calls of the report's line type are grouped.
			if (!line.getType().equals(type)) {
				continue;
			}
			switch (groupColumn) {
			case "Form":
				addToGroup(groups, line.getForm(), line);
				break;
			case "Client":
				addToGroup(groups, line.getClient(), line);
				break;
			case "Client IP":
				addToGroup(groups, line.getClientIP(), line);
				break;
			case "User":
				addToGroup(groups, line.getUser(), line);
				break;
			case "Queue":
				addToGroup(groups, line.getQueue(), line);
				break;
			case "Pool":
				addToGroup(groups, line.getPool(), line);
				break;
			case "Table":
				// A statement with no table goes to the "" group, and one naming several tables is
				// counted in each, so a table report can list more calls than were made.
				if (line.getSqlTableList().isEmpty()) {
					addToGroup(groups, "", line);
				}
				for (String table : line.getSqlTableList()) {
					addToGroup(groups, table, line);
				}
				break;
			}
		}
		return new ArrayList<>(groups.values());
	}

	private void printReports(String sort, boolean invert) {
		if (web) {
			System.out.println("<html><head><title>AR Log Analyzer</title></head><body>");
		}
		for (String[] report : REPORTS) {
			List<Column> columns = new ArrayList<>();
			// The group and key columns are 30 wide and left-aligned; the figure columns are
			// right-aligned.
			columns.add(new Column(report[1], 30, true));
			columns.add(new Column(report[2], 30, true));
			for (int i = 0; i < FIGURE_COLUMNS.length; i++) {
				columns.add(new Column(FIGURE_COLUMNS[i], FIGURE_WIDTHS[i], false));
			}
			List<LineGroup> groups = getLineGroups(report[1], report[3]);
			for (LineGroup group : groups) {
				group.process(sort, columns, invert);
			}
			Collections.sort(groups, LineGroup.apiSort);

			StringBuilder header = new StringBuilder();
			for (Column column : columns) {
				if (web) {
					header.append("<th>").append(escapeHTML(column.getName())).append("</th>");
				} else {
					// In text mode each name is padded by its column's format and names are joined
					// by single spaces.
					header.append(header.length() > 0 ? " " : "").append(String.format(column.getFormat(), column.getName()));
				}
			}
			if (web) {
				System.out.println("<h2>" + report[0] + "</h2>");
				System.out.println("<table border=\"1\">");
				System.out.println("<tr>" + header + "</tr>");
				for (LineGroup group : groups) {
					for (WebRow row : group.getWebRowList()) {
						printWebRow(row, columns, false);
					}
					printWebRow(group.getSummaryRow(), columns, true);
				}
				System.out.println("</table>");
			} else {
				System.out.println(report[0]);
				System.out.println(header);
				for (LineGroup group : groups) {
					System.out.print(group.getOutput());
				}
				System.out.println();
			}
		}
		if (web) {
			System.out.println("</body></html>");
		}
	}

	/**
	 * A subtotal row has only the summed cells: OK, Fail, Total and SUM Time. Its other text
	 * cells are unset, so only the line and file cells need leaving out.
	 */
	private static void printWebRow(WebRow row, List<Column> columns, boolean subtotal) {
		StringBuilder sb = new StringBuilder(subtotal ? "<tr style=\"font-weight:bold\">" : "<tr>");
		for (Column column : columns) {
			String cell;
			// The name picks the cell; a name not listed here is the group column and shows the
			// group value.
			switch (column.getName()) {
			case "OK":
				cell = String.valueOf(row.getSuccessCount());
				break;
			case "Fail":
				cell = escapeHTML(row.getFailCount());
				break;
			case "Total":
				cell = String.valueOf(row.getTotalCount());
				break;
			case "SUM Time":
				cell = escapeHTML(row.getSumTime());
				break;
			case "MIN Time":
				cell = escapeHTML(row.getMinTime());
				break;
			case "MIN Line":
				// The link target is the line's name, whose anchor matches an id in the prepared
				// pages.
				cell = subtotal ? "" : "<a href=\"" + row.getMinName() + "\">" + row.getMinLine() + "</a>";
				break;
			case "MIN File":
				cell = subtotal ? "" : String.valueOf(row.getMinFile());
				break;
			case "MAX Time":
				cell = escapeHTML(row.getMaxTime());
				break;
			case "MAX Line":
				cell = subtotal ? "" : "<a href=\"" + row.getMaxName() + "\">" + row.getMaxLine() + "</a>";
				break;
			case "MAX File":
				cell = subtotal ? "" : String.valueOf(row.getMaxFile());
				break;
			case "AVG Time":
				cell = escapeHTML(row.getAvgTime());
				break;
			case "API":
			case "SQL":
			case "Escalation":
				cell = escapeHTML(row.getGroup());
				break;
			default:
				cell = escapeHTML(row.getGroupValue());
			}
			sb.append("<td>").append(cell).append("</td>");
		}
		System.out.println(sb.append("</tr>"));
	}

	/**
	 * Each page holds its lines' raw text, in order, as elements whose ids are the anchors of
	 * Line.getName().
	 */
	private void writeLogTextPages() throws IOException {
		for (Map.Entry<String, StringBuilder> page : logTextPages.entrySet()) {
			File file = new File(page.getKey());
			// Creates the page's folder first, since Files.write does not create folders.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), (page.getValue() + "</body></html>\n").getBytes(StandardCharsets.UTF_8));
		}
		System.out.println("Wrote " + logTextPages.size() + " log text pages under logtext/");
	}

	/**
	 * Null gives "".
	 */
	private static String escapeHTML(CharSequence text) {
		if (text == null) {
			return "";
		}
		// "&" is replaced first, so the "&" of the entities added after it is not escaped again.
		return text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static boolean isWeb() {
		return web;
	}

	public static String getLocale() {
		return locale;
	}

	public static void setLocale(String locale) {
		ARLogAnalyzer.locale = locale;
	}

	/**
	 * The language code of the first locale, English first, in which dateFormat parses dateTime;
	 * null when none does.
	 */
	public static String findLocale(String dateTime, String dateFormat) {
		List<Locale> locales = new ArrayList<>();
		// English is tried first, so it wins over any other locale that also parses the text.
		locales.add(Locale.ENGLISH);
		locales.addAll(Arrays.asList(Locale.getAvailableLocales()));
		for (Locale candidate : locales) {
			try {
				// parse throws ParseException when the locale does not fit, and the loop moves on
				// to the next one.
				new SimpleDateFormat(dateFormat, candidate).parse(dateTime);
				return candidate.getLanguage();
			} catch (ParseException e) {
			}
		}
		return null;
	}

	public static String getLanguage() {
		return language;
	}

	/**
	 * Sets "en" when a filter line's text starts with a phrase that English filter lines start
	 * with; otherwise the language stays unknown.
	 */
	public static void findLanguage(CharSequence details) {
		for (String phrase : ENGLISH_FILTER_PHRASES) {
			// Nothing here sets language back to null, so once "en" is set it stays.
			if (details.toString().startsWith(phrase)) {
				language = "en";
			}
		}
	}

	public static String formatSecondsHMS(double seconds) {
		return formatSecondsHMS(seconds, 3);
	}

	/**
	 * h:mm:ss with the given number of decimals: 3723.5 with 1 decimal gives "1:02:03.5".
	 */
	public static String formatSecondsHMS(double seconds, int decimals) {
		// Rounding happens before the split, so 59.9996 with 3 decimals gives 60000 units and
		// "0:01:00.000"; hours are not wrapped, so 90000 seconds gives "25:00:00.000".
		long scale = (long) Math.pow(10, decimals);
		long units = Math.round(seconds * scale);
		long wholeSeconds = units / scale;
		String hms = String.format("%d:%02d:%02d", wholeSeconds / 3600, wholeSeconds / 60 % 60, wholeSeconds % 60);
		if (decimals > 0) {
			hms += String.format(".%0" + decimals + "d", units % scale);
		}
		return hms;
	}
}
