/*
 * Declares the progress callback that sync workers report through, together with the status codes
 * it carries.
 */
package com.zaldedor.mpay.sync.sftpsync;

public interface SFTPSyncProgress {
  /**
   * Import phases use codes 1 to 7 and 13 to 15, and export phases use 8 to 10 and 12.
   */
  public final static int STATUS_IMPORT_CREATING_BACKUP = 1;
  public final static int STATUS_IMPORT_RESTORING_BACKUP = 2;
  public final static int STATUS_IMPORT_DOWNLOADING_HEADER_FILES = 3;
  public final static int STATUS_IMPORT_DOWNLOADING_SQLZIP_FILES = 4;
  public final static int STATUS_IMPORT_DATABASE_OPERATIONS = 5;
  public final static int STATUS_IMPORT_FINISHED = 6;
  public final static int STATUS_IMPORT_RESTORING_BACKUP_FINISHED = 7;

  public final static int STATUS_EXPORT_COLLECTING_DATA = 8;
  public final static int STATUS_EXPORT_TRANSFERING_DATA_TO_SERVER = 9;
  public final static int STATUS_EXPORT_FINISHED = 10;

  /** Waiting for any user action */
  public final static int STATUS_ASK_USER = 11;

  public final static int STATUS_EXPORT_FINISH_COLLECTING_DATA = 12;


  public final static int STATUS_IMPORT_DATABASE_CREATING_INDEXES = 13;
  public final static int STATUS_IMPORT_ENDING_TRANSACTION = 14;
  public final static int STATUS_IMPORT_DATABASE_DROPING_INDEXES = 15;

  /**
   * Reports a phase code plus a count pair, which SimpleExport logs as current/total.
   */
  void onSFTPSyncProgressChanged(int status, long currentOperation, long totalOperations);
}
