/*
 * Builds a 6-byte payload that sets one SDR parameter: its id as a little-endian short, followed
 * by its value bytes fitted into 4 bytes.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import bratatix.wp.model.sdr.SDRParameter;

/**
 * description: allows the setting of SDR parameters
 */
public class PSCommandSDRSet extends PSCommand
{
	private static final int BYTES_FOR_SDR_PARAM_ID = 2;
	private static final int BYTES_FOR_SDR_PARAM_VALUE = 4;
	
	private SDRParameter sdrParameter;
	
	public PSCommandSDRSet(PSCommandDelegate delegate, SDRParameter sdrParameter)
	{
		super(null, PSCommand.COMMAND_TYPE_SET_SDR_PARAMETER, delegate);
		this.sdrParameter = sdrParameter;
		
		setUpData();		
	}
	
	private void setUpData()
	{		
		byte[] sdrParamValue = sdrParameter.getValueInBytes();
		
		ByteBuffer bb = ByteBuffer.allocate(BYTES_FOR_SDR_PARAM_ID + BYTES_FOR_SDR_PARAM_VALUE).order(ByteOrder.LITTLE_ENDIAN);
		bb.putShort((short)sdrParameter.getId());
		
		// A value shorter than 4 bytes leaves the trailing bytes zero, so 12 34 becomes 12 34 00
		// 00; a longer value keeps only its first 4 bytes.
		if (sdrParamValue.length <= BYTES_FOR_SDR_PARAM_VALUE)
			bb.put(sdrParamValue);
		else
			bb.put(Arrays.copyOf(sdrParamValue, BYTES_FOR_SDR_PARAM_VALUE));
		
		data = bb.array();
	}
	
	@Override
	public String getTypeString()
	{
		return "Set SDR Parameter " + sdrParameter.getName();
	}
	
	@Override
	public String getContentString()
	{
		return "";
	}
	
	public SDRParameter getSdrParameter()
	{
		return sdrParameter;
	}
}
