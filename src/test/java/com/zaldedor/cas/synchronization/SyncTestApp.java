package com.zaldedor.cas.synchronization;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.orm.db.databaseaccess.DatabaseAccessManager;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.synchronization.service.SyncService;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.mpay.AppTestSupport;
import com.zaldedor.mpay.sync.sftpsync.SFTPSync;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;

import stubs.backend.BackendServer;

/**
 * The sync tests' start after the application's: the device licence a test installs first, a fresh
 * database, the backend stand-in, and the sync service bound as the system would.
 */
public class SyncTestApp {

	private static long clockBase;

	/** Installs the licence, makes a new database and starts the backend stand-in. */
	public static BackendServer start(String collectionMode) throws Exception {
		AppTestSupport.waitForStart();
		BackendServer server = BackendServer.start();
		clockBase = System.currentTimeMillis() - SystemClock.elapsedRealtime();
		try (FileWriter licence = new FileWriter(new File(CASConf.getApplicationDir(), "device.license"))) {
			licence.write("DEVICE_COLLECTION_MODE=" + collectionMode + "\nCURRENCY_DENOMINATOR=5\nCURRENCY_DECIMALS=0\n"
					+ "CUSTOMER_ID=" + server.licence("CUSTOMER_ID") + "\nSYNC_SERVICE_TOKEN=" + server.licence("SYNC_SERVICE_TOKEN")
					+ "\nZIP_EXPORT_PWD=" + server.licence("ZIP_EXPORT_PWD") + "\nZIP_IMPORT_PWD=" + server.licence("ZIP_IMPORT_PWD") + "\n");
		}
		AppTestSupport.freshDatabase();
		// a new process: the SFTP sync reads its properties when its instance is made
		Field instance = SFTPSync.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		UserManager.setUser(null);
		return server;
	}

	public static void stop(BackendServer server) throws Exception {
		UserManager.setUser(null);
		DatabaseAccessManager.closeDatabase();
		server.stop();
	}

	public static void provision(BackendServer server) throws Exception {
		DeviceProvisioning.provision(RuntimeEnvironment.getApplication(), server.getUrl(),
				server.getData().getJSONObject("device").getJSONObject("registration").getString("login"),
				server.getData().getJSONObject("device").getJSONObject("registration").getString("password"));
	}

	public static CasUser login(String username) throws Exception {
		CasUser user = CASConf.getDbHelper().getSimpleDao(CasUser.class).queryForEq("username", username).get(0);
		UserManager.setUser(user);
		return user;
	}

	/** Binds the sync service as the system would: bindService then hands its binder over. */
	public static SyncService bindSyncService() {
		Application app = RuntimeEnvironment.getApplication();
		SyncService service = Robolectric.setupService(SyncService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class), service.onBind(null));
		return service;
	}

	/**
	 * Keeps the device's uptime clock (Robolectric's, which stands still) in step with the wall
	 * clock, as on a device, so that screens do not take the passing time for a change of the
	 * device's time.
	 */
	public static void tick() {
		long drift = System.currentTimeMillis() - SystemClock.elapsedRealtime() - clockBase;
		if (drift > 0) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(drift));
		}
	}

	/** Lets the main looper run until the condition holds (the sync runs on the service's thread). */
	public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			tick();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
