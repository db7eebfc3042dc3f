package com.zaldedor.cas.print.format.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.print.printer.ReceiptPrinter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Prints a QR code holding a type tag and a list of values, encrypted with a password, so that
 * only the framework's scanner reads it back (readQRCodeValues). The code's text is
 * Base64(iv + AES-GCM(JSON {"type": tag, "values": [...]})), the key the SHA-256 of the password.
 */
public class QRCodeView extends PrintFormatView {

	/** The password shared by every device that prints or scans the framework's codes. */
	private static final String QR_CODE_PASSWORD = "cas.print.qrcode.v1";

	/** Width and height of the printed code in printer dots. */
	private static final int QR_CODE_SIZE = 256;

	private static final String CIPHER = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private final String type;
	private final String password;
	private final List<String> values;

	public QRCodeView(String type, String password, List<String> values) {
		this.type = type;
		this.password = password;
		this.values = values;
	}

	public static String getQRCodePassword() {
		return QR_CODE_PASSWORD;
	}

	@Override
	public void print(Context context, ReceiptPrinter printer) throws TechnicalException {
		printer.printBitmap(drawCode(encode(type, password, values)));
	}

	/**
	 * @param text the text a scanner read from the code
	 * @return the values in the order they were printed
	 * @throws TechnicalException when the text is no code of the framework's or was made with
	 * another password, or (message "... is not type ...") when the code holds another type
	 */
	public static List<String> readQRCodeValues(String type, String password, String text) throws TechnicalException {
		JSONObject content;
		try {
			byte[] data = Base64.decode(text, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, key(password), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			content = new JSONObject(new String(plain, StandardCharsets.UTF_8));
		} catch (IllegalArgumentException | GeneralSecurityException | JSONException e) {
			throw new TechnicalException("QR code cannot be read", e);
		}
		String codeType = content.optString("type");
		if (!codeType.equals(type)) {
			throw new TechnicalException("QR code " + codeType + " is not type " + type);
		}
		try {
			JSONArray array = content.getJSONArray("values");
			List<String> result = new ArrayList<String>(array.length());
			for (int i = 0; i < array.length(); i++) {
				result.add(array.isNull(i) ? null : array.getString(i));
			}
			return result;
		} catch (JSONException e) {
			throw new TechnicalException("QR code holds no values", e);
		}
	}

	private static String encode(String type, String password, List<String> values) throws TechnicalException {
		try {
			JSONObject content = new JSONObject();
			content.put("type", type);
			JSONArray array = new JSONArray();
			for (String value : values) {
				array.put(value == null ? JSONObject.NULL : value);
			}
			content.put("values", array);

			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key(password), new GCMParameterSpec(TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(content.toString().getBytes(StandardCharsets.UTF_8));
			byte[] data = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, data, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (GeneralSecurityException | JSONException e) {
			throw new TechnicalException("QR code cannot be encoded", e);
		}
	}

	private static SecretKeySpec key(String password) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(hash, "AES");
	}

	private static Bitmap drawCode(String text) throws TechnicalException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE, hints);
		} catch (WriterException e) {
			throw new TechnicalException("QR code cannot be drawn", e);
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
