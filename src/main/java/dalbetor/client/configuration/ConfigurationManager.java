package dalbetor.client.configuration;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.Gson;

/**
 * Gerenciador da configuração remota: consulta o serviço por HTTP (GET na URL, com a identificação do
 * terminal como parâmetros) ao iniciar, quando pedido e a cada intervalo, e avisa os ouvintes quando a
 * configuração muda.
 * <p>Ajustes (propriedades do sistema): {@code dalbetor.configuracao.url} (URL usada por {@link #init()},
 * padrão {@code http://127.0.0.1:8091/configuracao}) e {@code dalbetor.configuracao.intervalo} (segundos, padrão 60).</p>
 */
public class ConfigurationManager implements ConfigurationInstance {
	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationManager.class);
	/**
	 * Read and written only under the class lock, in init and getInstance.
	 */
	private static ConfigurationManager INSTANCE;
	private final String is_url;
	private final List<Consumer<Configuration>> io_listeners = new CopyOnWriteArrayList<>();
	/**
	 * Volatile because getConfiguration reads it without the lock while the scheduler thread
	 * writes it.
	 */
	private volatile Configuration io_configuration;
	/**
	 * is_resposta is the last body accepted. is_parametros stays empty until configure is called.
	 */
	private String is_resposta, is_parametros = "";

	private ConfigurationManager(String as_url) {
		is_url = as_url;
	}

	public static void init() {
		init(System.getProperty("dalbetor.configuracao.url", "http://127.0.0.1:8091/configuracao"));
	}

	/** Cria o gerenciador (uma vez por processo), lê a configuração e agenda as releituras. */
	public static synchronized void init(String as_url) {
		// Later calls are ignored, even with a different URL.
		if (INSTANCE != null)
			return;
		INSTANCE = new ConfigurationManager(as_url);
		// The first read runs on the caller's thread and can block up to the 3 s connect and 10 s
		// read timeouts.
		INSTANCE.checkConfigurationNow();
		// Missing or unparsable values give 60. Values below 1, such as 0 or -5, become 1 second.
		final long ln_intervalo = Math.max(1L, Long.getLong("dalbetor.configuracao.intervalo", 60L));
		final ScheduledExecutorService lo_agenda = Executors.newSingleThreadScheduledExecutor(ao_runnable -> {
			final Thread lo_thread = new Thread(ao_runnable, "ConfigurationManager");
			// Daemon, so the scheduler never keeps the JVM alive.
			lo_thread.setDaemon(true);
			return lo_thread;
		});
		// The first rerun comes one interval after init. With a fixed delay, each check starts an
		// interval after the previous one ends, so checks never overlap.
		lo_agenda.scheduleWithFixedDelay(INSTANCE::checkConfigurationNow, ln_intervalo, ln_intervalo, TimeUnit.SECONDS);
	}

	/** O gerenciador, ou null sem configuração remota. */
	public static synchronized ConfigurationManager getInstance() {
		return INSTANCE;
	}

	/** Identificação do terminal enviada nas consultas. */
	public synchronized void configure(String as_identificador, String as_estabelecimento_loja, String as_terminal, String as_versao) {
		// Replaces any earlier identification and applies from the next check. Null values are
		// sent as empty parameters.
		is_parametros = "?identificador=" + Encode(as_identificador) + "&estabelecimento_loja=" + Encode(as_estabelecimento_loja)
				+ "&terminal=" + Encode(as_terminal) + "&versao=" + Encode(as_versao);
	}

	private static String Encode(String as_valor) {
		return as_valor == null ? "" : URLEncoder.encode(as_valor, StandardCharsets.UTF_8);
	}

	public void addUpdatedListener(Consumer<Configuration> ao_listener) {
		io_listeners.add(ao_listener);
	}

	@Override
	public Optional<Configuration> getConfiguration() {
		return Optional.ofNullable(io_configuration);
	}

	/** Consulta o serviço agora; em falha mantém a última configuração. */
	public synchronized void checkConfigurationNow() {
		HttpURLConnection lo_connection = null;
		try {
			// The query is appended by plain concatenation, so is_url must not already carry one.
			lo_connection = (HttpURLConnection) URI.create(is_url + is_parametros).toURL().openConnection();
			lo_connection.setConnectTimeout(3000);
			lo_connection.setReadTimeout(10000);
			if (lo_connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LOGGER.warn("configuracao remota: resposta {} de {}", lo_connection.getResponseCode(), is_url);
				return;
			}
			final String ls_resposta;
			try (InputStream lo_in = lo_connection.getInputStream()) {
				ls_resposta = new String(lo_in.readAllBytes(), StandardCharsets.UTF_8);
			}
			// An unchanged body is neither parsed nor announced, so listeners fire only on a
			// change.
			if (ls_resposta.equals(is_resposta))
				return;
			// Parsing comes before the fields are stored, so malformed JSON leaves the previous
			// configuration and body in place.
			final Configuration lo_configuration = new Gson().fromJson(ls_resposta, Configuration.class);
			is_resposta = ls_resposta;
			io_configuration = lo_configuration;
			LOGGER.info("configuracao remota atualizada: {}", ls_resposta);
			for (Consumer<Configuration> lo_listener : io_listeners)
				lo_listener.accept(lo_configuration);
		} catch (Exception ex) {
			// Any failure, including a timeout or bad JSON, is only logged.
			LOGGER.warn("configuracao remota indisponivel em {}: {}", is_url, ex.toString());
		} finally {
			if (lo_connection != null)
				lo_connection.disconnect();
		}
	}
}
