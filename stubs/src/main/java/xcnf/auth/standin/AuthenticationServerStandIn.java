/*
 * Stands in for the authentication server that serves DataSourceConfigurationProviderService, the
 * sign-in service from which xcnf.auth clients fetch the data source configuration of a login.
 */
package xcnf.auth.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the authentication server behind DataSourceConfigurationProviderService
 * (SOAP 1.1, namespace urn:xcnf:auth:1.0): a small HTTP server on the loopback address that
 * publishes the service WSDL at {@link #getWsdlUrl()} and answers getDataSourceConfiguration. A
 * login registered with {@link #addLogin} gets the database configuration of the application it
 * asks for; any other login, and an application without a configuration for the login, get the
 * DataSourceConfigurationProviderException fault.
 */
public final class AuthenticationServerStandIn implements AutoCloseable {

	private static final String NS = "urn:xcnf:auth:1.0";

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private static final String PATH = "/xcnf-auth/DataSourceConfigurationProviderService";

	private static final String WSDL = """
			<?xml version="1.0" encoding="UTF-8"?>
			<definitions xmlns="http://schemas.xmlsoap.org/wsdl/" xmlns:soap="http://schemas.xmlsoap.org/wsdl/soap/"
			    xmlns:tns="urn:xcnf:auth:1.0" xmlns:xsd="http://www.w3.org/2001/XMLSchema"
			    targetNamespace="urn:xcnf:auth:1.0" name="DataSourceConfigurationProviderService">
			  <types>
			    <xsd:schema targetNamespace="urn:xcnf:auth:1.0">
			      <xsd:element name="getDataSourceConfiguration" type="xsd:anyType"/>
			      <xsd:element name="getDataSourceConfigurationResponse" type="xsd:anyType"/>
			      <xsd:element name="DataSourceConfigurationProviderException" type="xsd:anyType"/>
			    </xsd:schema>
			  </types>
			  <message name="getDataSourceConfiguration">
			    <part name="parameters" element="tns:getDataSourceConfiguration"/>
			  </message>
			  <message name="getDataSourceConfigurationResponse">
			    <part name="parameters" element="tns:getDataSourceConfigurationResponse"/>
			  </message>
			  <message name="DataSourceConfigurationProviderException">
			    <part name="fault" element="tns:DataSourceConfigurationProviderException"/>
			  </message>
			  <portType name="DataSourceConfigurationProvider">
			    <operation name="getDataSourceConfiguration">
			      <input message="tns:getDataSourceConfiguration"/>
			      <output message="tns:getDataSourceConfigurationResponse"/>
			      <fault message="tns:DataSourceConfigurationProviderException" name="DataSourceConfigurationProviderException"/>
			    </operation>
			  </portType>
			  <binding name="DataSourceConfigurationProviderPortBinding" type="tns:DataSourceConfigurationProvider">
			    <soap:binding transport="http://schemas.xmlsoap.org/soap/http" style="document"/>
			    <operation name="getDataSourceConfiguration">
			      <soap:operation soapAction=""/>
			      <input><soap:body use="literal"/></input>
			      <output><soap:body use="literal"/></output>
			      <fault name="DataSourceConfigurationProviderException">
			        <soap:fault name="DataSourceConfigurationProviderException" use="literal"/>
			      </fault>
			    </operation>
			  </binding>
			  <service name="DataSourceConfigurationProviderService">
			    <port name="DataSourceConfigurationProviderPort" binding="tns:DataSourceConfigurationProviderPortBinding">
			      <soap:address location="%s"/>
			    </port>
			  </service>
			</definitions>
			""";

	/** A login: its password and the database configuration of each application by name. */
	private record Account(String password, Map<String, Database> applications) {
	}

	/** What the stand-in answers for one login and application. */
	private record Database(String jdbcDriverClassName, String jdbcUrl, String dbUserName, String dbPassword) {
	}

	private final Map<String, Account> accounts = new ConcurrentHashMap<>();

	private final HttpServer server;

	private AuthenticationServerStandIn(final HttpServer server) {
		this.server = server;
		server.createContext(PATH, this::handle);
		server.start();
	}

	/**
	 * Starts the stand-in on a free port of the loopback address.
	 */
	public static AuthenticationServerStandIn start() throws IOException {
		return new AuthenticationServerStandIn(
				HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
	}

	/**
	 * Makes the stand-in know a login and the database configuration it answers for it in the named
	 * application. Adding a known login again adds a further application; its first password stays.
	 */
	public void addLogin(final String userName, final String password, final String appName,
			final String jdbcDriverClassName, final String jdbcUrl, final String dbUserName, final String dbPassword) {
		accounts.computeIfAbsent(userName, name -> new Account(password, new ConcurrentHashMap<>())).applications()
				.put(appName, new Database(jdbcDriverClassName, jdbcUrl, dbUserName, dbPassword));
	}

	/**
	 * @return the WSDL URL of the service, the setting that points a client at this stand-in
	 */
	public String getWsdlUrl() {
		return getEndpointUrl() + "?wsdl";
	}

	private String getEndpointUrl() {
		final InetSocketAddress address = server.getAddress();
		return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + PATH;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(final HttpExchange exchange) throws IOException {
		try (exchange) {
			if ("GET".equals(exchange.getRequestMethod())) {
				send(exchange, 200, WSDL.formatted(getEndpointUrl()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			final Document request;
			try (InputStream body = exchange.getRequestBody()) {
				request = newDocumentBuilder().parse(body);
			}
			final Document response = newDocumentBuilder().newDocument();
			final Element envelope = response.createElementNS(SOAP_NS, "S:Envelope");
			final Element soapBody = response.createElementNS(SOAP_NS, "S:Body");
			response.appendChild(envelope).appendChild(soapBody);

			final Element login = child(request.getDocumentElement(), "login");
			final String userName = text(login, "userName");
			final Account account = userName == null ? null : accounts.get(userName);
			final String appName = text(request.getDocumentElement(), "appName");
			final Database configuration = account == null || appName == null ? null : account.applications().get(appName);
			if (account == null || !account.password().equals(text(login, "password"))) {
				soapBody.appendChild(fault(response, "Login " + userName + " refused."));
				send(exchange, 500, serialize(response));
			} else if (configuration == null) {
				soapBody.appendChild(fault(response,
						"No data source configured for application " + appName + " of login " + userName + "."));
				send(exchange, 500, serialize(response));
			} else {
				final Element answer = response.createElementNS(NS, "ns2:getDataSourceConfigurationResponse");
				final Element result = append(response, answer, "return", null);
				final Element appUser = (Element) result.appendChild(response.importNode(login, true));
				response.renameNode(appUser, null, "appUser");
				final Element database = append(response, result, "database", null);
				final Element dbUser = append(response, database, "dbUser", null);
				append(response, dbUser, "userName", configuration.dbUserName());
				append(response, dbUser, "password", configuration.dbPassword());
				append(response, dbUser, "codec", "NONE");
				append(response, database, "jdbcDriverClassName", configuration.jdbcDriverClassName());
				append(response, database, "jdbcUrl", configuration.jdbcUrl());
				soapBody.appendChild(answer);
				send(exchange, 200, serialize(response));
			}
		} catch (final Exception failure) {
			throw new IOException(failure);
		}
	}

	private static Element fault(final Document document, final String message) {
		final Element fault = document.createElementNS(SOAP_NS, "S:Fault");
		append(document, fault, "faultcode", "S:Server");
		append(document, fault, "faultstring", message);
		final Element detail = append(document, fault, "detail", null);
		final Element exception = document.createElementNS(NS, "ns2:DataSourceConfigurationProviderException");
		append(document, exception, "message", message);
		detail.appendChild(exception);
		return fault;
	}

	private static Element append(final Document document, final Element parent, final String name,
			final String text) {
		final Element element = document.createElementNS(null, name);
		if (text != null) {
			element.setTextContent(text);
		}
		parent.appendChild(element);
		return element;
	}

	/** Finds the first descendant element with the given local name. */
	private static Element child(final Element parent, final String localName) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element element) {
				if (localName.equals(element.getLocalName())) {
					return element;
				}
				final Element found = child(element, localName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(final Element parent, final String localName) {
		final Element element = parent == null ? null : child(parent, localName);
		return element == null ? null : element.getTextContent();
	}

	private static DocumentBuilder newDocumentBuilder() throws Exception {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder();
	}

	private static byte[] serialize(final Document document) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final var transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(document), new StreamResult(out));
		return out.toByteArray();
	}

	private static void send(final HttpExchange exchange, final int status, final byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

}
