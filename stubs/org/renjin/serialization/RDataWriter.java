// Stand-in for the R library: writes one R value in serialization format 2, XDR.
package org.renjin.serialization;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.renjin.sexp.*;

public class RDataWriter implements AutoCloseable {
	private final DataOutputStream out;

	public RDataWriter(final OutputStream out) { this.out = new DataOutputStream(out); }

	public void serialize(final SEXP value) throws IOException {
		out.writeBytes("X\n");
		out.writeInt(2);
		out.writeInt(0x040202);
		out.writeInt(0x020300);
		write(value);
	}

	private void write(final SEXP value) throws IOException {
		if (value == Null.INSTANCE) { out.writeInt(254); return; }
		final int type = value instanceof LogicalVector ? 10 : value instanceof IntVector ? 13 : value instanceof DoubleVector ? 14
				: value instanceof StringVector ? 16 : value instanceof ListVector ? 19 : 0;
		if (type == 0) throw new IOException("Unsupported R value " + value.getTypeName());
		final List<Symbol> names = value.getAttributes().names();
		// R treats a value as a classed object (data.frame, factor) only with the object bit.
		final boolean object = value.getAttribute(Symbol.get("class")) != Null.INSTANCE;
		out.writeInt(type | (object ? 1 << 8 : 0) | (names.isEmpty() ? 0 : 1 << 9));
		final Vector vector = (Vector) value;
		out.writeInt(vector.length());
		for (int i = 0; i < vector.length(); i++) {
			if (type == 14) out.writeLong(Double.doubleToRawLongBits(vector.getElementAsDouble(i)));
			else if (type == 16) chars(vector.getElementAsString(i));
			else if (type == 19) write(((ListVector) value).getElementAsSEXP(i));
			else out.writeInt(vector.getElementAsInt(i));
		}
		for (final Symbol name : names) {
			// A tagged pairlist node; the tag symbol is written in full each time, which R accepts.
			out.writeInt(2 | 1 << 10);
			out.writeInt(1);
			chars(name.getPrintName());
			write(value.getAttribute(name));
		}
		if (!names.isEmpty()) out.writeInt(254);
	}

	private void chars(final String text) throws IOException {
		if (text == null) { out.writeInt(9); out.writeInt(-1); return; }
		final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		// Only pure ASCII text encodes to one byte per char: flag 64 (ASCII), else 8 (UTF-8).
		out.writeInt(9 | (bytes.length == text.length() ? 64 : 8) << 12);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	@Override public void close() throws IOException { out.flush(); }
}
