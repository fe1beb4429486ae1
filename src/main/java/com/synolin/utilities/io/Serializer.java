package com.synolin.utilities.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns objects into bytes and back. An {@link Externalizable} object writes and reads its own
 * fields; any other object goes through Java serialization.
 */
public abstract class Serializer {

	protected Serializer() {}

	public static byte[] serialize(Object object) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final ObjectOutputStream out = new ObjectOutputStream(bytes);
		if (object instanceof Externalizable) {
			((Externalizable) object).writeExternal(out);
		} else {
			out.writeObject(object);
		}
		out.close();
		return bytes.toByteArray();
	}

	/**
	 * @param instance an {@link Externalizable} instance that reads the data into itself and is
	 * returned, or any other object, whose class only types the object read.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deserialize(T instance, byte[] data) throws IOException, ClassNotFoundException {
		final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			if (instance instanceof Externalizable) {
				((Externalizable) instance).readExternal(in);
				return instance;
			}
			return (T) in.readObject();
		} finally {
			in.close();
		}
	}
}
