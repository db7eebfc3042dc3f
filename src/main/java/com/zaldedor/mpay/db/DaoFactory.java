/*
 * Maps each synchronised entity class or numeric sync table id to the objects that work on that
 * table: a DAO, the entity class itself, an older-style mapper, or a server-to-device mapper.
 * getDao tests the requested class against a fixed chain of classes. For versioned entities it
 * builds a VersionDaoImpl from the base class, version class, a converter and the table id; for
 * the two message-to-user classes it builds a CoreDaoImpl. getClass, getMapper and getSTDMapper
 * switch on the table id, mixing core ids from SyncTableId with app ids from AdditionalSyncTable.
 * Every lookup that finds no match returns null instead of throwing, and no state is kept between
 * calls.
 */
package com.zaldedor.mpay.db;

import com.j256.ormlite.support.ConnectionSource;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.DaoFactoryIfc;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.dao.CoreDaoImpl;
import com.zaldedor.cas.orm.dao.SyncDaoIfc;
import com.zaldedor.cas.orm.dao.VersionDaoImpl;
import com.zaldedor.cas.orm.db.databaseaccess.DatabaseAccessManager;
import com.zaldedor.cas.orm.entity.SyncEntity;
import com.zaldedor.cas.orm.entity.internal.CacInternalMessageToUser;
import com.zaldedor.cas.orm.entity.internal.CacInternalSystemMessageToUser;
import com.zaldedor.cas.orm.entity.internal.SyncTableId;
import com.zaldedor.cas.orm.entity.versioned.CacAddress;
import com.zaldedor.cas.orm.entity.versioned.CacAddressConverter;
import com.zaldedor.cas.orm.entity.versioned.CacAddressVersion;
import com.zaldedor.cas.orm.entity.versioned.CacComment;
import com.zaldedor.cas.orm.entity.versioned.CacCommentConverter;
import com.zaldedor.cas.orm.entity.versioned.CacCommentVersion;
import com.zaldedor.cas.orm.entity.versioned.CacCountry;
import com.zaldedor.cas.orm.entity.versioned.CacCountryConverter;
import com.zaldedor.cas.orm.entity.versioned.CacCountryTranslation;
import com.zaldedor.cas.orm.entity.versioned.CacCountryTranslationConverter;
import com.zaldedor.cas.orm.entity.versioned.CacCountryTranslationVersion;
import com.zaldedor.cas.orm.entity.versioned.CacCountryVersion;
import com.zaldedor.cas.orm.entity.versioned.CacEmailaddress;
import com.zaldedor.cas.orm.entity.versioned.CacEmailaddressConverter;
import com.zaldedor.cas.orm.entity.versioned.CacEmailaddressVersion;
import com.zaldedor.cas.orm.entity.versioned.CacGps;
import com.zaldedor.cas.orm.entity.versioned.CacGpsConverter;
import com.zaldedor.cas.orm.entity.versioned.CacGpsVersion;
import com.zaldedor.cas.orm.entity.versioned.CacLocation;
import com.zaldedor.cas.orm.entity.versioned.CacLocationConverter;
import com.zaldedor.cas.orm.entity.versioned.CacLocationVersion;
import com.zaldedor.cas.orm.entity.versioned.CacMessage;
import com.zaldedor.cas.orm.entity.versioned.CacMessageConverter;
import com.zaldedor.cas.orm.entity.versioned.CacMessageVersion;
import com.zaldedor.cas.orm.entity.versioned.CacParty;
import com.zaldedor.cas.orm.entity.versioned.CacPartyConverter;
import com.zaldedor.cas.orm.entity.versioned.CacPartyVersion;
import com.zaldedor.cas.orm.entity.versioned.CacPhonenumber;
import com.zaldedor.cas.orm.entity.versioned.CacPhonenumberConverter;
import com.zaldedor.cas.orm.entity.versioned.CacPhonenumberVersion;
import com.zaldedor.cas.orm.entity.versioned.CasRole;
import com.zaldedor.cas.orm.entity.versioned.CasRoleConverter;
import com.zaldedor.cas.orm.entity.versioned.CasRoleUser;
import com.zaldedor.cas.orm.entity.versioned.CasRoleUserConverter;
import com.zaldedor.cas.orm.entity.versioned.CasRoleUserVersion;
import com.zaldedor.cas.orm.entity.versioned.CasRoleVersion;
import com.zaldedor.cas.orm.entity.versioned.CasStatus;
import com.zaldedor.cas.orm.entity.versioned.CasStatusConverter;
import com.zaldedor.cas.orm.entity.versioned.CasStatusTranslation;
import com.zaldedor.cas.orm.entity.versioned.CasStatusTranslationConverter;
import com.zaldedor.cas.orm.entity.versioned.CasStatusTranslationVersion;
import com.zaldedor.cas.orm.entity.versioned.CasStatusVersion;
import com.zaldedor.cas.synchronization.mapper.CacAddressMapper;
import com.zaldedor.cas.synchronization.mapper.CacCommentMapper;
import com.zaldedor.cas.synchronization.mapper.CacCountryMapper;
import com.zaldedor.cas.synchronization.mapper.CacCountryTranslationMapper;
import com.zaldedor.cas.synchronization.mapper.CacEmailaddressMapper;
import com.zaldedor.cas.synchronization.mapper.CacGpsMapper;
import com.zaldedor.cas.synchronization.mapper.CacLocationMapper;
import com.zaldedor.cas.synchronization.mapper.CacMessageMapper;
import com.zaldedor.cas.synchronization.mapper.CacPartyMapper;
import com.zaldedor.cas.synchronization.mapper.CacPhonenumberMapper;
import com.zaldedor.cas.synchronization.mapper.CasRoleMapper;
import com.zaldedor.cas.synchronization.mapper.CasRoleUserMapper;
import com.zaldedor.cas.synchronization.mapper.CasStatusMapper;
import com.zaldedor.cas.synchronization.mapper.CasStatusTranslationMapper;
import com.zaldedor.cas.synchronization.mapper.MapperIfc;
import com.zaldedor.cas.synchronization.mapping.AbstractServerToDeviceMapper;
import com.zaldedor.cas.synchronization.service.DatabaseTriggerIfc;
import com.zaldedor.mpay.db.entity.internal.AdditionalSyncTable;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.zaldedor.mpay.db.entity.versioned.MpayBillerConverter;
import com.zaldedor.mpay.db.entity.versioned.MpayBillerVersion;
import com.zaldedor.mpay.db.entity.versioned.MpayCharge;
import com.zaldedor.mpay.db.entity.versioned.MpayChargeConverter;
import com.zaldedor.mpay.db.entity.versioned.MpayChargeVersion;
import com.zaldedor.mpay.db.entity.versioned.MpayCollectorCompany;
import com.zaldedor.mpay.db.entity.versioned.MpayCollectorCompanyConverter;
import com.zaldedor.mpay.db.entity.versioned.MpayCollectorCompanyVersion;
import com.zaldedor.mpay.sync.mapper.MpayBillerMapper;
import com.zaldedor.mpay.sync.mapper.MpayCollectorCompanyMapper;
import com.zaldedor.mpay.sync.mapping.MpayBillerSTDMapper;
import com.zaldedor.mpay.sync.mapping.MpayChargeSTDMapper;
import com.zaldedor.mpay.sync.mapping.MpayCollectorCompanySTDMapper;

import java.sql.SQLException;

/**
 * Each DAO or mapper request builds new objects with new, so two calls for the same class or id do
 * not share an instance.
 */
public class DaoFactory implements DaoFactoryIfc {

	/**
	 * Returns a DAO for baseClazz by testing it with Class.equals against each supported entity in
	 * turn, so only an exact class matches and a subclass or unlisted class falls through to null.
	 * The cast to SyncDaoIfc<B, V> is unchecked: nothing here checks that the caller's V matches
	 * the version class chosen in the branch, so the caller must ask for the matching type. The
	 * connection source and trigger are handed to the new DAO as given.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public <B, V extends SyncEntity> SyncDaoIfc<B, V> getDao(
			Class<B> baseClazz, ConnectionSource connectionSource,
			DatabaseTriggerIfc databaseTrigger) throws SQLException {

		// A missing trigger is only logged at info level; the DAO is still built and receives null
		// as its trigger.
		if (databaseTrigger == null) {
			SLog.i("Missing database trigger, databaseTrigger==null");
		}

		// A null class skips every branch and ends in the null return at the bottom.
		if (baseClazz != null) {
			// Each versioned branch passes the same six arguments in the same order: connection
			// source, a fresh converter for that entity, the base class, its Version class, the
			// trigger, and the table id that getClass maps back to the same base class.
			if (baseClazz.equals(CacLocation.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacLocation, CacLocationVersion>(
						connectionSource,
						new CacLocationConverter(),
						(Class<CacLocation>) baseClazz,
						CacLocationVersion.class,
						databaseTrigger,
						SyncTableId.CAC_LOCATION
				);
			} else if (baseClazz.equals(CasRole.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CasRole, CasRoleVersion>(
						connectionSource,
						new CasRoleConverter(),
						(Class<CasRole>) baseClazz,
						CasRoleVersion.class, databaseTrigger,
						SyncTableId.CAS_ROLE
				);
			} else if (baseClazz.equals(CasRoleUser.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CasRoleUser, CasRoleUserVersion>(
						connectionSource,
						new CasRoleUserConverter(),
						(Class<CasRoleUser>) baseClazz,
						CasRoleUserVersion.class,
						databaseTrigger,
						SyncTableId.CAS_ROLE_USER
				);
			} else if  (baseClazz.equals(CacCountry.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacCountry, CacCountryVersion>(
						connectionSource,
						new CacCountryConverter(),
						(Class<CacCountry>) baseClazz,
						CacCountryVersion.class,
						databaseTrigger,
						SyncTableId.CAC_COUNTRY
				);
			} else if (baseClazz.equals(CacCountryTranslation.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacCountryTranslation, CacCountryTranslationVersion>(
						connectionSource,
						new CacCountryTranslationConverter(),
						(Class<CacCountryTranslation>) baseClazz,
						CacCountryTranslationVersion.class,
						databaseTrigger,
						SyncTableId.CAC_COUNTRY_TRANSLATION
				);
			} else if (baseClazz.equals(CacComment.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacComment, CacCommentVersion>(
						connectionSource,
						new CacCommentConverter(),
						(Class<CacComment>)baseClazz,
						CacCommentVersion.class,
						databaseTrigger,
						SyncTableId.CAC_COMMENT
				);
			} else if (baseClazz.equals(CasStatus.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CasStatus, CasStatusVersion>(
						connectionSource,
						new CasStatusConverter(),
						(Class<CasStatus>)baseClazz,
						CasStatusVersion.class,
						databaseTrigger,
						SyncTableId.CAS_STATUS
				);

			} else if (baseClazz.equals(CasStatusTranslation.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CasStatusTranslation, CasStatusTranslationVersion>(
						connectionSource,
						new CasStatusTranslationConverter(),
						(Class<CasStatusTranslation>)baseClazz,
						CasStatusTranslationVersion.class,
						databaseTrigger,
						SyncTableId.CAS_STATUS_TRANSLATION
				);
			} else if (baseClazz.equals(CacGps.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacGps, CacGpsVersion>(
						connectionSource,
						new CacGpsConverter(),
						(Class<CacGps>)baseClazz,
						CacGpsVersion.class,
						databaseTrigger,
						SyncTableId.CAC_GPS
				);
			} else if (baseClazz.equals(CacAddress.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacAddress, CacAddressVersion>(
						connectionSource,
						new CacAddressConverter(),
						(Class<CacAddress>)baseClazz,
						CacAddressVersion.class,
						databaseTrigger,
						SyncTableId.CAC_ADDRESS
				);
			}  else if (baseClazz.equals(CacParty.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacParty, CacPartyVersion>(
						connectionSource,
						new CacPartyConverter(),
						(Class<CacParty>)baseClazz,
						CacPartyVersion.class,
						databaseTrigger,
						SyncTableId.CAC_PARTY
				);
			}  else if (baseClazz.equals(CacMessage.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacMessage, CacMessageVersion>(
						connectionSource,
						new CacMessageConverter(),
						(Class<CacMessage>)baseClazz,
						CacMessageVersion.class,
						databaseTrigger,
						SyncTableId.CAC_MESSAGE
				);
			}  else if (baseClazz.equals(CacPhonenumber.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacPhonenumber, CacPhonenumberVersion>(
						connectionSource,
						new CacPhonenumberConverter(),
						(Class<CacPhonenumber>)baseClazz,
						CacPhonenumberVersion.class,
						databaseTrigger,
						SyncTableId.CAC_PHONENUMBER
				);
			}  else if (baseClazz.equals(CacEmailaddress.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacEmailaddress, CacEmailaddressVersion>(
						connectionSource,
						new CacEmailaddressConverter(),
						(Class<CacEmailaddress>)baseClazz,
						CacEmailaddressVersion.class,
						databaseTrigger,
						SyncTableId.CAC_EMAILADDRESS
				);
			} else if (baseClazz.equals(MpayBiller.class)) {
				// The three Mpay entities take their table ids from AdditionalSyncTable rather
				// than SyncTableId; otherwise they are built exactly like the core entities above.
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<MpayBiller, MpayBillerVersion>(
						connectionSource,
						new MpayBillerConverter(),
						(Class<MpayBiller>) baseClazz,
						MpayBillerVersion.class,
						databaseTrigger,
						AdditionalSyncTable.MPAY_BILLER
				);
			} else if (baseClazz.equals(MpayCollectorCompany.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<MpayCollectorCompany, MpayCollectorCompanyVersion>(
						connectionSource,
						new MpayCollectorCompanyConverter(),
						(Class<MpayCollectorCompany>) baseClazz,
						MpayCollectorCompanyVersion.class,
						databaseTrigger,
						AdditionalSyncTable.MPAY_COLLECOTR_COMPANY
				);

			} else if (baseClazz.equals(MpayCharge.class)) {
				// MpayCharge has a DAO here and a case in getClass, but no case in getMapper, so
				// getSTDMapper is the only method that returns a mapper for its id.
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<MpayCharge, MpayChargeVersion>(
						connectionSource,
						new MpayChargeConverter(),
						(Class<MpayCharge>)baseClazz,
						MpayChargeVersion.class,
						databaseTrigger,
						AdditionalSyncTable.MPAY_CHARGE
				);

			}else if (baseClazz.equals(CacInternalMessageToUser.class)) {
				// The message-to-user tables are not versioned, so CoreDaoImpl gets no converter
				// or Version class, only the connection source, class, trigger and table id.
				return (SyncDaoIfc<B, V>) new CoreDaoImpl<CacInternalMessageToUser>(
						connectionSource,
						(Class<CacInternalMessageToUser>) baseClazz,
						databaseTrigger,
						AdditionalSyncTable.INTERNAL_MESSAGETOUSER
				);
			}else if (baseClazz.equals(CacInternalSystemMessageToUser.class)) {
				// Built the same way as the message-to-user DAO above, with its own class and
				// table id.
				return (SyncDaoIfc<B, V>) new CoreDaoImpl<CacInternalSystemMessageToUser>(
						connectionSource,
						(Class<CacInternalSystemMessageToUser>) baseClazz,
						databaseTrigger,
						AdditionalSyncTable.INTERNAL_SYSTEMMESSAGETOUSER
				);
			}
		}
		// Reached for a null class or any class not listed above; callers must handle a null DAO.
		return null;
	}

	/**
	 * Returns the entity class for a sync table id, the reverse of the class-to-id pairing used in
	 * getDao; the raw Class return type gives callers no generic information, and an id without a
	 * case returns null.
	 */
	public Class getClass(Integer syncTableId) {
		// Switching on an Integer unboxes it, so a null syncTableId throws NullPointerException
		// before any case is tested. Case labels must be compile-time constants and Java rejects
		// duplicate labels, so the SyncTableId and AdditionalSyncTable values used here are
		// necessarily all distinct.
		switch (syncTableId) {

			case SyncTableId.CAC_LOCATION:
				return CacLocation.class;

			case SyncTableId.CAS_ROLE:
				return CasRole.class;

			case SyncTableId.CAS_ROLE_USER:
				return CasRoleUser.class;

			case SyncTableId.CAC_COUNTRY:
				return CacCountry.class;

			case SyncTableId.CAC_COUNTRY_TRANSLATION:
				return CacCountryTranslation.class;

			case SyncTableId.CAC_COMMENT:
				return CacComment.class;

			case SyncTableId.CAS_STATUS:
				return CasStatus.class;

			case SyncTableId.CAS_STATUS_TRANSLATION:
				return CasStatusTranslation.class;

			case SyncTableId.CAC_GPS:
				return CacGps.class;

			case SyncTableId.CAC_ADDRESS:
				return CacAddress.class;
				
			case SyncTableId.CAC_PARTY:
				return CacParty.class;
					
			case SyncTableId.CAC_MESSAGE:
				return CacMessage.class;
				
			case SyncTableId.CAC_PHONENUMBER:
				return CacPhonenumber.class;
				
			case SyncTableId.CAC_EMAILADDRESS:
				return CacEmailaddress.class;


			// mpay
			case AdditionalSyncTable.MPAY_BILLER:
				// App ids share this switch with the core ids; a table given a branch in getDao
				// but no case here makes getClass return null for its id.
				return MpayBiller.class;
			case AdditionalSyncTable.MPAY_COLLECOTR_COMPANY:
				return MpayCollectorCompany.class;
			case AdditionalSyncTable.MPAY_CHARGE:
				return MpayCharge.class;

			case AdditionalSyncTable.INTERNAL_MESSAGETOUSER:
				return CacInternalMessageToUser.class;

			case AdditionalSyncTable.INTERNAL_SYSTEMMESSAGETOUSER:
				return CacInternalSystemMessageToUser.class;
			}
		return null;
	}

	/**
	 * Returns a mapper of the older family, built on the given helper, and logs a warning on every
	 * call. Only the core tables plus MPAY_BILLER and MPAY_COLLECOTR_COMPANY have cases; any other
	 * id, MPAY_CHARGE included, returns null. The annotation silences deprecation warnings raised
	 * inside this method.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public MapperIfc getMapper(Integer syncTableId, DatabaseHelper helper) {
		// The warning is written before the switch, so it is logged even when the id has no mapper
		// and null is returned.
		SLog.w("!!!OLD Mapper implemenation was used!!!!! for tabileID: "+syncTableId);
		// As in getClass, a null id throws NullPointerException when the switch unboxes it.
		switch (syncTableId) {
			case SyncTableId.CAC_LOCATION:
				return new CacLocationMapper(helper);

			case SyncTableId.CAS_ROLE:
				return new CasRoleMapper(helper);

			case SyncTableId.CAS_ROLE_USER:
				return new CasRoleUserMapper(helper);

			case SyncTableId.CAC_COUNTRY:
				return new CacCountryMapper(helper);

			case SyncTableId.CAC_COUNTRY_TRANSLATION:
				return new CacCountryTranslationMapper(helper);

			case SyncTableId.CAC_COMMENT:
				return new CacCommentMapper(helper);

			case SyncTableId.CAS_STATUS:
				return new CasStatusMapper(helper);

			case SyncTableId.CAS_STATUS_TRANSLATION:
				return new CasStatusTranslationMapper(helper);

			case SyncTableId.CAC_GPS:
				return new CacGpsMapper(helper);

			case SyncTableId.CAC_ADDRESS:
				return new CacAddressMapper(helper);
				
			case SyncTableId.CAC_PARTY:
				return new CacPartyMapper(helper);
					
			case SyncTableId.CAC_MESSAGE:
				return new CacMessageMapper(helper);
				
			case SyncTableId.CAC_PHONENUMBER:
				return new CacPhonenumberMapper(helper);
				
			case SyncTableId.CAC_EMAILADDRESS:
				return new CacEmailaddressMapper(helper);
				
				// Mpay
			case AdditionalSyncTable.MPAY_BILLER:
				return new MpayBillerMapper(helper);
			case AdditionalSyncTable.MPAY_COLLECOTR_COMPANY:
				return new MpayCollectorCompanyMapper(helper);
			// MPay end

		}
		// Reached for any id without a case above.
		return null;
	}

	/**
	 * Returns a server-to-device mapper for the three Mpay tables only; core table ids and unknown
	 * ids get null. Each mapper is built on the SQLite database returned by
	 * DatabaseAccessManager.getSqLiteDatabase() at the time of the call.
	 */
	@Override
	public AbstractServerToDeviceMapper getSTDMapper(Integer syncTableID, DatabaseHelper helper) {
		// A null syncTableID throws NullPointerException on unboxing.
		switch (syncTableID) {
			case AdditionalSyncTable.MPAY_BILLER:
				// A fresh mapper and a fresh database lookup are made on each call.
				return new MpayBillerSTDMapper(DatabaseAccessManager.getSqLiteDatabase());
			case AdditionalSyncTable.MPAY_COLLECOTR_COMPANY:
				return new MpayCollectorCompanySTDMapper(DatabaseAccessManager.getSqLiteDatabase());
			case AdditionalSyncTable.MPAY_CHARGE:
				return new MpayChargeSTDMapper(DatabaseAccessManager.getSqLiteDatabase());
		}
		// Core table ids and unknown ids end here.
		return null;
	}
}
