/*
 * Immutable record pairing a parameter name with its string value.
 */
package com.caltelix.xci.communication.client.endpoint;

record ParamPair(String param, String value) {
}
