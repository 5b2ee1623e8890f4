package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

/**
 * Substitui o serviço de configuração remota. Escuta em 127.0.0.1 e responde a GET /configuracao com o
 * JSON lido, a cada pedido, de um arquivo local de propriedades ({@code tef.endpoint}, {@code tef.port},
 * {@code tef.self_signed}); editar o arquivo muda a configuração servida.
 * <p>Uso: {@code standin.RemoteConfigurationService [porta] [arquivo]} (padrão 8091 e
 * {@code stubs/resources/configuracao-remota.properties}).</p>
 */
public final class RemoteConfigurationService {
	public static void main(String[] as_args) throws IOException {
		final int ln_porta = as_args.length > 0 ? Integer.parseInt(as_args[0]) : 8091;
		final Path lo_arquivo = Paths.get(as_args.length > 1 ? as_args[1] : "stubs/resources/configuracao-remota.properties");
		final HttpServer lo_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ln_porta), 0);
		lo_server.createContext("/configuracao", ao_exchange -> {
			try (InputStream lo_in = ao_exchange.getRequestBody()) {
				lo_in.readAllBytes();
			}
			final JsonObject lo_json = new JsonObject();
			int ln_status = 200;
			try (Reader lo_reader = Files.newBufferedReader(lo_arquivo, StandardCharsets.UTF_8)) {
				final Properties lo_propriedades = new Properties();
				lo_propriedades.load(lo_reader);
				final String ls_host = lo_propriedades.getProperty("tef.endpoint"), ls_porta = lo_propriedades.getProperty("tef.port"),
						ls_self_signed = lo_propriedades.getProperty("tef.self_signed");
				if (ls_host != null)
					lo_json.addProperty("tefEndpoint", ls_host.trim());
				if (ls_porta != null)
					lo_json.addProperty("tefPort", Integer.valueOf(ls_porta.trim()));
				if (ls_self_signed != null)
					lo_json.addProperty("tefSelfSigned", Boolean.valueOf(ls_self_signed.trim()));
			} catch (IOException | RuntimeException ex) {
				ln_status = 500;
				lo_json.addProperty("erro", "arquivo de configuracao invalido: " + ex);
			}
			final byte[] lh_body = lo_json.toString().getBytes(StandardCharsets.UTF_8);
			System.out.println("GET " + ao_exchange.getRequestURI() + " -> " + ln_status + " " + lo_json);
			ao_exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ao_exchange.sendResponseHeaders(ln_status, lh_body.length);
			try (OutputStream lo_out = ao_exchange.getResponseBody()) {
				lo_out.write(lh_body);
			}
		});
		lo_server.start();
		System.out.println("servico de configuracao remota em http://127.0.0.1:" + ln_porta + "/configuracao, arquivo " + lo_arquivo.toAbsolutePath());
	}
}
