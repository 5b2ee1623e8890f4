package dalbetor.client.graphic;

import lib.comm.structure.VeSCommSocketConfiguration;
import lib.type.VeSInteger;

import dalbetor.client.VSPagueClientCommandLine;

/**
 * Argumentos de uma instância da V$PagueClient: a linha de comando, a porta de automação da instância e a
 * configuração da conexão com o servidor.
 */
public class VSPagueClientArguments {
	private final VSPagueClientCommandLine io_command_line;
	private final VeSInteger in_application_port;
	private final VeSCommSocketConfiguration io_configuration;

	/**
	 * No argument is checked here. The command line is used by every flag method and the
	 * configuration by XmlGet, so neither may be null.
	 */
	public VSPagueClientArguments(VSPagueClientCommandLine ao_command_line, VeSInteger an_application_port, VeSCommSocketConfiguration ao_configuration) {
		io_command_line = ao_command_line;
		in_application_port = an_application_port;
		io_configuration = ao_configuration;
	}

	public VSPagueClientCommandLine CommandLineGet() { return io_command_line; }

	/** Porta de automação desta instância, ou null quando não informada. */
	public VeSInteger ApplicationPortGet() { return in_application_port; }

	/** Configurações de comunicação com o servidor, em XML. */
	public String[] XmlGet() { return new String[] { io_configuration.XmlGet() }; }

	/**
	 * Sem janela, ícone nem menus: pedido na linha de comando, ou instância do driver, ou uma entre várias
	 * instâncias (lista ou intervalo de portas de automação).
	 */
	public boolean isBackground() {
		// The last check reads static state of VSPagueClient, so it gives the same result for
		// every instance in the process.
		return io_command_line.ArgumentExists(io_command_line.BackgroundArgumentGet())
				|| io_command_line.ArgumentExists(io_command_line.EstabelecimentoLojaTerminal())
				|| VSPagueClient.io_hmp_instance != null;
	}

	public boolean isAtivacaoSilenciosa() { return io_command_line.ArgumentExists(io_command_line.AtivacaoSilenciosaArgumentGet()); }

	public boolean isAtivacaoServer() { return io_command_line.ArgumentExists(io_command_line.AtivacaoServerArgumentGet()); }

	public boolean isAmbienteHomologacao() { return io_command_line.ArgumentExists(io_command_line.AmbienteHomologacaoArgumentGet()); }

	/**
	 * Each of these flags only tests whether its argument is present. Any value given with it is
	 * not read.
	 */
	public boolean ApplicationTraceEnable() { return io_command_line.ArgumentExists(io_command_line.ApplicationTraceArgumentGet()); }

	public boolean manterClientConectado() { return io_command_line.manterClientConectado(); }
}
