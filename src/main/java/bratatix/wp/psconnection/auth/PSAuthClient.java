package bratatix.wp.psconnection.auth;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

/**
 * Encrypts the challenge with AES-128 in ECB mode without padding, under the key given as 32 hex
 * digits in the system property ps.auth.key. With no usable key the reply is empty, which the base
 * station refuses.
 */
public class PSAuthClient implements PSAuth {

	public static final String PROPERTY_KEY = "ps.auth.key";

	@Override
	public byte[] encryptMessage(byte[] message) {
		String key = System.getProperty(PROPERTY_KEY);
		if (key == null)
			return new byte[0];
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			// parseHexBinary throws IllegalArgumentException on odd-length or non-hex text, and
			// init fails on a key that is not 16, 24 or 32 bytes. Both give the empty reply.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DatatypeConverter.parseHexBinary(key), "AES"));
			// With NoPadding the challenge must be a multiple of 16 bytes; any other length throws
			// here and gives the empty reply.
			return cipher.doFinal(message);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return new byte[0];
		}
	}
}
