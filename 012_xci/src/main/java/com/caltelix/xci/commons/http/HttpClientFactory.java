/*
 * Builds Apache HttpClient instances that share one request configuration: the caller's three
 * timeouts, the standard cookie spec and redirects enabled. Proxy and other connection settings
 * are read from JVM system properties through useSystemProperties.
 */
package com.caltelix.xci.commons.http;

import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class HttpClientFactory {

  private HttpClientFactory() {
  }

  /**
   * The timeouts are in milliseconds, as RequestConfig expects. The returned client belongs to the
   * caller, who must close it.
   */
  public static CloseableHttpClient buildHttpClient(int connectionRequestTimeout, int connectTimeout, int socketTimeout) {
    RequestConfig requestConfig = buildRequestConfig(connectionRequestTimeout, connectTimeout, socketTimeout);

    return HttpClientBuilder.create().
        setDefaultRequestConfig(requestConfig).
        useSystemProperties()
        .build();
  }

  /**
   * Works like the other overload, except that the given strategy decides which redirects are
   * followed.
   */
  public static CloseableHttpClient buildHttpClient(int connectionRequestTimeout, int connectTimeout, int socketTimeout, RedirectStrategy redirectStrategy) {
    RequestConfig requestConfig = buildRequestConfig(connectionRequestTimeout, connectTimeout, socketTimeout);

    return HttpClientBuilder.create().
        setDefaultRequestConfig(requestConfig).
        setRedirectStrategy(redirectStrategy).
        useSystemProperties()
        .build();
  }

  private static RequestConfig buildRequestConfig(int connectionRequestTimeout, int connectTimeout, int socketTimeout) {
    return RequestConfig.custom().
          setConnectionRequestTimeout(connectionRequestTimeout).
          setConnectTimeout(connectTimeout).
          setSocketTimeout(socketTimeout).
          setCookieSpec(CookieSpecs.STANDARD).
          setRedirectsEnabled(true).
          build();
  }
}
