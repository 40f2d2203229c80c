/*
 * Holds the SIB0 settings (frame duration, ns, even and odd ra_mcs) plus an optional SIB1, and
 * serializes them to bytes. Setters check their value and return false, leaving the field
 * unchanged, when it is out of range; the constructor stores its arguments unchecked. getSize and
 * getData agree on a layout of five bytes followed by the SIB1 bytes when present.
 */
package bratatix.wp.model.devices;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class UUSIB0 {

	public final static int DEFAULT_VALUE = -1;
	public final static int BYTES_FOR_UUSIB0 = 5;
	
	public final static int FRAME_DURATION_MIN = 0;
	public final static int FRAME_DURATION_MAX = 3;
	private short frame_duration;
	
	public final static int NS_MIN =0;
	public final static int NS_MAX =3;
	private short ns;
	
	public final static Integer[] EVEN_RA_MCS_VALID_VALUES = {0,2,6,8};
	private short even_ra_mcs;
	public final static Integer[] ODD_RA_MCS_VALID_VALUES = {0,2,6,8};
	private short odd_ra_mcs;
	private UUSIB1 sib1  = null;
	
	public UUSIB0(short frame_duration, short ns, short even_ra_mcs,short odd_ra_mcs, UUSIB1 sib1) {
		this.frame_duration = frame_duration;
		this.ns = ns;
		this.even_ra_mcs = even_ra_mcs;
		this.odd_ra_mcs = odd_ra_mcs;
		this.sib1 = sib1;
	}

	public synchronized short getFrame_duration() {
		return frame_duration;
	}

	public synchronized boolean setFrame_duration(short frame_duration) {
		if(frame_duration<FRAME_DURATION_MIN || frame_duration>FRAME_DURATION_MAX)
			return false;
		this.frame_duration = frame_duration;
		return true;
	}

	public synchronized short getNs() {
		return ns;
	}

	public synchronized boolean setNs(short ns) {
		if(ns <NS_MIN || ns >NS_MAX)
			return false;
		this.ns = ns;
		return true;
	}

	public synchronized short getEven_ra_mcs() {
		return even_ra_mcs;
	}

	public synchronized boolean setEven_ra_mcs(short even_ra_mcs) {
		// The int cast makes the value box to Integer, so indexOf can match the Integer table; a
		// boxed Short would never be equal to an entry.
		int idx = Arrays.asList(EVEN_RA_MCS_VALID_VALUES).indexOf((int) even_ra_mcs);
		if(idx>=0) {
			this.even_ra_mcs = even_ra_mcs;
			return true;
		}
		return false;	
	}

	public synchronized short getOdd_ra_mcs() {
		return odd_ra_mcs;
	}

	public synchronized boolean setOdd_ra_mcs(short odd_ra_mcs) {
		int idx = Arrays.asList(ODD_RA_MCS_VALID_VALUES).indexOf((int) odd_ra_mcs);
		if(idx>=0) {
			this.odd_ra_mcs = odd_ra_mcs;
			return true;
		}
		return false;	
	}
	
	public synchronized boolean isSib1_present() {
		if(sib1!=null)
			return true;
		return false;
	}
	
	public synchronized UUSIB1 getSib1() {
		return sib1;
	}

	public synchronized void setSib1(UUSIB1 sib1) {
		this.sib1 = sib1;
	}

	public int getSize() {
		if(sib1!=null)
			return BYTES_FOR_UUSIB0+sib1.getSize();
		else 
			return BYTES_FOR_UUSIB0;
	}
	
	public byte[] getData() {
		// Little-endian order has no effect here because every put writes a single byte.
		ByteBuffer buffer = ByteBuffer.allocate(getSize()).order(ByteOrder.LITTLE_ENDIAN);
		// Only the low eight bits of each field are written; frame duration 2, ns 1, even 6, odd 0
		// and no SIB1 give the bytes 2, 1, 6, 0, 0.
		buffer.put((byte) (0x000000FF&frame_duration));
		buffer.put((byte) (0x000000FF&ns));
		buffer.put((byte) (0x000000FF&even_ra_mcs));
		buffer.put((byte) (0x000000FF&odd_ra_mcs));
		if(this.isSib1_present()) {
			// A presence byte of 1 precedes the SIB1 data; SIB1's getData must not be longer than
			// its getSize, or put throws BufferOverflowException.
			buffer.put((byte) 1);
			buffer.put(sib1.getData());
		}else
			buffer.put((byte) 0);
		return buffer.array();
	}
}
