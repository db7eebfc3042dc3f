/*
 * Provides base64 decoding, lower-case hex encoding, and two operations that use a per-device RSA
 * key pair: an HMAC-SHA256 of a text and a SHA256withRSA signature of a stream. On first use, the
 * 2048-bit pair is read from a file in CASConf's application directory, or generated and written
 * there if the file does not exist. It is then cached in a static field that both operations
 * share. Failures reach callers as TechnicalException.
 */
package com.zaldedor.cas.utils;

import android.util.Base64;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.exception.TechnicalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto helpers and the device key pair, which is made on first use and kept in the
 * application directory.
 */
public class EncryptionManager {

	/**
	 * The serialized KeyPair is stored under this file name. Renaming it would make existing
	 * installs generate and store a new pair.
	 */
	private static final String KEY_FILE = "device.keys";
	private static KeyPair deviceKeys;

	public static byte[] base64Decode(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	public static String bin2hex(byte[] data) {
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking with 0xff turns a negative byte into 0..255, so -1 prints as "ff" and 10
			// prints as "0a".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * Synchronized so that concurrent first callers cannot each generate and write a different
	 * pair.
	 */
	private static synchronized KeyPair getDeviceKeys() throws TechnicalException {
		if (deviceKeys == null) {
			File file = new File(CASConf.getApplicationDir(), KEY_FILE);
			try {
				if (file.exists()) {
					try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
						deviceKeys = (KeyPair) in.readObject();
					}
				} else {
					KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
					generator.initialize(2048);
					deviceKeys = generator.generateKeyPair();
					try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
						out.writeObject(deviceKeys);
					}
				}
			} catch (Exception e) {
				throw new TechnicalException("device keys cannot be read or made", e);
			}
		}
		return deviceKeys;
	}

	/** @return the hex HMAC-SHA256 of the text, keyed with the device's public key */
	public static String generateHashUsingDevicePublicKey(String text) throws TechnicalException {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(getDeviceKeys().getPublic().getEncoded(), "HmacSHA256"));
			return bin2hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (TechnicalException e) {
			throw e;
		} catch (Exception e) {
			throw new TechnicalException(e);
		}
	}

	/** @return the base64 SHA256withRSA signature of the stream's bytes by the device's private key */
	public static String signStringWithDevicePrivateKey(InputStream in) throws TechnicalException {
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(getDeviceKeys().getPrivate());
			// Reads to the end in 16 KiB chunks. The stream is left open, so the caller must close
			// it.
			byte[] buffer = new byte[16 * 1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				signature.update(buffer, 0, count);
			}
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (TechnicalException e) {
			throw e;
		} catch (Exception e) {
			throw new TechnicalException(e);
		}
	}
}
