/*
 * Base for commands that are sent out and later matched with their response. Subclasses fill data
 * with their own payload, and getMessageDataBytes puts the 16-bit id and the command type in front
 * of it. When PSMessageStorage attaches a response through setResponse, the optional delegate is
 * called back, and getStatusStr reports the outcome.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.wp.model.messages.MessageFormatException;
import bratatix.wp.model.messages.PSMessage;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponse;

public abstract class PSCommand extends PSMessage {

	protected short commandType = -1;

	/** The Base Station response to the message. */
	private PSCommandResponse response;

	private PSCommandDelegate delegate;

	/**
	 * Shared by all subclasses: ids start at 0 and grow by one for each command built with the
	 * delegate constructor.
	 */
	private static int commandIdCounter = 0;
	private static Object commandCounterLock = new Object();

	public static final short COMMAND_TYPE_GET_BASE_CHANNEL = 1;
	public static final short COMMAND_TYPE_SET_BASE_CHANNEL = 2;
	public static final short COMMAND_TYPE_READ_MULTICAST_GROUPS = 3;
	public static final short COMMAND_TYPE_ADD_DEVICES_MULTICAST_GROUPS = 4;
	public static final short COMMAND_TYPE_REMOVE_DEVICES_MULTICAST_GROUPS = 5;
	public static final short COMMAND_TYPE_SET_MULTICAST_GROUPS = 6;
	public static final short COMMAND_TYPE_BLACKLIST_CHANNEL = 7;
	public static final short COMMAND_TYPE_REMOVE_CHANNEL_BLACKLIST = 8;
	public static final short COMMAND_TYPE_READ_BLACKLISTED_CHANNELS = 9;
	public static final short COMMAND_TYPE_SET_BLACKLISTED_CHANNELS = 10;
	public static final short COMMAND_TYPE_FPGA_SET_REGISTER = 11;
	public static final short COMMAND_TYPE_FPGA_READ_REGISTER = 12;
	public static final short COMMAND_TYPE_SET_SIB = 13;
	public static final short COMMAND_TYPE_READ_SIB = 14;
	public static final short COMMAND_TYPE_SET_SDR_PARAMETER = 15;
	public static final short COMMAND_TYPE_PARAMETER = 16;
	public static final short COMMAND_TYPE_AT_COMMAND = 17;
	public static final short COMMAND_TYPE_SET_SCHEDULE_TRANSFER = 18;
	public static final short COMMAND_TYPE_GET_SCHEDULE_TRANSFER = 19;
	public static final short COMMAND_TYPE_RUN_MODE = 20;
	public static final short COMMAND_TYPE_STRING_PARAMETER = 21;

	public static final short COMMAND_TYPE_UNDEFINED = -1;

	public static final int BYTES_FOR_ELEMENTS_COUNT = 2;

	/**
	 * The default constructor for a PSCommand subclass. It sets the proper type
	 * code to indicate the message is a command.
	 * 
	 * @param messageId
	 * @param applicationID
	 * @param messageData
	 * @param commandType
	 */
	public PSCommand(int messageId, int applicationID, byte[] messageData, short commandType, byte type) {
		super(messageId, applicationID, messageData, type);

		this.commandType = commandType;

		this.response = null;
		this.delegate = null;
	}

	public PSCommand(int messageId, int applicationID, byte[] messageData, short commandType) {
		this(messageId, applicationID, messageData, commandType, PSMESSAGE_TYPE_COMMAND);
		delegate = null;
	}

	/**
	 * To be used for construct command messages sent to the base
	 * 
	 * @param messageData
	 * @param commandType
	 */
	public PSCommand(byte[] messageData, short commandType, PSCommandDelegate delegate) {

		// Subclasses often pass null messageData here and assign data themselves before it is
		// serialized.
		super(getNextCommandId(), messageData, PSMESSAGE_TYPE_COMMAND);

		this.commandType = commandType;
		this.response = null;
		this.delegate = delegate;
	}

	private static int getNextCommandId() {

		int nextMid = -1;

		synchronized (commandCounterLock) {
			// The read and the increment happen together inside the lock, so two threads never
			// receive the same value from one counter state.
			nextMid = commandIdCounter;
			commandIdCounter++;
		}

		return nextMid;
	}

	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
		// Only the low 16 bits of the id are sent, so 0x10005 goes out as 5.
		short commandId = (short) (this.applicationId & 0xffff);

		// The layout is little-endian: a 2-byte id, a 2-byte type, then the payload. For example,
		// id 5, type 17 and a 3-byte payload give 05 00 11 00 followed by those 3 bytes. data must
		// already be non-null at this point.
		ByteBuffer buffer = ByteBuffer.allocate(4 + this.data.length);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		buffer.putShort(commandId);
		buffer.putShort(this.commandType);
		buffer.put(this.data);

		return buffer.array();
	}

	public PSCommandResponse getResponse() {
		return response;
	}

	public void setResponse(PSCommandResponse response) {
		// The delegate runs on the thread that attaches the response, and it runs after the field
		// is set, so getResponse already returns the response inside the callback.
		this.response = response;
		if (this.delegate != null) {
			this.delegate.commandReceivedResponse(this);
		}
	}

	public PSCommandDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(PSCommandDelegate delegate) {
		this.delegate = delegate;
	}

	public abstract String getTypeString();

	public abstract String getContentString();

	public String getStatusStr() {
		// With no response the status is "No Response"; otherwise the response's success flag
		// chooses between "Done" and "Failed".
		if (this.response == null) {
			return "No Response";
		} else if (this.response.isSuccess()) {
			return "Done";
		} else {
			return "Failed";
		}
	}
}
