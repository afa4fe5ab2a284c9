/*
 * Static helpers for the registration and login checks: HMAC-SHA256 signatures over strings,
 * SHA-256 digests as lower-case hex, and hex conversion both ways. Strings become bytes in the
 * platform default charset, so clients must produce the same bytes for signatures and hashes to
 * match.
 */
package nl.zenmedor.short_login;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

public class libCrypto {
	
	public static boolean verifySignature(String pKey, String pValue, String pSig) throws GeneralSecurityException {
		// parseHexBinary accepts upper or lower case and throws IllegalArgumentException on odd
		// length or non-hex characters.
		byte [] lSig = dehexify(pSig);
		
		byte[] digest = createSignature(pKey,pValue);
		
		// isEqual compares the whole arrays; different lengths give false.
		return MessageDigest.isEqual(lSig,digest);
	}

	public static byte[] createSignature(String pKey, String pValue) throws GeneralSecurityException  {
		byte[] lKey = pKey.getBytes();
		byte[] lValue = pValue.getBytes();
		try {
			SecretKey macKey = new SecretKeySpec(lKey,"HmacSHA256");
		
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(macKey);
			return mac.doFinal(lValue);
		} catch (InvalidKeyException e) {
			throw new GeneralSecurityException("Can not create signature", e);
		} catch (NoSuchAlgorithmException e) {
			throw new GeneralSecurityException("Can not create signature", e);
		}
	
	}

	public static String getSHA256(String pInput) throws GeneralSecurityException{
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");

		byte[] digest = messageDigest.digest(pInput.getBytes());
		return hexify(digest);
	}

	public static byte[] dehexify(String pHex) {
		return DatatypeConverter.parseHexBinary(pHex);
	}

	public static String hexify(byte[] pBytes) {
		return DatatypeConverter.printHexBinary(pBytes).toLowerCase();
	}
}
