/*
 * Decodes a read-SIB reply into a UUSIB0 that may carry a UUSIB1. After the status byte come four
 * unsigned single-byte SIB0 values and then a presence byte; any nonzero value there means SIB1
 * fields follow. On a parse failure or a nonzero status the SIB0 is null.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.wp.model.devices.UUSIB0;
import bratatix.wp.model.devices.UUSIB1;

public class PSCommandResponseReadSIB extends PSCommandResponse {
	
	private UUSIB0 sib0;
	
	public PSCommandResponseReadSIB(int messageId, int commandId, byte[] commandData) {
		super(messageId, commandId, commandData, COMMAND_TYPE_READ_SIB);
		
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS){
			try {
				UUSIB1 sib1 = null;
				ByteBuffer buffer = ByteBuffer.wrap(commandData, 1, commandData.length-1).order(ByteOrder.LITTLE_ENDIAN);
				
				//sib0
				short frame_duration = (short) (buffer.get() & 0xFF);
				short ns = (short) (buffer.get() & 0xFF);
				short even_ra_mcs = (short) (buffer.get() & 0xFF);
				short odd_ra_mcs = (short) (buffer.get() & 0xFF);
				
				//sib1
				byte isSib1 = buffer.get();
				if (isSib1 == 0) {//no sib1, fine do nothing
					
				} else { //sib1
					// SIB1 layout: a signed little-endian first channel, three unsigned bytes,
					// then as many signed channel shorts as the third byte gives, e.g. a count of
					// 3 reads six more bytes.
					short hop_first_ch = buffer.getShort();
					short hop_ch_spacing = (short) (buffer.get() & 0xFF);
					short hop_ch_nb = (short) (buffer.get() & 0xFF);
					short nb_ncell_hop_ch = (short) (buffer.get() & 0xFF);
					short[] ncell_ch= new short[nb_ncell_hop_ch];
					for(int i=0; i<nb_ncell_hop_ch; i++){
						ncell_ch[i] = buffer.getShort();
					}
					sib1 = new UUSIB1(hop_first_ch, hop_ch_spacing, hop_ch_nb, nb_ncell_hop_ch, ncell_ch);
				}
				
				// SIB0 is built last so it can take the SIB1, which is null when the presence byte
				// was zero.
				sib0 = new UUSIB0(frame_duration, ns, even_ra_mcs, odd_ra_mcs, sib1);
			}catch (Exception e) {
				sib0 = null;
				e.printStackTrace();
				throw new IllegalArgumentException();
			}
		} else {
			sib0 = null;
		}
	}
	
	@Override
	public String getTypeString() {
		return "Response to Read SIB";
	}
	
	@Override
	public String getContentString() {
		if (sib0.isSib1_present()) {
			return "SIB0 and SIB1";
		} else {
			return "SIB0";
		}
	}
	
	public synchronized UUSIB0 getSib0() {
		return sib0;
	}
}
