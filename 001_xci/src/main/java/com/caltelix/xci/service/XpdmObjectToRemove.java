/*
 * Pairs an XPDMXML object scheduled for removal with its report reason.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.xpdmxml.XpdmIdObject;

record XpdmObjectToRemove(XpdmIdObject xpdmObject, String reason) {

}
