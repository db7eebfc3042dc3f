/*
 * Walks the non-directory entries of a zip opened with zip4j, with or without a password, handing
 * out one entry stream at a time. Each call to next() closes the stream it handed out before opens
 * the next one, so at most one entry stream is open at once. getCurrentFileName and
 * getCurrentFileLength read the header of the entry next() last returned, so they need a prior
 * next() that gave a stream. close() closes the open entry stream first, then the zip itself.
 */
package com.zaldedor.cas.utils.zip;

import com.zaldedor.cas.log.app.exception.TechnicalException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Reads the entries of a password zip one after the other.
 */
public class ZipInputIterator {

	private final ZipFile zipFile;
	private final Iterator<FileHeader> headers;
	/**
	 * Null before the first next() and again once next() has returned null; both getters
	 * dereference it, so call them only while next() has a stream out.
	 */
	private FileHeader current;
	private InputStream currentStream;

	public ZipInputIterator(File zip, String password) throws TechnicalException {
		try {
			// A null password passes null to zip4j instead of calling toCharArray() on null.
			zipFile = new ZipFile(zip, password == null ? null : password.toCharArray());
			headers = zipFile.getFileHeaders().iterator();
		} catch (IOException e) {
			throw new TechnicalException("Cannot open zip " + zip, e);
		}
	}

	/** @return the stream of the next file in the zip, or null when there is none */
	public InputStream next() throws TechnicalException {
		// Closing the previous entry first keeps at most one stream open; a stream from an earlier
		// call must not be read after next() is called again.
		closeCurrent();
		while (headers.hasNext()) {
			current = headers.next();
			// Directory entries have no content and are skipped; the loop keeps going until it
			// finds a file entry or runs out of headers.
			if (!current.isDirectory()) {
				try {
					currentStream = zipFile.getInputStream(current);
				} catch (IOException e) {
					throw new TechnicalException("Cannot read " + current.getFileName() + " in zip", e);
				}
				return currentStream;
			}
		}
		current = null;
		return null;
	}

	public String getCurrentFileName() {
		return current.getFileName();
	}

	public long getCurrentFileLength() {
		return current.getUncompressedSize();
	}

	public void close() throws TechnicalException {
		closeCurrent();
		try {
			zipFile.close();
		} catch (IOException e) {
			throw new TechnicalException(e);
		}
	}

	private void closeCurrent() throws TechnicalException {
		if (currentStream != null) {
			try {
				currentStream.close();
			} catch (IOException e) {
				throw new TechnicalException(e);
			} finally {
				// Cleared in finally, so a stream whose close failed is not closed again on the
				// next call.
				currentStream = null;
			}
		}
	}
}
