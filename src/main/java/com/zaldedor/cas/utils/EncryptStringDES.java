package com.zaldedor.cas.utils;

import com.zaldedor.cas.log.app.SLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of strings with a key derived from a password.
 */
public class EncryptStringDES {

	private final String password;

	public EncryptStringDES(String password) {
		this.password = password;
	}

	/** @return the encrypted UTF-8 bytes of the text, or null when encryption fails */
	public byte[] encryptString(String plain) {
		try {
			byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
			return cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			SLog.e("DES encryption failed", e);
			return null;
		}
	}
}
