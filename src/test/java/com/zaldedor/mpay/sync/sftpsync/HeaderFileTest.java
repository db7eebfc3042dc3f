/*
 * Checks that HeaderFile.readContent turns each non-blank line of "checksum  zip name  count
 * flag" into one HeaderRecord, taking running number, biller, region, type and segment from the
 * underscore-separated zip name, and rejects malformed lines with a TechnicalException.
 */
package com.zaldedor.mpay.sync.sftpsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldedor.cas.log.app.exception.TechnicalException;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class HeaderFileTest {

	/**
	 * Feeds the text to readContent as UTF-8 bytes and returns the filled HeaderFile.
	 */
	private static HeaderFile read(String content) throws TechnicalException {
		HeaderFile header = new HeaderFile();
		header.readContent(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
		return header;
	}

	@Test
	public void readsOneRecordPerLineAndParsesTheZipName() throws Exception {
		// The blank line between the two entries yields no record. "12_345_6_DELTA_20200131_2.zip"
		// gives running number 12, biller 345, region 6, type DELTA and segment 2.
		List<HeaderRecord> records = read("a1b2  12_345_6_DELTA_20200131_2.zip  7  I\n\n"
				+ "c3d4  13_345_6_FULL_20200201_0.zip  3  U\n").getHeaderRecords();
		assertEquals(2, records.size());
		HeaderRecord delta = records.get(0);
		assertEquals("a1b2", delta.getChecksum());
		assertEquals(7, delta.getTransactionNumber());
		assertEquals(12, delta.getRunningNumber());
		assertEquals(345, delta.getBillerID());
		assertEquals(6, delta.getRegionNumber());
		assertEquals(HeaderRecord.TYPE_DELTA, delta.getType());
		assertEquals(2, delta.getSegmentNumber());
		assertEquals(HeaderRecord.TYPE_FULL, records.get(1).getType());
	}

	@Test
	public void rejectsMalformedLines() {
		String[] wrong = {
				"a1b2  12_345_6_DELTA_20200131_2.zip  7\n",          // three fields
				"a1b2  12_345_6_DELTA_20200131_2.zip  x  I\n",       // count not a number
				"a1b2  12_345_6_WEEKLY_20200131_2.zip  7  I\n",      // unknown type
				"a1b2  12_345_6_DELTA_20200131_2.txt  7  I\n",       // not a zip
				"a1b2  12_345_DELTA_20200131_2.zip  7  I\n" };      // part missing
		for (String line : wrong) {
			try {
				// A valid line comes first, so each case shows that a bad later line fails the
				// whole read.
				read("c3d4  13_345_6_FULL_20200201_0.zip  3  U\n" + line);
				fail("accepted: " + line);
			} catch (TechnicalException expected) {
				// The exception must carry a non-empty message.
				assertTrue(expected.getMessage(), expected.getMessage().length() > 0);
			}
		}
	}
}
