package com.zenvonor.stubs;

/*
 * Stand-in for the video-sharing service's API server, which can't be had here. It answers the
 * library's XML-over-HTTP calls (see PROTOCOL.md) from in-memory data: this file holds the HTTP
 * server, the request parsing, the signature check and the routing; the endpoints live in the area
 * files beside it.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.util.Streams;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class StandInServer {

	/** What one endpoint does with a parsed call; it fills the call's Response element. */
	interface Handler {
		void handle(Call call) throws Exception;
	}

	private static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
	private static final Properties KEYS = new Properties();

	static {
		try (InputStream stream = StandInServer.class.getResourceAsStream("/EQNetwork.properties")) {
			KEYS.load(stream);
		} catch (Exception e) {
			throw new IllegalStateException("EQNetwork.properties is not on the classpath", e);
		}
		UserArea.register();
		CollectionArea.register();
		RequestArea.register();
		MiscArea.register();
		UploadArea.register();
	}

	static void route(String path, Handler handler) {
		ROUTES.put(path.toLowerCase(), handler);
	}

	/**
	 * Starts the server on the given port, 0 for an ephemeral one; the bound port is
	 * getAddress().getPort().
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", StandInServer::serve);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Stand-in API server listening on http://localhost:" + server.getAddress().getPort());
	}

	private static void serve(HttpExchange exchange) throws IOException {
		try {
			Handler handler = ROUTES.get(exchange.getRequestURI().getPath().toLowerCase());
			if (handler == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			Document document = DocumentHelper.createDocument();
			Call call = new Call(document.addElement("Response"));
			try {
				parse(exchange, call);
				checkSignature(exchange, call);
				synchronized (Store.class) {
					call.resolveSession();
					handler.handle(call);
				}
			} catch (Exception e) {
				call.error(e instanceof StandInException ? e.getMessage() : e.toString());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			XMLWriter writer = new XMLWriter(body, OutputFormat.createCompactFormat());
			writer.write(document);
			writer.flush();
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.size());
			try (OutputStream out = exchange.getResponseBody()) {
				body.writeTo(out);
			}
		} finally {
			exchange.close();
		}
	}

	private static void parse(HttpExchange exchange, Call call) throws Exception {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
			FileItemIterator items = new FileUpload().getItemIterator(new BodyContext(body, contentType));
			while (items.hasNext()) {
				FileItemStream item = items.next();
				try (InputStream stream = item.openStream()) {
					if (item.isFormField()) {
						call.field(item.getFieldName(), Streams.asString(stream, "ISO-8859-1"));
					} else {
						call.file(item.getFieldName(), item.getName(), stream.readAllBytes());
					}
				}
			}
		} else if (body.length > 0) {
			for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
				int equals = pair.indexOf('=');
				String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "ISO-8859-1");
				call.field(name, equals < 0 ? null : URLDecoder.decode(pair.substring(equals + 1), "ISO-8859-1"));
			}
		}
	}

	/**
	 * Checks access_key, expires and the HMAC over "post|host|path|" and the fields received before
	 * the signature; fields after it are read but not signed.
	 */
	private static void checkSignature(HttpExchange exchange, Call call) throws Exception {
		if (!KEYS.getProperty("accessKey").equals(call.text("access_key"))) {
			throw new StandInException("Invalid access key");
		}
		String expires = call.text("expires");
		if (expires == null || Long.parseLong(expires) <= System.currentTimeMillis() / 1000) {
			throw new StandInException("Request has expired");
		}
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "").toLowerCase();
		StringBuilder text = new StringBuilder("post|").append(host).append("|")
				.append(exchange.getRequestURI().getPath().toLowerCase()).append("|");
		String separator = "";
		for (String[] field : call.fieldsInOrder()) {
			if (field[0].equals("signature")) {
				break;
			}
			text.append(separator).append(field[0]).append("=").append(field[1]);
			separator = "&";
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(KEYS.getProperty("secret").getBytes("ASCII"), "HmacSHA256"));
		String expected = Base64.encodeBase64String(mac.doFinal(text.toString().getBytes("ASCII"))).trim();
		if (!expected.equals(call.text("signature"))) {
			throw new StandInException("Invalid signature");
		}
	}

	/** A request body as commons-fileupload reads it. */
	private static class BodyContext implements RequestContext {
		private final byte[] _body;
		private final String _contentType;

		BodyContext(byte[] body, String contentType) {
			_body = body;
			_contentType = contentType;
		}

		@Override
		public String getCharacterEncoding() {
			return "ISO-8859-1";
		}

		@Override
		public String getContentType() {
			return _contentType;
		}

		@Override
		@Deprecated
		public int getContentLength() {
			return _body.length;
		}

		@Override
		public InputStream getInputStream() {
			return new ByteArrayInputStream(_body);
		}
	}
}
