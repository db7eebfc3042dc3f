/*
 * Writes two entries into a password-protected zip with ZipOutput and reads them back with
 * ZipInputIterator, checking each entry's bytes and name and the first entry's length. Each entry
 * is named with nextFileNameInZip before its bytes are written, and entries are read back in the
 * same order, with next returning null after the last. A wrong password must fail with
 * TechnicalException when an entry is read.
 */
package com.zaldedor.cas.utils.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zaldedor.cas.log.app.exception.TechnicalException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ZipRoundTripTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		// read may return fewer bytes than the buffer holds, so only n bytes are copied each time,
		// until -1 marks the end.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void entriesComeBackWithTheRightPasswordOnly() throws Exception {
		File zip = new File(folder.getRoot(), "export.zip");
		byte[] first = "INSERT INTO t VALUES (1);\n".getBytes(StandardCharsets.UTF_8);
		byte[] second = "a,b\nc,d\n".getBytes(StandardCharsets.UTF_8);
		ZipOutput out = new ZipOutput(zip, "s3cret");
		out.nextFileNameInZip("first.sql");
		out.write(first);
		out.nextFileNameInZip("second.csv");
		out.write(second);
		// flush and then close complete the archive before it is opened for reading.
		out.flush();
		out.close();

		ZipInputIterator in = new ZipInputIterator(zip, "s3cret");
		assertArrayEquals(first, readAll(in.next()));
		assertEquals("first.sql", in.getCurrentFileName());
		assertEquals(first.length, in.getCurrentFileLength());
		assertArrayEquals(second, readAll(in.next()));
		assertEquals("second.csv", in.getCurrentFileName());
		assertNull(in.next());
		in.close();

		// Opening with the wrong password must not throw, because the constructor sits outside the
		// try, so the error has to come from reading the first entry.
		ZipInputIterator wrong = new ZipInputIterator(zip, "guess");
		try {
			readAll(wrong.next());
			fail("read with a wrong password");
		} catch (TechnicalException expected) {
		} finally {
			wrong.close();
		}
	}
}
