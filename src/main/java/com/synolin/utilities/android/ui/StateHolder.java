package com.synolin.utilities.android.ui;

/**
 * A holder for state information. It is a wrapper for 32-bit integers
 * making it easier to store and retrieve information about states.
 */
public class StateHolder {

	public static final int STATE_CONSTRUCTED = 0x0;

	private volatile int state = STATE_CONSTRUCTED;

	/**
	 * Sets the specified state bits.
	 *
	 * @param set the bits specifying state to set
	 * @param clear the bits specifying state to reset
	 */
	public void setState(int set, int clear) {
		// Clear is applied before set, so a bit present in both ends up set.
		state = (state & ~clear) | set;
	}

	/**
	 * Gets the specified state bits.
	 *
	 * @param mask the state bits
	 * @return the state set
	 */
	public int getState(int mask) {
		return state & mask;
	}

	/**
	 * Gets if the current state includes a checkpoint
	 * inside the specified state mask.
	 *
	 * @param checkpoint a state bit
	 * @param mask the possible state range
	 * @return <code>true</code> if the checkpoint is already reached,
	 * <code>false</code> otherwise
	 */
	public boolean isInState(int checkpoint, int mask) {
		// Compares the masked bits as a number, so states within a mask must be values where a
		// larger value means later. For example, mask 0x3 with state 0x2 has reached checkpoint
		// 0x1.
		return getState(mask) >= checkpoint;
	}
}
