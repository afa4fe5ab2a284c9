// Stand-in for the KnowledgePlaza library nl.knowledgeplaza.util, which no registry serves.
package nl.knowledgeplaza.util;

import org.apache.log4j.Logger;

public class Log4jUtil {

	/**
	 * @return the logger named after the class that calls this method
	 */
	public static Logger createLogger() {
		return Logger.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
	}
}
