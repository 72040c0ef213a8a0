// Stand-in for the two servers that the app talks to and that can't be had here: the app's data
// server and Tencent Weibo's open API (OAuth 1.0 tokens, posts). One HTTP server on this machine's
// loopback address; run alone with `java stubs/server/standin/StandInServer.java [port]`; the tests
// and the start run start it themselves.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StandInServer {
	public static final int PORT = 18080;
	/** Every Weibo post taken, as "content" or "content +N pictures: sizes". */
	public static final List<String> posts = new CopyOnWriteArrayList<>();
	private static final Map<String, String> verifiers = new ConcurrentHashMap<>();
	private static final Map<String, String> accessSecrets = new ConcurrentHashMap<>();
	private static final SecureRandom random = new SecureRandom();
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("stand-in server on 127.0.0.1:" + server.getAddress().getPort());
	}

	public static synchronized void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		server.stop(0);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, String> fields = form(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			fields.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
		}
		if (type != null && type.startsWith("multipart/form-data")) {
			fields.put("pictures", multipart(type, body, fields));
		}
		String token = String.valueOf(fields.get("oauth_token"));
		int status = 200;
		String reply;
		if (path.equals("/sync") || path.equals("/version")) {
			reply = basfReply(path, body);
			status = reply == null ? 400 : 200;
		} else if (path.equals("/cgi-bin/request_token")) {
			String requestToken = newToken();
			verifiers.put(requestToken, String.valueOf(100000 + random.nextInt(900000)));
			reply = "oauth_token=" + requestToken + "&oauth_token_secret=" + newToken();
		} else if (path.equals("/cgi-bin/authorize") && verifiers.containsKey(token)) {
			// The verifier is shown at once, with none of the sign-in or approval step an OAuth
			// 1.0 provider asks of the user.
			reply = "<html><body>Verifier code: <b>" + verifiers.get(token) + "</b></body></html>";
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		} else if (path.equals("/cgi-bin/access_token") && verifiers.remove(token, fields.get("oauth_verifier"))) {
			String accessToken = newToken();
			accessSecrets.put(accessToken, newToken());
			reply = "oauth_token=" + accessToken + "&oauth_token_secret=" + accessSecrets.get(accessToken);
		} else if (path.equals("/api/t/add") || path.equals("/api/t/add_pic")) {
			// Posting checks only that the access token was issued here; its secret is stored but
			// never used to verify a request.
			if (accessSecrets.containsKey(token)) {
				posts.add(fields.get("content") + fields.getOrDefault("pictures", ""));
				System.out.println("stand-in Weibo post: " + posts.get(posts.size() - 1));
				reply = "{\"ret\":0,\"msg\":\"ok\",\"data\":{\"id\":\"" + posts.size() + "\"}}";
			} else {
				reply = "{\"ret\":3,\"msg\":\"unknown access token\"}";
			}
		} else {
			status = 401;
			reply = "refused";
		}
		byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** Reads a BasfMessage and answers what it read, or null for a body that is no BasfMessage. */
	private static String basfReply(String path, byte[] body) {
		try {
			Element message = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body)).getDocumentElement();
			if (!message.getTagName().equals("BasfMessage")) {
				return null;
			}
			StringBuilder reply = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><BasfMessage version=\"")
					.append(message.getAttribute("version")).append("\"><Reply path=\"").append(path).append("\">")
					.append("<classname>").append(text(message, "classname")).append("</classname>")
					.append("<method>").append(text(message, "method")).append("</method>");
			NodeList parms = message.getElementsByTagName("Parms");
			for (int i = 0; i < parms.getLength(); i++) {
				Element parm = (Element) parms.item(i);
				reply.append("<Parms><key>").append(text(parm, "key")).append("</key><value>")
						.append(text(parm, "value")).append("</value></Parms>");
			}
			return reply.append("</Reply></BasfMessage>").toString();
		} catch (Exception e) {
			return null;
		}
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	/** Puts the text parts into fields and describes the file parts. */
	private static String multipart(String type, byte[] body, Map<String, String> fields) {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0];
		StringBuilder pictures = new StringBuilder();
		int count = 0;
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			String content = part.substring(split + 4, part.length() - 2);
			String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=")) {
				count++;
				pictures.append(pictures.length() == 0 ? "" : ", ").append(content.length());
			} else {
				fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return count == 0 ? "" : " +" + count + " pictures: " + pictures + " bytes";
	}

	private static Map<String, String> form(String query) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static String newToken() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}
}
