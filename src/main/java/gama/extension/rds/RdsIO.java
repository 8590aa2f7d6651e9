/*
 * Reads and writes RDS streams through Renjin's serializer. Gzip input is detected by its two
 * magic bytes, and other input is treated as uncompressed. Reading first parses the format header
 * to reject every serialization version other than 2, then rewinds so that RDataReader sees the
 * stream from its start. readHeader exposes the same parse without decoding the value. Writing
 * always gzips, and for files it goes through a temporary file in the target directory that is
 * then moved into place.
 */
package gama.extension.rds;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.renjin.serialization.RDataReader;
import org.renjin.serialization.RDataWriter;
import org.renjin.sexp.SEXP;

/** Low-level RDS reading and writing. */
public final class RdsIO {

	private RdsIO() {}

	/**
	 * version, writerVersion and minimumReaderVersion are the three integers after the format
	 * line. R versions are packed as major << 16 | minor << 8 | patch, so rVersion turns 0x040201
	 * into 4.2.1.
	 */
	public record Header(boolean gzip, char format, int version, int writerVersion, int minimumReaderVersion) {
		public String encoding() { return format == 'A' ? "ASCII" : format == 'X' ? "XDR" : "native binary"; }
		public static String rVersion(final int value) {
			return (value >>> 16) + "." + ((value >>> 8) & 0xFF) + "." + (value & 0xFF);
		}
	}

	/**
	 * mark(2) lets the two peeked magic bytes be replayed before the stream is wrapped. Closing
	 * the resources also closes the caller's input.
	 */
	public static Header readHeader(final InputStream input) throws IOException {
		try (var buffered = new BufferedInputStream(input)) {
			buffered.mark(2);
			boolean gzip = buffered.read() == 0x1F && buffered.read() == 0x8B;
			buffered.reset();
			try (var body = new BufferedInputStream(gzip ? new GZIPInputStream(buffered) : buffered)) {
				return header(body, gzip);
			}
		}
	}

	public static SEXP read(final Path file) throws IOException {
		return read(Files.newInputStream(file));
	}

	public static SEXP read(final InputStream input) throws IOException {
		try (var buffered = new BufferedInputStream(input)) {
			buffered.mark(2);
			int first = buffered.read();
			int second = buffered.read();
			buffered.reset();
			try (var body = new BufferedInputStream(first == 0x1F && second == 0x8B
					? new GZIPInputStream(buffered) : buffered)) {
				checkHeader(body);
				try (var reader = new RDataReader(body)) { return reader.readFile(); }
			}
		}
	}

	/**
	 * The 128-byte mark covers the whole header in every format, since each ASCII integer is cut
	 * off at 16 characters.
	 */
	private static void checkHeader(final BufferedInputStream input) throws IOException {
		// Peek at the header, then rewind so the reader sees the whole stream.
		input.mark(128);
		Header header = header(input, false);
		if (header.version() != 2) throw new IOException("RDS serialization version " + header.version()
				+ " is not supported. Re-export in R with saveRDS(object, path, version = 2).");
		input.reset();
	}

	/**
	 * The first byte names the format and must be followed by a newline; three integers follow it
	 * in that format.
	 */
	private static Header header(final InputStream input, final boolean compressed) throws IOException {
			int encoding = input.read();
			if (input.read() != '\n' || (encoding != 'X' && encoding != 'B' && encoding != 'A'))
				throw new IOException("Expected an RDS stream (gzip or uncompressed), not an R workspace or another compression format. Re-export with saveRDS(object, path, version = 2, compress = TRUE).");
			return new Header(compressed, (char) encoding, readInteger(input, encoding),
					readInteger(input, encoding), readInteger(input, encoding));
	}

	/**
	 * ASCII integers are decimal text ended by a newline and read up to 16 characters. XDR
	 * integers are big-endian, and the B format is read in this machine's byte order.
	 */
	private static int readInteger(final InputStream input, final int encoding) throws IOException {
		if (encoding == 'A') {
			var builder = new StringBuilder();
			int current;
			while ((current = input.read()) != '\n' && current != -1 && builder.length() < 16)
				builder.append((char) current);
			try { return Integer.parseInt(builder.toString().trim()); }
			catch (NumberFormatException exception) { throw new IOException("Invalid RDS serialization version", exception); }
		}
		byte[] bytes = new byte[4];
		if (input.readNBytes(bytes, 0, bytes.length) != bytes.length) throw new EOFException("Truncated RDS header");
		return ByteBuffer.wrap(bytes).order(encoding == 'B' ? ByteOrder.nativeOrder() : ByteOrder.BIG_ENDIAN)
				.getInt();
	}

	/** Writes the value as gzip-compressed RDS. */
	public static void write(final SEXP value, final OutputStream output) throws IOException {
		// Closing the writer and the gzip stream writes the gzip trailer and also closes output.
		try (var gzip = new GZIPOutputStream(output);
				var writer = new RDataWriter(gzip)) {
			writer.serialize(value);
		}
	}

	public static void write(final SEXP value, final Path file) throws IOException {
		write(value, file, true);
	}

	/**
	 * A failed write leaves any existing target untouched. Without overwrite, the move throws if
	 * the target already exists. After a successful move deleteIfExists finds nothing; after a
	 * failure it removes the partial file.
	 */
	public static void write(final SEXP value, final Path file, final boolean overwrite) throws IOException {
		Path target = file.toAbsolutePath();
		Files.createDirectories(target.getParent());
		Path partial = Files.createTempFile(target.getParent(), ".gama-rds-", ".tmp");
		try {
			write(value, Files.newOutputStream(partial));
			if (overwrite) Files.move(partial, target, StandardCopyOption.REPLACE_EXISTING);
			else Files.move(partial, target);
		} finally { Files.deleteIfExists(partial); }
	}
}
