/*
 * Static helpers that build Apache HttpClient instances from one RequestConfig recipe: three
 * millisecond timeouts, the standard cookie spec and redirects enabled, plus JVM system properties
 * for settings such as proxies. The four-argument variant turns redirect handling off entirely
 * when given a null strategy and otherwise uses the strategy supplied.
 */
package com.caltelix.xci.commons.http;

import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class HttpClientFactory {

	private HttpClientFactory() {
		// empty private constructor for static utility class
	}
	
	public static CloseableHttpClient buildHttpClient(
			int connectionRequestTimeoutMS,
			int connectTimeoutMS,
			int socketTimeoutMS) {
		RequestConfig defaultRequestConfig = buildRequestConfig(connectionRequestTimeoutMS, connectTimeoutMS, socketTimeoutMS);
		return HttpClientBuilder.create()
					.setDefaultRequestConfig(defaultRequestConfig)
					.useSystemProperties()
					.build();
	}
	
	/**
	 * A null strategy disables redirect handling at the builder level, so redirects are not
	 * followed even though the request config enables them.
	 */
	public static CloseableHttpClient buildHttpClient(
			int connectionRequestTimeoutMS,
			int connectTimeoutMS,
			int socketTimeoutMS,
			RedirectStrategy redirectStrategy) {
		RequestConfig defaultRequestConfig = buildRequestConfig(connectionRequestTimeoutMS, connectTimeoutMS, socketTimeoutMS);
		if (redirectStrategy == null) {
			return HttpClientBuilder.create()
					.setDefaultRequestConfig(defaultRequestConfig)
					.disableRedirectHandling()
					.useSystemProperties()
					.build();
		}
		else {
			return HttpClientBuilder.create()
					.setDefaultRequestConfig(defaultRequestConfig)
					.setRedirectStrategy(redirectStrategy)
					.useSystemProperties()
					.build();
		}
	}
	
	private static RequestConfig buildRequestConfig(
			int connectionRequestTimeoutMS,
			int connectTimeoutMS,
			int socketTimeoutMS) {
		// In HttpClient 4 a zero timeout means no limit and a negative one falls back to the
		// system default.
		return RequestConfig.custom()
			   .setConnectionRequestTimeout(connectionRequestTimeoutMS) //timeout to get connection
			   .setConnectTimeout(connectTimeoutMS) //timeout to connect to the resource
			   .setSocketTimeout(socketTimeoutMS) //timeout to fetch data
			   .setCookieSpec(CookieSpecs.STANDARD)
			   .setRedirectsEnabled(true)
			   .build();
	}
	
}
