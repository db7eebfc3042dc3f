/*
 * Keeps per-biller sync state in the private sftpsync shared preferences: the billers that failed
 * last time, backup table sizes and accumulated database growth. Each value is stored under a
 * prefix followed by the biller id. Every write is committed synchronously.
 */
package com.zaldedor.mpay.sync.sftpsync;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.LinkedList;
import java.util.List;

/**
 * This class represents the properties file contains all user specific data concerning Sync Process
 */
class SFTPSyncProperties {
  private final static String BILLER_FAILD_LAST_TIME_PREFIX = "biller_faild_last_time_";
  private final static String BILLER_BACKUP_TABLE_SIZE_PREFIX = "backup_table_size_";
  private final static String BILLER_GROW_DATABASE_PREFIX = "biller_grow_database_";

  private SharedPreferences mPref;

  SFTPSyncProperties(Context c) {
    mPref = c.getSharedPreferences("sftpsync", Context.MODE_PRIVATE);
  }

  /**
   * Returns the stored values, which are the biller ids themselves, in whatever order the
   * preference map yields.
   */
  List<Long> getListOfBillersFaildLastTime() {
    List<Long> list = new LinkedList<Long>();
    for (String key : mPref.getAll().keySet()) {
      if (key.startsWith(BILLER_FAILD_LAST_TIME_PREFIX)) {
        list.add(mPref.getLong(key, -1));
      }
    }
    return list;
  }

  void clearListOfBillersFaildLastTime() {
    Editor editor = mPref.edit();
    // Removals are queued on the editor and applied together at commit, so the key set being
    // iterated is not changed during the loop.
    for (String key : mPref.getAll().keySet()) {
      if (key.startsWith(BILLER_FAILD_LAST_TIME_PREFIX)) {
        editor.remove(key);
      }
    }
    editor.commit();
  }

  void setBillerFaildLastTime(long billerID, boolean faild) {
    Editor editor = mPref.edit();
    if (faild) {
      editor.putLong(BILLER_FAILD_LAST_TIME_PREFIX + billerID, billerID);
    } else {
      editor.remove(BILLER_FAILD_LAST_TIME_PREFIX + billerID);
    }
    editor.commit();
  }

  long getBillerBackupSize(long id) {
    return mPref.getLong(BILLER_BACKUP_TABLE_SIZE_PREFIX + id, -1);
  }

  /**
   * A negative size removes the entry, after which getBillerBackupSize reports -1 again.
   */
  void setBillerBackupSize(long id, long size) {
    Editor editor = mPref.edit();
    if (size >= 0) {
      editor.putLong(BILLER_BACKUP_TABLE_SIZE_PREFIX + id, size);
    } else {
      editor.remove(BILLER_BACKUP_TABLE_SIZE_PREFIX + id);
    }
    editor.commit();
  }

  public void clearDatabaseGrowForBiller(long id) {
    Editor editor = mPref.edit();
    editor.remove(BILLER_GROW_DATABASE_PREFIX + id);
    editor.commit();
  }

  /**
   * A missing total (-1) counts as zero: adding 500 and then 200 for a fresh biller stores 500,
   * then 700.
   */
  public void addDatabaseGrowForBiller(long id, long size) {
    long total = getDatabaseGrowForBiller(id);
    if (total == -1) total = 0;
    total += size;

    Editor editor = mPref.edit();
    editor.putLong(BILLER_GROW_DATABASE_PREFIX + id, total);
    editor.commit();
  }

  public long getDatabaseGrowForBiller(long id) {
    return mPref.getLong(BILLER_GROW_DATABASE_PREFIX + id, -1);
  }
}
