package com.zaldedor.cas.synchronization;

import android.content.ContentValues;
import android.content.Context;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.SmopaException;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DaoFactoryIfc;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.dao.SimpleDaoIfc;
import com.zaldedor.cas.orm.db.databaseaccess.DatabaseAccessManager;
import com.zaldedor.cas.orm.entity.ServerEntity;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncTable;
import com.zaldedor.cas.synchronization.mapper.MapperIfc;
import com.zaldedor.cas.synchronization.mapping.AbstractServerToDeviceMapper;
import com.zaldedor.cas.synchronization.rest.RestManager;
import com.zaldedor.cas.synchronization.service.WorkerToServiceIfc;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.cas.utils.date.DbDateFormat;
import com.zaldedor.cas.utils.date.ServerDate;
import com.zaldedor.cas.utils.date.SmopaDate;
import com.zaldedor.cas.utils.interfaces.SftpManager;
import com.zaldedor.cas.utils.sftp.JSchSftpManager;
import com.zaldedor.cas.utils.webservices.ApiSettings;

import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Runs one sync type. The normal sync ({@value SynchronizationManager#SYNC_TYPE_NORMAL}): the server
 * time, the users (with their password hashes), then, for the logged-in user, the custom worker's
 * onPreSync, every table of cas_sync_table (in id order) received from its server path through
 * the table's server-to-device mapper, or else its old mapper, when the table and the mapper allow
 * GET, and the custom worker's onPostSync; a blacklisted user gets onBlacklistedSync instead. With
 * nobody logged in (the first sync of a device) only the users and the tables are synchronised.
 * Any other type runs the sync action registered for it.
 */
public class SyncWorker {

	private static final String SERVER_TIME_URL = "/core/servertime";
	private static final String USERS_URL = "/core/user";

	private final Context context;
	private final WorkerToServiceIfc service;
	private RestManager restManager;

	/** @param service told of the progress */
	public SyncWorker(Context context, WorkerToServiceIfc service) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.service = service;
	}

	/** @return true when the sync succeeded */
	public boolean runSync(int type) throws SmopaException {
		restManager = new RestManager();
		try {
			SftpManager sftp = createSftpManager();
			if (type == SynchronizationManager.SYNC_TYPE_NORMAL) {
				return normalSync(sftp);
			}
			SyncServiceAction action = SynchronizationManager.getSyncServiceAction(type);
			if (action == null) {
				throw new TechnicalException("No sync action is registered for type " + type);
			}
			action.onExecute(context, new SyncRequest(UserManager.getUser(), new ServerDate()), restManager, sftp,
					service, this);
			return true;
		} finally {
			restManager.close();
		}
	}

	/** Asks the server for its time and stores the difference to the device's clock (ServerDate). */
	public void updateServerTimeStamp() throws TechnicalException {
		List<Map<String, String>> answer = restManager.getRestHttpClient().getData(SERVER_TIME_URL,
				new SyncRequest(UserManager.getUser(), new ServerDate()), null);
		if (answer.isEmpty() || answer.get(0) == null || answer.get(0).get("time") == null) {
			throw new TechnicalException("No time in the answer of " + SERVER_TIME_URL);
		}
		SmopaDate.setServerTime(Long.parseLong(answer.get(0).get("time")));
	}

	private boolean normalSync(SftpManager sftp) throws SmopaException {
		CustomSyncWorker customWorker = SynchronizationManager.getCustomSyncWorker(context);
		customWorker.resetPause();
		updateServerTimeStamp();
		CasUser user = syncUsers();
		SyncRequest request = new SyncRequest(user, new ServerDate());
		if (user != null && Boolean.TRUE.equals(user.getIsBlacklisted())) {
			return customWorker.onBlacklistedSync(request, restManager, sftp, service);
		}
		if (user != null && !customWorker.onPreSync(request, restManager, sftp, service)) {
			return false;
		}
		List<CasSyncTable> tables;
		try {
			tables = getHelper().getSimpleDao(CasSyncTable.class).queryBuilder().orderBy("id", true).query();
		} catch (SQLException e) {
			throw new TechnicalException("The sync tables cannot be read", e);
		}
		for (int i = 0; i < tables.size(); i++) {
			syncTable(tables.get(i), request);
			service.sendProgress((i + 1) * 100 / tables.size());
		}
		if (user != null) {
			if (!customWorker.onPostSync(request, restManager, sftp, service)) {
				return false;
			}
			user.setLastSynchronizationDate(new ServerDate());
			try {
				getHelper().getSimpleDao(CasUser.class).update(user);
			} catch (SQLException e) {
				throw new TechnicalException("The user's sync date cannot be stored", e);
			}
		}
		return true;
	}

	/**
	 * Stores the server's users (a user's last sync date stays the device's).
	 *
	 * @return the logged-in user as now stored (also made the session's user), or null
	 */
	private CasUser syncUsers() throws SmopaException {
		List<Map<String, String>> users = restManager.getRestHttpClient().getData(USERS_URL,
				new SyncRequest(UserManager.getUser(), new ServerDate()), null);
		try {
			SimpleDaoIfc<CasUser> dao = getHelper().getSimpleDao(CasUser.class);
			for (Map<String, String> pairs : users) {
				List<CasUser> stored = dao.queryForEq("serverid", pairs.get("id"));
				CasUser user = stored.isEmpty() ? new CasUser() : stored.get(0);
				user.setServerId(pairs.get("id"));
				user.setUsername(pairs.get("username"));
				user.setPasswordHash(pairs.get("password_hash"));
				user.setFirstName(pairs.get("first_name"));
				user.setLastName(pairs.get("last_name"));
				user.setIsAdmin(MapperUtils.parseBoolean(pairs.get("is_admin")));
				user.setIsBlacklisted(MapperUtils.parseBoolean(pairs.get("is_blacklisted")));
				user.setIsVisible(MapperUtils.parseBoolean(pairs.get("is_visible")));
				user.setRegions(pairs.get("regions"));
				if (stored.isEmpty()) {
					dao.create(user);
				} else {
					dao.update(user);
				}
			}
			CasUser loggedIn = UserManager.getUser();
			if (loggedIn == null) {
				return null;
			}
			CasUser user = dao.queryForId(loggedIn.getId());
			UserManager.setUser(user);
			return user;
		} catch (SQLException e) {
			throw new TechnicalException("The users cannot be stored", e);
		}
	}

	@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
	private void syncTable(CasSyncTable table, SyncRequest request) throws SmopaException {
		if (!table.allowGET()) {
			SLog.d("Table " + table.getTableName() + " is not received");
			return;
		}
		DatabaseHelper helper = getHelper();
		DaoFactoryIfc factory = helper.getDaoFactory();
		AbstractServerToDeviceMapper stdMapper = factory.getSTDMapper(table.getId(), helper);
		if (stdMapper != null && !Boolean.TRUE.equals(stdMapper.allowGET())) {
			stdMapper = null;
		}
		MapperIfc mapper = null;
		if (stdMapper == null) {
			mapper = factory.getMapper(table.getId(), helper);
			if (mapper != null && !Boolean.TRUE.equals(mapper.allowGET())) {
				mapper = null;
			}
		}
		if (stdMapper == null && mapper == null) {
			SLog.d("Table " + table.getTableName() + " has no mapper that receives it");
			return;
		}
		List<Map<String, String>> records = restManager.getRestHttpClient().getData(table.getServerPath(), request, null);
		SLog.i("Received " + records.size() + " records of " + table.getTableName());
		SQLiteDatabase db = DatabaseAccessManager.getSqLiteDatabase();
		db.beginTransaction();
		try {
			for (Map<String, String> record : records) {
				if (mapper == null) {
					storeRow(db, stdMapper, record);
				} else {
					storeEntity(helper.getSimpleDao(factory.getClass(table.getId())), (ServerEntity) mapper.getEntity(record));
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			throw new TechnicalException("Table " + table.getTableName() + " cannot be stored", e);
		} finally {
			db.endTransaction();
		}
	}

	/** Writes the columns the mapper gives to the row with their id (a new row when there is none). */
	private static void storeRow(SQLiteDatabase db, AbstractServerToDeviceMapper mapper, Map<String, String> record) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		mapper.mapServerToDevice(row, record);
		ContentValues values = new ContentValues();
		for (Map.Entry<String, Object> column : row.entrySet()) {
			Object value = column.getValue();
			if (value == null) {
				values.putNull(column.getKey());
			} else if (value instanceof Boolean) {
				values.put(column.getKey(), (Boolean) value ? 1 : 0);
			} else if (value instanceof Integer || value instanceof Long) {
				values.put(column.getKey(), ((Number) value).longValue());
			} else if (value instanceof Number) {
				values.put(column.getKey(), ((Number) value).doubleValue());
			} else if (value instanceof Date) {
				values.put(column.getKey(), DbDateFormat.formatDateToDb((Date) value));
			} else {
				values.put(column.getKey(), value.toString());
			}
		}
		String id = String.valueOf(row.get("id"));
		if (db.update(mapper.getTableName(), values, "id = ?", new String[] { id }) == 0) {
			db.insert(mapper.getTableName(), null, values);
		}
	}

	/** Stores the entity over the row with its server id (a new row when there is none). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void storeEntity(SimpleDaoIfc dao, ServerEntity entity) throws SQLException {
		List<ServerEntity> stored = dao.queryForEq("serverid", entity.getServerId());
		if (stored.isEmpty()) {
			dao.create(entity);
		} else {
			entity.setId(stored.get(0).getId());
			dao.update(entity);
		}
	}

	private static DatabaseHelper getHelper() {
		return CASConf.getDbHelper();
	}

	/** The SFTP server of the API settings (else of the properties sftp.host, sftp.port, sftp.user, sftp.password). */
	private static SftpManager createSftpManager() throws TechnicalException {
		String port = setting(ApiSettings.SFTP_PORT, "sftp.port");
		return new JSchSftpManager(setting(ApiSettings.SFTP_HOST, "sftp.host"),
				port == null ? 22 : Integer.parseInt(port.trim()),
				setting(ApiSettings.SFTP_USER, "sftp.user"), setting(ApiSettings.SFTP_PASSWORD, "sftp.password"));
	}

	private static String setting(int id, String property) throws TechnicalException {
		String value = ApiSettings.get(id);
		return value != null ? value : CASConf.getPropertyOrNull(property);
	}
}
