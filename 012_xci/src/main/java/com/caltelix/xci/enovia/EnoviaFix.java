/*
 * Wraps next and hasNext of the matrix.db QueryIterator, ExpansionIterator and
 * RelationshipQueryIterator types in six static helpers that invoke these methods through
 * java.lang.reflect. Each helper owns a static Method field and a flag. On the first call it looks
 * the method up with getMethod, caches the result (or null when the method is absent) and sets the
 * flag, and later calls reuse what was cached. Any lookup miss or invocation failure is logged and
 * reported as EnoviaException, so callers get either the iterator's value or that exception.
 */
package com.caltelix.xci.enovia;

import com.caltelix.xci.exceptions.EnoviaException;

import java.lang.reflect.Method;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.ExpansionIterator;
import matrix.db.QueryIterator;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnoviaFix {

  private static final Logger LOG = LogManager.getLogger(EnoviaFix.class);


    // iterator methods are called via reflection

    private static Method mQueryIteratorNext = null;
    private static boolean wasHereQueryIteratorNext = false;   // only check once with getMethod
    /**
     * Returns the next BusinessObjectWithSelect from qi; the invoked result is cast, so a value of
     * another type fails with ClassCastException, which is caught and reported as EnoviaException.
     */
    public static BusinessObjectWithSelect next(QueryIterator qi)
      throws MatrixException, EnoviaException
    {
        try {
            if (!wasHereQueryIteratorNext) {
                try {
                    mQueryIteratorNext = QueryIterator.class.getMethod("next", new Class[0]);
                    // getMethod finds only public methods; setAccessible(true) turns off Java
                    // access checks for the later invoke calls on this cached Method.
                    mQueryIteratorNext.setAccessible(true);
                } catch (NoSuchMethodException exc) {
                    mQueryIteratorNext = null;
                }
                // Set even when the lookup failed, so a missing method is searched for only once
                // and every later call goes straight to the EnoviaException below.
                wasHereQueryIteratorNext = true;
            }
            if (mQueryIteratorNext != null) {
                // Method.invoke wraps any exception thrown by the iterator, a MatrixException
                // included, in InvocationTargetException, so it reaches the catch below and not
                // the caller; a null qi gives NullPointerException, which is handled the same way.
                return (BusinessObjectWithSelect) (mQueryIteratorNext.invoke(qi, new Object[0]));
            }
        } catch (Exception exc) {
            LOG.error(exc.getMessage(), exc);
        }
        // Reached when the method was not found or the call failed; the original cause appears
        // only in the log, not in this exception.
        throw new EnoviaException("failed to call next on QueryIterator");
    }

    private static Method mQueryIteratorHasNext = null;
    private static boolean wasHereQueryIteratorHasNext = false;   // only check once with getMethod
    /**
     * Same caching scheme for hasNext; the Boolean result is unboxed, so a null return would also
     * end in EnoviaException.
     */
    public static boolean hasNext(QueryIterator qi)
      throws EnoviaException
    {
        try {
            if (!wasHereQueryIteratorHasNext) {
                try {
                    mQueryIteratorHasNext = QueryIterator.class.getMethod("hasNext", new Class[0]);
                    mQueryIteratorHasNext.setAccessible(true);
                } catch (NoSuchMethodException exc) {
                    mQueryIteratorHasNext = null;
                }
                wasHereQueryIteratorHasNext = true;
            }
            if (mQueryIteratorHasNext != null) {
                return ((Boolean) (mQueryIteratorHasNext.invoke(qi, new Object[0]))).booleanValue();
            }
        } catch (Exception exc) {
            LOG.error(exc.getMessage(), exc);
        }
        throw new EnoviaException("failed to call hasNext on QueryIterator");
    }

    private static Method mExpansionIteratorNext = null;
    private static boolean wasHereExpansionIteratorNext = false;   // only check once with getMethod
    /**
     * Returns the next RelationshipWithSelect of an expansion, using its own cache fields,
     * separate from the QueryIterator ones.
     */
    public static RelationshipWithSelect next(ExpansionIterator qi)
      throws MatrixException, EnoviaException
    {
        try {
            if (!wasHereExpansionIteratorNext) {
                try {
                    mExpansionIteratorNext = ExpansionIterator.class.getMethod("next", new Class[0]);
                    mExpansionIteratorNext.setAccessible(true);
                } catch (NoSuchMethodException exc) {
                    mExpansionIteratorNext = null;
                }
                wasHereExpansionIteratorNext = true;
            }
            if (mExpansionIteratorNext != null) {
                return (RelationshipWithSelect) (mExpansionIteratorNext.invoke(qi, new Object[0]));
            }
        } catch (Exception exc) {
            LOG.error(exc.getMessage(), exc);
        }
        throw new EnoviaException("failed to call next on ExpansionIterator");
    }

    private static Method mExpansionIteratorHasNext = null;
    private static boolean wasHereExpansionIteratorHasNext = false;   // only check once with getMethod
    public static boolean hasNext(ExpansionIterator qi)
      throws EnoviaException
    {
        try {
            if (!wasHereExpansionIteratorHasNext) {
                try {
                    mExpansionIteratorHasNext = ExpansionIterator.class.getMethod("hasNext", new Class[0]);
                    mExpansionIteratorHasNext.setAccessible(true);
                } catch (NoSuchMethodException exc) {
                    mExpansionIteratorHasNext = null;
                }
                wasHereExpansionIteratorHasNext = true;
            }
            if (mExpansionIteratorHasNext != null) {
                return ((Boolean) (mExpansionIteratorHasNext.invoke(qi, new Object[0]))).booleanValue();
            }
        } catch (Exception exc) {
            LOG.error(exc.getMessage(), exc);
        }
        throw new EnoviaException("failed to call hasNext on ExpansionIterator");
    }

    private static Method mRelationshipQueryIteratorNext = null;
    private static boolean wasRelationshipQueryIteratorNext = false;   // only check once with getMethod
    /**
     * Same pattern for RelationshipQueryIterator, which also returns RelationshipWithSelect, like
     * the expansion variant.
     */
    public static RelationshipWithSelect next(RelationshipQueryIterator qi)
      throws MatrixException, EnoviaException
    {
        try {
            if (!wasRelationshipQueryIteratorNext) {
                try {
                    mRelationshipQueryIteratorNext = RelationshipQueryIterator.class.getMethod("next", new Class[0]);
                    mRelationshipQueryIteratorNext.setAccessible(true);
                } catch (NoSuchMethodException exc) {
                    mRelationshipQueryIteratorNext = null;
                }
                wasRelationshipQueryIteratorNext = true;
            }
            if (mRelationshipQueryIteratorNext != null) {
                return (RelationshipWithSelect) (mRelationshipQueryIteratorNext.invoke(qi, new Object[0]));
            }
        } catch (Exception exc) {
            LOG.error(exc.getMessage(), exc);
        }
        throw new EnoviaException("failed to call next on RelationshipQueryIterator");
    }

    private static Method mRelationshipQueryIteratorHasNext = null;
    private static boolean wasHereRelationshipQueryIteratorHasNext = false;   // only check once with getMethod
    /**
     * A false result from the iterator is returned normally, while any failure, a missing hasNext
     * method included, throws EnoviaException.
     */
    public static boolean hasNext(RelationshipQueryIterator qi)
      throws EnoviaException
    {
        try {
            if (!wasHereRelationshipQueryIteratorHasNext) {
                try {
                    mRelationshipQueryIteratorHasNext = RelationshipQueryIterator.class.getMethod("hasNext", new Class[0]);
                    mRelationshipQueryIteratorHasNext.setAccessible(true);
                } catch (NoSuchMethodException exc) {
                    mRelationshipQueryIteratorHasNext = null;
                }
                wasHereRelationshipQueryIteratorHasNext = true;
            }
            if (mRelationshipQueryIteratorHasNext != null) {
                return ((Boolean) (mRelationshipQueryIteratorHasNext.invoke(qi, new Object[0]))).booleanValue();
            }
        } catch (Exception exc) {
            LOG.error(exc.getMessage(), exc);
        }
        throw new EnoviaException("failed to call hasNext on RelationshipQueryIterator");
    }


}
