/*
 * Declares the table that links operation IDs to V6 XIDs, with its table and column names, a
 * composite key record and a row class holding the same two values.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.util.List;

public interface OperationRelated extends Table<OperationRelated.OperationRelatedData, OperationRelated.OperationRelatedKey> {

  String TABLENAME_V6_OPERATION = "XCI_V6_OPERATION";
  String COLUMN_REL_V6_XID = "V6_XID";
  String COLUMN_REL_OPERATION_ID = "OPERATION_ID";

  OperationRelatedData[] getOperationRelatedByXID (final String v6xid);

  void remove (final OperationRelatedData... d);

  String[] getRelatedObjects (final Long... operationId) throws DBException;

  void storeRelatedObjects (final Long operationId, final String... v6XIDs) throws DBException;

  void removeRelatedObjects (final Long... operationIds) throws DBException;

  void updateGeneratedXID (final String oldXID, final String newXID);

  List<String> getOperationsForRelatedObjects (final String[] v6XIDs, final int count);

  /**
   * The key holds both columns because the pair is the whole row.
   */
  record OperationRelatedKey(Long id, String v6XID) {
  }

  /**
   * Public, mutable fields; the copy constructor copies both of them.
   */
  class OperationRelatedData implements TableData<OperationRelated> {

    public Long id;
    public String v6XID;

    public OperationRelatedData (final Long id, final String v6XID) {
      this.id = id;
      this.v6XID = v6XID;
    }

    public OperationRelatedData (final OperationRelatedData r) {
      id = r.id;
      v6XID = r.v6XID;
    }

    @Override
    public OperationRelated getTable (final DBAdapter adapter) {

      return adapter.getOperationRelated ();
    }

    @Override
    public Object[] getValues () {

      // Values come in the order id, then v6XID, the same order the implementation uses for its
      // columns.
      return new Object[]{id, v6XID};
    }

    @Override
    public String toString () {

      return TABLENAME_V6_OPERATION + " " + ArrayUtil.toString (getValues ());
    }
  }

}
