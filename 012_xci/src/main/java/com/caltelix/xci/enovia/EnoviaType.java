/*
 * Decides whether one Enovia business type equals another or inherits from it. It reads the type's
 * parents through the connector's context and vault, then walks upward recursively until it finds
 * a match or runs out of parents. Every call, including each recursive one, is bracketed by
 * Tasklogger start and end entries, so nested calls log nested entries.
 */
package com.caltelix.xci.enovia;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.connector.EnoviaConnector;
import com.caltelix.xci.exceptions.EnoviaException;

import matrix.db.BusinessType;
import matrix.util.StringList;

public class EnoviaType {

    /**
     * @return <code>true</code> when typeName equals superTypeName or is a subtype of it
     * (reverse does not hold!). <code>false</code> otherwise.
     */
    public static boolean isSubType(EnoviaConnector context, String typeName, String superTypeName) throws EnoviaException {
        final String functionName = "EnoviaType.isSubType";
        Tasklogger.startFunction(functionName);
        try {
            // Null or empty names never match, even when both are empty, and identical names match
            // without any database lookup.
            if (typeName == null || typeName.isEmpty() || superTypeName == null || superTypeName.isEmpty()) {
                return false;
            } else if (typeName.equals(superTypeName)) {
                return true;
            }

            StringList parentList;
            try {
                // Any failure building the type or reading its parents yields false rather than an
                // exception.
                BusinessType bt = new BusinessType(typeName, context.getContext().getVault());
                parentList = bt.getParents(context.getContext());
            } catch (Exception ex) {
                // if the parents cannot be read, the type is not treated as a subtype
                return false;
            }

            if ( parentList == null || parentList.isEmpty()) {
                return false;
            } else if (parentList.contains(superTypeName)) {
                return true;
            } else {
                // Direct parents are checked first and then each String parent is searched
                // recursively. For example, with A extending B extending C, asking whether A is a
                // C finds C through the call made for B.
                for (int i = 0; i < parentList.size(); i++) {
                    Object o = parentList.elementAt(i);
                    if (o instanceof String) {
                        if (isSubType (context, (String) o, superTypeName)) {
                            return true;
                        }
                    }
                }
                return false;
            }

        } catch (EnoviaException ex) {
            // An EnoviaException from a nested call passes through unwrapped, while anything else
            // is wrapped once.
            throw ex;
        } catch (Exception ex) {
            throw new EnoviaException("Failed to check isSubType: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

}
