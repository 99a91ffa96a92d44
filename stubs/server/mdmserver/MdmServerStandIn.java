/*
 * Stand-in for the MDM server, which commands the devices and is not rebuilt here. Plain JDK code
 * (com.sun.net.httpserver) on 127.0.0.1. It answers each SOAP call with the reply kept for its method
 * in the data folder, in file <Method>.xml (the result element that goes inside <Method>Response,
 * e.g. a Complex, a catalog list, a ComplexMore with Base64 bytes, an ApplicationsInfo; "{baseUrl}" in it
 * becomes this server's address, for catalog links to its files), and a method with no file with a SOAP Fault. SOAP calls go to serviceUrl() (a path ending in .asmx); any other
 * request (Mobile.ashx?q=<name> for updates and file transfer, /files/<name> for documents,
 * certificates and icons) gets the data folder's file of that name, or 404. Every request is kept
 * in the log (SOAP method or HTTP verb, and body or path) and printed.
 * Run alone: java mdmserver.MdmServerStandIn [data folder] [port].
 */
package mdmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MdmServerStandIn {

	/** One request received: the SOAP method and its body, or the HTTP verb and the path with query. */
	public static class Request {
		public final String method, body;

		Request(String method, String body) {
			this.method = method;
			this.body = body;
		}

		public String toString() {
			return method + " " + body;
		}
	}

	public final File data;
	public final List<Request> log = Collections.synchronizedList(new ArrayList<Request>());
	private final HttpServer http;

	/** Starts serving the data folder on 127.0.0.1 at the port (0: any free port). */
	public MdmServerStandIn(File data, int port) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The value for Constants.serviceUrl. */
	public String serviceUrl() {
		return baseUrl() + "/TIMSMDM/Service.asmx";
	}

	/** The value for Constants.serviceUpdatesUrl. */
	public String serviceUpdatesUrl() {
		return baseUrl() + "/TIMSMDM/Mobile.ashx?q=";
	}

	/** The URL of a document, certificate or icon file in the data folder. */
	public String fileUrl(String name) {
		return baseUrl() + "/files/" + name;
	}

	/** Keeps the reply (the result element) for a SOAP method. */
	public void setReply(String method, String result) throws IOException {
		Files.write(new File(data, method + ".xml").toPath(), result.getBytes(StandardCharsets.UTF_8));
	}

	/** A Complex result with this name and value. */
	public static String complex(String name, String value) {
		return "<Result xsi:type=\"types:Complex\"><name xsi:type=\"xsd:string\">" + escape(name)
				+ "</name><value xsi:type=\"xsd:string\">" + escape(value) + "</value></Result>";
	}

	public void stop() {
		http.stop(0);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		int status = 200;
		byte[] reply;
		if (ex.getRequestURI().getPath().endsWith(".asmx")) {
			String action = ex.getRequestHeaders().getFirst("SOAPAction");
			Matcher first = Pattern.compile("Body[^>]*>\\s*<(?:\\w+:)?(\\w+)").matcher(body);
			String method = action != null ? action.replace("\"", "").replaceAll(".*/", "") : first.find() ? first.group(1) : "";
			record(method, body);
			File file = new File(data, method + ".xml");
			String xml;
			if (!method.isEmpty() && file.isFile()) {
				xml = "<tns:" + method + "Response>" + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
						.replace("{baseUrl}", baseUrl()) + "</tns:" + method + "Response>";
			} else {
				status = 500;
				xml = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>No reply for method " + escape(method)
						+ "</faultstring></soap:Fault>";
			}
			reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
					+ " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
					+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:tns=\"http://tempuri.org/\" xmlns:types=\"http://tempuri.org/encodedTypes\">"
					+ "<soap:Body soap:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + xml + "</soap:Body></soap:Envelope>")
					.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		} else {
			String path = ex.getRequestURI().getPath();
			record(ex.getRequestMethod(), path + (query == null ? "" : "?" + query));
			String name = query != null && query.startsWith("q=") ? URLDecoder.decode(query.substring(2), "UTF-8") : path;
			File file = new File(data, new File(name).getName());
			if (file.isFile()) {
				reply = Files.readAllBytes(file.toPath());
			} else {
				status = 404;
				reply = ("No file " + name).getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.sendResponseHeaders(status, reply.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(reply);
		}
	}

	private void record(String method, String body) {
		log.add(new Request(method, body));
		System.out.println("[MDM server stand-in] " + method + " " + body);
	}

	public static void main(String[] args) throws IOException {
		MdmServerStandIn server = new MdmServerStandIn(new File(args.length > 0 ? args[0] : "stubs/server/mdmserver/data"),
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("serviceUrl = " + server.serviceUrl());
		System.out.println("serviceUpdatesUrl = " + server.serviceUpdatesUrl());
	}
}
