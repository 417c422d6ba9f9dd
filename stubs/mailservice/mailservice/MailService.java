// Stand-in for the PDF mail web service (a server that renders a PDF and sends mail): it renders and
// sends nothing, it records each CreateAndSendPDFToMail request in an outbox file and answers it.
// Start: java stubs/mailservice/mailservice/MailService.java [port, default 8089] [outbox, default mail-outbox.txt]
package mailservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MailService {

	static final String NAMESPACE = "http://tempuri.org/";
	static final String OPERATION = "CreateAndSendPDFToMail";
	static final String[] FIELDS = {"to", "subject", "products", "lang", "msg"};

	/** Listens on 127.0.0.1 at port (0 for any free one) and appends each request to outbox. */
	public static HttpServer start(int port, final Path outbox) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, outbox);
			} catch (Exception e) {
				reply(exchange, 500, fault(String.valueOf(e.getMessage())));
			}
		});
		server.start();
		return server;
	}

	static void handle(HttpExchange exchange, Path outbox) throws Exception {
		if (!"POST".equals(exchange.getRequestMethod())) {
			reply(exchange, 405, fault("POST only"));
			return;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Node request = factory.newDocumentBuilder().parse(exchange.getRequestBody())
				.getElementsByTagNameNS(NAMESPACE, OPERATION).item(0);
		if (request == null) {
			reply(exchange, 500, fault("Unknown operation"));
			return;
		}
		StringBuilder line = new StringBuilder();
		for (String field : FIELDS) {
			Node value = ((Element) request).getElementsByTagNameNS("*", field).item(0);
			line.append(line.length() > 0 ? "\t" : "").append(field).append('=')
				.append(value == null ? "" : value.getTextContent().replace('\t', ' ').replace('\n', ' '));
		}
		line.append('\n');
		synchronized (MailService.class) {
			Files.write(outbox, line.toString().getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		reply(exchange, 200, envelope("<" + OPERATION + "Response xmlns=\"" + NAMESPACE + "\"><" + OPERATION
				+ "Result>true</" + OPERATION + "Result></" + OPERATION + "Response>"));
	}

	static String fault(String message) {
		return envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
				+ message.replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soap:Fault>");
	}

	static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	static void reply(HttpExchange exchange, int status, String xml) throws IOException {
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path outbox = Paths.get(args.length > 1 ? args[1] : "mail-outbox.txt");
		start(port, outbox);
		System.out.println("Mail service stand-in on 127.0.0.1:" + port + ", outbox " + outbox.toAbsolutePath());
	}
}
