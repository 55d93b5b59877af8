// Stand-in for the Android platform's org.apache.http.impl.client.DefaultHttpClient (the legacy
// Apache HTTP client that Android ships, org.apache.http.legacy). The build takes the rest of
// the client from Maven's httpclient 4.5.14, whose DefaultHttpClient this class replaces on the
// class path, for one difference the app relies on: Android's copy plans its routes with the
// system proxy settings (a ProxySelectorRoutePlanner over the default ProxySelector, so
// http.proxyHost/http.proxyPort apply, as for HttpURLConnection), Maven's copy goes direct.
// Everything else is the plain client: HTTP/1.1, the standard request and response interceptors.
package org.apache.http.impl.client;

import org.apache.http.HttpVersion;
import org.apache.http.client.protocol.RequestAddCookies;
import org.apache.http.client.protocol.RequestAuthCache;
import org.apache.http.client.protocol.RequestClientConnControl;
import org.apache.http.client.protocol.RequestDefaultHeaders;
import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.client.protocol.RequestTargetAuthentication;
import org.apache.http.client.protocol.ResponseProcessCookies;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.params.SyncBasicHttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestExpectContinue;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.protocol.RequestUserAgent;

@SuppressWarnings("deprecation")
public class DefaultHttpClient extends AbstractHttpClient {

	public DefaultHttpClient(ClientConnectionManager conman, HttpParams params) {
		super(conman, params);
	}

	public DefaultHttpClient(ClientConnectionManager conman) {
		super(conman, null);
	}

	public DefaultHttpClient(HttpParams params) {
		super(null, params);
	}

	public DefaultHttpClient() {
		super(null, null);
	}

	@Override
	protected HttpParams createHttpParams() {
		HttpParams params = new SyncBasicHttpParams();
		setDefaultHttpParams(params);
		return params;
	}

	public static void setDefaultHttpParams(HttpParams params) {
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpProtocolParams.setUserAgent(params, "Apache-HttpClient/UNAVAILABLE (java 1.4)");
	}

	@Override
	protected BasicHttpProcessor createHttpProcessor() {
		BasicHttpProcessor p = new BasicHttpProcessor();
		p.addInterceptor(new RequestDefaultHeaders());
		p.addInterceptor(new RequestContent());
		p.addInterceptor(new RequestTargetHost());
		p.addInterceptor(new RequestClientConnControl());
		p.addInterceptor(new RequestUserAgent());
		p.addInterceptor(new RequestExpectContinue());
		p.addInterceptor(new RequestAddCookies());
		p.addInterceptor(new ResponseProcessCookies());
		p.addInterceptor(new RequestAuthCache());
		p.addInterceptor(new RequestTargetAuthentication());
		p.addInterceptor(new RequestProxyAuthentication());
		return p;
	}

	@Override
	protected HttpRoutePlanner createHttpRoutePlanner() {
		return new ProxySelectorRoutePlanner(getConnectionManager().getSchemeRegistry(), null);
	}
}
