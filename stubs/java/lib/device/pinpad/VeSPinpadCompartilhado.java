/*
 * Stand-in for the maker's framework class lib.device.pinpad.VeSPinpadCompartilhado, written from
 * its callers: the PIN-pad spoken to over a lib.comm.VeSComm.
 *
 * Frames: SYN (0x16), data, ETB (0x17), CRC16 (polynomial 0x1021, start 0, over data and ETB, high
 * byte first). Request data: 3-letter command, then, when there are parameters, a 3-digit length
 * and the parameters. The PIN-pad answers a frame with ACK (0x06), or NAK (0x15) for a bad CRC (sent
 * again, 3 tries), then with the reply: command, 3-digit status, result. CAN (0x18) stops the
 * command in course; the PIN-pad confirms with EOT (0x04). Parameters and results are in the
 * tag-value form of VBIPinpadAbecs; the extended commands (GCX, GOX, ...) of the subclasses use the
 * same form.
 */
package lib.device.pinpad;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.SortedMap;
import java.util.TreeMap;

import lib.VeSUtil;
import lib.comm.VeSComm;
import lib.comm.structure.VeSCommConfiguration;
import lib.comm.structure.VeSCommConnectScript;
import lib.device.DeviceProgressCallback;
import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSNumber;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class VeSPinpadCompartilhado extends Observable {

	public static final Logger LOGGER = LoggerFactory.getLogger(VeSPinpadCompartilhado.class);

	// Tipos de cartão, pelo código que o PIN-pad informa (tag 804F)
	public static final VeSInteger CARTAO_TIPO_MAGNETIC = new VeSInteger(0);
	public static final VeSInteger CARTAO_TIPO_TIBC_V1 = new VeSInteger(1);
	public static final VeSInteger CARTAO_TIPO_TIBC_V3 = new VeSInteger(2);
	public static final VeSInteger CARTAO_TIPO_EMV = new VeSInteger(3);
	public static final VeSInteger CARTAO_TIPO_EASY_ENTRY = new VeSInteger(4);
	public static final VeSInteger CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR = new VeSInteger(5);
	public static final VeSInteger CARTAO_TIPO_EMV_CONTACTLESS = new VeSInteger(6);
	public static final VeSInteger[] CARTAO_TIPO_GRUPO = {CARTAO_TIPO_MAGNETIC, CARTAO_TIPO_TIBC_V1, CARTAO_TIPO_TIBC_V3, CARTAO_TIPO_EMV, CARTAO_TIPO_EASY_ENTRY, CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR, CARTAO_TIPO_EMV_CONTACTLESS};

	// Dígitos do código de serviço (ISO 7813); o inválido é -1
	public static final VeSInteger CARTAO_NACIONALIDADE_INVALIDA = new VeSInteger(-1);
	public static final VeSInteger CARTAO_NACIONALIDADE_INTERNACIONAL_COM_CHIP_EMV = new VeSInteger(2);
	public static final VeSInteger CARTAO_NACIONALIDADE_NACIONAL_COM_CHIP_EMV = new VeSInteger(6);
	public static final VeSInteger CARTAO_AUTORIZACAO_TIPO_INVALIDO = new VeSInteger(-1);
	public static final VeSInteger PIN_COLLECT_INVALID = new VeSInteger(-1);
	public static final VeSInteger PIN_COLLECT_NEVER = new VeSInteger(0);
	public static final VeSInteger PIN_COLLECT_MANDATORY = new VeSInteger(1);
	public static final VeSInteger PIN_COLLECT_WITH_PINPAD = new VeSInteger(2);

	// Códigos das falhas de leitura da trilha
	public static final int CODE_PORTABLE_NAME_INVALID = 1, CODE_NO_SEPARATOR = 2, CODE_NUMBER_NOT_FOUND_TRACK1 = 3;

	/** Índices de rede (adquirente) do PIN-pad, 00 a 99. */
	public static final VeSInteger[] REDES = new VeSInteger[100];
	public static final String[] REDES_NOME = new String[100];
	static {
		for (int ln_1 = 0; ln_1 < REDES.length; ln_1++) {
			REDES[ln_1] = new VeSInteger(ln_1);
			REDES_NOME[ln_1] = "REDE " + VeSNumber.format(ln_1, "00");
		}
	}

	private static final byte SYN = 0x16, ETB = 0x17, EOT = 0x04, ACK = 0x06, NAK = 0x15, CAN = 0x18;
	private static final long TEMPO_RESPOSTA = 10000L, TEMPO_BLOQUEANTE = 600000L;

	public VeSInteger Visor_Colunas = new VeSInteger(16);
	public VeSPinpadReturnCode io_rc;
	/** Retorno por código de evento de tecla: 0 ENTER, 2/3 setas, 4 a 7 F1 a F4, 8 LIMPA, 13 CANCELA. */
	public VeSPinpadReturnCode[] io_return_code = new VeSPinpadReturnCode[14];
	public DeviceProgressCallback io_wnd_progress;
	/** Presença de chave [modo][0 PIN, 1 dados][índice]. */
	public Boolean[][][] ib_chave_mapa;

	public String is_pinpad_fabricante_nome, is_pinpad_hardware_modelo, is_pinpad_hardware_memoria, is_pinpad_firmware_versao, is_pinpad_especificacao_versao, is_pinpad_aplicacao_versao, is_pinpad_numero_serie;
	public boolean ib_pinpad_hardware_contactless;
	public String[] is_rede_nome = new String[REDES.length], is_rede_aplicacao_versao = new String[REDES.length], is_rede_kernel_versao = new String[REDES.length], is_rede_adquirente_informacao_proprietaria = new String[REDES.length];
	/** Per network, its AID parameter records (the AID index at characters 6 to 8 of each). */
	public String[][] is_rede_parametro_aid = new String[REDES.length][];
	public String is_message_pinpad, is_message_exception;
	public VBIDatetime[] Map_Table_Version = new VBIDatetime[REDES.length];
	public VBIDatetime[] id_rede_versao;

	public VeSInteger in_cartao_tipo, in_cartao_service_code, in_cartao_rede_adquirente, in_cartao_registro_indice, in_cartao_country_issuer, in_pan_sequence_number, in_tipo_dispositivo;
	public String is_cartao_numero, is_cartao_trilha1, is_cartao_trilha2, is_cartao_trilha3, is_cartao_nome, is_cartao_aplicacao_titulo, is_cartao_rede_adquirente_informacao;
	public VBIDatetime id_cartao_validade, id_cartao_aplicacao_expiracao_data;
	public int in_cartao_aplicacao_tipo, in_cartao_chip_leitura_situacao, in_cartao_tarja_leitura_situacao, in_cartao_contactless_situacao;
	public Boolean ib_cartao_auc_informacao_domestic_cashback_allowed;

	public VeSDecimal in_transacao_valor, in_transacao_valor_saque;
	public VeSInteger in_transacao_cryptograph_mode, in_transacao_masterkey_dukpt_indice;
	public byte[] ih_transacao_workingkey, ih_transacao_informacao_criptografada, ih_transacao_tag_mandatory_optional, ih_transacao_issuer_script_results, ih_transacao_comando_generico_resposta;
	/** Identificação da chave (KSN) [índice][modo - 2], modos DUKPT 2 e 3. */
	public byte[][][] ih_transacao_chave_criptografica_identificacao = new byte[REDES.length][2][];
	public byte in_transacao_resposta_goonchip, in_transacao_resposta_finishchip;
	public boolean ib_transacao_comprovante_assinar, ib_transacao_senha_online_verificar, ib_transacao_senha_offline_verificada, ib_transacao_senha_dispositivo_movel_verificada, ib_transacao_senha_invalida_bloqueada;
	public int in_transacao_senha_invalida_digitada;
	public String ih_chip_comando_resposta, is_chip_comando_codigo_sw1sw2;

	private final VeSComm io_comm;
	private byte[] ih_recebido = new byte[0];
	private volatile boolean ib_executando;
	private VBIDatetime[] id_tabela_versao;
	private String[][] is_tabela_aid, is_tabela_capk, is_tabela_revogado;
	private String[] is_tabela_rede_nome;
	private VBIDatetime id_tabela_versao_atual;

	public VeSPinpadCompartilhado(boolean ab_visible, VeSComm ao_comm, DeviceProgressCallback ao_progress) throws Exception {
		io_comm = ao_comm;
		io_wnd_progress = ao_progress;
		byte[] lh_tecla = {13, 0, 38, 40, 112, 113, 114, 115, 8, 0, 0, 0, 0, 27};
		for (int ln_1 = 0; ln_1 < io_return_code.length; ln_1++)
			io_return_code[ln_1] = new VeSPinpadReturnCode(lh_tecla[ln_1], null);
	}

	// *** comunicação ***

	public void Connect(VeSCommConnectScript ao_script) throws VeSPinpadCompartilhadoException {
		try {
			io_comm.Connect(ao_script);
		} catch (VeSComm.VeSCommException ex) {
			throw new VeSPinpadCompartilhadoPortErrorException(ex);
		}
	}

	public boolean Connected() {
		return io_comm.Connected();
	}

	public void Disconnect() {
		io_comm.DisconnectAll();
	}

	public VeSCommConfiguration ConfigurationGet() {
		return io_comm.ConfigurationGet();
	}

	public void SendWithClearReceived(byte[] ah_buffer) throws VeSComm.VeSCommException {
		ih_recebido = new byte[0];
		io_comm.SendWithClearReceived(ah_buffer);
	}

	/** Próximo pacote do PIN-pad (um quadro SYN...CRC ou um byte de controle); null se não veio no prazo. */
	public byte[] Receive(long an_timeout) throws VeSComm.VBICommDisconnectedException, VeSComm.VeSCommNotConnectedException, InterruptedException {
		long ln_limite = System.currentTimeMillis() + an_timeout;
		while (true) {
			int ln_tamanho = PacoteTamanho(ih_recebido);
			if (ln_tamanho > 0) {
				byte[] lh_pacote = Arrays.copyOf(ih_recebido, ln_tamanho);
				ih_recebido = Arrays.copyOfRange(ih_recebido, ln_tamanho, ih_recebido.length);
				return lh_pacote;
			}
			long ln_espera = ln_limite - System.currentTimeMillis();
			if (ln_espera <= 0)
				return null;
			VeSComm.VeSCommReceive lo_receive = io_comm.ReceiveAny(ln_espera);
			if (lo_receive != null && lo_receive.ih_buffer != null) {
				byte[] lh_novo = Arrays.copyOf(ih_recebido, ih_recebido.length + lo_receive.ih_buffer.length);
				System.arraycopy(lo_receive.ih_buffer, 0, lh_novo, ih_recebido.length, lo_receive.ih_buffer.length);
				ih_recebido = lh_novo;
			}
		}
	}

	/** Tamanho do primeiro pacote completo; bytes fora de quadro antes de um SYN são descartados. */
	private int PacoteTamanho(byte[] ah_buffer) {
		if (ah_buffer.length == 0)
			return 0;
		byte lh_primeiro = ah_buffer[0];
		if (lh_primeiro == EOT || lh_primeiro == ACK || lh_primeiro == NAK || lh_primeiro == CAN)
			return 1;
		if (lh_primeiro != SYN) {
			int ln_syn = 1;
			while (ln_syn < ah_buffer.length && ah_buffer[ln_syn] != SYN)
				ln_syn++;
			ih_recebido = Arrays.copyOfRange(ah_buffer, ln_syn, ah_buffer.length);
			return PacoteTamanho(ih_recebido);
		}
		for (int ln_1 = 1; ln_1 < ah_buffer.length; ln_1++)
			if (ah_buffer[ln_1] == ETB)
				return (ln_1 + 3 <= ah_buffer.length) ? ln_1 + 3 : 0;
		return 0;
	}

	static int Crc16(byte[] ah_buffer, int an_inicio, int an_fim) {
		int ln_crc = 0;
		for (int ln_1 = an_inicio; ln_1 < an_fim; ln_1++) {
			ln_crc ^= (ah_buffer[ln_1] & 0xFF) << 8;
			for (int ln_bit = 0; ln_bit < 8; ln_bit++)
				ln_crc = ((ln_crc & 0x8000) != 0) ? ((ln_crc << 1) ^ 0x1021) & 0xFFFF : (ln_crc << 1) & 0xFFFF;
		}
		return ln_crc;
	}

	/** Comando e, se houver, tamanho em 3 dígitos e parâmetros. */
	protected byte[] ComandoMontar(String as_comando, String as_parametros) {
		StringBuilder lo_sb = new StringBuilder(as_comando);
		if (as_parametros != null && as_parametros.length() > 0) {
			if (as_parametros.length() > 999)
				throw new IllegalArgumentException("Parâmetros do comando " + as_comando + " excedem 999 caracteres");
			lo_sb.append(String.format("%03d", as_parametros.length())).append(as_parametros);
		}
		return lo_sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	protected byte[] SendReceive(byte[] ah_send_buffer) throws VeSPinpadCompartilhadoException {
		return SendReceive(ah_send_buffer, false);
	}

	/**
	 * Envia o comando e devolve o resultado da resposta (sem comando e situação). Com ab_blocking a
	 * espera dura até a resposta, um PP_Abort ou a queda da comunicação.
	 */
	protected synchronized byte[] SendReceive(byte[] ah_send_buffer, boolean ab_blocking) throws VeSPinpadCompartilhadoException {
		ByteArrayOutputStream lo_quadro = new ByteArrayOutputStream();
		lo_quadro.write(SYN);
		lo_quadro.write(ah_send_buffer, 0, ah_send_buffer.length);
		lo_quadro.write(ETB);
		byte[] lh_quadro = lo_quadro.toByteArray();
		int ln_crc = Crc16(lh_quadro, 1, lh_quadro.length);
		lh_quadro = Arrays.copyOf(lh_quadro, lh_quadro.length + 2);
		lh_quadro[lh_quadro.length - 2] = (byte) (ln_crc >> 8);
		lh_quadro[lh_quadro.length - 1] = (byte) ln_crc;
		String ls_comando = new String(ah_send_buffer, 0, Math.min(3, ah_send_buffer.length), StandardCharsets.ISO_8859_1);
		ib_executando = true;
		try {
			byte[] lh_pacote = null;
			for (int ln_tentativa = 0; ln_tentativa < 3; ln_tentativa++) {
				SendWithClearReceived(lh_quadro);
				lh_pacote = Receive(2000L);
				if (lh_pacote == null || lh_pacote[0] != NAK)
					break;
			}
			if (lh_pacote == null)
				throw new VeSPinpadCompartilhadoCommunicationTimeoutException("PIN-pad não responde (" + ls_comando + ")");
			if (lh_pacote[0] == EOT)
				throw new VeSPinpadCompartilhadoCanceledByOperatorException("Operação cancelada");
			if (lh_pacote[0] != ACK)
				throw new VeSPinpadCompartilhadoCommunicationErrorException("PIN-pad não aceitou o comando " + ls_comando);
			long ln_limite = System.currentTimeMillis() + (ab_blocking ? TEMPO_BLOQUEANTE : TEMPO_RESPOSTA);
			while (true) {
				lh_pacote = Receive(Math.max(1L, Math.min(500L, ln_limite - System.currentTimeMillis())));
				if (lh_pacote == null) {
					if (System.currentTimeMillis() >= ln_limite)
						throw new VeSPinpadCompartilhadoCommunicationTimeoutException("PIN-pad não respondeu ao comando " + ls_comando);
					continue;
				}
				if (lh_pacote[0] == EOT)
					throw new VeSPinpadCompartilhadoCanceledByOperatorException("Operação cancelada");
				if (lh_pacote[0] != SYN)
					continue;
				int ln_crc_recebido = ((lh_pacote[lh_pacote.length - 2] & 0xFF) << 8) | (lh_pacote[lh_pacote.length - 1] & 0xFF);
				if (ln_crc_recebido != Crc16(lh_pacote, 1, lh_pacote.length - 2)) {
					io_comm.Send(new byte[]{NAK});
					continue;
				}
				String ls_resposta = new String(lh_pacote, 1, lh_pacote.length - 4, StandardCharsets.ISO_8859_1);
				if (ls_resposta.length() < 6 || !ls_resposta.startsWith(ls_comando))
					throw new VeSPinpadCompartilhadoCommunicationErrorException("Resposta inválida do PIN-pad ao comando " + ls_comando + ": " + ls_resposta);
				int ln_situacao = Integer.parseInt(ls_resposta.substring(3, 6));
				io_rc = new VeSPinpadReturnCode((byte) 0, RetornoExcecaoGet(ln_situacao, ls_comando));
				if (io_rc.io_exception != null)
					throw io_rc.io_exception;
				return ls_resposta.substring(6).getBytes(StandardCharsets.ISO_8859_1);
			}
		} catch (VeSComm.VeSCommException ex) {
			throw new VeSPinpadCompartilhadoCommunicationErrorException("Falha de comunicação com o PIN-pad: " + VeSException.MessageGet(ex));
		} catch (InterruptedException ex) {
			// The interrupt is answered by this exception; the caller goes on reading what the automation sent.
			throw new VeSPinpadCompartilhadoCanceledException("Operação interrompida");
		} catch (NumberFormatException ex) {
			throw new VeSPinpadCompartilhadoCommunicationErrorException("Situação inválida na resposta do PIN-pad ao comando " + ls_comando);
		} finally {
			ib_executando = false;
		}
	}

	private VeSPinpadCompartilhadoException RetornoExcecaoGet(int an_situacao, String as_comando) {
		switch (an_situacao) {
			case 0: return null;
			case 10: return new VeSPinpadCompartilhadoException("Comando " + as_comando + " não suportado pelo PIN-pad", an_situacao);
			case 11: return new VeSPinpadCompartilhadoException("Parâmetro inválido no comando " + as_comando, an_situacao);
			case 12: return new VeSPinpadCompartilhadoTimeoutException("Tempo esgotado");
			case 13: return new VeSPinpadCompartilhadoCanceledByClientException("Operação cancelada");
			case 15: return new VeSPinpadCompartilhadoNotOpenException("PIN-pad não aberto");
			case 20: return new VeSPinpadCompartilhadoException("Chave de criptografia ausente", an_situacao);
			case 31: return new VeSPinpadCompartilhadoNoCardException("Cartão ausente");
			case 40: return new VeSPinpadCompartilhadoCardErrorException("Erro no cartão");
			case 41: return new VeSPinpadCompartilhadoCardDumbException("Cartão com chip mudo");
			case 42: return new VeSPinpadCompartilhadoCardApplicationUnavailableException("Aplicação do cartão indisponível");
			case 43: return new VeSPinpadCompartilhadoCardBlockedException("Cartão bloqueado");
			case 60: return new VeSPinpadCompartilhadoMagneticCardDataErrorException("Erro de leitura do cartão magnético");
			default: return new VeSPinpadCompartilhadoException("Erro do PIN-pad (" + an_situacao + ") no comando " + as_comando, an_situacao);
		}
	}

	private SortedMap<String, String> Executar(String as_comando, SortedMap<String, String> ao_tags, boolean ab_blocking) throws VeSPinpadCompartilhadoException {
		return VBIPinpadAbecs.Desmontar(SendReceive(ComandoMontar(as_comando, ao_tags == null ? null : VBIPinpadAbecs.Montar(ao_tags)), ab_blocking));
	}

	private static SortedMap<String, String> Tags(String... as_tag_valor) {
		SortedMap<String, String> lo_tags = new TreeMap<String, String>();
		for (int ln_1 = 0; ln_1 + 1 < as_tag_valor.length; ln_1 += 2)
			if (as_tag_valor[ln_1 + 1] != null)
				lo_tags.put(as_tag_valor[ln_1], as_tag_valor[ln_1 + 1]);
		return lo_tags;
	}

	private static byte[] Hexa(String as_hexa) {
		return (as_hexa == null || as_hexa.isEmpty()) ? null : VeSUtil.HexaToByte(as_hexa);
	}

	private static String Hexa(byte[] ah_buffer) {
		return ah_buffer == null ? null : VeSUtil.ByteToHexa(ah_buffer);
	}

	private static String Valor(VeSDecimal an_valor) {
		return an_valor == null ? null : VeSNumber.format(an_valor, "000000000000", -2);
	}

	private void Apresentar(String as_mensagem) {
		if (as_mensagem != null) {
			setChanged();
			notifyObservers(as_mensagem);
		}
	}

	private void Progresso(String as_mensagem) {
		if (as_mensagem != null && io_wnd_progress != null)
			io_wnd_progress.onProgressMessage(as_mensagem);
	}

	public void PP_Teste_Comunicacao() throws VeSPinpadCompartilhadoException {
		if (!Connected())
			Connect(null);
		PP_GetInfo(0);
	}

	public void PP_Abort() {
		PP_Abort(TEMPO_RESPOSTA);
	}

	/** Envia CAN e espera o fim do comando em curso ou o EOT; false se o PIN-pad não confirmou. */
	public boolean PP_Abort(long an_timeout) {
		try {
			boolean lb_executando = ib_executando;
			io_comm.Send(new byte[]{CAN});
			long ln_limite = System.currentTimeMillis() + an_timeout;
			if (lb_executando) {
				while (ib_executando && System.currentTimeMillis() < ln_limite)
					Thread.sleep(Math.max(1L, Math.min(20L, ln_limite - System.currentTimeMillis())));
				return !ib_executando;
			}
			synchronized (this) {
				byte[] lh_pacote;
				while ((lh_pacote = Receive(Math.max(1L, ln_limite - System.currentTimeMillis()))) != null)
					if (lh_pacote[0] == EOT)
						return true;
			}
		} catch (Exception ex) {
			LOGGER.warn("PP_Abort: {}", VeSException.MessageGet(ex));
		}
		return false;
	}

	public void Abort() {
		PP_Abort();
	}

	// *** abertura, informações e chaves ***

	public void PP_Open() throws Exception {
		if (!Connected())
			Connect(null);
		SendReceive(ComandoMontar("OPN", null), false);
		PP_GetInfo();
		KeymapLoad();
	}

	public void PP_Close() throws Exception {
		PP_Close_Internal();
	}

	protected void PP_Close_Internal() throws VeSPinpadCompartilhadoNotOpenException, VeSPinpadCompartilhadoException {
		SendReceive(ComandoMontar("CLO", DisplayFormatar(IdleMessageGet())), false);
	}

	public void PP_GetInfo() throws VeSPinpadCompartilhadoException {
		PP_GetInfo(true);
	}

	/** Informações gerais; a partir da especificação 2 as demais pelo GIX, antes uma a uma por rede. */
	public void PP_GetInfo(boolean ab_todas) throws VeSPinpadCompartilhadoException {
		String ls_redes = PP_GetInfo(0);
		if (is_pinpad_especificacao_versao != null && is_pinpad_especificacao_versao.compareTo("2") >= 0)
			PP_GetInfoAbecs();
		else if (ab_todas && ls_redes != null)
			for (int ln_1 = 0; ln_1 + 2 <= ls_redes.length(); ln_1 += 2)
				PP_GetInfo(Integer.parseInt(ls_redes.substring(ln_1, ln_1 + 2)));
	}

	/** Índice 0: informações gerais (devolve os índices das redes do PIN-pad); demais: a rede. */
	public String PP_GetInfo(int an_indice) throws VeSPinpadCompartilhadoException {
		byte[] lh_resposta = SendReceive(ComandoMontar("GIN", VeSNumber.format(an_indice, "00")), false);
		if (an_indice != 0) {
			PP_GetInfo_Rede_Desmontar(an_indice, lh_resposta);
			return null;
		}
		return InformacaoGeralDesmontar(VBIPinpadAbecs.Desmontar(lh_resposta));
	}

	public void PP_GetInfoAbecs() throws VeSPinpadCompartilhadoException {
		ppGetInfoDesmontarAbecs(SendReceive(ComandoMontar("GIX", VBIPinpadAbecs.Montar(Tags("0001", "8000"))), false));
	}

	private String InformacaoGeralDesmontar(SortedMap<String, String> ao_tags) {
		if (ao_tags.containsKey("8001")) {
			is_pinpad_fabricante_nome = ao_tags.get("8001");
			is_pinpad_hardware_modelo = ao_tags.get("8002");
			ib_pinpad_hardware_contactless = "1".equals(ao_tags.get("8003"));
			is_pinpad_firmware_versao = ao_tags.get("8004");
			is_pinpad_especificacao_versao = ao_tags.get("8005");
			is_pinpad_aplicacao_versao = ao_tags.get("8006");
			is_pinpad_numero_serie = ao_tags.get("8007");
			is_pinpad_hardware_memoria = ao_tags.get("8008");
			if (ao_tags.containsKey("800A"))
				Visor_Colunas = new VeSInteger(ao_tags.get("800A"));
		}
		return ao_tags.get("8009");
	}

	/** Resposta do GIX: informações gerais e, na tag 82nn, as da rede nn. */
	protected void ppGetInfoDesmontarAbecs(byte[] ah_receive_buffer) {
		SortedMap<String, String> lo_tags = VBIPinpadAbecs.Desmontar(ah_receive_buffer);
		InformacaoGeralDesmontar(lo_tags);
		for (String ls_tag : lo_tags.keySet())
			if (ls_tag.startsWith("82"))
				PP_GetInfo_Rede_Desmontar(Integer.parseInt(ls_tag.substring(2)), lo_tags.get(ls_tag).getBytes(StandardCharsets.ISO_8859_1));
	}

	protected void PP_GetInfo_Rede_Desmontar(int an_indice_rede, byte[] ah_receive_buffer) {
		SortedMap<String, String> lo_tags = VBIPinpadAbecs.Desmontar(ah_receive_buffer);
		is_rede_nome[an_indice_rede] = lo_tags.get("8020");
		is_rede_aplicacao_versao[an_indice_rede] = lo_tags.get("8021");
		is_rede_kernel_versao[an_indice_rede] = lo_tags.get("8022");
		is_rede_adquirente_informacao_proprietaria[an_indice_rede] = lo_tags.get("8023");
		is_rede_parametro_aid[an_indice_rede] = lo_tags.get("8024") == null || lo_tags.get("8024").isEmpty() ? null : lo_tags.get("8024").split(";");
	}

	protected void KeymapLoad() {
		try {
			MapaChaveDesmontar(VBIPinpadAbecs.Desmontar(SendReceive(ComandoMontar("GIN", "KM"), false)));
		} catch (VeSPinpadCompartilhadoException ex) {
			LOGGER.warn("Mapa de chaves não obtido: {}", ex.getMessage());
			MapaChaveDesmontar(new TreeMap<String, String>());
		}
	}

	protected void KeymapLoadAbecs() {
		try {
			MapaChaveDesmontar(Executar("GIX", Tags("0001", "8070"), false));
		} catch (VeSPinpadCompartilhadoException ex) {
			LOGGER.warn("Mapa de chaves não obtido: {}", ex.getMessage());
			MapaChaveDesmontar(new TreeMap<String, String>());
		}
	}

	/** Tag 8070: um caractere '1' ou '0' por chave, modo (0 a 3) a modo, PIN e dados, índices 0 a 99. */
	private void MapaChaveDesmontar(SortedMap<String, String> ao_tags) {
		String ls_mapa = ao_tags.containsKey("8070") ? ao_tags.get("8070") : "";
		ib_chave_mapa = new Boolean[4][2][100];
		for (int ln_modo = 0; ln_modo < 4; ln_modo++)
			for (int ln_aplicacao = 0; ln_aplicacao < 2; ln_aplicacao++)
				for (int ln_indice = 0; ln_indice < 100; ln_indice++) {
					int ln_pos = ln_modo * 200 + ln_aplicacao * 100 + ln_indice;
					ib_chave_mapa[ln_modo][ln_aplicacao][ln_indice] = (ln_pos < ls_mapa.length()) && (ls_mapa.charAt(ln_pos) == '1');
				}
	}

	public String MapaChaveGet() {
		StringBuilder lo_sb = new StringBuilder();
		if (ib_chave_mapa != null)
			for (int ln_modo = 0; ln_modo < ib_chave_mapa.length; ln_modo++)
				for (int ln_aplicacao = 0; ln_aplicacao < ib_chave_mapa[ln_modo].length; ln_aplicacao++)
					for (int ln_indice = 0; ln_indice < ib_chave_mapa[ln_modo][ln_aplicacao].length; ln_indice++)
						if (Boolean.TRUE.equals(ib_chave_mapa[ln_modo][ln_aplicacao][ln_indice]))
							lo_sb.append(lo_sb.length() > 0 ? ", " : "").append(ln_modo).append(ln_aplicacao == 0 ? " PIN " : " DADOS ").append(ln_indice);
		return lo_sb.toString();
	}

	public Boolean MapaChaveGet(int an_modo, int an_aplicacao, int an_indice) {
		return (ib_chave_mapa == null) ? Boolean.FALSE : ib_chave_mapa[an_modo][an_aplicacao][an_indice];
	}

	// *** visor e teclado ***

	public String IdleMessageGet() {
		return is_message_pinpad != null ? is_message_pinpad : "";
	}

	public void IdleMessageSet(String as_mensagem) {
		is_message_pinpad = as_mensagem;
	}

	/** Duas linhas de 16 colunas, quebradas em '\n' ou '\r' ou na largura. */
	public String DisplayFormatar(String as_mensagem) {
		List<String> lo_linhas = Linhas(as_mensagem, 16);
		StringBuilder lo_sb = new StringBuilder();
		for (int ln_1 = 0; ln_1 < 2; ln_1++)
			lo_sb.append(String.format("%-16s", ln_1 < lo_linhas.size() ? lo_linhas.get(ln_1) : ""));
		return lo_sb.toString();
	}

	public String DisplayFormatarEx(String as_mensagem) {
		return DisplayFormatarEx(as_mensagem, VeSInteger.TWO, Visor_Colunas);
	}

	/** Até an_linhas linhas de an_colunas colunas, separadas por '\r'. */
	public String DisplayFormatarEx(String as_mensagem, VeSInteger an_linhas, VeSInteger an_colunas) {
		List<String> lo_linhas = Linhas(as_mensagem, an_colunas.intValue());
		return String.join("\r", lo_linhas.subList(0, Math.min(an_linhas.intValue(), lo_linhas.size())));
	}

	private static List<String> Linhas(String as_mensagem, int an_colunas) {
		List<String> lo_linhas = new ArrayList<String>();
		for (String ls_linha : (as_mensagem == null ? "" : as_mensagem).split("\r\n|\n|\r")) {
			ls_linha = ls_linha.trim();
			do {
				lo_linhas.add(ls_linha.substring(0, Math.min(an_colunas, ls_linha.length())));
				ls_linha = ls_linha.substring(Math.min(an_colunas, ls_linha.length())).trim();
			} while (ls_linha.length() > 0);
		}
		return lo_linhas;
	}

	public void PP_Display(String as_message) throws VeSPinpadCompartilhadoException {
		String ls_mensagem = (as_message != null && as_message.matches("(?s).*[\r\n].*")) ? DisplayFormatar(as_message) : String.format("%-32.32s", as_message == null ? "" : as_message);
		SendReceive(ComandoMontar("DSP", ls_mensagem), false);
		Apresentar(ls_mensagem);
	}

	public void PP_DisplayEx(String as_message) throws VeSPinpadCompartilhadoException {
		SendReceive(ComandoMontar("DEX", as_message), false);
		Apresentar(as_message);
	}

	public void ServicoMostrar(String as_mensagem) throws VeSPinpadCompartilhadoException {
		PP_DisplayEx(DisplayFormatarEx(as_mensagem));
	}

	/** "1" para ENTER, "0" para outra tecla, null se cancelado. */
	public Object ServicoPerguntar(String as_mensagem) throws Exception {
		try {
			PP_GetKey(null, DisplayFormatar(as_mensagem));
			return io_rc.in_key_pressed == 13 ? "1" : "0";
		} catch (VeSPinpadCompartilhadoCanceledException | VeSPinpadCompartilhadoTimeoutException ex) {
			return null;
		}
	}

	/** Dígitos em claro digitados pelo cliente; o PIN-pad mostra a sua mensagem de código as_codigo_mensagem (ex.: "0007"). */
	public String servicoColetar(String as_codigo_mensagem, int an_minimo, int an_maximo, int an_timeout) throws VeSPinpadCompartilhadoException {
		SortedMap<String, String> lo_tags = Executar("CDG", Tags("0036", as_codigo_mensagem, "0024", VeSNumber.format(an_minimo, "00") + VeSNumber.format(an_maximo, "00"), "000C", an_timeout > 0 ? String.valueOf(an_timeout) : null), true);
		return lo_tags.get("8062");
	}

	/** Dígitos coletados como bloco ISO 0 com o número de cartão dado, cifrado com a chave de trabalho dada (3DES). */
	public byte[] ServicoColetar(String as_mensagem, String as_cartao_numero, byte[] ah_workingkey) throws VeSPinpadCompartilhadoException {
		SortedMap<String, String> lo_tags = Executar("GPN", Tags("0002", "1", "0009", "00", "000A", Hexa(ah_workingkey), "0023", as_cartao_numero, "0024", "0112", "001B", DisplayFormatar(as_mensagem), "0028", "1"), true);
		return Hexa(lo_tags.get("8057"));
	}

	public void PP_GetKey(String as_message_operator, String as_message_client) throws Exception {
		Progresso(as_message_operator);
		SortedMap<String, String> lo_tags = Executar("GKY", Tags("001B", as_message_client), true);
		Apresentar(as_message_client);
		TeclaEvento(Integer.parseInt(lo_tags.get("8040")));
	}

	private void TeclaEvento(int an_codigo) throws VeSPinpadCompartilhadoException {
		if (an_codigo < 0 || an_codigo >= io_return_code.length)
			throw new VeSPinpadCompartilhadoException("Tecla desconhecida (" + an_codigo + ")");
		io_rc = io_return_code[an_codigo];
	}

	public void PP_Print(String as_texto) throws VeSPinpadCompartilhadoException {
		for (List<String> lo_linhas = Linhas(as_texto, 40); !lo_linhas.isEmpty(); ) {
			StringBuilder lo_sb = new StringBuilder();
			while (!lo_linhas.isEmpty() && lo_sb.length() + lo_linhas.get(0).length() < 900)
				lo_sb.append(lo_linhas.remove(0)).append('\r');
			SendReceive(ComandoMontar("PRT", lo_sb.toString()), true);
		}
	}

	/** Carrega a imagem no PIN-pad e a apresenta com o texto; devolve o nome dado à mídia. */
	public String MultimidiaCarregarApresentar(byte[] ah_imagem, String as_texto) throws VeSPinpadCompartilhadoException {
		String ls_nome = "IMG" + Long.toHexString(System.currentTimeMillis()).toUpperCase();
		Executar("MLI", Tags("0030", ls_nome, "0031", String.valueOf(ah_imagem.length)), false);
		for (int ln_1 = 0; ln_1 < ah_imagem.length; ln_1 += 400)
			Executar("MLR", Tags("0032", Hexa(Arrays.copyOfRange(ah_imagem, ln_1, Math.min(ah_imagem.length, ln_1 + 400)))), false);
		Executar("MLE", null, false);
		Executar("DSI", Tags("0030", ls_nome, "001B", as_texto), false);
		Apresentar(as_texto);
		return ls_nome;
	}

	public void MultimidiaExcluir(String as_nome) throws VeSPinpadCompartilhadoException {
		Executar("DMF", Tags("0030", as_nome), false);
	}

	// *** código de serviço ***

	private int ServiceCodeDigito(int an_posicao) {
		String ls_codigo = (in_cartao_service_code == null) ? "" : VeSNumber.format(in_cartao_service_code, "000");
		return (ls_codigo.length() == 3) ? ls_codigo.charAt(an_posicao) - '0' : -1;
	}

	public VeSInteger CartaoNacionalidadeVerificar() {
		int ln_digito = ServiceCodeDigito(0);
		return (ln_digito == 1 || ln_digito == 2 || ln_digito == 5 || ln_digito == 6 || ln_digito == 7 || ln_digito == 9) ? new VeSInteger(ln_digito) : CARTAO_NACIONALIDADE_INVALIDA;
	}

	public VeSInteger CartaoAutorizacaoVerificar() {
		int ln_digito = ServiceCodeDigito(1);
		return (ln_digito == 0 || ln_digito == 2 || ln_digito == 4) ? new VeSInteger(ln_digito) : CARTAO_AUTORIZACAO_TIPO_INVALIDO;
	}

	public VeSInteger PinCollectVerify() {
		switch (ServiceCodeDigito(2)) {
			case 0: case 3: case 5: return PIN_COLLECT_MANDATORY;
			case 6: case 7: return PIN_COLLECT_WITH_PINPAD;
			case 1: case 2: case 4: return PIN_COLLECT_NEVER;
			default: return PIN_COLLECT_INVALID;
		}
	}

	// *** eventos e leitura do cartão ***

	public void PP_GetChekEvent(String as_screen_message, VeSInteger an_key_pressed, VeSInteger an_card_magnetic_read, VeSInteger an_card_chip_read, VeSInteger an_card_contactless_read) throws VeSPinpadCompartilhadoException {
		PP_GetChekEvent(as_screen_message, null, an_key_pressed, an_card_magnetic_read, an_card_chip_read, an_card_contactless_read);
	}

	public void PP_GetChekEvent(String as_screen_message, String as_pinpad_message, VeSInteger an_key_pressed, VeSInteger an_card_magnetic_read, VeSInteger an_card_chip_read, VeSInteger an_card_contactless_read) throws VeSPinpadCompartilhadoException {
		PP_GetChekEvent_Internal(as_screen_message, as_pinpad_message, an_key_pressed, an_card_magnetic_read, an_card_chip_read, an_card_contactless_read);
	}

	protected void PP_GetChekEvent_Internal(String as_screen_message, String as_pinpad_message, VeSInteger an_key_pressed, VeSInteger an_card_magnetic_read, VeSInteger an_card_chip_read, VeSInteger an_card_contactless_read) throws VeSPinpadCompartilhadoException {
		Progresso(as_screen_message);
		if (as_pinpad_message != null)
			PP_DisplayEx(DisplayFormatarEx(as_pinpad_message));
		String ls_eventos = new StringBuilder().append(an_key_pressed).append(an_card_magnetic_read).append(an_card_chip_read).append(an_card_contactless_read).append("00").toString();
		PP_ChekEvent_BufferDesformatar(SendReceive(ComandoMontar("CHK", VBIPinpadAbecs.Montar(Tags("0006", ls_eventos))), true));
	}

	/** 8040: 0 a 13 tecla; 90 tarja lida (trilhas em 8041 a 8043); 91 chip não retirado; 92 chip; 93 sem contato não detectado; 94 sem contato. */
	protected void PP_ChekEvent_BufferDesformatar(byte[] ah_buffer) throws VeSPinpadCompartilhadoException {
		SortedMap<String, String> lo_tags = VBIPinpadAbecs.Desmontar(ah_buffer);
		int ln_evento = Integer.parseInt(lo_tags.get("8040"));
		switch (ln_evento) {
			case 90:
				in_cartao_tipo = CARTAO_TIPO_MAGNETIC;
				is_cartao_trilha1 = lo_tags.get("8041");
				is_cartao_trilha2 = lo_tags.get("8042");
				is_cartao_trilha3 = lo_tags.get("8043");
				if (is_cartao_trilha1 == null && is_cartao_trilha2 == null) {
					in_cartao_tarja_leitura_situacao = 1;
					throw new VeSPinpadCompartilhadoMagneticCardDataErrorException("ERRO DE LEITURA TENTE NOVAMENTE\n\nErro de leitura do cartão magnético");
				}
				in_cartao_tarja_leitura_situacao = 0;
				if (is_cartao_trilha2 != null && is_cartao_trilha2.indexOf('=') > 0)
					is_cartao_numero = is_cartao_trilha2.substring(0, is_cartao_trilha2.indexOf('='));
				break;
			case 91:
				break;
			case 92:
				in_cartao_tipo = CARTAO_TIPO_EMV;
				break;
			case 93:
				throw new VeSPinpadCompartilhadoTimeoutException("Cartão sem contato não foi detectado");
			case 94:
				in_cartao_tipo = CARTAO_TIPO_EMV_CONTACTLESS;
				break;
			default:
				TeclaEvento(ln_evento);
		}
	}

	public void PP_GetCard(String as_operator_message, VeSDecimal an_transaction_value, VeSInteger an_application_type, VeSInteger an_acquirer, String[] as_acquirer_aplication_index) throws VeSPinpadCompartilhadoException {
		Progresso(as_operator_message);
		in_transacao_valor = an_transaction_value;
		PP_GetCard_Internal(as_operator_message, an_transaction_value, an_application_type, an_acquirer, as_acquirer_aplication_index);
	}

	protected void PP_GetCard_Internal(String as_operator_message, VeSDecimal an_transaction_value, VeSInteger an_application_type, VeSInteger an_acquirer, String[] as_acquirer_aplication_index) throws VeSPinpadCompartilhadoException {
		VBIDatetime ld_agora = new VBIDatetime();
		SortedMap<String, String> lo_tags = Tags("0015", ld_agora.toString("yyMMdd"), "0016", ld_agora.toString("HHmmss"),
			"0010", (an_acquirer != null && an_acquirer.intValue() != 0) ? an_acquirer.format() : null,
			"0011", an_application_type != null ? an_application_type.format() : null,
			"0012", as_acquirer_aplication_index != null ? String.join("", as_acquirer_aplication_index) : null,
			"0013", Valor(an_transaction_value),
			"0017", ib_pinpad_hardware_contactless ? "10000" : null);
		PP_GetCard_BufferDesformatar(SendReceive(ComandoMontar("GCR", VBIPinpadAbecs.Montar(lo_tags)), true));
	}

	/**
	 * 804F tipo de cartão; 8051 rede (2), índice do AID (2) e tipo de aplicação (2); 8052 número; 8053
	 * sequência; 8041 a 8043 trilhas; 805B rótulo; 8055 nome; 805C país; 805D validade (aaMMdd);
	 * 5F30 código de serviço; 8060 dispositivo.
	 */
	protected void PP_GetCard_BufferDesformatar(byte[] ah_buffer) throws VeSPinpadCompartilhadoException {
		SortedMap<String, String> lo_tags = VBIPinpadAbecs.Desmontar(ah_buffer);
		try {
			in_cartao_tipo = CARTAO_TIPO_GRUPO[Integer.parseInt(lo_tags.get("804F"))];
		} catch (RuntimeException ex) {
			throw new VeSPinpadCompartilhadoException("Tipo de cartão (" + lo_tags.get("804F") + ") inválido");
		}
		in_tipo_dispositivo = new VeSInteger(lo_tags.containsKey("8060") ? lo_tags.get("8060") : "0");
		in_cartao_tarja_leitura_situacao = lo_tags.containsKey("8050") ? Integer.parseInt(lo_tags.get("8050")) : 0;
		in_cartao_chip_leitura_situacao = 0;
		String ls_aplicacao = lo_tags.get("8051");
		if (ls_aplicacao != null && ls_aplicacao.length() >= 6) {
			in_cartao_rede_adquirente = new VeSInteger(ls_aplicacao.substring(0, 2));
			in_cartao_registro_indice = new VeSInteger(ls_aplicacao.substring(2, 4));
			in_cartao_aplicacao_tipo = Integer.parseInt(ls_aplicacao.substring(4, 6));
		}
		is_cartao_trilha1 = lo_tags.get("8041");
		is_cartao_trilha2 = lo_tags.get("8042");
		is_cartao_trilha3 = lo_tags.get("8043");
		is_cartao_numero = lo_tags.get("8052");
		if (is_cartao_numero == null && is_cartao_trilha2 != null && is_cartao_trilha2.indexOf('=') > 0)
			is_cartao_numero = is_cartao_trilha2.substring(0, is_cartao_trilha2.indexOf('='));
		if (is_cartao_numero != null)
			is_cartao_numero = is_cartao_numero.replaceAll("F+$", "");
		in_pan_sequence_number = lo_tags.containsKey("8053") ? new VeSInteger(lo_tags.get("8053")) : null;
		is_cartao_aplicacao_titulo = lo_tags.get("805B");
		is_cartao_nome = lo_tags.get("8055");
		in_cartao_country_issuer = new VeSInteger(lo_tags.containsKey("805C") ? lo_tags.get("805C") : "0");
		if (lo_tags.containsKey("805D"))
			id_cartao_aplicacao_expiracao_data = id_cartao_validade = new VBIDatetime(lo_tags.get("805D"), "yyMMdd");
		if (lo_tags.containsKey("5F30"))
			in_cartao_service_code = new VeSInteger(lo_tags.get("5F30"));
		if (is_cartao_trilha1 == null && is_cartao_trilha2 == null)
			throw new VeSPinpadCompartilhadoMagneticCardDataErrorException("ERRO DE LEITURA\n\nTente novamente.");
	}

	public void PP_RemoveCard(String as_video_message, String as_pinpad_message) throws Exception {
		Progresso(as_video_message);
		String ls_mensagem = DisplayFormatar(as_pinpad_message != null ? as_pinpad_message : "RETIRE O CARTAO");
		Apresentar(ls_mensagem);
		SendReceive(ComandoMontar("RMC", ls_mensagem), true);
	}

	// *** senha e criptografia ***

	private void ChaveDefinir(VeSInteger an_cryptograph_mode, VeSInteger an_masterkey_dukpt_indice, byte[] ah_workingkey) {
		in_transacao_cryptograph_mode = an_cryptograph_mode;
		in_transacao_masterkey_dukpt_indice = an_masterkey_dukpt_indice;
		ih_transacao_workingkey = ah_workingkey;
	}

	/** Guarda o KSN devolvido em 804C para os modos DUKPT (2 e 3). */
	private void KsnGuardar(SortedMap<String, String> ao_tags) {
		if (in_transacao_cryptograph_mode != null && in_transacao_masterkey_dukpt_indice != null && (in_transacao_cryptograph_mode.intValue() == 2 || in_transacao_cryptograph_mode.intValue() == 3))
			ih_transacao_chave_criptografica_identificacao[in_transacao_masterkey_dukpt_indice.intValue()][in_transacao_cryptograph_mode.intValue() - 2] = Hexa(ao_tags.get("804C"));
	}

	private SortedMap<String, String> ChaveTags(String... as_tag_valor) {
		SortedMap<String, String> lo_tags = Tags(as_tag_valor);
		lo_tags.putAll(Tags("0002", in_transacao_cryptograph_mode == null ? null : in_transacao_cryptograph_mode.format(), "0009", in_transacao_masterkey_dukpt_indice == null ? null : in_transacao_masterkey_dukpt_indice.format(), "000A", Hexa(ih_transacao_workingkey)));
		return lo_tags;
	}

	public void PP_GetPin(String as_screen_message, VeSInteger an_cryptograph_mode, VeSInteger an_masterkey_dukpt_indice, byte[] ah_workingkey, int[] an_collect_minimum_length, int[] an_collect_maximum_length, String[] as_collect_prompt) throws Exception {
		Progresso(as_screen_message);
		ChaveDefinir(an_cryptograph_mode, an_masterkey_dukpt_indice, ah_workingkey);
		String ls_prompt = (as_collect_prompt != null && as_collect_prompt.length > 0) ? as_collect_prompt[0] : "SENHA";
		String ls_tamanho = (an_collect_minimum_length != null && an_collect_minimum_length.length > 0) ? VeSNumber.format(an_collect_minimum_length[0], "00") + VeSNumber.format(an_collect_maximum_length[0], "00") : "0412";
		Apresentar(ls_prompt);
		SortedMap<String, String> lo_tags = Executar("GPN", ChaveTags("0023", is_cartao_numero, "0024", ls_tamanho, "001B", ls_prompt), true);
		ih_transacao_informacao_criptografada = Hexa(lo_tags.get("8057"));
		KsnGuardar(lo_tags);
	}

	public void PP_GetDukpt(VeSInteger an_cryptograph_mode, VeSInteger an_masterkey_dukpt_indice) throws VeSPinpadCompartilhadoException {
		ChaveDefinir(an_cryptograph_mode, an_masterkey_dukpt_indice, null);
		KsnGuardar(Executar("GDU", ChaveTags(), false));
	}

	public void PP_EncryptBuffer(VeSInteger an_cryptograph_mode, VeSInteger an_masterkey_dukpt_indice, byte[] ah_workingkey, byte[] ah_to_cryptograph) throws VeSPinpadCompartilhadoException {
		PP_EncryptBufferAbecs(an_cryptograph_mode, an_masterkey_dukpt_indice, ah_workingkey, ah_to_cryptograph, null);
	}

	public void PP_EncryptBuffer_Extends(VeSInteger an_cryptograph_mode, VeSInteger an_masterkey_dukpt_indice, byte[] ah_workingkey, byte[] ah_to_cryptograph, byte[] ah_initial_vector) throws VeSPinpadCompartilhadoException {
		PP_EncryptBufferAbecs(an_cryptograph_mode, an_masterkey_dukpt_indice, ah_workingkey, ah_to_cryptograph, ah_initial_vector);
	}

	/** Cifra os dados (3DES, ECB ou CBC quando há vetor inicial); resultado em ih_transacao_informacao_criptografada. */
	public void PP_EncryptBufferAbecs(VeSInteger an_cryptograph_mode, VeSInteger an_masterkey_dukpt_indice, byte[] ah_workingkey, byte[] ah_to_cryptograph, byte[] ah_initial_vector) throws VeSPinpadCompartilhadoException {
		ChaveDefinir(an_cryptograph_mode, an_masterkey_dukpt_indice, ah_workingkey);
		SortedMap<String, String> lo_tags = Executar("ENB", ChaveTags("0026", Hexa(ah_to_cryptograph), "0027", Hexa(ah_initial_vector)), false);
		ih_transacao_informacao_criptografada = Hexa(lo_tags.get("8061"));
		KsnGuardar(lo_tags);
	}

	/** Confere se a lista de tags cabe num parâmetro e a devolve. */
	protected byte[] TagConsistir(byte[] ah_tags, String as_descricao) throws VeSPinpadCompartilhadoException {
		if (ah_tags == null || ah_tags.length * 2 > 999)
			throw new VeSPinpadCompartilhadoException(as_descricao + ": tamanho inválido (" + (ah_tags == null ? "nulo" : String.valueOf(ah_tags.length)) + ")");
		return ah_tags;
	}

	// *** chip ***

	public void PP_GoOnChip(VeSDecimal an_transacao_valor, VeSDecimal an_transacao_valor_saque, boolean ab_cartao_lista_negra, boolean ab_transacao_offline_permitida, boolean ab_senha_verificar_obrigatorio, VeSInteger an_cryptograph_mode, VeSInteger an_masterkey_dukpt_indice, byte[] ah_workingkey, boolean ab_risk_manage, VeSDecimal an_terminal_floor_limit, VeSInteger an_target_percentage, VeSDecimal an_threshold_value, VeSInteger an_target_percentage_maximum, String as_rede_adquirente_informacao, byte[] ah_transacao_tag_mandatory, byte[] ah_transacao_tag_optional) throws Exception {
		in_transacao_valor = an_transacao_valor;
		in_transacao_valor_saque = an_transacao_valor_saque;
		ChaveDefinir(an_cryptograph_mode, an_masterkey_dukpt_indice, ah_workingkey);
		ih_transacao_informacao_criptografada = null;
		ih_transacao_tag_mandatory_optional = null;
		ib_transacao_senha_online_verificar = ib_transacao_senha_offline_verificada = ib_transacao_comprovante_assinar = ib_transacao_senha_dispositivo_movel_verificada = ib_transacao_senha_invalida_bloqueada = false;
		in_transacao_senha_invalida_digitada = 0;
		PP_GoOnChip_Internal(an_transacao_valor, an_transacao_valor_saque, ab_cartao_lista_negra, ab_transacao_offline_permitida, ab_senha_verificar_obrigatorio, an_cryptograph_mode, an_masterkey_dukpt_indice, ah_workingkey, ab_risk_manage, an_terminal_floor_limit, an_target_percentage, an_threshold_value, an_target_percentage_maximum, as_rede_adquirente_informacao, ah_transacao_tag_mandatory, ah_transacao_tag_optional);
	}

	protected void PP_GoOnChip_Internal(VeSDecimal an_transacao_valor, VeSDecimal an_transacao_valor_saque, boolean ab_cartao_lista_negra, boolean ab_transacao_offline_permitida, boolean ab_senha_verificar_obrigatorio, VeSInteger an_cryptograph_mode, VeSInteger an_masterkey_dukpt_indice, byte[] ah_workingkey, boolean ab_risk_manage, VeSDecimal an_terminal_floor_limit, VeSInteger an_target_percentage, VeSDecimal an_threshold_value, VeSInteger an_target_percentage_maximum, String as_rede_adquirente_informacao, byte[] ah_transacao_tag_mandatory, byte[] ah_transacao_tag_optional) throws VeSPinpadCompartilhadoException {
		String ls_tags = Hexa(ah_transacao_tag_optional == null ? new byte[0] : ah_transacao_tag_optional) + Hexa(ah_transacao_tag_mandatory == null ? new byte[0] : ah_transacao_tag_mandatory);
		String ls_opcoes = (ab_cartao_lista_negra ? "1" : "0") + (ab_transacao_offline_permitida && in_cartao_tipo != CARTAO_TIPO_EMV_CONTACTLESS && an_terminal_floor_limit != null && an_transacao_valor.compareTo(an_terminal_floor_limit) <= 0 ? "0" : "1") + (ab_senha_verificar_obrigatorio ? "1" : "0") + "00";
		SortedMap<String, String> lo_tags = ChaveTags("0010", in_cartao_rede_adquirente == null ? null : in_cartao_rede_adquirente.format(), "0013", Valor(an_transacao_valor), "0014", Valor(an_transacao_valor_saque), "0004", ls_tags.isEmpty() ? null : ls_tags, "0018", ls_opcoes);
		PP_GoOnChip_BufferDesformatar(SendReceive(ComandoMontar("GOC", VBIPinpadAbecs.Montar(lo_tags)), true));
	}

	/** 8056: decisão (0 aprovada, 1 negada, 2 online), assinatura, senha (2 online, 1 offline), senha no celular; 8057 bloco; 804C KSN; 8054 tags. */
	protected void PP_GoOnChip_BufferDesformatar(byte[] ah_buffer) throws VeSPinpadCompartilhadoException {
		SortedMap<String, String> lo_tags = VBIPinpadAbecs.Desmontar(ah_buffer);
		String ls_resultado = lo_tags.containsKey("8056") ? lo_tags.get("8056") + "0000" : "1000";
		in_transacao_resposta_goonchip = (byte) (ls_resultado.charAt(0) - '0');
		ib_transacao_comprovante_assinar = ls_resultado.charAt(1) == '1';
		ib_transacao_senha_online_verificar = ls_resultado.charAt(2) == '2';
		ib_transacao_senha_offline_verificada = ls_resultado.charAt(2) == '1';
		ib_transacao_senha_dispositivo_movel_verificada = ls_resultado.charAt(3) == '1';
		ih_transacao_informacao_criptografada = ib_transacao_senha_online_verificar ? Hexa(lo_tags.get("8057")) : null;
		if (ib_transacao_senha_online_verificar)
			KsnGuardar(lo_tags);
		ih_transacao_tag_mandatory_optional = Hexa(lo_tags.get("8054"));
	}

	public void PP_FinishChip(boolean ab_cartao_issuer_emvfullgrade, boolean ab_transacao_rede_comunicacao, String as_transacao_resposta_rede, byte[] ah_transacao_tag_mandatory_optional, byte[] ah_transacao_tag_final, String as_rede_adquirente_informacao, VeSInteger an_comando_timeout) throws Exception {
		ih_transacao_issuer_script_results = null;
		PP_FinishChip_Internal(ab_cartao_issuer_emvfullgrade, ab_transacao_rede_comunicacao, as_transacao_resposta_rede, ah_transacao_tag_mandatory_optional, ah_transacao_tag_final, as_rede_adquirente_informacao, an_comando_timeout);
	}

	protected void PP_FinishChip_Internal(boolean ab_cartao_issuer_emvfullgrade, boolean ab_transacao_rede_comunicacao, String as_transacao_resposta_rede, byte[] ah_transacao_tag_mandatory_optional, byte[] ah_transacao_tag_final, String as_rede_adquirente_informacao, VeSInteger an_comando_timeout) throws VeSPinpadCompartilhadoException {
		boolean lb_aprovada = ab_transacao_rede_comunicacao && ("00".equals(as_transacao_resposta_rede) || "000".equals(as_transacao_resposta_rede));
		SortedMap<String, String> lo_tags = Tags("0019", !ab_transacao_rede_comunicacao ? "2000" : (lb_aprovada ? "0000" : "1000"),
			"001C", ab_transacao_rede_comunicacao ? as_transacao_resposta_rede : null,
			"0004", ah_transacao_tag_final != null ? new String(TagConsistir(ah_transacao_tag_final, "Tags Final"), StandardCharsets.ISO_8859_1) : null,
			"0005", ah_transacao_tag_mandatory_optional != null ? Hexa(TagConsistir(ah_transacao_tag_mandatory_optional, "Tags Mandatory & Optional")) : null,
			"000C", an_comando_timeout != null ? an_comando_timeout.format() : null);
		PP_FinishChip_BufferDesformatar(SendReceive(ComandoMontar("FNC", VBIPinpadAbecs.Montar(lo_tags)), true));
	}

	/** 8058: decisão do cartão (0 aceita, 1 ou 2 recusa); 8059 resultado dos scripts; 8054 tags. */
	protected void PP_FinishChip_BufferDesformatar(byte[] ah_buffer) throws VeSPinpadCompartilhadoException {
		SortedMap<String, String> lo_tags = VBIPinpadAbecs.Desmontar(ah_buffer);
		in_transacao_resposta_finishchip = (byte) (lo_tags.containsKey("8058") ? lo_tags.get("8058").charAt(0) - '0' : 1);
		ih_transacao_issuer_script_results = Hexa(lo_tags.get("8059"));
		ih_transacao_tag_mandatory_optional = Hexa(lo_tags.get("8054"));
	}

	/** Comando ao chip (APDU em hexadecimal); resposta em ih_chip_comando_resposta e situação em is_chip_comando_codigo_sw1sw2. */
	private void ChipComandar(String as_apdu, String as_mensagem_senha) throws VeSPinpadCompartilhadoException {
		SortedMap<String, String> lo_tags = Executar("CHP", Tags("0030", as_apdu, "0031", as_mensagem_senha), true);
		String ls_resposta = lo_tags.containsKey("8064") ? lo_tags.get("8064") : "";
		if (ls_resposta.length() < 4)
			throw new VeSPinpadCompartilhadoCardErrorException("Resposta inválida do chip");
		is_chip_comando_codigo_sw1sw2 = ls_resposta.substring(ls_resposta.length() - 4);
		ih_chip_comando_resposta = ls_resposta.length() > 4 ? ls_resposta.substring(0, ls_resposta.length() - 4) : null;
	}

	private static String Apdu(String as_cabecalho, String as_dados, boolean ab_le) {
		return as_cabecalho + ((as_dados == null || as_dados.isEmpty()) ? "" : String.format("%02X", as_dados.length() / 2) + as_dados) + (ab_le ? "00" : "");
	}

	public void PP_ChipSelect(String as_aid) throws VeSPinpadCompartilhadoException {
		ChipComandar(Apdu("00A40400", as_aid, true), null);
	}

	public void PP_ChipGetProcessingOptions(String as_dados) throws VeSPinpadCompartilhadoException {
		ChipComandar(Apdu("80A80000", as_dados, true), null);
	}

	public void PP_ChipReadRecord(String as_registro, String as_p2) throws VeSPinpadCompartilhadoException {
		ChipComandar(Apdu("00B2" + as_registro + as_p2, null, true), null);
	}

	public void PP_ChipGetData(String as_tag) throws VeSPinpadCompartilhadoException {
		ChipComandar(Apdu("80CA" + as_tag, null, true), null);
	}

	/** VERIFY com a senha que o PIN-pad coleta; as_p1 e as_p2 como no comando, com "1" em as_p2 para senha em claro. */
	public void PP_ChipPinVerify(String as_p1, String as_p2, String as_mensagem) throws VeSPinpadCompartilhadoException {
		ChipComandar("0020" + String.format("%02X", Integer.parseInt(as_p1)) + ("1".equals(as_p2) ? "80" : "88"), as_mensagem);
	}

	public void PP_ChipGeneratAC(String as_p1, String as_dados) throws VeSPinpadCompartilhadoException {
		ChipComandar(Apdu("80AE" + as_p1 + "00", as_dados, true), null);
	}

	public void PP_ChipExternalAuthenticate(String as_tag91) throws VeSPinpadCompartilhadoException {
		ChipComandar(Apdu("00820000", as_tag91, false), null);
	}

	/** O valor da tag 86 já é um comando completo do emissor. */
	public void PP_ChipUpdateAddData(String as_tag86) throws VeSPinpadCompartilhadoException {
		ChipComandar(as_tag86, null);
	}

	public void PP_GenericCmd(VeSInteger an_rede, String as_comando, byte[] ah_argumento) throws Exception {
		SortedMap<String, String> lo_tags = Executar("GEN", Tags("0010", an_rede.format(), "0033", as_comando, "0034", Hexa(ah_argumento)), false);
		ih_transacao_comando_generico_resposta = lo_tags.containsKey("8063") ? lo_tags.get("8063").getBytes(StandardCharsets.ISO_8859_1) : null;
	}

	public void PP_ChangeParameter(String as_parameter) throws VeSPinpadCompartilhadoException {
		Executar("CPR", Tags("0035", as_parameter), false);
	}

	// *** tabelas ***

	public void configureTableLoad(VBIDatetime[] ad_versao, String[][] as_aid, String[][] as_chave_publica, String[][] as_certificado_revogado, String[] as_rede_nome) {
		id_tabela_versao = ad_versao;
		is_tabela_aid = as_aid;
		is_tabela_capk = as_chave_publica;
		is_tabela_revogado = as_certificado_revogado;
		is_tabela_rede_nome = as_rede_nome;
	}

	/** TLI com a versão, um TLR por registro (em partes de até 900 caracteres), TLE. */
	public void TabelasCarregar(VBIDatetime[] ad_versao, String[][] as_aid, String[][] as_chave_publica, String[][] as_certificado_revogado) throws VeSPinpadCompartilhadoException {
		VBIDatetime ld_versao = null;
		if (ad_versao != null)
			for (VBIDatetime ld_rede : ad_versao)
				if (ld_rede != null && (ld_versao == null || ld_rede.After(ld_versao)))
					ld_versao = ld_rede;
		if (ld_versao == null)
			ld_versao = new VBIDatetime().DateGet();
		Executar("TLI", Tags("0040", ld_versao.toString("ddMMyyyy") + "00"), false);
		int ln_registros = 0;
		for (String[][] ls_tabela : new String[][][]{as_aid, as_chave_publica, as_certificado_revogado})
			if (ls_tabela != null)
				for (int ln_rede = 0; ln_rede < ls_tabela.length; ln_rede++)
					if (ls_tabela[ln_rede] != null)
						for (String ls_registro : ls_tabela[ln_rede])
							if (ls_registro != null) {
								for (int ln_1 = 0; ln_1 < ls_registro.length(); ln_1 += 900)
									Executar("TLR", Tags("0041", ls_registro.substring(ln_1, Math.min(ls_registro.length(), ln_1 + 900)), "0042", ln_1 + 900 < ls_registro.length() ? "1" : "0", "0043", (is_tabela_rede_nome != null && ln_rede < is_tabela_rede_nome.length) ? is_tabela_rede_nome[ln_rede] : null), false);
								ln_registros++;
							}
		Executar("TLE", null, false);
		id_tabela_versao_atual = ld_versao;
		if (ad_versao != null)
			for (int ln_1 = 0; ln_1 < ad_versao.length && ln_1 < Map_Table_Version.length; ln_1++)
				Map_Table_Version[ln_1] = ad_versao[ln_1];
		id_rede_versao = ad_versao;
		LOGGER.info("Tabelas carregadas no PIN-pad: versão {}, {} registros", ld_versao.toString("dd/MM/yyyy"), ln_registros);
	}

	public VBIDatetime getTabelaVersaoAtual() {
		return id_tabela_versao_atual;
	}

	// *** tipos aninhados ***

	public static class VeSPinpadReturnCode {
		public byte in_key_pressed;
		public VeSPinpadCompartilhadoException io_exception;

		public VeSPinpadReturnCode(byte an_key_pressed, VeSPinpadCompartilhadoException ao_exception) {
			in_key_pressed = an_key_pressed;
			io_exception = ao_exception;
		}
	}

	public static class VeSPinpadCompartilhadoException extends VeSException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoException(String as_message) { super(as_message); }
		public VeSPinpadCompartilhadoException(Throwable ao_cause) { super(ao_cause); }
		public VeSPinpadCompartilhadoException(String as_message, Throwable ao_cause) { super(as_message, ao_cause); }
		public VeSPinpadCompartilhadoException(String as_message, int an_code) { super(as_message, an_code); }
	}

	public static class VeSPinpadCompartilhadoCanceledException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCanceledException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCanceledByClientException extends VeSPinpadCompartilhadoCanceledException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCanceledByClientException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCanceledByOperatorException extends VeSPinpadCompartilhadoCanceledException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCanceledByOperatorException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoTimeoutException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoTimeoutException(String as_message) { super(as_message); }
		public VeSPinpadCompartilhadoTimeoutException(Throwable ao_cause) { super(ao_cause); }
	}

	public static class VeSPinpadCompartilhadoCommunicationErrorException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCommunicationErrorException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCommunicationTimeoutException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCommunicationTimeoutException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoPortErrorException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoPortErrorException(Throwable ao_cause) { super(ao_cause); }
	}

	public static class VeSPinpadCompartilhadoNotOpenException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoNotOpenException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoModelInvalidException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoModelInvalidException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoNoCardException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoNoCardException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoMagneticCardDataErrorException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoMagneticCardDataErrorException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoIssuerPriorityException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoIssuerPriorityException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoSamErrorException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoSamErrorException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoErrorFallBackException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoErrorFallBackException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardErrorException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardErrorException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoChipCardUserError extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoChipCardUserError(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardDumbException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardDumbException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardProblemException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardProblemException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardStructureErrorException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardStructureErrorException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardDataInvalidException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardDataInvalidException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardApplicationUnavailableException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardApplicationUnavailableException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardApplicationUnauthorizedException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardApplicationUnauthorizedException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardBlockedException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardBlockedException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardExpiredException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardExpiredException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardInvalidException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardInvalidException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardInvalidatedException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardInvalidatedException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardLimitExceededException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardLimitExceededException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardNoBalanceException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardNoBalanceException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardUnauthorizedException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardUnauthorizedException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardContactlessProblemException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardContactlessProblemException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardContactlessCommunicationErrorException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardContactlessCommunicationErrorException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardContactlessMultipleException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardContactlessMultipleException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardContactlessInvalidateException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardContactlessInvalidateException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardContactlessApplicationUnavailableException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardContactlessApplicationUnavailableException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardContactlessApplicationUnauthorizedException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardContactlessApplicationUnauthorizedException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardContactlessInterfaceChangeException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardContactlessInterfaceChangeException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardContactlessDeviceVerificationException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardContactlessDeviceVerificationException(String as_message) { super(as_message); }
	}

	public static class VeSPinpadCompartilhadoCardContactlessCardNotSuportedException extends VeSPinpadCompartilhadoException {
		private static final long serialVersionUID = 1L;
		public VeSPinpadCompartilhadoCardContactlessCardNotSuportedException(String as_message) { super(as_message); }
	}
}
