package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

/**
 * Substitui o serviço web de ativação de terminal (verificação da assinatura, como uma licença).
 * Escuta em 127.0.0.1 e recusa sempre, a consulta (GET) e o registro (POST), com HTTP 403 e a mensagem no
 * JSON que o cliente lê ({@code message}, {@code tagMessage}).
 * <p>Uso: {@code standin.ActivationService [porta]} (padrão 8092).</p>
 */
public final class ActivationService {
	public static void main(String[] as_args) throws IOException {
		final int ln_porta = as_args.length > 0 ? Integer.parseInt(as_args[0]) : 8092;
		final HttpServer lo_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ln_porta), 0);
		lo_server.createContext("/", ao_exchange -> {
			try (InputStream lo_in = ao_exchange.getRequestBody()) {
				lo_in.readAllBytes();
			}
			final JsonObject lo_json = new JsonObject();
			lo_json.addProperty("message", "Ativação recusada: assinatura não autorizada para este terminal.");
			lo_json.addProperty("tagMessage", "subscription_refused");
			final byte[] lh_body = lo_json.toString().getBytes(StandardCharsets.UTF_8);
			System.out.println(ao_exchange.getRequestMethod() + " " + ao_exchange.getRequestURI().getPath() + " -> 403 recusada");
			ao_exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ao_exchange.sendResponseHeaders(403, lh_body.length);
			try (OutputStream lo_out = ao_exchange.getResponseBody()) {
				lo_out.write(lh_body);
			}
		});
		lo_server.start();
		System.out.println("servico de ativacao (recusa sempre) em http://127.0.0.1:" + ln_porta + "/ativacao");
	}
}
