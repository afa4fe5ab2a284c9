// Stand-in for the KnowledgePlaza library nl.knowledgeplaza.util, which no registry serves.
package nl.knowledgeplaza.util.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The application's settings, read from configuration.properties on the classpath.
 */
public class Configuration {
	private static final Configuration INSTANCE = new Configuration();
	private final Properties iProperties = new Properties();

	private Configuration() {
		try (InputStream lIn = Configuration.class.getResourceAsStream("/configuration.properties")) {
			iProperties.load(lIn);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static Configuration get() {
		return INSTANCE;
	}

	/**
	 * @param pContext the object that asks; all share the one file
	 * @return the value of the key, or null
	 */
	public String get(Object pContext, String pKey) {
		return iProperties.getProperty(pKey);
	}
}
