// Stand-in for the R library: reads one R value in serialization format 2 (XDR or native binary).
package org.renjin.serialization;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.renjin.sexp.*;

public class RDataReader implements AutoCloseable {
	private final DataInputStream in;
	// Symbols in the order read, so a reference item (255) can name one by index.
	private final List<Symbol> symbols = new ArrayList<>();
	private boolean swap;

	public RDataReader(final InputStream in) { this.in = new DataInputStream(in); }

	public SEXP readFile() throws IOException {
		final int format = in.read();
		// ASCII ('A') is not read.
		if (format != 'X' && format != 'B' || in.read() != '\n') throw new IOException("Unsupported RDS format " + (char) format);
		// 'B' is this machine's byte order, like the header check in the caller.
		swap = format == 'B' && ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
		// Format version, writer's R version, minimum reader: the caller checks them.
		for (int i = 0; i < 3; i++) readInt();
		return (SEXP) item();
	}

	// Returns a SEXP, or a String for a CHARSXP.
	private Object item() throws IOException {
		final int flags = readInt();
		final int type = flags & 0xFF;
		if (type == 254) return Null.INSTANCE;
		if (type == 255) return symbols.get((flags >>> 8) - 1);
		if (type == 9) return chars(flags);
		if (type == 1) {
			symbols.add(Symbol.get((String) item()));
			return symbols.get(symbols.size() - 1);
		}
		final SEXP value = switch (type) {
			case 10 -> new LogicalArrayVector(ints());
			case 13 -> new IntArrayVector(ints());
			case 14 -> {
				final double[] values = new double[readInt()];
				// Raw bits are kept so NA stays apart from NaN.
				for (int i = 0; i < values.length; i++) values[i] = Double.longBitsToDouble(swap ? Long.reverseBytes(in.readLong()) : in.readLong());
				yield new DoubleArrayVector(values);
			}
			case 16 -> {
				final String[] values = new String[readInt()];
				for (int i = 0; i < values.length; i++) values[i] = (String) item();
				yield new StringArrayVector(values);
			}
			case 19 -> {
				final SEXP[] values = new SEXP[readInt()];
				for (int i = 0; i < values.length; i++) values[i] = (SEXP) item();
				yield new ListVector(values);
			}
			default -> throw new IOException("Unsupported R type " + type);
		};
		// Attributes follow the elements as a pairlist whose tags are the names.
		if ((flags & 1 << 9) != 0)
			for (int node = readInt(); node != 254; node = readInt()) value.setAttribute(((Symbol) item()).getPrintName(), (SEXP) item());
		return value;
	}

	private String chars(final int flags) throws IOException {
		final int length = readInt();
		if (length == -1) return null;
		return new String(in.readNBytes(length), ((flags >> 12) & 4) != 0 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
	}

	private int[] ints() throws IOException {
		final int[] values = new int[readInt()];
		for (int i = 0; i < values.length; i++) values[i] = readInt();
		return values;
	}

	private int readInt() throws IOException { return swap ? Integer.reverseBytes(in.readInt()) : in.readInt(); }

	// The caller owns the stream.
	@Override public void close() {}
}
