/*
 * Common contract for services: each exposes a status object carrying the result, a Status value,
 * an optional failure detail and aggregated text information.
 */
package com.caltelix.xci.service;

public interface XciService<TRESULT>
{
	interface XciServiceParams
	{
	}

	XciServiceStatus<TRESULT> getStatus();

	/**
	 * processing result and current status
	 *
	 * @param <TResult>
	 *            result of type
	 */
	interface XciServiceStatus<TResult>
	{
		String getAggregatedInformation();
		String getRelatedObjectsInformation();
		
		TResult getResult();
		void setResult( TResult result );
		
		Status getStatus();
		void setStatus( Status status );

		Throwable getDetail();
		void setDetail( Throwable e );
		void setStatus( Status status, Throwable e );
	}
}
