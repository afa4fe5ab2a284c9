// Stand-in for the KnowledgePlaza library nl.knowledgeplaza.util, which no registry serves.
package nl.knowledgeplaza.util;

import java.util.Properties;

/**
 * The settings that the SecurityFilter hands to each SecurityInterface.
 */
public class ConfigurationProperties extends Properties {
	private static final long serialVersionUID = 1L;
}
