/*
 * Implements the Eclipse early startup hook with an empty body, so it does nothing at startup.
 */
package com.caltelix.xci.common;

import org.eclipse.ui.IStartup;

public class EarlyStartup implements IStartup {
    @Override
    public void earlyStartup() {
    }
}
