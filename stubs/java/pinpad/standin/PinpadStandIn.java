/*
 * Stand-in for the PIN-pad device: listens on a TCP port of 127.0.0.1 and answers the frames of
 * lib.device.pinpad.VeSPinpadCompartilhado (SYN data ETB CRC16; ACK/NAK, CAN/EOT) with the card
 * described in its settings file (pinpad-standin.properties, or the file given as argument). What
 * the client shows on the display goes to the log. Not a device: keys are plain settings, the
 * DUKPT modes use one fixed key and a KSN with a counter, and the chip only answers with its data.
 *
 * java -cp <classes>:<slf4j> pinpad.standin.PinpadStandIn [arquivo.properties]
 */
package pinpad.standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lib.VeSUtil;
import lib.device.pinpad.VBIPinpadAbecs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PinpadStandIn {

	private static final Logger LOGGER = LoggerFactory.getLogger(PinpadStandIn.class);
	private static final int SYN = 0x16, ETB = 0x17, EOT = 0x04, ACK = 0x06, NAK = 0x15, CAN = 0x18;
	/** Comandos que esperam o cliente (espera_ms) e podem ser cancelados por CAN. */
	private static final String BLOQUEANTES = "GKY CHK CEX GCR GCX GPN GOC GOX CDG";

	private final Properties io_cfg;
	private final SecureRandom io_random = new SecureRandom();
	private String is_tabela_versao = "0101000100";
	private int in_ksn_contador;
	private int in_tabela_registros;

	public PinpadStandIn(Properties ao_cfg) {
		io_cfg = ao_cfg;
	}

	public static void main(String[] as_args) throws Exception {
		Properties lo_cfg = new Properties();
		try (InputStream lo_in = as_args.length > 0 ? new FileInputStream(as_args[0]) : PinpadStandIn.class.getResourceAsStream("/pinpad-standin.properties")) {
			if (lo_in == null)
				throw new IOException("Arquivo de configuração pinpad-standin.properties não encontrado");
			lo_cfg.load(new InputStreamReader(lo_in, StandardCharsets.UTF_8));
		}
		new PinpadStandIn(lo_cfg).Escutar();
	}

	private String Cfg(String as_chave) {
		return io_cfg.getProperty(as_chave, "").trim();
	}

	public void Escutar() throws IOException {
		int ln_porta = Integer.parseInt(Cfg("porta"));
		try (ServerSocket lo_server = new ServerSocket(ln_porta, 5, InetAddress.getByName("127.0.0.1"))) {
			LOGGER.info("PIN-pad simulado {} em 127.0.0.1:{}, cartão {} {}", Cfg("modelo"), ln_porta, Cfg("cartao_tipo"), Cfg("cartao_numero"));
			while (true) {
				final Socket lo_socket = lo_server.accept();
				Thread lo_thread = new Thread(() -> Atender(lo_socket), "PinpadStandIn-" + lo_socket.getPort());
				lo_thread.setDaemon(true);
				lo_thread.start();
			}
		}
	}

	private void Atender(Socket ao_socket) {
		LOGGER.info("Conexão de {}", ao_socket.getRemoteSocketAddress());
		try (Socket lo_socket = ao_socket) {
			InputStream lo_in = lo_socket.getInputStream();
			OutputStream lo_out = lo_socket.getOutputStream();
			int ln_byte;
			while ((ln_byte = lo_in.read()) >= 0) {
				if (ln_byte == CAN) {
					lo_out.write(EOT);
					continue;
				}
				if (ln_byte != SYN)
					continue;
				ByteArrayOutputStream lo_dados = new ByteArrayOutputStream();
				while ((ln_byte = lo_in.read()) >= 0 && ln_byte != ETB)
					lo_dados.write(ln_byte);
				int ln_crc = (lo_in.read() << 8) | lo_in.read();
				byte[] lh_dados = lo_dados.toByteArray();
				byte[] lh_crc = Arrays.copyOf(lh_dados, lh_dados.length + 1);
				lh_crc[lh_dados.length] = ETB;
				if (ln_crc != Crc16(lh_crc)) {
					lo_out.write(NAK);
					continue;
				}
				lo_out.write(ACK);
				lo_out.flush();
				String ls_dados = new String(lh_dados, StandardCharsets.ISO_8859_1);
				String ls_comando = ls_dados.substring(0, Math.min(3, ls_dados.length()));
				if (BLOQUEANTES.contains(ls_comando) && Cancelado(lo_in, Long.parseLong(Cfg("espera_ms")))) {
					LOGGER.info("{} cancelado (CAN)", ls_comando);
					lo_out.write(EOT);
					continue;
				}
				String ls_resposta;
				try {
					ls_resposta = Processar(ls_comando, ls_dados.length() > 6 ? ls_dados.substring(6) : "");
				} catch (RuntimeException ex) {
					LOGGER.warn("{}: parâmetros inválidos ({})", ls_comando, ex.toString());
					ls_resposta = "011";
				}
				Enviar(lo_out, ls_comando + ls_resposta);
			}
		} catch (IOException ex) {
			LOGGER.info("Conexão encerrada: {}", ex.getMessage());
		}
		LOGGER.info("Conexão encerrada");
	}

	/** Espera an_ms pelo "cliente"; true se chegou CAN nesse tempo. */
	private boolean Cancelado(InputStream ao_in, long an_ms) throws IOException {
		long ln_limite = System.currentTimeMillis() + an_ms;
		while (System.currentTimeMillis() < ln_limite) {
			while (ao_in.available() > 0)
				if (ao_in.read() == CAN)
					return true;
			try {
				Thread.sleep(50L);
			} catch (InterruptedException ex) {
				return true;
			}
		}
		return false;
	}

	private void Enviar(OutputStream ao_out, String as_dados) throws IOException {
		byte[] lh_quadro = ((char) SYN + as_dados + (char) ETB + "  ").getBytes(StandardCharsets.ISO_8859_1);
		int ln_crc = Crc16(Arrays.copyOfRange(lh_quadro, 1, lh_quadro.length - 2));
		lh_quadro[lh_quadro.length - 2] = (byte) (ln_crc >> 8);
		lh_quadro[lh_quadro.length - 1] = (byte) ln_crc;
		ao_out.write(lh_quadro);
		ao_out.flush();
	}

	private static int Crc16(byte[] ah_buffer) {
		int ln_crc = 0;
		for (byte lh_byte : ah_buffer) {
			ln_crc ^= (lh_byte & 0xFF) << 8;
			for (int ln_bit = 0; ln_bit < 8; ln_bit++)
				ln_crc = ((ln_crc & 0x8000) != 0) ? ((ln_crc << 1) ^ 0x1021) & 0xFFFF : (ln_crc << 1) & 0xFFFF;
		}
		return ln_crc;
	}

	private static String Ok(SortedMap<String, String> ao_tags) {
		return "000" + VBIPinpadAbecs.Montar(ao_tags);
	}

	private static SortedMap<String, String> Tags(String... as_tag_valor) {
		SortedMap<String, String> lo_tags = new TreeMap<String, String>();
		for (int ln_1 = 0; ln_1 + 1 < as_tag_valor.length; ln_1 += 2)
			if (as_tag_valor[ln_1 + 1] != null && !as_tag_valor[ln_1 + 1].isEmpty())
				lo_tags.put(as_tag_valor[ln_1], as_tag_valor[ln_1 + 1]);
		return lo_tags;
	}

	private static void Visor(String as_texto) {
		if (as_texto != null && !as_texto.trim().isEmpty()) {
			String ls_texto = as_texto.indexOf('\r') < 0 && as_texto.length() == 32 ? as_texto.substring(0, 16) + "\r" + as_texto.substring(16) : as_texto;
			LOGGER.info("VISOR | {}", String.join(" | ", ls_texto.split("\r")));
		}
	}

	/** Resposta sem o comando: situação (3 dígitos) e resultado. */
	private String Processar(String as_comando, String as_parametros) {
		SortedMap<String, String> lo_tags = "DSP DEX CLO RMC PRT GIN".contains(as_comando) ? new TreeMap<String, String>() : VBIPinpadAbecs.Desmontar(as_parametros.getBytes(StandardCharsets.ISO_8859_1));
		String ls_tipo = Cfg("cartao_tipo");
		switch (as_comando) {
			case "OPN": case "CPR": case "MLE": case "GEN":
				return "000";
			case "CLO": case "DSP": case "DEX":
				Visor(as_parametros);
				return "000";
			case "CLX":
				Visor(lo_tags.get("001B"));
				return "000";
			case "RMC":
				Visor(as_parametros);
				LOGGER.info("Cartão retirado");
				return "000";
			case "PRT":
				LOGGER.info("IMPRESSORA\n{}", as_parametros.replace('\r', '\n'));
				return "000";
			case "GIN":
				if (as_parametros.equals("00"))
					return Ok(InformacaoGeral());
				if (as_parametros.equals("KM"))
					return Ok(Tags("8070", MapaChave()));
				return Ok(InformacaoRede(as_parametros));
			case "GIX": {
				SortedMap<String, String> lo_resposta = new TreeMap<String, String>();
				String ls_pedidas = lo_tags.containsKey("0001") ? lo_tags.get("0001") : "";
				int ln_tabver = Integer.parseInt(VBIPinpadAbecs.PP_TABVER, 16);
				for (int ln_1 = 0; ln_1 + 4 <= ls_pedidas.length(); ln_1 += 4) {
					String ls_tag = ls_pedidas.substring(ln_1, ln_1 + 4);
					if (ls_tag.equals("8000")) {
						lo_resposta.putAll(InformacaoGeral());
						lo_resposta.put("82" + Cfg("rede"), VBIPinpadAbecs.Montar(InformacaoRede(Cfg("rede"))));
					} else if (ls_tag.equals("8070"))
						lo_resposta.put("8070", MapaChave());
					else if (Integer.parseInt(ls_tag, 16) >= ln_tabver && Integer.parseInt(ls_tag, 16) < ln_tabver + 100)
						lo_resposta.put(ls_tag, is_tabela_versao);
				}
				return Ok(lo_resposta);
			}
			case "GKY":
				Visor(lo_tags.get("001B"));
				LOGGER.info("Cliente pressiona {}", Cfg("tecla"));
				// No key is actually waited for here: every key or card-wait command returns the
				// same configured key, so each run follows one fixed path, unlike a physical
				// PIN-pad, where a person chooses.
				return Cfg("tecla").equalsIgnoreCase("CANCELA") ? "013" : Ok(Tags("8040", "00"));
			case "CHK": case "CEX": {
				String ls_eventos = lo_tags.containsKey("0006") ? lo_tags.get("0006") + "0000" : "1000";
				if (ls_tipo.equals("tarja") && ls_eventos.charAt(1) == '1') {
					LOGGER.info("Cliente passa o cartão magnético");
					return Ok(Tags("8040", "90", "8041", Trilha1(), "8042", Trilha2()));
				}
				if (ls_tipo.equals("chip") && ls_eventos.charAt(2) == '1') {
					LOGGER.info("Cliente insere o cartão com chip");
					return Ok(Tags("8040", "92"));
				}
				if (ls_tipo.equals("contactless") && ls_eventos.charAt(3) == '1') {
					LOGGER.info("Cliente aproxima o cartão");
					return Ok(Tags("8040", "94"));
				}
				if (ls_eventos.charAt(0) == '1') {
					LOGGER.info("Cliente pressiona {}", Cfg("tecla"));
					return Ok(Tags("8040", Cfg("tecla").equalsIgnoreCase("CANCELA") ? "13" : "00"));
				}
				return "012";
			}
			case "GCR": case "GCX": {
				String ls_codigo = ls_tipo.equals("chip") ? "03" : ls_tipo.equals("contactless") ? "06" : "00";
				LOGGER.info("Leitura do cartão {} ({}), valor {}", Cfg("cartao_numero"), ls_tipo, lo_tags.get("0013"));
				return Ok(Tags("804F", ls_codigo, "8050", "0", "8051", Cfg("rede") + Cfg("aid_indice") + Cfg("aplicacao_tipo"), "8052", Cfg("cartao_numero"),
					"8053", ls_codigo.equals("00") ? null : Cfg("psn"), "8041", Trilha1(), "8042", Trilha2(), "805B", Cfg("rotulo"), "8055", Cfg("cartao_nome"),
					"805C", Cfg("pais"), "805D", Cfg("cartao_validade") + "31", "5F30", Cfg("codigo_servico"), "8060", "0"));
			}
			case "GTK":
				return Ok(Tags("804A", Cfg("cartao_numero"), "8044", Trilha1(), "8045", Trilha2()));
			case "GED":
				return Ok(Tags("8054", Tlv(lo_tags.get("0004"), EmvDados(null))));
			case "GPN": {
				Visor(lo_tags.get("001B"));
				boolean lb_coleta = "1".equals(lo_tags.get("0028"));
				String ls_digitos = lb_coleta ? Cfg("coleta") : Cfg("senha");
				LOGGER.info("Cliente digita {} ({} dígitos)", lb_coleta ? "os dados" : "a senha", ls_digitos.length());
				return Ok(Senha(lo_tags, ls_digitos, lo_tags.containsKey("0023") ? lo_tags.get("0023") : Cfg("cartao_numero")));
			}
			case "CDG":
				LOGGER.info("Coleta com a mensagem {} do PIN-pad: cliente digita {}", lo_tags.get("0036"), Cfg("coleta"));
				return Ok(Tags("8062", Cfg("coleta")));
			case "GOC": case "GOX": {
				boolean lb_senha = Cfg("cvm").equals("senha_online");
				LOGGER.info("Chip: transação online, {}", lb_senha ? "senha online" : "assinatura");
				SortedMap<String, String> lo_resposta = lb_senha ? Senha(lo_tags, Cfg("senha"), Cfg("cartao_numero")) : new TreeMap<String, String>();
				lo_resposta.put("8056", lb_senha ? "2020" : "2100");
				lo_resposta.put("8054", Tlv(lo_tags.get("0004"), EmvDados(lo_tags)));
				return Ok(lo_resposta);
			}
			case "FNC": case "FCX": {
				boolean lb_aprovada = "0000".equals(lo_tags.get("0019"));
				LOGGER.info("Chip: resposta do host {} ({}), cartão {}", lo_tags.get("001C"), lo_tags.get("0019"), lb_aprovada ? "aceita" : "recusa");
				Map<String, String> lo_emv = EmvDados(lo_tags);
				// The cryptogram information (approve 40, decline 00) follows only whether the
				// host sent response code 0000 in this stub, unlike a real card, which makes its
				// own decision in the second generate-AC step and can decline what the host
				// approved.
				lo_emv.put("9F27", lb_aprovada ? "40" : "00");
				lo_emv.put("8A", VeSUtil.StringToHexa(lo_tags.containsKey("001C") ? (lo_tags.get("001C") + "  ").substring(0, 2) : "Z3"));
				String ls_finais = lo_tags.containsKey("0004") ? lo_tags.get("0004") : "9F279F268A95";
				return Ok(Tags("8058", lb_aprovada ? "0" : "1", "8054", Tlv(ls_finais, lo_emv)));
			}
			case "GDU":
				return Ok(Tags("804C", Ksn()));
			case "ENB": {
				byte[] lh_cifrado = Cifrar(lo_tags, VeSUtil.HexaToByte(lo_tags.get("0026")), lo_tags.containsKey("0027") ? VeSUtil.HexaToByte(lo_tags.get("0027")) : null);
				String ls_modo = lo_tags.get("0002");
				return Ok(Tags("8061", VeSUtil.ByteToHexa(lh_cifrado), "804C", "2".equals(ls_modo) || "3".equals(ls_modo) ? Ksn() : null));
			}
			case "CHP":
				LOGGER.info("Comando ao chip {}: aplicação não encontrada", lo_tags.get("0030"));
				// Every command sent to the chip gets status 6A82 in this stub, whatever the
				// command is, unlike a real card, which runs each command it receives and answers
				// with that command's own data and status.
				return Ok(Tags("8064", "6A82"));
			case "TLI":
				is_tabela_versao = lo_tags.get("0040");
				in_tabela_registros = 0;
				return "000";
			case "TLR":
				in_tabela_registros++;
				return "000";
			case "TLE":
				LOGGER.info("Tabelas carregadas: versão {}, {} registros", is_tabela_versao, in_tabela_registros);
				return "000";
			case "MLI": case "MLR": case "DMF":
				return "000";
			case "DSI":
				LOGGER.info("Imagem {} apresentada", lo_tags.get("0030"));
				Visor(lo_tags.get("001B"));
				return "000";
			default:
				LOGGER.warn("Comando {} não suportado", as_comando);
				return "010";
		}
	}

	private SortedMap<String, String> InformacaoGeral() {
		return Tags("8001", Cfg("fabricante"), "8002", Cfg("modelo"), "8003", Cfg("contactless"), "8004", Cfg("firmware"), "8005", Cfg("especificacao"),
			"8006", Cfg("aplicacao"), "8007", Cfg("numero_serie"), "8008", Cfg("memoria"), "8009", Cfg("rede"), "800A", Cfg("colunas"));
	}

	private SortedMap<String, String> InformacaoRede(String as_rede) {
		return Tags("8020", "REDE " + as_rede, "8021", Cfg("aplicacao"), "8022", Cfg("firmware"), "8023", "", "8024", Cfg("rede") + Cfg("aplicacao_tipo") + "00" + Cfg("aid_indice") + Cfg("aid"));
	}

	/** chaves: lista de modo.aplicação.índice (aplicação 0 PIN, 1 dados). */
	private String MapaChave() {
		char[] lc_mapa = new char[800];
		Arrays.fill(lc_mapa, '0');
		for (String ls_chave : Cfg("chaves").split(",")) {
			String[] ls_partes = ls_chave.trim().split("\\.");
			if (ls_partes.length == 3)
				lc_mapa[Integer.parseInt(ls_partes[0]) * 200 + Integer.parseInt(ls_partes[1]) * 100 + Integer.parseInt(ls_partes[2])] = '1';
		}
		return new String(lc_mapa);
	}

	private String Trilha2() {
		return Cfg("trilha2").isEmpty() ? Cfg("cartao_numero") + "=" + Cfg("cartao_validade") + Cfg("codigo_servico") + "0000000000" : Cfg("trilha2");
	}

	private String Trilha1() {
		return Cfg("trilha1").isEmpty() ? "B" + Cfg("cartao_numero") + "^" + Cfg("cartao_nome") + "^" + Cfg("cartao_validade") + Cfg("codigo_servico") + "0000000000000" : Cfg("trilha1");
	}

	/** Dados EMV do cartão (valores em hexadecimal), com os da transação quando ao_tags é dado. */
	private Map<String, String> EmvDados(SortedMap<String, String> ao_tags) {
		Map<String, String> lo_emv = new LinkedHashMap<String, String>();
		String ls_numero = Cfg("cartao_numero");
		lo_emv.put("5A", ls_numero + (ls_numero.length() % 2 == 0 ? "" : "F"));
		lo_emv.put("5F24", Cfg("cartao_validade") + "31");
		lo_emv.put("5F30", "0" + Cfg("codigo_servico"));
		lo_emv.put("5F34", Cfg("psn"));
		lo_emv.put("5F20", VeSUtil.StringToHexa(Cfg("cartao_nome")));
		lo_emv.put("50", VeSUtil.StringToHexa(Cfg("rotulo")));
		lo_emv.put("4F", Cfg("aid"));
		lo_emv.put("84", Cfg("aid"));
		lo_emv.put("9F06", Cfg("aid"));
		lo_emv.put("5F28", Cfg("pais"));
		lo_emv.put("82", "5800");
		// The application transaction counter is fixed at 0001 on every read in this stub, unlike
		// a real EMV card, which increments it with each transaction.
		lo_emv.put("9F36", "0001");
		lo_emv.put("9F07", "FF00");
		if (ao_tags != null) {
			String ls_valor = ao_tags.containsKey("0013") ? ao_tags.get("0013") : "000000000000";
			lo_emv.put("9F02", ls_valor);
			lo_emv.put("9F03", ao_tags.containsKey("0014") ? ao_tags.get("0014") : "000000000000");
			lo_emv.put("9A", new SimpleDateFormat("yyMMdd").format(new Date()));
			lo_emv.put("9C", ao_tags.containsKey("0021") ? ao_tags.get("0021") : "00");
			lo_emv.put("5F2A", "0986");
			lo_emv.put("9F1A", "0076");
			lo_emv.put("95", "0000008000");
			// The application cryptogram is random bytes in this stub, unlike a real EMV card,
			// which computes it with its own key over the transaction data, so a host that
			// verifies cryptograms will not accept it.
			lo_emv.put("9F26", Aleatorio(8));
			lo_emv.put("9F27", "80");
			lo_emv.put("9F10", "06010A03A00000");
			lo_emv.put("9F37", Aleatorio(4));
			lo_emv.put("9F33", "E0F0C8");
			lo_emv.put("9F34", Cfg("cvm").equals("senha_online") ? "420300" : "1E0300");
			lo_emv.put("9F35", "22");
		}
		return lo_emv;
	}

	private String Aleatorio(int an_bytes) {
		byte[] lh_bytes = new byte[an_bytes];
		io_random.nextBytes(lh_bytes);
		return VeSUtil.ByteToHexa(lh_bytes);
	}

	/** BER-TLV, em hexadecimal, das tags listadas (hexadecimal) que o cartão tem. */
	private static String Tlv(String as_lista, Map<String, String> ao_emv) {
		StringBuilder lo_sb = new StringBuilder();
		String ls_lista = as_lista == null ? "" : as_lista.toUpperCase();
		int ln_pos = 0;
		while (ln_pos + 2 <= ls_lista.length()) {
			int ln_fim = ln_pos + 2;
			if ((Integer.parseInt(ls_lista.substring(ln_pos, ln_pos + 2), 16) & 0x1F) == 0x1F) {
				while (ln_fim + 2 <= ls_lista.length() && (Integer.parseInt(ls_lista.substring(ln_fim, ln_fim + 2), 16) & 0x80) != 0)
					ln_fim += 2;
				ln_fim += 2;
			}
			String ls_tag = ls_lista.substring(ln_pos, Math.min(ln_fim, ls_lista.length()));
			String ls_valor = ao_emv.get(ls_tag);
			if (ls_valor != null && !ls_valor.isEmpty()) {
				int ln_tamanho = ls_valor.length() / 2;
				lo_sb.append(ls_tag).append(ln_tamanho > 127 ? "81" : "").append(String.format("%02X", ln_tamanho)).append(ls_valor);
			}
			ln_pos = ln_fim;
		}
		return lo_sb.toString();
	}

	private String Ksn() {
		return Cfg("ksn") + String.format("%05X", ++in_ksn_contador);
	}

	/** Bloco ISO 9564 formato 0 cifrado com a chave do modo pedido; KSN em 804C nos modos DUKPT. */
	private SortedMap<String, String> Senha(SortedMap<String, String> ao_tags, String as_digitos, String as_cartao_numero) {
		String ls_pan = ("000000000000" + as_cartao_numero.substring(0, as_cartao_numero.length() - 1));
		byte[] lh_bloco = VeSUtil.HexaToByte((String.format("%02X", as_digitos.length()) + as_digitos + "FFFFFFFFFFFFFFFF").substring(0, 16));
		byte[] lh_pan = VeSUtil.HexaToByte("0000" + ls_pan.substring(ls_pan.length() - 12));
		for (int ln_1 = 0; ln_1 < 8; ln_1++)
			lh_bloco[ln_1] ^= lh_pan[ln_1];
		String ls_modo = ao_tags.get("0002");
		return Tags("8057", VeSUtil.ByteToHexa(Cifrar(ao_tags, lh_bloco, null)), "804C", "2".equals(ls_modo) || "3".equals(ls_modo) ? Ksn() : null);
	}

	/**
	 * Modos 2 e 3 (DUKPT): chave_dukpt. Demais: a chave de trabalho (000A) decifrada pela
	 * chave_mestra, ou a própria chave mestra sem chave de trabalho. 8 bytes DES, 16 3DES.
	 */
	private byte[] Cifrar(SortedMap<String, String> ao_tags, byte[] ah_dados, byte[] ah_vetor) {
		try {
			String ls_modo = ao_tags.containsKey("0002") ? ao_tags.get("0002") : "1";
			byte[] lh_chave;
			if (ls_modo.equals("2") || ls_modo.equals("3"))
				lh_chave = VeSUtil.HexaToByte(Cfg("chave_dukpt"));
			else {
				lh_chave = VeSUtil.HexaToByte(Cfg("chave_mestra"));
				String ls_trabalho = ao_tags.get("000A");
				if (ls_trabalho != null && !ls_trabalho.matches("0*"))
					lh_chave = Des(Cipher.DECRYPT_MODE, lh_chave, VeSUtil.HexaToByte(ls_trabalho), null);
			}
			return Des(Cipher.ENCRYPT_MODE, lh_chave, ah_dados, ah_vetor);
		} catch (Exception ex) {
			throw new IllegalArgumentException("Falha ao cifrar: " + ex.getMessage(), ex);
		}
	}

	private static byte[] Des(int an_modo, byte[] ah_chave, byte[] ah_dados, byte[] ah_vetor) throws Exception {
		boolean lb_des = ah_chave.length == 8;
		byte[] lh_chave = lb_des ? ah_chave : Arrays.copyOf(ah_chave, 24);
		if (!lb_des && ah_chave.length == 16)
			System.arraycopy(ah_chave, 0, lh_chave, 16, 8);
		String ls_algoritmo = lb_des ? "DES" : "DESede";
		Cipher lo_cipher = Cipher.getInstance(ls_algoritmo + (ah_vetor == null ? "/ECB/NoPadding" : "/CBC/NoPadding"));
		if (ah_vetor == null)
			lo_cipher.init(an_modo, new SecretKeySpec(lh_chave, ls_algoritmo));
		else
			lo_cipher.init(an_modo, new SecretKeySpec(lh_chave, ls_algoritmo), new IvParameterSpec(ah_vetor));
		return lo_cipher.doFinal(ah_dados.length % 8 == 0 ? ah_dados : Arrays.copyOf(ah_dados, (ah_dados.length / 8 + 1) * 8));
	}
}
