package bratatix.wp.psconnection.auth;

/**
 * Answers the base station's authentication challenge.
 */
public interface PSAuth {

	/**
	 * Returns the reply to the challenge the base station sent.
	 */
	byte[] encryptMessage(byte[] message);
}
