/*
 * Collects string keys for settings: bill page size, deployment mode, several sftpsync switches,
 * open-bill handling in online mode and the user PIN.
 */
package com.zaldedor.mpay.db;

public class MpayConfig {

    /**
     * Lookups go by each string value, not by the constant name, so changing a value changes which
     * setting is read.
     */
    public static final String CONFIG_BILL_PAGE_SIZE = "bills.page.size";

    public static final String CONFIG_DEPLOYMENT_MDOE_PRODUCTION = "deployment.mode.production";
    public static final String CONFIG_SFTPSYNC_INDEXING_AFTER_SYNC_DISABLED = "sftpsync.idexing.after.sync.disabled";;
    public static final String CONFIG_SFTPSYNC_TEST_ENABLED = "sftpsync.test";
    public static final String CONFIG_SFTPSYNC_SINGLE_TRANSACTION = "sftpsync.onetransaction";
    public static final String CONFIG_SFTPSYNC_BACKUP_ENABLED = "sftpsync.backup.enabled";
    public static final String CONFIG_SFTPSYNC_CHECKSUM_DISABLED = "sftpsync.disable.checksum";
    public static final String CONFIG_SHOW_OPEN_BILLS_IN_ONLINE_MODE = "show.open.bills.in.online.mode";
    public static final String CONFIG_FORCE_TO_DOWNLOAD_OPEN_BILLS_IN_ONLINE_MODE = "force.to.download.open.bills.in.online.mode";
    public static final String CONFIG_USER_PIN = "user.pin";



    /**
     * The private constructor stops instances; the keys are read through the class name.
     */
    private MpayConfig(){

    }
}
