/*
 * Exchanges payment requests and answers with a point-of-sale application through text files whose
 * lines have the form "NNN-NNN = value". The polling loop in run() waits for the request file,
 * reads and deletes it, and maps each tag onto a DalbeTorTransacao. It lets the operator pick an
 * operation when needed and hands the transaction to the manager through Request(); Send later
 * writes the answer to a temporary file and renames it into the response folder. Request tags are
 * kept as ready-made lines in a TagsPadrao holder so Send can echo them back. Approved second-leg
 * transactions are kept in a static map that later confirmation (CNF) and undo (NCN) requests look
 * up. While no request waits, the loop keeps an activity file in the response folder and pauses
 * half a second per pass.
 */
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
import java.awt.AWTException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import lib.VeSUtil;
import lib.graphic.VeSComboBox;
import lib.graphic.VeSList;
import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.lib.graphic.window.ClientGui;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.VSPagueTipoDesfazimentoClient;
import dalbetor.structure.VBIMensagem;
import lib.type.VBIPeriod;
import lib.type.VeSNumber;
import lib.type.VeSString;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import lib.graphic.window.VeSWindowProgress;
import dalbetor.client.lib.graphic.window.ClientWindowProgress;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento.SubVendedorSplitPagamento;

/**
 * Every instance shares the two static maps with all other instances, so an approval stored by
 * Send through one instance can be confirmed or undone by a request read through another. Parsing
 * state lives in instance fields that the polling loop overwrites line by line, so handlers must
 * only be driven from that loop.
 */
public final class DalbeTorClientAutomationInteractionFile extends DalbeTorClientAutomationInteraction implements DalbeTorTransactionInteraction
{
	/**
	 * Builds the brand-name table, applies the optional folder overrides and flags, removes any
	 * old activity file and creates the request, response and log folders. A null or empty folder
	 * argument keeps the built-in default paths. The assignment of io_tag_atv must stay the last
	 * statement: run() spins until that field is non-null, so anything assigned after it could be
	 * read by the polling thread before it is set.
	 */
	public DalbeTorClientAutomationInteractionFile (DalbeTorClientTransactionManager ao_transaction_manager,
                                                    String as_caminho_requisicao,
                                                    String as_caminho_resposta,
                                                    String as_impressao_via,
                                                    Boolean ab_tags_validar,
                                                    Boolean ab_tag_proprietaria,
                                                    Boolean ab_solicitar_confirmacao_desfazimento,
                                                    boolean ab_trace_enable) throws Exception
	{
		// Java runs this call before any instance field initializer, so the default path strings
		// and other initialized fields below only hold their values after it returns.
		super(ao_transaction_manager);

		// Keys are a brand name, a space and a card-type constant, the same shape Send builds from
		// the card's is_administradora and is_tipo for the 040-000 lookup. The map is static, so
		// every construction writes the same eight pairs again, which leaves its content
		// unchanged.
		io_hmp_administratora.put("Visa " + DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO, "Visa Credito");
		io_hmp_administratora.put("Visa " + DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO, "Visa Electron");
		io_hmp_administratora.put("Mastercard " + DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO, "Mastercard");
		io_hmp_administratora.put("Mastercard " + DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO, "Maestro");
		io_hmp_administratora.put("Elo " + DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO, "Elo Credito");
		io_hmp_administratora.put("Elo " + DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO, "Elo Debito");
		io_hmp_administratora.put("Cabal " + DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO, "Cabal Cred");
		io_hmp_administratora.put("Cabal " + DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO, "Cabal Deb");

		is_impressao_via = null;

		// Starts true so the administrative menu is offered until a request header says otherwise;
		// each 000 header resets it from the header value.
		ib_tela_administrativa_apresentar = true;

		// Set only by tag 003-999; run() also clears it at the start of every request, so an
		// adjustment from one request never carries into the next.
		ib_valor_ajuste = false;

		// Scratch fields for the line being parsed, filled before a tag handler runs and joined
		// back into an echo line by TagMontar.
		is_tag = "";
		is_special_tag = "";
		is_value = "";

		ib_trace_enable = ab_trace_enable;

		// The trace switch is set through a static call on VBIFile, not on this instance.
		VBIFile.TraceEnabled(ab_trace_enable);

		// The request file and its folder come from the same argument; the log folder keeps its
		// default whatever is passed.
		if (as_caminho_requisicao != null && !as_caminho_requisicao.isEmpty())
		{
			ARCHIVE_REQ = as_caminho_requisicao + VBIFile.NAME_SEPARATOR + REQ_DEFAULT_NAME;
			PATH_TO_REQ = as_caminho_requisicao + VBIFile.NAME_SEPARATOR;
		}

		if (as_caminho_resposta != null && !as_caminho_resposta.isEmpty())
		{
			// The status, temporary and activity files all live in the response folder, which is
			// also the directory FileRename works in when it renames IntPos.tmp.
			PATH_TO_RESP_STS = as_caminho_resposta + VBIFile.NAME_SEPARATOR + "IntPos.Sts";
			PATH_TO_RESP = as_caminho_resposta + VBIFile.NAME_SEPARATOR;
			PATH_TO_RESP_TMP_001 = as_caminho_resposta + VBIFile.NAME_SEPARATOR + "IntPos.tmp";
			PATH_TO_RESP_ATV_001 = as_caminho_resposta + VBIFile.NAME_SEPARATOR + "Ativo.001";
		}

		// Runs after the paths are final, so it removes the activity file at the configured
		// location; deleteATV ignores a file that cannot be deleted.
		deleteATV();

		// Empty text counts as no print setting; Send then leaves the 029 receipt block empty and
		// writes only the 711, 713 and 715 receipt blocks.
		is_impressao_via = (as_impressao_via != null && !as_impressao_via.isEmpty()) ? as_impressao_via : null;

		ib_tags_validar = ab_tags_validar;

		ib_tag_proprietaria = ab_tag_proprietaria;

		ib_solicitar_confirmacao_desfazimento = ab_solicitar_confirmacao_desfazimento;

		// Each missing folder is created with its parents; a failure is only logged as a warning
		// and construction goes on.
		DiretorioCriar(new String[] { PATH_TO_REQ,
				PATH_TO_RESP,
				PATH_TO_REQ_LOG });

		// A blank holder so Send and the tag handlers see non-null, empty fields even before any
		// request header has arrived; the 000 header replaces it for each regular request.
		io_tag_padrao = new TagsPadrao();

		// The polling thread waits for this field to become non-null, which only happens here,
		// after all paths and flags above are in place.
		io_tag_atv = new TagsATV();
	}

	private static final String HIFEN = "-";

	private static final String IGUAL = " = ";

	/**
	 * Pieces written to the status file when the request header is ATV: the header line, the
	 * identification line and a fixed closing line. ib_atv tells the 999 handler to use these
	 * instead of the regular header and identification.
	 */
	private final class TagsATV
	{
		/**
		 * Raw 000 line of the request, filled only when the header value is ATV.
		 */
		private String is_atv_header;

		/**
		 * Filled by the 001-000 handler in the same statement as the regular identification, so
		 * both holders carry the same line.
		 */
		private String is_atv_identificacao;

		private String is_atv_trailer;

		/**
		 * True only while the current request's header is ATV; a new instance is created at every
		 * header, which resets it to false.
		 */
		private boolean ib_atv;

		private TagsATV()
		{
			is_atv_header = "";
			is_atv_identificacao = "";
			// Reads "999-999 = 0", the same closing line that every file written by this class
			// ends with.
			is_atv_trailer = "999" + HIFEN + "999" + IGUAL + "0";
			ib_atv = false;
		}
	}

	/**
	 * Default request file name; the constructor only prepends a configured folder to it.
	 */
	private String REQ_DEFAULT_NAME = "IntPos.001";
	private String REQ_LOG_DEFAULT_NAME = "IntPos.001.log";
	/**
	 * Defaults used when no folder is configured; they use backslash separators, while configured
	 * paths use VBIFile.NAME_SEPARATOR.
	 */
	private String ARCHIVE_REQ = "C:\\TEF_DIAL\\REQ\\" + REQ_DEFAULT_NAME;
	private String PATH_TO_REQ = "C:\\TEF_DIAL\\REQ\\";
	private String PATH_TO_REQ_LOG = "C:\\TEF_DIAL\\REQ\\LOG\\";
	/**
	 * Status file that createSTS writes when the request's closing 999 tag is handled.
	 */
	private String PATH_TO_RESP_STS = "C:\\TEF_DIAL\\RESP\\IntPos.Sts";
	private String PATH_TO_RESP = "C:\\TEF_DIAL\\RESP\\";
	/**
	 * Every response and status file is first written here and then renamed, so the final name
	 * only appears once its content is complete.
	 */
	private String PATH_TO_RESP_TMP_001 = "C:\\TEF_DIAL\\RESP\\IntPos.tmp";
	/**
	 * Activity file that the idle branch of the loop recreates whenever it is missing; it is
	 * deleted at construction and when the loop ends through the interrupt flag.
	 */
	private String PATH_TO_RESP_ATV_001 = "C:\\TEF_DIAL\\RESP\\Ativo.001";

	private static final String HEADER_ATV = "ATV";
	private static final String HEADER_CRT = "CRT";
	private static final String HEADER_CARTDIGI = "CARTDIGI";
	private static final String HEADER_CHQ = "CHQ";
	private static final String HEADER_CNC = "CNC";
	private static final String HEADER_CNF = "CNF";
	private static final String HEADER_NCN = "NCN";

	/**
	 * Approved second-leg transactions stored by Send, keyed by client sequence number; CNF and
	 * NCN requests take and remove their entry. Keys are kept in natural order by the TreeMap, so
	 * a null sequence number cannot be used as a key.
	 */
	private static final SortedMap<VeSInteger, DalbeTorTransacao> io_hmp_transaction_pendente = new TreeMap<VeSInteger, DalbeTorTransacao>();
	/**
	 * Brand-plus-card-type to display-name table, filled by the constructor and read only by Send
	 * for tag 040.
	 */
	private static final SortedMap<String, String>                io_hmp_administratora        = new TreeMap<String, String>();

	/**
	 * Raw text of the current line; some handlers cut the value from it directly instead of using
	 * the trimmed is_value, such as the cheque bank, branch, account and number.
	 */
	private String is_linha_atual;

	protected String[] is_linhas;

	protected ListIterator<String> io_linhas;

	private String is_impressao_via;

	/**
	 * Transaction built from the current request; Receive returns it, and CNF and NCN handling
	 * replaces it with the matching stored transaction.
	 */
	private DalbeTorTransacao io_transaction_receive;

	/**
	 * Result of the last pending-map lookup made by CNF or NCN handling.
	 */
	private DalbeTorTransacao io_transaction_pendente;

	/**
	 * When true, a line with a bad layout or a non-numeric tag aborts the request with an error
	 * response; when false such lines are skipped.
	 */
	private Boolean ib_tags_validar;

	/**
	 * When true, Send adds the 999-012 and 999-998 lines before the closing line.
	 */
	private Boolean ib_tag_proprietaria;

	/**
	 * When FALSE, undo requests are accepted without asking the operator; null or TRUE makes the
	 * loop ask.
	 */
	private Boolean ib_solicitar_confirmacao_desfazimento;

	/**
	 * After parsing, decides whether the operator picks the operation from the administrative
	 * combo box; tags 011, 730 and Tag11Montar can turn it off.
	 */
	private boolean ib_tela_administrativa_apresentar;

	private boolean ib_valor_ajuste;

	/**
	 * Copy of the constructor argument; VBIFile tracing was already switched on or off from it
	 * there.
	 */
	private final boolean ib_trace_enable;

	/**
	 * Echo holder of the request being handled; replaced at every non-activation header, so Send
	 * only sees tags of the request it answers.
	 */
	private TagsPadrao   io_tag_padrao;

	private TagsPadraoPayGo io_tag_padrao_paygo;

	private TagsATV         io_tag_atv;

	/**
	 * Tag, subtag and value of the current line, set in that order before the handler runs;
	 * TagMontar reads all three.
	 */
	private String is_tag;

	private String is_special_tag;

	private String is_value;

	/**
	 * Returns the transaction parsed from the latest request, or for a confirmation or undo the
	 * stored transaction found for it; null until the first request has been read.
	 */
	@Override
	public final DalbeTorTransacao Receive()
	{
		return io_transaction_receive;
	}

    /**
     * Polls for the request file, turns it into a transaction and dispatches it, or keeps the
     * activity file alive when no request is waiting. Parsing, operator selection, confirmation
     * matching and the adjustment check all happen here in that order before Request is called.
     */
    @Override
    public void run() {
        try {
            // The superclass constructor starts this thread before this class's fields (the paths) are set.
            while ( io_tag_atv == null ) Thread.sleep( 50 );
            // The interrupt flag is the only normal way out of the loop; deleteATV runs after it.
            while ( ! Thread.currentThread().isInterrupted() ) {
                // Requests stay on disk, unread, while the client-to-server link is inactive.
                if ( TransactionManagerGet().io_client_to_server.isActive() ) {
                    // ler arquivo req intpos
                    if ( VBIFile.FileExists( ARCHIVE_REQ ) ) {
                        try {
                            // All lines are collected first, so the request file can be deleted
                            // before any tag is handled.
                            List<String> data = new ArrayList<>();

                            // Ler o arquivo de requisicao da automacao
                            VBIFile fileIntPos = null;
                            // Declared outside the try so the finally block can close whatever
                            // reader was opened.
                            try {
                                fileIntPos = new VBIFile( ARCHIVE_REQ );
                                fileIntPos.Open();
                                LOGGER.info( "iniciando leitura do arquivo: {}", ARCHIVE_REQ );

                                String lineRead = null;
                                // The reader may signal the end by returning null or by throwing
                                // VBIFileEndOfFileException; both end the read with the lines
                                // gathered so far.
                                while ( ( lineRead = fileIntPos.LineRead() ) != null  ) {
                                    data.add( lineRead );
                                }
                            } catch ( Exception e ) {
                                // Only end-of-file counts as normal; any other read error
                                // propagates to the outer handler, which clears the manager's
                                // transaction.
                                if ( !( e instanceof VBIFile.VBIFileEndOfFileException ) ) {
                                    LOGGER.error( "erro ao ler o arquivo", e );
                                    throw e;
                                }
                                LOGGER.debug( "leu todo o arquivo", e );
                            } finally {
                                if ( fileIntPos != null ) fileIntPos.Close();
                                // The request file is deleted even after a read error, so the same
                                // file is not read again on the next pass.
                                VBIFile.FileDelete( ARCHIVE_REQ ); // apaga o arquivo ao termino
                            }

                            // The whole request is logged before parsing, with the lines joined by
                            // line breaks.
                            TraceAutomacao( DirecaoIntegracao.RECEBE, String.join( "\n", data ) );

                            // Per-request state starts here: the adjustment flag is cleared and a
                            // new transaction gets a card part, so card-type handlers always find
                            // one while parsing.
                            ib_valor_ajuste = false;
                            io_transaction_receive = new DalbeTorTransacao();
                            io_transaction_receive.TransacaoCartaoSet( new DalbeTorTransacao.TransacaoCartao() );
                            // The cheque part collects tags 005, 007, 008, 033 to 038 and 210-xxx,
                            // and is attached to the transactions only after parsing ends.
                            DalbeTorTransacao.TransacaoCheque io_transaction_cheque = io_transaction_receive.TransacaoChequeInstanciar();

                            try {
                                for (int line=0; line < data.size(); line++) {
                                    is_linha_atual = data.get( line );
                                    // A line is handled only if TagConsistir accepts its layout
                                    // and its first three characters form a number; any other line
                                    // goes to the validation branch below.
                                    if ( TagConsistir( is_linha_atual ) && VeSUtil.Decimal( is_linha_atual.substring( 0, 3 ) ) ) {
                                        is_tag = is_linha_atual.substring( 0, 3 );
                                        // The subtag comes from fixed positions 4 to 6, so
                                        // "003-999 = 10" gives tag "003" and subtag "999".
                                        is_special_tag = is_linha_atual.substring( 4, 7 ).trim();
                                        // Lines with nothing after " = " are skipped silently,
                                        // even when tag validation is on.
                                        if ( TagConteudoConsistir( is_linha_atual ) ) {
                                            // The value starts at fixed position 10, right after
                                            // "NNN-NNN = ", and is trimmed.
                                            is_value = is_linha_atual.substring(10, is_linha_atual.length()).trim();
                                            // The tag is parsed as an int, so "000" and "0" map to
                                            // the same case. Several cases below intentionally
                                            // continue into the next case. These are 200 into 210,
                                            // and 732 into 999.
                                            switch ( Integer.parseInt( is_tag) ) {
                                                case 0:
                                                    // The activation holder is rebuilt at every header;
                                                    // the regular holder only for non-ATV headers, so an
                                                    // ATV request keeps the previous regular holder and
                                                    // overwrites only its confirmation value.
                                                    io_tag_atv = new TagsATV();
                                                    if ( "ATV".equals(is_value) ) {
                                                        io_tag_atv.is_atv_header = TagMontar();
                                                        io_tag_atv.ib_atv = true;
                                                    }
                                                    else {
                                                        io_tag_padrao = new TagsPadrao();
                                                        io_tag_padrao.is_tipo_operacao = TagMontar();
                                                        io_tag_atv.ib_atv = false;
                                                    }

                                                    // Raw header value used by later checks for ADM,
                                                    // CRT, CNF and NCN and by Tag11Montar. The type
                                                    // mapped below is null for CNF, which lets a
                                                    // confirmation skip the wait, and the literal "NCN"
                                                    // for any other unmapped header, ADM included, until
                                                    // tags 011 or 730 set it.
                                                    io_tag_padrao.is_tipo_operacao_confirmacao = is_value;

                                                    // tipo operacao
                                                    io_transaction_receive.is_tipo = ( is_value.equalsIgnoreCase( "ATV" )
                                                            ? DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_ATIVAR
                                                            : is_value.equalsIgnoreCase( "CRT" )
                                                            ? DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER
                                                            : is_value.equalsIgnoreCase( "CARTDIGI" )
                                                            ? DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR
                                                            : is_value.equalsIgnoreCase( "CHQ" )
                                                            ? DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR
                                                            : is_value.equalsIgnoreCase( "CNC" )
                                                            ? DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR
                                                            : is_value.equalsIgnoreCase( "CNF" )
                                                            ? null // Determina que parte da rotina deva procurar a transação pendente de confirmação.
                                                            : "NCN" ); // não catalogado

                                                    // Only an ADM header shows the administrative menu
                                                    // by default; tags 011 and 730 can still turn it
                                                    // off.
                                                    ib_tela_administrativa_apresentar = io_tag_padrao.is_tipo_operacao_confirmacao.equalsIgnoreCase( "ADM" );

                                                    // aguarda o fim do processamento em andamento
                                                    while ( io_transaction_receive.is_tipo != null && ! DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_ATIVAR.equalsIgnoreCase( io_transaction_receive.is_tipo ) &&
                                                            TransactionManagerGet() != null && TransactionManagerGet().io_wn_processar != null ) {
                                                        // Polls every half second while the manager still
                                                        // holds a processing window; activation and
                                                        // confirmation headers do not wait.
                                                        Thread.sleep( 500 );
                                                    } // while
                                                    break;
                                                case 1:
                                                    // Subtags: 000 is the client sequence number, 998
                                                    // the application name, 999 its version; any other
                                                    // subtag is ignored.
                                                    switch ( Integer.parseInt( is_special_tag ) ) {
                                                        case 0: { // parametro: identificador único da AUTOMAÇÃO DA SOLUÇÃO
                                                            // The same 001-000 line serves both the regular
                                                            // answer and the activation status file.
                                                            io_tag_padrao.is_identificacao = io_tag_atv.is_atv_identificacao = TagMontar();

                                                            // This number is the key that CNF and NCN requests
                                                            // use to find their stored transaction, and the key
                                                            // under which Send stores approvals.
                                                            io_transaction_receive.in_sequencial_client = new VeSInteger( is_value );
                                                            break;
                                                        }
                                                        case 998: { // nome automacao pinpad
                                                            // The pin-pad name and the general application name
                                                            // both receive the same value.
                                                            io_transaction_receive.is_automacao_nome_pinpad = io_transaction_receive.is_automacao_nome = is_value;
                                                            break;
                                                        }
                                                        case 999: // versao automacao
                                                            // Subtag 999 has no break, but it is the last case,
                                                            // so control leaves the inner switch anyway.
                                                            io_transaction_receive.is_automacao_versao = is_value;
                                                    } // switch
                                                    break;
                                                case 2:
                                                    io_tag_padrao.is_documento_fiscal = TagMontar();
                                                    break;
                                                case 3:
                                                    // Subtags: 000 is the total, 999 an adjustment, 199
                                                    // the original amount; other subtags are ignored.
                                                    switch ( Integer.parseInt( is_special_tag ) ) {
                                                        case 0:
                                                            // parametro: valor total da transação.
                                                            // obter tag formatada (somente números)
                                                            io_tag_padrao.is_valor_total = new StringBuilder( "003-000 = " ).append( is_value.replaceAll( "[^0-9]", "" ) ).append( "\r\n" ).toString();

                                                            // Digits only, read with two decimal places, the
                                                            // same digits-only form Send writes for 003-000.
                                                            io_transaction_receive.in_valor = new VeSDecimal( is_value.replaceAll( "[^0-9]", "" ), false, 2 );
                                                            break;
                                                        case 999: // parametro: valor do ajuste para CORRIGIR o valor total da transação.
                                                            // Marks that an adjustment was given; the value is
                                                            // checked against the total after parsing.
                                                            ib_valor_ajuste = true;
                                                            io_transaction_receive.in_valor_ajuste = new VeSDecimal( is_value.replaceAll( "[^0-9]", "" ), false, 2 );
                                                            break;
                                                        case 199: // valor original da operação
                                                            // The original amount is kept apart from in_valor,
                                                            // in the same digits-only, two-decimal form.
                                                            io_transaction_receive.in_valor_original = new VeSDecimal( is_value.replaceAll( "[^0-9]", "" ), false, 2 );
                                                            break;
                                                    }

                                                    break;
                                                case 4:
                                                    // parametro: moeda.
                                                    io_tag_padrao.is_moeda = TagMontar();
                                                    break;
                                                case 5:
                                                    // parametro: cmc7 do cheque somente para venda com cheque.
                                                    io_tag_padrao.is_cmc7 = TagMontar();
                                                    // Both the echo line and the cheque part get the
                                                    // value.
                                                    io_transaction_cheque.is_cheque_cmc7 = is_value;
                                                    break;
                                                case 7:
                                                    // parametro: cnpj ou cpf do dono do cheque sómente para venda com cheque.
                                                    io_tag_padrao.is_documento_pessoa = TagMontar();
                                                    io_transaction_cheque.is_cheque_cnpj_cpf = is_value;
                                                    break;
                                                case 8:
                                                    // parametro: data do vencimento do cheque sómente para venda com cheque. (dd/MM/yyyy)
                                                    io_tag_padrao.is_data_cheque = TagMontar();

                                                    // The due date must be written as dd/MM/yyyy.
                                                    io_transaction_cheque.id_cheque_vencimento = new VBIDatetime( is_value, "dd/MM/yyyy" );
                                                    break;
                                                case 27:
                                                    // Used only when no NSU came earlier and the value
                                                    // has exactly 12 characters. The layout matches what
                                                    // Send writes for 027-000: MMdd, a six-digit NSU,
                                                    // then a two-digit network code. For "031512345601"
                                                    // the NSU is "123456", the month 03 and the day 15.
                                                    if ( io_transaction_receive.in_nsu_original == null && is_value.length() == 12 ) {
                                                        io_tag_padrao.is_numero_nsu = is_value.substring(4, 10);
                                                        io_transaction_receive.in_nsu_original = new VeSInteger(io_tag_padrao.is_numero_nsu);

                                                        // Essa tag quando usada para confirmação só será considerada se não houver uma transação pendente.
                                                        // Será considerada somente para confirmação via contingência.
                                                        if ( ! io_hmp_transaction_pendente.containsKey( io_transaction_receive.in_sequencial_client ) && io_transaction_receive.is_rede != null ) {
                                                            int mes = Integer.parseInt(is_value.substring(0, 2));
                                                            int dia = Integer.parseInt(is_value.substring(2, 4));
                                                            // The tag carries no year, so the current year is
                                                            // used for the date.
                                                            int ano = Year.now().getValue();
                                                            io_tag_padrao.dataHoraTag27 = LocalDate.of(ano, mes, dia);

                                                            io_tag_padrao.confirmacaoTag27 = true;
                                                        }

                                                        LOGGER.info( "Automacao envia o NSU na tag 027: {}", io_transaction_receive.in_nsu_original );
                                                    }

                                                    break;
                                                case 33: // banco do cheque
                                                    io_tag_padrao.is_banco = TagMontar();
                                                    // Bank, branch, account and number are parsed from
                                                    // the raw text after position 10, without trimming.
                                                    io_transaction_cheque.in_cheque_banco = new VeSInteger( is_linha_atual.substring(10, is_linha_atual.length()) );
                                                    break;
                                                case 34: // agencia do cheque
                                                    io_tag_padrao.is_agencia = TagMontar();
                                                    io_transaction_cheque.in_cheque_agencia = new VeSInteger( is_linha_atual.substring(10, is_linha_atual.length()) );
                                                    break;
                                                case 35: // digito da agencia
                                                    io_tag_padrao.is_agencia_dc = TagMontar();
                                                    break;
                                                case 36: // conta corrente do cheque
                                                    io_tag_padrao.is_conta_corrente = TagMontar();
                                                    io_transaction_cheque.in_cheque_conta = new VeSInteger( is_linha_atual.substring(10, is_linha_atual.length()) );
                                                    break;
                                                case 38: // numero do cheque
                                                    io_tag_padrao.is_numero_cheque = TagMontar();
                                                    io_transaction_cheque.in_cheque_numero = new VeSInteger( is_linha_atual.substring(10, is_linha_atual.length()) );
                                                    break;
                                                case 39: // digito do numero do cheque
                                                    io_tag_padrao.is_numero_cheque_dc = TagMontar();
                                                    break;
                                                case 40: // nome da administradora
                                                    io_tag_padrao.is_nome_administradora = TagMontar();
                                                    break;
                                                case 10:
                                                    // parametro: rede da automação. formato tag: 010-XXX. xxx se informado compara-se código da rede.
                                                    io_tag_padrao.in_rede_codigo = Integer.parseInt( is_special_tag );

                                                    switch ( Integer.parseInt( is_special_tag ) ) {
                                                        case 0:
                                                            // Nome da operadora da automacao
                                                            String ls_rede = is_value;
                                                            // Upper-cases the first letter and lower-cases the
                                                            // rest, so "ABC" becomes "Abc", before asking the
                                                            // manager for the matching network. The value is
                                                            // never empty here because empty values were
                                                            // filtered out earlier.
                                                            String ls_monta_rede = new StringBuilder( ls_rede.substring( 0, 1 ).toUpperCase() ).append( ls_rede.substring( 1, ls_rede.length() ).toLowerCase() ).toString();

                                                            io_tag_padrao.is_rede_nome = TagMontar();

                                                            // The resolved network is what tag 027 checks before
                                                            // arming contingency confirmation.
                                                            io_transaction_receive.is_rede = TransactionManagerGet().CompatibilidadeTransacaoRedeGet( ls_monta_rede );
                                                            break;

                                                        case 1:
                                                            io_tag_padrao.is_codigo_rede_autorizadora = TagMontar();
                                                            break;
                                                    }
                                                    break;

                                                case 11: {
                                                    // parametro: tipo transação.
                                                    io_tag_padrao.is_tipo_transacao = TagMontar();
                                                    // A non-numeric value throws NumberFormatException,
                                                    // which the outer handler turns into a failed
                                                    // request; the same holds for the other parsed
                                                    // numbers.
                                                    int ln_codigo_transacao = Integer.parseInt( is_value );

                                                    // With an ADM header the type defaults to cancel and
                                                    // the menu is suppressed; the code switch below may
                                                    // still replace the type.
                                                    if ( io_tag_padrao.is_tipo_operacao_confirmacao.equalsIgnoreCase( "ADM" ) ) {
                                                        io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR;
                                                        ib_tela_administrativa_apresentar = false;
                                                    }

                                                    // Codes that only set card type or payment form keep
                                                    // the type set by the header, such as a card sale
                                                    // for CRT; codes not listed change nothing.
                                                    switch ( ln_codigo_transacao ) {
                                                        case 0:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR;
                                                            break;
                                                        case 1:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_LOTE_PROCESSAR; // processar lote
                                                            break;
                                                        // 10 is a one-time credit payment, 11 and 12 are
                                                        // credit instalments financed per the
                                                        // ESTABELECIMENTO and ADMINISTRADORA constants
                                                        // respectively.
                                                        case 10:
                                                        case 11: // parcelado
                                                        case 12: // parcelado
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO;
                                                            }

                                                            // Only code 10 becomes a one-time payment; 11 and 12
                                                            // become instalments.
                                                            io_transaction_receive.is_pagamento = ( ln_codigo_transacao == 10 ? DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA : DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO );

                                                            if ( ln_codigo_transacao == 11) {
                                                                io_transaction_receive.is_financiado = DalbeTorClientUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO; // parcelado
                                                            } else if ( ln_codigo_transacao == 12) {
                                                                io_transaction_receive.is_financiado = DalbeTorClientUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA; // parcelado pela administradora
                                                            } // 11 ? 12
                                                            break;
                                                        case 13:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR;
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO;
                                                            }
                                                            break;
                                                        case 20: // debito
                                                        case 23: // debito a vista
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
                                                            }
                                                            io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA;
                                                            break;
                                                        case 21:
                                                        case 24: // debito pre datado
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
                                                            }
                                                            io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PRE_DATADO;
                                                            break;
                                                        case 22: // debito parcelado
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
                                                            }
                                                            io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO;
                                                            break;
                                                        case 25: // debito "garantia"
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
                                                            }
                                                            // Guarantee is marked by a single-space string; only
                                                            // its presence is set here.
                                                            io_transaction_receive.is_garantia = " ";
                                                            break;
                                                        case 40: // debito
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
                                                            }
                                                            break;
                                                        case 41:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO; // consultar financiado
                                                            break;
                                                        case 50: // credito
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO;
                                                            }
                                                            break;
                                                        case 60: // voucher
                                                            // Unlike the other card codes there is no null
                                                            // check; the card part exists because one is created
                                                            // for every request before parsing.
                                                            io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER;
                                                            io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA; // sempre a vista
                                                            break;

                                                        case 71:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR;
                                                            // consultar cheque.
                                                            break;

                                                        case 80: // movimento fidelidade
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_CADASTRAR; // cadastrar carteira fidelidade
                                                            break;
                                                        case 81: // movimento fidelidade
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR; // acumular pontos
                                                            break;
                                                        case 82: // movimento fidelidade
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR; // resgatar pontos
                                                            break;
                                                        case 83: // movimento fidelidade
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ESTORNAR; // estornar pontos
                                                            break;

                                                        case 91:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE;
                                                            break;

                                                        case 92:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL;
                                                            break;
                                                        case 93:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR;
                                                            break;
                                                        case 94:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_RECARREGAR;
                                                            break;
                                                        default:
                                                            break;
                                                    } // switch ( ln_codigo_transacao )
                                                    break;
                                                }
                                                case 12: // Valida se está sendo utilizado na transação Confirmar ou Desfazer ou Reimpressão ou Cancelamento
                                                    // The NSU is taken when the administrative menu will
                                                    // be shown, when the type is cancel or reprint, or
                                                    // when the header is CNF or NCN; otherwise the line
                                                    // is ignored.
                                                    if ( ! ib_tela_administrativa_apresentar &&
                                                            ! ( DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equalsIgnoreCase( io_transaction_receive.is_tipo ) ||
                                                                    DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equalsIgnoreCase( io_transaction_receive.is_tipo ) ||
                                                                    io_tag_padrao.is_tipo_operacao_confirmacao.equals( "CNF" ) ||
                                                                    io_tag_padrao.is_tipo_operacao_confirmacao.equals( "NCN" )
                                                            ) ) {
                                                        break;
                                                    }

                                                    // A later 025 tag overwrites this NSU, while 027
                                                    // only fills it when it is still empty.
                                                    io_tag_padrao.is_numero_nsu = TagMontar();
                                                    io_transaction_receive.in_nsu_original = new VeSInteger( is_value );
                                                    break;

                                                case 13: // codigo autorizacao
                                                    io_tag_padrao.is_autorizacao_codigo = TagMontar();
                                                    io_transaction_receive.is_autorizacao = is_value;
                                                    break;
                                                case 17: // tipo parcelamento
                                                    io_tag_padrao.is_tipo_parcelamento = TagMontar();
                                                    io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO;
                                                    // "0" and "1" map to the two financing constants;
                                                    // any other value clears financing while still
                                                    // marking instalments.
                                                    io_transaction_receive.is_financiado = ( is_value.equals( "0" ) ? DalbeTorClientUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO : is_value.equals( "1" ) ? DalbeTorClientUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA : null );
                                                    break;
                                                case 18: // qtd parcelas
                                                    io_tag_padrao.is_quantidade_parcelas = TagMontar();
                                                    io_transaction_receive.in_parcelas = new VeSInteger( is_value );

                                                    // A single instalment is treated as a one-time
                                                    // payment, which also makes Send write "018-000 =
                                                    // 01".
                                                    if ( io_transaction_receive.in_parcelas.compareTo( 1L ) == 0 ) {
                                                        io_transaction_receive.in_parcelas = null;
                                                        io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA;
                                                    }
                                                    break;
                                                case 22: // data da transacao original - deve ter o formato DDMMYYYY
                                                    // The date must be eight characters in ddMMyyyy
                                                    // form.
                                                    io_transaction_receive.id_transacao_original = new VBIDatetime( is_linha_atual.substring(10, is_linha_atual.length()).trim(), "ddMMyyyy" );
                                                    break;
                                                case 25: // Cancelar: nsu cancelado
                                                    io_tag_padrao.is_nsu_cancelado = TagMontar();
                                                    io_transaction_receive.in_nsu_original = new VeSInteger(is_value);
                                                    break;
                                                case 150:
                                                    // The subtag is read from the raw line positions
                                                    // without trimming, which gives the same number as
                                                    // is_special_tag for three-digit subtags.
                                                    switch ( Integer.parseInt( is_linha_atual.substring( 4, 7 ) ) ) {
                                                        case 0:
                                                            // parametro: código do estabelecimento na rede autorizadora.
                                                            io_tag_padrao.is_estabelecimento_codigo = TagMontar();
                                                            break;
                                                        case 1:
                                                            // parametro: DDD na cidade do portador. formato tag: 150-001.
                                                            io_tag_padrao.is_ddd = TagMontar();
                                                            break;
                                                        case 2:
                                                            // parametro: telefone do portador. formato tag: 150-002.
                                                            io_tag_padrao.is_telefone_numero = TagMontar();
                                                            break;
                                                        default:
                                                            break;
                                                    } // switch ( Integer.parseInt( is_linha_atual.substring( 4, 7 ) ) )

                                                    break;
                                                case 200:
                                                    switch ( Integer.parseInt( is_linha_atual.substring( 4, 7 ) ) ) {
                                                        case 1:
                                                            io_tag_padrao.is_valor_parcelas = is_value;

                                                            // Converte para decimal
                                                            io_transaction_receive.in_parcela_valor = new VeSDecimal[]{new VeSDecimal(is_value, false, 2)};
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    // segue para o tratamento dos dados adicionais (210)
                                                case 210:
                                                    // Reached directly by 210 lines and by falling
                                                    // through from 200; for a 200 line its own subtag is
                                                    // read again, which for 001 lands in default.
                                                    switch ( Integer.parseInt( is_linha_atual.substring( 4, 7 ) ) ) {
                                                        case 13: // data primeira parcela. formato dado: yyyyMMdd
                                                            io_tag_padrao.is_data_pagamento_primeira_parcela = TagMontar();

                                                            // An invalid date is only logged.
                                                            if ( VBIDatetime.Datetime( is_value, "yyyyMMdd" ) ) {
                                                                // The same date becomes the pre-dated date and the
                                                                // first due date; Send writes due dates back as
                                                                // 019-NNN lines.
                                                                io_transaction_receive.id_pre_datado = new VBIDatetime(is_value, "yyyyMMdd");

                                                                io_transaction_receive.id_parcela_vencimento = new VBIDatetime[] { new VBIDatetime(is_value, "yyyyMMdd") };
                                                            } else {
                                                                LOGGER.warn( "tag 210-013 com formato invalido {}, formato esperado yyyyMMdd", is_value );
                                                            }
                                                            break;
                                                        case 27: // nome do cliente
                                                            io_tag_padrao.is_cliente_nome = TagMontar();
                                                            io_transaction_cheque.is_cheque_nome = is_value;
                                                            break;
                                                        case 31: // data nascimento cliente. formato tag: 210-031. formato dado: ddmmyyyy.
                                                            io_tag_padrao.is_data_nascimento_cliente = TagMontar();
                                                            io_transaction_cheque.id_cheque_nascimento = new VBIDatetime( is_value, "ddMMyyyy" );
                                                            break;
                                                        case 36: // cep cliente. formato tag: 210-036.
                                                            io_tag_padrao.is_cliente_cep = TagMontar();
                                                            io_transaction_cheque.is_cheque_cep = is_value;
                                                            break;
                                                        case 37: // cidade cliente. formato tag: 210-037.
                                                            io_tag_padrao.is_cliente_cidade = TagMontar();
                                                            io_transaction_cheque.is_cheque_cidade = is_value;
                                                            break;
                                                        case 38: // estado cliente. formato tag: 210-038.
                                                            io_tag_padrao.is_cliente_estado = TagMontar();
                                                            io_transaction_cheque.is_cheque_consultar_estado = is_value;
                                                            break;
                                                        case 39: // telefone comercial cliente. formato tag: 210-039
                                                            io_tag_padrao.is_cliente_telefone_comercial = TagMontar();
                                                            io_transaction_cheque.is_cheque_telefone = is_value;
                                                            break;
                                                        case 44: // numero do cheque entrada.
                                                            io_tag_padrao.is_numero_cheque_entrada = TagMontar();
                                                            io_transaction_cheque.in_cheque_numero = new VeSInteger(is_value);
                                                            break;
                                                        default:
                                                            break;
                                                    } // switch ( Integer.parseInt( is_linha_atual.substring( 4, 7 ) ) ) dados adicionais
                                                    break;
                                                case 400:
                                                    // dados adicionais fidelidade
                                                    if ( io_transaction_receive.TransacaoFidelidadeGet() == null ) {
                                                        io_transaction_receive.TransacaoFidelidadeAdd();
                                                    }

                                                    switch ( Integer.parseInt( is_linha_atual.substring( 4, 7 ) ) ) {
                                                        case 1:
                                                            // parametro: codigo do pdv/funcionario no estabelecimento, formato tag: 400-001.
                                                            io_tag_padrao.fidelidadeCodigoFuncionario = TagMontar();
                                                            io_transaction_receive.TransacaoFidelidadeGet().is_codigo_funcionario = is_value;
                                                            break;
                                                        case 2:
                                                            // parametro: cpf do portador do cartão para cadastro/transação, formato tag: 400-002.
                                                            io_tag_padrao.fidelidadeCPFPortador = TagMontar();
                                                            io_transaction_receive.TransacaoFidelidadeGet().is_cpf_portador = is_value;
                                                            break;
                                                        default:
                                                            break;
                                                    } // Integer.parseInt( is_linha_atual.substring( 4, 7 ) ) fidelidade
                                                    break;
                                                case 606:
                                                    // Somente se a Transacao for venda de cartao
                                                    if ( DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER.equals( io_transaction_receive.is_tipo ) ) {
                                                        io_tag_padrao.tagSplitPagamento = TagMontar();

                                                        // The value is a run of tag-length-content entries,
                                                        // decoded here and then mapped onto seller and item
                                                        // objects.
                                                        transacaoVendaSplitMontar( io_transaction_receive, tagsSplitPagamentoDesmontar( is_value ) );
                                                    }
                                                    break;
                                                case 701:
                                                    // For a digital-payment request, 701-000 = 0 selects
                                                    // the PIX modality; any other value leaves it unset.
                                                    if ( DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals( io_transaction_receive.is_tipo ) ) {
                                                        switch ( Integer.parseInt(is_linha_atual.substring(4, 7)) ) {
                                                            case 0: // codigo transacao PIX ou carteira digital
                                                                if ( is_value.equals("0") ) {
                                                                    io_transaction_receive.setModalidadePagamento("PIX");
                                                                    io_transaction_receive.is_transacao_produto = DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_PIX;
                                                                }
                                                                break;
                                                        }
                                                    } else {
                                                        // For other types the value, with a line break
                                                        // added, becomes the application name unless tag
                                                        // 001-998 already set one.
                                                        io_transaction_receive.is_automacao_nome = io_transaction_receive.is_automacao_nome != null && ! io_transaction_receive.is_automacao_nome.isEmpty() ?
                                                                io_transaction_receive.is_automacao_nome : new StringBuilder( is_value ).append( "\r\n" ).toString();
                                                    }
                                                    break;
                                                case 706:
                                                    // parametro: capacidades da automação.
                                                    io_tag_padrao.is_paygo_capacidade_automacao = is_value;
                                                    break;
                                                case 716:
                                                    // parametro: nome empresa/automação.
                                                    io_tag_padrao.is_paygo_nome_empresa_automacao = new StringBuilder( is_value ).append( "\r\n" ).toString();
                                                    break;
                                                case 727: // taxa de serviço
                                                    // Tag 727 stores only the service tax.
                                                    if ( is_value != null ) {
                                                        // Digits only with two decimals; tagsPayGoMontar
                                                        // writes it back scaled by 100 as the 727-000 line.
                                                        io_transaction_receive.in_taxa_servico = new VeSDecimal( is_value.replaceAll( "[^0-9]", "" ), false, 2 );
                                                    }
                                                    break;
                                                case 728: // taxa de embarque
                                                    if ( is_value != null ) {
                                                        io_transaction_receive.in_taxa_embarque = new VeSDecimal(is_value.replaceAll("[^0-9]", ""), false, 2);
                                                    }
                                                    break;
                                                case 730: {
                                                    // parametro: tipo de transação da operação administrativa
                                                    int ln_codigo_transacao = Integer.parseInt( is_value );

                                                    // Without an ADM header the code is ignored
                                                    // entirely.
                                                    if ( io_tag_padrao.is_tipo_operacao_confirmacao.equalsIgnoreCase( "ADM" ) ) {
                                                        ib_tela_administrativa_apresentar = false;

                                                        switch ( ln_codigo_transacao ) {
                                                            case 1:
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER;
                                                                break;
                                                            case 2:
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR;
                                                                break;
                                                            case 3:
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO;
                                                                break;
                                                            case 4:
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR;
                                                                break;
                                                            case 5:
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_GARANTIR;
                                                                break;
                                                            case 10:
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR;
                                                                // The account part is added only once, so Send's
                                                                // payment-form check finds a non-null account.
                                                                if ( io_transaction_receive.TransacaoContaUltimoGet() == null ) {
                                                                    io_transaction_receive.TransacaoContaAdd();
                                                                }
                                                                break;
                                                            case 11:
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR;
                                                                if ( io_transaction_receive.TransacaoContaUltimoGet() == null ) {
                                                                    io_transaction_receive.TransacaoContaAdd();
                                                                }
                                                                io_transaction_receive.TransacaoContaUltimoGet().is_valor_pagamento_tipo = DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_DINHEIRO;
                                                                break;
                                                            case 12:
                                                                // A new phone part is added for each 730-012 or
                                                                // 730-013 line, and TransacaoTelefoneGet reads it
                                                                // back to set how the recharge is paid.
                                                                io_transaction_receive.TransacaoTelefoneAdd();
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR;
                                                                io_transaction_receive.TransacaoTelefoneGet().is_telefone_pagamento_tipo = DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_DINHEIRO;
                                                                break;
                                                            case 13:
                                                                io_transaction_receive.TransacaoTelefoneAdd();
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR;
                                                                io_transaction_receive.TransacaoTelefoneGet().is_telefone_pagamento_tipo = DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_CARTAO;
                                                                break;
                                                            // 48 and 49 bring the menu back and leave the type
                                                            // as the header set it.
                                                            case 48:
                                                            case 49:
                                                                ib_tela_administrativa_apresentar = true;
                                                                break;
                                                            case 51:
                                                            case 52:
                                                            case 60:
                                                            case 61:
                                                                // Cancel codes; when answering, Tag730Montar derives
                                                                // 51, 52, 60, 61 or 49 from the original type.
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                }
                                                case 731:
                                                    // parametro: tipo de pagamento
                                                    int ln_tipo_pagamento = Integer.parseInt(is_value);
                                                    switch ( ln_tipo_pagamento ) {
                                                        case 1: // credito
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO; // Credito;
                                                            }
                                                            break;
                                                        case 2:
                                                        case 3: // debito
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO; // Debito;
                                                            }
                                                            break;
                                                    } // switch ln_tipo_pagamento

                                                    break;
                                                case 732:
                                                    // parametro: tipo de financiamento
                                                    int ln_tipo_financiamento = Integer.parseInt( is_value );
                                                    switch( ln_tipo_financiamento ) {
                                                        case 1: // a vista
                                                            io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA; // A vista
                                                            break;
                                                        case 2: // parcelado administradora
                                                            io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO;
                                                            io_transaction_receive.is_financiado = DalbeTorClientUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA;
                                                            break;
                                                        case 3: // parcelado estabelecimento
                                                            io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO;
                                                            io_transaction_receive.is_financiado = DalbeTorClientUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO;
                                                            break;
                                                        case 4:
                                                        case 5: // pre datado
                                                            io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PRE_DATADO; // Pre datado
                                                            break;
                                                    }
                                                    // segue para o tratamento da subtag
                                                case 999: {
                                                    // 995/996: periodo do relatorio; 997: tipo do relatorio; demais: grava o arquivo STS
                                                    int subTag = Integer.parseInt( is_linha_atual.substring( 4, 7 ) );
                                                    switch ( subTag ) {
                                                        case 995: {
                                                            // Twelve digits in ddMMyyyyHHmm form, read as local
                                                            // time with second 0; any other length throws and
                                                            // fails the request.
                                                            if ( is_value.length() == 12 ) {
                                                                int dia = Integer.parseInt( is_value.substring( 0, 2 ) );
                                                                int mes = Integer.parseInt( is_value.substring( 2, 4 ) );
                                                                int ano = Integer.parseInt( is_value.substring( 4, 8 ) );
                                                                int hora = Integer.parseInt( is_value.substring( 8, 10 ) );
                                                                int minuto = Integer.parseInt( is_value.substring( 10, 12 ) );
                                                                LocalDateTime periodoDe = LocalDateTime.of( ano, mes, dia, hora, minuto, 0 );
                                                                // A two-slot array is created by 995; a 996 line
                                                                // seen before any 995 is parsed but not stored.
                                                                if ( io_transaction_receive.id_transacao_data == null ) {
                                                                    io_transaction_receive.id_transacao_data = new VBIDatetime[2];
                                                                }
                                                                io_transaction_receive.id_transacao_data[0] = new VBIDatetime( periodoDe.atZone( ZoneId.systemDefault() ).toInstant().toEpochMilli() );
                                                                break;
                                                            }
                                                            throw new Exception( String.format( "dados invalidos informados para tag %s. Deve ter formato ddMMyyyyHHmm", subTag ) );
                                                        }
                                                        case 996: {
                                                            if ( is_value.length() == 12 ) {
                                                                int dia = Integer.parseInt( is_value.substring( 0, 2 ) );
                                                                int mes = Integer.parseInt( is_value.substring( 2, 4 ) );
                                                                int ano = Integer.parseInt( is_value.substring( 4, 8 ) );
                                                                int hora = Integer.parseInt( is_value.substring( 8, 10 ) );
                                                                int minuto = Integer.parseInt( is_value.substring( 10, 12 ) );
                                                                // The end gets second 59, so the whole final minute
                                                                // falls inside the range that 995 starts at second
                                                                // 0.
                                                                LocalDateTime periodoAte = LocalDateTime.of( ano, mes, dia, hora, minuto, 59 );
                                                                if ( io_transaction_receive.id_transacao_data != null ) {
                                                                    io_transaction_receive.id_transacao_data[1] = new VBIDatetime( periodoAte.atZone( ZoneId.systemDefault() ).toInstant().toEpochMilli() );
                                                                }
                                                                break;
                                                            }
                                                            throw new Exception( String.format( "dados invalidos informados para tag %s. Deve ter formato ddMMyyyyHHmm", subTag ) );
                                                        }
                                                        case 997:
                                                            // The report type is passed on as the raw value.
                                                            io_transaction_receive.setTipoRelatorio( is_value );
                                                            break;
                                                        default: {
                                                            // Waits on the manager before the status file is
                                                            // written.
                                                            TransactionManagerGet().ForRequestWait();
                                                            // An ATV request repeats its header and
                                                            // identification with the fixed closing line; any
                                                            // other request uses the regular header and
                                                            // identification lines.
                                                            String fileSts = io_tag_atv.ib_atv
                                                                    ? new StringBuilder( String.valueOf( io_tag_atv.is_atv_header ) )
                                                                            .append( io_tag_atv.is_atv_identificacao )
                                                                            .append( io_tag_atv.is_atv_trailer ).toString()
                                                                    : new StringBuilder( String.valueOf( io_tag_padrao.is_tipo_operacao ) )
                                                                            .append( io_tag_padrao.is_identificacao )
                                                                            .append( "999-999 = 0" ).toString();
                                                            createSTS( fileSts );
                                                            break;
                                                        }
                                                    }
                                                    break;
                                                }
                                                default:
                                                    // Tags with no handler are logged by their
                                                    // three-digit code and otherwise ignored.
                                                    LOGGER.warn( "Tag recebida e não utilizada: {}", is_linha_atual.substring( 0, 3 ) );
                                                    break;
                                            } // switch ( Integer.parseInt( is_tag ) )
                                        }
                                    } // if ( TagConsistir( is_linha_atual ) )
                                    else if ( ib_tags_validar ) {
                                        String ls_exception = "Arquivo (IntPos.001) recebido da automação com problemas: " +
                                                "Formato (XXX-XXX = VVVV...VV) inválido ou conteúdo desconhecido.";

                                        LOGGER.info( "grava arquivo temporário {} com a resposta da transacao", PATH_TO_RESP_TMP_001 );
                                        // The error answer holds the current header and
                                        // identification lines, 009-000 = 78, an empty 028-000 and
                                        // the message. If the bad line comes before the header,
                                        // the header of the holder still in place is used.
                                        VBIFile.StringToFile( PATH_TO_RESP_TMP_001, new StringBuilder( String.valueOf( this.io_tag_padrao.is_tipo_operacao ) )
                                                .append( this.io_tag_padrao.is_identificacao ).append( "009-000 = 78" ).append( "\r\n" )
                                                .append( "028-000 = 000" ).append( "\r\n" )
                                                .append( "030-000 = " ).append( ls_exception ).append( "\r\n" )
                                                .append( "999-999 = 0" )
                                                .toString(), false );

                                        LOGGER.info( "renomeia IntPos.tmp -> {}", PATH_TO_RESP );
                                        // Renamed inside the response folder, so the client reads
                                        // the error under the normal response name.
                                        VBIFile.FileRename( PATH_TO_RESP, "IntPos.tmp", "IntPos.001" );

                                        LOGGER.info( "renomeia IntPos.001 -> IntPos.001.Error" );
                                        // The request was already deleted after reading, so its lines are written under the new name.
                                        VBIFile.StringToFile( PATH_TO_REQ + "IntPos.001.Error", String.join( "\r\n", data ), false );
                                        // Ends parsing; the outer catch clears the manager's
                                        // transaction and creates the client's error window with
                                        // this message.
                                        throw new Exception( ls_exception );
                                    }
                                } // for line
                            } catch ( VBIFile.VBIFileEndOfFileException eof ) {
                                // fim do arquivo: segue com as tags ja lidas
                            }

                            // At most one selector is created; with neither, the type from parsing
                            // is used as is.
                            VeSComboBox lo_combox = null;
                            VeSList lo_lista_opcoes = null;
                            String ls_opcao_selecionada = null;

                            if ( ib_tela_administrativa_apresentar ) {
                                // The combo entries are type constants themselves, so the chosen
                                // entry becomes the transaction type directly.
                                lo_combox = new VeSComboBox(
                                        new Object[]{
                                                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_CONSULTAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_CADASTRAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ESTORNAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_RECARREGAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO
                                        }
                                );
                                lo_combox.setFont(ClientGui.fontComponentListDefault);
                            } else if ( this.io_tag_padrao.is_tipo_operacao_confirmacao != null && "CRT".equals( this.io_tag_padrao.is_tipo_operacao_confirmacao ) ) {
                                // A CRT request whose card type was not set by tags 011 or 731
                                // asks the operator for the payment form.
                                if ( ( io_transaction_receive.TransacaoCartaoGet() != null && io_transaction_receive.TransacaoCartaoGet().is_tipo == null ) ||
                                        io_transaction_receive.TransacaoCartaoGet() == null ) {

                                    String[] tiposPagamentos = getTiposPagamentos();

                                    // The list only appears when more than two payment forms are
                                    // offered; otherwise the card type stays unset.
                                    if (tiposPagamentos.length > 2) {
                                        lo_lista_opcoes = new VeSList(tiposPagamentos, tiposPagamentos.length);
                                        lo_lista_opcoes.setFont(ClientGui.fontComponentListDefault);
                                    }
                                }
                            }

                            if ( lo_combox != null || lo_lista_opcoes != null ) {
                                // Both window kinds use the same title and OK and Cancel buttons;
                                // only the embedded selector and the height differ.
                                VBIWindowMessage mensagemTela = VBIWindowMessage.CreateWindowMessage("Selecione a opção",
                                        lo_combox != null ? lo_combox : lo_lista_opcoes,
                                        4,
                                        new Object[]{VBIWindowMessage.OK_OPTION, VBIWindowMessage.CANCEL_OPTION},
                                        null);

                                if (lo_combox != null) {
                                    mensagemTela.resize(750, 240);
                                } else {
                                    mensagemTela.resize(750, 340);
                                }

                                // When the window opens, the pointer is moved 30 pixels right and
                                // down from its top-left corner, clicked there and put back, so
                                // the operator's pointer position ends unchanged.
                                mensagemTela.addWindowListener(new WindowAdapter() {
                                    @Override
                                    public final void windowOpened(WindowEvent e) {
                                        try {
                                            Robot robot = new Robot();

                                            // Coordenadas da tela para o clique
                                            int clickX = mensagemTela.getLocationOnScreen().x + 30;

                                            int clickY = mensagemTela.getLocationOnScreen().y + 30;

                                            // Pega a posição atual do cursor
                                            Point mousePosition = MouseInfo.getPointerInfo().getLocation();

                                            // Move o cursor para a posição desejada
                                            robot.mouseMove(clickX, clickY);

                                            // Simula o clique do botão esquerdo do mouse
                                            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                                            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);

                                            // Move o cursor de volta para sua posição original
                                            robot.mouseMove(mousePosition.x, mousePosition.y);
                                        } catch (AWTException ex) {
                                            // A failure to create the Robot is only printed; the
                                            // window still opens without the click.
                                            ex.printStackTrace();
                                        }
                                    }
                                });

                                mensagemTela.setVisible( true );

                                // The button is checked before the selection is read. If OK was
                                // chosen with nothing selected, reading throws and the outer
                                // handler clears the transaction.
                                String ls_botao_selecionado = ( String ) mensagemTela.ChoiceGet();

                                // Any result other than OK answers with 009-000 = 78 and aborts
                                // this request through the outer handler.
                                if ( ! VBIWindowMessage.OK_OPTION.equals( ls_botao_selecionado ) ) {
                                    LOGGER.info( "grava arquivo temporário {} com a resposta da transacao", PATH_TO_RESP_TMP_001 );
                                    VBIFile.StringToFile( PATH_TO_RESP_TMP_001, new StringBuilder( String.valueOf( this.io_tag_padrao.is_tipo_operacao ) )
                                            .append( this.io_tag_padrao.is_identificacao ).append( "009-000 = 78" ).append( "\r\n" )
                                            .append( "028-000 = 000" ).append( "\r\n" )
                                            .append( "030-000 = Operação cancelada pelo Operador" ).append( "\r\n" )
                                            .append( "999-999 = 0" )
                                            .toString(), false );

                                    LOGGER.info( "renomeia IntPos.tmp -> {}", PATH_TO_RESP );
                                    VBIFile.FileRename( PATH_TO_RESP, "IntPos.tmp", "IntPos.001" );

                                    throw new Exception( "Operação cancelada pelo operador" );
                                }

                                // The list is read when present, otherwise the combo box.
                                ls_opcao_selecionada = lo_lista_opcoes != null ? lo_lista_opcoes.getSelectedValue().toString():lo_combox.getSelectedItem().toString();

                                // Credit and debit make a card sale of that card type; PIX and
                                // digital wallet make a digital payment with that modality; any
                                // other choice keeps the type from parsing.
                                if ( lo_lista_opcoes != null ){
                                    // Seguindo padrão CLIENT
                                    if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(ls_opcao_selecionada) ||
                                            DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(ls_opcao_selecionada)) {

                                        io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER;

                                        if (io_transaction_receive.TransacaoCartaoGet() != null) {
                                            io_transaction_receive.TransacaoCartaoGet().is_tipo = ls_opcao_selecionada;
                                        }
                                    } else if ("PIX".equals(ls_opcao_selecionada)) {
                                        io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR;
                                        io_transaction_receive.setModalidadePagamento("PIX");
                                    } else if ("Carteira Digital".equals(ls_opcao_selecionada)) {
                                        io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR;
                                        io_transaction_receive.setModalidadePagamento("Carteira Digital");
                                    }

                                } else {
                                    // Combo entries are type constants, so the choice is the type.
                                    io_transaction_receive.is_tipo = ls_opcao_selecionada;
                                }
                            }

                            // Digital payments drop the card part created at the start of the
                            // request.
                            if ( DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals( io_transaction_receive.is_tipo ) ) {
                                io_transaction_receive.TransacaoCartaoRemove();
                            } else if ( DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR.equalsIgnoreCase( io_transaction_receive.is_tipo ) ||
                                            DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR.equalsIgnoreCase( io_transaction_receive.is_tipo ) ) {
                                // Accumulate and redeem carry the amount inside the fidelity part
                                // and leave none at the top level.
                                if ( io_transaction_receive.TransacaoFidelidadeGet() == null ) {
                                    io_transaction_receive.TransacaoFidelidadeAdd();
                                }

                                // passa valor
                                io_transaction_receive.TransacaoFidelidadeGet().in_valor_operacao = io_transaction_receive.in_valor;

                                io_transaction_receive.in_valor = null;
                            }

                            // Set before the CNF and NCN branches, so the manager holds the parsed
                            // request even when those branches continue without calling Request.
                            TransactionManagerGet().TransactionSet( io_transaction_receive.clone() );

                            // The cheque is added to the managed clone and to io_transaction_receive,
                            // which the manager takes as the transaction when the request runs.
                            TransactionManagerGet().TransactionGet().TransacaoChequeAdd(io_transaction_cheque);
                            io_transaction_receive.TransacaoChequeAdd(io_transaction_cheque);

                            // Confirmation looks for the stored transaction in this order: by
                            // sequence number, by contingency through tag 027, automatically when
                            // nothing is stored, then by NSU.
                            if ( io_tag_padrao.is_tipo_operacao_confirmacao != null && io_tag_padrao.is_tipo_operacao_confirmacao.equalsIgnoreCase( "CNF" ) ) {
                                VeSInteger ln_automacao_sequencial = io_transaction_receive.in_sequencial_client;

                                // A hit replaces the parsed request with the stored approved
                                // transaction and removes the entry, so a second CNF for the same
                                // number no longer finds it.
                                io_transaction_pendente = io_hmp_transaction_pendente.get( ln_automacao_sequencial );
                                if ( io_transaction_pendente != null ) {
                                    io_transaction_receive = io_transaction_pendente;
                                    io_hmp_transaction_pendente.remove( ln_automacao_sequencial );
                                    LOGGER.info( "Transacao removida do mapa de pendencia por estar CONFIRMANDO, sequencial {}", ln_automacao_sequencial );
                                } else {
                                    // No entry for this number: a valid 027 tag sends it to
                                    // contingency resolution with the NSU and day from that tag.
                                    if (io_tag_padrao.confirmacaoTag27 ) {
                                        TransactionManagerGet().pendenteContingenciaResolver(
                                                "Confirmar",
                                                "000",
                                                io_transaction_receive.in_nsu_original.intValue(),
                                                io_tag_padrao.dataHoraTag27,
                                                io_transaction_receive);
                                        // continue skips Request, the adjustment check and the
                                        // adjustment-flag reset for this request.
                                        continue;
                                    } else if ( io_hmp_transaction_pendente.isEmpty() ) {
                                        TransactionManagerGet().pendenteAutomaticoResolver(
                                                "Confirmar",
                                                "000",
                                                io_transaction_receive);
                                        continue;
                                    } else {
                                        Optional<DalbeTorTransacao> result = Optional.empty();
                                        // Otherwise the stored transactions are searched by NSU or
                                        // network NSU taken from tags 012, 025 or 027; with no NSU
                                        // given nothing can match.
                                        if ( io_transaction_receive.in_nsu_original != null ) {
                                            result = io_hmp_transaction_pendente.values().stream().filter( transacao ->
                                                    (transacao.in_nsu.compareTo( io_transaction_receive.in_nsu_original) == 0) ||
                                                    ( transacao.in_nsu_rede != null && transacao.in_nsu_rede.compareTo( io_transaction_receive.in_nsu_original) == 0)
                                            ).findAny();
                                        }

                                        if ( ! result.isPresent() ) {
                                            LOGGER.warn( "Transacao enviada para CONFIRMACAO, com sequencial {} não encontrada no log do sistema", ln_automacao_sequencial );
                                            // Without a match the request ends here: no answer is
                                            // written and Request is not called.
                                            continue;
                                        }
                                        io_transaction_receive = result.get();
                                        // The found transaction stays in the map; only the
                                        // sequence-number path removes its entry.
                                        io_transaction_receive.is_resposta_mensagem = "transação confirmada pela aplicação comercial.";
                                    }
                                }
                                // A confirmation always carries answer 000, which also makes
                                // Request run on its own thread below.
                                io_transaction_receive.is_resposta = "000";
                            } else if ( io_tag_padrao.is_tipo_operacao_confirmacao != null && io_tag_padrao.is_tipo_operacao_confirmacao.equalsIgnoreCase( "NCN" ) ) {

                                VeSInteger ln_automacao_sequencial = io_transaction_receive.in_sequencial_client;

                                // Undo follows the same lookup order as confirmation; only the
                                // automatic case differs, using code 078.
                                io_transaction_pendente = io_hmp_transaction_pendente.get( ln_automacao_sequencial );

                                if ( io_transaction_pendente != null ) {
                                    io_transaction_receive = io_transaction_pendente;
                                    io_hmp_transaction_pendente.remove( ln_automacao_sequencial );
                                } else {
                                    if (io_tag_padrao.confirmacaoTag27 ) {
                                        TransactionManagerGet().pendenteContingenciaResolver(
                                                "Desfazer",
                                                "000",
                                                io_transaction_receive.in_nsu_original.intValue(),
                                                io_tag_padrao.dataHoraTag27,
                                                io_transaction_receive);
                                        continue;
                                    } else if ( io_hmp_transaction_pendente.isEmpty() ) {
                                        // A transacao a ser desfeita não é conhecida.
                                        TransactionManagerGet().pendenteAutomaticoResolver(
                                                "Desfazer",
                                                "078",
                                                io_transaction_receive);
                                        continue;
                                    } else {
                                        Optional<DalbeTorTransacao> result = Optional.empty();
                                        if ( io_transaction_receive.in_nsu_original != null ) {
                                            result = io_hmp_transaction_pendente.values().stream().filter( transacao ->
                                                    (transacao.in_nsu.compareTo( io_transaction_receive.in_nsu_original) == 0) ||
                                                            ( transacao.in_nsu_rede != null && transacao.in_nsu_rede.compareTo( io_transaction_receive.in_nsu_original) == 0)
                                            ).findAny();
                                        }

                                        if ( ! result.isPresent() ) {
                                            LOGGER.warn( "Transacao enviada para DESFAZIMENTO, com sequencial {} não encontrada no log do sistema", ln_automacao_sequencial );
                                            continue;
                                        }

                                        io_transaction_receive = result.get();
                                        io_transaction_receive.is_resposta_mensagem = "Transação desfeita pela aplicação comercial.";
                                    }
                                }

                                // FALSE accepts the undo at once with 078; null or TRUE asks the
                                // operator.
                                if ( ib_solicitar_confirmacao_desfazimento != null && ! ib_solicitar_confirmacao_desfazimento ) {
                                    io_transaction_receive.is_resposta = "078";
                                    io_transaction_receive.setTipoDesfazimento( VSPagueTipoDesfazimentoClient.DCF.name() );
                                } else {
                                    // The question defaults to YES, which matters when the TEF
                                    // screen is hidden.
                                    VBIMensagem mensagemOperador = new VBIMensagem( VBIWindowMessage.QUESTION, VBIWindowMessage.TypeOptionDefaultGet( VBIWindowMessage.QUESTION ) );
                                    mensagemOperador.setMensagem("A automação solicitou o cancelamento da venda.\r\nConfirma o cancelamento ?");
                                    mensagemOperador.setOpcaoPadrao(VBIWindowMessage.YES_OPTION);

                                    // Chama a classe para exibir a mensagem ao operador do Client.
                                    Object lo_resposta = mensagemOperador( mensagemOperador );
                                    LOGGER.info("Solicitado ação do lojista para descição de DESFAZER a transação, descição {}", lo_resposta);

                                    // YES undoes with 078; any other answer keeps 000.
                                    io_transaction_receive.is_resposta = lo_resposta == VBIWindowMessage.YES_OPTION ? "078" : "000";
                                    io_transaction_receive.setTipoDesfazimento( VSPagueTipoDesfazimentoClient.DCF.name() );
                                    io_transaction_receive.is_resposta_mensagem = new StringBuilder("O operador selecionou ").append( lo_resposta ).append(" para desfazer a transação").toString();
                                }
                            } // if ( is_tipo_operacao_confirmacao.equalsIgnoreCase( "NCN" ) )

                            // Without a 003-999 tag any adjustment on the transaction is cleared,
                            // including one carried by a stored transaction swapped in above.
                            if( ! ib_valor_ajuste ) {
                                io_transaction_receive.in_valor_ajuste = null;
                            } else {
                                // O valor total nunca pode ser menor que o valor de ajuste
                                VeSDecimal ln_valor_ajuste = new VeSDecimal( io_transaction_receive.in_valor_ajuste.toString().replaceAll( "[^0-9]", "" ), false, 2 );

                                // Example: a total of 10.00 and an adjustment of -15.00 compare as
                                // 15.00 > 10.00, so the request is refused with an error answer. A
                                // missing total skips the check.
                                if( io_transaction_receive.in_valor != null && ln_valor_ajuste.compareTo( io_transaction_receive.in_valor ) > 0 ) {
                                    LOGGER.info( "grava arquivo temporário {} com a resposta da transacao", PATH_TO_RESP_TMP_001 );
                                    VBIFile.StringToFile( PATH_TO_RESP_TMP_001, new StringBuilder( String.valueOf( this.io_tag_padrao.is_tipo_operacao ) )
                                            .append( this.io_tag_padrao.is_identificacao ).append( "009-000 = 78" ).append( "\r\n" )
                                            .append( "028-000 = 000" ).append( "\r\n" )
                                            .append( "030-000 = Valor absoluto do Ajuste (R$" ).append( ln_valor_ajuste )
                                            .append( ") não pode ser maior que o valor da transação (R$" ).append( io_transaction_receive.in_valor )
                                            .append( ")" ).append( "\r\n" )
                                            .append( "999-999 = 0" )
                                            .toString(), false );

                                    LOGGER.info( "renomeia IntPos.tmp ->  {}", PATH_TO_RESP );
                                    VBIFile.FileRename( PATH_TO_RESP, "IntPos.tmp", "IntPos.001" );

                                    throw new Exception( new StringBuilder( "Valor absoluto do Ajuste (R$" ).append( ln_valor_ajuste )
                                            .append( ") não pode ser maior que o Valor da Transação (R$" ).append( io_transaction_receive.in_valor )
                                            .append( ")" )
                                            .toString() );
                                }
                            } // Ajuste

                            // The flag is reset before the next request. The error path above
                            // throws first and skips this reset; the next request resets it as it
                            // starts.
                            ib_valor_ajuste = false;

                            /*
                                Atividade de ATIVAÇÃO não dispara requisição.
                            */
                            if ( ! DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_ATIVAR.equals( io_transaction_receive.is_tipo ) ) {
                                Runnable runnable =
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Request();
                                                } catch ( Exception e ) {
                                                    throw new RuntimeException( e );
                                                }
                                            }
                                        };

                                // A request with a preset answer (CNF or NCN) runs Request on a
                                // new thread, so polling resumes at once; others run it on this
                                // thread, blocking the loop until it returns. An exception on the
                                // new thread is rethrown there and never reaches this loop's
                                // handler.
                                if ( io_transaction_receive.is_resposta != null ) {
                                    Thread runTransaction = new Thread( runnable );
                                    runTransaction.start();
                                } else {
                                    runnable.run();
                                }
                            } // if ( ! TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_ATIVAR.equals( io_transaction_receive.is_tipo ) ) {
                        } catch ( Exception ex ) {
                            // Any failure above clears the manager's transaction and creates the
                            // client's error window with the cause.
                            TransactionManagerGet().TransactionSet( null );
                            TransactionManagerGet().io_client.new V$PagueClientWindowException( "Falha no processamento. Refaça a transação.", ex );
                        } // try
                    } else {
                        // The activity file is rewritten only when it is missing, so its timestamp
                        // is the moment it was last recreated.
                        if ( ! VBIFile.FileExists( PATH_TO_RESP_ATV_001 ) ) {
                            try {
                                LOGGER.info( "grava o arquivo ATV: {}", PATH_TO_RESP_ATV_001 );
                                // The identification is the application name and version separated
                                // by a space.
                                String identificador  = new StringBuilder( String.valueOf( DalbeTorClient.ApplicationNameGet() ) )
                                        .append( " " ).append( DalbeTorClient.ApplicationVersionGet() ).toString();
                                // Timestamp in ddMMHHmmss, the same pattern Send uses for 015-000.
                                String dataHora = new VBIDatetime().toString( "ddMMHHmmss");

                                createATV( identificador, dataHora );
                            } catch (Exception e) {
                                LOGGER.warn( "erro ao gravar arquivo ATV: {}", PATH_TO_RESP_ATV_001 );
                            }
                        }
                        // Waiting on the thread's own monitor acts as a half-second pause that an
                        // interrupt ends with InterruptedException.
                        synchronized ( Thread.currentThread() ) {
                            Thread.currentThread().wait( 500 );
                        }
                    } // if
                } else {
                    // This branch has no pause of its own before the next check.
                    LOGGER.warn( "terminal nao esta ativo, nao processara os arquivo no modo FILE" );
                }
            } // while
            // Reached only when the interrupt flag is seen at the top of the loop; an
            // InterruptedException from a pause goes to the catch and skips this.
            deleteATV();
        } catch ( InterruptedException ex ) {
            // Logs the end of the polling thread; the activity file is left as it was.
            LOGGER.error( "Alert: V$PagueClientAutomationInteractionFile.ThreadRead().Finalize()" );
        } // try
    }

    /**
     * Writes the status file for the request just parsed, through the temporary file and a rename
     * within the response folder.
     */
    private void createSTS(String fileSts) throws VBIFile.VBIFileFileNotFoundException, VBIFile.VBIFileInputOutputException {
        // Any old status file is removed first, so the rename starts with no IntPos.Sts in place.
        if (VBIFile.FileExists(this.PATH_TO_RESP_STS)) {
            VBIFile.FileDelete(this.PATH_TO_RESP_STS);
            LOGGER.info("delete arquivo {} ", this.PATH_TO_RESP_STS);
        }

        LOGGER.info("grava arquivo temporário {} com a resposta da transacao", this.PATH_TO_RESP_TMP_001);
        // Written to a temporary file first, then renamed to .Sts
        VBIFile.StringToFile(this.PATH_TO_RESP_TMP_001, fileSts, false);
        // The rename exposes the status file under its final name only after the whole content is
        // written.
        VBIFile.FileRename(this.PATH_TO_RESP, "IntPos.tmp", "IntPos.Sts");
        LOGGER.info("arquivo .Sts criado {}", fileSts);
    }

    /**
     * Errors from the delete, such as a missing file, are swallowed, so this can run at any time.
     */
    private void deleteATV() {
        try {
            VBIFile.FileDelete(this.PATH_TO_RESP_ATV_001);
        } catch (VBIFile.VBIFileInputOutputException e) {
        }

    }

    /**
     * Three lines: identification (000-000), timestamp (016-000) and the closing line; written
     * directly under the final name, not through the temporary file.
     */
    private void createATV(String identificador, String dataHora) throws VBIFile.VBIFileFileNotFoundException, VBIFile.VBIFileInputOutputException {
        VBIFile.StringToFile(this.PATH_TO_RESP_ATV_001, "000-000 = " + identificador + "\r\n" + "016-000 = " + dataHora + "\r\n" + "999-999 = " + "0", false);
    }

    /**
     * Creates each missing folder with its parents and logs the result; existing folders are only
     * logged, and failures never stop the caller.
     */
    private void DiretorioCriar(String[] as_diretorio) {
        String[] diretorios = as_diretorio;
        int length = as_diretorio.length;

        for(int i = 0; i < length; ++i) {
            String ls_diretorio = diretorios[i];
            if (!VBIFile.DirectoryExists(ls_diretorio)) {
                if (!VBIFile.DirectoryCreate(ls_diretorio, true)) {
                    LOGGER.warn("N" + "ã" + "o foi poss" + "í" + "vel criar o " + "diret" + "ó" + "rio " + "(" + ls_diretorio + ") de forma autom" + "á" + "tica. Favor cri" + "á" + "-lo manualmente");
                } else {
                    LOGGER.info("Diret" + "ó" + "rio " + '(' + ls_diretorio + ") criado com sucesso");
                }
            } else {
                LOGGER.warn("Diret" + "ó" + "rio " + '(' + ls_diretorio + ") j" + "á" + " existe");
            }
        }

    }

    // Checks the "NNN-NNN = value" tag layout
    private final boolean TagConsistir(String as_tag) {
        // Example: "003-000 = 1050" has the first hyphen at 3, a three-character tag, " = " at 7
        // and "000" between them, so it passes. "3-000 = x" fails because the part before the
        // first hyphen is one character. Spaces around the subtag are trimmed before its length is
        // checked.
        boolean lb_tag_consistida = false;
        int ln_position_tag_separator = 0;
        int ln_position_value_separator = 0;
        // The first hyphen in the whole line is used, so a line without a hyphen in its tag fails
        // even if its value contains one.
        if ((ln_position_tag_separator = as_tag.indexOf("-")) != -1 && as_tag.substring(0, ln_position_tag_separator).length() == 3) {
            if ((ln_position_value_separator = as_tag.indexOf(" = ")) != -1 && as_tag.substring(ln_position_tag_separator + 1, ln_position_value_separator).trim().length() == 3) {
                lb_tag_consistida = true;
            }
        }

        return lb_tag_consistida;
    }

    /**
     * Called only after TagConsistir found " = ", so the index is valid; an empty or all-space
     * value returns false.
     */
    private final boolean TagConteudoConsistir(String as_tag) {
        boolean lb_tag_consistida = false;
        int ln_position_value_separator = as_tag.indexOf(" = ");
        if (as_tag.substring(ln_position_value_separator + " = ".length()).trim().length() > 0) {
            lb_tag_consistida = true;
        }

        return lb_tag_consistida;
    }

    /**
     * Derives the 011-000 code from the manager's current transaction, not from the one passed to
     * Send. Any answer outside the OK group gives 99. For an ADM header: reprint and cancel give
     * 0, batch 1, pending 91, general statement 92, others 99. Otherwise the card type decides,
     * e.g. one-time credit gives 10.
     */
    private final VeSInteger Tag11Montar() {
        VeSInteger ln_codigo_transacao = new VeSInteger(99L);
        // Every branch reads the manager's transaction again through TransactionManagerGet().
        if (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(this.TransactionManagerGet().TransactionGet().is_resposta)) {
            if ("ADM".equalsIgnoreCase(this.io_tag_padrao.is_tipo_operacao_confirmacao)) {
                if (this.TransactionManagerGet().TransactionGet().is_tipo != null) {
                    if (!DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(this.TransactionManagerGet().TransactionGet().is_tipo) && !DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                        if (DalbeTorClientUtil.TRANSACAO_TIPO_LOTE_PROCESSAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                            ln_codigo_transacao = new VeSInteger(1L);
                        } else if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                            ln_codigo_transacao = new VeSInteger(91L);
                        } else if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                            ln_codigo_transacao = new VeSInteger(92L);
                        } else {
                            ln_codigo_transacao = new VeSInteger(99L);
                        }
                    } else {
                        // Reprint and cancel both map to 0 under an ADM header.
                        ln_codigo_transacao = new VeSInteger(0L);
                    }
                    // Answering an ADM request also turns the administrative menu off, whatever
                    // code was chosen.
                    this.ib_tela_administrativa_apresentar = false;
                }
            } else if (this.TransactionManagerGet().TransactionGet().TransacaoCartaoGet() != null && this.TransactionManagerGet().TransactionGet().is_tipo != null) {
                if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(this.TransactionManagerGet().TransactionGet().TransacaoCartaoGet().is_tipo)) {
                    if (!DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR.equalsIgnoreCase(this.TransactionManagerGet().TransactionGet().is_tipo) && !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equalsIgnoreCase(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                        if (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA.equals(this.TransactionManagerGet().TransactionGet().is_pagamento)) {
                            ln_codigo_transacao = new VeSInteger(10L);
                        } else if (DalbeTorClientUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(this.TransactionManagerGet().TransactionGet().is_financiado)) {
                            ln_codigo_transacao = new VeSInteger(11L);
                        } else {
                            ln_codigo_transacao = new VeSInteger(12L);
                        }
                    } else {
                        ln_codigo_transacao = new VeSInteger(13L);
                    }
                } else if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(this.TransactionManagerGet().TransactionGet().TransacaoCartaoGet().is_tipo)) {
                    if (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA.equals(this.TransactionManagerGet().TransactionGet().is_pagamento)) {
                        ln_codigo_transacao = new VeSInteger(20L);
                    } else if (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO.equals(this.TransactionManagerGet().TransactionGet().is_pagamento)) {
                        ln_codigo_transacao = new VeSInteger(22L);
                    } else {
                        ln_codigo_transacao = new VeSInteger(21L);
                    }
                } else if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER.equals(this.TransactionManagerGet().TransactionGet().TransacaoCartaoGet().is_tipo)) {
                    ln_codigo_transacao = new VeSInteger(60L);
                } else {
                    ln_codigo_transacao = new VeSInteger(30L);
                }
            }
        }

        return ln_codigo_transacao;
    }

    /**
     * Derives the 730-000 code from the manager's current transaction; null, which leaves out the
     * 730 line, when the answer is outside the OK group or the type is null. Card sale gives 1,
     * pre-authorization 2, cancel 51, 52, 60 or 61 from the original type, and any other type 49.
     */
    private final VeSInteger Tag730Montar() {
        VeSInteger ln_codigo_transacao = null;
        if (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(this.TransactionManagerGet().TransactionGet().is_resposta) && this.TransactionManagerGet().TransactionGet().is_tipo != null) {
            if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                // Checked first, so a card sale never reaches the pre-authorization test.
                ln_codigo_transacao = VeSInteger.ONE;
            } else if (!DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo) && !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                    ln_codigo_transacao = new VeSInteger(3L);
                } else if (DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                    ln_codigo_transacao = new VeSInteger(4L);
                } else if (DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_GARANTIR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                    ln_codigo_transacao = new VeSInteger(5L);
                } else if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SACAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                    ln_codigo_transacao = new VeSInteger(6L);
                } else if (DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                    ln_codigo_transacao = new VeSInteger(11L);
                } else if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                    ln_codigo_transacao = VeSInteger.TEN;
                } else if (DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                    if (this.TransactionManagerGet().TransactionGet().TransacaoTelefoneUltimoGet() != null && DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_CARTAO.equals(this.TransactionManagerGet().TransactionGet().TransacaoTelefoneUltimoGet().is_telefone_pagamento_tipo)) {
                        ln_codigo_transacao = new VeSInteger(13L);
                    } else {
                        ln_codigo_transacao = new VeSInteger(12L);
                    }
                } else if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                    // Cancel codes come from the original type: card sale 51, pre-authorization
                    // 52, bill payment 60, card payment 61, anything else or no original type 49.
                    if (this.TransactionManagerGet().TransactionGet().is_tipo_original != null) {
                        if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER.equals(this.TransactionManagerGet().TransactionGet().is_tipo_original)) {
                            ln_codigo_transacao = new VeSInteger(51L);
                        } else if (!DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo_original) && !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo_original)) {
                            if (DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo_original)) {
                                ln_codigo_transacao = new VeSInteger(60L);
                            } else if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo_original)) {
                                ln_codigo_transacao = new VeSInteger(61L);
                            } else {
                                ln_codigo_transacao = new VeSInteger(49L);
                            }
                        } else {
                            ln_codigo_transacao = new VeSInteger(52L);
                        }
                    } else {
                        ln_codigo_transacao = new VeSInteger(49L);
                    }
                } else {
                    ln_codigo_transacao = new VeSInteger(49L);
                }
            } else {
                // Pre-authorization request and capture both give 2.
                ln_codigo_transacao = VeSInteger.TWO;
            }
        }

        return ln_codigo_transacao;
    }

    /**
     * Rebuilds the current line as "tag-subtag = value" with CRLF, using the trimmed subtag and
     * value, e.g. "003-000 = 1050\r\n"; the result is what the request holders echo back.
     */
    private String TagMontar() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.is_tag).append("-").append(this.is_special_tag).append(" = ").append(this.is_value).append("\r\n");
        return sb.toString();
    }

    /**
     * Writes the answer file for a transaction. Request tags kept in io_tag_padrao are echoed,
     * transaction-derived tags are rebuilt, and everything is joined in a fixed tag order ending
     * with the closing line. An approved second leg is also remembered for a later CNF or NCN.
     */
    @Override
    public final void Send(DalbeTorTransacao ao_transaction) throws VBIFile.VBIFileInputOutputException, VBIFile.VBIFileFileNotFoundException {

        String ls_vencimento_data, ls_valor_vencimento;

        // Null and activation transactions produce no answer file.
        if (ao_transaction != null && !DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_ATIVAR.equals(ao_transaction.is_tipo)) {

            /* guarda transacao feita */
            if (ao_transaction.in_perna != null && ao_transaction.in_perna.compareTo(2L) == 0 && DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ao_transaction.is_resposta)) {
                DalbeTorClientAutomationInteractionFile.io_hmp_transaction_pendente.put(ao_transaction.in_sequencial_client, ao_transaction.clone());
            }

            /* monta parcelamento */
            ls_vencimento_data = "";
            if (ao_transaction.id_parcela_vencimento != null) {
                for (int ln_1 = 0; ln_1 < ao_transaction.id_parcela_vencimento.length; ln_1++) {
                    ls_vencimento_data += "019-" + VeSNumber.format(ln_1 + 1, "000") + " = " + ao_transaction.id_parcela_vencimento[ln_1].toString("ddMMyyyy") + "\r\n";
                }

            } else if (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO.equals(ao_transaction.is_pagamento) && ao_transaction.in_parcelas != null) {

                // The start time must be set for computed due dates.
                VBIDatetime lo_data_atual = ao_transaction.id_transacao_inicio;
                for (int ln_parcelas = 0; ln_parcelas < ao_transaction.in_parcelas.intValue(); ln_parcelas++) {
                    ls_vencimento_data += "019-" + VeSNumber.format(ln_parcelas + 1, "000") + " = " + lo_data_atual.Add(new VBIPeriod(0L, ln_parcelas + 1, 0L)).toString("ddMMyyyy") + "\r\n";
                }
            }

            ls_valor_vencimento = "";
            // Each instalment value becomes a 020-NNN line, numbered from 001.
            if (ao_transaction.in_parcela_valor != null) {
                for (int i = 0; i < ao_transaction.in_parcela_valor.length; i++) {
                    ls_valor_vencimento += "020-" + VeSNumber.format(i + 1, "000") + " = " + ao_transaction.in_parcela_valor[i] + "\r\n";
                }
            }

            String ls_via_comprovante = "";
            if (is_impressao_via != null) {
                io_tag_padrao.is_comprovantes = ao_transaction.is_comprovante_primeira_via != null ? ao_transaction.is_comprovante_primeira_via : "";
                io_tag_padrao.is_comprovantes += ao_transaction.is_comprovante_segunda_via != null ? ao_transaction.is_comprovante_segunda_via : (ao_transaction.is_comprovante_resumido != null ? ao_transaction.is_comprovante_resumido : "");

                // Settings are compared ignoring case.
                if ("Padrão".equalsIgnoreCase(is_impressao_via)) {
                    ls_via_comprovante = ao_transaction.is_comprovante_primeira_via != null ? ao_transaction.is_comprovante_primeira_via : (ao_transaction.is_comprovante_segunda_via != null ? ao_transaction.is_comprovante_segunda_via : (ao_transaction.is_comprovante_resumido != null ? ao_transaction.is_comprovante_resumido : ""));
                    io_tag_padrao.is_comprovantes = ComprovanteAlimentar(io_tag_padrao.is_comprovantes, "029");
                } else if ("Todos".equalsIgnoreCase(is_impressao_via)) {
                    ls_via_comprovante = ao_transaction.is_comprovante_primeira_via != null ? ao_transaction.is_comprovante_primeira_via : (ao_transaction.is_comprovante_segunda_via != null ? ao_transaction.is_comprovante_segunda_via : (ao_transaction.is_comprovante_resumido != null ? ao_transaction.is_comprovante_resumido : ""));
                    io_tag_padrao.is_comprovantes = ComprovanteAlimentar(io_tag_padrao.is_comprovantes, "029");
                    io_tag_padrao.is_paygo_comprovante_resumido = ComprovanteAlimentar(ao_transaction.is_comprovante_resumido, "711");
                    io_tag_padrao.is_paygo_comprovante_1via = ComprovanteAlimentar(ao_transaction.is_comprovante_primeira_via, "713");
                    io_tag_padrao.is_paygo_comprovante_2via = ComprovanteAlimentar(ao_transaction.is_comprovante_segunda_via, "715");
                } else if ("Resumido".equalsIgnoreCase(is_impressao_via)) {
                    // Resumido picks the first available of first copy, second copy and short
                    // receipt for 029.
                    ls_via_comprovante = ao_transaction.is_comprovante_primeira_via != null ? ao_transaction.is_comprovante_primeira_via : (ao_transaction.is_comprovante_segunda_via != null ? ao_transaction.is_comprovante_segunda_via : (ao_transaction.is_comprovante_resumido != null ? ao_transaction.is_comprovante_resumido : ""));
                    io_tag_padrao.is_comprovantes = ComprovanteAlimentar(ls_via_comprovante, "029");
                    io_tag_padrao.is_paygo_comprovante_resumido = ComprovanteAlimentar(ao_transaction.is_comprovante_resumido, "711");
                    io_tag_padrao.is_paygo_comprovante_1via = ComprovanteAlimentar(ao_transaction.is_comprovante_primeira_via, "713");
                    io_tag_padrao.is_paygo_comprovante_2via = ComprovanteAlimentar(ao_transaction.is_comprovante_segunda_via, "715");
                } else {
                    // Via Lojista prefers the second copy, Via Portador the first; both fall back
                    // to the short receipt. A general statement with nothing chosen reuses the
                    // joined text built above.
                    ls_via_comprovante = "Via Lojista".equalsIgnoreCase(is_impressao_via) && ao_transaction.is_comprovante_segunda_via != null ? ao_transaction.is_comprovante_segunda_via : ("Via Portador".equalsIgnoreCase(is_impressao_via) && ao_transaction.is_comprovante_primeira_via != null ? ao_transaction.is_comprovante_primeira_via : (ao_transaction.is_comprovante_resumido != null ? ao_transaction.is_comprovante_resumido : ""));
                    if (ls_via_comprovante.isEmpty() && DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL.equalsIgnoreCase(ao_transaction.is_tipo)) {
                        ls_via_comprovante = io_tag_padrao.is_comprovantes;
                    }
                    io_tag_padrao.is_comprovantes = ComprovanteAlimentar(ls_via_comprovante, "029");
                }
            } else {
                // With no print setting the 029 block is empty and its count is 028-000 = 0, while
                // the three copy blocks are still written.
                io_tag_padrao.is_comprovantes = ComprovanteAlimentar("", "029");
                io_tag_padrao.is_paygo_comprovante_resumido = ComprovanteAlimentar(ao_transaction.is_comprovante_resumido, "711");
                io_tag_padrao.is_paygo_comprovante_1via = ComprovanteAlimentar(ao_transaction.is_comprovante_primeira_via, "713");
                io_tag_padrao.is_paygo_comprovante_2via = ComprovanteAlimentar(ao_transaction.is_comprovante_segunda_via, "715");
            }

            // Fidelity tags echoed from the request win; only absent ones are built from the
            // transaction.
            if (ao_transaction.TransacaoFidelidadeGet() != null) {
                DalbeTorTransacao.TransacaoFidelidade fidelidade = ao_transaction.TransacaoFidelidadeGet();

                io_tag_padrao.fidelidadeCodigoFuncionario = (!io_tag_padrao.fidelidadeCodigoFuncionario.isEmpty() ? io_tag_padrao.fidelidadeCodigoFuncionario : ((fidelidade.is_codigo_funcionario != null && !fidelidade.is_codigo_funcionario.isEmpty()) ? "400-001 = " + fidelidade.is_codigo_funcionario + "\r\n" : ""));
                io_tag_padrao.fidelidadeCPFPortador = (!io_tag_padrao.fidelidadeCPFPortador.isEmpty() ? io_tag_padrao.fidelidadeCPFPortador : ((fidelidade.is_cpf_portador != null && !fidelidade.is_cpf_portador.isEmpty()) ? "400-002 = " + fidelidade.is_cpf_portador + "\r\n" : ""));
            }

            if (ao_transaction.TransacaoChequeGet() != null) {

                // Cheque tags follow the same rule: the echoed request line first, then the
                // transaction's cheque part, else nothing.
                io_tag_padrao.is_cmc7 = !io_tag_padrao.is_cmc7.isEmpty() ? io_tag_padrao.is_cmc7 : ((ao_transaction.TransacaoChequeGet().is_cheque_cmc7 != null && !ao_transaction.TransacaoChequeGet().is_cheque_cmc7.isEmpty()) ? "005-000 = " + ao_transaction.TransacaoChequeGet().is_cheque_cmc7 + "\r\n" : "");
                io_tag_padrao.is_banco = (!io_tag_padrao.is_banco.isEmpty() ? io_tag_padrao.is_banco : (ao_transaction.TransacaoChequeGet().in_cheque_banco != null ? "033-000 = " + ao_transaction.TransacaoChequeGet().in_cheque_banco + "\r\n" : ""));
                io_tag_padrao.is_agencia = !io_tag_padrao.is_agencia.isEmpty() ? io_tag_padrao.is_agencia : (ao_transaction.TransacaoChequeGet().in_cheque_agencia != null ? "034-000 = " + ao_transaction.TransacaoChequeGet().in_cheque_agencia + "\r\n" : "");
                io_tag_padrao.is_conta_corrente = (!io_tag_padrao.is_conta_corrente.isEmpty() ? io_tag_padrao.is_conta_corrente : (ao_transaction.TransacaoChequeGet().in_cheque_conta != null ? "036-000 = " + ao_transaction.TransacaoChequeGet().in_cheque_conta + "\r\n" : ""));
                io_tag_padrao.is_numero_cheque = (!io_tag_padrao.is_numero_cheque.isEmpty() ? io_tag_padrao.is_numero_cheque : (ao_transaction.TransacaoChequeGet().in_cheque_numero != null ? "038-000 = " + ao_transaction.TransacaoChequeGet().in_cheque_numero + "\r\n" : ""));
                io_tag_padrao.is_documento_pessoa = (!io_tag_padrao.is_documento_pessoa.isEmpty() ? io_tag_padrao.is_documento_pessoa : ((ao_transaction.TransacaoChequeGet().is_cheque_cnpj_cpf != null && !ao_transaction.TransacaoChequeGet().is_cheque_cnpj_cpf.isEmpty()) ? "007-000 = " + ao_transaction.TransacaoChequeGet().is_cheque_cnpj_cpf + "\r\n" : ""));
            }

            // Network name, brand code and NSU are always rebuilt from the transaction, replacing
            // any echoed request line; the network NSU takes precedence over the NSU.
            io_tag_padrao.is_rede_nome = ao_transaction.is_rede != null ? "010-000 = " + ao_transaction.is_rede + "\r\n" : "";
            io_tag_padrao.codigoBandeira = ao_transaction.TransacaoCartaoGet() != null && ao_transaction.TransacaoCartaoGet().codigoBandeira != null ? "010-003 = " + ao_transaction.TransacaoCartaoGet().codigoBandeira.intValue() + "\r\n" : "";
            io_tag_padrao.is_numero_nsu = ao_transaction.in_nsu_rede != null ? "012-000 = " + ao_transaction.in_nsu_rede + "\r\n" : (ao_transaction.in_nsu != null ? "012-000 = " + ao_transaction.in_nsu + "\r\n" : "");

            if (ao_transaction.is_resposta_video != null) {
                // Line breaks are removed from the display text on the transaction itself, so
                // 031-000 stays on one line.
                ao_transaction.is_resposta_video = ao_transaction.is_resposta_video.replaceAll("[\n\r]", "");
            }
            io_tag_padrao.is_resposta_video = ao_transaction.is_resposta_video != null ? "031-000 = " + ao_transaction.is_resposta_video + "\r\n" : "";

            // Pre-dated date and cancelled NSU also come from the transaction, not from the
            // request echo.
            io_tag_padrao.is_data_pre_datado = ao_transaction.id_pre_datado != null ? "024-000 = " + ao_transaction.id_pre_datado.toString("ddMMyyyy") + "\r\n" : "";
            io_tag_padrao.is_nsu_cancelado = ao_transaction.in_nsu_original != null ? "025-000 = " + ao_transaction.in_nsu_original + "\r\n" : "";

            // caso for recarga de celular
            if (ao_transaction.TransacaoTelefoneGet() != null) {
                // A positive recharge value replaces the transaction amount before tag 003 is
                // built.
                if (ao_transaction.TransacaoTelefoneGet().in_telefone_valor_recarga != null && ao_transaction.TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(0L) > 0) {
                    ao_transaction.in_valor = ao_transaction.TransacaoTelefoneGet().in_telefone_valor_recarga;
                }
            }

            // With a withdrawal amount, 003 carries purchase plus withdrawal and 707 the purchase
            // alone; e.g. 50.00 and 20.00 give 003-000 = 7000 and 707-000 = 5000.
            VeSDecimal ln_valor = null, ln_valor_diferenciado;
            if (ao_transaction.in_valor != null && ao_transaction.in_valor_saque != null) {
                ln_valor = ao_transaction.in_valor;
                ln_valor_diferenciado = ln_valor.add(ao_transaction.in_valor_saque);
            } else {
                ln_valor = ao_transaction.in_valor;
                ln_valor_diferenciado = ln_valor;
            }

            // Formatting with two decimals and stripping every non-digit gives the amount in
            // hundredths, e.g. 1,234.56 becomes 123456.
            io_tag_padrao.is_valor_total = ln_valor_diferenciado != null ? "003-000 = " + VeSNumber.format(ln_valor_diferenciado, "###,###,##0.00").replaceAll("[^0-9]", "") + "\r\n" : "";

            // Approval-only tags are filled only for the exact answer 000; any other answer blanks
            // them, the receipt blocks included.
            if (ao_transaction.is_resposta != null && "000".equals(ao_transaction.is_resposta)) {

                // Codes of up to six characters go in 013-000; longer ones and null go in 521-001.
                io_tag_padrao.is_autorizacao_codigo = ((ao_transaction.is_autorizacao == null || ao_transaction.is_autorizacao.length() > 6) ? "521-001 = " + ao_transaction.is_autorizacao : "013-000 = " + ao_transaction.is_autorizacao) + "\r\n";

                io_tag_padrao.paymentId = ao_transaction.getPaymentId() != null ? "013-001 = " + ao_transaction.getPaymentId() + "\r\n" : "";
                io_tag_padrao.is_timestamp_host = ao_transaction.id_transacao_inicio != null ? "015-000 = " + ao_transaction.id_transacao_inicio.toString("ddMMHHmmss") + "\r\n" : "";
                io_tag_padrao.is_transacao_data = ao_transaction.id_transacao_inicio != null ? "022-000 = " + ao_transaction.id_transacao_inicio.toString("ddMMyyyy") + "\r\n" : "";
                io_tag_padrao.is_transacao_hora = ao_transaction.id_transacao_inicio != null ? "023-000 = " + ao_transaction.id_transacao_inicio.toString("HHmmss") + "\r\n" : "";

                // The brand display name comes from the static table, keyed by brand, a space and
                // card type.
                String ls_administradora = ao_transaction.TransacaoCartaoGet() != null ? io_hmp_administratora.get(ao_transaction.TransacaoCartaoGet().is_administradora + " " + ao_transaction.TransacaoCartaoGet().is_tipo) : null;

                // Order of preference: table name, then the 040 line echoed from the request, then
                // the raw brand name.
                io_tag_padrao.is_nome_administradora = ls_administradora != null ? "040-000 = " + ls_administradora + "\r\n" : ((io_tag_padrao.is_nome_administradora != null && !io_tag_padrao.is_nome_administradora.isEmpty()) ? io_tag_padrao.is_nome_administradora : (ao_transaction.TransacaoCartaoGet() != null && ao_transaction.TransacaoCartaoGet().is_administradora != null ? "040-000 = " + ao_transaction.TransacaoCartaoGet().is_administradora + "\r\n" : ""));
                // Only the first CNPJ of the array is written.
                io_tag_padrao.is_rede_cnpj = ao_transaction.is_rede_cnpj != null ? "600-000 = " + ao_transaction.is_rede_cnpj[0] + "\r\n" : "";

                // 707 is written only when the withdrawal made the two values differ.
                if (ln_valor_diferenciado != null && ln_valor_diferenciado.compareTo(ln_valor) != 0) {
                    io_tag_padrao.is_paygo_valor_original = ao_transaction.in_valor != null ? "707-000 = " + VeSNumber.format(ao_transaction.in_valor, "###,###,##0.00").replaceAll("[^0-9]", "") + "\r\n" : "";
                }

                // Change (708) needs 1 or 3 in the capability text from tag 706, discount (709)
                // needs 2 or 3; the discount is written as an absolute value.
                io_tag_padrao.is_paygo_valor_troco = ao_transaction.in_valor_saque != null && ao_transaction.in_valor_saque.compareTo(0L) > 0 && (io_tag_padrao.is_paygo_capacidade_automacao.contains("1") || io_tag_padrao.is_paygo_capacidade_automacao.contains("3")) ? "708-000 = " + VeSNumber.format(ao_transaction.in_valor_saque, "###,###,##0.00").replaceAll("[^0-9]", "") + "\r\n" : "";
                io_tag_padrao.is_paygo_valor_desconto = ao_transaction.in_valor_ajuste != null && ao_transaction.in_valor_ajuste.compareTo(0L) > 0 && (io_tag_padrao.is_paygo_capacidade_automacao.contains("2") || io_tag_padrao.is_paygo_capacidade_automacao.contains("3")) ? "709-000 = " + VeSNumber.format(ao_transaction.in_valor_ajuste.abs(), "###,###,##0.00").replaceAll("[^0-9]", "") + "\r\n" : "";

                // PIX
                if (DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(ao_transaction.is_tipo) && ao_transaction.is_transacao_produto != null && DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_PIX.equals(ao_transaction.is_transacao_produto)) {
                    // Approved PIX payments get a fixed operator code and the product name as
                    // operator name.
                    io_tag_padrao.is_codigo_operadora = "504-000 = 60110024\r\n";
                    io_tag_padrao.is_operadora_nome = "504-001 = " + ao_transaction.is_transacao_produto + "\r\n";
                }
            } else {
                // One chained assignment blanks all approval-only fields.
                io_tag_padrao.is_autorizacao_codigo = io_tag_padrao.is_timestamp_host = io_tag_padrao.is_transacao_data = io_tag_padrao.is_transacao_hora = io_tag_padrao.is_paygo_comprovante_resumido = io_tag_padrao.is_paygo_comprovante_1via = io_tag_padrao.is_paygo_comprovante_2via = io_tag_padrao.is_comprovantes = "";
            }

            // Reset every time, so a split tag echoed from the request is replaced by one built
            // from the transaction or dropped.
            io_tag_padrao.tagSplitPagamento = "";
            if (ao_transaction.getTransacaoSplitPagamento() != null) {
                String identificacaoPagamento = tagsSplitMontar("603", ao_transaction.getTransacaoSplitPagamento().getIdentificadorPagamento());
                String identificacaoTransacao = tagsSplitMontar("604", ao_transaction.getTransacaoSplitPagamento().getIdentificadorTransacao());
                // Each part is a tag prefix, a four-digit length and the value, e.g. identifier
                // "AB" gives its prefix followed by "0002AB"; when both parts are empty the 606
                // line is left out.
                io_tag_padrao.tagSplitPagamento = identificacaoPagamento.isEmpty() && identificacaoTransacao.isEmpty() ? "" : ("606-001 = " + identificacaoPagamento + identificacaoTransacao + "\r\n");
            }

            // 001 - identifica a transacao
            if (io_tag_padrao.is_identificacao == null || io_tag_padrao.is_identificacao.isEmpty()) {
                io_tag_padrao.is_identificacao = ao_transaction.in_sequencial_client != null ? "001-000 = " + ao_transaction.in_sequencial_client + "\r\n" : "";
            }

            // An earlier answer not yet collected is removed before the new one is renamed into
            // place.
            if (VBIFile.FileExists(PATH_TO_RESP + "IntPos.001")) {
                VBIFile.FileDelete(PATH_TO_RESP + "IntPos.001");
            }

            // Computed before the join. Tag11Montar and Tag730Montar read the manager's current
            // transaction, not ao_transaction, and Tag11Montar can clear the menu flag.
            final TagsPadraoPayGo padraoPayGo = tagsPayGoMontar(ao_transaction);
            final VeSInteger ln_codigo_transacao = Tag11Montar();
            final VeSInteger ln_codigo_transacao730 = Tag730Montar();

            // Fixed tag order; empty fields add nothing, so only set tags appear. 009-000 is 0 for
            // any OK-group answer, a numeric answer goes through VeSInteger, a non-numeric one is
            // written as is, and none gives 78. 011-000 prefers the echoed request line. 027-000
            // is today's MMdd, a six-digit NSU (000000 when absent) and the two-digit network
            // code, the layout tag 027 parsing expects.
            String ls_send = io_tag_padrao.is_tipo_operacao +
                    io_tag_padrao.is_identificacao +
                    io_tag_padrao.is_documento_fiscal +
                    ((io_tag_padrao.is_valor_total != null && !io_tag_padrao.is_valor_total.isEmpty()) ? io_tag_padrao.is_valor_total : (ao_transaction.in_valor != null ? "003-000 = " + VeSNumber.format(ao_transaction.in_valor, "###,###,##0.00").replaceAll("[^0-9]", "") + "\r\n" : "")) +
                    io_tag_padrao.is_moeda +
                    io_tag_padrao.is_cmc7 +
                    io_tag_padrao.is_tipo_pessoa +
                    io_tag_padrao.is_documento_pessoa +
                    io_tag_padrao.is_data_cheque +
                    ("009-000 = " + (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ao_transaction.is_resposta) ? "0" : (ao_transaction.is_resposta != null ? (VeSUtil.Decimal(ao_transaction.is_resposta) ? new VeSInteger(ao_transaction.is_resposta) : ao_transaction.is_resposta) : "78")) + "\r\n") +
                    io_tag_padrao.is_rede_nome +
                    io_tag_padrao.codigoBandeira +
                    io_tag_padrao.is_codigo_rede_autorizadora +
                    (io_tag_padrao.is_tipo_transacao != null && !io_tag_padrao.is_tipo_transacao.isEmpty() ? io_tag_padrao.is_tipo_transacao : (ln_codigo_transacao == null ? "" : "011-000 = " + VeSNumber.format(ln_codigo_transacao, "00") + "\r\n")) +
                    io_tag_padrao.is_numero_nsu +
                    io_tag_padrao.is_autorizacao_codigo +
                    io_tag_padrao.paymentId +
                    (ao_transaction.in_sequencial != null ? "014-000 = " + VeSString.Align(ao_transaction.in_sequencial.toString(), 10, 2) + "\r\n" : "") +
                    io_tag_padrao.is_timestamp_host +
                    (!io_tag_padrao.is_tipo_parcelamento.isEmpty() ? io_tag_padrao.is_tipo_parcelamento : (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO.equals(ao_transaction.is_pagamento) ? "017-000 = " + (DalbeTorClientUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(ao_transaction.is_financiado) ? "0" : "1") + "\r\n" : "")) +
                    ("018-000 = " + (ao_transaction.in_parcelas != null ? VeSNumber.format(ao_transaction.in_parcelas, "00") : "01") + "\r\n") +
                    ls_vencimento_data +
                    ls_valor_vencimento +
                    io_tag_padrao.is_transacao_data +
                    io_tag_padrao.is_transacao_hora +
                    io_tag_padrao.is_data_pre_datado +
                    io_tag_padrao.is_nsu_cancelado +
                    io_tag_padrao.is_timestamp_transacao_cancelada +
                    "027-000 = " +
                    new VBIDatetime().toString("MMdd") +
                    (ao_transaction.in_nsu != null ? VeSNumber.format(ao_transaction.in_nsu, "000000") : "000000") +
                    (VeSNumber.format(io_tag_padrao.in_rede_codigo, "00")) + "\r\n" +
                    io_tag_padrao.is_guarda_cupom +
                    (ls_via_comprovante != null && !ls_via_comprovante.isEmpty() ? "028-001 = " + VeSNumber.format(ls_via_comprovante.split("\n").length, "000") + "\r\n" : "") +
                    io_tag_padrao.is_comprovantes +
                    Tag030Montar(ao_transaction) +
                    io_tag_padrao.is_resposta_video +
                    io_tag_padrao.is_autenticacao +
                    io_tag_padrao.is_banco +
                    io_tag_padrao.is_agencia +
                    io_tag_padrao.is_agencia_dc +
                    io_tag_padrao.is_conta_corrente +
                    io_tag_padrao.is_conta_corrente_dc +
                    io_tag_padrao.is_numero_cheque +
                    io_tag_padrao.is_numero_cheque_dc +
                    io_tag_padrao.is_nome_administradora +
                    io_tag_padrao.is_cheque_compensacao +
                    io_tag_padrao.is_estabelecimento_codigo +
                    io_tag_padrao.is_ddd +
                    io_tag_padrao.is_telefone_numero +
                    io_tag_padrao.is_entrada_documento_numero +
                    io_tag_padrao.is_documento_numero +
                    io_tag_padrao.is_codigo_rede +
                    io_tag_padrao.is_tipo_consulta +
                    io_tag_padrao.is_numero_crm +
                    io_tag_padrao.is_cheque_quantidade_dias_consultado +
                    io_tag_padrao.is_cheque_quantidade_consulta +
                    io_tag_padrao.is_codigo_item_venda +
                    io_tag_padrao.is_ciclos_pular +
                    io_tag_padrao.is_codigo_plano +
                    io_tag_padrao.is_numero_cupom_fiscal +
                    io_tag_padrao.is_data_emissao_fiscal +
                    io_tag_padrao.is_valor_minimo_recarga_prepago +
                    io_tag_padrao.is_indicador_parametro_prepago +
                    io_tag_padrao.is_indicador_parametro_bonus +
                    io_tag_padrao.is_indicador_parametro_bonus +
                    io_tag_padrao.is_codigo_consulta +
                    io_tag_padrao.is_forma_saida_dados +
                    io_tag_padrao.is_dados_adicionais_cartao_prepago +
                    io_tag_padrao.is_numero_cartao_ccs +
                    io_tag_padrao.is_dados_adicionais_cartao_bonus +
                    io_tag_padrao.is_tipo_entrada_consulta +
                    io_tag_padrao.is_data_inicio_periodo_consulta +
                    io_tag_padrao.is_subfuncao_cartao_prepago +
                    io_tag_padrao.is_numero_matricula_autorizador +
                    io_tag_padrao.is_numero_contrato_ccs +
                    io_tag_padrao.is_indicacao_venda +
                    io_tag_padrao.is_indicador_tipo_parcelamento +
                    io_tag_padrao.is_data_pagamento_primeira_parcela +
                    io_tag_padrao.is_numero_local_ccs +
                    io_tag_padrao.is_dv_contrato +
                    io_tag_padrao.is_tipo_venda_efetuada +
                    io_tag_padrao.is_numero_matricula_vendedor +
                    io_tag_padrao.is_modalidade_generica +
                    io_tag_padrao.is_tipo_entrada_generica +
                    io_tag_padrao.is_escopo_consulta_generica +
                    io_tag_padrao.is_valor_minimo_venda_prepaga +
                    io_tag_padrao.is_versao_mapeamento +
                    io_tag_padrao.is_forma_pagamento +
                    io_tag_padrao.is_hora_cupom_fiscal +
                    io_tag_padrao.is_numero_matricula_operador +
                    io_tag_padrao.is_valor_maximo_recarga +

                    // DADOS DE CADASTRO

                    io_tag_padrao.is_cliente_nome +
                    io_tag_padrao.is_orgao_publico +
                    io_tag_padrao.is_estado_emisso_crm +
                    io_tag_padrao.is_data_expedicao_rg +
                    io_tag_padrao.is_data_nascimento_cliente +
                    io_tag_padrao.is_cliente_definicao +
                    io_tag_padrao.is_cliente_nome_mae +
                    io_tag_padrao.is_cliente_endereco +
                    io_tag_padrao.is_cliente_bairro +
                    io_tag_padrao.is_cliente_cep +
                    io_tag_padrao.is_cliente_cidade +
                    io_tag_padrao.is_cliente_estado +
                    io_tag_padrao.is_cliente_telefone_comercial +
                    io_tag_padrao.is_cliente_ramal +
                    io_tag_padrao.is_funcionario_matricula +
                    io_tag_padrao.is_taxa_percentual_juro +

                    io_tag_padrao.is_valor_minimo_carga_bonus +
                    io_tag_padrao.is_numero_cheque_entrada +

                    io_tag_padrao.is_resposta_consulta_milha +
                    io_tag_padrao.is_forma_entrada_dados +
                    io_tag_padrao.is_indicador_acumulo_milha +
                    io_tag_padrao.is_valor_minimo_recarga +

                    io_tag_padrao.is_ramal_residencial +
                    io_tag_padrao.is_id_ocorrencia +
                    io_tag_padrao.is_codigo_ocorrencia +

                    io_tag_padrao.is_numero_pdv +
                    io_tag_padrao.is_numero_loja +
                    io_tag_padrao.is_valor_minimo_venda_bonus +
                    io_tag_padrao.is_valor_total_produto +
                    io_tag_padrao.is_valor_saldo_disponivel +
                    io_tag_padrao.is_valor_saldo_bloqueado +
                    io_tag_padrao.is_valor_aprovado +
                    io_tag_padrao.is_data_vencimento_cartao_ccs +
                    io_tag_padrao.fidelidadeCodigoFuncionario +
                    io_tag_padrao.fidelidadeCPFPortador +
                    io_tag_padrao.is_controle_transacao_habilitada +
                    io_tag_padrao.is_controle_transacao_infocard_habilitada +
                    io_tag_padrao.is_controle_transacao_ems_habilitada +
                    io_tag_padrao.is_codigo_operadora +
                    io_tag_padrao.is_operadora_nome +
                    io_tag_padrao.is_controle_transacao_farmacia_habilitada +
                    io_tag_padrao.is_controle_pagamento +
                    io_tag_padrao.is_valor_codigo_barra +
                    io_tag_padrao.is_mensagem_erro_codigo_barra +
                    io_tag_padrao.is_odometro +
                    io_tag_padrao.is_codigo_medicamento +
                    io_tag_padrao.is_tipo_produto_embalagem +
                    io_tag_padrao.is_codigo_embalagem_produto +
                    io_tag_padrao.is_valor_unitario_produto +
                    io_tag_padrao.is_valor_total_pago_produto +
                    io_tag_padrao.is_quantidade_adquirida_produto +
                    io_tag_padrao.is_coleta_receita_medica +
                    io_tag_padrao.is_recnr_produto +
                    io_tag_padrao.is_data_vic_produto +
                    io_tag_padrao.is_valor_maximo_produto +
                    io_tag_padrao.is_valor_unitario_produto_adquiridos +
                    io_tag_padrao.is_valor_reembolso_produto +
                    io_tag_padrao.is_valor_reposicao_produto +
                    io_tag_padrao.is_valor_subsidio_convenio_produto +
                    io_tag_padrao.is_quantidade_devolvida_produto +
                    io_tag_padrao.is_quantidade_produto +
                    io_tag_padrao.is_codigo_cliente +
                    io_tag_padrao.is_valor_repasse +
                    io_tag_padrao.is_valor_aquisicao +
                    io_tag_padrao.is_valor_fabrica +
                    io_tag_padrao.is_quantidade_medicamento_autorizado +

                    io_tag_padrao.is_desconto_produto +
                    io_tag_padrao.is_status_produto +
                    io_tag_padrao.is_descricao_produto +
                    io_tag_padrao.is_dados_complementar +
                    io_tag_padrao.is_valor_pagamento_efetuado +
                    io_tag_padrao.is_receita_medica +
                    io_tag_padrao.is_produto_grupo +
                    io_tag_padrao.is_rede_cnpj +
                    io_tag_padrao.tagSplitPagamento +
                    io_tag_padrao.is_tipo_transacao_recarga +
                    io_tag_padrao.is_codigo_autorizacao_farmacia +
                    io_tag_padrao.is_quantidade_produtos_vendidos +
                    io_tag_padrao.is_numero_pdv_venda +
                    io_tag_padrao.is_escopo_cancelamento +
                    io_tag_padrao.is_quantidade_produto_devolvidos +
                    io_tag_padrao.is_forma_pagamento_encargo +
                    io_tag_padrao.is_data_vencimento_encargo +

                    // Controle de Transacao de Convenio
                    io_tag_padrao.is_cnpj_convenio +
                    io_tag_padrao.is_codigo_desconto +
                    io_tag_padrao.is_data_pdv_comprovante +
                    io_tag_padrao.is_codigo_supervisor +

                    io_tag_padrao.is_retorno_multiplo +
                    io_tag_padrao.is_quantidade_linha_campo_livre +
                    io_tag_padrao.is_campo_livre +
                    io_tag_padrao.is_paygo_valor_original +
                    io_tag_padrao.is_paygo_valor_troco +
                    io_tag_padrao.is_paygo_valor_desconto +
                    io_tag_padrao.is_paygo_qntd_resumido +
                    io_tag_padrao.is_paygo_comprovante_resumido +
                    io_tag_padrao.is_paygo_qntd_comprovante_1via +
                    io_tag_padrao.is_paygo_comprovante_1via +
                    io_tag_padrao.is_paygo_qntd_comprovante_2via +
                    io_tag_padrao.is_paygo_comprovante_2via +
                    padraoPayGo.getTagTaxaServico() +
                    padraoPayGo.getTagTaxaEmbarque() +

                    ("729-000 = " + (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ao_transaction.is_resposta) ? "2" : "1") + "\r\n") +
                    (ln_codigo_transacao730 == null ? "" : "730-000 = " + VeSNumber.format(ln_codigo_transacao730, "00") + "\r\n") +
                    (ao_transaction.TransacaoCartaoGet() != null ? "731-000 = " + (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(ao_transaction.TransacaoCartaoGet().is_tipo) ? "1" : (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(ao_transaction.TransacaoCartaoGet().is_tipo) && (ao_transaction.is_transacao_produto != null && ao_transaction.is_transacao_produto.contains(DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_VOUCHER)) ? "3" : "2")) + "\r\n" : "") +
                    (ao_transaction.is_pagamento != null ? "732-000 = " + (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA.equals(ao_transaction.is_pagamento) ? "1" : (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PRE_DATADO.equals(ao_transaction.is_pagamento) ? "4" : (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO.equals(ao_transaction.is_pagamento) && DalbeTorClientUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals(ao_transaction.is_financiado) ? "2" : (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO.equals(ao_transaction.is_pagamento) && DalbeTorClientUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(ao_transaction.is_financiado) ? "3" : "0")))) + "\r\n" : "") +
                    padraoPayGo.getTagViasComprovantes() +
                    padraoPayGo.getTagNumeroCartao() +
                    padraoPayGo.getTagNomeCliente() +
                    padraoPayGo.getTagNomeProduto() +
                    padraoPayGo.getTagValorDevido() +
                    padraoPayGo.getTagValorReajustado() +
                    padraoPayGo.getTagNumeroCartaoPadronizado() +
                    padraoPayGo.getTagFormaPagamento() +
                    padraoPayGo.getTagIdentificacaoCarteiraDigital() +

                    (ib_tag_proprietaria != null && ib_tag_proprietaria
                            ? (ao_transaction.in_nsu_rede != null ? "999-012 = " + ao_transaction.in_nsu_rede + "\r\n" : "") +
                            (ao_transaction.in_sequencial != null ? "999-998 = " + ao_transaction.in_sequencial.toString() + "\r\n" : "")
                            : "") +
                    "999-999 = 0";

            // 018-000 defaults to 01, 028-001 counts lines in the chosen receipt text, and 729-000
            // is 2 for OK answers and 1 otherwise; the whole text is written to the temporary file
            // first.
            LOGGER.info("grava arquivo temporário {} com a resposta da transacao", PATH_TO_RESP_TMP_001);
            VBIFile.StringToFile(PATH_TO_RESP_TMP_001, ls_send, false);
            LOGGER.info("renomeia IntPos.tmp -> {} com a resposta da transacao",PATH_TO_RESP);
            // The rename inside the response folder exposes IntPos.001 only after the whole answer
            // is written.
            VBIFile.FileRename(PATH_TO_RESP, "IntPos.tmp", "IntPos.001");
            // The answer is logged after the rename, with an outgoing arrow.
            TraceAutomacao(DirecaoIntegracao.ENVIA, ls_send);
        }
    }

	/**
	 * Holds each request tag as a ready line "NNN-NNN = value\r\n" or an empty string, so Send can
	 * join fields without null checks. A fresh instance is created for each regular request
	 * header.
	 */
	private class TagsPadrao {
		/**
		 * Set by tag 027 when no stored transaction matched; tells CNF and NCN handling to resolve
		 * by contingency with the NSU and dataHoraTag27.
		 */
		public boolean confirmacaoTag27;
		public LocalDate dataHoraTag27;
		private String is_tipo_operacao = "";
		/**
		 * Starts null, unlike most fields; it is set by the 000 header, and Tag11Montar compares
		 * it null-safely.
		 */
		private String is_tipo_operacao_confirmacao = null;
		private String is_identificacao = "";
		private String is_documento_fiscal = "";
		private String is_valor_total = "";
		private String is_moeda = "";
		private String is_cmc7 = "";
		private String is_tipo_pessoa = "";
		private String is_documento_pessoa = "";
		private String is_data_cheque = "";
		private String is_rede_nome = ""; // Deve ser mantido o vazio inicializado 
		/**
		 * Written with the pattern "00" as the tail of 027-000.
		 */
		private int    in_rede_codigo = 0; // Deve ser mantido o 0 inicializado
		private String is_codigo_rede_autorizadora = "";
		/**
		 * Starts null; Send sets it before each join.
		 */
		private String codigoBandeira; 
		private String is_tipo_transacao = "";
		private String is_numero_nsu = "";
		private String is_autorizacao_codigo = "";
		private String paymentId = "";
		private String is_numero_lote_transacao = "";
		private String is_timestamp_host = "";
		private String is_timestamp_local = "";
		private String is_tipo_parcelamento = "";
		private String is_quantidade_parcelas = "";
		private String is_vencimento_parcelas = "";
		private String is_valor_parcelas = "";
		private String is_transacao_data = "";
		private String is_transacao_hora = "";
		private String is_data_pre_datado = "";
		private String is_nsu_cancelado = "";
		private String is_timestamp_transacao_cancelada = "";
		private String is_autenticacao = "";
		private String is_banco = "";
		private String is_agencia = "";
		private String is_agencia_dc = "";
		private String is_conta_corrente = "";
		private String is_conta_corrente_dc = "";
		private String is_numero_cheque = "";
		private String is_numero_cheque_dc = "";
		private String is_nome_administradora = "";
		private String is_cheque_compensacao = "";
		private String is_estabelecimento_codigo = "";
		private String is_ddd = "";
		private String is_telefone_numero = "";
		private String is_entrada_documento_numero = "";
		private String is_documento_numero = "";
		private String is_codigo_rede = "";
		private String is_tipo_consulta = "";
		private String is_numero_crm = "";
		private String is_cheque_quantidade_dias_consultado = "";
		private String is_cheque_quantidade_consulta = "";
		private String is_codigo_item_venda = "";
		private String is_ciclos_pular = "";
		private String is_codigo_plano = "";
		private String is_numero_cupom_fiscal = "";
		private String is_data_emissao_fiscal = "";
		private String is_valor_minimo_recarga_prepago = "";
		private String is_indicador_parametro_prepago = "";
		private String is_indicador_parametro_bonus = "";
		private String is_codigo_consulta = "";
		private String is_forma_saida_dados = "";
		private String is_dados_adicionais_cartao_prepago = "";
		private String is_numero_cartao_ccs = "";
		private String is_dados_adicionais_cartao_bonus = "";
		private String is_tipo_entrada_consulta = "";
		private String is_data_inicio_periodo_consulta = "";
		private String is_subfuncao_cartao_prepago = "";
		private String is_numero_matricula_autorizador = "";
		private String is_numero_contrato_ccs = "";
		private String is_indicacao_venda = "";
		private String is_indicador_tipo_parcelamento = "";
		private String is_data_pagamento_primeira_parcela = "";
		private String is_numero_local_ccs = "";
		private String is_dv_contrato = "";
		private String is_tipo_venda_efetuada = "";
		private String is_numero_matricula_vendedor = "";
		private String is_modalidade_generica = "";
		private String is_tipo_entrada_generica = "";
		private String is_escopo_consulta_generica = "";
		private String is_valor_minimo_venda_prepaga = "";
		private String is_versao_mapeamento = "";
		private String is_forma_pagamento = "";
		private String is_hora_cupom_fiscal = "";
		private String is_numero_matricula_operador = "";
		private String is_valor_maximo_recarga = "";
		private String is_cliente_nome = "";
		private String is_orgao_publico = "";
		private String is_estado_emisso_crm = "";
		private String is_data_expedicao_rg = "";
		private String is_data_nascimento_cliente = "";  
		private String is_cliente_definicao = "";
		private String is_cliente_nome_mae = "";
		private String is_cliente_endereco = "";
		private String is_cliente_bairro = "";
		private String is_cliente_cep = "";
		private String is_cliente_cidade = "";
		private String is_cliente_estado = "";
		private String is_cliente_telefone_comercial = "";
		private String is_cliente_ramal = "";
		private String is_funcionario_matricula = "";
		private String is_taxa_percentual_juro = "";
		private String is_valor_minimo_carga_bonus = "";
		private String is_numero_cheque_entrada = "";
		private String is_resposta_video = "";
		private String is_resposta_consulta_milha = "";
		private String is_forma_entrada_dados = "";
		private String is_indicador_acumulo_milha = "";
		private String is_valor_minimo_recarga = "";
		private String is_ramal_residencial = "";
		private String is_id_ocorrencia = "";
		private String is_codigo_ocorrencia = "";
		private String is_numero_pdv = "";
		private String is_numero_loja = "";
		private String is_valor_minimo_venda_bonus = "";
		private String is_valor_total_produto = "";
		private String is_valor_saldo_disponivel = "";
		private String is_valor_saldo_bloqueado = "";
		private String is_valor_aprovado = "";
		private String is_data_vencimento_cartao_ccs = "";
		private String is_controle_transacao_habilitada = "";
		private String is_controle_transacao_infocard_habilitada = "";
		private String is_controle_transacao_ems_habilitada = "";
		private String is_codigo_operadora = "";
		private String is_operadora_nome = "";
		private String is_controle_transacao_farmacia_habilitada = "";
		private String is_controle_pagamento = "";
		private String is_valor_codigo_barra = "";
		private String is_mensagem_erro_codigo_barra = "";
		private String is_odometro = "";
		private String is_codigo_medicamento = "";
		private String is_tipo_produto_embalagem = "";
		private String is_codigo_embalagem_produto = "";
		private String is_valor_unitario_produto = "";
		private String is_valor_total_pago_produto = "";
		private String is_quantidade_adquirida_produto = "";
		private String is_coleta_receita_medica = "";
		private String is_recnr_produto = "";
		private String is_data_vic_produto = "";
		private String is_valor_maximo_produto = "";
		private String is_valor_unitario_produto_adquiridos = "";
		private String is_valor_reembolso_produto = "";
		private String is_valor_reposicao_produto = "";
		private String is_valor_subsidio_convenio_produto = "";
		private String is_quantidade_devolvida_produto = "";
		private String is_quantidade_produto = "";
		private String is_codigo_cliente = "";
		private String is_valor_repasse = "";
		private String is_valor_aquisicao = "";
		private String is_valor_fabrica = "";
		private String is_quantidade_medicamento_autorizado = "";
		private String is_desconto_produto = "";
		private String is_status_produto = "";
		private String is_descricao_produto = "";
		private String is_dados_complementar = "";
		private String is_valor_pagamento_efetuado = "";
		private String is_receita_medica = "";
		private String is_produto_grupo = "";
		private String is_tipo_transacao_recarga = "";
		private String is_rede_cnpj = "";
		private String is_codigo_autorizacao_farmacia = "";
		private String is_quantidade_produtos_vendidos = "";
		private String is_numero_pdv_venda = "";
		private String is_escopo_cancelamento = "";
		private String is_quantidade_produto_devolvidos = "";
		private String is_forma_pagamento_encargo = "";
		private String is_data_vencimento_encargo = "";
		private String is_cnpj_convenio = "";
		private String is_codigo_desconto = "";
		private String is_data_pdv_comprovante = "";
		private String is_codigo_supervisor = "";
		private String is_retorno_multiplo = "";
		private String is_quantidade_linha_campo_livre = "";
		private String is_campo_livre = "";
		private String is_guarda_cupom = "";
		private String is_comprovantes = "";
		/**
		 * Raw capability text from tag 706, searched for single digits by Send.
		 */
		private String is_paygo_capacidade_automacao = "";
		private String is_paygo_nome_empresa_automacao = "";
		private String is_paygo_qntd_resumido = "";
		private String is_paygo_comprovante_resumido = "";
		private String is_paygo_qntd_comprovante_1via = "";
		private String is_paygo_comprovante_1via = "";
		private String is_paygo_comprovante_2via = "";
		private String is_paygo_qntd_comprovante_2via = "";
		private String is_paygo_valor_troco = "";
		private String is_paygo_valor_desconto = "";
		private String is_paygo_valor_original = "";
		private String is_paygo_tipo_cartao = "";
		private String fidelidadeCodigoFuncionario = "";
		private String fidelidadeCPFPortador = "";
		private String tagSplitPagamento = "";
	}

	/**
	 * Builds the 727, 728 and 737 to 750 tag lines for an answer from the transaction; each getter
	 * returns an empty string when its value was never set.
	 */
	private TagsPadraoPayGo tagsPayGoMontar(DalbeTorTransacao transacao) {
		TagsPadraoPayGo padraoPayGo = new TagsPadraoPayGo();
		
		DalbeTorTransacao.TransacaoCartao cartao = transacao.TransacaoCartaoGet();
		// Card name and masked number are set only when the card number is known.
		if (cartao != null
			&& cartao.is_cartao_numero != null ) {
			padraoPayGo.setNomeCliente(cartao.is_nome);  // openST\IS\PayGO\TAG_NOME_CLIENTE_PAYGO
			padraoPayGo.setNomeCartaoPadronizado(cartao.is_nome); // openST\IS\PayGO\TAG_NOME_CARTAO_PADRONIZADO
			// A null mask, or one equal to the all-question-mark literal, is replaced by the
			// built-in default mask.
			String cartaoMascara = TransactionManagerGet().DatastoreGet().CartaoNumeroMascaraGet();
			String numeroCartaomascarado = DalbeTorClientUtil
					.CartaoNumeroEditar(
							cartao.is_cartao_numero,
							cartaoMascara != null && !cartaoMascara.equals("???????????????????") ? cartaoMascara : "ABCDEF?????WXYZ",
							"####################",
							'*');
			padraoPayGo.setNumeroCartao(numeroCartaomascarado);
		}
		// 1 when a card part exists, 2 for a phone or account part, 8 for a digital payment,
		// otherwise no 749 line.
		String formaPagamento = 
			  transacao.TransacaoCartaoGet() != null ? "1" // cartao
			: transacao.TransacaoTelefoneGet() != null 
			|| transacao.TransacaoContaUltimoGet() != null  ? "2"
			: DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(transacao.is_tipo) ? "8"
			: null
			;
		if (formaPagamento != null)
			padraoPayGo.setFormaPagamento(formaPagamento);
		
		// A product name longer than 40 characters is cut by the setter.
		padraoPayGo.setNomeProduto(transacao.is_transacao_produto);
		// For digital payments the wallet identification is set to "1".
		if (DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(transacao.is_tipo)) {
			String indentificacaoPortadorCarteira = 
					DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(transacao.is_tipo) 
						? "1"   // "1" 	TELEFONEMOVEL
						: "128" // "128 Carteira Digital"
					;
			padraoPayGo.setIdentificacaoCarteiraDigital(indentificacaoPortadorCarteira);
		}
		
		if (transacao.in_taxa_servico != null) {
			// Amounts are scaled by 100 into hundredths, so 12.50 becomes 1250 before being padded
			// with the twelve-zero pattern.
			padraoPayGo.setTagTaxaServico(VeSNumber.format(transacao.in_taxa_servico.multiply(100L), "000000000000"));
		}
		
		if (transacao.in_taxa_embarque != null) {
			padraoPayGo.setTaxaEmbarque(VeSNumber.format(transacao.in_taxa_embarque.multiply(100L), "000000000000"));
		}
		
		// Both are set to null here, so their 743 and 744 lines come out empty.
		padraoPayGo.setValorDevido(null); // openST\IS\PayGO\TAG_VALOR_DEVIDO 
		padraoPayGo.setValorReajustado(null); // openST\IS\PayGO\TAG_VALOR_REAJUSTADO 
		
		// 737 is 3 when both copies exist, 2 for the first copy only, 1 for the second only, 0 for
		// none.
		boolean viaAmbas = 
			transacao.is_comprovante_primeira_via != null      // ConstPayGo.openST\IS\PayGO\TAG_COMPROVANTE_1_VIA
			&& transacao.is_comprovante_segunda_via != null    // ConstPayGo.openST\IS\PayGO\TAG_COMPROVANTE_2_VIA
			;
		boolean viaEstabelecimento = 
			transacao.is_comprovante_primeira_via != null;
		boolean viaClient = 
			transacao.is_comprovante_segunda_via != null;
		padraoPayGo.setViasComprovantes(viaAmbas ? "3" : viaEstabelecimento ? "2" : viaClient ? "1" : "0"); // 3 comprovante cliente, estabelecimento
		return padraoPayGo;
	}

	/**
	 * Builds the 030-000 message: APROVADA for OK answers, NEGADA when the TEF screen is shown,
	 * otherwise the display text or the problem message, cut to 40 characters; empty when none
	 * applies.
	 */
	@SuppressWarnings("unused")
	private String Tag030Montar(DalbeTorTransacao transacao) {
		String mensagem = "";
		// The OK group is checked first, so an approval is never described by its display text.
		if (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(transacao.is_resposta)) {
			mensagem = "030-000 = APROVADA\r\n";
		} else if (!TransactionManagerGet().isTefOculto()) {
			mensagem = "030-000 = NEGADA\r\n"; // -- Mensagem padrao - Vai até o ponto sem complementação do final da resposta
		}else {
			// The display text wins over the problem message; each is cut to its first 40
			// characters.
			if (transacao.is_resposta_video != null) { 
				String respostaAutomacao = transacao.is_resposta_video.length() < 40 ? transacao.is_resposta_video : transacao.is_resposta_video.substring(0, 40);
				mensagem = "030-000 = " + respostaAutomacao + "\r\n";
			}else if ((transacao.io_problem != null)  && (transacao.io_problem.getMessage() != null)  ) {
				String respostaAutomacao = transacao.io_problem.getMessage().length() < 40 ? transacao.io_problem.getMessage() : transacao.io_problem.getMessage().substring(0, 40);
				return "030-000 = " + respostaAutomacao + "\r\n";
			}
		}
		return mensagem;
	}
	

	
	/**
	 * Hands this interaction to the manager; Receive is how the manager can reach the parsed
	 * transaction.
	 */
	private final void Request() throws Exception {
		TransactionManagerGet()
		.TransactionRequest(this)
		;
	}
	
	/**
	 * Logs the buffer with "-> " for outgoing and "<- " for incoming text.
	 */
	@Override
	final void TraceAutomacao(DirecaoIntegracao direcaoIntegracao, String as_buffer) {
		LOGGER.info((direcaoIntegracao == DirecaoIntegracao.ENVIA ? "-> " : "<- ") + as_buffer);
	}
	

	// Interpreta e quebra tags 
	private String ComprovanteAlimentar(String as_comprovante, String as_tag) {
		// Turns a receipt into numbered quoted lines under as_tag and stores their count under the
		// matching count tag. Example: "A\r\nB" with "029" gives 029-001 = "A" and 029-002 = "B",
		// plus 028-000 = 2 in is_guarda_cupom. Null or empty input gives no lines and a count of
		// 0.
		String[] ls_guarda_cupom = null;
		StringBuilder ls_comprovante = new StringBuilder();;	
		if ((as_comprovante != null) && (!as_comprovante.isEmpty()) ) {
			ls_guarda_cupom = as_comprovante.split("\n");
			for (int ln_1 = 0; ln_1 < ls_guarda_cupom.length ; ln_1++) {
				ls_guarda_cupom[ln_1] = ls_guarda_cupom[ln_1].replace("\r", "");
				ls_guarda_cupom[ln_1] = ls_guarda_cupom[ln_1].replace("\n", "");
				// Each line becomes tag, three-digit index and the text in double quotes, ending
				// with CRLF.
				ls_comprovante.append(as_tag+"-"+VeSNumber.format(ln_1 + 1, "000")+" = \""+ls_guarda_cupom[ln_1]+"\""+"\r\n");
			}
		}
					
		// The count is the number of split lines, 0 for null or empty input.
		int ln_columns = ls_guarda_cupom != null ? ls_guarda_cupom.length : 0;
		// The tag is parsed as a number, so "029" lands in case 29; other tags only get their
		// lines.
		switch (Integer.parseInt(as_tag)) {
			case 711://@"openST\IS\PayGO\TAG_QNT_COMPROVANTE_RESUMIDO"
				io_tag_padrao.is_paygo_qntd_resumido = "710-000 = " + ln_columns + "\r\n";
				break;
			case 713://@"openST\IS\PayGO\TAG_QNT_COMPROVANTE_1_VIA"
				io_tag_padrao.is_paygo_qntd_comprovante_1via = "712-000 = " + ln_columns + "\r\n";
				break;
			case 715://@"openST\IS\PayGO\TAG_QNT_COMPROVANTE_2_VIA"
				io_tag_padrao.is_paygo_qntd_comprovante_2via = "714-000 = " + ln_columns + "\r\n";
				break;
	        case 29: // @"openST\IS\PayGO\TAG_QNT_DADOS_CUPOM
	        	io_tag_padrao.is_guarda_cupom = "028-000 = " + ln_columns + "\r\n";
	            break;			
			default:
				break;
		}				
		return ls_comprovante.toString();
}
    /**
     * Holds extra answer values; each getter turns its value into a tag line with CRLF or returns
     * an empty string when it is null.
     */
    private class TagsPadraoPayGo extends TagsPadrao{

        private String taxaServico;
        private String taxaEmbarque;
        private String viasComprovantes;
        private String numeroCartao;
        private String numeroCartaoPadronizado;
        private String nomeCliente;
        private String nomeProduto;
        private String valorDevido;
        private String valorReajustado;
        private String nomeCartaoPadronizado;
        private String formaPagamento;
        private String identificacaoCarteiraDigital;
        public String getTagTaxaServico() { return this.taxaServico != null ? "727-000 = " + this.taxaServico + "\r\n" : ""; }
        public void setTagTaxaServico(String taxaServico) { this.taxaServico = taxaServico; }
        public String getTagTaxaEmbarque() { return this.taxaEmbarque != null ? "728-000 = " + this.taxaEmbarque + "\r\n" : ""; }
        public void setTaxaEmbarque(String taxaEmbarque) { this.taxaEmbarque = taxaEmbarque; }
        public String getTagViasComprovantes() { return this.viasComprovantes != null ? "737-000 = " + this.viasComprovantes + "\r\n" : ""; }
        public void setViasComprovantes(String viasComprovantes) { this.viasComprovantes = viasComprovantes; }
        public String getTagNumeroCartao() { return this.numeroCartao != null ? "740-000 = " + this.numeroCartao + "\r\n" : ""; }
        public void setNumeroCartao(String numeroCartao) { this.numeroCartao = numeroCartao; }
        public String getTagNomeCliente() { return this.nomeCliente != null ? "741-000 = " + this.nomeCliente + "\r\n" : ""; }
        /**
         * Names longer than 40 characters are cut to the first 40; null leaves the previous value.
         */
        public void setNomeCliente(String nomeCliente) { if(nomeCliente != null) { this.nomeCliente = (nomeCliente.length() <= 40 ? nomeCliente : nomeCliente.substring(0,40)); } }
        public String getTagNomeProduto() { return this.nomeProduto != null ? "742-000 = " + this.nomeProduto + "\r\n" : ""; }
        public void setNomeProduto(String nomeProduto) { if(nomeProduto != null) { this.nomeProduto = (nomeProduto.length() <= 40) ? nomeProduto : nomeProduto.substring(0, 40); } }
        public String getTagValorDevido() { return this.valorDevido != null ? "743-000 = " + this.valorDevido + "\r\n" : ""; }
        public void setValorDevido(String valorDevido) { this.valorDevido = valorDevido; }
        public String getTagValorReajustado() { return this.valorReajustado != null ? "744-000 = " + this.valorReajustado + "\r\n" : ""; }
        public void setValorReajustado(String valorReajustado) { this.valorReajustado = valorReajustado; }
        public String getNomeCartaoPadronizado() { return this.nomeCartaoPadronizado; }
        public void setNomeCartaoPadronizado(String nomeCartaoPadronizado) { this.nomeCartaoPadronizado = nomeCartaoPadronizado; }
        public String getTagFormaPagamento() { return this.formaPagamento != null ? "749-000 = " + this.formaPagamento + "\r\n" : ""; }
        public void setFormaPagamento(String formaPagamento) { this.formaPagamento = formaPagamento; }
        public String getTagIdentificacaoCarteiraDigital() { return this.identificacaoCarteiraDigital != null ? "750-000 = " + this.identificacaoCarteiraDigital + "\r\n" : ""; }
        public void setIdentificacaoCarteiraDigital(String identificacaoCarteiraDigital) { this.identificacaoCarteiraDigital = identificacaoCarteiraDigital; }
        public String getTagNumeroCartaoPadronizado() { return this.numeroCartaoPadronizado != null ? "748-000 = " + this.numeroCartaoPadronizado + "\r\n" : ""; }
    }

    /**
     * Holds extra tag values; most getters return the raw value, while the tag getters build lines
     * without a trailing line break.
     */
    private class TagsPadraoSitef extends TagsPadrao{

        private String codigoRedeAutorizadora;
        private String codigoBandeira;
        private String nsuTef;
        private String codigoRespostaAlfanumerico;
        private String dataEmbarque;
        private String numeroTransacaoHost;
        private String numeroTransacaoTef;
        private String codigoAutorizacaoFormasPagamento;
        private String binCartao;
        private String valorSaque;
        private String valorParcela;
        private String statusConfirmacao;
        private String codigoCarteiraDigital;
        private String nomeCarteiraDigital;
        public String getCodigoRedeAutorizadora() { return this.codigoRedeAutorizadora; }
        public void setCodigoRedeAutorizadora(String codigoRedeAutorizadora) { this.codigoRedeAutorizadora = codigoRedeAutorizadora; }
        public String getBandeira() { return this.codigoBandeira; }
        public void setBandeira(String codigoBandeira) { this.codigoBandeira = codigoBandeira; }
        /**
         * Returns the 043-000 line without a line break, or null when no value is set.
         */
        public String getTagNsuTef() { return this.nsuTef != null ? "043" + "-" + "000" + " = " + this.nsuTef : null; }
        public void setNsuTef(String nsuTef) { this.nsuTef = nsuTef; }
        public String getTagCodigoRespostaAlfanumerico() { if (this.codigoRespostaAlfanumerico != null && this.codigoRespostaAlfanumerico.length() > 1) { this.codigoRespostaAlfanumerico = "047" + "-" + "000" + " = " + this.codigoRespostaAlfanumerico.substring(1); } return null; }
        public void setCodigoRespostaAlfanumerico(String codigoRespostaAlfanumerico) { this.codigoRespostaAlfanumerico = codigoRespostaAlfanumerico; }
        public String getDataEmbarque() { return this.dataEmbarque; }
        public void setDataEmbarque(String dataEmbarque) { this.dataEmbarque = dataEmbarque; }
        public String getNumeroTransacaoHost() { return this.numeroTransacaoHost; }
        public void setNumeroTransacaoHost(String numeroTransacaoHost) { this.numeroTransacaoHost = numeroTransacaoHost; }
        public String getNumeroTransacaoTef() { return this.numeroTransacaoTef; }
        public void setNumeroTransacaoTef(String numeroTransacaoTef) { this.numeroTransacaoTef = numeroTransacaoTef; }
        public String getCodigoAutorizacaoFormasPagamento() { return this.codigoAutorizacaoFormasPagamento; }
        public void setCodigoAutorizacaoFormasPagamento(String codigoAutorizacaoFormasPagamento) { this.codigoAutorizacaoFormasPagamento = codigoAutorizacaoFormasPagamento; }
        public String getTagBinCartao() { return this.binCartao != null ? "010" + "-" + "004" + " = " + this.binCartao.substring(0, 6) : null; }
        public void setBinCartao(String binCartao) { this.binCartao =  binCartao; }
        public String getValorSaque() { return this.valorSaque; }
        public void setValorSaque(String valorSaque) { this.valorSaque = valorSaque; }
        public String getValorParcela() { return this.valorParcela; }
        public void setValorParcela(String valorParcela) { this.valorParcela = valorParcela; }
        public String getStatusConfirmacao() { return this.statusConfirmacao; }
        public void setStatusConfirmacao(String statusConfirmacao) { this.statusConfirmacao = statusConfirmacao; }
    }

    /**
     * Shows a message to the operator or runs a progress window, depending on the event type. A
     * message returns the operator's answer, or the default option without showing anything when
     * the TEF screen is hidden. Other event types return null.
     */
    @Override
    public Object mensagemOperador(final VBIMensagem mensagem) {
        if(mensagem.getTipoEvento() == VBIMensagem.EVENTO.MENSAGEM) {
            Object respostaMensagem = null;
            // With the TEF screen hidden the default option stands in for the operator's answer.
            if (!TransactionManagerGet().isTefOculto()) {
                respostaMensagem = VBIWindowMessage.Show(
                    mensagem.getTitulo(),
                    mensagem.getMensagem(),
                    mensagem.getTipoMensagem(),
                    mensagem.getOpcoes(),
                    null,
                    mensagem.getOpcaoPadrao(),
                    mensagem.getTimerBotaoOk()
                );
                return respostaMensagem;
            } else {
                respostaMensagem = mensagem.getOpcaoPadrao();
                return respostaMensagem;
            }
        } else if (mensagem.getTipoEvento() == VBIMensagem.EVENTO.PROCESSO) {

            // The progress window is shown only when the manager's processing window is visible
            // and the TEF screen is not hidden.
            VeSWindowProgress veSWindowProgress = new ClientWindowProgress(mensagem.getTitulo(), null,
                String.valueOf(mensagem.getMensagem()), false,
                TransactionManagerGet().io_wn_processar.isVisible()
                && TransactionManagerGet().isTefOculto() == false
                && TransactionManagerGet().isTefOculto() == false);

            try {
                // Runs the message's event inside the progress window; any failure is rethrown
                // unchecked.
                veSWindowProgress.ThreadExecute(mensagem.getEvento());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return null;
        }
        return null;
    }

    /**
     * Maps decoded split entries onto the transaction's split part: 601 and 602 are seller and
     * sale identifiers, each 610 is a sub-seller holding 611, 612 and 620 entries, and each 620 is
     * an item holding 621 to 626 entries.
     */
    private void transacaoVendaSplitMontar(final DalbeTorTransacao transacao, final List<Map<String, String>> listaTags) {

        // An existing split part is reused, but its sub-seller array is always replaced below.
        if(transacao.getTransacaoSplitPagamento() == null)
            transacao.setTransacaoSplitPagamento(new TransacaoSplitPagamento());

        TransacaoSplitPagamento splitPagamento = transacao.getTransacaoSplitPagamento();

        int indexSubvendedor = 0;

        // Counting 610 entries first sizes the array, so each 610 gets its own slot in file order.
        long quantidadeSubVendedor = listaTags.stream().filter(t -> t.containsKey("610")).count();

        splitPagamento.setSubVendedor(new SubVendedorSplitPagamento[(int)quantidadeSubVendedor]);
        // Each decoded entry is a single-pair map, so these loops handle one key at a time.
        for (Map<String, String> todasTags : listaTags) {
            for (Iterator<Map.Entry<String, String>> iteratorListaCompleta = todasTags.entrySet().iterator(); iteratorListaCompleta.hasNext();) {
                Map.Entry<String, String> entrySplitPagamento = iteratorListaCompleta.next();
                switch (entrySplitPagamento.getKey()) {
                    case "601": {
                        splitPagamento.setIdentificadorVendedor(entrySplitPagamento.getValue());
                        break;
                    }
                    case "602": {
                        splitPagamento.setIdentificadorVenda(entrySplitPagamento.getValue());
                        break;
                    }
                    case "610": {
                        List<Map<String, String>> tagsSubvendedor = tagsSplitPagamentoDesmontar(entrySplitPagamento.getValue());
                        // Items are sized the same way, by counting 620 entries inside this
                        // sub-seller.
                        long quantidadeItemSubVendedor = tagsSubvendedor.stream().filter(t -> t.containsKey("620")).count();
                        splitPagamento.getSubVendedor()[indexSubvendedor] = new SubVendedorSplitPagamento();
                        SubVendedorSplitPagamento subvendedorAtual = splitPagamento.getSubVendedor()[indexSubvendedor];
                        splitPagamento.getSubVendedor()[indexSubvendedor].setItemSubVendedor(new SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento[(int) quantidadeItemSubVendedor]);
                        int indexItem = 0;
                        for (Map<String, String> tagSubvendedor : tagsSubvendedor) {
                            for (Iterator<Map.Entry<String, String>> iteratorSubvendedor = tagSubvendedor.entrySet().iterator(); iteratorSubvendedor.hasNext();) {
                                Map.Entry<String, String> entrySubvendedor = iteratorSubvendedor.next();
                                switch (entrySubvendedor.getKey()) {
                                    case "611": {
                                        subvendedorAtual.setIdentificadorSubVendedor(entrySubvendedor.getValue());
                                        break;
                                    }
                                    case "612": {
                                        // Amounts arrive in hundredths; dividing by 100 always
                                        // terminates, so BigDecimal.divide without a scale cannot
                                        // throw here: "12345" becomes 123.45.
                                        subvendedorAtual.setValorSubVendedor(new BigDecimal(entrySubvendedor.getValue()).divide(BigDecimal.valueOf(100)));
                                        break;
                                    }
                                    case "620": {
                                        // Each 620 fills the next item slot, in the order the
                                        // items appear.
                                        splitPagamento.getSubVendedor()[indexSubvendedor].getItemSubVendedor()[indexItem] = new SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento();
                                        SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento itemSubvendedorAtual = splitPagamento.getSubVendedor()[indexSubvendedor].getItemSubVendedor()[indexItem];
                                        List<Map<String, String>> tagsItem = tagsSplitPagamentoDesmontar(entrySubvendedor.getValue());
                                        for (Map<String, String> tagsItens : tagsItem) {
                                            for (Iterator<Map.Entry<String, String>> iteratorItem = tagsItens.entrySet().iterator(); iteratorItem.hasNext(); ) {
                                                Map.Entry<String, String> entryItemSubvendedor = iteratorItem.next();
                                                switch (entryItemSubvendedor.getKey()) {
                                                    case "621": {
                                                        itemSubvendedorAtual.setIdentificadorItem(entryItemSubvendedor.getValue());
                                                        break;
                                                    }
                                                    case "622": {
                                                        itemSubvendedorAtual.setValorItem(new BigDecimal(entryItemSubvendedor.getValue()).divide(BigDecimal.valueOf(100)));
                                                        break;
                                                    }
                                                    case "623": {
                                                        itemSubvendedorAtual.setDescricaoItem(entryItemSubvendedor.getValue());
                                                        break;
                                                    }
                                                    case "625": {
                                                        itemSubvendedorAtual.setPorcentagemTaxaItem(new BigDecimal(entryItemSubvendedor.getValue()).divide(BigDecimal.valueOf(100)));
                                                        break;
                                                    }
                                                    case "626": {
                                                        itemSubvendedorAtual.setValorTaxaItem(new BigDecimal(entryItemSubvendedor.getValue()).divide(BigDecimal.valueOf(100)));
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        indexItem++;
                                        break;
                                    }
                                }
                            }
                        }
                        // The next 610 entry fills the next sub-seller slot.
                        indexSubvendedor++;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the tag formatted by VeSNumber, a four-digit length and the value, or an empty
     * string for a null or empty value; e.g. value "AB" ends in "0002AB".
     */
    private String tagsSplitMontar(String tag, String valor) {
        if(valor != null && !valor.isEmpty())
            return VeSNumber.format(tag, 0) + VeSNumber.format(valor.length(), "0000") + valor;
        return "";
    }

    // Each entry is a 3-character tag, a 4-digit length and then the content.
    private List<Map<String,String>> tagsSplitPagamentoDesmontar(String tagSplitPagamento) {
        // A malformed or truncated entry stops the scan; entries decoded before it are kept and
        // returned, and the error is only logged.
        int TAMANHO_TAG = 3;
        int TAMANHO_LENGTH = 4;

        List<Map<String, String>> listaTag = new ArrayList<>();

        try {

            int posicaoAtual = 0;

            // Reads entries until the position reaches the end of the text.
            while (posicaoAtual < tagSplitPagamento.length()) {
                Map<String, String> tags = new HashMap<>();
                // Each substring call starts at the old position and advances it in its second
                // argument, which Java evaluates left to right. Example: "6010003ABC6020002XY"
                // gives {601=ABC} and then {602=XY}, one map per entry.
                String tag = tagSplitPagamento.substring(posicaoAtual, posicaoAtual += TAMANHO_TAG);
                int tamanho = Integer.valueOf(tagSplitPagamento.substring(posicaoAtual, posicaoAtual += TAMANHO_LENGTH));
                String conteudo = tagSplitPagamento.substring(posicaoAtual, posicaoAtual += tamanho);
                tags.put(tag, conteudo);
                listaTag.add(tags);
            }

        } catch (Exception ex) {
            // A failure is logged at info level only.
            LOGGER.info("Erro na desmontagem das tags.", ex);
        }
        return listaTag;
    }
}
