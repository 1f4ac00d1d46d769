/*
 * Routes ExoPlayer HTTP data sources for matching CDN hosts through one shared OkHttp client whose
 * DNS lists IPv4 addresses before IPv6, while every other request is served unchanged by a
 * delegate factory's source. Both libraries are reached only by reflection through the engine and
 * app class loaders. wrap returns a factory proxy, and each createDataSource call pairs a fresh
 * delegate source with a Source handler that decides at open time which path serves the request.
 * Default request properties are kept in step between the delegate and the custom path.
 */
package app.elvolia;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/** Scoped CDN DNS and transport for Wiwy App without changing network defaults. */
public final class PrimeIpv4HttpFactory {
	private static final String EXO = "com.google.android.exoplayer2.upstream.";
	private static Object client;

	private PrimeIpv4HttpFactory() {}
	/**
	 * Stable partition that keeps each family's relative order, e.g. [v6a, v4a, v6b, v4b] becomes
	 * [v4a, v4b, v6a, v6b]; an empty list gives an empty list.
	 */
	static List<InetAddress> preferIpv4(List<InetAddress> input) {
		ArrayList<InetAddress> ordered = new ArrayList<>(input.size());
		for (InetAddress address : input) if (address instanceof Inet4Address) ordered.add(address);
		for (InetAddress address : input) if (!(address instanceof Inet4Address)) ordered.add(address);
		return ordered;
	}

	/**
	 * Only http or https URIs qualify, and the lower-cased host must end with the dot-prefixed
	 * suffix, so the bare domain without a subdomain is rejected; a null URI or host gives false.
	 */
	static boolean owns(Uri uri) {
		String host = uri == null ? null : uri.getHost();
		return host != null && host.toLowerCase(Locale.US).endsWith(".izzigo.tv")
			&& ("https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(uri.getScheme()));
	}

	/**
	 * getMethod finds only public methods, inherited ones included. The target's own exception is
	 * rethrown instead of the reflective wrapper, so callers see real IOExceptions; a cause that
	 * is neither Exception nor Error is wrapped in an IOException.
	 */
	private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
		try {
			Method method = target.getClass().getMethod(name, types);
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) throw (Exception) cause;
			if (cause instanceof Error) throw (Error) cause;
			throw new IOException("Transport invocation failed", cause);
		}
	}

	/**
	 * Synchronized and cached in the static field, so every wrapped factory shares one client and
	 * its connection pool; the first caller's class loader decides which OkHttp classes are used,
	 * and later loaders are ignored.
	 */
	private static synchronized Object client(ClassLoader app) throws Exception {
		if (client != null) return client;
		Class<?> dnsType = app.loadClass("okhttp3.Dns");
		// Object methods are answered locally so the proxy behaves in logs and collections; any
		// other call is treated as lookup(host), resolved by the system resolver, reordered
		// IPv4-first and logged with per-family counts.
		Object dns = Proxy.newProxyInstance(app, new Class<?>[]{dnsType}, (proxy, method, args) -> {
			if (method.getName().equals("toString")) return "Wiwy IPv4-first CDN DNS";
			if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
			if (method.getName().equals("equals")) return proxy == args[0];
			String host = (String) args[0];
			List<InetAddress> input = Arrays.asList(InetAddress.getAllByName(host));
			List<InetAddress> output = preferIpv4(input);
			int v4 = 0;
			for (InetAddress address : output) if (address instanceof Inet4Address) v4++;
			Log.i("WiwyPrimeView", "CDN_DNS host=" + host + " ipv4=" + v4 + " ipv6=" + (output.size() - v4)
				+ " order=IPv4-first");
			return output;
		});
		Object builder = app.loadClass("okhttp3.OkHttpClient$Builder").getConstructor().newInstance();
		call(builder, "dns", new Class<?>[]{dnsType}, dns);
		// 10 s connect and 15 s read timeouts; every other builder setting keeps the library
		// default.
		call(builder, "connectTimeout", new Class<?>[]{long.class, TimeUnit.class}, 10_000L, TimeUnit.MILLISECONDS);
		call(builder, "readTimeout", new Class<?>[]{long.class, TimeUnit.class}, 15_000L, TimeUnit.MILLISECONDS);
		client = call(builder, "build", new Class<?>[0]);
		return client;
	}

	public static Object wrap(ClassLoader engine, ClassLoader app, Object delegate, Map<String,String> defaults,
			Object initialListener) throws Exception {
		// Building the client first makes a missing OkHttp fail wrap itself instead of the first
		// playback.
		Object okHttp = client(app);
		// Concurrent copy because setDefaultRequestProperties can replace it while sources are
		// being created; each Source copies it again, so a change only affects sources created
		// afterwards.
		Map<String,String> sharedDefaults = new ConcurrentHashMap<>(defaults);
		return Proxy.newProxyInstance(engine,
			new Class<?>[]{engine.loadClass(EXO + "HttpDataSource$Factory")},
			(proxy, method, args) -> {
				if (method.getName().equals("toString")) return "Wiwy scoped CDN transport factory";
				if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
				if (method.getName().equals("equals")) return proxy == args[0];
				if (method.getName().equals("createDataSource")) {
					// Each source gets its own delegate source, so non-matching requests and
					// unhandled methods still have a full implementation behind them.
					Object fallback = call(delegate, "createDataSource", new Class<?>[0]);
					return new Source(engine, app, okHttp, fallback, sharedDefaults, initialListener).proxy;
				}
				if (method.getName().equals("setDefaultRequestProperties")) {
					// The delegate is updated first; if it throws, the local defaults stay
					// unchanged.
					call(delegate, "setDefaultRequestProperties", new Class<?>[]{Map.class}, args[0]);
					sharedDefaults.clear();
					sharedDefaults.putAll((Map) args[0]);
					return proxy;
				}
				throw new UnsupportedOperationException(method.getName());
			});
	}

	/**
	 * One handler per data source; spec, uri, response, input and remaining belong to a single
	 * open/read/close cycle, and custom, set by the last open, decides whether later calls go to
	 * the fallback.
	 */
	private static final class Source implements InvocationHandler {
		private final ClassLoader engine, app;
		private final Object client, fallback, proxy;
		private final Map<String,String> defaults, properties = new HashMap<>();
		private final List<Object> listeners = new ArrayList<>();
		private Object spec;
		/**
		 * Volatile so the latest response and call are visible across threads.
		 */
		private volatile Object response;
		private volatile Object activeCall;
		private Uri uri;
		private InputStream input;
		private boolean custom, opened;
		private int responseCode = -1;
		/**
		 * -1 means unknown length, in which case read passes requests through until the stream
		 * ends.
		 */
		private long remaining = -1L;
		private Map<String,List<String>> responseHeaders = Collections.emptyMap();
		Source(ClassLoader engine, ClassLoader app, Object client, Object fallback,
				Map<String,String> defaults, Object initialListener) throws Exception {
			this.engine = engine;
			this.app = app;
			this.client = client;
			this.fallback = fallback;
			this.defaults = new HashMap<>(defaults);
			if (initialListener != null) listeners.add(initialListener);
			proxy = Proxy.newProxyInstance(engine,
				new Class<?>[]{engine.loadClass(EXO + "HttpDataSource")}, this);
		}

		private Object field(String name) throws Exception {
			return spec.getClass().getField(name).get(spec);
		}

		/**
		 * A negative byte count selects the three-argument callbacks (initializing, start, end);
		 * otherwise the four-argument onBytesTransferred is used. isNetwork is always passed as
		 * true.
		 */
		private void event(String method, int bytes) throws Exception {
			Class<?> source = engine.loadClass(EXO + "DataSource");
			Class<?> dataSpec = engine.loadClass(EXO + "DataSpec");
			Class<?> listenerType = engine.loadClass(EXO + "TransferListener");
			Method callback = bytes < 0
				? listenerType.getMethod(method, source, dataSpec, boolean.class)
				: listenerType.getMethod(method, source, dataSpec, boolean.class, int.class);
			for (Object listener : listeners) {
				if (bytes < 0) callback.invoke(listener, proxy, spec, true);
				else callback.invoke(listener, proxy, spec, true, bytes);
			}
		}

		public Object invoke(Object target, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.equals("toString")) return "Wiwy CDN HTTP source";
			if (name.equals("hashCode")) return System.identityHashCode(target);
			if (name.equals("equals")) return target == args[0];
			// Kept locally so the custom path can report transfers, and also handed to the
			// fallback so it reports when it serves; the contains check stops one listener being
			// notified twice.
			if (name.equals("addTransferListener")) {
				if (!listeners.contains(args[0])) listeners.add(args[0]);
				call(fallback, name, method.getParameterTypes(), args);
				return null;
			}
			if (name.equals("setRequestProperty")) {
				properties.put((String)args[0], (String)args[1]);
				return call(fallback, name, method.getParameterTypes(), args);
			}
			if (name.equals("clearRequestProperty")) {
				properties.remove(args[0]);
				return call(fallback, name, method.getParameterTypes(), args);
			}
			if (name.equals("clearAllRequestProperties")) {
				properties.clear();
				return call(fallback, name, method.getParameterTypes());
			}
			// Only GET (1) and HEAD (3) requests to matching hosts take the custom path; anything
			// else goes to the fallback. If the custom open fails, close releases the response and
			// sends onTransferEnd if a start was sent, then the error is rethrown.
			if (name.equals("open")) {
				spec = args[0];
				uri = (Uri) field("uri");
				int httpMethod = ((Number) field("httpMethod")).intValue();
				// 1 = GET, 3 = HEAD
				custom = owns(uri) && (httpMethod == 1
					|| httpMethod == 3);
				if (!custom) return call(fallback, name, method.getParameterTypes(), args);
				try {
					return open(httpMethod);
				} catch (Exception error) {
					close();
					throw error;
				}
			}
			// Until an open chooses the custom path, custom is false and every call is forwarded;
			// a null argument array becomes empty for parameterless methods.
			if (!custom) return call(fallback, name, method.getParameterTypes(), args == null ? new Object[0] : args);
			switch (name) {
				case "read": return read((byte[])args[0], ((Number)args[1]).intValue(), ((Number)args[2]).intValue());
				case "getUri": return uri;
				case "getResponseCode": return responseCode;
				case "getResponseHeaders": return responseHeaders;
				case "close": close(); return null;
				default: throw new UnsupportedOperationException(name);
			}
		}

		private long open(int httpMethod) throws Exception {
			event("onTransferInitializing", -1);
			long position = ((Number) field("position")).longValue();
			long length = ((Number) field("length")).longValue();
			Object builder = app.loadClass("okhttp3.Request$Builder").getConstructor().newInstance();
			call(builder, "url", new Class<?>[]{String.class}, uri.toString());
			// Precedence rises from factory defaults to per-source properties to the spec's own
			// headers. Range examples: position 100 with length 50 gives "bytes=100-149"; position
			// 100 with unknown length gives "bytes=100-".
			Map<String,String> headers = new HashMap<>(defaults);
			headers.putAll(properties);
			headers.putAll((Map<String,String>) field("httpRequestHeaders"));
			if (!headers.containsKey("User-Agent")) headers.put("User-Agent", "Mozilla/5.0");
			// Flag 1 allows gzip
			if ((((Number) field("flags")).intValue()
					& 1) == 0) headers.put("Accept-Encoding", "identity");
			// -1 means unknown length
			if (position != 0L || length != -1L) headers.put("Range",
				"bytes=" + position + "-" + (length == -1L
					? "" : Long.toString(position + length - 1L)));
			for (Map.Entry<String,String> value : headers.entrySet()) {
				call(builder, "header", new Class<?>[]{String.class, String.class}, value.getKey(), value.getValue());
			}
			if (httpMethod == 3) {
				Class<?> bodyType = app.loadClass("okhttp3.RequestBody");
				call(builder, "method", new Class<?>[]{String.class, bodyType}, "HEAD", null);
			}
			Object request = call(builder, "build", new Class<?>[0]);
			activeCall = call(client, "newCall", new Class<?>[]{app.loadClass("okhttp3.Request")}, request);
			// Measures only execute, i.e. the time until response headers arrive, for the log.
			long elapsed = SystemClock.elapsedRealtime();
			response = call(activeCall, "execute", new Class<?>[0]);
			responseCode = ((Number) call(response, "code", new Class<?>[0])).intValue();
			responseHeaders = (Map<String,List<String>>) call(call(response, "headers", new Class<?>[0]),
				"toMultimap", new Class<?>[0]);
			// Replaced by the final URL after any redirects, so getUri reports where the data
			// actually came from.
			uri = Uri.parse(call(call(response, "request", new Class<?>[0]), "url", new Class<?>[0]).toString());
			Log.i("WiwyPrimeView", "CDN_HEADERS host=" + uri.getHost() + " status=" + responseCode
				+ " elapsed_ms=" + (SystemClock.elapsedRealtime() - elapsed));
			if (responseCode == 416) {
				String contentRange = (String) call(response, "header", new Class<?>[]{String.class}, "Content-Range");
				if (contentRange != null && contentRange.matches("bytes \\*/[0-9]+")
						&& position == Long.parseLong(contentRange.substring(contentRange.indexOf('/') + 1))) {
					input = new ByteArrayInputStream(new byte[0]);
					remaining = 0;
					opened = true;
					event("onTransferStart", -1);
					return 0;
				}
			}
			// Any other non-2xx status becomes ExoPlayer's InvalidResponseCodeException with an
			// empty body, which invoke's catch turns into a close.
			if (responseCode < 200 || responseCode > 299) {
				String message = (String) call(response, "message", new Class<?>[0]);
				Class<?> http = engine.loadClass(EXO + "HttpDataSource$InvalidResponseCodeException");
				Class<?> dataSpec = engine.loadClass(EXO + "DataSpec");
				throw (IOException) http.getConstructor(int.class, String.class, IOException.class,
					Map.class, dataSpec, byte[].class).newInstance(responseCode, message, null,
					responseHeaders, spec, new byte[0]);
			}
			Object body = call(response, "body", new Class<?>[0]);
			input = (InputStream) call(body, "byteStream", new Class<?>[0]);
			long contentLength = ((Number) call(body, "contentLength", new Class<?>[0])).longValue();
			// A 2xx other than 200 (such as 206) is taken to start at the requested offset, so
			// nothing is skipped; a 200 carries the whole resource. Example: 200, content length
			// 1000, position 300, unknown length gives remaining 700, and 300 bytes are discarded
			// below.
			if (responseCode != 200) position = 0L;
			long remaining = httpMethod == 3 ? 0L
				: length != -1L ? length : contentLength == -1L ? -1L : Math.max(0L, contentLength - position);
			this.remaining = remaining;
			opened = true;
			event("onTransferStart", -1);
			// Discards bytes in 4096-byte chunks, checking for interruption on each pass and
			// reporting them as transferred.
			byte[] skip = new byte[4096];
			while (position > 0L) {
				if (Thread.currentThread().isInterrupted()) throw new InterruptedIOException();
				int read = input.read(skip, 0, (int) Math.min(position, skip.length));
				if (read < 0) throw new EOFException("Position exceeds response");
				position -= read;
				event("onBytesTransferred", read);
			}
			return remaining;
		}

		/**
		 * Requests are capped at remaining so reads never pass the range end. A zero request
		 * returns 0 even when exhausted. Stream end while bytes are still expected raises
		 * EOFException; with unknown length it is a normal end.
		 */
		private int read(byte[] output, int offset, int requested) throws Exception {
			if (requested == 0) return 0;
			if (remaining == 0L) return -1;
			int chunk = remaining >= 0L ? (int) Math.min(requested, remaining) : requested;
			int count = input.read(output, offset, chunk);
			if (count < 0) {
				if (remaining > 0L) throw new EOFException("Truncated media response");
				return -1;
			}
			if (remaining >= 0L) remaining -= count;
			event("onBytesTransferred", count);
			return count;
		}

		private void close() throws Exception {
			// The response is taken out of the field before closing, so a repeated close finds
			// nothing to close; without a response the pending call is cancelled. onTransferEnd
			// fires once per successful open, even when closing throws.
			Object openResponse = response;
			response = null;
			try {
				if (openResponse != null) call(openResponse, "close", new Class<?>[0]);
				else if (activeCall != null) call(activeCall, "cancel", new Class<?>[0]);
			} finally {
				input = null;
				activeCall = null;
				if (opened) {
					opened = false;
					event("onTransferEnd", -1);
				}
			}
		}
	}
}
