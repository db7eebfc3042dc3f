package com.zaldedor.mpay.sync.sftpsync;

import com.zaldedor.cas.log.app.exception.TechnicalException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class represents a record of the header file, which lists the ZIP
 * files containing the SQL statements to sync the tables. Each record
 * contains: name of ZIP file; checksum of ZIP file; transaction number;
 * operation type
 */
class HeaderRecord {

	/**
	 * Values for mType, taken from the fourth part of the file name.
	 */
	static final int TYPE_FULL = 1;
	static final int TYPE_DELTA = 2;

	/**
	 * Name of the zip file
	 */
	private String mName;

	/**
	 * Checksum of the zip file
	 */
	private String mChecksum;

	/**
	 * Transaction number of this zip file
	 */
	private int mTransactionNumber;

	/**
	 * Values parsed from the name, cf. {@link #parseName()}
	 */
	private long mRunningNumber;
	private long mBillerID;
	private int mType;
	private Date mDate;
	private int mSegmentNumber;
	private char operationType;
	private long mRegionNumber;

	
	public long getRegionNumber() {
		return mRegionNumber;
	}

	public void setRegionNumber(long mRegionNumber) {
		this.mRegionNumber = mRegionNumber;
	}

	/**
	 * A simple dateformatter
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

	/**
	 * The constructor. Checks the name format, set all the attributes
	 *
	 * @param name
	 * @param checksum
	 * @param transactionNum
	 * @throws TechnicalException
	 * @param operationType
	 */
	HeaderRecord(String name, String checksum, int transactionNum,
			char operationType) throws TechnicalException {
		// mName must be set before parseName, which splits it and quotes it in every error
		// message. The other fields are stored without checks.
		mName = name;
		setChecksum(checksum);
		setTransactionNumber(transactionNum);
		setOperationType(operationType);
		parseName();
	}

	/**
	 * Create a string representation of the header record
	 */
	@Override
	public String toString() {
		// Uses the same two-space separator as the header file but leaves out the operation type.
		// A line written this way has only three fields, and HeaderFile would reject it.
		return mChecksum + "  " + mName + "  " + mTransactionNumber;
	}

	/**
	 * Parse the name of the ZIP file:
	 * running number, biller id, region number, type, date, segment number
	 * and extension, separated by '_' or '.'
	 * 
	 * @throws TechnicalException
	 */
	private void parseName() throws TechnicalException {
		// Splits on '_' or '.'. For example "12_345_6_DELTA_20200131_2.zip" gives running number
		// 12, biller 345, region 6, DELTA, the date, segment 2 and zip. Any extra '_' or '.'
		// changes the count and the name is rejected.
		String[] s = mName.split("_|\\.");
		if (s == null | s.length != 7) {
			throw new TechnicalException("Format of SQL zip file is wrong: "
					+ mName);
		}
		setRunningNumber(parseLong(s[0]));
		setBillerID(parseLong(s[1]));
		setRegionNumber(parseLong(s[2]));
		// The type must match exactly in upper case, while the extension check below ignores case.
		if ("DELTA".equals(s[3])) {
			setType(TYPE_DELTA);
		} else if ("FULL".equals(s[3])) {
			setType(TYPE_FULL);
		} else {
			throw new TechnicalException("Wrong type of SQL zip file: " + mName);
		}
		try {
			// The shared formatter is lenient by default, so an out-of-range day or month rolls
			// over into a later date instead of throwing.
			setDate(formatter.parse(s[4]));
		} catch (ParseException e) {
			throw new TechnicalException("Wrong date of SQL zip file: " + mName, e);
		}
		// The segment number is an int, while the other numeric parts are longs.
		setSegmentNumber(parseInt(s[5]));
		if (!"zip".equalsIgnoreCase(s[6])) {
			throw new TechnicalException("SQL zip file has wrong extension: "
					+ mName);
		}
	}

	/**
	 * Helper method to parse a long from a string
	 * 
	 * @param str
	 * @throws TechnicalException
	 */
	private long parseLong(String str) throws TechnicalException {
		// The error message quotes the whole file name, not the part that failed to parse.
		long ret = 0;
		try {
			ret = Long.parseLong(str);
		} catch (NumberFormatException e) {
			throw new TechnicalException("Wrong number in SQL zip file: " + mName, e);
		}
		return ret;
	}

	/**
	 * Helper method to parse an integer from a string
	 * 
	 * @param str
	 * @throws TechnicalException
	 */
	private int parseInt(String str) throws TechnicalException {
		int ret = 0;
		try {
			ret = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			throw new TechnicalException("Wrong number in SQL zip file: " + mName, e);
		}
		return ret;
	}

	long getRunningNumber() {
		return mRunningNumber;
	}

	void setRunningNumber(long mRunningNumber) {
		this.mRunningNumber = mRunningNumber;
	}

	long getBillerID() {
		return mBillerID;
	}

	void setBillerID(long mBillerID) {
		this.mBillerID = mBillerID;
	}

	int getType() {
		return mType;
	}

	void setType(int mType) {
		this.mType = mType;
	}

	Date getDate() {
		return mDate;
	}

	void setDate(Date mDate) {
		this.mDate = mDate;
	}

	int getSegmentNumber() {
		return mSegmentNumber;
	}

	void setSegmentNumber(int mSegmentNumber) {
		this.mSegmentNumber = mSegmentNumber;
	}

	int getTransactionNumber() {
		return mTransactionNumber;
	}

	void setTransactionNumber(int mTransactionNumber) {
		this.mTransactionNumber = mTransactionNumber;
	}

	String getChecksum() {
		return mChecksum;
	}

	void setChecksum(String mChecksum) {
		this.mChecksum = mChecksum;
	}

	String getName() {
		return mName;
	}

	void setName(String mName) {
		this.mName = mName;
	}

	char getOperationType() {
		return operationType;
	}

	void setOperationType(char operationType) {
		this.operationType = operationType;
	}

}
