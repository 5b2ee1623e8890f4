/*
 * Stands in for the payment server that the client talks to through
 * dalbetor.common.comm.VeSCommClient (the server itself cannot be had). It listens on 127.0.0.1,
 * reads each request (a VeSCommServiceExecuting, framed as a 4-byte big-endian length and the
 * Java-serialised object), computes the reply from the request and its settings file, and writes
 * it back as a VeSCommServiceExecuted on the same connection.
 *
 * Run: java standin.PaymentServerStandIn <port> <settings file>
 * Settings (Java properties; see stubs/resources/payment-server-standin.properties):
 *   tls                      true (default) runs TLS with the key store below
 *   keystore, keystore_senha PKCS12 key store; when the file is missing a self-signed one for
 *                            127.0.0.1/localhost is made with the JDK's keytool
 *   configuracao             data file of the configuration handed out (ConfiguracaoArquivo)
 *   versao_aplicacao         the server's version told on activation
 *   terminal.N.computador, .endereco, .porta, .cnpj_cpf   how terminal N is recognised (empty = any)
 *   terminal.N.estabelecimento, .loja, .terminal           what IDENTIFY answers for it
 *   terminal.N.chave_s, .chave_n, .chave_n_j, .chave_a     its working keys (hex)
 *   terminal.N.ativo         false deactivates it
 *   valor_maximo             amount above which a transaction is declined
 *   cartao.N.prefixo, .limite  cards starting with the prefix are declined above the limit (0: always)
 *   operador.N.usuario, .senha, .estabelecimento, .tipo   operators (authentication, password change)
 *   os.N.numero, .terminal, .rede, .ocorrencia, .tecnico, .eps   service orders (closed by network maintenance)
 *   pendente.N.terminal, .tipo, .rede, .valor, .cartao   approved transactions pending when it starts (ServidorAdministracao)
 *   promocao.N.nome, .quantidade, .prefixo   card promotions (consult and redeem, ServidorManutencao)
 *   financiado.taxa, portador.N.prefixo, .cep, .numero   financed plan rate, card holders' addresses (ServidorCartao)
 *   telefone.N.operadora, .ddd, .valores, .valor_minimo, .valor_maximo   phone top-up operators (ServidorFidelidade)
 *   fidelidade.pontos_por_real, .produto.N, .conta.N   the loyalty program's points, products and accounts (ServidorFidelidade)
 *   digital_timeout, digital_pagamento_segundos, digital_saldo   QR code payments: time to pay, the payer's delay and wallet (ServidorDigital)
 *   atualizacao_arquivo      file handed out in chunks on UPDATE to a client older than versao_aplicacao
 *                            (none: update not enabled); such a client gets its ACTIVE reply with
 *                            another serialVersionUID, which it cannot read, and so asks for UPDATE
 *   log_pasta                folder where the log files asked of the clients are written
 * Services answered: IDENTIFY; ACTIVE (whether the terminal is active, the server's version and,
 * unless the client holds the current version, the configuration of the data file for the
 * terminal); CONFIGURA_TRANSACAO (the networks and bit maps for the transaction, with the working
 * keys); TRANSACTION (leg 1 approved or declined by the rules above, numbered, with receipts built
 * from the transaction, recorded as pending; leg 2 and leg 3 confirm or undo the record; no reply
 * to them); the client's timeout handling (undoes the record); AUTHENTICATION and PASSWORD_CHANGE
 * (operators); TRANSACTION_CONSULT and CONSULT_PENDING_UPDATE (browse and settle the pending
 * records of the terminal); CONSULTAR_OS; UPDATE; LOG_GET (each chunk received is stored and the
 * next one asked for; a copy whose MD5 fails is renamed .md5_invalido). Any other service is
 * answered with a DalbeTorServerException.
 * Pushes to the clients connected: ACTIVE with no result (the client asks for its parameters
 * again) when the settings or data file change or on the command "ativar" typed on standard
 * input; LOG_GET on the command "log <part of the file name> [file name]".
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import lib.comm.structure.VeSCommServiceExecuted;
import lib.comm.structure.VeSCommServiceExecuting;
import lib.type.VBIDatetime;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.version.VBIVersion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.comm.VeSCommClient;
import dalbetor.exception.DalbeTorServerException;
import dalbetor.structure.DalbeTorActivate;
import dalbetor.structure.DalbeTorAuthenticate;
import dalbetor.structure.DalbeTorOSConsult;
import dalbetor.structure.DalbeTorParametroInfo;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorTransacaoKeyword;
import dalbetor.structure.DalbeTorTransactionConsult;
import dalbetor.structure.DalbeTorUpdate;
import dalbetor.structure.VSPagueFileLogGet;

public class PaymentServerStandIn {

	private static final Logger LOGGER = LoggerFactory.getLogger(PaymentServerStandIn.class);

	private static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter("maxdepth=100;maxarray=" + VeSCommClient.FRAME_LENGTH_MAXIMUM + ";maxbytes=" + VeSCommClient.FRAME_LENGTH_MAXIMUM);

	private final Properties io_settings;
	private final List<Terminal> io_lst_terminal = new CopyOnWriteArrayList<Terminal>();
	private final Configuracao io_configuracao;
	private static final int UPDATE_PARTE = 65536;
	/** Log files being received, by the path of their copy: the position asked for next. */
	private final Map<String, Integer> io_hmp_log = new ConcurrentHashMap<String, Integer>();
	private final Set<Conexao> io_st_conexao = ConcurrentHashMap.newKeySet();
	/** Transactions answered, by the server's sequence number (in_sequencial). */
	private final Map<Long, Registro> io_hmp_registro = new ConcurrentHashMap<Long, Registro>();
	private final AtomicLong in_sequencial = new AtomicLong(System.currentTimeMillis() / 1000 % 100000000L);
	private final AtomicLong in_nsu = new AtomicLong(0);

	/** A transaction of the records, as answered, and where it stands. */
	static final class Registro {
		final String is_terminal;
		final DalbeTorTransacao io_transacao;
		volatile String is_estado = "PENDENTE";

		Registro(String as_terminal, DalbeTorTransacao ao_transacao) {
			is_terminal = as_terminal;
			io_transacao = ao_transacao;
		}
	}

	/** A terminal of the settings: how it is recognised and what it is told. */
	static final class Terminal {
		String is_computador, is_endereco, is_porta, is_cnpj_cpf;
		String is_estabelecimento, is_loja, is_terminal;
		String is_chave_s, is_chave_n, is_chave_n_j, is_chave_a;
		boolean ib_ativo;

		/** as_identify: computer name, its addresses joined by "-", automation port, optional CNPJ/CPF. */
		boolean Matches(String[] as_identify) {
			return Same(is_computador, Item(as_identify, 0)) && (Empty(is_endereco) || Item(as_identify, 1) != null && Item(as_identify, 1).toUpperCase().contains(is_endereco.toUpperCase()))
					&& Same(is_porta, Item(as_identify, 2)) && Same(is_cnpj_cpf, Item(as_identify, 3));
		}

		private static boolean Same(String as_setting, String as_value) {
			return Empty(as_setting) || as_setting.equalsIgnoreCase(as_value);
		}
	}

	/** A client connection: replies and pushes go out on it one at a time. */
	static final class Conexao {
		final DataOutputStream io_output;
		volatile String[] is_identifier;

		Conexao(DataOutputStream ao_output) {
			io_output = ao_output;
		}

		void Enviar(VeSCommServiceExecuted ao_executed) throws IOException {
			Enviar(ao_executed, false);
		}

		/** ab_outra_versao: the reply goes with another serialVersionUID, as from a server built on newer classes. */
		synchronized void Enviar(VeSCommServiceExecuted ao_executed, boolean ab_outra_versao) throws IOException {
			ByteArrayOutputStream lo_bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream lo_object_output = new ObjectOutputStream(lo_bytes)) {
				lo_object_output.writeObject(ao_executed);
			}
			byte[] lh_objeto = lo_bytes.toByteArray();
			if (ab_outra_versao) {
				String ls_bytes = new String(lh_objeto, StandardCharsets.ISO_8859_1);
				int ln_posicao = ls_bytes.indexOf(VeSCommServiceExecuted.class.getName()) + VeSCommServiceExecuted.class.getName().length();
				for (int ln_1 = 0; ln_1 < 8; ln_1++)
					lh_objeto[ln_posicao + ln_1] ^= 0x5A;
			}
			io_output.writeInt(lh_objeto.length);
			io_output.write(lh_objeto);
			io_output.flush();
		}
	}

	public PaymentServerStandIn(Properties ao_settings) {
		io_settings = ao_settings;
		TerminaisCarregar();
		ServidorAdministracao.PendentesCarregar(ao_settings, io_hmp_registro, in_sequencial, in_nsu);
		io_configuracao = new Configuracao(new File(Setting("configuracao") != null ? Setting("configuracao") : "stubs/resources/payment-server-configuracao.xml"));
	}

	private void TerminaisCarregar() {
		List<Terminal> lo_lst_terminal = new ArrayList<Terminal>();
		for (int ln_1 = 1; io_settings.getProperty("terminal." + ln_1 + ".terminal") != null; ln_1++) {
			String ls_prefix = "terminal." + ln_1 + ".";
			Terminal lo_terminal = new Terminal();
			lo_terminal.is_computador = Setting(ls_prefix + "computador");
			lo_terminal.is_endereco = Setting(ls_prefix + "endereco");
			lo_terminal.is_porta = Setting(ls_prefix + "porta");
			lo_terminal.is_cnpj_cpf = Setting(ls_prefix + "cnpj_cpf");
			lo_terminal.is_estabelecimento = Setting(ls_prefix + "estabelecimento");
			lo_terminal.is_loja = Setting(ls_prefix + "loja");
			lo_terminal.is_terminal = Setting(ls_prefix + "terminal");
			lo_terminal.is_chave_s = Setting(ls_prefix + "chave_s");
			lo_terminal.is_chave_n = Setting(ls_prefix + "chave_n");
			lo_terminal.is_chave_n_j = Setting(ls_prefix + "chave_n_j");
			lo_terminal.is_chave_a = Setting(ls_prefix + "chave_a");
			lo_terminal.ib_ativo = !"false".equalsIgnoreCase(Setting(ls_prefix + "ativo"));
			lo_lst_terminal.add(lo_terminal);
		}
		io_lst_terminal.clear();
		io_lst_terminal.addAll(lo_lst_terminal);
	}

	public static void main(String[] as_arguments) throws Exception {
		if (as_arguments.length < 2) {
			System.err.println("Uso: java standin.PaymentServerStandIn <porta> <arquivo de configuração>");
			System.exit(2);
		}
		Properties lo_settings = new Properties();
		try (Reader lo_reader = new InputStreamReader(new FileInputStream(as_arguments[1]), StandardCharsets.UTF_8)) {
			lo_settings.load(lo_reader);
		}
		PaymentServerStandIn lo_server = new PaymentServerStandIn(lo_settings);
		lo_server.Vigiar(new File(as_arguments[1]));
		lo_server.ComandosLer();
		lo_server.Listen(Integer.parseInt(as_arguments[0]));
	}

	private String Setting(String as_key) {
		String ls_value = io_settings.getProperty(as_key);
		return ls_value == null || ls_value.trim().isEmpty() ? null : ls_value.trim();
	}

	private static boolean Empty(String as_value) {
		return as_value == null || as_value.isEmpty();
	}

	private static String Item(String[] as_array, int an_index) {
		return as_array != null && an_index < as_array.length ? as_array[an_index] : null;
	}

	/** Accepts clients on 127.0.0.1:an_port until the process ends. */
	public void Listen(int an_port) throws Exception {
		boolean lb_tls = !"false".equalsIgnoreCase(Setting("tls"));
		ServerSocket lo_server = lb_tls ? SslContextGet(an_port).getServerSocketFactory().createServerSocket() : new ServerSocket();
		lo_server.setReuseAddress(true);
		lo_server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), an_port));
		LOGGER.info("Servidor substituto escutando em 127.0.0.1:{} ({}, {} terminais)", an_port, lb_tls ? "TLS" : "sem TLS", io_lst_terminal.size());
		while (true) {
			final Socket lo_socket = lo_server.accept();
			Thread lo_thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Serve(lo_socket);
				}
			}, "PaymentServerStandIn-" + lo_socket.getRemoteSocketAddress());
			lo_thread.setDaemon(true);
			lo_thread.start();
		}
	}

	private SSLContext SslContextGet(int an_port) throws Exception {
		String ls_password = Setting("keystore_senha") != null ? Setting("keystore_senha") : "standin";
		File lo_file = new File(Setting("keystore") != null ? Setting("keystore") : new File(System.getProperty("java.io.tmpdir"), "payment-server-standin-" + an_port + ".p12").getPath());
		if (!lo_file.exists()) {
			Process lo_process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", lo_file.getPath(), "-storepass", ls_password, "-keypass", ls_password).inheritIO().start();
			if (lo_process.waitFor() != 0)
				throw new IOException("keytool não gerou o certificado " + lo_file);
			LOGGER.info("Certificado autoassinado gerado em {}", lo_file);
		}
		KeyStore lo_keystore = KeyStore.getInstance("PKCS12");
		try (FileInputStream lo_input = new FileInputStream(lo_file)) {
			lo_keystore.load(lo_input, ls_password.toCharArray());
		}
		KeyManagerFactory lo_factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		lo_factory.init(lo_keystore, ls_password.toCharArray());
		SSLContext lo_context = SSLContext.getInstance("TLS");
		lo_context.init(lo_factory.getKeyManagers(), null, null);
		return lo_context;
	}

	/** Reads the requests of one connection and answers each, until the client closes it. */
	void Serve(Socket ao_socket) {
		String ls_peer = String.valueOf(ao_socket.getRemoteSocketAddress());
		LOGGER.info("{}: conectado", ls_peer);
		Conexao lo_conexao = null;
		try (Socket lo_socket = ao_socket) {
			DataInputStream lo_input = new DataInputStream(new BufferedInputStream(lo_socket.getInputStream()));
			lo_conexao = new Conexao(new DataOutputStream(lo_socket.getOutputStream()));
			io_st_conexao.add(lo_conexao);
			while (true) {
				int ln_length;
				try {
					ln_length = lo_input.readInt();
				} catch (EOFException ex) {
					break;
				}
				if (ln_length < 0 || ln_length > VeSCommClient.FRAME_LENGTH_MAXIMUM)
					throw new IOException("Pacote com tamanho inválido: " + ln_length);
				byte[] lh_object = new byte[ln_length];
				lo_input.readFully(lh_object);
				Object lo_request;
				try (ObjectInputStream lo_object_input = new ObjectInputStream(new ByteArrayInputStream(lh_object))) {
					lo_object_input.setObjectInputFilter(FILTER);
					lo_request = lo_object_input.readObject();
				} catch (ClassNotFoundException | IOException ex) {
					LOGGER.error("{}: pedido ilegível: {}", ls_peer, VeSException.MessageGet(ex));
					continue;
				}
				if (!(lo_request instanceof VeSCommServiceExecuting) || ((VeSCommServiceExecuting) lo_request).io_service == null) {
					LOGGER.error("{}: pedido sem serviço: {}", ls_peer, lo_request);
					continue;
				}
				lo_conexao.is_identifier = ((VeSCommServiceExecuting) lo_request).is_identifier;
				VeSCommServiceExecuted lo_reply = Execute((VeSCommServiceExecuting) lo_request, lo_conexao);
				if (lo_reply != null)
					lo_conexao.Enviar(lo_reply);
			}
		} catch (IOException ex) {
			LOGGER.warn("{}: {}", ls_peer, VeSException.MessageGet(ex));
		}
		if (lo_conexao != null)
			io_st_conexao.remove(lo_conexao);
		LOGGER.info("{}: desconectado", ls_peer);
	}

	/** The reply to one request, or null for a request that has none. */
	VeSCommServiceExecuted Execute(VeSCommServiceExecuting ao_request, Conexao ao_conexao) {
		String ls_service = ao_request.io_service.is_service;
		LOGGER.info("{} pede {}", ao_request.is_identifier == null ? null : String.join(",", ao_request.is_identifier), ls_service);
		try {
			if (DalbeTorClientUtil.SERVICO_NOME_IDENTIFY.equals(ls_service))
				return new VeSCommServiceExecuted(ao_request.io_service, Identify((String[]) ao_request.io_executing), null);
			if (DalbeTorClientUtil.DALBETOR_TRANSACAO.equals(ls_service) && ServidorDigital.Consultar((String) ao_request.io_executing, ao_conexao, io_settings))
				return null;
			if (DalbeTorClientUtil.DALBETOR_TRANSACAO.equals(ls_service)) {
				String ls_reply = Transaction(new DalbeTorTransacaoKeyword((String) ao_request.io_executing).toTransaction());
				return ls_reply == null ? null : new VeSCommServiceExecuted(ao_request.io_service, ls_reply, null);
			}
			if (DalbeTorClientUtil.VSPAGUE_TRATAMENTO_TIMEOUT_CLIENT.equals(ls_service)) {
				TimeoutUndo(new DalbeTorTransacaoKeyword((String) ao_request.io_executing).toTransaction());
				return null;
			}
			if (DalbeTorClientUtil.SERVICO_NOME_TRANSACTION_CONSULT.equals(ls_service))
				return new VeSCommServiceExecuted(ao_request.io_service, PendingConsult((DalbeTorTransactionConsult) ao_request.io_executing), null);
			if (DalbeTorClientUtil.SERVICO_NOME_PENDENTE_UPDATE.equals(ls_service))
				return new VeSCommServiceExecuted(ao_request.io_service, PendingUpdate((DalbeTorTransactionConsult) ((Object[]) ao_request.io_executing)[0]), null);
			if (DalbeTorClientUtil.SERVICO_NOME_SENHA_ALTERAR.equals(ls_service))
				return new VeSCommServiceExecuted(ao_request.io_service, PasswordChange((List<?>) ao_request.io_executing), null);
			if (DalbeTorClientUtil.SERVICO_NOME_ATIVAR.equals(ls_service)) {
				VeSCommServiceExecuted lo_reply = new VeSCommServiceExecuted(ao_request.io_service, Activate((DalbeTorParametroInfo) ao_request.io_executing), null);
				if (!VersaoNova(((DalbeTorParametroInfo) ao_request.io_executing).is_client_version))
					return lo_reply;
				LOGGER.info("versão {} do cliente recusada: a resposta vai na versão serial de {}, com atualização disponível", ((DalbeTorParametroInfo) ao_request.io_executing).is_client_version, Setting("versao_aplicacao"));
				ao_conexao.Enviar(lo_reply, true);
				return null;
			}
			if (DalbeTorClientUtil.VSPAGUE_CONFIGURA_TRANSACAO.equals(ls_service)) {
				DalbeTorTransacao lo_transacao = new DalbeTorTransacaoKeyword((String) ao_request.io_executing).toTransaction();
				return new VeSCommServiceExecuted(ao_request.io_service, io_configuracao.TransacaoGet(TerminalAtivoGet(lo_transacao), lo_transacao), null);
			}
			if (DalbeTorClientUtil.SERVICO_NOME_AUTENTICAR.equals(ls_service))
				return new VeSCommServiceExecuted(ao_request.io_service, Authenticate((DalbeTorAuthenticate) ao_request.io_executing), null);
			if (DalbeTorClientUtil.SERVICO_NOME_OSCONSULT.equals(ls_service))
				return new VeSCommServiceExecuted(ao_request.io_service, ServiceOrderConsult((DalbeTorOSConsult) ao_request.io_executing), null);
			if (DalbeTorClientUtil.SERVICO_NOME_ATUALIZAR.equals(ls_service))
				return new VeSCommServiceExecuted(ao_request.io_service, Update((DalbeTorUpdate) ao_request.io_executing), null);
			if (DalbeTorClientUtil.SERVICO_NOME_LOG_GET.equals(ls_service)) {
				LogReceive((VSPagueFileLogGet) ao_request.io_executing, ao_conexao);
				return null;
			}
			throw new DalbeTorServerException("Serviço não atendido pelo servidor substituto: " + ls_service);
		} catch (Exception ex) {
			LOGGER.warn("{}: {}", ls_service, VeSException.MessageGet(ex));
			// A reply whose result is null reaches the client as a bare signal, so an error goes with a result.
			return new VeSCommServiceExecuted(ao_request.io_service, Boolean.FALSE, ex instanceof DalbeTorServerException ? (DalbeTorServerException) ex : new DalbeTorServerException("Pedido inválido para " + ls_service + ": " + VeSException.MessageGet(ex), ex));
		}
	}

	/**
	 * ACTIVE: whether the terminal is active, the server's version and, unless the client already
	 * holds the current version, the whole configuration of the data file for the terminal.
	 */
	private Serializable Activate(DalbeTorParametroInfo ao_info) throws Exception {
		String[] ls_identify = {ao_info.is_computador_nome, ao_info.is_computador_endereco == null ? null : String.join("-", ao_info.is_computador_endereco), ao_info.in_computador_porta == null ? null : ao_info.in_computador_porta.toString(), ao_info.is_cnpj_cpf};
		Terminal lo_terminal = null;
		for (Terminal lo_item : io_lst_terminal)
			if (lo_terminal == null && lo_item.Matches(ls_identify))
				lo_terminal = lo_item;
		if (lo_terminal == null)
			throw new DalbeTorServerException("Terminal desconhecido (" + Arrays.toString(ls_identify) + "). Registre-o no servidor primeiro.");
		String ls_versao = io_configuracao.VersaoGet(lo_terminal);
		boolean lb_atual = ls_versao.equals(ao_info.is_parametro_versao);
		LOGGER.info("{}/{}/{} ativo {}, versão do cliente {}, do servidor {}: {}", lo_terminal.is_estabelecimento, lo_terminal.is_loja, lo_terminal.is_terminal, lo_terminal.ib_ativo, ao_info.is_parametro_versao, ls_versao, lb_atual ? "atualizado" : "configuração enviada");
		return new DalbeTorActivate(lb_atual ? null : io_configuracao.TerminalGet(lo_terminal, ao_info.getLayout()), lo_terminal.ib_ativo, Setting("versao_aplicacao"));
	}

	/** The terminal of the transaction, when the settings have it and it is active. */
	private Terminal TerminalAtivoGet(DalbeTorTransacao ao_transacao) throws DalbeTorServerException {
		Terminal lo_terminal = TerminalGet(ao_transacao);
		if (lo_terminal == null || !lo_terminal.ib_ativo)
			throw new DalbeTorServerException("Terminal " + TerminalKey(ao_transacao) + (lo_terminal == null ? " não cadastrado" : " desativado") + " no servidor", 20019);
		return lo_terminal;
	}

	/** AUTHENTICATION: the user, password, type and establishment match an operator of the settings. */
	private Serializable Authenticate(DalbeTorAuthenticate ao_authenticate) {
		for (int ln_1 = 1; Setting("operador." + ln_1 + ".usuario") != null; ln_1++) {
			String ls_prefix = "operador." + ln_1 + ".";
			if (Setting(ls_prefix + "usuario").equals(ao_authenticate.UsuarioGet()) && (Setting(ls_prefix + "estabelecimento") == null || Setting(ls_prefix + "estabelecimento").equals(ao_authenticate.EstabelecimentoGet()))) {
				String ls_tipo = Setting(ls_prefix + "tipo") != null ? Setting(ls_prefix + "tipo") : DalbeTorClientUtil.USUARIO_LOJISTA;
				boolean lb_ok = ls_tipo.equalsIgnoreCase(ao_authenticate.UsuarioTipoGet()) && Setting(ls_prefix + "senha") != null && Setting(ls_prefix + "senha").equals(ao_authenticate.SenhaGet());
				LOGGER.info("autenticação de {} ({}) no terminal {}/{}/{}: {}", ao_authenticate.UsuarioGet(), ao_authenticate.UsuarioTipoGet(), ao_authenticate.EstabelecimentoGet(), ao_authenticate.LojaGet(), ao_authenticate.TerminalGet(), lb_ok ? "aceita" : "recusada");
				return lb_ok;
			}
		}
		LOGGER.info("autenticação de {}: usuário desconhecido", ao_authenticate.UsuarioGet());
		return Boolean.FALSE;
	}

	/**
	 * CONSULTAR_OS: the service order of the settings (os.N.*) for the terminal and network asked,
	 * or the one whose number is among the sequence numbers asked; none: an empty consult.
	 */
	private Serializable ServiceOrderConsult(DalbeTorOSConsult ao_consult) throws Exception {
		String ls_terminal = ConfiguracaoArquivo.CampoLer(ao_consult, "is_estabelecimento") + "/" + ConfiguracaoArquivo.CampoLer(ao_consult, "is_loja") + "/" + ConfiguracaoArquivo.CampoLer(ao_consult, "is_terminal");
		String ls_rede = (String) ConfiguracaoArquivo.CampoLer(ao_consult, "is_rede");
		List<String> lo_numeros = new ArrayList<String>();
		for (VeSInteger ln_sequencial : ao_consult.getSequencial() == null ? new VeSInteger[0] : ao_consult.getSequencial())
			lo_numeros.add(ln_sequencial.toString());
		for (int ln_1 = 1; Setting("os." + ln_1 + ".numero") != null; ln_1++) {
			String ls_prefix = "os." + ln_1 + ".";
			if ((ao_consult.getSequencial() != null ? lo_numeros.contains(Setting(ls_prefix + "numero"))
					: ls_terminal.equals(Setting(ls_prefix + "terminal")) && (Setting(ls_prefix + "rede") == null || Setting(ls_prefix + "rede").equals(ls_rede))) && !ServidorManutencao.Baixada(io_hmp_registro, Setting(ls_prefix + "numero"))) {
				String[] ls_terminal_os = String.valueOf(Setting(ls_prefix + "terminal")).split("/");
				return new DalbeTorOSConsult(Item(ls_terminal_os, 0), Item(ls_terminal_os, 1), Item(ls_terminal_os, 2), Setting(ls_prefix + "rede"), (String) ConfiguracaoArquivo.CampoLer(ao_consult, "is_rede_versao"), Setting(ls_prefix + "numero"), Setting(ls_prefix + "ocorrencia"), Setting(ls_prefix + "tecnico"), Setting(ls_prefix + "eps"));
			}
		}
		return new DalbeTorOSConsult((VeSInteger[]) null);
	}

	/** UPDATE: the next chunk of the file of the setting atualizacao_arquivo, with its MD5 on the last; without it, nothing. */
	private Serializable Update(DalbeTorUpdate ao_update) throws Exception {
		File lo_arquivo = Setting("atualizacao_arquivo") == null ? null : new File(Setting("atualizacao_arquivo"));
		DalbeTorUpdate lo_resposta = new DalbeTorUpdate();
		if (ao_update.io_resources == null || ao_update.io_resources.length == 0 || !VersaoNova((String) ConfiguracaoArquivo.CampoLer(ao_update.io_resources[0], "is_resource_version"))) {
			LOGGER.info("atualização pedida, sem versão nova disponível ({})", lo_arquivo == null || !lo_arquivo.isFile() ? "sem arquivo de atualização" : "cliente já na versão " + Setting("versao_aplicacao"));
			return lo_resposta;
		}
		byte[] lh_arquivo = java.nio.file.Files.readAllBytes(lo_arquivo.toPath());
		DalbeTorUpdate.ResourceToUpdate lo_pedido = ao_update.io_resources[0];
		int ln_inicio = Math.max(0, Math.min(lo_pedido.in_resource_position, lh_arquivo.length)), ln_fim = Math.min(lh_arquivo.length, ln_inicio + UPDATE_PARTE);
		byte[] lh_md5 = ln_fim == lh_arquivo.length ? java.security.MessageDigest.getInstance("MD5").digest(lh_arquivo) : null;
		lo_resposta.io_resources = new DalbeTorUpdate.ResourceToUpdate[]{lo_resposta.new ResourceToUpdate(lo_pedido.is_resource_path, Setting("versao_aplicacao"), new VBIDatetime(lo_arquivo.lastModified()), lh_arquivo.length, ln_fim, Arrays.copyOfRange(lh_arquivo, ln_inicio, ln_fim), 0, false, lh_md5, null)};
		LOGGER.info("atualização {}: bytes {} a {} de {}", lo_pedido.is_resource_path, ln_inicio, ln_fim, lh_arquivo.length);
		return lo_resposta;
	}

	/** Whether the file of atualizacao_arquivo holds a version (versao_aplicacao) newer than the client's as_versao. */
	private boolean VersaoNova(String as_versao) {
		return Setting("atualizacao_arquivo") != null && new File(Setting("atualizacao_arquivo")).isFile() && as_versao != null && Setting("versao_aplicacao") != null
				&& new VBIVersion(as_versao).MinorCompare(new VBIVersion(Setting("versao_aplicacao"))) < 0;
	}

	/**
	 * LOG_GET from the client: one chunk of one of its files. The chunk is appended to the copy in
	 * the folder of the setting log_pasta; the next chunk of that file is asked for on the same
	 * connection, and on the last one the copy is checked against the client's MD5.
	 */
	private void LogReceive(VSPagueFileLogGet ao_log, Conexao ao_conexao) throws Exception {
		DalbeTorUpdate.ResourceToUpdate lo_parte = ao_log.FileGet() == null || ao_log.FileGet().io_resources == null ? null : ao_log.FileGet().io_resources[0];
		if (lo_parte == null)
			return;
		File lo_pasta = new File(Setting("log_pasta") != null ? Setting("log_pasta") : "logs-recebidos", String.join("_", ao_log.TerminalLocationGet() != null ? ao_log.TerminalLocationGet() : ao_conexao.is_identifier != null ? ao_conexao.is_identifier : new String[]{"terminal"}).replaceAll("[^\\w.-]", "_"));
		lo_pasta.mkdirs();
		File lo_copia = new File(lo_pasta, new File(lo_parte.is_resource_path).getName());
		byte[] lh_dados = lo_parte.ih_resource_data == null ? new byte[0] : lo_parte.ih_resource_data;
		Integer ln_pedido = io_hmp_log.remove(lo_copia.getPath());
		int ln_inicio = ln_pedido == null ? 0 : ln_pedido;
		try (java.io.RandomAccessFile lo_file = new java.io.RandomAccessFile(lo_copia, "rw")) {
			lo_file.setLength(Math.max(0, ln_inicio));
			lo_file.seek(Math.max(0, ln_inicio));
			lo_file.write(lh_dados);
		}
		if (lo_parte.ih_resource_md5 != null) {
			boolean lb_ok = Arrays.equals(lo_parte.ih_resource_md5, java.security.MessageDigest.getInstance("MD5").digest(java.nio.file.Files.readAllBytes(lo_copia.toPath())));
			LOGGER.info("log {} recebido ({} bytes) em {}: MD5 {}", lo_parte.is_resource_path, lo_copia.length(), lo_copia, lb_ok ? "confere" : "não confere, cópia descartada como " + lo_copia.getName() + ".md5_invalido");
			if (!lb_ok)
				java.nio.file.Files.move(lo_copia.toPath(), new File(lo_pasta, lo_copia.getName() + ".md5_invalido").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			return;
		}
		LOGGER.info("log {}: {} de {} bytes", lo_parte.is_resource_path, lo_parte.in_resource_position, lo_parte.in_resource_total_size);
		io_hmp_log.put(lo_copia.getPath(), lo_parte.in_resource_position);
		DalbeTorUpdate lo_update = new DalbeTorUpdate();
		lo_update.io_resources = new DalbeTorUpdate.ResourceToUpdate[]{lo_update.new ResourceToUpdate(lo_parte.is_resource_path, "1.0", new VBIDatetime(), lo_parte.in_resource_total_size, lo_parte.in_resource_position, null, 0, false, null, null)};
		ao_conexao.Enviar(new VeSCommServiceExecuted(DalbeTorClientUtil.SERVICE_LOG_GET, LogPedidoCriar(lo_update, lo_parte.is_resource_path, ao_log.TerminalLocationGet(), lo_parte.is_resource_path), null));
	}

	/** A request for the log files whose name contains as_texto (and is as_arquivo, when given). */
	private static VSPagueFileLogGet LogPedidoCriar(DalbeTorUpdate ao_update, String as_arquivo, String[] as_terminal, String as_texto) throws ReflectiveOperationException {
		VSPagueFileLogGet lo_pedido = new VSPagueFileLogGet(ao_update, as_arquivo, as_terminal);
		// The class offers no way to set the name text the client filters its files by.
		ConfiguracaoArquivo.CampoDefinir(lo_pedido, "is_transaction_id", as_texto);
		return lo_pedido;
	}

	/** Sends the push to every client connected now; returns how many got it. */
	private int Empurrar(VeSCommServiceExecuted ao_push) {
		int ln_enviados = 0;
		for (Conexao lo_conexao : io_st_conexao)
			try {
				lo_conexao.Enviar(ao_push);
				ln_enviados++;
			} catch (IOException ex) {
				LOGGER.warn("aviso não enviado a {}: {}", lo_conexao.is_identifier == null ? null : String.join(",", lo_conexao.is_identifier), VeSException.MessageGet(ex));
			}
		return ln_enviados;
	}

	/** Tells the connected clients to ask for their parameters again (ACTIVE with no result). */
	void Sincronizar(String as_motivo) {
		LOGGER.info("{}: pedido de atualização de parâmetros enviado a {} cliente(s) conectado(s)", as_motivo, Empurrar(new VeSCommServiceExecuted(DalbeTorClientUtil.SERVICE_ACTIVE, null, null)));
	}

	/** Watches the settings and data files; a change reloads the settings and tells the clients. */
	void Vigiar(final File ao_settings) {
		Thread lo_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				long ln_settings = ao_settings.lastModified(), ln_dados = io_configuracao.ArquivoGet().lastModified();
				while (true) {
					try {
						Thread.sleep(2000);
						if (ao_settings.lastModified() != ln_settings) {
							ln_settings = ao_settings.lastModified();
							Properties lo_settings = new Properties();
							try (Reader lo_reader = new InputStreamReader(new FileInputStream(ao_settings), StandardCharsets.UTF_8)) {
								lo_settings.load(lo_reader);
							}
							io_settings.keySet().retainAll(lo_settings.keySet());
							io_settings.putAll(lo_settings);
							TerminaisCarregar();
							Sincronizar("configurações alteradas");
						}
						if (io_configuracao.ArquivoGet().lastModified() != ln_dados) {
							ln_dados = io_configuracao.ArquivoGet().lastModified();
							Sincronizar("configuração dos terminais alterada");
						}
					} catch (InterruptedException ex) {
						return;
					} catch (Exception ex) {
						LOGGER.error("releitura das configurações: {}", VeSException.MessageGet(ex));
					}
				}
			}
		}, "PaymentServerStandIn-vigia");
		lo_thread.setDaemon(true);
		lo_thread.start();
	}

	/** Operator commands on standard input: "ativar" (parameter update) and "log <texto> [arquivo]". */
	void ComandosLer() {
		Thread lo_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try (java.io.BufferedReader lo_reader = new java.io.BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
					for (String ls_linha; (ls_linha = lo_reader.readLine()) != null;) {
						String[] ls_comando = ls_linha.trim().split("\\s+");
						if ("ativar".equals(ls_comando[0]))
							Sincronizar("comando do operador");
						else if ("log".equals(ls_comando[0]) && ls_comando.length > 1)
							LOGGER.info("pedido de logs \"{}\" enviado a {} cliente(s) conectado(s)", ls_comando[1], Empurrar(new VeSCommServiceExecuted(DalbeTorClientUtil.SERVICE_LOG_GET, LogPedidoCriar(null, Item(ls_comando, 2), null, ls_comando[1]), null)));
						else if (!ls_comando[0].isEmpty())
							LOGGER.info("comandos: ativar | log <parte do nome> [arquivo]");
					}
				} catch (Exception ex) {
					LOGGER.error("leitura de comandos: {}", VeSException.MessageGet(ex));
				}
			}
		}, "PaymentServerStandIn-comandos");
		lo_thread.setDaemon(true);
		lo_thread.start();
	}

	/** IDENTIFY: establishment, store, terminal and the four working keys of the terminal asking. */
	private Serializable Identify(String[] as_identify) throws DalbeTorServerException {
		for (Terminal lo_terminal : io_lst_terminal)
			if (lo_terminal.Matches(as_identify))
				return new String[]{lo_terminal.is_estabelecimento, lo_terminal.is_loja, lo_terminal.is_terminal, lo_terminal.is_chave_s, lo_terminal.is_chave_n, lo_terminal.is_chave_n_j, lo_terminal.is_chave_a};
		throw new DalbeTorServerException("Terminal desconhecido (" + (as_identify == null ? null : String.join("/", as_identify)) + "). Registre-o no servidor primeiro.");
	}

	private Terminal TerminalGet(DalbeTorTransacao ao_transacao) {
		for (Terminal lo_terminal : io_lst_terminal)
			if (Arrays.asList(lo_terminal.is_estabelecimento, lo_terminal.is_loja, lo_terminal.is_terminal).equals(Arrays.asList(ao_transacao.is_estabelecimento, ao_transacao.is_loja, ao_transacao.is_terminal)))
				return lo_terminal;
		return null;
	}

	private static String TerminalKey(DalbeTorTransacao ao_transacao) {
		return ao_transacao.is_estabelecimento + "/" + ao_transacao.is_loja + "/" + ao_transacao.is_terminal;
	}

	/** Leg 1: the answer (keyword text). Legs 2 and 3: settles the record and answers nothing. */
	private String Transaction(DalbeTorTransacao ao_transacao) {
		DalbeTorClientUtil.TransactionDecript(ao_transacao, true);
		PendentesResolver(ao_transacao);
		String ls_navegacao = ServidorAdministracao.Navegar(ao_transacao, TerminalKey(ao_transacao), io_hmp_registro);
		if (ls_navegacao != null)
			return ls_navegacao;
		int ln_perna = ao_transacao.in_perna == null ? 1 : ao_transacao.in_perna.intValue();
		if (ln_perna >= 2) {
			Registro lo_registro = RegistroGet(ao_transacao);
			boolean lb_ok = ln_perna == 3 && DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ao_transacao.is_resposta);
			if (lo_registro != null && "PENDENTE".equals(lo_registro.is_estado))
				lo_registro.is_estado = lb_ok ? "CONFIRMADA" : "DESFEITA";
			LOGGER.info("{} perna {} resposta {}: {}", TerminalKey(ao_transacao), ln_perna, ao_transacao.is_resposta, lo_registro == null ? "transação não encontrada" : lo_registro.is_estado);
			return null;
		}
		if (ServidorCancelamento.Consulta(ao_transacao))
			return ServidorCancelamento.Consultar(ao_transacao, io_hmp_registro, TerminalKey(ao_transacao));
		if (ServidorCartao.Consulta(ao_transacao))
			return ServidorCartao.Consultar(ao_transacao, io_hmp_registro, TerminalKey(ao_transacao));
		DalbeTorTransacao lo_resposta = ao_transacao;
		lo_resposta.in_perna = new VeSInteger(2);
		lo_resposta.in_sequencial = new VeSInteger(in_sequencial.incrementAndGet());
		lo_resposta.id_transacao_inicio = lo_resposta.id_periodo_online = new VBIDatetime();
		lo_resposta.ib_tem_resposta = true;
		String ls_mensagem;
		Terminal lo_terminal = TerminalGet(ao_transacao);
		if (lo_terminal == null || !lo_terminal.ib_ativo) {
			lo_resposta.is_resposta = "EX";
			ls_mensagem = lo_terminal == null ? "TERMINAL NAO CADASTRADO" : "TERMINAL DESATIVADO";
			lo_resposta.io_problem = new DalbeTorServerException("Terminal " + TerminalKey(ao_transacao) + (lo_terminal == null ? " não cadastrado" : " desativado") + " no servidor", 20019);
		} else {
			String[] ls_decisao = Decide(ao_transacao);
			lo_resposta.is_resposta = ls_decisao[0];
			ls_mensagem = ls_decisao[1];
			if ("00".equals(ls_decisao[0])) {
				lo_resposta.in_nsu = new VeSInteger(in_nsu.incrementAndGet());
				lo_resposta.in_nsu_rede = new VeSInteger(lo_resposta.in_sequencial.longValue() * 10 + lo_resposta.in_nsu.longValue() % 10);
				lo_resposta.is_autorizacao = String.format("%06d", lo_resposta.in_nsu.longValue() * 7919 % 1000000);
				lo_resposta.is_comprovante_primeira_via = Comprovante(lo_resposta, "VIA CLIENTE");
				lo_resposta.is_comprovante_segunda_via = Comprovante(lo_resposta, "VIA ESTABELECIMENTO");
				if (DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_BOLETO_GERAR.equals(lo_resposta.is_tipo))
					lo_resposta.is_comprovante_primeira_via = ServidorConta.Boleto(lo_resposta, this::Setting);
				lo_resposta.is_comprovante_resumido = Linha(String.valueOf(lo_resposta.is_tipo), Valor(lo_resposta), "NSU " + lo_resposta.in_nsu + " AUT " + lo_resposta.is_autorizacao) + "\r\n";
			}
		}
		ls_mensagem = ServidorAdministracao.Responder(lo_resposta, TerminalKey(ao_transacao), io_hmp_registro, ls_mensagem);
		ls_mensagem = ServidorManutencao.Responder(lo_resposta, TerminalKey(ao_transacao), io_hmp_registro, this::Setting, ls_mensagem);
		ls_mensagem = ServidorFidelidade.Responder(lo_resposta, io_settings, ls_mensagem);
		ls_mensagem = ServidorCartao.Responder(lo_resposta, TerminalKey(ao_transacao), io_hmp_registro, io_settings, ls_mensagem);
		lo_resposta.is_resposta_mensagem = lo_resposta.is_resposta_video = lo_resposta.is_resposta_video_cliente = ls_mensagem;
		ServidorDigital.CobrancaCriar(lo_resposta, io_settings);
		ServidorCartaoServicos.Responder(lo_resposta, TerminalKey(ao_transacao), io_hmp_registro);
		List<VeSInteger> lo_pendentes = new ArrayList<VeSInteger>();
		for (Map.Entry<Long, Registro> lo_entry : io_hmp_registro.entrySet())
			if (lo_entry.getValue().is_terminal.equals(TerminalKey(ao_transacao)) && "PENDENTE".equals(lo_entry.getValue().is_estado))
				lo_pendentes.add(new VeSInteger(lo_entry.getKey()));
		lo_resposta.in_transacao_pendente_dalbetor_codigo = lo_pendentes.isEmpty() ? null : lo_pendentes.toArray(new VeSInteger[0]);
		Registro lo_registro = new Registro(TerminalKey(ao_transacao), lo_resposta.clone());
		if (!"00".equals(lo_resposta.is_resposta))
			lo_registro.is_estado = "NEGADA";
		io_hmp_registro.put(lo_resposta.in_sequencial.longValue(), lo_registro);
		LOGGER.info("{} {} {} sequencial {}: {} {}", lo_registro.is_terminal, lo_resposta.is_tipo, Valor(lo_resposta), lo_resposta.in_sequencial, lo_resposta.is_resposta, ls_mensagem);
		DalbeTorClientUtil.TransactionEncript(lo_resposta);
		return new DalbeTorTransacaoKeyword(lo_resposta).toString();
	}

	/**
	 * The records the client reports on from its log (the last transaction on leg 1, the pending
	 * ones of the last reply on leg 3): one it holds leg 3 of is confirmed or undone by the answer
	 * of that leg; without leg 3 it stays pending.
	 */
	private void PendentesResolver(DalbeTorTransacao ao_transacao) {
		VeSInteger[] ln_codigo = ao_transacao.in_transacao_pendente_dalbetor_codigo, ln_perna = ao_transacao.in_transacao_pendente_perna;
		for (int ln_1 = 0; ln_codigo != null && ln_1 < ln_codigo.length; ln_1++) {
			Registro lo_registro = ln_codigo[ln_1] == null ? null : io_hmp_registro.get(ln_codigo[ln_1].longValue());
			if (lo_registro == null || !"PENDENTE".equals(lo_registro.is_estado) || !lo_registro.is_terminal.equals(TerminalKey(ao_transacao)) || ln_perna == null || ln_1 >= ln_perna.length || ln_perna[ln_1] == null || ln_perna[ln_1].intValue() != 3)
				continue;
			String ls_resposta = ao_transacao.is_transacao_pendente_transacao_resposta != null && ln_1 < ao_transacao.is_transacao_pendente_transacao_resposta.length ? ao_transacao.is_transacao_pendente_transacao_resposta[ln_1] : null;
			lo_registro.is_estado = DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ls_resposta) ? "CONFIRMADA" : "DESFEITA";
			LOGGER.info("{} sequencial {} resolvido pelo log do cliente (perna 3, resposta {}): {}", lo_registro.is_terminal, ln_codigo[ln_1], ls_resposta, lo_registro.is_estado);
		}
	}

	/** Code and message: approved ("00") unless an amount or card limit of the settings is passed. */
	private String[] Decide(DalbeTorTransacao ao_transacao) {
		BigDecimal ln_valor = ao_transacao.ValorTotalGet();
		String[] ls_recusa = ServidorFidelidade.Recusa(ao_transacao, io_settings);
		if (ls_recusa != null)
			return ls_recusa;
		if ((ls_recusa = ServidorCartao.Decidir(ao_transacao, io_hmp_registro, TerminalKey(ao_transacao), io_settings)) != null)
			return ls_recusa;
		if (ServidorCancelamento.Cancelamento(ao_transacao) && ServidorCancelamento.OriginalGet(ao_transacao, io_hmp_registro, TerminalKey(ao_transacao)) == null)
			return new String[]{"56", "TRANSACAO ORIGINAL NAO ENCONTRADA"};
		if (ln_valor != null && Setting("valor_maximo") != null && ln_valor.compareTo(new BigDecimal(Setting("valor_maximo"))) > 0)
			return new String[]{"61", "VALOR EXCEDE O LIMITE"};
		String[] ls_conta = ServidorConta.Decidir(ao_transacao, this::Setting, CardNumberGet(ao_transacao));
		if (ls_conta != null)
			return ls_conta;
		String ls_cartao = CardNumberGet(ao_transacao);
		for (int ln_1 = 1; ls_cartao != null && Setting("cartao." + ln_1 + ".prefixo") != null; ln_1++)
			if (ls_cartao.startsWith(Setting("cartao." + ln_1 + ".prefixo"))) {
				BigDecimal ln_limite = new BigDecimal(Setting("cartao." + ln_1 + ".limite") != null ? Setting("cartao." + ln_1 + ".limite") : "0");
				if (ln_limite.signum() == 0)
					return new String[]{"57", "TRANSACAO NAO PERMITIDA PARA O CARTAO"};
				if (ln_valor != null && ln_valor.compareTo(ln_limite) > 0)
					return new String[]{"51", "LIMITE INSUFICIENTE"};
				break;
			}
		return new String[]{"00", "TRANSACAO APROVADA"};
	}

	/** The card number typed or read (from track 2 when only the track came). */
	static String CardNumberGet(DalbeTorTransacao ao_transacao) {
		DalbeTorTransacao.TransacaoCartao lo_cartao = ao_transacao.TransacaoCartaoGet();
		if (lo_cartao == null)
			return null;
		if (lo_cartao.is_cartao_numero != null)
			return lo_cartao.is_cartao_numero;
		if (lo_cartao.ih_cartao_numero != null)
			return new String(lo_cartao.ih_cartao_numero, StandardCharsets.ISO_8859_1);
		if (lo_cartao.ih_cartao_trilha2 != null)
			return new String(lo_cartao.ih_cartao_trilha2, StandardCharsets.ISO_8859_1).replaceAll("^;?(\\d+).*$", "$1");
		return null;
	}

	/** The original transaction's network, amount, instalments, numbers, authorisation and date on the request that names it. */
	static void OriginalCopiar(DalbeTorTransacao ao_transacao, DalbeTorTransacao ao_original) {
		ao_transacao.is_tipo_original = ao_original.is_tipo;
		ao_transacao.is_rede = ao_original.is_rede;
		ao_transacao.in_valor_original = ao_original.ValorTotalGet();
		ao_transacao.in_parcelas = ao_original.in_parcelas;
		ao_transacao.in_sequencial = ao_original.in_sequencial;
		ao_transacao.in_nsu_rede = ao_original.in_nsu_rede;
		ao_transacao.is_autorizacao = ao_original.is_autorizacao;
		ao_transacao.id_transacao_original = ao_original.id_periodo_online;
	}

	private static String Valor(DalbeTorTransacao ao_transacao) {
		BigDecimal ln_valor = ao_transacao.ValorTotalGet();
		return ln_valor.signum() == 0 ? "" : "R$ " + ln_valor.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString().replace('.', ',');
	}

	/** The parts on receipt lines of the client's default 38 columns, a new line where the next part would pass them (a longer line the client squeezes, dropping its spaces). */
	static String Linha(String... as_partes) {
		StringBuilder ls_texto = new StringBuilder(as_partes[0]);
		for (int ln_1 = 1, ln_inicio = 0; ln_1 < as_partes.length; ln_1++) {
			boolean lb_nova = ls_texto.length() - ln_inicio + 1 + as_partes[ln_1].length() > 38;
			ls_texto.append(lb_nova ? "\r\n" : " ");
			ln_inicio = lb_nova ? ls_texto.length() : ln_inicio;
			ls_texto.append(as_partes[ln_1]);
		}
		return ls_texto.toString();
	}

	static String Comprovante(DalbeTorTransacao ao_transacao, String as_via) {
		String ls_cartao = CardNumberGet(ao_transacao);
		StringBuilder ls_texto = new StringBuilder();
		ls_texto.append(as_via).append("\r\n");
		ls_texto.append("ESTAB ").append(ao_transacao.is_estabelecimento).append(" LOJA ").append(ao_transacao.is_loja).append(" TERM ").append(ao_transacao.is_terminal).append("\r\n");
		ls_texto.append(ao_transacao.id_periodo_online.toString("dd/MM/yyyy HH:mm:ss")).append("\r\n");
		String ls_tipo = ao_transacao.is_tipo == null ? "" : ao_transacao.is_tipo;
		ls_texto.append(ao_transacao.is_rede == null ? ls_tipo : Linha(ls_tipo, ao_transacao.is_rede)).append("\r\n");
		if (ls_cartao != null && ls_cartao.length() > 4)
			ls_texto.append("CARTAO ************").append(ls_cartao.substring(ls_cartao.length() - 4)).append("\r\n");
		if (ao_transacao.in_parcelas != null && ao_transacao.in_parcelas.intValue() > 1)
			ls_texto.append("PARCELAS ").append(ao_transacao.in_parcelas).append("\r\n");
		ls_texto.append("VALOR ").append(Valor(ao_transacao)).append("\r\n");
		ls_texto.append("NSU ").append(ao_transacao.in_nsu).append(" AUT ").append(ao_transacao.is_autorizacao).append("\r\n");
		return ls_texto.toString();
	}

	/** The record of a transaction, by the server's number or by the client's number on its terminal. */
	private Registro RegistroGet(DalbeTorTransacao ao_transacao) {
		if (ao_transacao.in_sequencial != null && io_hmp_registro.containsKey(ao_transacao.in_sequencial.longValue()))
			return io_hmp_registro.get(ao_transacao.in_sequencial.longValue());
		for (Registro lo_registro : io_hmp_registro.values())
			if (lo_registro.is_terminal.equals(TerminalKey(ao_transacao)) && ao_transacao.in_sequencial_client != null && ao_transacao.in_sequencial_client.equals(lo_registro.io_transacao.in_sequencial_client))
				return lo_registro;
		return null;
	}

	/** The client got no answer to leg 1: an approval it never saw is undone. */
	private void TimeoutUndo(DalbeTorTransacao ao_transacao) {
		Registro lo_registro = RegistroGet(ao_transacao);
		if (lo_registro != null && "PENDENTE".equals(lo_registro.is_estado))
			lo_registro.is_estado = "DESFEITA";
		LOGGER.info("{} tempo excedido no cliente, sequencial cliente {}: {}", TerminalKey(ao_transacao), ao_transacao.in_sequencial_client, lo_registro == null ? "transação não encontrada" : lo_registro.is_estado);
	}

	/** PASSWORD_CHANGE: {user, user type, establishment, new password} gives {done, message}. */
	private Serializable PasswordChange(List<?> ao_dados) {
		String ls_usuario = (String) ao_dados.get(0), ls_estabelecimento = (String) ao_dados.get(2), ls_senha = (String) ao_dados.get(3);
		for (int ln_1 = 1; Setting("operador." + ln_1 + ".usuario") != null; ln_1++)
			if (Setting("operador." + ln_1 + ".usuario").equals(ls_usuario) && (Setting("operador." + ln_1 + ".estabelecimento") == null || Setting("operador." + ln_1 + ".estabelecimento").equals(ls_estabelecimento))) {
				if (ls_senha == null || ls_senha.length() < 4)
					return new ArrayList<Object>(Arrays.asList(Boolean.FALSE, "A nova senha deve ter ao menos 4 caracteres"));
				io_settings.setProperty("operador." + ln_1 + ".senha", ls_senha);
				return new ArrayList<Object>(Arrays.asList(Boolean.TRUE, "Senha alterada"));
			}
		return new ArrayList<Object>(Arrays.asList(Boolean.FALSE, "Usuário " + ls_usuario + " desconhecido"));
	}

	/** The pending records of the terminal of ao_consult, by the server's number. */
	private TreeMap<Long, Registro> PendingGet(DalbeTorTransactionConsult ao_consult) {
		TreeMap<Long, Registro> lo_pendentes = new TreeMap<Long, Registro>();
		String ls_terminal = ao_consult.is_estabelecimento + "/" + ao_consult.is_loja + "/" + ao_consult.is_terminal;
		for (Map.Entry<Long, Registro> lo_entry : io_hmp_registro.entrySet())
			if (lo_entry.getValue().is_terminal.equals(ls_terminal) && "PENDENTE".equals(lo_entry.getValue().is_estado))
				lo_pendentes.put(lo_entry.getKey(), lo_entry.getValue());
		return lo_pendentes;
	}

	/**
	 * TRANSACTION_CONSULT: the pending transaction of the terminal that in_navegacao_opcao points
	 * at (1 last, 2 previous, 3 next, 4 first, otherwise in_sequencial or the last), filled in; with
	 * none, the consult comes back without receipt.
	 */
	private Serializable PendingConsult(DalbeTorTransactionConsult ao_consult) {
		TreeMap<Long, Registro> lo_pendentes = PendingGet(ao_consult);
		Long ln_atual = ao_consult.in_sequencial == null ? null : ao_consult.in_sequencial.longValue();
		int ln_opcao = ao_consult.in_navegacao_opcao == null ? 0 : ao_consult.in_navegacao_opcao.intValue();
		Map.Entry<Long, Registro> lo_entry;
		if (lo_pendentes.isEmpty())
			lo_entry = null;
		else if (ln_opcao == 4)
			lo_entry = lo_pendentes.firstEntry();
		else if (ln_opcao == 2 && ln_atual != null)
			lo_entry = lo_pendentes.lowerEntry(ln_atual) != null ? lo_pendentes.lowerEntry(ln_atual) : lo_pendentes.ceilingEntry(ln_atual);
		else if (ln_opcao == 3 && ln_atual != null)
			lo_entry = lo_pendentes.higherEntry(ln_atual) != null ? lo_pendentes.higherEntry(ln_atual) : lo_pendentes.floorEntry(ln_atual);
		else if (ln_opcao != 1 && ln_atual != null && lo_pendentes.containsKey(ln_atual))
			lo_entry = lo_pendentes.floorEntry(ln_atual);
		else
			lo_entry = lo_pendentes.lastEntry();
		if (lo_entry == null) {
			ao_consult.is_transacao_comprovante_via2 = null;
			return ao_consult;
		}
		DalbeTorTransacao lo_transacao = lo_entry.getValue().io_transacao;
		DalbeTorTransacao.TransacaoCartao lo_cartao = lo_transacao.TransacaoCartaoGet();
		ao_consult.is_transacao_comprovante_via2 = lo_transacao.is_comprovante_segunda_via;
		ao_consult.in_sequencial = lo_transacao.in_sequencial;
		ao_consult.is_rede = lo_transacao.is_rede;
		ao_consult.is_tipo_cartao = lo_cartao == null ? null : lo_cartao.is_tipo;
		ao_consult.is_administrador = lo_cartao == null ? null : lo_cartao.is_administradora;
		ao_consult.is_produto = lo_transacao.is_transacao_produto;
		ao_consult.id_transacao_inicio = lo_transacao.id_periodo_online;
		ao_consult.is_pagamento = lo_transacao.is_pagamento;
		ao_consult.is_financiado = lo_transacao.is_financiado;
		ao_consult.in_transacao_nsu = lo_transacao.in_nsu;
		ao_consult.in_transacao_nsu_rede = lo_transacao.in_nsu_rede;
		ao_consult.in_valor = lo_transacao.in_valor;
		ao_consult.in_parcela = lo_transacao.in_parcelas;
		ao_consult.is_autorizacao = lo_transacao.is_autorizacao;
		return ao_consult;
	}

	/**
	 * CONSULT_PENDING_UPDATE: confirms (CONFIRMAR) or undoes (DESFAZER) a pending transaction; a
	 * consult without terminal (the client resolving from its log) names it by the server's number.
	 */
	private Serializable PendingUpdate(DalbeTorTransactionConsult ao_consult) {
		for (Registro lo_registro : ao_consult.is_terminal == null && ao_consult.in_sequencial != null ? io_hmp_registro.values() : PendingGet(ao_consult).values())
			if ("PENDENTE".equals(lo_registro.is_estado) && (ao_consult.in_sequencial != null && ao_consult.in_sequencial.equals(lo_registro.io_transacao.in_sequencial)
					|| ao_consult.in_sequencial == null && ao_consult.in_transacao_nsu != null && ao_consult.in_transacao_nsu.equals(lo_registro.io_transacao.in_nsu))) {
				if ("CONFIRMAR".equals(ao_consult.is_transacao_acao))
					lo_registro.is_estado = "CONFIRMADA";
				else if ("DESFAZER".equals(ao_consult.is_transacao_acao))
					lo_registro.is_estado = "DESFEITA";
				else
					return Boolean.FALSE;
				LOGGER.info("{} sequencial {}: {}", lo_registro.is_terminal, lo_registro.io_transacao.in_sequencial, lo_registro.is_estado);
				return Boolean.TRUE;
			}
		return Boolean.FALSE;
	}
}
