/*
 * Encodes a string by appending the QsAn suffix and Base64-encoding it, and decodes by reversing
 * that; invalid Base64 decodes to an empty string.
 */
package lib.utils;

import java.util.Base64;

public class QsanEncryptUtil {
	private final String POSTFIX = "QsAn";

	public String decode(String srcStr) {
		try {
			// Uses the platform default charset, as encode does.
			byte[] decode = Base64.getDecoder().decode(srcStr.getBytes());
			String str = new String(decode);
			if (str.endsWith(POSTFIX)) {
				str = str.substring(0, str.length() - POSTFIX.length());
			}
			return str;
		} catch (IllegalArgumentException ile) {
			System.out.println("invalid base64 scheme, please check  ");
			return "";
		}

	}
	
	public String encode(String srcStr) {
		srcStr = srcStr + POSTFIX;
		return Base64.getEncoder().encodeToString(srcStr.getBytes());
	}
}
