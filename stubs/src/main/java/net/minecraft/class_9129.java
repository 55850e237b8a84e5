package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Stand-in for Minecraft's RegistryByteBuf: a growable byte buffer with the packet encodings. */
public class class_9129 {
	private final ByteArrayOutputStream written = new ByteArrayOutputStream();
	private ByteBuffer reading;

	private ByteBuffer in() {
		// The first read copies all bytes written so far, so bytes written after that are never
		// read, unlike the game's buffer, where reads keep following the writer index.
		if (reading == null) reading = ByteBuffer.wrap(written.toByteArray());
		return reading;
	}

	public class_9129 method_10804(int value) {
		while ((value & ~0x7F) != 0) {
			written.write((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		written.write(value);
		return this;
	}

	public int method_10816() {
		int value = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 35) throw new IllegalStateException("VarInt too big");
			byte b = in().get();
			value |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return value;
		}
	}

	/** UTF-8 with a var-int length; more than maxLength characters fails, as the game's encoder does. */
	public class_9129 method_10788(String text, int maxLength) {
		if (text.length() > maxLength) throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		method_10804(bytes.length);
		written.write(bytes, 0, bytes.length);
		return this;
	}

	public String method_10800(int maxLength) {
		int length = method_10816();
		if (length > maxLength * 3 || length < 0) throw new IllegalStateException("String too long: " + length + " bytes");
		byte[] bytes = new byte[length];
		in().get(bytes);
		String text = new String(bytes, StandardCharsets.UTF_8);
		if (text.length() > maxLength) throw new IllegalStateException("String too long: " + text.length() + " > " + maxLength);
		return text;
	}

	public class_9129 method_10797(UUID uuid) {
		ByteBuffer bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
		written.write(bytes.array(), 0, 16);
		return this;
	}

	public UUID method_10790() {
		return new UUID(in().getLong(), in().getLong());
	}

	public class_9129 method_52964(boolean value) {
		written.write(value ? 1 : 0);
		return this;
	}

	public boolean readBoolean() {
		return in().get() != 0;
	}
}
