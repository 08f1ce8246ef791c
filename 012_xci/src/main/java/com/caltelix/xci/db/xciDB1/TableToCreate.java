package com.caltelix.xci.db.xciDB1;

/**
 * Definition of a table to create.
 */
record TableToCreate(String tablename, String createScript) {
}
