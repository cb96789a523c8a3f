/*
 * Runs the log analyzer end to end and checks what it prints. Each report test writes a synthetic
 * log to a temporary file and calls main with options followed by that file's path. It then reads
 * back the captured standard output, line by line. The checks cover report rows and their order
 * within groups, sort options, HTML links into the pages that -prepare writes, JSON lines and the
 * usage message. The time formatting and locale and language detection helpers are called
 * directly.
 */
package com.zaldetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ARLogAnalyzerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds one line in the older bracketed layout with fixed queue, client RPC and overlay
	 * fields. The user is AR_ESCALATOR for ESCL lines, Allen for thread IDs ending in 2 and Demo
	 * otherwise. The seconds argument fills the fractional-minute part of the timestamp, so times
	 * in LOG are offsets within one minute.
	 */
	private static String line(String type, String tid, String rpc, String seconds, String text) {
		return "<" + type + "> <TID: " + tid + "> <RPC ID: " + rpc + "> <Queue: Fast      > <Client-RPC: 390620   > <USER: "
				+ (type.startsWith("ESCL") ? "AR_ESCALATOR" : tid.endsWith("2") ? "Allen" : "Demo")
				+ "     > <Overlay-Group: 1         > /* Tue Jul 19 2016 10:18:" + seconds + " */ " + text;
	}

	private static final List<String> LOG = Arrays.asList(
			line("API ", "0000000001", "0000000100", "00.0000",
					"+GLEWF    ARGetListEntryWithFields -- schema HPD:Help Desk from Mid-tier (protocol 26) at IP address 10.0.0.1 using RPC // :q:0.0s"),
			line("SQL ", "0000000001", "0000000100", "00.1000", "SELECT T1.C1 FROM T1 INNER JOIN T2 ON T1.C1 = T2.C1"),
			line("SQL ", "0000000001", "0000000100", "00.3000", "OK"),
			line("API ", "0000000002", "0000000200", "00.5000",
					"+SE       ARSetEntry -- schema HPD:Help Desk from User Tool (protocol 26) at IP address 10.0.0.2 using RPC"),
			line("FLTR", "0000000002", "0000000200", "00.6000", "Start filter processing -- Operation - SET"),
			line("SQL ", "0000000002", "0000000200", "00.7000", "UPDATE T1 SET C7 = 2 WHERE C1 = '1'"),
			line("SQL ", "0000000002", "0000000200", "01.7000", "*** ERROR ***  deadlock"),
			line("API ", "0000000001", "0000000100", "02.0000", "-GLEWF          OK"),
			line("API ", "0000000002", "0000000200", "04.5000", "-SE          FAIL"),
			line("API ", "0000000001", "0000000101", "05.0000",
					"+GLEWF    ARGetListEntryWithFields -- schema CTM:People from Mid-tier (protocol 26) at IP address 10.0.0.1 using RPC"),
			line("API ", "0000000001", "0000000101", "05.5000", "-GLEWF          OK"),
			line("ESCL", "0000000003", "0000000300", "06.0000", "Checking \"Esc One\" (Pool 2)"),
			line("ESCL", "0000000003", "0000000300", "06.2000", "Processing"),
			line("ESCL", "0000000003", "0000000300", "09.0000", "Checking \"Esc Two\" (Pool 2)"),
			line("ESCL", "0000000003", "0000000300", "10.0000", "Done"),
			line("API ", "0000000001", "0000000102", "11.0000", "+GE       ARGetEntry -- schema User from Mid-tier"),
			line("API ", "0000000001", "0000000103", "12.0000", "-GE          OK"));

	/**
	 * Appends the log path after the options as main expects. It swaps System.out for a buffer and
	 * restores it in finally, even when main throws. It then collapses runs of spaces so that
	 * padded columns compare as single-spaced rows.
	 */
	private String[] run(List<String> log, String... options) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), log, StandardCharsets.UTF_8);
		String[] args = Arrays.copyOf(options, options.length + 1);
		args[options.length] = file.getPath();
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			ARLogAnalyzer.main(args);
		} finally {
			System.setOut(out);
		}
		return bytes.toString("UTF-8").replaceAll(" +", " ").split("\\R");
	}

	/**
	 * Exact-row lookup; -1 when the row is missing, which is why the presence checks compare with
	 * > 0.
	 */
	private static int indexOf(String[] output, String row) {
		return Arrays.asList(output).indexOf(row);
	}

	@Test
	public void textReportsCountAndTimeEachGroup() throws Exception {
		String[] out = run(LOG);
		int form = indexOf(out, "API calls by Form");
		// Rows under a form follow its header two lines down. A repeated form name is printed
		// blank, hence the leading space of the GLEWF row that follows.
		assertEquals(form + 2, indexOf(out,
				"HPD:Help Desk SE 0 1 1 0:00:04.000 4 1 0:00:04.000 4 1 0:00:04.000 0:00:04.000"));
		assertEquals(form + 3, indexOf(out, " GLEWF 1 1 0:00:02.000 1 1 0:00:02.000 1 1 0:00:02.000 0:00:02.000"));
		// Two rows below the GLEWF row comes a row of 1 success, 1 failure, 2 calls and 6 s: the
		// failed 4 s SE plus the 2 s GLEWF of HPD:Help Desk.
		assertEquals(form + 5, indexOf(out, " 1 1 2 0:00:06.000"));
		assertTrue(indexOf(out, "Mid-tier GLEWF 2 2 0:00:00.500 10 1 0:00:02.000 1 1 0:00:01.250 0:00:02.500") > 0);
		assertTrue(indexOf(out, "10.0.0.2 SE 0 1 1 0:00:04.000 4 1 0:00:04.000 4 1 0:00:04.000 0:00:04.000") > 0);
		int sql = indexOf(out, "SQL statements by Table");
		assertEquals(sql + 2, indexOf(out, "T1 UPDATE 0 1 1 0:00:01.000 6 1 0:00:01.000 6 1 0:00:01.000 0:00:01.000"));
		assertEquals(sql + 3, indexOf(out, " SELECT 1 1 0:00:00.200 2 1 0:00:00.200 2 1 0:00:00.200 0:00:00.200"));
		assertEquals(sql + 6, indexOf(out, "T2 SELECT 1 1 0:00:00.200 2 1 0:00:00.200 2 1 0:00:00.200 0:00:00.200"));
		int escl = indexOf(out, "Escalations by Pool");
		// An escalation lasts from its Checking line to the next Checking or Done line of the
		// thread: 9.0 − 6.0 = 3 s, and 10.0 − 9.0 = 1 s.
		assertEquals(escl + 2, indexOf(out, "2 Esc One 1 1 0:00:03.000 12 1 0:00:03.000 12 1 0:00:03.000 0:00:03.000"));
		assertEquals(escl + 3, indexOf(out, " Esc Two 1 1 0:00:01.000 14 1 0:00:01.000 14 1 0:00:01.000 0:00:01.000"));
		// +GE is ended by a line of another RPC ID only, so it is not counted
		assertFalse(String.join("\n", out).contains(" GE "));
	}

	@Test
	public void sortOrdersRowsAndGroups() throws Exception {
		String[] byAvg = run(LOG);
		// The default order puts the 4 s average SE above the 1.25 s average GLEWF, and SE comes
		// first in the Fast queue group.
		assertTrue(indexOf(byAvg, "User Tool SE 0 1 1 0:00:04.000 4 1 0:00:04.000 4 1 0:00:04.000 0:00:04.000") < indexOf(
				byAvg, "Mid-tier GLEWF 2 2 0:00:00.500 10 1 0:00:02.000 1 1 0:00:01.250 0:00:02.500"));
		assertTrue(indexOf(byAvg, "Fast SE 0 1 1 0:00:04.000 4 1 0:00:04.000 4 1 0:00:04.000 0:00:04.000") > 0);
		// Sorting by COUNT puts GLEWF (2 calls) above SE (1 call).
		String[] byCount = run(LOG, "-sort", "COUNT");
		assertTrue(indexOf(byCount, "User Tool SE 0 1 1 0:00:04.000 4 1 0:00:04.000 4 1 0:00:04.000 0:00:04.000") > indexOf(
				byCount, "Mid-tier GLEWF 2 2 0:00:00.500 10 1 0:00:02.000 1 1 0:00:01.250 0:00:02.500"));
		assertTrue(indexOf(byCount, "Fast GLEWF 2 2 0:00:00.500 10 1 0:00:02.000 1 1 0:00:01.250 0:00:02.500") > 0);
		// -invert reverses the default order, so GLEWF with the lower average heads the Fast
		// group.
		String[] inverted = run(LOG, "-invert");
		assertTrue(indexOf(inverted, "Fast GLEWF 2 2 0:00:00.500 10 1 0:00:02.000 1 1 0:00:01.250 0:00:02.500") > 0);
	}

	@Test
	public void webLinksOpenTheAnchorsThatPrepareWrote() throws Exception {
		// -prepare is run first so that the log text pages exist when the -web links are opened.
		assertTrue(run(LOG, "-prepare")[0].startsWith("Wrote 3 log text pages"));
		String page = String.join("\n", run(LOG, "-web"));
		assertTrue(page.contains("<td>HPD:Help Desk</td><td>SE</td><td>0</td><td>1</td><td>1</td><td>0:00:04.000</td>"));
		// Each link holds a page path, an anchor and, as its text, the 1-based log line number;
		// the page path is resolved against the working directory.
		Matcher link = Pattern.compile("<a href=\"(logtext/[^\"#]+)#([^\"]+)\">(\\d+)</a>").matcher(page);
		int links = 0;
		while (link.find()) {
			links++;
			String text = new String(Files.readAllBytes(new File(link.group(1)).toPath()), StandardCharsets.UTF_8);
			// & is escaped first so that the entities added by the later replacements are not
			// escaped again.
			String raw = LOG.get(Integer.parseInt(link.group(3)) - 1).replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;").replace("\"", "&quot;");
			assertTrue(text.contains("<pre id=\"" + link.group(2) + "\">" + raw + "</pre>"));
		}
		// Expects 32 links in all, two for each of 16 rows.
		assertEquals(2 * 16, links);
	}

	@Test
	public void jsonGivesOneObjectALine() throws Exception {
		String[] out = run(LOG, "-json");
		// JSON mode prints one object per log line and nothing else.
		assertEquals(LOG.size(), out.length);
		JSONObject first = new JSONObject(out[0]);
		// The client type and the API source are read from the from … using … part of the first
		// API line.
		assertEquals("Mid-tier", first.get("remedy.ar.client_type"));
		assertEquals("RPC", first.get("remedy.ar.api_source"));
		assertEquals(17, new JSONObject(out[16]).get("remedy.ar.line_number"));
	}

	@Test
	public void usageAndMissingTimestamps() throws Exception {
		PrintStream out = System.out;
		PrintStream err = System.err;
		// Standard output and error share one buffer so that the checks pass whichever stream main
		// writes a message to; both are restored in finally.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		System.setErr(new PrintStream(bytes, true, "UTF-8"));
		try {
			ARLogAnalyzer.main(new String[0]);
			assertTrue(bytes.toString("UTF-8").startsWith("Usage:"));
			bytes.reset();
			File file = folder.newFile();
			Files.write(file.toPath(), Arrays.asList("no timestamp here"), StandardCharsets.UTF_8);
			ARLogAnalyzer.main(new String[] { "-json", file.getPath() });
			assertTrue(bytes.toString("UTF-8").contains("No line gave a timestamp"));
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
	}

	@Test
	public void formatsSecondsAsHMS() {
		// Three fraction digits by default; the hours field is not zero-padded.
		assertEquals("0:00:02.500", ARLogAnalyzer.formatSecondsHMS(2.5));
		// 3723.5 s is 1 h, 2 min and 3.5 s, shown with one fraction digit.
		assertEquals("1:02:03.5", ARLogAnalyzer.formatSecondsHMS(3723.5, 1));
		// 59.9996 rounds to 60.000, and the carry moves into the minutes field rather than showing
		// 0:00:60.000.
		assertEquals("0:01:00.000", ARLogAnalyzer.formatSecondsHMS(59.9996));
		// With no fraction digits, 2.6 s rounds up to 3.
		assertEquals("0:00:03", ARLogAnalyzer.formatSecondsHMS(2.6, 0));
	}

	@Test
	public void findsLocaleAndLanguage() throws Exception {
		// Gives the language code of the first locale whose date format parses the text, or null
		// when none parses.
		assertEquals("en", ARLogAnalyzer.findLocale("Tue Jul 19 2016 10:18:04.001", ARLogAnalyzer.OldLogDateFormat));
		assertEquals("de", ARLogAnalyzer.findLocale("Di. Juli 19 2016 10:18:04.001", ARLogAnalyzer.OldLogDateFormat));
		assertNull(ARLogAnalyzer.findLocale("Start filter processing", ARLogAnalyzer.OldLogDateFormat));
		ARLogAnalyzer.main(new String[0]);
		// The German filter phrase leaves the language unset, while the English phrase below sets
		// en.
		ARLogAnalyzer.findLanguage("Beginn der Filterverarbeitung");
		assertNull(ARLogAnalyzer.getLanguage());
		ARLogAnalyzer.findLanguage("End of filter processing");
		assertEquals("en", ARLogAnalyzer.getLanguage());
	}
}
