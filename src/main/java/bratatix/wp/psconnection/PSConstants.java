package bratatix.wp.psconnection;

/**
 * The Class PSConstants.
 */
public class PSConstants {


	/** The Constant MASK_INT. */
	public static final long MASK_INT   = 0xffffffffL;
	
	/** The Constant MASK_SHORT. */
	public static final int  MASK_SHORT = 0x0000ffff;
	
	/** The Constant MASK_BYTE. */
	public static final int  MASK_BYTE  = 0x000000ff;

	

	/** The Constant BYTES_FOR_MESSAGE_LENGTH. */
	// Messages byte size
	public static final int BYTES_FOR_MESSAGE_LENGTH = 4; // uint32 
	
	/** The Constant BYTES_FOR_MESSAGE_CRC. */
	public static final int BYTES_FOR_MESSAGE_CRC    = 2; // uint16 
	
	/** The Constant BYTES_FOR_MESSAGE_TYPE. */
	public static final int BYTES_FOR_MESSAGE_TYPE   = 1; // uint8  
	
	/** The Constant BYTES_FOR_MESSAGE_ID. */
	public static final int BYTES_FOR_MESSAGE_ID     = 2; // uint16 
	
	/** The Constant BYTES_FOR_DOWNLINK_ID. */
	public static final int BYTES_FOR_DOWNLINK_ID    = 2; // uint16 
	
	/** The Constant BYTES_FOR_COMMAND_ID. */
	public static final int BYTES_FOR_COMMAND_ID     = 2; // uint16 
	
	/** The Constant BYTES_FOR_COMMAND_TYPE. */
	public static final int BYTES_FOR_COMMAND_TYPE   = 2; // uint16
	
	/** The Constant BYTES_FOR_ENDPOINT. */
	public static final int BYTES_FOR_ENDPOINT       = 1; // uint8 
	
	/** The Constant PSMESSAGE_AUTHENTICATED_LENGTH. */
	
	public static final int PSMESSAGE_AUTHENTICATED_LENGTH = 4 ; // 1 uint32
	
	/** The Constant PSMESSAGE_TYPE_AUTHENTICATED. */
	public static final int PSMESSAGE_TYPE_AUTHENTICATED   = 0; 	
		
	/** The Constant BYTES_FOR_UUID. */
	public static final int BYTES_FOR_UUID = 16;
	
	/**
	 * Byte counts give field widths in message encoding; the trailing comments give the wire type.
	 */
	public static final int BYTES_FOR_BS_NETWORK_ID = 2;
	
	/** The Constant BYTES_FOR_MULTICAST_GROUP_ID. */
	public static final int BYTES_FOR_MULTICAST_GROUP_ID = 2;
	
	/** The Constant DEFAULT_BS_PORT. */
	public static final int DEFAULT_BS_PORT = 7979;

	/** The Constant DEFAULT_BS_URL. */
	public static final String DEFAULT_BS_URL = "192.168.5.11";
	

	/** The Constant TABLE_VIEW_MAX_ELEMENTS. */
	public static final int TABLE_VIEW_MAX_ELEMENTS = 1000;
	
	
	/** The Constant RSSI_MAX_VALUE. */
	public static final long RSSI_MAX_VALUE = -140;
	
	/** The Constant RSSI_MIN_VALUE. */
	public static final long RSSI_MIN_VALUE = -20;
	
	/** The Constant FOFF_MAX_VALUE. */
	public static final long FOFF_MAX_VALUE = 3000;
	
	/** The Constant FOFF_MIN_VALUE. */
	public static final long FOFF_MIN_VALUE = -3000;
		
	/** The Constant MAX_FIRMWARE_FILE_SIZE. */
	public static final long MAX_FIRMWARE_FILE_SIZE = 262144; // 256 KB limit
	
	/** The Constant MULTICAST_GROUP_ID_MIN_VALUE. */
	public static final int MULTICAST_GROUP_ID_MIN_VALUE = 0x0001;
	
	/** The Constant MULTICAST_GROUP_ID_MAX_VALUE. */
	public static final int MULTICAST_GROUP_ID_MAX_VALUE = 0xFFFF;


	/**
	 * Largest unsigned 32-bit value, held in a long because int cannot represent it.
	 */
	public static final long UINT32_MAX_VAL = 0xffffffffl;
	public static final long UINT32_MIN_VAL = 0l;
	
	/** Release or internal debug? */
	public static final boolean IS_RELEASE = true;
	
	/**
	 * Compile-time flags; code depending on them is fixed at build time.
	 */
	public static final boolean DISPLAY_PORT_INPUT = false;
}
