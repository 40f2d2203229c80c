/*
 * Base of every relay-server message: it holds the message ID, application ID, raw application
 * data, type code and creation time, and serializes as a 3-byte little-endian header followed by
 * the payload each subclass supplies through getMessageDataBytes. Constructors that take no
 * message ID draw one from a process-wide counter guarded by a lock, so concurrent constructions
 * get distinct IDs.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;

/**
 * Models the basic PS Message whose features are common for every other message.
 * 
 * In order to define new messages, any class must extend this class.
 */
public abstract class PSMessage {
    /**
     * Kept as an int, but only its low 16 bits reach the wire; e.g. 65537 is sent as 01 00.
     */
    protected int messageId;
    protected int applicationId;
    protected byte[] data;
    private byte typeCode;
    private Timestamp timestamp;

	private static int messageIdCounter = 0;
    
    private static Object counterLock = new Object();

    public static final byte PSMESSAGE_TYPE_AUTHENTICATED = 0x00;

    public static final byte PSMESSAGE_TYPE_UPLINK  = 0x01;

    public static final byte PSMESSAGE_TYPE_DOWNLINK  = 0x02;
    /**
     * Response codes are the request code with the high bit set, e.g. 0x02 becomes 0x82.
     */
    public static final byte PSMESSAGE_TYPE_DOWNLINK_RESP  = (byte) 0x82;
    
    public static final byte PSMESSAGE_TYPE_MULTICAST_DOWNLINK  = 0x03;
    public static final byte PSMESSAGE_TYPE_MULTICAST_DOWNLINK_RESP  = (byte) 0x83;
    
    public static final byte PSMESSAGE_TYPE_COMMAND  = 0x04;
    public static final byte PSMESSAGE_TYPE_COMMAND_RESP = (byte) 0x84;
    
    public static final byte PSMESSAGE_TYPE_DEVICE_STATUS = 0x05;
    
    public static final byte PSMESSAGE_TYPE_ACK  = 0x06;

    public static final byte PSMESSAGE_TYPE_LOG  = 0x07;
    
    public static final byte PSMESSAGE_TYPE_DISCOVERY = 0x7F;

    public static final byte PSMESSAGE_TYPE_COMMAND_UNDEFINED = (byte)0xFF;

    /**
     * Uses application ID -1 and an empty payload, and still consumes a counter value; subclasses
     * that rely on this implicitly and then assign messageId leave that value unused.
     */
    public PSMessage() {
        this(-1, new byte[0], PSMESSAGE_TYPE_COMMAND_UNDEFINED);
    }

    public PSMessage(int messageId, int applicationID, byte[] messageData, byte typeCode) {
        this.messageId = messageId;
        this.applicationId = applicationID;
        this.data = messageData;
        this.typeCode = typeCode;
        // Creation time in milliseconds, taken when the object is built rather than when it is
        // sent.
        this.timestamp = new Timestamp(Calendar.getInstance().getTime().getTime());
    }

    public PSMessage(int applicationID, byte[] messageData, byte typeCode) {
        this(PSMessage.getNextMessageId(), applicationID, messageData, typeCode);
    }
    
    private static int getNextMessageId() {
        
        int nextMid = -1;
        
        synchronized(PSMessage.counterLock) {
            nextMid = PSMessage.messageIdCounter;
            PSMessage.messageIdCounter += 1;
        }
        
        return nextMid;
    }
    
    protected abstract byte[] getMessageDataBytes()  throws MessageFormatException;
    
    /**
     * Header first, then payload; e.g. an ACK with ID 5 acknowledging 0x1234 becomes 05 00 06 34
     * 12. A MessageFormatException from the subclass propagates unchanged.
     */
    public byte[] toBytes() {
        byte[] mHeader = createMessageHeader();
        byte[] dataBytes = getMessageDataBytes();
        
        ByteBuffer mBB = ByteBuffer.allocate(mHeader.length + dataBytes.length);
        mBB.order(ByteOrder.LITTLE_ENDIAN);
        mBB.put(mHeader);
        mBB.put(dataBytes);

        return mBB.array();
    }

    protected byte[] createMessageHeader() {

        short mID = (short)(this.messageId & 0xFFFF);
        byte mType = (byte)(this.getTypeCode() & 0xFF);
        
        ByteBuffer mBB = ByteBuffer.allocate(3);  // 3 bytes in total: 2 for the ID, 1 for the type
        mBB.order(ByteOrder.LITTLE_ENDIAN);
        mBB.putShort(mID);
        mBB.put(mType);
        
        return mBB.array();

    }

    public byte getTypeCode() {
        return typeCode;
    }

    protected void setTypeCode(byte typeCode) {
        this.typeCode = typeCode;
    }

    public int getMessageId() {
        return this.messageId;
    }
    
    public Timestamp getTimestamp() {
    	return this.timestamp;
    }
    
    
    /**
     * Hex of the encoded payload only, without the 3-byte header.
     */
    public String getDataString() {
        return DatatypeConverter.printHexBinary(this.getMessageDataBytes());
    }
    
    public int getApplicationId() {
    	return this.applicationId;
    }
    
    public byte[] getApplicationData() {
    	return this.data;
    }
    
    /**
     * Hex of the raw data field, which may differ from the payload a subclass encodes.
     */
    public String getApplicationDataString() {
    	return DatatypeConverter.printHexBinary(this.getApplicationData());
    }
}
