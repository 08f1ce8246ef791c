/*
 * Base class for services that split their work into pre-processing, processing and
 * post-processing steps on an operation context.
 */
package com.caltelix.xci.service;

public abstract class XciServiceSkeleton<TRESULT> implements XciService<TRESULT>
{

	protected OperationContext context;

	protected abstract void preProcess( OperationContext ctx );

	protected abstract void process( OperationContext ctx );

	protected abstract void postProcess( OperationContext ctx );

	@Override
	public abstract XciServiceStatus<TRESULT> getStatus();

}
