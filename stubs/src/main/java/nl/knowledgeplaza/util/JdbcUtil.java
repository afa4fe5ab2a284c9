// Stand-in for the KnowledgePlaza library nl.knowledgeplaza.util, which no registry serves.
package nl.knowledgeplaza.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.TreeMap;

public class JdbcUtil {

	/**
	 * One row of a query, by column name in any case; a missing column reads as null, or 0.
	 */
	public static class JdbcMap extends TreeMap<String, Object> {
		private static final long serialVersionUID = 1L;

		public JdbcMap() {
			super(String.CASE_INSENSITIVE_ORDER);
		}

		public String getString(String pColumn) {
			Object lValue = get(pColumn);
			return lValue == null ? null : lValue.toString();
		}

		public int getInt(String pColumn) {
			Object lValue = get(pColumn);
			return lValue == null ? 0 : ((Number) lValue).intValue();
		}
	}

	/**
	 * Runs the query with the parameters bound in order.
	 *
	 * @return the first row, empty when there is none
	 */
	public static JdbcMap queryAsMap(Connection pConnection, String pSQL, Object[] pParams) throws SQLException {
		JdbcMap lMap = new JdbcMap();
		try (PreparedStatement lStmt = pConnection.prepareStatement(pSQL)) {
			for (int i = 0; i < pParams.length; i++) {
				lStmt.setObject(i + 1, pParams[i]);
			}
			try (ResultSet lRs = lStmt.executeQuery()) {
				ResultSetMetaData lMeta = lRs.getMetaData();
				if (lRs.next()) {
					for (int i = 1; i <= lMeta.getColumnCount(); i++) {
						lMap.put(lMeta.getColumnLabel(i), lRs.getObject(i));
					}
				}
			}
		}
		return lMap;
	}
}
