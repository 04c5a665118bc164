// Stand-in for the app's notification server, which can't be had here: a small working
// replacement on the JDK's HTTP server, on loopback only. It serves the push notification
// resource, keeps each device's subscription by its key and prints what it records.
package notificationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationServer {
	public static final String PATH = "/iphone/non_member_push_notifications.asp";
	private static final String[] NUMBERS = {"iHour", "iMinute", "iUTCOffset", "iUTCOffsetDST"};

	private final HttpServer mServer;
	private final Map<String, Map<String, String>> mSubscriptions = new ConcurrentHashMap<String, Map<String, String>>();

	/** Starts serving on the loopback address, on iPort or on any free port for 0. */
	public NotificationServer(int iPort) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 0);
		mServer.createContext(PATH, this::handle);
		mServer.start();
	}

	/** The address the app's setting points at: scheme, host and port. */
	public String getUrl() {
		return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
	}

	/** The request fields recorded for a device key, or null. */
	public Map<String, String> getSubscription(String strKey) {
		return mSubscriptions.get(strKey);
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> request = parseQuery(exchange.getRequestURI().getRawQuery());
		String strError = check(request);
		if (strError.equals("none")) {
			mSubscriptions.put(request.get("strKey"), request);
			System.out.println("notification server recorded: " + request);
		}
		byte[] body = ("{\"error\":\"" + strError + "\"}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** "none" for a request that can be recorded, else what is wrong with it. */
	private static String check(Map<String, String> request) {
		String strKey = request.get("strKey");
		if (strKey == null || strKey.isEmpty())
			return "strKey is missing";
		if (!"turnon".equals(request.get("action")) && !"turnoff".equals(request.get("action")))
			return "action must be turnon or turnoff";
		for (String strName : NUMBERS) {
			try {
				Integer.parseInt(request.get(strName));
			} catch (NumberFormatException e) {
				return strName + " is not a number";
			}
		}
		return "none";
	}

	private static Map<String, String> parseQuery(String strQuery) throws UnsupportedEncodingException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (strQuery == null)
			return fields;
		for (String strPair : strQuery.split("&")) {
			int iEquals = strPair.indexOf('=');
			if (iEquals > 0)
				fields.put(URLDecoder.decode(strPair.substring(0, iEquals), "UTF-8"),
						URLDecoder.decode(strPair.substring(iEquals + 1), "UTF-8"));
		}
		return fields;
	}
}
