/*
 * Holds one ChangeOwnership entry from the batch result; finishCloc sets mode to V5V6Master or
 * V6V5Master.
 */
package com.caltelix.xci.processing;

public class EnoviaClocResult {

    public String type;
    public String v6Type;
    public String plmExternalID;
    public String majorVersion;
    public String minorVersion;
    public String oid;
    public String notification;
    public String mode;

    /**
     * Example: PLMExternalID P1, versions A and 1, oid 42 gives "P1 A 1[42]".
     */
    @Override
    public String toString() {
        return this.plmExternalID + " " + this.majorVersion + " " + this.minorVersion + "[" + this.oid + "]";
    }
}
