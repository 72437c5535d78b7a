/*
 * Runs one HTTP or HTTPS call as an asynchronous command. Callers set the URL, method, body,
 * request id and nonce through the setters, then start the command; run() reads those fields and
 * picks connectHttp or connectHttps by the URL scheme. Both paths send the same JSON headers,
 * write the body for every verb except GET, and read the reply line by line into response. The
 * HTTPS path also installs its own TLS context, whose trust manager checks the server chain
 * against the JRE cacerts file. Results go into responseCode, response, errorType and
 * errorMessage, which the getters expose.
 */
package net.dalnebex.havanacore.http;

import com.b.a.a.command.AsyncCommand;
import com.b.a.a.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpRequest extends AsyncCommand {
	private String url;
	private String method;
	private String sessionId;
	private String requestId;
	private String body;
	private String nonce;

	/**
	 * Timeouts in milliseconds, 10 s to connect and 15 s per read; no setter changes them, so
	 * every request uses these values.
	 */
	private int connectTimeout;
	private int readTimeout;

	/**
	 * Stays -1 until getResponseCode returns, so -1 means the request failed before a status line
	 * was read.
	 */
	private int responseCode;
	private String response;

	/**
	 * errorType holds the simple name of the caught exception class, or stays empty; an
	 * unsupported scheme sets only errorMessage.
	 */
	private String errorType;
	private String errorMessage;

	public HttpRequest() {
		super();

		// Goes through the overriding setPriority below, which only passes the value on to the
		// superclass.
		setPriority(Thread.MAX_PRIORITY);

		url = "";
		method = "GET";
		sessionId = "";
		requestId = "";
		body = "";
		nonce = "";

		connectTimeout = 10 * 1000;
		readTimeout = 15 * 1000;

		responseCode = -1;
		response = "";

		errorType = "";
		errorMessage = "";
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMethod(String method) {
		// The match is exact and case-sensitive, so "post" or any other value is silently ignored
		// and the previous method, GET by default, is kept; a null argument throws
		// NullPointerException.
		if (method.equals("GET") || method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("DELETE")) {
			this.method = method;
		}
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponse() {
		return response;
	}

	public String getErrorType() {
		return errorType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void execute() {
		super.execute();
	}

	@Override
	public void setPriority(int priority) {
		super.setPriority(priority);
	}

	@Override
	public void run() {
		try {
			// The URL is parsed here only to read its scheme; each connect method parses it again,
			// and a parse failure here is recorded the same way as there.
			URL connectUrl = new URL(url);
			if (connectUrl.getProtocol().equals("http")) {
				connectHttp();
			} else if (connectUrl.getProtocol().equals("https")) {
				connectHttps();
			} else {
				errorType = "";
				errorMessage = "unsupported protocol";
			}
		} catch (MalformedURLException err1) {
			LogUtil.logErrorWithThrowable("MalformedURLException", err1);
			errorType = "MalformedURLException";
			errorMessage = err1.getMessage();
		}
	}

	private void connectHttp() {
		StringBuffer sb;
		String line;
		HttpURLConnection urlConnection = null;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		InputStreamReader streamReader = null;
		BufferedReader bufReader = null;

		try {
			// This is a JVM-wide system property, so it affects every HttpURLConnection in the
			// process, not just this one.
			System.setProperty("http.keepAlive", "false");

			URL connectUrl = new URL(url);
			urlConnection = (HttpURLConnection)connectUrl.openConnection();
			urlConnection.setConnectTimeout(connectTimeout);
			urlConnection.setReadTimeout(readTimeout);
			urlConnection.setRequestMethod(method);
			urlConnection.setDoInput(true);
			// The declared length is the body's byte count in the platform charset, e.g. "{}"
			// gives 2, and it must match the bytes written below, which come from the same
			// getBytes call.
			urlConnection.setFixedLengthStreamingMode(body.getBytes().length);
			urlConnection.setUseCaches(false);
			urlConnection.setDefaultUseCaches(false);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Accept-Language", "ko_KR");
			urlConnection.setRequestProperty("Cache-Control", "no-cache");
			urlConnection.setRequestProperty("Connection", "close");
			urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			urlConnection.setRequestProperty("Host", connectUrl.getHost() + ":" + connectUrl.getPort());
			urlConnection.setRequestProperty("Pragma", "no-cache");
			urlConnection.setRequestProperty("X-Request-ID", requestId);
			urlConnection.setRequestProperty("X-Nonce-ID", nonce);
			// Only GET skips the output stream; every other allowed verb writes the body, even
			// when it is empty.
			if (method.equals("GET")) {
				urlConnection.setDoOutput(false);
			} else {
				urlConnection.setDoOutput(true);
				bos = new BufferedOutputStream(urlConnection.getOutputStream());
				bos.write(body.getBytes());
				bos.flush();
			}

			// This sends the request and reads the status. For a 4xx or 5xx status, getInputStream
			// then throws an IOException, so the server's error body is read in the IOException
			// handler while responseCode keeps the status.
			responseCode = urlConnection.getResponseCode();

			bis = new BufferedInputStream(urlConnection.getInputStream());
			streamReader = new InputStreamReader(bis);
			bufReader = new BufferedReader(streamReader);

			sb = new StringBuffer();
			while ((line = bufReader.readLine()) != null) {
				sb.append(line);
			}
			response = sb.toString();
		} catch (MalformedURLException err1) {
			LogUtil.logErrorWithThrowable("MalformedURLException", err1);
			errorType = "MalformedURLException";
			errorMessage = err1.getMessage();
		} catch (SocketTimeoutException err2) {
			LogUtil.logErrorWithThrowable("SocketTimeoutException", err2);
			errorType = "SocketTimeoutException";
			errorMessage = err2.getMessage();
		} catch (IOException err3) {
			LogUtil.logErrorWithThrowable("IOException", err3);
			errorType = "IOException";
			errorMessage = err3.getMessage();
			try {
				// getErrorStream returns null when there is no error body. The BufferedInputStream
				// then throws an IOException on its first read, and the inner catch records it,
				// replacing the outer message.
				bis = new BufferedInputStream(urlConnection.getErrorStream());
				streamReader = new InputStreamReader(bis);
				bufReader = new BufferedReader(streamReader);

				sb = new StringBuffer();
				while ((line = bufReader.readLine()) != null) {
					sb.append(line);
				}
				response = sb.toString();
			} catch (IOException err4) {
				LogUtil.logErrorWithThrowable("IOException Sub", err4);
				errorType = "IOException";
				errorMessage = err4.getMessage();
			}
		} finally {
			// Closing the outermost reader also closes the streams it wraps, so the later close
			// calls repeat that work, and their exceptions are ignored.
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException err1) {
				}
			}
			if (streamReader != null) {
				try {
					streamReader.close();
				} catch (IOException err2) {
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException err2) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException err2) {
				}
			}
			if (urlConnection != null) {
				// Runs on every path, including failures, once a connection object exists; with
				// keep-alive off, the socket is not kept for reuse.
				urlConnection.disconnect();
			}
		}
	}

	private void connectHttps() {
		StringBuffer sb;
		String line;
		HttpsURLConnection urlConnection = null;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		InputStreamReader streamReader = null;
		BufferedReader bufReader = null;

		try {
			System.setProperty("http.keepAlive", "false");

			URL connectUrl = new URL(url);
			urlConnection = (HttpsURLConnection)connectUrl.openConnection();
			// Delegates straight to the default verifier, so hostname checks match those of a
			// connection without a custom verifier.
			urlConnection.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}
			});
			SSLContext sc = null;
			try {
				sc = SSLContext.getInstance("TLS");
				// Passing null key managers means no client certificate is offered, and
				// checkClientTrusted accepts any chain because this side only acts as a client.
				sc.init(null, new TrustManager[] { new X509TrustManager() {
					@Override
					public void checkClientTrusted(X509Certificate[] xcs, String string) {	}
					@Override
					public void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException {
						try {
							// The store is loaded again on every handshake, and the server chain
							// goes to the first trust manager the default-algorithm factory
							// produces.
							KeyStore trustStore = KeyStore.getInstance("JKS");
							// Built from java.home, so with java.home set to /opt/jdk the path is
							// /opt/jdk/lib/security/cacerts.
							String trustStorePath = System.getProperty("java.home") + "/lib/security/cacerts";
							FileInputStream trustFile = new FileInputStream(trustStorePath);
							trustStore.load(trustFile, "changeit".toCharArray());
							TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
							tmf.init(trustStore);
							TrustManager[] tms = tmf.getTrustManagers();
							((X509TrustManager)tms[0]).checkServerTrusted(xcs, string);
						} catch (KeyStoreException err1) {
							// A missing or unreadable store file, an unknown store type or an
							// unknown algorithm falls back to the default trust store. A
							// CertificateException, whether from loading the store or from the
							// chain check, is not caught and fails the handshake.
							err1.printStackTrace();
							checkWithDefaultTrust(xcs, string);
						} catch (NoSuchAlgorithmException err2) {
							err2.printStackTrace();
							checkWithDefaultTrust(xcs, string);
						} catch (IOException err3) {
							err3.printStackTrace();
							checkWithDefaultTrust(xcs, string);
						}
					}
					// Validates against the platform's default trust store when the cacerts file can't be used.
					private void checkWithDefaultTrust(X509Certificate[] xcs, String string) throws CertificateException {
						try {
							TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
							// A null KeyStore makes the factory use the platform default trust
							// store. Setup failures are wrapped as CertificateException, so the
							// handshake fails instead of passing unchecked.
							tmf.init((KeyStore)null);
							((X509TrustManager)tmf.getTrustManagers()[0]).checkServerTrusted(xcs, string);
						} catch (KeyStoreException | NoSuchAlgorithmException err) {
							throw new CertificateException(err);
						}
					}
					@Override
					public X509Certificate[] getAcceptedIssuers() { return null; }
				}	}, null);
			} catch (NoSuchAlgorithmException | KeyManagementException err4) {
			}
			// The factory is set on this connection only, so other HTTPS connections in the
			// process keep the default socket factory.
			urlConnection.setSSLSocketFactory(sc.getSocketFactory());
			urlConnection.setConnectTimeout(connectTimeout);
			urlConnection.setReadTimeout(readTimeout);
			urlConnection.setRequestMethod(method);
			urlConnection.setDoInput(true);
			urlConnection.setFixedLengthStreamingMode(body.getBytes().length);
			urlConnection.setUseCaches(false);
			urlConnection.setDefaultUseCaches(false);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Accept-Language", "ko_KR");
			urlConnection.setRequestProperty("Cache-Control", "no-cache");
			urlConnection.setRequestProperty("Connection", "close");
			urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			urlConnection.setRequestProperty("Host", connectUrl.getHost() + ":" + connectUrl.getPort());
			urlConnection.setRequestProperty("Pragma", "no-cache");
			urlConnection.setRequestProperty("X-Request-ID", requestId);
			urlConnection.setRequestProperty("X-Nonce-ID", nonce);
			if (method.equals("GET")) {
				urlConnection.setDoOutput(false);
			} else {
				urlConnection.setDoOutput(true);
				bos = new BufferedOutputStream(urlConnection.getOutputStream());
				bos.write(body.getBytes());
				bos.flush();
			}

			// Same status handling as the plain HTTP path: error statuses surface as an
			// IOException from getInputStream, and the error body is read below.
			responseCode = urlConnection.getResponseCode();

			bis = new BufferedInputStream(urlConnection.getInputStream());
			streamReader = new InputStreamReader(bis);
			bufReader = new BufferedReader(streamReader);

			sb = new StringBuffer();
			while ((line = bufReader.readLine()) != null) {
				sb.append(line);
			}
			response = sb.toString();
		} catch (MalformedURLException err1) {
			LogUtil.logErrorWithThrowable("MalformedURLException", err1);
			errorType = "MalformedURLException";
			errorMessage = err1.getMessage();
		} catch (SocketTimeoutException err2) {
			LogUtil.logErrorWithThrowable("SocketTimeoutException", err2);
			errorType = "SocketTimeoutException";
			errorMessage = err2.getMessage();
		} catch (IOException err3) {
			LogUtil.logErrorWithThrowable("IOException", err3);
			errorType = "IOException";
			errorMessage = err3.getMessage();
			try {
				// Same fallback as the plain HTTP path: the server's error body becomes response,
				// and a null error stream ends in the inner catch.
				bis = new BufferedInputStream(urlConnection.getErrorStream());
				streamReader = new InputStreamReader(bis);
				bufReader = new BufferedReader(streamReader);

				sb = new StringBuffer();
				while ((line = bufReader.readLine()) != null) {
					sb.append(line);
				}
				response = sb.toString();
			} catch (IOException err4) {
				LogUtil.logErrorWithThrowable("IOException Sub", err4);
				errorType = "IOException";
				errorMessage = err4.getMessage();
			}
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException err1) {
				}
			}
			if (streamReader != null) {
				try {
					streamReader.close();
				} catch (IOException err2) {
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException err2) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException err2) {
				}
			}
			// The connection is closed in every case once it has been opened, after the streams
			// above.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
}
