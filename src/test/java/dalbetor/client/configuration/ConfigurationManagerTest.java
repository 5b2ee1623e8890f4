package dalbetor.client.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dalbetor.common.comm.VeSCommClient;
import lib.comm.structure.VeSCommSocketConfiguration;
import lib.type.VeSInteger;
import standin.RemoteConfigurationService;

class ConfigurationManagerTest {

	@Test
	void theServerAddressFollowsAChangeOfTheRemoteConfiguration(@TempDir Path ao_dir) throws Exception {
		int ln_porta;
		try (ServerSocket lo_socket = new ServerSocket(0)) {
			ln_porta = lo_socket.getLocalPort();
		}
		Path lo_arquivo = Files.writeString(ao_dir.resolve("configuracao.properties"), "tef.endpoint=127.0.0.1\ntef.port=61960\ntef.self_signed=true\n");
		RemoteConfigurationService.main(new String[] { String.valueOf(ln_porta), lo_arquivo.toString() });
		System.setProperty("dalbetor.configuracao.intervalo", "1");
		ConfigurationManager.init("http://127.0.0.1:" + ln_porta + "/configuracao");

		VeSCommSocketConfiguration lo_socket = new VeSCommSocketConfiguration();
		lo_socket.is_host = "127.0.0.1";
		// The client starts on port 61950, so reading 61960 proves the remote configuration
		// replaced it.
		lo_socket.in_port = new VeSInteger(61950);
		VeSCommClient lo_servidor = new VeSCommClient("teste", new String[] { lo_socket.XmlGet() });
		// como o DalbeTorClient liga a configuração remota ao enlace com o servidor
		Consumer<Configuration> lo_ligar = ao_cfg -> lo_servidor.configureHostServer(ao_cfg.getTefEndpoint().orElse(null), ao_cfg.getTefPort().orElse(null),
				ao_cfg.isTefSelfSigned().orElse(null));
		ConfigurationManager.getInstance().addUpdatedListener(lo_ligar);
		// The listener is registered first, then the current configuration is applied by hand, so
		// the first assertion needs no poll.
		ConfigurationManager.getInstance().getConfiguration().ifPresent(lo_ligar);
		assertEquals("127.0.0.1:61960", lo_servidor.is_address);

		Files.writeString(lo_arquivo, "tef.endpoint=127.0.0.1\ntef.port=61970\ntef.self_signed=true\n");
		// Polls up to 100 times at 100 ms, stopping as soon as the listener has applied the new
		// port.
		for (int ln_1 = 0; ln_1 < 100 && !"127.0.0.1:61970".equals(lo_servidor.is_address); ln_1++)
			Thread.sleep(100);
		assertEquals("127.0.0.1:61970", lo_servidor.is_address);
	}
}
