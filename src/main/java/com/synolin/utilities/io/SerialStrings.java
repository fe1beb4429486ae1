/*
 * Writes a presence flag before each string so null survives; read consumes the flag, then the UTF
 * text only when the flag is true.
 */
package com.synolin.utilities.io;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Writes and reads strings, null included, for {@link java.io.Externalizable} classes.
 */
public abstract class SerialStrings {

	protected SerialStrings() {}

	public static void write(ObjectOutput out, String value) throws IOException {
		out.writeBoolean(value != null);
		if (value != null) {
			out.writeUTF(value);
		}
	}

	public static String read(ObjectInput in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}
}
