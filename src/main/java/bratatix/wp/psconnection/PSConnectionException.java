package bratatix.wp.psconnection;

/**
 * The Class PSConnectionException.
 */
public class PSConnectionException extends RuntimeException {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 4712751625275408959L;

}
