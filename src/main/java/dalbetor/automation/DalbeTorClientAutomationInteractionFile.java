package dalbetor.automation;

import java.util.ListIterator;
import java.util.SortedMap;
import java.util.TreeMap;
import lib.file.VBIFile;
import lib.type.VeSInteger;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.interaction.DalbeTorTransactionInteraction;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorTransacao;

public final class DalbeTorClientAutomationInteractionFile extends DalbeTorClientAutomationInteraction implements DalbeTorTransactionInteraction
{
	public DalbeTorClientAutomationInteractionFile (DalbeTorClientTransactionManager ao_transaction_manager,
                                                    String as_caminho_requisicao,
                                                    String as_caminho_resposta,
                                                    String as_impressao_via,
                                                    Boolean ab_tags_validar,
                                                    Boolean ab_tag_proprietaria,
                                                    Boolean ab_solicitar_confirmacao_desfazimento,
                                                    boolean ab_trace_enable) throws Exception
	{
		// Field initializers, including the default paths, run only after super returns, so the
		// superclass constructor sees these fields as null.
		super(ao_transaction_manager);

		// The map is static, so every instance writes the same eight entries; rebuilding an
		// instance overwrites them with identical values. Keys join the brand, a space and the
		// card type constant.
		io_hmp_administratora.put("Visa " + DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO, "Visa Credito");
		io_hmp_administratora.put("Visa " + DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO, "Visa Electron");
		io_hmp_administratora.put("Mastercard " + DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO, "Mastercard");
		io_hmp_administratora.put("Mastercard " + DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO, "Maestro");
		io_hmp_administratora.put("Elo " + DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO, "Elo Credito");
		io_hmp_administratora.put("Elo " + DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO, "Elo Debito");
		io_hmp_administratora.put("Cabal " + DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO, "Cabal Cred");
		io_hmp_administratora.put("Cabal " + DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO, "Cabal Deb");

		is_impressao_via = null;

		ib_tela_administrativa_apresentar = true;

		ib_valor_ajuste = false;

		is_tag = "";
		is_special_tag = "";
		is_value = "";

		ib_trace_enable = ab_trace_enable;

		VBIFile.TraceEnabled(ab_trace_enable);

		// A null or empty path keeps the default C:\TEF_DIAL paths; request and response paths are
		// overridden independently.
		if (as_caminho_requisicao != null && !as_caminho_requisicao.isEmpty())
		{
			// Request paths end with the separator, so file names can be appended directly.
			ARCHIVE_REQ = as_caminho_requisicao + VBIFile.NAME_SEPARATOR + REQ_DEFAULT_NAME;
			PATH_TO_REQ = as_caminho_requisicao + VBIFile.NAME_SEPARATOR;
		}

		if (as_caminho_resposta != null && !as_caminho_resposta.isEmpty())
		{
			PATH_TO_RESP_STS = as_caminho_resposta + VBIFile.NAME_SEPARATOR + "IntPos.Sts";
			PATH_TO_RESP = as_caminho_resposta + VBIFile.NAME_SEPARATOR;
			PATH_TO_RESP_TMP_001 = as_caminho_resposta + VBIFile.NAME_SEPARATOR + "IntPos.tmp";
			PATH_TO_RESP_ATV_001 = as_caminho_resposta + VBIFile.NAME_SEPARATOR + "Ativo.001";
		}

		// Runs after the path overrides so that it acts on the configured response directory, not
		// the default one.
		deleteATV();

		// An empty string is treated like null, so callers cannot configure an empty print copy.
		is_impressao_via = (as_impressao_via != null && !as_impressao_via.isEmpty()) ? as_impressao_via : null;

		ib_tags_validar = ab_tags_validar;

		ib_tag_proprietaria = ab_tag_proprietaria;

		ib_solicitar_confirmacao_desfazimento = ab_solicitar_confirmacao_desfazimento;

		// PATH_TO_REQ_LOG is never overridden here, so the log directory stays at its default even
		// when request and response paths are configured.
		DiretorioCriar(new String[] { PATH_TO_REQ,
				PATH_TO_RESP,
				PATH_TO_REQ_LOG });

		io_tag_padrao = new TagsPadrao(null, null);

		io_tag_atv = new TagsATV();
	}

	private static final String HIFEN = "-";

	private static final String IGUAL = " = ";

	private final class TagsATV
	{
		private String is_atv_header;

		private String is_atv_identificacao;

		private String is_atv_trailer;

		private boolean ib_atv;

		private TagsATV()
		{
			is_atv_header = "";
			is_atv_identificacao = "";
			// Builds the fixed trailer line "999-999 = 0".
			is_atv_trailer = "999" + HIFEN + "999" + IGUAL + "0";
			ib_atv = false;
		}
	}

	private String REQ_DEFAULT_NAME = "IntPos.001";
	private String REQ_LOG_DEFAULT_NAME = "IntPos.001.log";
	private String ARCHIVE_REQ = "C:\\TEF_DIAL\\REQ\\" + REQ_DEFAULT_NAME;
	private String PATH_TO_REQ = "C:\\TEF_DIAL\\REQ\\";
	private String PATH_TO_REQ_LOG = "C:\\TEF_DIAL\\REQ\\LOG\\";
	private String PATH_TO_RESP_STS = "C:\\TEF_DIAL\\RESP\\IntPos.Sts";
	private String PATH_TO_RESP = "C:\\TEF_DIAL\\RESP\\";
	private String PATH_TO_RESP_TMP_001 = "C:\\TEF_DIAL\\RESP\\IntPos.tmp";
	private String PATH_TO_RESP_ATV_001 = "C:\\TEF_DIAL\\RESP\\Ativo.001";

	private static final String HEADER_ATV = "ATV";
	private static final String HEADER_CRT = "CRT";
	private static final String HEADER_CARTDIGI = "CARTDIGI";
	private static final String HEADER_CHQ = "CHQ";
	private static final String HEADER_CNC = "CNC";
	private static final String HEADER_CNF = "CNF";
	private static final String HEADER_NCN = "NCN";

	/**
	 * Static, so pending transactions are shared by all instances of this class.
	 */
	private static final SortedMap<VeSInteger, DalbeTorTransacao> io_hmp_transaction_pendente = new TreeMap<VeSInteger, DalbeTorTransacao>();
	private static final SortedMap<String, String>                io_hmp_administratora        = new TreeMap<String, String>();

	private String is_linha_atual;

	protected String[] is_linhas;

	protected ListIterator<String> io_linhas;

	private String is_impressao_via;

	private DalbeTorTransacao io_transaction_receive;

	private DalbeTorTransacao io_transaction_pendente;

	private Boolean ib_tags_validar;

	private Boolean ib_tag_proprietaria;

	private Boolean ib_solicitar_confirmacao_desfazimento;

	private boolean ib_tela_administrativa_apresentar;

	private boolean ib_valor_ajuste;

	private final boolean ib_trace_enable;

	private TagsPadrao   io_tag_padrao;

	private TagsPadraoPayGo io_tag_padrao_paygo;

	private TagsATV         io_tag_atv;

	private String is_tag;

	private String is_special_tag;

	private String is_value;

	/**
	 * Returns the field as stored; it stays null until a transaction is assigned.
	 */
	@Override
	public final DalbeTorTransacao Receive()
	{
		return io_transaction_receive;
	}
}
