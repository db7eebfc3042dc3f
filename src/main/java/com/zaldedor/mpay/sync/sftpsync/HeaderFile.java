package com.zaldedor.mpay.sync.sftpsync;

import com.zaldedor.cas.log.app.exception.TechnicalException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads a header file of the SQL zip files which are provided for syncing.<br>
 * <br>
 * The header file contains a line for each SQL zip file with its checksum,
 * name, transaction number and operation type.
 */
class HeaderFile {

	/**
	 * Name of this header file
	 */
	private String mName;

	/**
	 * Contains all header records
	 */
	private LinkedList<HeaderRecord> mRecords;

	/**
	 * Reads the header records from the given file
	 */
	HeaderFile(File file) throws TechnicalException {
		// The default constructor runs first so mRecords exists before readContent adds to it. The
		// "stream" name is then replaced by the path.
		this();
		InputStream stream = null;
		try {
			mName = file.getAbsolutePath();
			stream = new FileInputStream(file);
			readContent(stream);
		} catch (FileNotFoundException e) {
			throw new TechnicalException(e);
		} finally {
			// The stream is closed whether or not reading failed. A failure on close throws, and
			// that exception replaces any exception from the try block.
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				throw new TechnicalException(e);
			}
		}
	}

	/**
	 * Used directly when the content comes from a stream. The name stays "stream" until setName is
	 * called.
	 */
	HeaderFile() {
		mRecords = new LinkedList<HeaderRecord>();
		mName = "stream";
	}

	/**
	 * Set the name of this header file
	 *
	 * @param name
	 */
	void setName(String name) {
		mName = name;
	}

	/**
	 * Return the name of this header file
	 *
	 * @return name
	 */
	String getName() {
		return mName;
	}

	/**
	 * Read the content of this header file, which means reading it line by line
	 * and generate all the header records.
	 *
	 * @throws TechnicalException
	 */
	void readContent(InputStream is) throws TechnicalException {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is),
					8192);
			String line = null;
			int lineNumber = 0;
			while ((line = br.readLine()) != null) {
				lineNumber++;
				// Blank lines are skipped but still counted, so error messages give the real line
				// number.
				if (line.trim().length() == 0) {
					// Ignore empty lines
					continue;
				}
				// Any two consecutive non-word characters separate the fields: checksum, name,
				// transaction number, operation type. For example "a1b2  1_2_3_FULL_20200131_0.zip
				// 7  X" gives 4 fields.
				String[] s = line.split("\\W\\W");
				if (s == null || s.length != 4) {
					throw new TechnicalException(
							"Wrong format in HeaderFile in line " + lineNumber
									+ ": " + line);
				}
				int transNum = 0;
				try {
					transNum = Integer.parseInt(s[2]);
				} catch (NumberFormatException e) {
					throw new TechnicalException(
							"Third parameter isn't a number in HeaderFile in line "
									+ lineNumber, e);
				}
				// split drops trailing empty strings, so s[3] is never empty here and charAt(0)
				// cannot fail. Any characters after the first are ignored.
				mRecords.add(new HeaderRecord(s[1], s[0], transNum, s[3]
						.charAt(0)));
			}
		} catch (IOException e) {
			throw new TechnicalException("Error while reading HeaderFile", e);
		}
	}

	/**
	 * Return all header records
	 *
	 * @return Header record list
	 */
	List<HeaderRecord> getHeaderRecords() {
		// Never hands out null, even if mRecords was cleared.
		if (mRecords == null) {
			mRecords = new LinkedList<HeaderRecord>();
		}
		return mRecords;
	}
}
