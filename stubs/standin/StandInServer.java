/*
 * Stand-in server: the search server's four services (searcher, indexer, index broker and
 * text-mining analyzer) are not to be had, so this one small program answers their ports on the
 * loopback address, one request per connection, as the client library in stubs/ sends them.
 * Settings: stubs/standin.properties (or the file named as first argument).
 */
package standin;

import com.syrovia.WorkDefine.Runable;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

public class StandInServer {
	/** The functions of one service: the reply's data as XML, or an exception whose text is the error. */
	interface Service {
		String call(String function, List<Element> parameters) throws Exception;
	}

	public static final String[] PORT_KEYS = { "searcher.port", "indexer.port", "indexbroker.port", "analyzer.port" };

	private final IndexStore m_store;
	private final TaskBroker m_broker = new TaskBroker();
	private final Service[] m_services;
	private final List<ServerSocket> m_sockets = new ArrayList<>();
	private final Set<Integer> m_logging = ConcurrentHashMap.newKeySet();
	private final Properties m_settings;

	public StandInServer(Properties settings) {
		m_settings = settings;
		m_store = new IndexStore(settings.getProperty("data.dir"), settings.getProperty("admin.id"), settings.getProperty("admin.password"));
		m_services = new Service[] { (function, parameters) -> {
			if (!function.equals("searchDocument"))
				throw unknown(function);
			return m_store.search(parameters);
		}, m_store, m_broker, new TextMiner() };
	}

	static IllegalArgumentException unknown(String function) {
		return new IllegalArgumentException("Unknown FUNCTION: " + function);
	}

	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		try (FileReader in = new FileReader(args.length > 0 ? args[0] : "stubs/standin.properties")) {
			settings.load(in);
		}
		StandInServer server = new StandInServer(settings);
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		for (int i = 0; i < PORT_KEYS.length; i++)
			System.out.println(PORT_KEYS[i] + " " + server.port(i));
	}

	/** Opens the four ports; a port set to 0 takes a free one (see port). */
	public void start() throws IOException {
		for (int i = 0; i < PORT_KEYS.length; i++) {
			ServerSocket socket = new ServerSocket(Integer.parseInt(m_settings.getProperty(PORT_KEYS[i])), 50, InetAddress.getLoopbackAddress());
			m_sockets.add(socket);
			int service = i;
			new Thread(() -> accept(socket, service), PORT_KEYS[i]).start();
		}
	}

	public int port(int service) {
		return m_sockets.get(service).getLocalPort();
	}

	public void stop() {
		for (ServerSocket socket : m_sockets) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		m_broker.stopAll();
		m_store.close();
	}

	private void accept(ServerSocket server, int service) {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				new Thread(() -> answer(socket, service)).start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void answer(Socket socket, int service) {
		try (Socket s = socket) {
			String request = new String(Runable.readAll(s.getInputStream(), true), StandardCharsets.UTF_8);
			String reply;
			try {
				if (m_logging.contains(service))
					System.out.println("[" + PORT_KEYS[service] + " " + port(service) + "] " + request);
				Element api = Runable.parse(request);
				String function = Runable.text(api, "FUNCTION").trim();
				List<Element> parameters = Runable.children(api, "PARAMETER");
				if (function.equals("SocketLogSwitch")) {
					if (Boolean.parseBoolean(parameters.get(0).getTextContent().trim()))
						m_logging.add(service);
					else
						m_logging.remove(service);
					reply = "";
				} else {
					reply = m_services[service].call(function, parameters);
				}
				reply = "<RESULT>true</RESULT>\n" + reply;
			} catch (Exception e) {
				String message = e.getMessage() == null ? e.toString() : e.getMessage();
				reply = "<RESULT>false</RESULT>\n<ERROR>" + Runable.esc(message) + "</ERROR>";
			}
			OutputStream out = s.getOutputStream();
			out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<API>\n" + reply + "\n</API>\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			System.err.println(e);
		}
	}
}
