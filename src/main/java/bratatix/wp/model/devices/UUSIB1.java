package bratatix.wp.model.devices;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The UUSIB1 class models the UUSIB1 parameters that can be configured in the ED.
 */
public class UUSIB1 {

	//UUSIB1 fields
	private static final int UUSIB1_MIN_BYTES = 5;
	/**
	 * Fields are written by getData in declaration order: 2 bytes hop_first_ch, then one byte each
	 * for spacing, channel count and neighbour count, giving UUSIB1_MIN_BYTES = 5 before the
	 * ncell_ch list.
	 */
	public static final int HOP_FIRST_CH_MIN = 0;
	public static final int HOP_FIRST_CH_MAX = 10000;
	private short hop_first_ch;
	public static final int HOP_CH_SPACING_MIN = 0;
	public static final int HOP_CH_SPACING_MAX = 255;
	private short hop_ch_spacing;
	public static final int HOP_CH_NB_MIN = 0;
	public static final int HOP_CH_NB_MAX = 63;
	private short hop_ch_nb;
	public static final int NB_NCELL_HOP_MIN = 0;
	public static final int NB_NCELL_HOP_MAX = 6;
	private short nb_ncell_hop_ch;
	public static final int NCELL_CH_MIN = 0;
	public static final int NCELL_CH_MAX = 10000;
	/**
	 * Each ncell_ch entry is written as a little-endian short, so three entries add 6 bytes to the
	 * 5 fixed ones.
	 */
	public static final int BYTES_PER_NB_CELL_CH = 2;//Bytes used for each element in the following field
	private short[] ncell_ch;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param hop_first_ch	See the similar parameter in setHop_first_ch
	 * @param hop_ch_spacing	See the similar parameter in setHop_ch_spacing
	 * @param hop_ch_nb		See the similar parameter in setHop_ch_nb
	 * @param nb_ncell_hop_ch	See the similar parameter in setNb_ncell_hop_ch
	 * @param ncell_ch		See the setter documentation for this parameter
	 */
	public UUSIB1(short hop_first_ch, short hop_ch_spacing, short hop_ch_nb, short nb_ncell_hop_ch, short[] ncell_ch) {
		// The constructor does not apply the range checks the setters enforce, so out-of-range
		// values can reach getData unchanged.
		this.hop_first_ch = hop_first_ch;
		this.hop_ch_spacing = hop_ch_spacing;
		this.hop_ch_nb = hop_ch_nb;
		this.nb_ncell_hop_ch = nb_ncell_hop_ch;
		this.ncell_ch = ncell_ch;
	}
	
	/**
	 * Gets the hop_first_ch field.
	 * 
	 * If hop_ch_nb == 0, it represents the only used channel.
	 * 
	 * @return The hop_first_ch field
	 */
	public synchronized short getHop_first_ch() {
		return hop_first_ch;
	}
	
	/**
	 * Sets the hop_first_ch field.
	 * 
	 * @param hop_first_ch	The new hop_first_ch field. Only in the range [HOP_FIRST_CH_MIN, HOP_FIRST_CH_MAX]
	 * 
	 * @return True if the given value is in the range, false otherwise.
	 */
	public synchronized boolean setHop_first_ch(short hop_first_ch) {
		if (hop_first_ch >= HOP_FIRST_CH_MIN && hop_first_ch <= HOP_FIRST_CH_MAX) {
			this.hop_first_ch = hop_first_ch;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Gets the hop_ch_spacing field.
	 * 
	 * This parameters represents the distance between used channels.
	 * 
	 * @return The hop_ch_spacing field
	 */
	public synchronized short getHop_ch_spacing() {
		return hop_ch_spacing;
	}
	
	/**
	 * Sets the hop_ch_spacing field.
	 * 
	 * This parameters represents the distance between used channels.
	 * 
	 * @param hop_ch_spacing	The new hop_ch_spacing field. Only in the range [HOP_CH_SPACING_MIN, HOP_CH_SPACING_MAX]
	 * 
	 * @return True if the given value is in the range, false otherwise.
	 */
	public synchronized boolean setHop_ch_spacing(short hop_ch_spacing) {
		if (hop_ch_spacing >= HOP_CH_SPACING_MIN && hop_ch_spacing <= HOP_CH_SPACING_MAX) {
			this.hop_ch_spacing = hop_ch_spacing;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Gets the hop_ch_nb field.
	 * 
	 * This parameter represents the number of used channels for lora transmissions.
	 * 
	 * @return The hop_ch_nb field
	 */
	public synchronized short getHop_ch_nb() {
		return hop_ch_nb;
	}
	
	/**
	 * Sets the hop_ch_nb field.
	 * 
	 * This parameter represents the number of used channels for lora transmissions.
	 * 
	 * @param hop_ch_nb	The new hop_ch_nb field. Only in the range [HOP_CH_NB_MIN, HOP_CH_NB_MAX]
	 * 
	 * @return True if the given value is in the range, false otherwise.
	 */
	public synchronized boolean setHop_ch_nb(short hop_ch_nb) {
		if (hop_ch_nb >= HOP_CH_NB_MIN && hop_ch_nb <= HOP_CH_NB_MAX) {
			this.hop_ch_nb = hop_ch_nb;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Gets the nb_ncell_hop_ch field.
	 * 
	 * This parameter represents the number of elements of the ncell_ch parameter.
	 * 
	 * @return The nb_ncell_hop_ch field
	 */
	public synchronized short getNb_ncell_hop_ch() {
		return nb_ncell_hop_ch;
	}
	
	/**
	 * Sets the nb_ncell_hop_ch field.
	 * 
	 * This parameter represents the number of elements of the ncell_ch parameter.
	 * 
	 * @param nb_ncell_hop_ch	The new nb_ncell_hop_ch field. Only in the range [NB_NCELL_HOP_MIN, NB_NCELL_HOP_MAX]
	 * 
	 * @return True if the given value is in the range, false otherwise.
	 */
	public synchronized boolean setNb_ncell_hop_ch(short nb_ncell_hop_ch) {
		if (nb_ncell_hop_ch >= NB_NCELL_HOP_MIN && nb_ncell_hop_ch <= NB_NCELL_HOP_MAX) {
			this.nb_ncell_hop_ch = nb_ncell_hop_ch;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Gets the ncell_ch field.
	 * 
	 * The ncell_ch field represents neighbor cell channels for SIGFOX transmissions.
	 * The number of elements in this array can be different than nb_ncell_hop_ch.
	 * 
	 * @return The ncell_ch field
	 */
	public synchronized short[] getNcell_ch() {
		return ncell_ch;
	}
	
	/**
	 * Sets the ncell_ch field.
	 * 
	 * The ncell_ch field represents neighbor cell channels for SIGFOX transmissions.
	 * Each of the short values set to this field must be in the range [NCELL_CH_MIN, NCELL_CH_MAX].
	 * 
	 * Note that this function does not fail if ncell_ch is longer than NB_NCELL_HOP_MAX.
	 * The check is not performed in this function.
	 * 
	 * @param ncell_ch	The new ncell_ch field.
	 * 
	 * @return True if every element in ncell_ch is in the range [NCELL_CH_MIN, NCELL_CH_MAX], false otherwise.
	 */
	public synchronized boolean setNcell_ch(short[] ncell_ch) {
		// The array is replaced only if every element is in range; a single bad entry leaves the
		// old array in place. An empty array passes and is stored.
		boolean changeOK = true;
		for (int i=0; i<ncell_ch.length; i++) {
			changeOK &= (ncell_ch[i] >= NCELL_CH_MIN && ncell_ch[i] <= NCELL_CH_MAX);
		}
		
		if (changeOK) {
			this.ncell_ch = ncell_ch;
		}
		return changeOK;
	}
	
	/**
	 * Returns a byte buffer with the UUSIB1 parameters.
	 * 
	 * @return The UUSIB1 parameters
	 */
	public synchronized byte[] getData() {
	
		// The buffer is sized from the current ncell_ch length, so the count written below and the
		// number of channels appended can differ.
		ByteBuffer mBB = ByteBuffer.allocate(getSize()).order(ByteOrder.LITTLE_ENDIAN);
		
		mBB.putShort(hop_first_ch);
		// Only the low byte is kept; values above 255 would wrap, which the setter ranges avoid
		// for spacing, count and neighbour count.
		mBB.put((byte)(0xFF & hop_ch_spacing));
		mBB.put((byte)(0xFF & hop_ch_nb));
		mBB.put((byte)(0xFF & nb_ncell_hop_ch));
		for (int i=0; i<ncell_ch.length; i++) {
			mBB.putShort(ncell_ch[i]);
		}
		return mBB.array();
	}
	
	/**
	 * Gets the UUSIB1 parameters size.
	 * 
	 * @return The UUSIB1 parameters size.
	 */
	public int getSize() {
		// Example: two neighbour channels give 5 + 2 * 2 = 9 bytes.
		return UUSIB1_MIN_BYTES + (ncell_ch.length * BYTES_PER_NB_CELL_CH);
	}
}
