package bratatix.wp.psconnection;

/**
 * The Enum PSConnectionErrorCode.
 */
public enum PSConnectionErrorCode {
	
	/** The invalid address. */
	INVALID_ADDRESS,
	
	/** The authentication failed. */
	AUTHENTICATION_FAILED,
	
	/** The crc error. */
	CRC_ERROR,
	
	/** The connection ended. */
	CONNECTION_ENDED,
	
	/** The time out. */
	TIME_OUT,
	
	/** The unknown. */
	UNKNOWN
}
