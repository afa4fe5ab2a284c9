/*
 * Data access for app registration, code registration and short login, working against two JDBC
 * pools named in configuration: one for the person table, the other for the app-security
 * procedures and device table. Each method borrows a connection per step and returns it in a
 * finally block, so no connection is held across calls. RegisterApp and RegisterCode first resolve
 * the logged-in user's person number through getPersNummer, then call stored procedures. login2
 * reads the device row, recomputes a time-windowed hash through calcLoginHash and maps a match
 * back to a username through getUsername.
 */
package nl.zenmedor.short_login;

import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.Principal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import nl.zenmedor.short_login.model.AppRegRequest;
import nl.zenmedor.short_login.model.AppRegResponse;
import nl.zenmedor.short_login.model.CodeRegRequest;
import nl.zenmedor.short_login.model.GenericResponse;
import nl.zenmedor.short_login.model.LoginRequest;
import nl.zenmedor.short_login.model.LoginResponse;
import nl.knowledgeplaza.util.JdbcUtil;
import nl.knowledgeplaza.util.Log4jUtil;
import nl.knowledgeplaza.util.configuration.Configuration;
import nl.knowledgeplaza.util.pool.JdbcConnectionPool;
import nl.knowledgeplaza.util.pool.JdbcConnectionPoolFactory;

import org.apache.log4j.Logger;

public class RegistrationDAO {
	private static Logger log4j = Log4jUtil.createLogger();
	/**
	 * Pool for the app-security procedures, functions and the device table.
	 */
	private String iJdbcPoolName = null;
	/**
	 * Pool for the person table.
	 */
	private String iJdbcPoolNamePrs = null;
	private HttpServletRequest iRequest = null;
	/**
	 * Principal of the request, or null when the DAO is built without a request; RegisterApp and
	 * RegisterCode read its name, so they need a request with a logged-in user.
	 */
	private Principal iPrincipal = null;
	
	/**
	 * Sent to the database as its ordinal, ANDROID as 0 and IOS as 1, so reordering the constants
	 * changes the stored values.
	 */
	public enum DeviceType {
		ANDROID, IOS
	}
	
	public RegistrationDAO (HttpServletRequest pRequest) {
		iRequest = pRequest;
		iJdbcPoolName = Configuration.get().get(this,"verkortelogin.JdbcPoolName");
		iJdbcPoolNamePrs = Configuration.get().get(this,"verkortelogin.PrsJdbcPoolName");
		if (pRequest != null) {
			iPrincipal = iRequest.getUserPrincipal();
		}
	}
	
	/**
	 * Registers a device for the logged-in user and returns the procedure's result code. Only code
	 * 1 fills pResp with the user-app id and shared secret. The method returns 0 when the person
	 * number is not positive or the device type name is unknown.
	 */
	int RegisterApp(AppRegRequest pReq, AppRegResponse pResp) throws ServletException {
		log4j.info("RegistrationDAO.registerApp called");
		Connection lConn = null;
		CallableStatement lStmt = null;
		int lResult = 0;
		int lPrsNr=0; 
		
		try {
			// getPersNummer borrows its own connection, so this one is only held and returned
			// around that call.
			lConn = getConnection(iJdbcPoolNamePrs);
			if (log4j.isDebugEnabled()) {
				log4j.debug("Getting user id...");
			}
			lPrsNr = getPersNummer(iPrincipal.getName());
			if (log4j.isDebugEnabled()) {
				log4j.debug("user id= " + lPrsNr);
			}
		} catch (SQLException e) {
			log4j.error("Could not register app",e);
			throw new ServletException("Could not get userid", e);
		} finally {
			releaseConnection(lConn, iJdbcPoolNamePrs);
		}
		
		// A non-positive person number skips registration entirely, and the method returns 0.
		if (lPrsNr > 0) {			
			try {
				
				lConn = getConnection(iJdbcPoolName);
				if (log4j.isDebugEnabled()) {
					log4j.debug("Registering app...");
				}
							
				String lSQL = "{call APP_SECURITY.RegisterApp(?,?,?,?,?,?,?,?,?,?)}";
				
				lStmt = lConn.prepareCall(lSQL);
								
				// valueOf needs the exact constant name, such as "IOS"; any other name throws
				// IllegalArgumentException, caught below, which leaves the result at 0.
				DeviceType lDeviceType = DeviceType.valueOf(pReq.getDeviceType());
				
				lStmt.setString(1, pReq.getUserAppID());
				// Parameter 1 is in/out: the client's user-app id goes in and the id the procedure
				// settles on comes back.
				lStmt.registerOutParameter(1, java.sql.Types.VARCHAR);
				lStmt.setInt(2,lPrsNr);
				lStmt.setInt(3, pReq.getAppId());
				lStmt.setString(4, pReq.getDeviceID());
				lStmt.setInt(5,lDeviceType.ordinal());
				lStmt.setString(6, pReq.getDeviceName());
				lStmt.setString(7, pReq.getImei());
				lStmt.setString(8, pReq.getPhoneNumber());
				// Out 9 is the result code and out 10 the shared secret, read only when the code
				// is 1.
				lStmt.registerOutParameter(9, java.sql.Types.INTEGER);
				lStmt.registerOutParameter(10,java.sql.Types.VARCHAR);
				
				
				lStmt.execute();
				
				lResult = lStmt.getInt(9);				
				if (log4j.isDebugEnabled()) {
					log4j.debug("result (1=good): " + lResult);
				}
				
				if (lResult == 1) {
					pResp.setUserAppID(lStmt.getString(1));
					pResp.setSharedSecret(lStmt.getString(10));
				}
				
				// Commits whatever the procedure did, regardless of its result code.
				lConn.commit();
				
			} catch (SQLException e) {
				log4j.error("Could not register app",e);
				throw new ServletException("Could not register app", e);
			} catch (IllegalArgumentException e) {
				log4j.warn("Unknown device type: " + pReq.getDeviceType());
			} finally {
				closeStatement(lStmt);
				releaseConnection(lConn, iJdbcPoolName);
			}
		}
		log4j.info("RegistrationDAO.registerApp returns");
		return lResult;
	}
	
	/**
	 * Checks that the code was entered twice the same and signed with the shared secret of this
	 * user's app registration, then stores it through APP_SECURITY.RegisterCode. Input problems
	 * surface as InvalidParameterException, which is unchecked and so passes the
	 * GeneralSecurityException catch untouched.
	 */
	void RegisterCode(CodeRegRequest pReq, GenericResponse pResp) throws InvalidParameterException, ServletException {
		Connection lConn = null;
		CallableStatement lStmt = null;
		int lPrsNr=0; 
		
		try {
			// Check input
			if (!pReq.getCode().equals(pReq.getCodeVerify())) throw new InvalidParameterException("Code and CodeVerify are not equal");
						
			
			lPrsNr = getPersNummer(iPrincipal.getName());
			String lSharedSecret = getSharedSecret(lPrsNr,pReq.getUserAppID());

			if (lSharedSecret == null) throw new InvalidParameterException("Not app registration known");
			
			// The signed text is code, verify copy and user-app id joined by '#'; for example code
			// 1234 and app id A1 give "1234#1234#A1", and the client must sign exactly this
			// string.
			String lSigVal = pReq.getCode() + "#" + pReq.getCodeVerify() + "#" + pReq.getUserAppID();
			
			// Recomputes the HMAC-SHA256 of that text with the shared secret and compares it to
			// the hex signature from the request.
			if (!libCrypto.verifySignature(lSharedSecret, lSigVal, pReq.getSignature())) throw new InvalidParameterException("Signature invallid");
	
		} catch (GeneralSecurityException e) {
			log4j.error("Error validating signature", e);
			throw new ServletException("Error validating signature",e);
		}
		
		try {

			lConn = getConnection(iJdbcPoolName);
						
			String lSQL = "{call APP_SECURITY.RegisterCode(?,?,?,?)}";
			
			lStmt = lConn.prepareCall(lSQL);
			
			lStmt.setString(1,pReq.getUserAppID());
			lStmt.setInt(2, lPrsNr);
			lStmt.setString(3, pReq.getCode());
			lStmt.registerOutParameter(4, java.sql.Types.INTEGER);
			
			lStmt.execute();
			
			int lResult = lStmt.getInt(4);
			
			// A result other than 1 throws inside the try; the finally still returns the
			// connection, and the commit is skipped.
			if (lResult != 1) throw new ServletException("Error during saving code");
			
			lConn.commit();
		} catch (SQLException e) {
			log4j.error("Error saving code", e);
			throw new ServletException("Error saving code", e);
		} finally {
			closeStatement(lStmt);
			releaseConnection(lConn, iJdbcPoolName);
		}
		 
	}
	
	
	/**
	 * This function gets the pers ID from PRS_PERSOON based on the given userID.
	 * 
	 * @param pUser is the intials of the user
	 * @return the personID as a integer
	 */
	public int getPersNummer (String pUser) throws ServletException {
		log4j.info("RegistrationDAO.getPersNummer called, pUser=" + pUser);
		Connection lConn = null;
		int lPrsNr = 0;
		// The person number is read as its Julian day number (format 'J'); getUsername applies the
		// inverse TO_DATE(?,'J'), so a value from here round-trips to the same row.
		String lSQL = "SELECT TO_NUMBER(TO_CHAR(prs_persoon_nr,'J')) prs_persoon_nr FROM prs_persoon WHERE prs_init=?";
		
		try {
			lConn = getConnection(iJdbcPoolNamePrs);
			Object[] lParams = { pUser };
			JdbcUtil.JdbcMap lResult = JdbcUtil.queryAsMap(lConn, lSQL, lParams);
			
			lPrsNr = lResult.getInt("PRS_PERSOON_NR");
			
		} catch (SQLException e) {
			log4j.error("Could not get PersNr",e);
			throw new ServletException("Could not get PersNr", e);
		} finally {
			releaseConnection(lConn, iJdbcPoolNamePrs);
		}
				
		log4j.info("RegistrationDAO.getPersNummer returns, value=" + lPrsNr);
		return lPrsNr;
	}
	
	
	/**
	 * This function gets the sharedSecret based on the given userID
	 * 
	 * @param pPrsPersoonNr is the person number of the user
	 * @param pUserAppId represents the ID which we need to find the userAppID
	 * 
	 * @return the sharedSecret as a String
	 */	
	public String getSharedSecret(int pPrsPersoonNr, String pUserAppId) throws ServletException {
		log4j.info("RegistrationDAO.getSharedSecret called, pUserNr=" + pPrsPersoonNr + " pUserAppId=" + pUserAppId);
		String lSharedSecret = null;
		Connection lConn = null;
		// The secret comes from the stored function app_security.getsharedsecret, selected from
		// dual to get one row; a null result makes RegisterCode reject the request.
		String lSQL = "select app_security.getsharedsecret(?,?) shared_secret from dual";
		Object[] lParams = { pPrsPersoonNr, pUserAppId };
	
		try {
			lConn = getConnection(iJdbcPoolName);
			JdbcUtil.JdbcMap lResult = JdbcUtil.queryAsMap(lConn, lSQL, lParams);
			lSharedSecret = lResult.getString("shared_secret");

		} catch (SQLException e) {
			log4j.error("Could not get shared secret", e);
			throw new ServletException("Could not get shared secret", e);
		} finally {
			releaseConnection(lConn, iJdbcPoolName);
		}
		
		log4j.info("RegistrationDAO.getSharedSecret returns, found=" + (lSharedSecret != null));
		return lSharedSecret;
	}

	/**
	 * This function performs a login through APP_SECURITY.login and returns the username (prs_init) of the matching user.
	 * 
	 * @param pReq contains the relevant info needed for a login
	 * @param pResp is not used
	 * @return username as String, or null if the login failed.
	 */	
	public String login (LoginRequest pReq, LoginResponse pResp) throws ServletException {
		Connection lConn = null;
		CallableStatement lStmt = null;
		
		String lUsername = null;
		int lPrsNr = 0;

		int lResult = 0;
		
		try {
			
			lConn = getConnection(iJdbcPoolName);
				
			String lSQL = "{call APP_SECURITY.login(?,?,?,?)}";
			
			lStmt = lConn.prepareCall(lSQL);
			
			lStmt.setString(1, pReq.getUserAppID());
			lStmt.setString(2, pReq.getIDHash());
			lStmt.registerOutParameter(3, java.sql.Types.INTEGER);
			lStmt.registerOutParameter(4, java.sql.Types.INTEGER);
			
			lStmt.execute();
			
			// Out 3 is the result code; only when it is 1 is out 4, the person number, read.
			lResult = lStmt.getInt(3);

			if(log4j.isDebugEnabled()) {
				log4j.debug("Login result: " + lResult);
			}
			
			if (lResult == 1){
				lPrsNr = lStmt.getInt(4);	
				if(log4j.isDebugEnabled()) {
					log4j.debug("Got user id: " + lPrsNr);
				}
				lUsername = getUsername(lPrsNr);
				if(log4j.isDebugEnabled()) {
					log4j.debug("Got user name: " + lUsername);
				}
			}
			
			// Commits even when the login result is not 1.
			lConn.commit();
		} catch (SQLException e) {
			log4j.error("Error during login", e);
			throw new ServletException("Error during login", e);
		} finally {
			closeStatement(lStmt);
			releaseConnection(lConn, iJdbcPoolName);
		}
		return lUsername;
	}
	
	/**
	 * This function returns the username (lUsername = prs_init) from table prs_persoon based on the given id (pPrsNr).
	 * 
	 * @param pPrsNr is the userID
	 * @return username as String.
	 */
	private String getUsername (int pPrsNr) throws ServletException {
		String lUsername = null;
		Connection lConn = null;
		// Takes the Julian day number produced by getPersNummer or the device table and converts
		// it back with TO_DATE(?,'J') to match the column.
		String lSQL = "SELECT prs_init FROM prs_persoon WHERE prs_persoon_nr=TO_DATE(?,'J')";
		
		try {
			lConn = getConnection(iJdbcPoolNamePrs);
			Object[] lParams = { pPrsNr };
			JdbcUtil.JdbcMap lResult = JdbcUtil.queryAsMap(lConn, lSQL, lParams);

			lUsername = lResult.getString("prs_init");			
		} catch (SQLException e) {
			log4j.error("Could not get username",e);
			throw new ServletException("Could not get username", e);
		} finally {
			releaseConnection(lConn, iJdbcPoolNamePrs);
		}

		return lUsername;
	}
	
	/**
	 * Checks the login hash in Java instead of in the database: it loads the device row for the
	 * user-app id and accepts the request's IDHash if it equals calcLoginHash for any of three
	 * adjacent 30-second windows. Returns the username, or null when the row lacks data or no
	 * window matches.
	 */
	public String login2 (LoginRequest pReq, LoginResponse pResp) throws ServletException {
		String lUsername = null;
		String lCodeHash = null;
		String lSharedSecret = null;
		String lDeviceID = null;
		int lPersoonId = 0;
		
		String lSQL = "SELECT * FROM PRS_DEVICE d WHERE d.user_app_id=?";
		Object[] lParams = { pReq.getUserAppID() };  
		
		Connection lConn = null;
		
		try {
			lConn = getConnection(iJdbcPoolName);
			JdbcUtil.JdbcMap lResult = JdbcUtil.queryAsMap(lConn, lSQL, lParams);
			
			lCodeHash = lResult.getString("code_hash");
			lSharedSecret = lResult.getString("shared_secret");
			lDeviceID = lResult.getString("device_id");
			lPersoonId = lResult.getInt("prs_persoon_nr");
		} catch (SQLException e) {
			log4j.error("Could not get device data",e);
			throw new ServletException("Could not get device data", e);
		} finally {
			releaseConnection(lConn, iJdbcPoolName);
		}
		
		// Any null column or a zero person number means the row cannot produce a hash, so the
		// login fails with null.
		if (lCodeHash != null && lSharedSecret != null && lDeviceID != null && lPersoonId != 0) {
			Date nu = new Date ();
			// Seconds since the epoch; calcLoginHash divides by 30 to get the window number.
			long epoch = nu.getTime() / 1000;
			long epochDrift = 0;
			// Accept the previous, current and next 30 second time window
			for (int i=-1; i<2; i++) {
				// Example: epoch 1000 gives times 970, 1000 and 1030, which calcLoginHash turns
				// into windows 32, 33 and 34.
				epochDrift = epoch + 30 * i;
				String hash = calcLoginHash(epochDrift,lCodeHash,lSharedSecret,lDeviceID);
				if (log4j.isDebugEnabled()) {
					log4j.debug("Calculated hash: " + hash );
				}
				if (log4j.isDebugEnabled()) {
					log4j.debug("based on date: " + nu);
				}
				// A null hash means digesting failed and counts as no match; the first matching
				// window ends the loop.
				if (hash != null && hash.equals(pReq.getIDHash())) {
					lUsername = getUsername(lPersoonId);
					break;
				}
			}
		} else {
			log4j.info("Not enough information for hash. Return null");
		}	
		
		return lUsername;
	}
	
	/**
	 * Return a JDBC connection for general data.
	 * 
	 * @throws SQLException .
	 * @return A JDBC connection, taken from the given JDBC pool, or
	 *         <code>null</code> if no pool name is given.
	 */
	protected Connection getConnection(String pJdbcPoolName) throws SQLException {
		log4j.debug("Retrieving connection");
		log4j.debug("JdbcPool: " + pJdbcPoolName);
		if (pJdbcPoolName!=null) {
			log4j.debug("Using JdbcPool " + pJdbcPoolName);
			JdbcConnectionPool lJdbcConnectionPool = 
				JdbcConnectionPoolFactory.getConnectionPool(pJdbcPoolName);
			// The borrowed connection must go back through releaseConnection with the same pool
			// name.
			Connection lConnection = 
				(Connection) lJdbcConnectionPool.borrowObject();
			log4j.debug("Connection retrieved.");
			return lConnection;
		} else {
			log4j.debug("No connection retrieved.");
			return null;
		}
	}
	
	/**
	 * Release a JDBC connection for general data.
	 * 
	 */
	protected void releaseConnection(Connection connection, String pJdbcPoolName) {
		log4j.debug("Releasing connection...");
		JdbcConnectionPool lJdbcConnectionPool = 
			JdbcConnectionPoolFactory.getConnectionPool(pJdbcPoolName);
		// Called from finally blocks, so it also runs when getConnection failed and connection is
		// still null.
		lJdbcConnectionPool.returnConnection(connection);
	}
	
	/**
	 * Close a statement, if there is one.
	 */
	protected void closeStatement(CallableStatement pStatement) {
		if (pStatement == null) return;
		try {
			pStatement.close();
		} catch (SQLException e) {
			// Close failures are only logged, so the caller's finally block still goes on to
			// release the connection.
			log4j.error("Could not close statement", e);
		}
	}
	
	/**
	 * Concatenates code hash, 30-second window number, shared secret and device id in that order
	 * and returns the SHA-256 as lower-case hex; the client must build the same string. Returns
	 * null if the digest cannot be computed.
	 */
	public String calcLoginHash(long pTime,String pCodeHash,String pSharedSecret, String pDeviceID) {
		// Integer division: times 960 through 989 all map to window 32.
		long lTime = pTime / 30; 
		String data = pCodeHash + lTime + pSharedSecret + pDeviceID;
		String hash = null;
		try {
			hash = libCrypto.getSHA256(data);
		} catch (GeneralSecurityException e) {
			log4j.error("Cannot verify hash", e);
		}
		return hash;
	}
}
