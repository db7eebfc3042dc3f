/*
 * Runs SFTP listing, download and upload against one server, logging in by password with the host,
 * port, user and password given to the constructor. Each public method wraps its work in an
 * Operation and passes it to execute. execute opens a session and an sftp channel, runs the
 * operation, and disconnects both in its finally block whether the operation returned or threw.
 * JSch and SFTP failures come out as a TechnicalException carrying the operation's description;
 * only a connection failure adds user, host and port.
 */
package com.zaldedor.cas.utils.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.SmopaException;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.utils.interfaces.SftpManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SftpManager on JSch with a password login. Every call opens its own session and closes it at
 * its end, so nothing stays open between the calls of a sync.
 */
public class JSchSftpManager implements SftpManager {

	/**
	 * Bounds, in milliseconds, both the session's connect and the channel's connect, so each may
	 * wait up to 30 seconds.
	 */
	private static final int CONNECT_TIMEOUT_MILLIS = 30000;

	private final String host;
	private final int port;
	private final String user;
	private final String password;

	public JSchSftpManager(String host, int port, String user, String password) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/** One SFTP operation on an open channel. */
	private interface Operation<T> {
		/**
		 * Gets an already connected channel; any SftpException it throws is wrapped by execute.
		 */
		T run(ChannelSftp sftp) throws SftpException;
	}

	private <T> T execute(String description, Operation<T> operation) throws TechnicalException {
		Session session = null;
		ChannelSftp sftp = null;
		try {
			session = new JSch().getSession(user, host, port);
			session.setPassword(password);
			// the sync server's host key is not known to the device
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect(CONNECT_TIMEOUT_MILLIS);
			sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect(CONNECT_TIMEOUT_MILLIS);
			return operation.run(sftp);
		} catch (JSchException e) {
			throw new TechnicalException("SFTP " + description + " failed: " + user + "@" + host + ":" + port, e);
		} catch (SftpException e) {
			throw new TechnicalException("SFTP " + description + " failed", e);
		} finally {
			// The channel is disconnected before its session; either may still be null when the
			// failure came earlier, e.g. a failed session connect leaves sftp null.
			if (sftp != null) {
				sftp.disconnect();
			}
			if (session != null) {
				session.disconnect();
			}
		}
	}

	private static String path(String remoteDir, String fileName) {
		// Adds a separator only when the directory lacks one: "out" with "a.txt" gives
		// "out/a.txt", and "out/" gives the same.
		return remoteDir.endsWith("/") ? remoteDir + fileName : remoteDir + "/" + fileName;
	}

	@Override
	public List<String> ls(String remoteDir) throws TechnicalException {
		// An empty suffix keeps every entry, since every name ends with "".
		return ls(remoteDir, "");
	}

	@Override
	public List<String> ls(final String remoteDir, final String suffix) throws TechnicalException {
		return execute("ls " + remoteDir, new Operation<List<String>>() {
			@Override
			public List<String> run(ChannelSftp sftp) throws SftpException {
				List<String> names = new ArrayList<String>();
				for (ChannelSftp.LsEntry entry : sftp.ls(remoteDir)) {
					// Entries are filtered on the name's ending alone, so directories whose names
					// end with the suffix are kept too.
					if (entry.getFilename().endsWith(suffix)) {
						names.add(entry.getFilename());
					}
				}
				Collections.sort(names);
				return names;
			}
		});
	}

	@Override
	public InputStream download(final String fileName, final String remoteDir) throws TechnicalException {
		SLog.i("SFTP download: " + path(remoteDir, fileName));
		return execute("download " + path(remoteDir, fileName), new Operation<InputStream>() {
			@Override
			public InputStream run(ChannelSftp sftp) throws SftpException {
				// read whole, since the session closes with this call
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				sftp.get(path(remoteDir, fileName), content);
				return new ByteArrayInputStream(content.toByteArray());
			}
		});
	}

	@Override
	public void download(final String remoteDir, final String fileName, final String localPath) throws TechnicalException {
		SLog.i("SFTP download: " + path(remoteDir, fileName) + " to " + localPath);
		execute("download " + path(remoteDir, fileName), new Operation<Void>() {
			@Override
			public Void run(ChannelSftp sftp) throws SftpException {
				// JSch writes the remote file straight to the local path, so nothing is buffered
				// in memory here.
				sftp.get(path(remoteDir, fileName), localPath);
				return null;
			}
		});
	}

	@Override
	public void upload(final String fileName, final String remoteDir, final String localPath) throws SmopaException {
		SLog.i("SFTP upload: " + localPath + " to " + path(remoteDir, fileName));
		// The TechnicalException from execute fits the declared SmopaException, so upload's
		// failures carry the same messages as the other calls'.
		execute("upload " + path(remoteDir, fileName), new Operation<Void>() {
			@Override
			public Void run(ChannelSftp sftp) throws SftpException {
				sftp.put(localPath, path(remoteDir, fileName));
				return null;
			}
		});
	}
}
