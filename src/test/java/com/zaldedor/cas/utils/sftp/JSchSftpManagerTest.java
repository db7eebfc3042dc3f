/*
 * Tests JSchSftpManager against an in-process Apache SSHD server that serves SFTP from a temporary
 * folder, so listing, downloading and uploading run over a real SSH session. Each test gets a new
 * server from startServer, which stopServer stops again. The manager helper builds a client for
 * the server's chosen port with a given password, so one helper covers both the accepted and the
 * refused login. Files are prepared and checked directly under root, which the server shows to
 * clients as "/".
 */
package com.zaldedor.cas.utils.sftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.utils.interfaces.SftpManager;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JSchSftpManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SshServer server;
	private Path root;

	@Before
	public void startServer() throws Exception {
		// The virtual file system maps the SFTP root "/" onto this folder, so a remote path like
		// /mpay/7 is root/mpay/7 on disk.
		root = tmp.newFolder("root").toPath();
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port, and server.getPort() reports it after start,
		// which is why manager reads it on each call.
		server.setPort(0);
		// The host key is generated into the temporary folder but outside root, so it never
		// appears in SFTP listings.
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(tmp.getRoot().toPath().resolve("host.key")));
		// Only the user agent with password secret is accepted, and the wrong-password test needs
		// every other pair to be refused.
		server.setPasswordAuthenticator((user, password, session) -> "agent".equals(user) && "secret".equals(password));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root));
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		// true stops the server at once instead of waiting for open sessions to close.
		server.stop(true);
	}

	private SftpManager manager(String password) {
		return new JSchSftpManager("127.0.0.1", server.getPort(), "agent", password);
	}

	@Test
	public void listsDownloadsAndUploads() throws Exception {
		Path region = Files.createDirectories(root.resolve("mpay/7/3/full/1"));
		Files.createDirectories(root.resolve("mpay/7/2"));
		Files.createDirectories(root.resolve("mpay/in"));
		Files.write(region.resolve("Header_7_3_b.h"), "header b".getBytes(StandardCharsets.UTF_8));
		Files.write(region.resolve("Header_7_3_a.h"), "header a".getBytes(StandardCharsets.UTF_8));
		Files.write(region.resolve("bills_7_3.zip"), new byte[] {1, 2, 3});
		SftpManager sftp = manager("secret");

		// The expected list holds the "." and ".." entries besides the two subdirectories, in name
		// order.
		assertEquals(List.of(".", "..", "2", "3"), sftp.ls("/mpay/7"));
		// With a suffix only names ending in .h are kept, so bills_7_3.zip drops out, and a comes
		// before b although b was written first.
		assertEquals(List.of("Header_7_3_a.h", "Header_7_3_b.h"), sftp.ls("/mpay/7/3/full/1", ".h"));

		// This overload takes the file name first and the directory second and returns a stream,
		// while the one below takes directory, file name and local path.
		try (InputStream in = sftp.download("Header_7_3_b.h", "/mpay/7/3/full/1")) {
			assertEquals("header b", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		File local = new File(tmp.getRoot(), "bills.zip");
		sftp.download("/mpay/7/3/full/1", "bills_7_3.zip", local.getAbsolutePath());
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(local.toPath()));

		// upload takes the remote name, the remote directory and the local source file, so it
		// writes root/mpay/in/export_1.zip.
		sftp.upload("export_1.zip", "/mpay/in", local.getAbsolutePath());
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(root.resolve("mpay/in/export_1.zip")));
	}

	@Test
	public void wrongPasswordAndMissingFileAreTechnicalExceptions() throws Exception {
		// Both failures must surface as TechnicalException, not as the underlying SSH or SFTP
		// exception.
		try {
			manager("wrong").ls("/");
			fail("login with a wrong password");
		} catch (TechnicalException e) {
			// expected
		}
		try {
			// The login succeeds here, so the exception can only come from the missing remote
			// file.
			manager("secret").download("missing.h", "/");
			fail("download of a missing file");
		} catch (TechnicalException e) {
			// expected
		}
	}
}
