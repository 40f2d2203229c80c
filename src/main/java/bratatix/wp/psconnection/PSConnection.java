package bratatix.wp.psconnection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The Class PSConnection.
 */
public abstract class PSConnection {
	
	/** The Constant BYTES_PKT_LEN. */
	private static final int BYTES_PKT_LEN = 4;
	
	/** The Constant BYTES_CRC. */
	private static final int BYTES_CRC = 2;
	
	/**
	 * Crc16.
	 *
	 * @param data the data
	 * @return the short
	 */
	protected short crc16(byte[] data) {
		
		// CRC-16 with initial value 0xFFFF, processing one byte per step; an empty array returns
		// 0xFFFF, that is (short) -1.
		int i = 0;
		int crc = 0x0000ffff;
		int x;
		int length = data.length;

		while (length-- > 0)
		{
			// Masking the byte with 0xff stops sign extension of negative bytes.
			x = crc >>> 8 ^ (0x000000ff & data[i++]);
			x ^= x >>> 4;
			crc = (crc << 8 & 0xffff) ^ (x << 12 & 0xffff) ^ (x << 5)
					& 0xffff ^ x;
		}
		
		// Only the low 16 bits form the result, and the cast to short may make it negative.
		crc &= 0xffff;
		return (short) (crc);
		
	}
	
	/**
	 * Builds the pkt.
	 *
	 * @param data the data
	 * @return the byte[]
	 */
	protected byte[] buildPkt(byte[] data) {
		// Frame layout: 4-byte little-endian payload length, the payload, then a 2-byte CRC of the
		// payload only. An empty payload gives 6 bytes.
		ByteBuffer bb = ByteBuffer.allocate(data.length + BYTES_PKT_LEN + BYTES_CRC);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		short crc = crc16(data);
		int len = data.length;
		
		bb.putInt(len);
		bb.put(data);
		bb.putShort(crc);
		return bb.array();
	}
}
