// Stands in for the Twitter REST API 1.1 on loopback, for twitter4j's two calls of the sketch:
// account/verify_credentials.json and statuses/home_timeline.json. Run: java stubs/TwitterStandIn.java PORT DIR
// DIR holds twitter-accounts.txt (screen name|name|consumer key|consumer secret|access token|access
// token secret, one account a line) and twitter-timeline.txt (author's name|text, newest last),
// both read again at each request. The account is found by the OAuth header's consumer key and
// token; its signature is not checked.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterStandIn {
	static Path dir;

	public static void main(String[] args) throws IOException {
		dir = Path.of(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/1.1/", TwitterStandIn::handle);
		server.start();
	}

	static void handle(HttpExchange exchange) throws IOException {
		String[] account = account(exchange.getRequestHeaders().getFirst("Authorization"));
		Map<String, String> query = params(exchange.getRequestURI().getRawQuery(), "&", "=(.*)");
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String body;
		if (account == null) {
			status = 401;
			body = "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}";
		} else if (path.equals("/1.1/account/verify_credentials.json")) {
			body = user(account[0], account[1]);
		} else if (path.equals("/1.1/statuses/home_timeline.json")) {
			body = timeline(Integer.parseInt(query.getOrDefault("count", "20")), Integer.parseInt(query.getOrDefault("page", "1")));
		} else {
			status = 404;
			body = "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// The account whose consumer key and access token the request's OAuth header carries, or null.
	static String[] account(String authorization) throws IOException {
		if (authorization == null || !authorization.startsWith("OAuth ")) {
			return null;
		}
		Map<String, String> oauth = params(authorization.substring(6), ",\\s*", "=\"(.*)\"");
		for (String line : Files.readAllLines(dir.resolve("twitter-accounts.txt"))) {
			String[] f = line.split("\\|", -1);
			if (f.length == 6 && f[2].equals(oauth.get("oauth_consumer_key")) && f[4].equals(oauth.get("oauth_token"))) {
				return f;
			}
		}
		return null;
	}

	static Map<String, String> params(String text, String separator, String value) {
		Map<String, String> map = new HashMap<String, String>();
		for (String part : text == null ? new String[0] : text.split(separator)) {
			Matcher m = Pattern.compile("([^=]+)" + value).matcher(part);
			if (m.matches()) {
				map.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	// The timeline newest first, page by page of count tweets; a tweet's id is its line number.
	static String timeline(int count, int page) throws IOException {
		List<String> lines = Files.readAllLines(dir.resolve("twitter-timeline.txt"));
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		List<String> statuses = new ArrayList<String>();
		for (int id = lines.size() - (page - 1) * count; id > 0 && statuses.size() < count; id--) {
			String[] f = lines.get(id - 1).split("\\|", 2);
			if (f.length == 2) {
				statuses.add("{\"id\":" + id + ",\"text\":" + json(f[1]) + ",\"created_at\":\"" + format.format(new Date())
						+ "\",\"user\":" + user(f[0].replace(" ", ""), f[0]) + "}");
			}
		}
		return "[" + String.join(",", statuses) + "]";
	}

	static String user(String screenName, String name) {
		return "{\"id\":" + (screenName.hashCode() & 0x7fffffff) + ",\"name\":" + json(name) + ",\"screen_name\":" + json(screenName) + "}";
	}

	static String json(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.append('"').toString();
	}
}
