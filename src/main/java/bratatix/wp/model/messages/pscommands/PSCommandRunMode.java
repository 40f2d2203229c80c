/*
 * Builds the payload that starts or stops the BS, or reads its run mode, and labels it for
 * display. Each constructor stores the mode and sub-mode, then calls setUpData, which packs the
 * operation byte and both values as little-endian shorts into a 5-byte payload.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * description: BS can be put in START or STOP mode
 */
public class PSCommandRunMode extends PSCommandWithOperations
{
	public static final int RUN_MODE_STOP = 0;
	public static final int RUN_MODE_START = 1;
	public static final int DEFAULT_SUB_MODE = 0;
	
	private static final Map<Integer, String> RUN_MODES;

	/**
	 * A read-only lookup from mode code to label, shared by getTypeString and
	 * getRunModeStrForCode.
	 */
	static
	{
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(RUN_MODE_STOP, "STOP");
		map.put(RUN_MODE_START, "START");

		RUN_MODES = Collections.unmodifiableMap(map);
	}

	public static final int BYTES_FOR_MODE = 2;
	public static final int BYTES_FOR_SUB_MODE = 2;

	private Integer mode;
	private Integer subMode;

	public PSCommandRunMode(PSCommandDelegate delegate, byte operation, int mode, int subMode)
	{
		super(null, PSCommand.COMMAND_TYPE_RUN_MODE, delegate, operation);

		this.mode = mode;
		this.subMode = subMode;

		setUpData();
	}
	
	public PSCommandRunMode(PSCommandDelegate delegate, byte operation, int mode)
	{
		this(delegate, operation, mode, DEFAULT_SUB_MODE);
	}

	@Override
	public String getTypeString()
	{
		String str = super.getTypeString();

		str = str.concat(" Run Mode ");

		// Only a SET names the mode, so a GET reads "GET Run Mode " and an unknown code adds
		// nothing.
		if (isSet())
		{
			String runMode = RUN_MODES.get(mode);

			if (runMode != null)
				str = str.concat(runMode);
		}

		return str;
	}

	@Override
	public String getContentString()
	{
		return "";
	}
	
	private void setUpData()
	{
		ByteBuffer bb = ByteBuffer.allocate(BYTES_FOR_OPERATION + BYTES_FOR_MODE + BYTES_FOR_SUB_MODE).order(ByteOrder.LITTLE_ENDIAN);
		// Mode and sub-mode are cut to 16 bits: SET START with the default sub-mode gives 01 01 00
		// 00 00.
		bb
		.put(operation)		
		.putShort(mode.shortValue())
		.putShort(subMode.shortValue());		
		data = bb.array();
	}
	
	public Integer getMode()
	{
		return mode;
	}
	
	public String getRunModeStr()
	{
		return getRunModeStrForCode(mode);
	}
	
	public static final String getRunModeStrForCode(int code)
	{
		String runModeStr = RUN_MODES.get(code);
		
		// Unknown codes map to an empty string rather than null.
		if (runModeStr == null)
			runModeStr = "";
		
		return runModeStr;
	}	
}
