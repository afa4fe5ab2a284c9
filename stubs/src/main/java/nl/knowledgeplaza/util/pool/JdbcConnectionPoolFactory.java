// Stand-in for the KnowledgePlaza library nl.knowledgeplaza.util, which no registry serves.
package nl.knowledgeplaza.util.pool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JdbcConnectionPoolFactory {
	private static final Map<String, JdbcConnectionPool> POOLS = new ConcurrentHashMap<>();

	/**
	 * @return the one pool of that name
	 */
	public static JdbcConnectionPool getConnectionPool(String pName) {
		return POOLS.computeIfAbsent(pName, JdbcConnectionPool::new);
	}
}
