package bratatix.wp.model.messages.pscommands.responses;

import java.util.Arrays;

import bratatix.wp.model.messages.pscommands.PSCommand;

/**
 * Base of all command responses. The first byte of the command data is the status byte, and any
 * response payload follows it.
 */
public abstract class PSCommandResponse extends PSCommand {
	
	/**
	 * Success code
	 */
	public static final byte COMMAND_RESPONSE_SUCCESS = 0x00;
	
	/**
	 * Number of bytes for status at the beginning of a command response.
	 */
	public static final int BYTES_FOR_COMMAND_RESPONSE_STATUS = 1;
	
	private byte errorCode;
	
	/**
	 * Constructor for modified superclass, builds message.
	 * We know it is not a configuration command, so we set the flag for the command
	 * statically here. Additionally, we require the command's response status for
	 * construction.
	 * 
	 * @param messageId
	 * 		The message id of the complete message.
	 * @param commandId
	 * 		The identifier of the command.
	 * @param commandData
	 * 		The command data (data sent from the PS is considered to be response data).
	 * @param commandType
	 * 		The command application id.
	 */
	public PSCommandResponse(int messageId, int commandId, byte[] commandData, short commandType) {
		// The last argument is passed as a fixed value for every response, so subclasses cannot
		// choose it.
		super(messageId, commandId, commandData, commandType, PSMESSAGE_TYPE_COMMAND_RESP);
		
		// An empty or null data array has no status byte, so it is rejected as
		// IllegalArgumentException rather than letting an index or null error escape.
		try {
			errorCode = commandData[0];
		} catch (Exception e) {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Get the error code of the command response.
	 * 
	 * @return The error code of the command response.
	 */
	public byte getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Check if command response was successful.
	 * 
	 * @return True if command response was a success.
	 */
	public boolean isSuccess() {
		if (errorCode == COMMAND_RESPONSE_SUCCESS) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get the command response data from the data of the command respose.
	 * The command response data must be present across all derived classes, and so
	 * a helper function is supplied.
	 * 
	 * @return The command response data of the command response.
	 */
	public byte[] getCommandResponseData() {
		// A payload of one byte holds only the status, so an empty array is returned instead of a
		// zero-length copy. For example, data {00, 0A, 0B} yields {0A, 0B}.
		if (data.length > BYTES_FOR_COMMAND_RESPONSE_STATUS) {
			return Arrays.copyOfRange(data, BYTES_FOR_COMMAND_RESPONSE_STATUS, data.length);
		}
		return new byte[]{ };
	}
}
