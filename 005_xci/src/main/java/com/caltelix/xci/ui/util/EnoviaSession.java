/*
 * Process-wide static holder for the login credentials, query parameters and connector type, set
 * and read through static accessors. A session counts as active once a password has been set. Two
 * parallel arrays translate between query type names and their display names.
 */
package com.caltelix.xci.ui.util;

public class EnoviaSession {
	
	private static String userName;
	private static String userPasswd;
	private static String userRole;
	private static String userVault;

	/**
	 * Parallel arrays: entry i of queryTypeList pairs with entry i of queryDisplayList, and both
	 * lookup methods depend on that alignment.
	 */
	private static String[] queryTypeList;
	private static String[] queryDisplayList;
	
	private static String queryType;
	private static String queryName;
	private static String queryRevision;
	private static String queryTitle;
	
	private static String connectorType;
	
	/**
	 * Only the password is checked, so setting it to null marks the session inactive.
	 */
	public static boolean isEnoviaSessionActive() {
		if (userPasswd != null) return true;
		return false;
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		EnoviaSession.userName = userName;
	}

	public static String getUserPasswd() {
		return userPasswd;
	}

	public static void setUserPasswd(String userPasswd) {
		EnoviaSession.userPasswd = userPasswd;
	}

	public static String getUserRole() {
		return userRole;
	}

	public static void setUserRole(String userRole) {
		EnoviaSession.userRole = userRole;
	}

	public static String getUserVault() {
		return userVault;
	}

	public static void setUserVault(String userVault) {
		EnoviaSession.userVault = userVault;
	}

	public static String getQueryName() {
		return queryName;
	}

	public static void setQueryName(String queryName) {
		EnoviaSession.queryName = queryName;
	}

	public static String getQueryRevision() {
		return queryRevision;
	}

	public static void setQueryRevision(String queryRevision) {
		EnoviaSession.queryRevision = queryRevision;
	}
	
	public static void setQueryTitle(String queryTitle) {
		EnoviaSession.queryTitle = queryTitle;
	}

	public static String getQueryTitle() {
		return queryTitle;
	}
	
	public static String getQueryType() {
		return queryType;
	}

	public static void setQueryType(String queryType) {
		EnoviaSession.queryType = queryType;
	}

	public static String[] getQueryTypeList() {
		return queryTypeList;
	}

	public static void setQueryTypeList(String[] queryTypeList) {
		EnoviaSession.queryTypeList = queryTypeList;
	}

	public static String[] getQueryDisplayList() {
		return queryDisplayList;
	}

	public static void setQueryDisplayList(String[] queryDisplayList) {
		EnoviaSession.queryDisplayList = queryDisplayList;
	}
	
	/**
	 * Linear scan that returns the type at the first matching display index, or "" if none
	 * matches. For example, with display {"Part","Doc"} and types {"P","D"}, "Doc" gives "D". Both
	 * arrays must be set and displayName must be non-null, or a NullPointerException follows.
	 */
	public static String getQueryTypeName (String displayName) {
		for (int i = 0; i < queryDisplayList.length; i++) {
			if (displayName.equals(queryDisplayList[i])) {
				return queryTypeList[i];
			}
		}
		return "";
	}

	/**
	 * Reverse lookup from type name to display name, with the same first-match, "" and non-null
	 * rules.
	 */
	public static String getQueryTypeDisplayName (String typeName) {
		for (int i = 0; i < queryTypeList.length; i++) {
			if (typeName.equals(queryTypeList[i])) {
				return queryDisplayList[i];
			}
		}
		return "";
	}


	public static void setConnectorType(String connectorType) {
		EnoviaSession.connectorType = connectorType;
	}

	public static String getConnectorType() {
		return connectorType;
	}

	
}
