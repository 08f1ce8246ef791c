/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.caltelix.xci.aras.client;

public class SessionManager {
}
