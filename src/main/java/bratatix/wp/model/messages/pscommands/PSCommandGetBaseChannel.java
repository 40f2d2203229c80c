/*
 * Command that reads the base channel; its payload is empty, so the serialized form is only the
 * 4-byte id and type header.
 */
package bratatix.wp.model.messages.pscommands;

public class PSCommandGetBaseChannel extends PSCommand {

	public PSCommandGetBaseChannel(PSCommandDelegate delegate) {

		super(new byte[0], PSCommand.COMMAND_TYPE_GET_BASE_CHANNEL, delegate);
	}

	@Override
	public String getTypeString() {
		return "Read Base Channel";
	}

	@Override
	public String getContentString() {
		return "";
	}

}
