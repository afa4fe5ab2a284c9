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
		boolean validVal = false;
		
		byte [] lSig = hexify(pSig);
		
		byte[] digest = createSignature(pKey,pValue);
		
		validVal = MessageDigest.isEqual(lSig,digest);
				
		return validVal;
	}

	public static byte[] createSignature(String pKey, String pValue) throws GeneralSecurityException  {
		byte[] lKey = pKey.getBytes();
		byte[] lValue = pValue.getBytes();
		try {
			SecretKey macKey = new SecretKeySpec(lKey,"HmacSHA256");
		
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(macKey);
			byte[] digest = mac.doFinal(lValue);
			return digest;
		} catch (InvalidKeyException e) {
			throw new GeneralSecurityException("Can not create signature", e);
		} catch (NoSuchAlgorithmException e) {
			throw new GeneralSecurityException("Can not create signature", e);
		}
	
	}

	public static String getSHA256(String pInput) throws GeneralSecurityException{
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");

		byte[] digest = messageDigest.digest(pInput.getBytes());
		return dehexify(digest);
	}

	public static byte[] hexify(String string) {
		return DatatypeConverter.parseHexBinary(string);
	}

	public static String dehexify(byte[] string) {
		return DatatypeConverter.printHexBinary(string).toLowerCase();
	}
}
