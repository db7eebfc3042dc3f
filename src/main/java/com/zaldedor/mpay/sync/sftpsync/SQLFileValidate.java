/*
 * Checks that an SQL file's name agrees with the header record it was listed under. validateName
 * stores the name and splits it into version, biller id, type, date and segment number. It then
 * compares each part with the record. It throws TechnicalException on the first mismatch or on any
 * part it cannot parse.
 */
package com.zaldedor.mpay.sync.sftpsync;

import com.zaldedor.cas.log.app.exception.TechnicalException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Represents SQL file validation */
class SQLFileValidate {
  private String name;
  private long billerID;
  private Date date;
  private long version;
  private int type;
  private long segmentNumber;

  /**
   * Shared by every instance; parses the eight-digit year, month and day part of the name.
   */
  private static SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

  void validateName(String name, HeaderRecord record) throws TechnicalException {
    setName(name);

    parseName();

    // The fields are checked in this order, so an error names only the first field that differs.
    if (record.getBillerID() != getBillerID()) {
      throw new TechnicalException("BillerID is different: SQLzip: " + record.getBillerID()
          + ", SQLfile: " + getBillerID());
    }

    if (record.getRunningNumber() != getVersion()) {
      throw new TechnicalException("Version is different: SQLzip: " + record.getRunningNumber()
          + ", SQLfile: " + getVersion());
    }

    if (record.getType() != getType()) {
      throw new TechnicalException("Type is different: SQLzip: " + record.getType() + ", SQLfile: "
          + getType());
    }

    if (record.getSegmentNumber() != getSegmentNumber()) {
      throw new TechnicalException("Segment Number is different: SQLzip: "
          + record.getSegmentNumber() + ", SQLfile: " + getSegmentNumber());
    }

    if (!record.getDate().equals(getDate())) {
      throw new TechnicalException("Date is different: SQLzip: " + record.getDate() + ", SQLfile: "
          + getDate());
    }
  }

  private long getSegmentNumber() {
    return segmentNumber;
  }

  /** Parse name for file according with format */
  private void parseName() throws TechnicalException {
    // Splits on underscores and dots and requires exactly six parts:
    // version_biller_TYPE_yyyyMMdd_segment.SQL. For example, 7_42_FULL_ followed by the date and
    // then _3.sql gives version 7, biller 42, the full type and segment 3.
    String[] split = name.split("_|\\.");

    if (split == null | split.length != 6) {
      throw new TechnicalException("Format of SQL file is wrong: " + name);
    }

    setVersion(parseLong(split[0]));
    setBillerID(parseLong(split[1]));
    // The type part is matched case-sensitively, while the extension below is compared ignoring
    // case.
    if ("DELTA".equals(split[2])) {
      setType(HeaderRecord.TYPE_DELTA);
    } else if ("FULL".equals(split[2])) {
      setType(HeaderRecord.TYPE_FULL);
    } else {
      throw new TechnicalException("Wrong type of SQL file: " + name);
    }

    try {
      setDate(formatter.parse(split[3]));
    } catch (ParseException e) {
      throw new TechnicalException("Wrong date of SQL file: " + name, e);
    }

    segmentNumber = parseLong(split[4]);

    if (!"SQL".equalsIgnoreCase(split[5])) {
      throw new TechnicalException("SQL file has wrong extension: " + name);
    }
  }

  private long parseLong(String str) throws TechnicalException {
    // The -1 start value is never returned; a non-numeric part throws instead.
    long result = -1;
    try {
      result = Long.parseLong(str);
    } catch (NumberFormatException e) {
      throw new TechnicalException("Wrong number in SQL file: " + name, e);
    }
    return result;
  }

  String getName() {
    return name;
  }

  void setName(String name) {
    this.name = name;
  }

  long getBillerID() {
    return billerID;
  }

  void setBillerID(long billerID) {
    this.billerID = billerID;
  }

  int getType() {
    return type;
  }

  void setType(int type) {
    this.type = type;
  }

  Date getDate() {
    return date;
  }

  void setDate(Date date) {
    this.date = date;
  }

  long getVersion() {
    return version;
  }

  void setVersion(long version) {
    this.version = version;
  }
}
