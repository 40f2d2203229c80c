/*
 * Sends SIB 0 and 1: the payload is the data taken from the given UUSIB0 when setUpData runs, as
 * it does in the constructor, and the object stays reachable through synchronized accessors.
 */
package bratatix.wp.model.messages.pscommands;

import bratatix.wp.model.devices.UUSIB0;

public class PSCommandSetSIB0and1 extends PSCommand
{
	private UUSIB0 sib0;

	public PSCommandSetSIB0and1(PSCommandDelegate delegate, UUSIB0 sib0)
	{
		super(null, PSCommand.COMMAND_TYPE_SET_SIB, delegate);
		this.sib0 = sib0;

		setUpData();
	}

	public void setUpData()
	{
		data = sib0.getData();
	}

	@Override
	public String getTypeString()
	{
		return "Set SIB 0 and 1";
	}

	@Override
	public String getContentString()
	{
		return "";
	}
	
	public synchronized UUSIB0 getSib0()
	{
		return sib0;
	}
	
	public synchronized void setSib0(UUSIB0 sib0)
	{
		this.sib0 = sib0;
	}	
}
