package com.zaldedor.mpay.db.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;
import com.zaldedor.cas.orm.entity.versioned.VBaseIfc;

/**
 * * Entity implementation class for Entity: MpayCollectorCompany
 */
@DatabaseTable(tableName = "mpay_collector_company")
public class MpayCollectorCompany extends ServerEntity implements VBaseIfc {

    /**
     * Each persisted field here has a twin with the same column name in
     * MpayCollectorCompanyVersion. Adding, renaming or removing a column here needs the same
     * change there, or versions stop mirroring the base row.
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

    /**
     * Every column is a plain String with no length or format check. ORMLite fields allow null by
     * default, so any of them can come back null.
     */
    @DatabaseField(columnName = "company_logo")
    protected String  companyLogo;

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
