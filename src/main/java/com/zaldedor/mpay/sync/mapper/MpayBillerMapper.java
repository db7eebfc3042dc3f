/*
 * Converts MpayBiller entities to and from string key/value maps for the sync layer. getPairs
 * builds the outgoing map for data set 1 only, refreshing the parent biller and status so their
 * server ids can be written, and formats the support flags with MapperUtils. getEntity builds a
 * new biller from an incoming map, resolving parent and status by server id through the sync DAO
 * and unwrapping versioned entities to their base version. The three allow methods all return
 * false.
 */
package com.zaldedor.mpay.sync.mapper;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.entity.versioned.CasStatus;
import com.zaldedor.cas.orm.entity.versioned.VersionedEntity;
import com.zaldedor.cas.synchronization.MapperUtils;
import com.zaldedor.cas.synchronization.mapper.MapperImpl;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MpayBillerMapper extends MapperImpl<MpayBiller> {


	/**
	 * Constructor with the database helper
	 *
	 * @param dbH the database helper
	 */
	public MpayBillerMapper(DatabaseHelper dbH) {
        super(dbH);
    }

	@Override
    public Map<String, String> getPairs(MpayBiller obj,
			Integer dataSetId) throws TechnicalException {

        // Any data set other than 1 yields an empty map; a null dataSetId throws
        // NullPointerException when the switch unboxes it.
        Map<String, String> pairs = new HashMap<String, String>();
        switch (dataSetId) {
            case 1:
                // Only the id, relations and support flags are written; code, name, logo, currency
                // and biller_type are read by getEntity but not sent here.
                pairs.put("id", obj.getServerId());
				// A missing parent is sent as an explicit null under parent_id rather than leaving
				// the key out.
				if (obj.getParent() == null) {
					pairs.put("parent_id", null);
				} else {
					try {
						// The refresh reloads the parent row so its server id is present; a
						// database error is rethrown as TechnicalException.
						this.helper.getSimpleDao(MpayBiller.class).refresh(
								obj.getParent());
					} catch (SQLException e) {
						throw new TechnicalException(e);
					}
					pairs.put("parent_id", obj.getParent().getServerId());
				}
				if (obj.getAStatus() == null) {
					pairs.put("status_id", null);
				} else {
					try {
						this.helper.getSimpleDao(CasStatus.class).refresh(
								obj.getAStatus());
					} catch (SQLException e) {
						throw new TechnicalException(e);
					}
					pairs.put("status_id", obj.getAStatus().getServerId());
				}
                // Notification support values go out as integers and payment-channel support as
                // booleans, matching the parse calls in getEntity.
                pairs.put("support_not_print",
                        MapperUtils.formatInteger(obj.getSupportNotPrint()));
                pairs.put("support_not_sms",
                        MapperUtils.formatInteger(obj.getSupportNotSms()));
                pairs.put("support_not_email",
                        MapperUtils.formatInteger(obj.getSupportNotEmail()));
                pairs.put("support_pay_by_cash",
                        MapperUtils.formatBoolean(obj.getSupportPayByCash()));
                pairs.put("support_pay_by_mfi",
                        MapperUtils.formatBoolean(obj.getSupportPayByMfi()));
                pairs.put("support_pay_by_mtn",
                        MapperUtils.formatBoolean(obj.getSupportPayByMtn()));
                pairs.put("support_pay_by_orange",
                        MapperUtils.formatBoolean(obj.getSupportPayByOrange()));
                pairs.put("support_pay_by_bank",
                        MapperUtils.formatBoolean(obj.getSupportPayByBank()));

                break;
        }
		return pairs;
    }

    @Override
    public MpayBiller getEntity(Map<String, String> pairs) throws TechnicalException {

		// A fresh entity is built on each call; it is neither looked up nor saved here.
		MpayBiller obj = new MpayBiller();

		obj.setServerId(pairs.get("id"));
		obj.setCode(pairs.get("code"));
        obj.setName(pairs.get("name"));
        obj.setLogo(pairs.get("logo"));
        obj.setCurrency(pairs.get("currency"));
        obj.setBillerType(pairs.get("biller_type"));
        String parentTmp = pairs.get("parent_id");
		// The parent is resolved by its server id and a versioned result is replaced by its base
		// version; an unknown id yields null, which fails instanceof and casts to null, so the
		// parent is set to null.
		if (parentTmp != null) {
			Object parentObj = this.helper.getSyncDao(MpayBiller.class)
					.queryForServerId(parentTmp);
			MpayBiller parent = null;
			if (parentObj instanceof VersionedEntity) {
				parent = (MpayBiller) ((VersionedEntity) parentObj)
						.getBaseVersion();
			} else {
				parent = (MpayBiller) parentObj;
			}
            obj.setParent(parent);
        }
        String aStatusTmp = pairs.get("status_id");
		// The status is resolved the same way as the parent, through the CasStatus sync DAO.
		if (aStatusTmp != null) {
			Object aStatusObj = this.helper.getSyncDao(CasStatus.class)
					.queryForServerId(aStatusTmp);
			CasStatus aStatus = null;
			if (aStatusObj instanceof VersionedEntity) {
				aStatus = (CasStatus) ((VersionedEntity) aStatusObj)
						.getBaseVersion();
			} else {
				aStatus = (CasStatus) aStatusObj;
			}
            obj.setAStatus(aStatus);
        }
        obj.setSupportNotPrint(MapperUtils.parseInteger(pairs.get("support_not_print")));
        obj.setSupportNotSms(MapperUtils.parseInteger(pairs.get("support_not_sms")));
        obj.setSupportNotEmail(MapperUtils.parseInteger(pairs.get("support_not_email")));
        obj.setSupportPayByCash(MapperUtils.parseBoolean(pairs.get("support_pay_by_cash")));
        obj.setSupportPayByMfi(MapperUtils.parseBoolean(pairs.get("support_pay_by_mfi")));
        obj.setSupportPayByMtn(MapperUtils.parseBoolean(pairs.get("support_pay_by_mtn")));
        obj.setSupportPayByOrange(MapperUtils.parseBoolean(pairs.get("support_pay_by_orange")));
        obj.setSupportPayByBank(MapperUtils.parseBoolean(pairs.get("support_pay_by_bank")));
        return obj;
    }

	/**
	 * GET, PUT and POST all return false for billers.
	 */
	public Boolean allowGET() {
		return false;
	}

    public Boolean allowPUT() {
        return false;
    }

    public Boolean allowPOST() {
        return false;
    }

}
