package com.zaldetra.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldetra.ARLogAnalyzer;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

public class LineTest {
	/**
	 * THREADID becomes the thread ID, OPID the RPC ID and MSG the details.
	 */
	private static final String TAGS = "<THREADID: 7> <OPID: 70> <CATEGORY: API> <USER: Demo> <TENANTID: t> <IMPERSONATEUSER: u> <USER-AGENT: a> <MSG: +GE ARGetEntry>";

	@Before
	public void resetLocale() throws Exception {
		ARLogAnalyzer.setLocale(null);
		// Without this reset, a locale found in one test would carry over into the next.
		ARLogAnalyzer.localeFound = false;
	}

	/**
	 * Parses in the default time zone, like the zoneless timestamps under test, so expected values
	 * match on any machine.
	 */
	private static long local(String dateTime) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(dateTime).getTime();
	}

	private static String oldLine(String dateTime) {
		// The user is read up to the impersonation note, giving Demo, and the queue time comes
		// from the :q:…s suffix.
		return "<API > <TID: 0000000001> <RPC ID: 0000000100> <Queue: Fast  > <Client-RPC: 390620 > <USER: Demo -- Impersonated by Allen> <Overlay-Group: 1 > /* "
				+ dateTime + " */ +GE ARGetEntry -- schema User // :q:0.25s";
	}

	@Test
	public void oldFormatKeepsThreeFractionDigits() throws Exception {
		// Four fraction digits, 0019, are cut to three, giving 1 ms. This first parse sets the
		// locale to en and marks it found.
		Line line = new Line(oldLine("Tue Jul 19 2016 10:18:04.0019"), null, 1);
		assertEquals("en", ARLogAnalyzer.getLocale());
		assertTrue(ARLogAnalyzer.localeFound);
		assertEquals(local("2016-07-19 10:18:04.001"), (long) line.getEpochTime());
		assertEquals("API", line.getType());
		assertEquals("0000000100", line.getRpcID());
		assertEquals("Demo", line.getUser());
		assertEquals(0.25, line.getQueueTime(), 0.0001);
		assertEquals("+GE ARGetEntry -- schema User // :q:0.25s", line.getDetails());
	}

	@Test
	public void nineTokenLayoutReadsIsoAndPlainTimestamps() throws Exception {
		Line iso = new Line("2016-07-19T10:18:04.123+0000 INFO  " + TAGS, null, 1);
		// The ISO form carries its own +0000 offset, so a fixed epoch value in milliseconds is
		// expected.
		assertEquals(1468923484123L, (long) iso.getEpochTime());
		assertEquals("7", iso.getTID());
		assertEquals("70", iso.getRpcID());
		assertEquals("+GE ARGetEntry", iso.getDetails());
		// the log text pages of -prepare are named by TID, as the links of -web are
		ARLogAnalyzer.prepare = true;
		assertEquals("7", new Line("2016-07-19T10:18:04.123+0000 INFO  " + TAGS, null, 1).getTID());
		ARLogAnalyzer.prepare = false;
		Line plain = new Line("2016-07-19 10:18:06.250 INFO  " + TAGS, null, 2);
		assertEquals(local("2016-07-19 10:18:06.250"), (long) plain.getEpochTime());
		// a first token with no word after the timestamp
		Line bare = new Line("2016-07-19T10:18:04.123+0000  " + TAGS, null, 3);
		assertEquals(1468923484123L, (long) bare.getEpochTime());
	}

	@Test
	public void linesOfOneThreadAndTimeAreOrderedByLineNumber() throws Exception {
		// Same thread and same timestamp, so only the line numbers 9 and 10 decide the order.
		Line ninth = new Line("2016-07-19T10:18:04.123+0000 INFO  " + TAGS, null, 9);
		Line tenth = new Line("2016-07-19T10:18:04.123+0000 INFO  " + TAGS, null, 10);
		assertTrue(ninth.compareTo(tenth) < 0);
		assertTrue(tenth.compareTo(ninth) > 0);
	}

	@Test
	public void localeIsFoundFromTheFirstTimestampThatParses() throws Exception {
		// A date text that parses in no locale leaves the locale unset and the details null.
		Line none = new Line(oldLine("Dienstag"), null, 1);
		assertNull(ARLogAnalyzer.getLocale());
		assertFalse(ARLogAnalyzer.localeFound);
		assertNull(none.getDetails());
		long time = local("2016-07-19 10:18:04.000");
		// Formatting a known instant with the German pattern gives a line that only that locale
		// parses, so the first successful parse must pick de.
		String german = new SimpleDateFormat(ARLogAnalyzer.OldLogDateFormat, Locale.GERMAN).format(time);
		Line line = new Line(oldLine(german), null, 2);
		assertEquals("de", ARLogAnalyzer.getLocale());
		assertEquals(time, (long) line.getEpochTime());
	}
}
