package com.zaldedor.cas.utils.interfaces;

import com.zaldedor.cas.log.app.exception.SmopaException;
import com.zaldedor.cas.log.app.exception.TechnicalException;

import java.io.InputStream;
import java.util.List;

/**
 * SFTP client of the synchronisation: lists, downloads and uploads files of the sync server.
 */
public interface SftpManager {

	/** @return the names of the entries of the remote directory, sorted by name */
	List<String> ls(String remoteDir) throws TechnicalException;

	/** @return the names of the files of the remote directory that end with the suffix, sorted by name */
	List<String> ls(String remoteDir, String suffix) throws TechnicalException;

	/** @return the content of the remote file remoteDir/fileName; the caller closes it */
	InputStream download(String fileName, String remoteDir) throws TechnicalException;

	/** Writes the remote file remoteDir/fileName to the local file localPath. */
	void download(String remoteDir, String fileName, String localPath) throws TechnicalException;

	/** Writes the local file localPath to the remote file remoteDir/fileName. */
	void upload(String fileName, String remoteDir, String localPath) throws SmopaException;
}
