package dalbetor.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lib.VBIMain;
import lib.VeSUtil;
import lib.comm.structure.VeSCommService;
import lib.file.VBIFile;
import lib.type.VeSInteger;

import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Constantes e rotinas do client: servicos trocados com o servidor, servicos da automacao
 * comercial, codigos de retorno, tags EMV e a criptografia dos dados de cartao da transacao.
 */
public class DalbeTorClientUtil extends DalbeTorUtil {

	public static final String
		TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CANCELAR = "Administra\u00e7\u00e3o Cart\u00e3o Cancelar",
		TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_ATIVAR = "Administra\u00e7\u00e3o Client Ativar",
		TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_DESATIVAR = "Administra\u00e7\u00e3o Client Desativar",
		TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_ATUALIZAR = "Administra\u00e7\u00e3o Manuten\u00e7\u00e3o Atualizar",
		TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE_BACKGROUND = "Administra\u00e7\u00e3o Pendente Background",
		TRANSACAO_TIPO_ADMINISTRACAO_SENHA_ALTERAR = "Administra\u00e7\u00e3o Senha Alterar",
		TRANSACAO_TIPO_CHEQUE_GARANTIR = "Cheque Garantir",
		TRANSACAO_TIPO_CONTA_BOLETO_PAGAR = "Conta Boleto Pagar",
		TRANSACAO_TIPO_LOTE_PROCESSAR = "Lote Processar";

	public static final String TRANSACAO_CARTAO_TIPO_VOUCHER = "Voucher", TRANSACAO_CARTAO_TIPO_MULTIPLO = "M\u00faltiplo";

	/**
	 * TRANSACAO_PRODUTO_TIPO_DEBITO holds the same value as the debit card type constant, so
	 * either one compares the same.
	 */
	public static final String
		TRANSACAO_PRODUTO_TIPO_DEBITO = TRANSACAO_CARTAO_TIPO_DEBITO, TRANSACAO_PRODUTO_TIPO_PIX = "PIX", TRANSACAO_PRODUTO_TIPO_BOLETO = "Boleto",
		TRANSACAO_PRODUTO_ADMINISTRACAO_ESTATISTICA = "Estat\u00edstica", TRANSACAO_PRODUTO_ADMINISTRACAO_INJECAO_CHAVE = "Inje\u00e7\u00e3o de Chave";

	public static final String MOEDA_OPCAO_CLIENTE_ACEITOU = "S", MOEDA_OPCAO_CLIENTE_NAO_ACEITOU = "N";

	public static final String USUARIO_LOJISTA = "Lojista";

	/** Subdiretorio do diretorio da aplicacao onde ficam os arquivos de atualizacao. */
	public static final String C_CLIENT_APPLICATION_STORAGE_UPGRADE = File.separator + "upgrade";

	/** Respostas do servidor que aprovam a transacao. */
	public static final List<String> TRANSACAO_RESPOSTA_OK_GRUPO = Collections.unmodifiableList(Arrays.asList("000", "00"));

	/** Formas de entrada do cartao. */
	public static final Map<Integer, String> TRANSACAO_ENTRADA_GRUPO = Mapa(1, "Magn\u00e9tico", 2, "Circuito Integrado", 3, "Contactless", 4, "Digitado", 5, "C\u00f3digo de Barras");

	/** Redes aceitas no campo transacao_rede da automacao comercial. */
	public static final Map<String, String> TRANSACAO_REDE_GRUPO = Collections.unmodifiableMap(Stream.of(TRANSACAO_REDE_AMEX, TRANSACAO_REDE_BANESECARD,
		TRANSACAO_REDE_BANRISUL, TRANSACAO_REDE_BIN, TRANSACAO_REDE_BRADESCO, TRANSACAO_REDE_CIELO, TRANSACAO_REDE_DMCARD, TRANSACAO_REDE_EDENRED,
		TRANSACAO_REDE_ELAVON, TRANSACAO_REDE_EXTRACARD, TRANSACAO_REDE_FIRSTDATA, TRANSACAO_REDE_FIRSTDATA_SIPAG, TRANSACAO_REDE_GETNET,
		TRANSACAO_REDE_GETNETLAC, TRANSACAO_REDE_GLOBALPAY, TRANSACAO_REDE_HIPERCARD, TRANSACAO_REDE_PAGBANK, TRANSACAO_REDE_PAGSEGURO,
		TRANSACAO_REDE_PICPAY, TRANSACAO_REDE_REDECARD, TRANSACAO_REDE_SANTANDER, TRANSACAO_REDE_SERASA, TRANSACAO_REDE_SHIPAY, TRANSACAO_REDE_SIPAG,
		TRANSACAO_REDE_TRICARD, TRANSACAO_REDE_USEREDE, TRANSACAO_REDE_VALECARD, TRANSACAO_REDE_VERO)
		.collect(Collectors.toMap(ls -> ls, ls -> ls, (ls_a, ls_b) -> ls_a, LinkedHashMap::new)));

	/** AIDs lidos primeiro no pinpad quando a configuracao nao traz AIDs especiais. */
	public static final List<String> AID_ESTENDIDO_MASTERCARD = Collections.unmodifiableList(Arrays.asList("A0000000041010", "A0000000043060"));

	/** Modos de integracao aceitos na ativacao do terminal, com o modo de interface correspondente. */
	public static final Map<String, Integer> MODO_PROCESSAMENTO = Mapa("STANDALONE", 1, "FOREGROUND", 2, "BACKGROUND", 3, "FILE", 4, "DRIVER", 6);

	/** Layout do arquivo de configuracao: 0 substitui tudo, 1 por secao, 2 configuracao por transacao no servidor. */
	public enum LAYOUT_CONF {
		CONFIGURACAO_SERVER(2);

		private final int in_layout;

		LAYOUT_CONF(int an_layout) {
			in_layout = an_layout;
		}

		public int layout() {
			return in_layout;
		}
	}

	// Nomes dos servicos com o servidor: cada SERVICE_* usa como nome a chave da fila em que sua resposta chega.
	public static final String
		SERVICO_NOME_ATIVAR = "ativar", SERVICO_NOME_AUTENTICAR = "autenticar", SERVICO_NOME_TRANSACTION_CONSULT = "transacao_consultar",
		SERVICO_NOME_PENDENTE_UPDATE = "pendente_atualizar", SERVICO_NOME_SENHA_ALTERAR = "senha_alterar", SERVICO_NOME_OSCONSULT = "os_consultar",
		SERVICO_NOME_RESOLVE_TRANSACTION = "transacao_resolver", SERVICO_NOME_ATUALIZAR = "atualizar", SERVICO_NOME_IDENTIFY = "identificar",
		SERVICO_NOME_LOG_GET = "log_obter", DALBETOR_TRANSACAO = "transacao", SERVICO = "servico",
		VSPAGUE_CONFIGURA_TRANSACAO = "transacao_configurar", VSPAGUE_TRATAMENTO_TIMEOUT_CLIENT = "timeout_client_tratar";

	public static final VeSCommService
		SERVICE_ACTIVE = new VeSCommService(SERVICO_NOME_ATIVAR), SERVICE_AUTHENTICATION = new VeSCommService(SERVICO_NOME_AUTENTICAR),
		SERVICE_TRANSACTION_CONSULT = new VeSCommService(SERVICO_NOME_TRANSACTION_CONSULT), SERVICE_CONSULT_PENDING_UPDATE = new VeSCommService(SERVICO_NOME_PENDENTE_UPDATE),
		SERVICE_PASSWORD_CHANGE = new VeSCommService(SERVICO_NOME_SENHA_ALTERAR), SERVICE_CONSULTAR_OS = new VeSCommService(SERVICO_NOME_OSCONSULT),
		SERVICE_UPDATE = new VeSCommService(SERVICO_NOME_ATUALIZAR), SERVICE_IDENTIFY = new VeSCommService(SERVICO_NOME_IDENTIFY),
		SERVICE_LOG_GET = new VeSCommService(SERVICO_NOME_LOG_GET), SERVICE_DALBETOR_TRANSACAO = new VeSCommService(DALBETOR_TRANSACAO),
		SERVICE_CONFIGURA_TRANSACAO = new VeSCommService(VSPAGUE_CONFIGURA_TRANSACAO), SERVICE_TRATAMENTO_TIMEOUT_CLIENT = new VeSCommService(VSPAGUE_TRATAMENTO_TIMEOUT_CLIENT);

	// Servicos da automacao comercial (campo servico), sempre em minusculas.
	public static final String
		SERVICO_CLIENT_ATIVAR = "ativar", SERVICO_CLIENT_COLETAR = "coletar", SERVICO_CLIENT_CONSULTAR = "consultar",
		SERVICO_CLIENT_DESATIVAR = "desativar", SERVICO_CLIENT_EXECUTAR = "executar", SERVICO_CLIENT_FINALIZAR = "finalizar",
		SERVICO_CLIENT_INICIAR = "iniciar", SERVICO_CLIENT_MOSTRAR = "mostrar", SERVICO_CLIENT_PERGUNTAR = "perguntar";

	/**
	 * Keys are lowercase, so a lookup with any other case misses.
	 */
	public static final Map<String, String> SERVICO_CLIENT_GRUPO = Mapa(
		SERVICO_CLIENT_ATIVAR, "Ativar", SERVICO_CLIENT_COLETAR, "Coletar", SERVICO_CLIENT_CONSULTAR, "Consultar",
		SERVICO_CLIENT_DESATIVAR, "Desativar", SERVICO_CLIENT_EXECUTAR, "Executar", SERVICO_CLIENT_FINALIZAR, "Finalizar",
		SERVICO_CLIENT_INICIAR, "Iniciar", SERVICO_CLIENT_MOSTRAR, "Mostrar", SERVICO_CLIENT_PERGUNTAR, "Perguntar");

	// Campo retorno da automacao comercial: 0 confirma, 1 executado sem confirmacao, 9 desfaz.
	public static final VeSInteger
		RETURN_CODE_SUCESS_CONFIRMATION = new VeSInteger(0), RETURN_CODE_SUCESS_NOT_CONFIRMATION = new VeSInteger(1),
		RETURN_CODE_ERROR_CLIENT_TO_SERVER = new VeSInteger(2), RETURN_CODE_ERROR_CLIENT_CANCEL = new VeSInteger(3),
		RETURN_CODE_ERROR_INVALID_PARAMETERS = new VeSInteger(4), RETURN_CODE_ERROR_SERVER_TO_ACQUIRER = new VeSInteger(5),
		RETURN_CODE_ERROR_TIMEOUT = new VeSInteger(6), RETURN_CODE_ERROR_OPERATOR_CANCEL = new VeSInteger(7),
		RETURN_CODE_ERROR_INVALID_SEQUENCE = new VeSInteger(8), RETURN_CODE_ERROR_INDEFINED = new VeSInteger(9);

	/**
	 * The markers are matched exactly, case included.
	 */
	private static final String MENSAGEM_REMOVIVEL_INICIO = "<removivel>", MENSAGEM_REMOVIVEL_FIM = "</removivel>";
	/**
	 * A string starting with CRIPTO_PREFIXO, or an array longer than CRIPTO_MARCA starting with
	 * it, is taken as already encrypted. Encryption skips it and decryption works on it.
	 */
	private static final String CRIPTO_PREFIXO = "#C#";
	private static final byte[] CRIPTO_MARCA = { 0x1B, 'C' };

	protected DalbeTorClientUtil() {
	}

	@SuppressWarnings("unchecked")
	private static <K, V> Map<K, V> Mapa(Object... ao_pares) {
		// An odd number of arguments fails with ArrayIndexOutOfBoundsException. The casts are
		// unchecked, so a wrong type shows only when the value is read.
		Map<K, V> lo_mapa = new LinkedHashMap<K, V>();
		for (int ln = 0; ln < ao_pares.length; ln += 2)
			lo_mapa.put((K) ao_pares[ln], (V) ao_pares[ln + 1]);
		return Collections.unmodifiableMap(lo_mapa);
	}

	/** Inicia de novo a aplicacao (mesma JVM, classpath e argumentos) no diretorio informado e encerra esta. */
	public static void Restart(String as_diretorio) throws IOException {
		List<String> lo_comando = new ArrayList<String>();
		// java.home points to the running runtime, so the new process uses the same Java.
		lo_comando.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		// sun.java.command holds the main class or jar followed by the arguments. When it is
		// absent the line is empty.
		String ls_linha = System.getProperty("sun.java.command", "").trim(), ls_classpath = System.getProperty("java.class.path", "");
		// A single jar at the head of the command line means a -jar launch. Whatever follows the
		// jar is kept as arguments.
		if (ls_classpath.toLowerCase().endsWith(".jar") && ls_linha.startsWith(ls_classpath)) {
			lo_comando.addAll(Arrays.asList("-jar", ls_classpath));
			ls_linha = ls_linha.substring(ls_classpath.length()).trim();
		} else
			lo_comando.addAll(Arrays.asList("-cp", ls_classpath));
		if (!ls_linha.isEmpty())
			lo_comando.addAll(Arrays.asList(ls_linha.split("\\s+")));
		// A null directory keeps the current one. The new process shares this console, and the
		// exit follows without waiting for it.
		new ProcessBuilder(lo_comando).directory(as_diretorio == null ? null : new File(as_diretorio)).inheritIO().start();
		VBIMain.Exit(0);
	}

	/** Grava a configuracao do terminal no arquivo (objeto serializado, compactado com ab_compactar). */
	public static void ConfigurationToFile(String as_arquivo, DalbeTorConfiguracaoData ao_cfg_data, boolean ab_compactar)
		throws VBIFile.VBIFileFileNotFoundException, VBIFile.VBIFileInputOutputException {
		VBIFile.ObjectToFile(as_arquivo, ao_cfg_data, ab_compactar);
	}

	/** Codigo de resposta numerico com 1 ou 2 digitos passa a ter 3 ("55" -> "055"); os demais ficam como vieram. */
	public static String TransacaoRespostaVerificar(String as_resposta) {
		if (as_resposta == null)
			return null;
		String ls_resposta = as_resposta.trim();
		// Ex.: "5" -> "005", " 55 " -> "055", "A1" -> "A1", " 123 " -> "123" (trimmed), "" -> "".
		return !ls_resposta.isEmpty() && ls_resposta.length() < 3 && ls_resposta.chars().allMatch(Character::isDigit)
			? ("000" + ls_resposta).substring(ls_resposta.length()) : ls_resposta;
	}

	/**
	 * Aplica a mascara ao numero do cartao: letras de A a M mostram o digito dessa posicao a partir
	 * do inicio, de N a Z a partir do fim (Z e o ultimo), e os demais digitos viram ac_oculto. O
	 * resultado ocupa os '#' do formato; ex.: ("4111111111111111", "ABCDEF?????WXYZ") -> "411111******1111".
	 */
	public static String CartaoNumeroEditar(String as_numero, String as_mascara, String as_formato, char ac_oculto) {
		if (as_numero == null)
			return null;
		String ls_numero = as_numero.trim();
		// Positions the mask does not reveal keep ac_oculto. Mask letters past the number's length
		// are ignored, and so are other characters.
		char[] lc_editado = new char[ls_numero.length()];
		Arrays.fill(lc_editado, ac_oculto);
		for (char lc : (as_mascara == null ? "" : as_mascara.toUpperCase()).toCharArray()) {
			// For a 16-digit number N..Z cover positions 3..15. The two ranges overlap on any
			// number shorter than 26 digits.
			int ln_posicao = lc >= 'A' && lc <= 'M' ? lc - 'A' : lc >= 'N' && lc <= 'Z' ? ls_numero.length() - 1 - ('Z' - lc) : -1;
			if (ln_posicao >= 0 && ln_posicao < ls_numero.length())
				lc_editado[ln_posicao] = ls_numero.charAt(ln_posicao);
		}
		StringBuilder ls_retorno = new StringBuilder();
		int ln_digito = 0;
		// Each '#' takes the next digit and other characters are copied. Once the digits run out
		// the rest of the format is dropped, and leftover digits are appended. Ex.:
		// "411111******1111" with "####-####-####-####" -> "4111-11**-****-1111".
		for (char lc : (as_formato == null ? "" : as_formato).toCharArray()) {
			if (ln_digito >= lc_editado.length)
				break;
			ls_retorno.append(lc == '#' ? lc_editado[ln_digito++] : lc);
		}
		return ls_retorno.append(lc_editado, ln_digito, lc_editado.length - ln_digito).toString();
	}

	/**
	 * Trecho entre &lt;removivel&gt; e &lt;/removivel&gt; no texto de comprovante: com ab_remover o
	 * trecho sai do texto; sem ele so as marcas saem.
	 */
	public static String MensagemRemovivelTratar(String as_texto, boolean ab_remover) {
		if (as_texto == null)
			return null;
		StringBuilder ls_retorno = new StringBuilder();
		int ln_inicio = 0, ln_marca;
		while ((ln_marca = as_texto.indexOf(MENSAGEM_REMOVIVEL_INICIO, ln_inicio)) >= 0) {
			// The end marker is searched after the start; without one the section runs to the end
			// of the text. Ex.: "a<removivel>b</removivel>c" -> "ac" when removing, "abc"
			// otherwise.
			int ln_fim = as_texto.indexOf(MENSAGEM_REMOVIVEL_FIM, ln_marca);
			ln_fim = ln_fim < 0 ? as_texto.length() : ln_fim;
			ls_retorno.append(as_texto, ln_inicio, ln_marca);
			if (!ab_remover)
				ls_retorno.append(as_texto, ln_marca + MENSAGEM_REMOVIVEL_INICIO.length(), ln_fim);
			// Math.min keeps the next search start within the text when the end marker was
			// missing.
			ln_inicio = Math.min(as_texto.length(), ln_fim + MENSAGEM_REMOVIVEL_FIM.length());
		}
		return ls_retorno.append(as_texto.substring(ln_inicio)).toString();
	}

	/** Mascara de campo (formato MaskFormatter) para a informacao adicional pedida ao operador. */
	public static String TipoMascaraGet(VeSInteger an_codigo_mascara, String as_pergunta, VeSInteger an_tamanho_maximo, boolean ab_char_special) {
		// A null or non-positive maximum gives 20 characters.
		int ln_tamanho = an_tamanho_maximo == null || an_tamanho_maximo.intValue() <= 0 ? 20 : an_tamanho_maximo.intValue();
		char lc_caracter;
		// In MaskFormatter '#' accepts a digit, 'A' a letter or digit, and '*' any character.
		switch (an_codigo_mascara == null ? 0 : an_codigo_mascara.intValue()) {
			case 3:
				lc_caracter = '#';
				break;
			case 4:
			case 6:
				lc_caracter = '*';
				break;
			default:
				lc_caracter = ab_char_special ? '*' : 'A';
		}
		char[] lc_mascara = new char[ln_tamanho];
		Arrays.fill(lc_mascara, lc_caracter);
		return new String(lc_mascara);
	}

	/** Indice de registro AID do pinpad (2 caracteres): o primeiro em base 36, o segundo decimal; "12" -> 12, "A3" -> 103. */
	public static VeSInteger AidAbecsStrToIntGet(String as_indice) {
		if (as_indice == null || as_indice.trim().isEmpty())
			return null;
		String ls_indice = as_indice.trim();
		int ln_valor = 0;
		for (int ln = 0; ln < ls_indice.length(); ln++) {
			// With two or more characters only the first is read in base 36. Each step multiplies
			// by 10, so "Z9" -> 359 and two-character values from 0 to 359 stay distinct. A single
			// character is decimal only, so "A" throws.
			int ln_digito = Character.digit(ls_indice.charAt(ln), ln == 0 && ls_indice.length() > 1 ? 36 : 10);
			if (ln_digito < 0)
				throw new NumberFormatException("Indice de AID invalido: " + as_indice);
			ln_valor = ln_valor * 10 + ln_digito;
		}
		return new VeSInteger(ln_valor);
	}

	/** Completa o bloco de 8 bytes conforme PKCS#5: n bytes de valor n, de 1 a 8. */
	public static byte[] ByteToPKCS5Byte(byte[] ah_dados) {
		// Input already a multiple of 8 gets a full extra block: 16 bytes become 24, the last 8
		// equal to 0x08. Empty input gives eight 0x08.
		int ln_complemento = 8 - ah_dados.length % 8;
		byte[] lh_retorno = Arrays.copyOf(ah_dados, ah_dados.length + ln_complemento);
		Arrays.fill(lh_retorno, ah_dados.length, lh_retorno.length, (byte) ln_complemento);
		return lh_retorno;
	}

	/** Tags BER-TLV de primeiro nivel: tag em hexa -> valor em hexa. */
	public static Hashtable<String, String> EMVTagsDesformatar(byte[] ah_dados) {
		Hashtable<String, String> lht_tags = new Hashtable<String, String>();
		int ln = 0;
		while (ah_dados != null && ln < ah_dados.length) {
			// 0x00 and 0xFF between objects are skipped as padding.
			if (ah_dados[ln] == 0x00 || ah_dados[ln] == (byte) 0xFF) {
				ln++;
				continue;
			}
			int ln_tag = ln;
			ln = TagFimGet(ah_dados, ln);
			// A tag with no length byte after it ends the parse.
			if (ln >= ah_dados.length)
				break;
			String ls_tag = VeSUtil.ByteToHexa(Arrays.copyOfRange(ah_dados, ln_tag, ln)).toUpperCase();
			int ln_tamanho = ah_dados[ln++] & 0xFF;
			// Above 0x80 the low 7 bits give how many length bytes follow, e.g. 81 C8 -> 200. 0x80
			// itself is read as length 128.
			if (ln_tamanho > 0x80) {
				int ln_bytes = ln_tamanho & 0x7F;
				ln_tamanho = 0;
				for (int ln_1 = 0; ln_1 < ln_bytes && ln < ah_dados.length; ln_1++)
					ln_tamanho = (ln_tamanho << 8) | (ah_dados[ln++] & 0xFF);
			}
			// A value cut short by the end of the data is kept with the bytes present.
			ln_tamanho = Math.min(ln_tamanho, ah_dados.length - ln);
			// A repeated tag keeps the last value. Constructed tags are not opened; their content
			// stays as hex. Ex.: 9F02 06 000000001000 -> "9F02" -> "000000001000".
			lht_tags.put(ls_tag, VeSUtil.ByteToHexa(Arrays.copyOfRange(ah_dados, ln, ln + ln_tamanho)).toUpperCase());
			ln += ln_tamanho;
		}
		return lht_tags;
	}

	/** Lista de objetos de dados (DOL): pares {tag, tamanho} em hexa, ex.: 9F0206 -> {"9F02", "06"}. */
	public static String[][] EMVTagsListDesformatar(byte[] ah_dol) {
		ArrayList<String[]> lo_lista = new ArrayList<String[]>();
		int ln = 0;
		while (ah_dol != null && ln < ah_dol.length) {
			int ln_fim = TagFimGet(ah_dol, ln);
			// A tag at the end without its length byte is dropped.
			if (ln_fim >= ah_dol.length)
				break;
			lo_lista.add(new String[] { VeSUtil.ByteToHexa(Arrays.copyOfRange(ah_dol, ln, ln_fim)).toUpperCase(), String.format("%02X", ah_dol[ln_fim] & 0xFF) });
			ln = ln_fim + 1;
		}
		return lo_lista.toArray(new String[0][]);
	}

	/** Tags de uma lista de tags em hexa, ex.: "9F269F2795" -> {"9F26", "9F27", "95"}. */
	public static String[] EMVTagsListGet(String as_tags) {
		byte[] lh_tags = as_tags == null ? new byte[0] : VeSUtil.HexaToByte(as_tags.trim());
		ArrayList<String> lo_lista = new ArrayList<String>();
		for (int ln = 0; ln < lh_tags.length;) {
			int ln_fim = TagFimGet(lh_tags, ln);
			// Math.min keeps a tag cut off by the end of the string within the data.
			lo_lista.add(VeSUtil.ByteToHexa(Arrays.copyOfRange(lh_tags, ln, Math.min(ln_fim, lh_tags.length))).toUpperCase());
			ln = ln_fim;
		}
		return lo_lista.toArray(new String[0]);
	}

	/** Monta em hexa o TLV das tags da lista presentes na tabela, na ordem da lista. */
	public static String EMVTagsMontar(Hashtable<String, String> aht_tags, String[] as_lista) {
		StringBuilder ls_retorno = new StringBuilder();
		for (String ls_tag : as_lista == null ? new String[0] : as_lista) {
			// The lookup uses the uppercase tag, matching the keys EMVTagsDesformatar produces.
			// Absent tags are skipped.
			String ls_valor = aht_tags.get(ls_tag.toUpperCase());
			if (ls_valor == null)
				continue;
			// Length form: below 128 one byte, below 256 "81" plus one byte, otherwise "82" plus
			// two. Ex.: 200 bytes -> "81C8".
			int ln_tamanho = ls_valor.length() / 2;
			ls_retorno.append(ls_tag.toUpperCase())
				.append(ln_tamanho < 0x80 ? String.format("%02X", ln_tamanho) : ln_tamanho < 0x100 ? String.format("81%02X", ln_tamanho) : String.format("82%04X", ln_tamanho))
				.append(ls_valor);
		}
		return ls_retorno.toString();
	}

	/** Posicao seguinte ao fim da tag iniciada em an_inicio (tags de mais de um byte conforme BER). */
	private static int TagFimGet(byte[] ah_dados, int an_inicio) {
		int ln = an_inicio + 1;
		// Low five bits all set mean more tag bytes follow, each with bit 8 set except the last,
		// so 9F 02 ends after 02. The result can pass the end of the array; callers check it.
		if ((ah_dados[an_inicio] & 0x1F) == 0x1F) {
			while (ln < ah_dados.length && (ah_dados[ln] & 0x80) != 0)
				ln++;
			ln++;
		}
		return ln;
	}

	/**
	 * Criptografa os dados sensiveis do cartao (numero, trilhas, codigo de seguranca) antes do envio.
	 * A chave e derivada de estabelecimento/loja/terminal da transacao, o que o servidor tambem faz.
	 */
	public static void TransactionEncript(DalbeTorTransacao ao_transacao) {
		DalbeTorTransacao.TransacaoCartao lo_cartao = ao_transacao == null ? null : ao_transacao.TransacaoCartaoGet();
		if (lo_cartao == null)
			return;
		// The same key must be derived at decryption, so establishment, store and terminal must
		// not change in between.
		byte[] lh_chave = ChaveGet(ao_transacao);
		// Values already marked are left as they are, so encrypting twice does not wrap twice.
		lo_cartao.is_cartao_numero = Criptografar(lh_chave, lo_cartao.is_cartao_numero);
		lo_cartao.is_cvv2 = Criptografar(lh_chave, lo_cartao.is_cvv2);
		lo_cartao.ih_cartao_numero = Criptografar(lh_chave, lo_cartao.ih_cartao_numero);
		lo_cartao.ih_cartao_trilha1 = Criptografar(lh_chave, lo_cartao.ih_cartao_trilha1);
		lo_cartao.ih_cartao_trilha2 = Criptografar(lh_chave, lo_cartao.ih_cartao_trilha2);
		lo_cartao.ih_codigo_seguranca = Criptografar(lh_chave, lo_cartao.ih_codigo_seguranca);
	}

	/**
	 * Without ab_ignorar_erro, a field that fails to decrypt throws.
	 */
	public static void TransactionDecript(DalbeTorTransacao ao_transacao) {
		TransactionDecript(ao_transacao, false);
	}

	/**
	 * Desfaz TransactionEncript; campos nao criptografados ficam como estao. Com ab_ignorar_erro um
	 * campo que nao se decifra fica como veio; sem ele a falha e lancada.
	 */
	public static void TransactionDecript(DalbeTorTransacao ao_transacao, boolean ab_ignorar_erro) {
		DalbeTorTransacao.TransacaoCartao lo_cartao = ao_transacao == null ? null : ao_transacao.TransacaoCartaoGet();
		if (lo_cartao == null)
			return;
		byte[] lh_chave = ChaveGet(ao_transacao);
		// Fields are replaced one by one. A failure leaves the earlier fields decrypted and the
		// later ones as they were.
		lo_cartao.is_cartao_numero = Decifrar(lh_chave, lo_cartao.is_cartao_numero, ab_ignorar_erro);
		lo_cartao.is_cvv2 = Decifrar(lh_chave, lo_cartao.is_cvv2, ab_ignorar_erro);
		lo_cartao.ih_cartao_numero = Decifrar(lh_chave, lo_cartao.ih_cartao_numero, ab_ignorar_erro);
		lo_cartao.ih_cartao_trilha1 = Decifrar(lh_chave, lo_cartao.ih_cartao_trilha1, ab_ignorar_erro);
		lo_cartao.ih_cartao_trilha2 = Decifrar(lh_chave, lo_cartao.ih_cartao_trilha2, ab_ignorar_erro);
		lo_cartao.ih_codigo_seguranca = Decifrar(lh_chave, lo_cartao.ih_codigo_seguranca, ab_ignorar_erro);
	}

	private static byte[] ChaveGet(DalbeTorTransacao ao_transacao) {
		try {
			// The key is the SHA-256 of "DalbeTor|<estabelecimento>|<loja>|<terminal>" in UTF-8,
			// cut to 16 bytes for AES-128. A null field enters as "null".
			return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(new StringBuilder("DalbeTor|").append(ao_transacao.is_estabelecimento).append('|')
				.append(ao_transacao.is_loja).append('|').append(ao_transacao.is_terminal).toString().getBytes(StandardCharsets.UTF_8)), 16);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static String Criptografar(byte[] ah_chave, String as_valor) {
		// The result is "#C#" plus the hex of IV and ciphertext. A 16-character number becomes 48
		// bytes (16 IV + 32 padded), so 96 hex digits.
		return as_valor == null || as_valor.startsWith(CRIPTO_PREFIXO) ? as_valor
			: CRIPTO_PREFIXO + VeSUtil.ByteToHexa(Cifrar(ah_chave, as_valor.getBytes(StandardCharsets.UTF_8), Cipher.ENCRYPT_MODE));
	}

	private static byte[] Criptografar(byte[] ah_chave, byte[] ah_valor) {
		if (ah_valor == null || Marcado(ah_valor))
			return ah_valor;
		byte[] lh_cifrado = Cifrar(ah_chave, ah_valor, Cipher.ENCRYPT_MODE);
		// Layout: the two marker bytes, then the IV, then the ciphertext.
		byte[] lh_retorno = Arrays.copyOf(CRIPTO_MARCA, CRIPTO_MARCA.length + lh_cifrado.length);
		System.arraycopy(lh_cifrado, 0, lh_retorno, CRIPTO_MARCA.length, lh_cifrado.length);
		return lh_retorno;
	}

	private static String Decifrar(byte[] ah_chave, String as_valor, boolean ab_ignorar_erro) {
		try {
			return as_valor == null || !as_valor.startsWith(CRIPTO_PREFIXO) ? as_valor
				: new String(Cifrar(ah_chave, VeSUtil.HexaToByte(as_valor.substring(CRIPTO_PREFIXO.length())), Cipher.DECRYPT_MODE), StandardCharsets.UTF_8);
		} catch (RuntimeException ex) {
			if (ab_ignorar_erro)
				return as_valor;
			throw ex;
		}
	}

	private static byte[] Decifrar(byte[] ah_chave, byte[] ah_valor, boolean ab_ignorar_erro) {
		try {
			return ah_valor == null || !Marcado(ah_valor) ? ah_valor
				: Cifrar(ah_chave, Arrays.copyOfRange(ah_valor, CRIPTO_MARCA.length, ah_valor.length), Cipher.DECRYPT_MODE);
		} catch (RuntimeException ex) {
			if (ab_ignorar_erro)
				return ah_valor;
			throw ex;
		}
	}

	private static boolean Marcado(byte[] ah_valor) {
		// The length must exceed the marker, so a value that is only the two marker bytes counts
		// as plain.
		return ah_valor.length > CRIPTO_MARCA.length && ah_valor[0] == CRIPTO_MARCA[0] && ah_valor[1] == CRIPTO_MARCA[1];
	}

	/** AES/CBC; na cifragem o vetor inicial aleatorio vai a frente do texto cifrado. */
	private static byte[] Cifrar(byte[] ah_chave, byte[] ah_dados, int an_modo) {
		try {
			Cipher lo_cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			if (an_modo == Cipher.ENCRYPT_MODE) {
				byte[] lh_iv = new byte[16];
				// A new random IV per call makes the same plaintext encrypt differently every
				// time.
				new SecureRandom().nextBytes(lh_iv);
				lo_cipher.init(an_modo, new SecretKeySpec(ah_chave, "AES"), new IvParameterSpec(lh_iv));
				byte[] lh_cifrado = lo_cipher.doFinal(ah_dados);
				byte[] lh_retorno = Arrays.copyOf(lh_iv, lh_iv.length + lh_cifrado.length);
				System.arraycopy(lh_cifrado, 0, lh_retorno, lh_iv.length, lh_cifrado.length);
				return lh_retorno;
			}
			// Decryption expects the first 16 bytes to be the IV. Shorter input fails and is
			// wrapped like any other error.
			lo_cipher.init(an_modo, new SecretKeySpec(ah_chave, "AES"), new IvParameterSpec(ah_dados, 0, 16));
			return lo_cipher.doFinal(ah_dados, 16, ah_dados.length - 16);
		} catch (Exception ex) {
			throw new IllegalStateException("Falha na criptografia dos dados do cart\u00e3o", ex);
		}
	}
}
