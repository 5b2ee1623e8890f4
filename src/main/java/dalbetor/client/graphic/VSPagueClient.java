/*
 * Builds and starts one or more platform-specific DalbeTorClient instances from command-line
 * arguments, optionally one per automation port. The constructor records shared static state
 * (application version, command line) and parses the automation port argument into the sorted map
 * io_hmp_instance when several ports or a range are given. AplicacaoInstanciar must be called
 * afterwards: it builds the socket configuration, if none is passed, via ArgumentsProcess. It then
 * creates the client through InstanceBySystemOperation, once per map key or once overall. main
 * picks the server interaction class and remote configuration mode before running that
 * constructor-then-instantiate sequence.
 */
package dalbetor.client.graphic;

import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import lib.VBIApplication;
import lib.VBIMain;
import lib.VeSUtil;
import lib.comm.VeSComm;
import lib.comm.structure.VeSCommSocketConfiguration;
import lib.type.VeSInteger;
import lib.xml.VBIXmlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.automation.VSPagueClientAutomationInteractionDriver;
import dalbetor.client.InstanceCallback;
import dalbetor.client.VSPagueClientCommandLine;
import dalbetor.client.VSPagueClientMain;
import dalbetor.client.configuration.ConfigurationManager;
import dalbetor.client.interaction.VSPagueClientToServerGenerateSimulatorFile;
import dalbetor.client.interaction.DalbeTorClientToServer;
import dalbetor.client.lib.comm.VSPagueClientCommAplicacaoComercial;

public class VSPagueClient {
	private static final Logger LOGGER = LoggerFactory.getLogger(VSPagueClient.class);
	private final String clientId;
	/**
	 * Nome do produto
	 */
	private static String APPLICATION_NAME;
	/**
	 * Mapa porta de automação -> instância, quando a configuração de execução pede mais de uma instância da V$PagueClient
	 */
	public static SortedMap<String, Object> io_hmp_instance;
	/**
	 * Versao do Client
	 */
	private static VBIApplication io_application = null;
	/**
	 * Argumentos de linha de comando
	 */
	private static VSPagueClientCommandLine io_command_line = null;
	/**
	 * Classe de interação do client com o servidor
	 */
	private final Class<? extends DalbeTorClientToServer> io_client_to_server;
	/** Utiliza configuração remota */
	private boolean remoteConfiguration;

	/**
	 * When clientId is null, an id is generated from the last 8 characters of a random UUID string
	 * (36 characters, substring from 28), giving "vspg-id-" plus 8 hex digits.
	 */
	public VSPagueClient (String clientId, String as_application_name, String[] as_arguments, VSPagueClientCommandLine ao_command_line, Class<? extends DalbeTorClientToServer> ao_client_to_server) throws Throwable {
	    if (clientId == null) {
	      this.clientId = "vspg-id-" + UUID.randomUUID().toString().substring(28);
    } else {
      this.clientId = clientId;
    }

		String ls_porta_automacao = null;

		// Only the first construction in the JVM creates the version object and stores the command
		// line; later constructions keep the earlier values and ignore their own name and command
		// line.
		if (io_application == null) {
			APPLICATION_NAME = as_application_name;
			io_application = DalbeTorClient.createVSPagueVersao(APPLICATION_NAME);
		}

		if (io_command_line == null) {
			io_command_line = ao_command_line;
		}

		io_client_to_server = ao_client_to_server;

		//Porta de automação por argumento...
		//...ou recupera no modelo de compatibilidade com a versão anterior
		if ((ls_porta_automacao  = ao_command_line.ValueGet(ao_command_line.MerchantApplicationPortArgumentGet())) != null
			|| (ls_porta_automacao = ArgumentoPortaAutomacaoRecebidoModeloAntigoGet(as_arguments)) != null) {
			PortaAutomacaoConsistir(ls_porta_automacao);
		}
	}

  /**
   * remoteConfiguration is assigned after the delegated constructor returns, so it is false during
   * that constructor; it is only read later by ArgumentsProcess.
   */
  public VSPagueClient(String clientId, String as_application_name, String[] as_arguments,
      VSPagueClientCommandLine ao_command_line,
      Class<? extends DalbeTorClientToServer> ao_client_to_server,
      boolean remoteConfiguration) throws Throwable {
    this(clientId, as_application_name, as_arguments, ao_command_line, ao_client_to_server);
    this.remoteConfiguration = remoteConfiguration;
  }

	@Deprecated
	private final String ArgumentoPortaAutomacaoRecebidoModeloAntigoGet(String[] as_arguments) {
		// Turns true as soon as any argument starts with "-", which ends the loop and makes the
		// method return null.
		boolean lb_hidden_format = false;
		for (int ln_1 = 0; ln_1 < as_arguments.length && !(lb_hidden_format = as_arguments[ln_1].startsWith("-")); ln_1++)
			continue;
		// For ["srv", "5000", "60906"] the first argument has no ":" or ";", so the third element
		// "60906" is returned, or null with fewer than 3 arguments. For ["srv:5000", "60906"] the
		// host carries a separator and there are 2 arguments, so the second element "60906" is
		// returned.
		return (!lb_hidden_format && as_arguments.length > 0) ? (!(as_arguments[0].contains(":") || as_arguments[0].contains(";")) || as_arguments.length < 2) ? (as_arguments.length >= 3) ? as_arguments[2] : null : as_arguments[1] : null;
	}

	private final void PortaAutomacaoConsistir(String as_porta_automacao) {
			String[] ls_portas = as_porta_automacao.split(",");
			//Mais de uma porta ou intervalo indica que deve haver várias instâncias da V$PagueClient.
			if (ls_portas.length > 1 || (ls_portas.length == 1 && ls_portas[0].contains("-"))) { // Se tem vírgula, há mais de uma...
				io_hmp_instance = new TreeMap<String, Object>();
			} else {
				return;
			}

			for (String ls_porta : ls_portas) {
				String[] ls_range;
				if (ls_porta.contains("-")) {
					// Only the first two pieces of a dash-split entry are used, so "1-2-3" is
					// treated as the range 1 to 2.
					ls_range = ls_porta.split("-");
					PortasIntervaloValidar(ls_range[0], ls_range[1]);
				} else
					PortasValidar(new String[] { ls_porta });
			}
	}
	
	public final DalbeTorClient AplicacaoInstanciar() throws Throwable {
		return AplicacaoInstanciar (null, null, null); }
	
	/**
	 * In multi-port mode every client is stored in io_hmp_instance and the method returns null;
	 * only single-port mode returns the created client.
	 */
	public final DalbeTorClient AplicacaoInstanciar(VeSComm ao_comm, VeSCommSocketConfiguration ao_configuration, InstanceCallback callback) throws Throwable {
		DalbeTorClient lo_client = null;
		if (io_hmp_instance != null) {
			for (int ln_indice = 0;ln_indice < io_hmp_instance.size();ln_indice++) {
				// Re-putting an existing key does not change the map size, so index-based
				// iteration over a fresh key array stays consistent while values are replaced.
				final VeSInteger ln_automacao_porta = new VeSInteger(io_hmp_instance.keySet().toArray()[ln_indice].toString());
				// Every instance shares the same configuration object when one is passed in,
				// otherwise each gets its own from ArgumentsProcess.
				final VSPagueClientArguments lo_argumento = new VSPagueClientArguments(io_command_line, ln_automacao_porta, ao_configuration != null ? ao_configuration : ArgumentsProcess());
				io_hmp_instance.put(ln_automacao_porta.toString(), InstanceBySystemOperation(io_application, lo_argumento, io_client_to_server, ao_comm, callback));
			}
			return lo_client;
		}
		
		// Without an explicit automation port argument the arguments carry a null port.
		lo_client = InstanceBySystemOperation(io_application, new VSPagueClientArguments(io_command_line, io_command_line.ArgumentPresent(io_command_line.MerchantApplicationPortArgumentGet()) ? new VeSInteger(io_command_line.ValueGet(io_command_line.MerchantApplicationPortArgumentGet())) : null, ao_configuration != null ? ao_configuration : ArgumentsProcess()), io_client_to_server, ao_comm, callback);
		
		return lo_client;
	}

	private final void PortasValidar(String[] as_portas) {
		for (String ls_porta : as_portas) {
			// Each port must be numeric and within 1024 to 65535. Otherwise a RuntimeException is
			// thrown, aborting construction.
			if (!VeSUtil.Decimal(ls_porta))
				throw new RuntimeException("Port (" + ls_porta + ") is not a number"); 
			else
			if (Integer.parseInt(ls_porta) < 1024 || Integer.parseInt(ls_porta) > 65535)
				throw new RuntimeException("Reserved port: " + ls_porta);
			else
			if (as_portas.length > 1) { //Intervalo: registra todas as portas do início ao fim
				for (int ln_1 = Integer.parseInt(as_portas[0]); ln_1 <= Integer.parseInt(as_portas[1]); ln_1++)
					io_hmp_instance.put(String.valueOf(ln_1), null);
			} else
			if (io_hmp_instance.containsKey(ls_porta))
				throw new RuntimeException("Duplicate port: " + ls_porta);
			else
				io_hmp_instance.put(ls_porta, null);
		}
	}

	private final void PortasIntervaloValidar(String as_porta_inicio, String as_porta_fim) {
		{ PortasValidar(new String[] {as_porta_inicio, as_porta_fim}); }
		// The order check runs after PortasValidar. For a reversed range the put loop adds nothing
		// and this exception is then raised.
		if (Integer.parseInt(as_porta_inicio) > Integer.parseInt(as_porta_fim))
			throw new RuntimeException("Initial port (" + as_porta_inicio + ") cannot be greater than the final port (" + as_porta_fim + ")");
	}
	
	/**
	 * Protected so a subclass can substitute its own per-OS client; each of these three factories
	 * passes the clientId through.
	 */
	protected DalbeTorClient SoWindows(VBIApplication ao_version, VSPagueClientArguments ao_aplicacao_argumentos, Class<? extends DalbeTorClientToServer> ac_client_to_server) throws Throwable { 
		return new VSPagueClientWindows(clientId, ao_version, ao_aplicacao_argumentos, ac_client_to_server); }
	
	protected DalbeTorClient SoLinux(VBIApplication ao_version, VSPagueClientArguments ao_aplicacao_argumentos, Class<? extends DalbeTorClientToServer> ac_client_to_server) throws Throwable { 
		return new VSPagueClientLinux(clientId, ao_version, ao_aplicacao_argumentos, ac_client_to_server); }

	protected DalbeTorClient SoMac(VBIApplication ao_version, VSPagueClientArguments ao_aplicacao_argumentos, Class<? extends DalbeTorClientToServer> ac_client_to_server) throws Throwable {
		return new VSPagueClientMac(clientId, ao_version, ao_aplicacao_argumentos, ac_client_to_server); }
	
	private final DalbeTorClient InstanceBySystemOperation(VBIApplication ao_version, VSPagueClientArguments ao_aplicacao_argumentos, Class<? extends DalbeTorClientToServer> ac_client_to_server, VeSComm ao_comm, InstanceCallback callback) throws Throwable {
		DalbeTorClient lo_client = null;
		// The OS is chosen by prefix of VBIMain.OS_NAME. Anything other than Windows, Linux or Mac
		// OS throws a checked Throwable, not a RuntimeException.
		if (VBIMain.OS_NAME.startsWith("Windows")) {
			lo_client = SoWindows(ao_version, ao_aplicacao_argumentos, ac_client_to_server);
		} else if (VBIMain.OS_NAME.startsWith("Linux")) {
			lo_client = SoLinux(ao_version, ao_aplicacao_argumentos, ac_client_to_server);
		} else if (VBIMain.OS_NAME.startsWith("Mac OS")) {
			lo_client = SoMac(ao_version, ao_aplicacao_argumentos, ac_client_to_server);
		} else {
			throw new Throwable("Sistema operacional \""+VBIMain.OS_NAME+" não reconhecido pelo "+APPLICATION_NAME);
		}
		
		// Without an external connection the client runs its own transaction manager. With one,
		// the client is unlocked, set to mode 3 and the global VISIBLE flag is cleared for all
		// clients. The connection is installed, and an automation driver wrapping that same
		// connection and the callback is attached to the client-to-server interaction.
		if (ao_comm == null) {
			lo_client.io_transaction_manager.Start();
		} else {
			lo_client.ApplicationUnlock();
			lo_client.in_mode = 3;
			DalbeTorClient.VISIBLE = false;
			lo_client.ConnectionMainSet(ao_comm);
			lo_client.io_transaction_manager.io_client_to_server.io_client_automation_interaction =
				new VSPagueClientAutomationInteractionDriver(lo_client.io_transaction_manager, new VSPagueClientCommAplicacaoComercial(lo_client.getClientId(), ao_comm), callback);
		}
		
		return lo_client;
	}

	@Override
	protected void finalize() throws Throwable {
		// Logs the client id when the object is collected, using getClientId so the generated id
		// appears too.
		LOGGER.info(String.format("%s: %s", getClientId(), "finalizado"));
		super.finalize();
	}

	private final VeSCommSocketConfiguration ArgumentsProcess() throws VBIXmlException {
		VeSCommSocketConfiguration lo_cfg_socket = new VeSCommSocketConfiguration();

		lo_cfg_socket.in_mode = new VeSInteger(0L);
		lo_cfg_socket.ib_secure_socket_layer = true; // Falamos para o obj. da camada de transporte que queremos o protocolo SSL
		lo_cfg_socket.in_reconnect_automatic_delay = 0L;
		lo_cfg_socket.in_connect_timeout = 3000;
		// With the 3000 ms connect timeout this gives 3000 * 2 + 1000 = 7000 ms.
		lo_cfg_socket.in_reconnect_wait_time = lo_cfg_socket.in_connect_timeout.intValue() * 2L + 1000L; // Espera o dobro do timeout de conexão + 1s
		if (io_command_line == null || !io_command_line.manterClientConectado()) {
			// The idle break time is set only when the command line does not ask to keep the
			// client connected.
			lo_cfg_socket.in_break_idle_time = 200;
		}
		lo_cfg_socket.ib_trace = io_command_line.ArgumentExists(io_command_line.ServerTraceArgumentGet());
		String ls_host = null, ls_port = null;
		if (io_command_line.ArgumentsGet().length > 0) {
			// In legacy mode the first positional argument is the host. The second becomes the
			// port only when the host has no ":"; otherwise the port stays null and the default
			// port applies below.
			if (io_command_line.LegadoManter()) {
				ls_host = io_command_line.ArgumentsGet()[0];
				if (io_command_line.ArgumentsGet().length >= 2) {
					ls_port = (io_command_line.ArgumentsGet()[0].contains(":")) ? null : io_command_line.ArgumentsGet()[1];
				}
			} else {
				ls_host = io_command_line.ValueGet(io_command_line.ServerHostArgumentGet());
				ls_port = io_command_line.ValueGet(io_command_line.ServerDefaultPortArgumentGet());
			}
		}
		// With remote configuration, host and port are left unset here instead of being filled
		// from arguments or defaults.
		if (!remoteConfiguration) {
		lo_cfg_socket.is_host = (ls_host == null) ? io_command_line.DefaultHostGet() : ls_host;
		lo_cfg_socket.in_port = (ls_port == null) ? io_command_line.DefaultPortGet() : new VeSInteger(ls_port);
		}

		return lo_cfg_socket;
	}
	
	public static void main(String[] as_arguments) {
		String ls_application_name = "V$PagueClient";
		
		try {
			final VSPagueClientCommandLine lo_command_line = new VSPagueClientCommandLine(as_arguments);
			Class<? extends DalbeTorClientToServer> lo_client_to_server = DalbeTorClientToServer.class;
			// Interação que gera arquivo de simulador: exige um argumento específico e o endereço local esperado
			int ln_1;
			// Scans for an argument whose hash code matches the constant. The simulator
			// interaction is chosen only when such an argument exists and the hash of the first 4
			// characters of the local address also matches.
			for (ln_1 = 0; ln_1 < as_arguments.length && as_arguments[ln_1].hashCode() != 1443245; ln_1++)
				continue;
			if (ln_1 < as_arguments.length
					&& VBIMain.HostSoftwareAddressGet("127.0.0.1").substring(0, 4).hashCode() == 1654485) {
				lo_client_to_server = VSPagueClientToServerGenerateSimulatorFile.class;
			}

			// The value "x" for the establishment/store/terminal argument switches to
			// VSPagueClientMain on the merchant port argument, or 60906 when it is absent, instead
			// of creating clients here.
			if (lo_command_line.ArgumentExists(lo_command_line.EstabelecimentoLojaTerminal()) 
				&& lo_command_line.ValueGet(lo_command_line.EstabelecimentoLojaTerminal()).equals("x")) {
				LOGGER.info("Driver com Instância Automática de V$PagueClient");
				new VSPagueClientMain(lo_command_line, (lo_command_line.ArgumentExists(lo_command_line.MerchantApplicationPortArgumentGet())) 
						? Integer.valueOf(lo_command_line.ValueGet(lo_command_line.MerchantApplicationPortArgumentGet())) : 60906).Start();
			} else {
			    // remoteConfig initialises ConfigurationManager with no URL, remoteConfigDev with
			    // the URL given on the command line; either one means ArgumentsProcess leaves host
			    // and port unset.
			    boolean remoteConfiguration = true;
			    if (lo_command_line.ArgumentExists(lo_command_line.remoteConfig())) {
          ConfigurationManager.init();
			      LOGGER.info("configuracao remota habilitada");
			    } else if (lo_command_line.ArgumentExists(lo_command_line.remoteConfigDev())) {
			      String remoteConfigUrl = lo_command_line.ValueGet(lo_command_line.remoteConfigDev());
			      ConfigurationManager.init(remoteConfigUrl);
            LOGGER.info("configuracao remota habilitada em modo dev {}", remoteConfigUrl);
			    } else {
			      remoteConfiguration = false;
			    }
			    VSPagueClient lo_client = new VSPagueClient(null, ls_application_name, as_arguments, lo_command_line, lo_client_to_server, remoteConfiguration);
				lo_client.AplicacaoInstanciar();
			}
		} catch(Throwable ex) {
			// Every failure, including invalid or duplicate ports and an unknown OS, is logged and
			// handed to VBIMain.ApplicationExecutionError instead of propagating out of main.
			LOGGER.error(ls_application_name, ex);
			VBIMain.ApplicationExecutionError(ls_application_name, ex);
		}
	}

  public String getClientId() {
    return clientId;
  }
}
