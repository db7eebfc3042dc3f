/*
 * Writes a zip through zip4j's ZipOutputStream in which every entry is encrypted with AES using a
 * 256-bit key and the one password given at construction. A caller starts each entry with
 * nextFileNameInZip, writes its bytes with write, and ends with close(). The entryOpen flag
 * records whether an entry is still open, so the library's closeEntry is called at most once per
 * entry, whether the next entry or close() ends it.
 */
package com.zaldedor.cas.utils.zip;

import com.zaldedor.cas.log.app.exception.TechnicalException;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a password zip (AES-256) entry by entry.
 */
public class ZipOutput {

	private final ZipOutputStream out;
	private boolean entryOpen = false;

	public ZipOutput(File zip, String password) throws TechnicalException {
		try {
			// The password is converted with toCharArray() without a null check, so a null
			// password fails with NullPointerException rather than TechnicalException.
			out = new ZipOutputStream(new FileOutputStream(zip), password.toCharArray());
		} catch (IOException e) {
			throw new TechnicalException("Cannot create zip " + zip, e);
		}
	}

	/** Closes the current entry and starts the next one. */
	public void nextFileNameInZip(String entryName) throws IOException {
		closeEntry();
		// New parameters for each entry, so every entry gets the same AES-256 settings and only
		// its name differs.
		ZipParameters parameters = new ZipParameters();
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(EncryptionMethod.AES);
		parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
		parameters.setFileNameInZip(entryName);
		out.putNextEntry(parameters);
		entryOpen = true;
	}

	public void write(byte[] data) throws IOException {
		out.write(data);
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		closeEntry();
		out.close();
	}

	/**
	 * Without the flag, close() after no entry, or two closes in a row, would ask the stream to
	 * close an entry that is not open.
	 */
	private void closeEntry() throws IOException {
		if (entryOpen) {
			out.closeEntry();
			entryOpen = false;
		}
	}
}
