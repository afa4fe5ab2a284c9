// Stand-in for the KnowledgePlaza library nl.knowledgeplaza.util, which no registry serves;
// the pooling itself is commons-dbcp2's.
package nl.knowledgeplaza.util.pool;

import java.sql.Connection;
import java.sql.SQLException;

import nl.knowledgeplaza.util.Log4jUtil;
import nl.knowledgeplaza.util.configuration.Configuration;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * A pool of connections with auto-commit off, set up by the settings NAME.url, NAME.user and NAME.password.
 */
public class JdbcConnectionPool {
	private static Logger log4j = Log4jUtil.createLogger();
	private final BasicDataSource iDataSource = new BasicDataSource();

	JdbcConnectionPool(String pName) {
		Configuration lConfiguration = Configuration.get();
		iDataSource.setUrl(lConfiguration.get(this, pName + ".url"));
		iDataSource.setUsername(lConfiguration.get(this, pName + ".user"));
		iDataSource.setPassword(lConfiguration.get(this, pName + ".password"));
		iDataSource.setDefaultAutoCommit(false);
	}

	public Connection borrowObject() throws SQLException {
		return iDataSource.getConnection();
	}

	public void returnConnection(Connection pConnection) {
		if (pConnection == null) return;
		try {
			pConnection.close();
		} catch (SQLException e) {
			log4j.error("Could not return connection", e);
		}
	}
}
