package com.zaldedor.mpay.db.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;
import com.zaldedor.cas.orm.entity.versioned.VersionedEntity;

import java.util.Date;

/**
 * * Entity implementation class for Entity: MpayCollectorCompany
 */
@DatabaseTable(tableName = "mpay_collector_companyversion")
public class MpayCollectorCompanyVersion extends VersionedEntity<MpayCollectorCompany> {

	/**
	 * ORMLite needs a no-argument constructor to build rows read from
	 * mpay_collector_companyversion.
	 */
	public MpayCollectorCompanyVersion() {
		super();
	}

    /**
     * These columns reuse the base table's column names but live in the separate version table.
     * Keep both lists identical.
     */
    @DatabaseField(columnName = "company_id")
    protected String  companyId;

    @DatabaseField(columnName = "company_name")
    protected String  companyName;

    @DatabaseField(columnName = "company_address")
    protected String  companyAddress;

    @DatabaseField(columnName = "company_phone")
    protected String  companyPhone;

    @DatabaseField(columnName = "company_email")
    protected String  companyEmail;

    @DatabaseField(columnName = "company_logo")
    protected String  companyLogo;

	/**
	 * Stored as the foreign key parent_id. Unless the object is refreshed, ORMLite fills only the
	 * referenced company's id, so the other fields of parent may be unset after a query.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected MpayCollectorCompany parent;

	/**
	 * MpayCollectorCompanyConverter uses this constructor and calls copyVersionData immediately
	 * afterwards.
	 */
	public MpayCollectorCompanyVersion(CasSyncType syncType, CasTransactionStatus status, Date updated, CasUser updater, MpayCollectorCompany aBaseEntity) {
		super(syncType, status, updated, updater, aBaseEntity);
	}

	public void copyVersionData() {
	}

    /**
     * @return baseVersion of type MpayCollectorCompany
     */
	@Override
	public MpayCollectorCompany getBaseVersion() {
		// getBaseVersion and getParent read the same field, and setBaseVersion and setParent write
		// it. The two pairs are interchangeable.
		return this.parent;
	}

    /**
     * sets baseVersion
     * 
     * @param aArg of type MpayCollectorCompany
     */
	@Override
	public void setBaseVersion(MpayCollectorCompany aArg) {
		this.parent = aArg;

	}

    /**
     * @return the companyId
     */
    public String getCompanyId() {
        return this.companyId;
    }

    /**
     * @param aCompanyId the companyId to set
     */
    public void setCompanyId(String aCompanyId) {
        this.companyId = aCompanyId;
    }

    /**
     * @return the companyName
     */
    public String getCompanyName() {
        return this.companyName;
    }

    /**
     * @param aCompanyName the companyName to set
     */
    public void setCompanyName(String aCompanyName) {
        this.companyName = aCompanyName;
    }

    /**
     * @return the companyAddress
     */
    public String getCompanyAddress() {
        return this.companyAddress;
    }

    /**
     * @param aCompanyAddress the companyAddress to set
     */
    public void setCompanyAddress(String aCompanyAddress) {
        this.companyAddress = aCompanyAddress;
    }

    /**
     * @return the companyPhone
     */
    public String getCompanyPhone() {
        return this.companyPhone;
    }

    /**
     * @param aCompanyPhone the companyPhone to set
     */
    public void setCompanyPhone(String aCompanyPhone) {
        this.companyPhone = aCompanyPhone;
    }

    /**
     * @return the companyEmail
     */
    public String getCompanyEmail() {
        return this.companyEmail;
    }

    /**
     * @param aCompanyEmail the companyEmail to set
     */
    public void setCompanyEmail(String aCompanyEmail) {
        this.companyEmail = aCompanyEmail;
    }

    /**
     * @return the parent
     */
    public MpayCollectorCompany getParent() {
        return this.parent;
    }

    /**
     * @param aParent the parent to set
     */
    public void setParent(MpayCollectorCompany aParent) {
        this.parent = aParent;
    }

    /**
     * @return the companyLogo
     */
    public String getCompanyLogo() {
        return this.companyLogo;
    }

    /**
     * @param logo the companyLogo to set
     */
    public void setCompanyLogo(String logo) {
        this.companyLogo = logo;
    }
}
