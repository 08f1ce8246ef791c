/*
 * Base for service parameters, carrying an optional parent operation context and report.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.xtgw.Report;

public abstract class XciServiceParamsSkeleton implements XciService.XciServiceParams
{
	public OperationContext parentOperationCtx;
	public Report report;

	public XciServiceParamsSkeleton()
	{
		this.parentOperationCtx = null;
	}
}
