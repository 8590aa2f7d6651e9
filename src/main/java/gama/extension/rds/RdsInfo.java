/*
 * Holds the display metadata of an RDS file: an ordered table of header facts and a one-line
 * summary. One constructor reads the header through RdsIO.readHeader. The other rebuilds the same
 * state from the string that toPropertyString produces, so the two must agree on the rds-header1
 * tag and on the keyN/valueN numbering. appendSuffix and getDocumentation show this state as a
 * short suffix and as a markup listing.
 */
package gama.extension.rds;

import gama.api.compilation.documentation.GamlRegularDocumentation;
import gama.api.compilation.documentation.IGamlDocumentation;
import gama.api.utils.files.AbstractFileMetaData;
import gama.dev.DEBUG;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public final class RdsInfo extends AbstractFileMetaData {

	/**
	 * Insertion order is kept so that the documentation and the encoded form list entries in the
	 * order they were added.
	 */
	private final Map<String, String> properties = new LinkedHashMap<>();
	/**
	 * Default summary, replaced when the header cannot be read or has a version other than 2.
	 */
	private String summary = "RDS";

	public RdsInfo(final IFile file) {
		super(file);
		try {
			final var header = RdsIO.readHeader(file.getContents());
			properties.put("Serialization", "version " + header.version());
			properties.put("Compression", header.gzip() ? "gzip" : "none");
			properties.put("Encoding", header.encoding());
			properties.put("Written by R", RdsIO.Header.rVersion(header.writerVersion()));
			properties.put("Minimum R reader", RdsIO.Header.rVersion(header.minimumReaderVersion()));
			summary = "RDS";
			// Only version 2 counts as supported; for example, a version 3 header gives the
			// summary "RDS v3 (unsupported)" plus a Status entry.
			if (header.version() != 2) {
				summary = "RDS v" + header.version() + " (unsupported)";
				properties.put("Status",
						"Unsupported serialization version. Re-export with saveRDS(object, path, version = 2).");
			}
		} catch (IOException | CoreException | IllegalArgumentException exception) {
			// Entries added before the failure stay in the table, and Status records the exception
			// message.
			summary = "RDS (unreadable header)";
			properties.put("Status", "Cannot read RDS header: " + exception.getMessage());
			DEBUG.ERR("Cannot inspect RDS file " + file.getName() + ": " + exception.getMessage());
		}
	}

	public RdsInfo(final String metadata) {
		super(metadata);
		// Exactly three parts are expected: the superclass part, the tag, and the Base64 payload
		// written by toPropertyString.
		final String[] split = split(metadata);
		if (split.length != 3 || !"rds-header1".equals(split[1])) {
			throw new IllegalArgumentException("Invalid RDS header metadata");
		}
		final Properties encoded = new Properties();
		try {
			encoded.load(new StringReader(
					new String(Base64.getDecoder().decode(split[2]), StandardCharsets.UTF_8)));
			summary = encoded.getProperty("summary");
			// A missing or malformed count makes parseInt throw NumberFormatException, which is an
			// IllegalArgumentException and so leaves this constructor unwrapped.
			final int count = Integer.parseInt(encoded.getProperty("count"));
			for (int index = 0; index < count; index++) {
				// Pairs are read from 0 to count-1 in the order toPropertyString numbered them, so
				// the map gets back its original order.
				properties.put(encoded.getProperty("key" + index), encoded.getProperty("value" + index));
			}
		} catch (final IOException e) {
			throw new IllegalArgumentException("Invalid RDS metadata", e);
		}
	}

	@Override
	public void appendSuffix(final StringBuilder builder) {
		builder.append(summary);
		// Only these two entries are added to the suffix; for example, a gzip version 2 file gives
		// "RDS | version 2 | gzip". When neither entry exists, only the summary is written.
		if (properties.containsKey("Serialization")) {
			builder.append(" | ").append(properties.get("Serialization"));
		}
		if (properties.containsKey("Compression")) {
			builder.append(" | ").append(properties.get("Compression"));
		}
	}

	@Override
	public IGamlDocumentation getDocumentation() {
		final GamlRegularDocumentation documentation = new GamlRegularDocumentation();
		documentation.append("R serialized data").append("<br/>");
		// Keys and values are escaped because the text is joined with br tags and shown as markup.
		properties.forEach((key, value) -> documentation.append(escape(key)).append(": ").append(escape(value))
				.append("<br/>"));
		return documentation;
	}

	private static String escape(final String value) {
		// Ampersand is replaced first so the entities added by the later replacements are not
		// escaped a second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public String toPropertyString() {
		final Properties encoded = new Properties();
		encoded.setProperty("summary", summary);
		// The count tells the reading constructor how many keyN/valueN pairs to load back.
		encoded.setProperty("count", String.valueOf(properties.size()));
		int index = 0;
		for (final var property : properties.entrySet()) {
			encoded.setProperty("key" + index, property.getKey());
			encoded.setProperty("value" + index++, property.getValue());
		}
		final StringWriter writer = new StringWriter();
		try {
			encoded.store(writer, null);
		} catch (final IOException e) {
			throw new IllegalStateException("Cannot encode RDS metadata", e);
		}
		// Base64 keeps the line breaks of the properties text and any separator characters out of
		// the combined string.
		return super.toPropertyString() + "_!_rds-header1_!_"
				+ Base64.getEncoder().encodeToString(writer.toString().getBytes(StandardCharsets.UTF_8));
	}
}
