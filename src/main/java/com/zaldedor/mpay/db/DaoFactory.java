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
 * Maps sync table ids to entity classes, DAOs and mappers. The ids must match the rows
 * DbCreator.updateSyncTables writes, since getDao, getClass and the mapper lookups are kept in
 * step only by hand.
 */
public class DaoFactory implements DaoFactoryIfc {

	/**
	 * Builds a new DAO on every call, or returns null when baseClazz is null or not listed.
	 * Versioned entities get a VersionDaoImpl with their converter and version class. The two
	 * internal message tables get a CoreDaoImpl. The cast to SyncDaoIfc<B, V> is unchecked, so the
	 * caller's V must be the version class paired with B below.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public <B, V extends SyncEntity> SyncDaoIfc<B, V> getDao(
			Class<B> baseClazz, ConnectionSource connectionSource,
			DatabaseTriggerIfc databaseTrigger) throws SQLException {

		// A missing trigger is only logged, and the DAO is still built with a null trigger.
		if (databaseTrigger == null) {
			SLog.i("Missing database trigger, databaseTrigger==null");
		}

		if (baseClazz != null) {
			// The trailing number given to each DAO is the id that getClass maps back to the same
			// class, so a change here needs the same change there.
			if (baseClazz.equals(CacLocation.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacLocation, CacLocationVersion>(
						connectionSource,
						new CacLocationConverter(),
						(Class<CacLocation>) baseClazz,
						CacLocationVersion.class,
						databaseTrigger,
						13
				);
			} else if (baseClazz.equals(CasRole.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CasRole, CasRoleVersion>(
						connectionSource,
						new CasRoleConverter(),
						(Class<CasRole>) baseClazz,
						CasRoleVersion.class, databaseTrigger,
						14
				);
			} else if (baseClazz.equals(CasRoleUser.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CasRoleUser, CasRoleUserVersion>(
						connectionSource,
						new CasRoleUserConverter(),
						(Class<CasRoleUser>) baseClazz,
						CasRoleUserVersion.class,
						databaseTrigger,
						15
				);
			} else if  (baseClazz.equals(CacCountry.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacCountry, CacCountryVersion>(
						connectionSource,
						new CacCountryConverter(),
						(Class<CacCountry>) baseClazz,
						CacCountryVersion.class,
						databaseTrigger,
						16
				);
			} else if (baseClazz.equals(CacCountryTranslation.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacCountryTranslation, CacCountryTranslationVersion>(
						connectionSource,
						new CacCountryTranslationConverter(),
						(Class<CacCountryTranslation>) baseClazz,
						CacCountryTranslationVersion.class,
						databaseTrigger,
						17
				);
			} else if (baseClazz.equals(CacComment.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacComment, CacCommentVersion>(
						connectionSource,
						new CacCommentConverter(),
						(Class<CacComment>)baseClazz,
						CacCommentVersion.class,
						databaseTrigger,
						18
				);
			} else if (baseClazz.equals(CasStatus.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CasStatus, CasStatusVersion>(
						connectionSource,
						new CasStatusConverter(),
						(Class<CasStatus>)baseClazz,
						CasStatusVersion.class,
						databaseTrigger,
						19
				);

			} else if (baseClazz.equals(CasStatusTranslation.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CasStatusTranslation, CasStatusTranslationVersion>(
						connectionSource,
						new CasStatusTranslationConverter(),
						(Class<CasStatusTranslation>)baseClazz,
						CasStatusTranslationVersion.class,
						databaseTrigger,
						20
				);
			} else if (baseClazz.equals(CacGps.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacGps, CacGpsVersion>(
						connectionSource,
						new CacGpsConverter(),
						(Class<CacGps>)baseClazz,
						CacGpsVersion.class,
						databaseTrigger,
						21
				);
			} else if (baseClazz.equals(CacAddress.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacAddress, CacAddressVersion>(
						connectionSource,
						new CacAddressConverter(),
						(Class<CacAddress>)baseClazz,
						CacAddressVersion.class,
						databaseTrigger,
						22
				);
			}  else if (baseClazz.equals(CacParty.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacParty, CacPartyVersion>(
						connectionSource,
						new CacPartyConverter(),
						(Class<CacParty>)baseClazz,
						CacPartyVersion.class,
						databaseTrigger,
						23
				);
			}  else if (baseClazz.equals(CacMessage.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacMessage, CacMessageVersion>(
						connectionSource,
						new CacMessageConverter(),
						(Class<CacMessage>)baseClazz,
						CacMessageVersion.class,
						databaseTrigger,
						24
				);
			}  else if (baseClazz.equals(CacPhonenumber.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacPhonenumber, CacPhonenumberVersion>(
						connectionSource,
						new CacPhonenumberConverter(),
						(Class<CacPhonenumber>)baseClazz,
						CacPhonenumberVersion.class,
						databaseTrigger,
						25
				);
			}  else if (baseClazz.equals(CacEmailaddress.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<CacEmailaddress, CacEmailaddressVersion>(
						connectionSource,
						new CacEmailaddressConverter(),
						(Class<CacEmailaddress>)baseClazz,
						CacEmailaddressVersion.class,
						databaseTrigger,
						26
				);
			} else if (baseClazz.equals(MpayBiller.class)) {
				// Mpay ids start at 28. Id 27 is registered as a sync table in DbCreator but has
				// no DAO here, so it falls through to null.
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<MpayBiller, MpayBillerVersion>(
						connectionSource,
						new MpayBillerConverter(),
						(Class<MpayBiller>) baseClazz,
						MpayBillerVersion.class,
						databaseTrigger,
						28
				);
			} else if (baseClazz.equals(MpayCollectorCompany.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<MpayCollectorCompany, MpayCollectorCompanyVersion>(
						connectionSource,
						new MpayCollectorCompanyConverter(),
						(Class<MpayCollectorCompany>) baseClazz,
						MpayCollectorCompanyVersion.class,
						databaseTrigger,
						29
				);

			} else if (baseClazz.equals(MpayCharge.class)) {
				return (SyncDaoIfc<B, V>) new VersionDaoImpl<MpayCharge, MpayChargeVersion>(
						connectionSource,
						new MpayChargeConverter(),
						(Class<MpayCharge>)baseClazz,
						MpayChargeVersion.class,
						databaseTrigger,
						30
				);

			}else if (baseClazz.equals(CacInternalMessageToUser.class)) {
				// These DAOs take no converter or version class. Ids 31 and 32 are not among the
				// rows DbCreator writes to the sync table list.
				return (SyncDaoIfc<B, V>) new CoreDaoImpl<CacInternalMessageToUser>(
						connectionSource,
						(Class<CacInternalMessageToUser>) baseClazz,
						databaseTrigger,
						31
				);
			}else if (baseClazz.equals(CacInternalSystemMessageToUser.class)) {
				return (SyncDaoIfc<B, V>) new CoreDaoImpl<CacInternalSystemMessageToUser>(
						connectionSource,
						(Class<CacInternalSystemMessageToUser>) baseClazz,
						databaseTrigger,
						32
				);
			}
		}
		// Reached for a null or unlisted class, so callers must handle null.
		return null;
	}

	/**
	 * This overloads Object.getClass() and does not override it, because it takes an argument. It
	 * is the inverse of getDao: it returns the entity class for a sync table id, or null for an
	 * unlisted id such as 27. A null syncTableId throws NullPointerException when the switch
	 * unboxes it.
	 */
	public Class getClass(Integer syncTableId) {
		switch (syncTableId) {

			case 13:
				return CacLocation.class;

			case 14:
				return CasRole.class;

			case 15:
				return CasRoleUser.class;

			case 16:
				return CacCountry.class;

			case 17:
				return CacCountryTranslation.class;

			case 18:
				return CacComment.class;

			case 19:
				return CasStatus.class;

			case 20:
				return CasStatusTranslation.class;

			case 21:
				return CacGps.class;

			case 22:
				return CacAddress.class;
				
			case 23:
				return CacParty.class;
					
			case 24:
				return CacMessage.class;
				
			case 25:
				return CacPhonenumber.class;
				
			case 26:
				return CacEmailaddress.class;


			// mpay
			case 28:
				return MpayBiller.class;
			case 29:
				return MpayCollectorCompany.class;
			case 30:
				return MpayCharge.class;

			case 31:
				return CacInternalMessageToUser.class;

			case 32:
				return CacInternalSystemMessageToUser.class;
			}
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public MapperIfc getMapper(Integer syncTableId, DatabaseHelper helper) {
		// Logged on every call, whatever the id.
		SLog.w("!!!OLD Mapper implemenation was used!!!!! for tabileID: "+syncTableId);
		// Covers 13 to 29 except 27. Ids 30, 31 and 32 return null here, so among the shown
		// lookups only getSTDMapper serves charges. A null syncTableId throws NullPointerException
		// on unboxing.
		switch (syncTableId) {
			case 13:
				return new CacLocationMapper(helper);

			case 14:
				return new CasRoleMapper(helper);

			case 15:
				return new CasRoleUserMapper(helper);

			case 16:
				return new CacCountryMapper(helper);

			case 17:
				return new CacCountryTranslationMapper(helper);

			case 18:
				return new CacCommentMapper(helper);

			case 19:
				return new CasStatusMapper(helper);

			case 20:
				return new CasStatusTranslationMapper(helper);

			case 21:
				return new CacGpsMapper(helper);

			case 22:
				return new CacAddressMapper(helper);
				
			case 23:
				return new CacPartyMapper(helper);
					
			case 24:
				return new CacMessageMapper(helper);
				
			case 25:
				return new CacPhonenumberMapper(helper);
				
			case 26:
				return new CacEmailaddressMapper(helper);
				
				// Mpay
			case 28:
				return new MpayBillerMapper(helper);
			case 29:
				return new MpayCollectorCompanyMapper(helper);
			// MPay end

		}
		return null;
	}

	@Override
	public AbstractServerToDeviceMapper getSTDMapper(Integer syncTableID, DatabaseHelper helper) {
		// Only the mpay ids 28 to 30 have a server-to-device mapper, and every other id returns
		// null. Each call builds a new mapper over the database that DatabaseAccessManager
		// returns.
		switch (syncTableID) {
			case 28:
				return new MpayBillerSTDMapper(DatabaseAccessManager.getSqLiteDatabase());
			case 29:
				return new MpayCollectorCompanySTDMapper(DatabaseAccessManager.getSqLiteDatabase());
			case 30:
				return new MpayChargeSTDMapper(DatabaseAccessManager.getSqLiteDatabase());
		}
		return null;
	}
}
