/*
 * Extends the shared pin-pad driver so that each device step reads from and writes to the
 * transaction of a DalbeTorClientTransactionManager: card capture with track parsing, PIN and
 * question capture with DUKPT key identifiers, the EMV go-on-chip and finish-chip steps, and usage
 * statistics. Card data lands first in inherited fields such as is_cartao_numero and
 * in_cartao_tipo, is checked here, and is then copied into the transaction's card record. The
 * manager must be set before most calls. PP_Open or PP_Open_File opens a statistics section that
 * PIN and chip steps increment and PP_Close merges into the totals, while ib_remove_card_request
 * decides whether PP_RemoveCard prompts.
 */
package dalbetor.client.device;
import java.util.ArrayList;
import java.util.List;

import lib.VeSUtil;
import lib.comm.VeSComm;
import lib.device.DeviceProgressCallback;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;
import lib.type.VeSString;

import dalbetor.client.ProgressCallback;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.comm.VSPagueClientComm;
import dalbetor.client.lib.graphic.window.ClientWindowProgress;
import dalbetor.common.ClientMensagem;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorConfirmacaoPositiva;
import dalbetor.structure.DalbeTorPinpadStatistical;
import lib.type.VBIDatetime;
import lib.type.VBIPeriod;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;
import java.util.Hashtable;
import lib.type.VeSNumber;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import java.util.Arrays;
import lib.security.VBISecurity;
import lib.type.VeSException;
import lib.file.VBIFile;
import dalbetor.client.util.ArchivesClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorPinpadMoedeiroExtrato;
import java.util.SortedMap;
import java.util.TreeMap;
import dalbetor.structure.DalbeTorValorLojaParametroConfiguracao;
import java.util.Map;
import lib.emv.VBIEmv;
import dalbetor.client.emv.VSPagueEmvEdenred;
import lib.comm.structure.VeSCommSerialConfiguration;
import dalbetor.common.type.VSPagueTicketCar;
import java.lang.reflect.Field;
import lib.graphic.window.VeSWindowProgress;
import lib.thread.VBIThread;

public class DalbeTorPinpad extends VeSPinpadCompartilhado
{
	/**
	 * Holds the combined tag data from the last go-on-chip; the finally block of PP_GoOnChip
	 * copies ih_transacao_tag_mandatory_optional into it and into the transaction's bit 55. When
	 * PP_FinishChip fails with a pin-pad exception it writes this field back into bit 55, after
	 * nulling it unless the failure was a no-card exception, so a card pulled mid-finish keeps the
	 * go-on-chip tags while other failures leave bit 55 empty.
	 */
	private byte[] ih_transacao_tag_mandatory_goonchip;

	/**
	 * Name of the additional-information chip tag; TagsEMVMontar and InformacoesProdutoAutoMontar
	 * search response text for the same four characters written as a literal, so changing this
	 * constant does not reach them.
	 */
	public static final String TAG_INFORMACAO_ADICIONAL = "DF70";

	/**
	 * Tag names of the contactless and contact cardholder-verification data that CardQualifiersSet
	 * queries; that method repeats them as literals rather than reading these fields.
	 */
	public static final String TAG_CARD_CONTACTLESS_TRANSACTION_QUALIFIERS = "9F6C";
	public static final String TAG_CARD_TRANSACTION_QUALIFIERS = "9F34";

	/**
	 * Manipulador da transação que detém este pin-pad.
	 */
	protected DalbeTorClientTransactionManager io_transaction_manager;

	/**
	 * Set to true by PP_Open_File; from then on the overrides ppGetInfoDesmontarAbecs,
	 * PP_GetInfo_Rede_Desmontar and KeymapLoad also persist what they parse into the per-device
	 * cache files named by GetInfoFileName and MapaChaveFileName.
	 */
	private boolean ib_ppopen_file;

	/**
	 * tag EMV possiveis no campo DF70
	 */
	private enum DF70 {
		INFORMACOES_ADICIONAIS("Informações Adicionais"),
		MENSAGEM_INFORMATIVA_AUTO("Mensagem informativa"),
		PRODUTOS_SERVICOS_AUTO("Produtos e Serviços Auto"),
		OUTROS_PRODUTOS_SERVICOS("Outros Produtos e Serviços"),
		ESTACIONAMENTO("Estacionamento");
		
		private final String is_descricao;

		/**
		 * Returns the Portuguese description given to the constant, so string concatenation and
		 * logging show that text rather than the constant name.
		 */
		public String toString()
		{
			return this.is_descricao;
		}
		
		DF70(String as_descricao)
		{
			this.is_descricao = as_descricao;
		}
	}
	
	/**
	 * Returns the index just past the card number inside a track, which the track parsers treat as
	 * the separator position, or -1 when the number is not found. Example: track
	 * "B4111111111111111^NAME^..." with number "4111111111111111" finds the number at 1 and
	 * returns 17, the first '^'. When the number only appears after spaces are stripped, as in
	 * "B4111 1111 1111 1111^...", the first '^' of the original track is returned instead, 20
	 * here. The number must be non-null, since String.indexOf rejects null.
	 */
	protected final int PosicaoAposNumeroCartaoVerificar(String as_trilha, String as_cartao_numero)
	{
		int ln_posicao_encontrada = 0;
		int ln_posicao_nao_encontrada = -1;

		// localiza o numero do cartao na trilha e devolve a posicao logo apos ele
		if ( (ln_posicao_encontrada = as_trilha.indexOf(as_cartao_numero)) != ln_posicao_nao_encontrada )
		{
			ln_posicao_encontrada += as_cartao_numero.length();
		}
		// nao encontrou, tenta localizar sem os espacos e usa o ^ como delimitador
		else if ( (ln_posicao_encontrada = as_trilha.replaceAll(" ", "").indexOf(as_cartao_numero)) != ln_posicao_nao_encontrada )
		{
			// A position found in the space-stripped copy would not line up with the original
			// track, which still holds the spaces, so the original's first '^' is used as the
			// separator position.
			ln_posicao_encontrada = as_trilha.indexOf("^");
		}
		
		return ln_posicao_encontrada;
	}
	
	// *********************************************************************************
	// TRILHA
	// *********************************************************************************
	/**
	 * Nacionalidade do cartão utilizado.
	 *
	 * @see #CARTAO_NACIONALIDADE_INVALIDA
	 */
	public VeSInteger in_cartao_nacionalidade = CARTAO_NACIONALIDADE_INVALIDA;
	
	// tipo de autorizacao a ser tentada (offline, online)
	/**
	 * Tipo de autorização exigida pelo cartão.
	 * A informação é obtida a partir do "Service Code" do cartão.
	 *
	 * @see #CARTAO_AUTORIZACAO_TIPO_INVALIDO
	 */
	public VeSInteger in_transacao_autorizacao = CARTAO_AUTORIZACAO_TIPO_INVALIDO;

	/**
	 * Message used when a read ends with an unrecognised card type, and as the text of the
	 * DalbeTorProcessamentoException raised when magnetic data cannot be read in
	 * PP_GetCardDebitMastecardProcessarInternal.
	 */
	protected static final DalbeTorMessageOld MESSAGE_PP_GETCARD_ERROR = DalbeTorMessageOld.MessageGet(41);
	/**
	 * Indica que a trilha magnética é inválida.
	 */
	protected static final DalbeTorMessageOld MESSAGE_INVALID_TRAIL = DalbeTorMessageOld.MessageGet(45);
	/**
	 * Indica se o cartão solicita a senha.
	 */
	public VeSInteger in_cartao_status_pedir_senha = PIN_COLLECT_INVALID;
	/**
	 * These public card fields are only reset in this class: because their names contain "cartao",
	 * InformationCardHolderErase sets each of them to null by reflection at the start of every
	 * PP_GetCardDebitMastecardProcessarInternal read. Boxed Integer fields go to null, not 0,
	 * since only primitive int fields are zeroed there.
	 */
	public Integer in_cartao_pvki;
	public Integer in_cartao_pvv;
	/**
	 * Padrão de trilha do cartão (por exemplo "Amex" ou "Extracard").
	 */
	public String is_cartao_trilha_padrao;
	public Integer in_cartao_emissor_atividade_codigo;
	public Integer in_cartao_banco_codigo;
	public Integer in_cartao_agencia;
	public Integer in_cartao_conta;
	public Integer in_cartao_limite_codigo;
	public Integer in_cartao_senha_via;
	public Integer in_cartao_via;
	public Integer in_cartao_tipo_transacao;
	public Integer in_cartao_campo_usuario;
	public Integer in_cartao_cvv2_cav;
	public Integer in_cartao_aci;
	public String is_cartao_dado_discricionario;
	public String is_cartao_pin_off_set;
	public String is_cartao_emissor_dados;

	/** variável que controla as informações estatísticas do pinpad. */
	private DalbeTorPinpadStatistical io_pinpad_statistical_section = null;
	/**
	 * Running totals across sessions, loaded by the deprecated constructor from the log or started
	 * empty. The section object beside it covers one PP_Open to PP_Close span: PP_Open and
	 * PP_Open_File replace it with a fresh object, PIN and chip steps increment its counters, and
	 * StatisticalDataSectionStore adds it into these totals before starting the next one.
	 * PP_GetPin and the PP_GoOnChip finally block increment the section directly, so both need an
	 * open session.
	 */
	private DalbeTorPinpadStatistical io_pinpad_statistical_total = null;

	/**
	 * Solicitação para pedir que remova o cartão após a finalização da transação.
	 */
	public boolean ib_remove_card_request = false;

	/**
	 * Informative messages appended by InformacoesProdutoAutoMontar for each DF70 message bit that
	 * is set on the card and flagged for terminal display; MensagensInformativasGet hands out this
	 * same list object.
	 */
	protected ArrayList<String> io_arl_mensagem_informativa = new ArrayList<String>();

	/**
	 * Pin-pad setup XML read from the datastore by the deprecated constructor; equals parses a
	 * serial port name out of it to decide whether two instances drive the same device.
	 */
	private String is_xml_configuracao;

	/**
	 * Prompt slots filled by InformacaoProdutoEdenredColetar from the card's EMV data: a fixed
	 * array of 99 entries in which only used positions are non-null. DadosLivresGet returns it
	 * with the null slots removed.
	 */
	private DalbeTorConfirmacaoPositiva[] io_chip_informacao_adicional;

	/**
	 * devolve a lista de redes (rede-versao) com identificacao EMV configurada
	 */
	public List<String> getRedes() {
		// Builds one "network-version" string, such as "X-3" for network X at version 3, for each
		// io_cfg_parametro element whose network has an EMV identification; elements without one
		// are skipped. The scan covers every element of io_cfg_parametro rather than the
		// RedeIndexGet subset, so a network present in several elements appears once per element,
		// and String.valueOf turns a null network name into "null".
		DalbeTorConfiguracaoData lo_configuracao_data;
		ArrayList<String> lo_lista_pinpad = new ArrayList<>();
		
		lo_configuracao_data = this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet();
		for (int i = 0; i < lo_configuracao_data.io_cfg_parametro.length; i++) {
			if ( lo_configuracao_data.io_cfg_parametro[i].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null ) {
				lo_lista_pinpad.add( 
						new StringBuilder(String.valueOf(lo_configuracao_data.io_cfg_parametro[i].io_valor_loja_rede.is_rede))
						.append("-")
						.append(lo_configuracao_data.io_cfg_parametro[i].io_valor_loja_rede.is_rede_versao)
						.toString() );
			}
		}
		
		return lo_lista_pinpad;
	}
	
	/**
	 * Writes one raw byte through SendWithClearReceived instead of a framed command; a
	 * communication failure reaches the caller as the VeSCommException itself.
	 */
	public void abortKeyPress() throws VeSComm.VeSCommException {
		// 24: CANCEL
		this.SendWithClearReceived(new byte[]{24} );
	}

	/**
	 * Leaves io_transaction_manager, the setup XML and the statistics totals unset.
	 * TransactionManagerSet must supply the manager before any method that reads the transaction
	 * or datastore, and StatisticalDataGet needs totals, which only the deprecated constructor,
	 * StatisticalDataReset or StatisticalDataTotalSet create.
	 */
	public DalbeTorPinpad(boolean ab_visible, VeSComm ao_comm, DeviceProgressCallback deviceProgressCallback) throws Exception
	{
		super(ab_visible, ao_comm, deviceProgressCallback);
	}

	/**
	 * Builds a progress window titled for pin-pad communication, showing the processing message
	 * and visible according to DalbeTorClient.VISIBLE, wraps it in a ProgressCallback and hands
	 * everything to the deprecated constructor, which does the actual setup.
	 */
	public DalbeTorPinpad(DalbeTorClientTransactionManager ao_transaction_manager, VSPagueClientComm ao_comm) throws Exception
	{
		this(ao_transaction_manager, ao_comm,
				new ProgressCallback(
						new ClientWindowProgress(
								"Processo de Comunicação com o PIN-Pad"
								, ClientMensagem.processandoTransacao.mensagem()
								, false
								, DalbeTorClient.VISIBLE)));
	}
	
	/**
	 * Loads the statistics totals, the pin-pad setup XML and the manager. Totals come from the
	 * log's TransactionResolve statistics map entry under key 1 when present, otherwise a new
	 * empty object is used; the per-session section stays null until PP_Open or PP_Open_File. The
	 * manager is stored last, so nothing run by the super constructor can see it.
	 */
	@Deprecated
	public DalbeTorPinpad(DalbeTorClientTransactionManager ao_transaction_manager, VeSComm ao_comm, DeviceProgressCallback deviceProgressCallback) throws Exception
	{
		super(DalbeTorClient.VISIBLE, ao_comm, deviceProgressCallback);

		if ( this.io_pinpad_statistical_total == null )
		{
			// busca os dados estatisticos do Pinpad
			if ( ao_transaction_manager.io_client.LogGet().TransactionResolveGet().io_estatistica.containsKey(1) )
			{
				this.StatisticalDataTotalSet( ao_transaction_manager.io_client.LogGet().TransactionResolveGet().io_estatistica.get(1) );
			}
			// nao tem dados, inicia novos
			else
			{
				this.io_pinpad_statistical_total = new DalbeTorPinpadStatistical();
			}
		}

		// busca o XML de configuracao
		this.is_xml_configuracao = ao_transaction_manager.io_datastore.PinpadSetupGet();

		this.io_transaction_manager = ao_transaction_manager;
	}
	
	/**
	 * Replaces only the manager reference; the setup XML and statistics loaded by the deprecated
	 * constructor are kept, so equals and the statistics getters still reflect the original
	 * configuration.
	 */
	public void TransactionManagerSet(DalbeTorClientTransactionManager ao_manager)
	{
		this.io_transaction_manager = ao_manager;
	}
	
	//******************************************************************************************************************
	// INICIO DA AREA DE PERGUNTAS
	//******************************************************************************************************************
	/**
	 * GERAL
	 * solicitar confirmar o que for necessario e devolver SIM ou Nao para continuar
	 * @throws Exception
	 */
	public final boolean ConfirmMessageDisplay() throws Exception
	{
		// Chooses one of two confirmation layouts, both using the datastore's message 43 for the
		// operator, and delegates to the two-argument overload, which returns true for ENTER and
		// false for an operator cancel. Displays wider than 16 columns are treated as 16, so a
		// 20-column device gets the same layout as a 16-column one; narrower displays keep their
		// own width.
		VeSInteger ln_visor_coluna = (Visor_Colunas.intValue() > 16 ? new VeSInteger(16L) : Visor_Colunas);

		// For the network named by TRANSACAO_REDE_AMEX (ignoring case) the amount is formatted
		// without grouping, padded to 16 characters, cut by its first three characters and
		// trimmed, then prefixed by the currency symbol and a space when one is configured; the
		// second line is "CONFIRMA?". Other networks show "VALOR " plus the symbol and the grouped
		// amount with no space between them, followed by the fixed "CANCEL   ENTER" line.
		if ( DalbeTorClientUtil.TRANSACAO_REDE_AMEX.equalsIgnoreCase(this.io_transaction_manager.io_datastore.RedeNomeCapturar()) )
		{
			return this.ConfirmMessageDisplay(
				this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(43),true)
				,
				// monta pre mensagem com valor
				VeSString.Align((
							(this.io_transaction_manager.io_datastore.SimboloMoedaGet() != null ? this.io_transaction_manager.io_datastore.SimboloMoedaGet()+" " : "")
								+
							VeSString.Align(
									this.io_transaction_manager.TransactionGet().ValorTotalGet().format("#########0.00")
									, 16
									, 2
									, " "
									).substring(3).trim()),
						ln_visor_coluna.intValue(), 1)
					+
				// monta mensagem confirmar
				VeSString.Align("CONFIRMA?", 16, 2)
			);
		}
		else
		{
			return this.ConfirmMessageDisplay(
				this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(43),true)
				,
				VeSString.Align("VALOR "+
					(this.io_transaction_manager.io_datastore.SimboloMoedaGet() != null ? this.io_transaction_manager.io_datastore.SimboloMoedaGet() : "")+
					this.io_transaction_manager.TransactionGet().ValorTotalGet().format("#,###,###,##0.00"), ln_visor_coluna.intValue(), 1)
				+
				"CANCEL   ENTER"
			);
		}
	}

	/**
	 * solicitar confirmar o que for necessario e devolver SIM ou Nao para continuar
	 * @throws Exception
	 */
	public final boolean ConfirmMessageDisplay(String as_message_operator, String as_message_client) throws Exception
	{
		// Loops until the pin-pad yields a decision: ENTER (13) confirms, an operator cancel
		// returns false, and any other key leaves the result null so the same prompt is sent
		// again. A client cancel is rethrown with the datastore's message 18 for the current
		// network; every other exception propagates unchanged.
		Boolean lb_confirm = null;

		do
		{
			try
			{
				// envia o Client para informar ao operador e aguarda sua resposta Device->Client->Comm
				this.PP_GetKey(as_message_operator, as_message_client);

				switch (this.io_rc.in_key_pressed)
				{
					case 13:
						// 13: ENTER CONFIRMAR
						lb_confirm = true;
						// informa ao operador que tem de aguardar, pois NAO ESTA TRAVADO
						this.PP_Display("Processando ...");
						break;
					default:
						break;
				}
			}
			// operador cancelou
			catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByOperatorException e) { lb_confirm = false; }
			// cliente cancelou
			catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException e) { throw new VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(18), false)); }

		}
		// outra tecla pressionada, entao tenta novamente
		while (lb_confirm == null);

		return lb_confirm.booleanValue();
	}

	/**
	 * GERAL
	 * coleta a senha da transacao no pinpad e guarda os dados de criptografia na transacao
	 * @throws Exception
	 */
	public final void TransactionWithPasswordConfirm() throws Exception
	{
		// Prompts for the card PIN with 4 to 12 digits, then records the encrypted block, crypto
		// mode, key index and DUKPT identifiers on the transaction. The display text depends on
		// whether the datastore's only acquirer is the network named by TRANSACAO_REDE_REDECARD or
		// TRANSACAO_REDE_USEREDE; the width is capped at 16 columns as in ConfirmMessageDisplay.
		VeSInteger ln_visor_coluna = (Visor_Colunas.intValue() > 16 ? new VeSInteger(16L) : Visor_Colunas);
		String ls_dados_especificos;
		// mensagem de senha conforme a rede adquirente
		if (!(
				(this.io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD)) ||
				(this.io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE))
			))
		{
			// With a positive total the first line carries the amount: a grouped amount longer
			// than columns minus 6 fills the whole line alone, otherwise "VALOR " precedes it
			// aligned to the remaining width. Example with 16 columns: an 8-character amount is
			// not over 10, so the line is "VALOR " plus the amount in 10 characters; a
			// 12-character amount takes all 16. A zero total leaves only "SENHA:".
			ls_dados_especificos = (
				(this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet().compareTo(VeSDecimal.ZERO) > 0 ?
					(
						(this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet().format("#,###,###,##0.00").length() > ln_visor_coluna.intValue() - 6) ?
							VeSString.Align(this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet().format("#,###,###,##0.00"), ln_visor_coluna.intValue(), 2) :
							"VALOR "+VeSString.Align(this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet().format("#,###,###,##0.00"), ln_visor_coluna.intValue() - 6, 2)
					)
				: "")
				+
				"SENHA:"
				);
		}
		else
		{
			// For those single-acquirer networks a card password change asks for the current PIN
			// with a fixed prompt; any other type uses the same amount line with "Valor " and then
			// "Senha Credit" or "Senha Debit", chosen by whether the datastore's card type
			// contains TRANSACAO_PRODUTO_TIPO_CREDITO.
			if ( DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR.equals(this.io_transaction_manager.io_datastore.TransacaoGet().is_tipo) )
				ls_dados_especificos = "SENHA ATUAL:";
			else
				ls_dados_especificos = (
					(this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet().compareTo(VeSDecimal.ZERO) > 0 ?
						(
							(this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet().format("#,###,###,##0.00").length() > ln_visor_coluna.intValue() - 6) ?
								VeSString.Align(this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet().format("#,###,###,##0.00"), ln_visor_coluna.intValue(), 2) :
								"Valor "+VeSString.Align(this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet().format("#,###,###,##0.00"), ln_visor_coluna.intValue() - 6, 2)
						)
					: "")
					+
					"Senha "+VeSString.AcentoTirar((this.io_transaction_manager.io_datastore.CartaoTipoGet().contains(DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_CREDITO) ?	"Credit" : "Debit"))
					);
		}
		
		try
		{
			// manda digitar a senha com tamanho minimo e maximo
			this.PP_GetPin(
				this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(76),true),
				new int[] {4}, // minima
				new int[] {12}, // maxima
				new String[]{ls_dados_especificos}
				);
		}
		catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException e) { throw new VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(18), false)); }

		// guarda os dados
		this.io_transaction_manager.TransactionGet().ih_senha = ih_transacao_informacao_criptografada;
		// guarda os dados especificos de cartoes, como tipo de senha
		this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_senha_digitada = true;
		this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type = in_transacao_cryptograph_mode;
		this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_index = in_transacao_masterkey_dukpt_indice;
		// The pin-pad's identifier array goes to the transaction through VeSUtil.ObjectToByte and
		// ByteToObject, the same form PP_GoOnChip and CartaoIdentificacaoUsuarioSenhaCapturar use;
		// it is indexed [key index][mode - 2] by the DUKPT branches.
		this.io_transaction_manager.TransactionGet().ih_dados_criptografia_DUKPT = (byte [][][])VeSUtil.ByteToObject(VeSUtil.ObjectToByte(this.ih_transacao_chave_criptografica_identificacao));

		// Modes 2 and 3 are the DUKPT modes handled in this class; their identifier sits in column
		// mode minus 2, so mode 2 reads column 0 and mode 3 column 1 of the key index's row.
		// Example: mode 3 with key index 1 passes
		// ih_transacao_chave_criptografica_identificacao[1][1] together with the block, recorded
		// as password kind 4.
		if( (in_transacao_cryptograph_mode.intValue() == 2 || in_transacao_cryptograph_mode.intValue() == 3) &&
			ih_transacao_informacao_criptografada != null
			)
		{
			this.io_transaction_manager.TransactionGet().DataEncryptSenhaSet(4, ih_transacao_informacao_criptografada, ih_transacao_chave_criptografica_identificacao[in_transacao_masterkey_dukpt_indice.intValue()][(in_transacao_cryptograph_mode.intValue() - 2)]);
		}
	}
	
	/**
	 * GERAL
	 * canal de comunicacao direto, como nova senha, senha atual, etc....
	 * @throws Exception
	 */
	public final byte[] AdministracaoNovaSenhaColetar(String as_mensagem_display, int an_tipo_senha) throws Exception
	{
		// Prompts for an administrative PIN with 4 to 12 digits and the caller's text, returning
		// the encrypted block. Under DUKPT, and only when the transaction already holds a PIN or
		// its card data says no PIN was typed, and the card's stored mode is also DUKPT, the new
		// identifier is appended to the one stored at [index][mode - 2] (stored bytes A and new
		// bytes B become one array, A then B), or stored alone when none was there; the block is
		// then recorded under the caller's an_tipo_senha.
		try
		{
			this.PP_GetPin(
					this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(76),true),
				new int[] {4}, // minima
				new int[] {12}, // maxima
				new String[]{as_mensagem_display}
				
				);
		}
		catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException e) { throw new VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(18), false)); }

		// com criptografia DUKPT, acrescenta a identificacao da chave as ja guardadas na transacao
		if( (in_transacao_cryptograph_mode.intValue() == 2 || in_transacao_cryptograph_mode.intValue() == 3) &&
			(this.io_transaction_manager.TransactionGet().ih_senha != null || (this.io_transaction_manager.TransactionGet().TransacaoCartaoGet() != null && this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_senha_digitada == false)) &&
			(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type.intValue() == 2 || this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type.intValue() == 3)
			)
		{
			// apenas guarda as chaves
			this.io_transaction_manager.TransactionGet().ih_dados_criptografia_DUKPT[in_transacao_masterkey_dukpt_indice.intValue()][(in_transacao_cryptograph_mode.intValue() - 2)] =  this.io_transaction_manager.TransactionGet().ih_dados_criptografia_DUKPT[in_transacao_masterkey_dukpt_indice.intValue()][(in_transacao_cryptograph_mode.intValue() - 2)] != null ?
				(byte[])VeSUtil.ArrayConcatenate( this.io_transaction_manager.TransactionGet().ih_dados_criptografia_DUKPT[in_transacao_masterkey_dukpt_indice.intValue()][(in_transacao_cryptograph_mode.intValue() - 2)], (ih_transacao_chave_criptografica_identificacao[in_transacao_masterkey_dukpt_indice.intValue()][(in_transacao_cryptograph_mode.intValue() - 2)])) :
				ih_transacao_chave_criptografica_identificacao[in_transacao_masterkey_dukpt_indice.intValue()][(in_transacao_cryptograph_mode.intValue() - 2)];

			// se tiver senha adiciona
			if (ih_transacao_informacao_criptografada != null)
			{
				this.io_transaction_manager.TransactionGet().DataEncryptSenhaSet(an_tipo_senha, ih_transacao_informacao_criptografada, ih_transacao_chave_criptografica_identificacao[in_transacao_masterkey_dukpt_indice.intValue()][(in_transacao_cryptograph_mode.intValue() - 2)]);
			}
		}

		// recupera o tipo de criptografia para usar na rotina de criptografia
		this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type = in_transacao_cryptograph_mode;

		// mantem a informacao
		return ih_transacao_informacao_criptografada;
	}
	
	/**
	 * coleta no pinpad a resposta de uma pergunta de confirmacao positiva
	 * @param ao_pergunta
	 */
	public final byte[] PinpadPerguntaColetar(DalbeTorConfirmacaoPositiva ao_pergunta) throws Exception
	{
		int in_tamanho_minimo; // minino do digite senha
		int in_tamanho_maximo;

		try
		{
			// define tamanho minimo
			in_tamanho_minimo = (ao_pergunta.in_tamanho_minimo != null && ao_pergunta.in_tamanho_minimo.compareTo(4L) >= 0 ? ao_pergunta.in_tamanho_minimo.intValue() : 4);

			// define tamanho maximo
			in_tamanho_maximo = (ao_pergunta.in_tamanho_maximo != null && ao_pergunta.in_tamanho_maximo.compareTo(4L) >= 0 ? ao_pergunta.in_tamanho_maximo.intValue() : 4);
						
			this.PP_GetPin(
					this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(76),true),
					new int[] { in_tamanho_minimo }, // menor tamanho de senha
					new int[] { in_tamanho_maximo }, // maior tamanho de senha
					new String[] { ao_pergunta.is_pergunta }
				);
		}
		catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException e) { throw new VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(18), false)); }

		// com criptografia DUKPT e resposta coletada, guarda a resposta criptografada
		if( (this.in_transacao_cryptograph_mode.intValue() == 2 || this.in_transacao_cryptograph_mode.intValue() == 3) &&
			ih_transacao_informacao_criptografada != null
			)
		{
			this.io_transaction_manager.TransactionGet().DataEncryptConfirmacaoPositivaSet(ih_transacao_informacao_criptografada, ih_transacao_chave_criptografica_identificacao[in_transacao_masterkey_dukpt_indice.intValue()][(in_transacao_cryptograph_mode.intValue() - 2)]);
		}

		// mantem a informacao
		return ih_transacao_informacao_criptografada;
	}
	//******************************************************************************************************************
	// FIM DA AREA DE PERGUNTAS
	//******************************************************************************************************************



	/**
	 * Exceção de manipulação dos dados contidos no cartão.
	 */
	public class DalbeTorCartaoException
		extends VeSPinpadCompartilhadoException
		{
		/**
		 * Código de erro quando o nome portátil é inválido.
		 */
		public static final int
			CODE_PORTABLE_NAME_INVALID =
				1;

		/**
		 * Código de erro quando não existe separador.
		 */
		public static final int
			CODE_NO_SEPARATOR =
				2;

		/**
		 * Não há identificação do número do cartão na trilha 1
		 */
		public static final int
			CODE_NUMBER_NOT_FOUND_TRACK1 =
				3;


		/**
		 * Inicializar uma instância com mensagem e sem que esta possua um erro associado.
		 *
		 * @param as_message
		 * 	Mensagem que compõe a informação desta exceção.
		 */
		protected DalbeTorCartaoException(
			final String
				as_message)
			{
			super(
				as_message
				);
			}

		/**
		 * Inicializar uma instância sem mensagem e com um {@code throwable} associado a esta.
		 *
		 * @param ao_th_cause
		 * 	Exceção de causa que levou a esta ser disparada.
		 * 	Valor nulo indica que não há causa ou esta é desconhecida.
		 */
		protected DalbeTorCartaoException(
			final Throwable
				ao_th_cause)
			{
			super(ao_th_cause);
			}

		/**
		 * Inicializar uma instância com mensagem e com um {@code throwable} associado a esta.
		 *
		 * @param as_message
		 * 	Mensagem que compõe a informação desta exceção.
		 * 	Valor nulo indica que não há mensagem ou esta é desconhecida.
		 * @param ao_th_cause
		 * 	Exceção de causa que levou a esta ser disparada.
		 * 	Valor nulo indica que não há causa ou esta é desconhecida.
		 */
		public DalbeTorCartaoException(
			final String
				as_message,
			final Throwable
				ao_th_cause)
			{
			super(
				as_message,
				ao_th_cause
				);
			}

		/**
		 * Inicializar uma instância com mensagem e código de erro.
		 *
		 * @param as_message
		 * 	Mensagem que compõe a informação desta exceção.
		 * 	Valor nulo indica que não há mensagem ou esta é desconhecida.
		 * @param an_code
		 * 	Código do erro.
		 */
		protected DalbeTorCartaoException(
			final String
				as_message,
			final int
				an_code)
			{
			super(
				as_message,
				an_code
				);
			}

		}





	/**
	 * Solicitar confirmação positiva de uma transação.
	 */
	public final void ConfirmacaoPositivaPerguntar()
		throws Exception
		{
		int[] ln_minimum_length;
		int[] ln_maximum_length;
		String[] ls_prompt;
		byte[] lh_informacao;

		ln_minimum_length = new int[io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad.length];
		ln_maximum_length = new int[ln_minimum_length.length];
		ls_prompt = new String[ln_minimum_length.length];

		for (int ln_index = 0; ln_index < ln_minimum_length.length; ln_index++)
			{
			ln_minimum_length[ln_index] = io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad[ln_index].in_tamanho_minimo.intValue();
			ln_maximum_length[ln_index] = io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad[ln_index].in_tamanho_maximo.intValue();
			ls_prompt[ln_index] = io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad[ln_index].is_pergunta;
			}

		lh_informacao = null;
		if
			(
				in_transacao_masterkey_dukpt_indice != null &&
				in_transacao_cryptograph_mode != null &&
				(
				in_transacao_cryptograph_mode.intValue() == 2 ||
				in_transacao_cryptograph_mode.intValue() == 3
				) &&
				io_transaction_manager.TransactionGet().ih_dados_criptografia_DUKPT != null
			)
			{
			lh_informacao = io_transaction_manager.TransactionGet().ih_dados_criptografia_DUKPT[in_transacao_masterkey_dukpt_indice.intValue()][in_transacao_cryptograph_mode.intValue() - 2];
			}

		PP_GetPin
			(
			io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(77), false),
			ln_minimum_length,
			ln_maximum_length,
			ls_prompt
			);

		PP_Display("Processando ...");

		for (int ln_index = 0; ln_index < io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad.length; ln_index++)
			{
			io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad[ln_index].ih_resposta =
				ih_transacao_informacao_criptografada;
			}

		io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type = in_transacao_cryptograph_mode;
		io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_index = in_transacao_masterkey_dukpt_indice;

		if
			(
				(
				in_transacao_cryptograph_mode.intValue() == 2 ||
				in_transacao_cryptograph_mode.intValue() == 3
				) &&
				io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_senha_digitada &&
				io_transaction_manager.TransactionGet().ih_senha != null &&
				(
					io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type.intValue() == 2 ||
					io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type.intValue() == 3
				) &&
				lh_informacao != null
			)
			{
			io_transaction_manager.TransactionGet().ih_dados_criptografia_DUKPT[in_transacao_masterkey_dukpt_indice.intValue()][in_transacao_cryptograph_mode.intValue() - 2] =
				(byte[]) VeSUtil.ArrayConcatenate
					(
					lh_informacao,
					ih_transacao_chave_criptografica_identificacao[in_transacao_masterkey_dukpt_indice.intValue()][in_transacao_cryptograph_mode.intValue() - 2]
					);
			}
		else
			{
			io_transaction_manager.TransactionGet().ih_dados_criptografia_DUKPT = ih_transacao_chave_criptografica_identificacao;
			}

		io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type = in_transacao_cryptograph_mode;
		io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_index = in_transacao_masterkey_dukpt_indice;

		if
			(
				(
				in_transacao_cryptograph_mode.intValue() == 2 ||
				in_transacao_cryptograph_mode.intValue() == 3
				) &&
				ih_transacao_informacao_criptografada != null
			)
			{
			io_transaction_manager.TransactionGet().DataEncryptConfirmacaoPositivaSet
				(
				ih_transacao_informacao_criptografada,
				ih_transacao_chave_criptografica_identificacao[in_transacao_masterkey_dukpt_indice.intValue()][in_transacao_cryptograph_mode.intValue() - 2]
				);
			}
		}

	/**
	 * Solicitar confirmação positiva de uma transação.
	 *
	 * @param ao_perguntas
	 * 	Vetor com as informações para gerenciar a confirmação positiva requisitada.
	 * 	Ao final o vetor receberá a confirmação positiva.
	 */

	public final void ConfirmacaoPositivaPerguntar
			(
			DalbeTorConfirmacaoPositiva[] ao_perguntas)
		throws Exception
		{
		io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad = ao_perguntas;
		ConfirmacaoPositivaPerguntar();
		return;
		}

	/**
	 * Solicitar requisição de senha do cliente para utilização do cartão de fidelidade.
	 *
	 * @param ao_perguntas
	 * 	Vetor com as informações para gerenciar a requisição da senha.
	 * 	Ao final o vetor receberá a resposta.
	 */

	public final void FidelidadeSenhaPerguntar
			(
			DalbeTorConfirmacaoPositiva[] ao_perguntas)
		throws Exception
		{
		io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad = ao_perguntas;
		FidelidadeSenhaPerguntar();
		return;
		}

	/**
	 * Solicitar requisição de senha do cliente para utilização do cartão de fidelidade.
	 *
	 */
	public final void FidelidadeSenhaPerguntar()
			throws Exception
			{
			int[] ln_minimum_length;
			int[] ln_maximum_length;
			String[] ls_prompt;

			ln_minimum_length = new int[io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad.length];
			ln_maximum_length = new int[ln_minimum_length.length];
			ls_prompt = new String[ln_minimum_length.length];

			for (int ln_index = 0; ln_index < ln_minimum_length.length; ln_index++)
				{
				ln_minimum_length[ln_index] = io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad[ln_index].in_tamanho_minimo.intValue();
				ln_maximum_length[ln_index] = io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad[ln_index].in_tamanho_maximo.intValue();
				ls_prompt[ln_index] = io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad[ln_index].is_pergunta;
				}

			PP_GetPin(
				"Solicite a digitação da senha no Pin-Pad",
				ln_minimum_length,
				ln_maximum_length,
				ls_prompt,
				"Fidelidade"
				);

			PP_Display("Processando ...");

			for (int ln_index = 0; ln_index < io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad.length; ln_index++)
				{
				io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad[ln_index].ih_resposta =
					ih_transacao_informacao_criptografada;
				}


			}

	@Override
	protected void PP_ChekEvent_BufferDesformatar(byte[] ah_buffer)
			throws VeSPinpadCompartilhadoException {
		super.PP_ChekEvent_BufferDesformatar(ah_buffer);
		
		// Recuperar o número do cartão a partir da trilha 1.
		if(is_cartao_trilha1 != null){
			int indexDelimitador = is_cartao_trilha1.indexOf("^");
			if(indexDelimitador > 0){
				is_cartao_numero = is_cartao_trilha1.substring(1, indexDelimitador);
			}
		}
		
		
	}



	/**
	 * Desmontar e verificar a validade da trilha 1.
	 *
	 * @param ah_cartao_trilha1
	 * 	Trilha 1 lida do cartão magnético ou a simulada.
	 */
	public final void Trilha1Desmontar
			(
			final byte[]
				ah_cartao_trilha1)
			throws DalbeTorCartaoException
		{
		is_cartao_trilha1 = new String(ah_cartao_trilha1);
		Trilha1Desmontar();
		is_cartao_trilha1 = null;
		return;
		}

	/**
	 * Desmontar e verificar a validade da trilha 1.
	 */
	protected void Trilha1Desmontar()
		throws DalbeTorCartaoException
		{
		int ln_tamanho_cartao_numero;
		int ln_posicao;
		String ls_service_code;

		// Trilha 1 curta e sem separador é inválida.
		if ( is_cartao_trilha1.length() < 40 && !(is_cartao_trilha1.indexOf("^")>0) )
			{
			throw new DalbeTorCartaoException(MESSAGE_INVALID_TRAIL.toString());
			}

		// Verificar se existe o número do cartão na trilha 1
		ln_posicao = PosicaoAposNumeroCartaoVerificar(is_cartao_trilha1, is_cartao_numero);
		 
		if ( ln_posicao == -1 )
		{
		   int ln = 0;
		   String ls_cartao_numero_trilha1 = (ln = is_cartao_trilha1.indexOf("^")) == -1? null:is_cartao_trilha1.substring(1, ln);
		   if( ls_cartao_numero_trilha1 == null || ( ls_cartao_numero_trilha1 != null && !ls_cartao_numero_trilha1.equals(is_cartao_numero) ) )
			   throw new DalbeTorCartaoException("ERRO DE LEITURA TARJA", CODE_NUMBER_NOT_FOUND_TRACK1);
		}

		if ( is_cartao_trilha1.charAt(ln_posicao) != '^' )
			{
			throw new DalbeTorCartaoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_INVALID_TRAIL, false), CODE_NO_SEPARATOR );
			}

		ln_posicao++;

		// Verificar se o tamanho do número do cartão é válido.
		ln_tamanho_cartao_numero = is_cartao_numero.length();
		if   (ln_tamanho_cartao_numero < 11 || ln_tamanho_cartao_numero > 19)
			{
			throw new DalbeTorCartaoException (DalbeTorMessageOld.MessageGet(50).toString());
			}

		// Localizar o separador após o nome do portador.
		int ln_posicao_sentinela = is_cartao_trilha1.indexOf('^', ln_posicao);
		if (ln_posicao_sentinela > -1)
			{
			if (in_cartao_tipo == CARTAO_TIPO_MAGNETIC || in_cartao_tipo == CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR
					|| in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS)
			{// Possui o nome do portador.
				is_cartao_nome = is_cartao_trilha1.substring(ln_posicao, ln_posicao_sentinela);
				if (is_cartao_nome == null || is_cartao_nome.length() < 2)
					{// O nome do portador deve ter ao menos 2 caracteres.
					throw new DalbeTorCartaoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(44), false), CODE_PORTABLE_NAME_INVALID);
					}
			}
			ln_posicao = ln_posicao_sentinela + 1;

			// Processar o BIN do cartão.
			BINProcessar();

			id_cartao_validade = VBIDatetime.Datetime(is_cartao_trilha1.substring(ln_posicao, ln_posicao + 4).trim(), "yyMM") ? new VBIDatetime("20" + is_cartao_trilha1.substring(ln_posicao, ln_posicao + 4).trim(), "yyyyMM"): new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
			ln_posicao = ln_posicao + 4;
			ls_service_code = is_cartao_trilha_padrao == "Amex" && is_cartao_trilha1.substring(ln_posicao).trim().length() <= 9 ? "101" : is_cartao_trilha1.substring(ln_posicao, ln_posicao + 3);
			ServiceCodeDesmontar(ls_service_code);

			return;
			} else
			{
			throw new DalbeTorCartaoException(DalbeTorMessageOld.MessageGet(44).toString());
			}
		}

	/**
	 * Desmontar e verificar a validade da trilha 2.
	 *
	 * @param ah_cartao_trilha2
	 * 	Trilha 2 lida do cartão magnético ou a simulada.
	 */
	public final void Trilha2Desmontar
			(
			final byte[]
				ah_cartao_trilha2)
			throws DalbeTorCartaoException
		{
		is_cartao_trilha2 = new String(ah_cartao_trilha2);
		Trilha2Desmontar();
		is_cartao_trilha2 = null;
		return;
		}

	/**
	 * Desmontar e verificar a validade da trilha 2.
	 *
	 */
	protected void Trilha2Desmontar()
		throws DalbeTorCartaoException
		{
		int ln_tamanho_cartao_numero;
		int ln_posicao_separador;
		String ls_service_code;

		// Trilha 2 com mais de 37 caracteres é inválida.
		if (is_cartao_trilha2 != null && is_cartao_trilha2.length() > 37)
			{
			throw new DalbeTorCartaoException (io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_INVALID_TRAIL, false));
			}

		// Processar o BIN do cartão.
		BINProcessar();

		if (is_cartao_trilha2.length() < 25 && is_cartao_trilha_padrao != "Amex")
			{
			if (is_cartao_trilha_padrao == "Extracard")
				{
				is_cartao_numero = is_cartao_trilha2.substring(is_cartao_trilha2.length() -15);
				// Validade padrão a partir da data atual.
				id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
				}
			else

			if (is_cartao_trilha_padrao == "Verdecard" && is_cartao_trilha2.length() == 22)
				{
				is_cartao_numero = is_cartao_trilha2.substring(0,16);
			    id_cartao_validade = new VBIDatetime(is_cartao_trilha2.substring(16,22), "MMyyyy");
				}
			else

			if (is_cartao_trilha_padrao == "Sorocred" && is_cartao_trilha2.length() == 16)
				{
				id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
				}
			else

			if (is_cartao_trilha_padrao == "Goodcard" && is_cartao_trilha2.length() == 18)
				{
				id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
				}
			else

			if (is_cartao_trilha_padrao == "Convcard"	&& (is_cartao_trilha2.length() == 13 || is_cartao_trilha2.length() == 19))
				{
				id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
				if	(is_cartao_trilha2.length() == 19 && is_cartao_trilha2.charAt(6) == '1')
					{
					in_cartao_status_pedir_senha = PIN_COLLECT_MANDATORY;
					}
				}
			else

			if (is_cartao_trilha_padrao == "Simcred")
				{
				id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
				is_cartao_numero = is_cartao_numero.length() > 19 ? is_cartao_numero.substring(0, 16) : is_cartao_numero;
				}
			else

			if ((is_cartao_trilha_padrao == "Valeconcard" || is_cartao_trilha_padrao == "19 Digitos") && is_cartao_trilha2.length() == 19)
				{
				id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
				is_cartao_numero = is_cartao_trilha2;
				}
			else
				{
				if (is_cartao_trilha2.indexOf('=') < 0 && is_cartao_trilha2.length() > 11 && is_cartao_trilha2.length() < 19)
					{
					id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
					}
				else

				if(						is_cartao_trilha2 == null || is_cartao_trilha2.indexOf("=") <= -1
							||	is_cartao_trilha2.substring( is_cartao_trilha2.indexOf("="), is_cartao_trilha2.trim().length() ).length() > 9)
					{
					throw new DalbeTorCartaoException (io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_INVALID_TRAIL, false));
					}
				else
					{
					io_transaction_manager.TransactionGet().TransacaoCartaoGet().ih_cartao_trilha2 = is_cartao_trilha2.trim().getBytes();
				    }
				}
			} // Efetuar processamento normal.
		else
			{
			ln_tamanho_cartao_numero = is_cartao_numero.length();

			// Recuperar a posição do separador após o número do cartão.
			ln_posicao_separador = PosicaoAposNumeroCartaoVerificar(is_cartao_trilha2, is_cartao_numero);
			// This throws a RuntimeException rather than a DalbeTorCartaoException, so callers
			// catching only the card exception do not catch it.
			if(ln_posicao_separador == -1){
				throw new RuntimeException("Número do cartão (" +is_cartao_numero+") não encontrado na trilha 2 ("+is_cartao_trilha2+")");
			}

			if	(is_cartao_trilha_padrao == "Plenocard")
				{
				id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
				is_cartao_numero = is_cartao_numero.length() > 19 ? is_cartao_numero.substring(0, 16) : is_cartao_numero;
				}
			else
				{
				if	(	is_cartao_trilha_padrao == "Valecard" &&
							(is_cartao_trilha2.indexOf("=") > 19 || is_cartao_trilha2.indexOf("d") > 19)
						)
					{
					is_cartao_numero = is_cartao_numero.substring(0,19);
					id_cartao_validade = new VBIDatetime();
					}
				else

				if	(is_cartao_trilha_padrao == "Verdecard" && is_cartao_trilha2.length() == 28)
					{
					is_cartao_numero = is_cartao_numero.substring(0,16);
					id_cartao_validade = new VBIDatetime(is_cartao_trilha2.substring(16,24), "ddMMyyyy");
					}
				else

				if	(is_cartao_trilha_padrao == "Goodcard" && is_cartao_trilha2.length() == 26)
						{
						is_cartao_numero = is_cartao_numero.substring(0,19);
						id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
						}
				else
					{

					// Verificar se o tamanho do número do cartão é válido.
					if (ln_tamanho_cartao_numero < 11 || ln_tamanho_cartao_numero > 19)
						{
						throw new DalbeTorCartaoException (DalbeTorMessageOld.MessageGet(50).toString());
						}

					// Verificar se o cartão possui validade.
					if (is_cartao_trilha2.charAt(ln_posicao_separador) == '=' && !is_cartao_trilha2.contains("=="))
						{
						ln_posicao_separador++;

						id_cartao_validade =
							VBIDatetime.Datetime(is_cartao_trilha2.substring(ln_posicao_separador, ln_posicao_separador +
							4).trim(), "yyMM"
							) ?
							new VBIDatetime
								(
								"20" + is_cartao_trilha2.substring(ln_posicao_separador, ln_posicao_separador + 4).trim(),
								"yyyyMM"
								)
							: new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L))
							;

						ln_posicao_separador = ln_posicao_separador + 4;
						}
					else
						{
						throw new DalbeTorCartaoException (io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_INVALID_TRAIL, false));
						}

					// Service Code.
					ls_service_code = is_cartao_trilha_padrao == "Amex" && is_cartao_trilha2.substring(ln_posicao_separador).trim().length() <= 9? "101": is_cartao_trilha2.substring(ln_posicao_separador, ln_posicao_separador +3);
					ServiceCodeDesmontar(ls_service_code);

					ln_posicao_separador = ln_posicao_separador + 4;
					}
				}
			}

		return;
		}

	/**
	 * Identificar o código do serviço que o cartão exige.
	 *
	 * @param as_service_code
	 * 	Código do serviço lido da trilha.
	 * @return
	 * 	Código do serviço codificado neste.
	 */
	public final VeSInteger ServiceCodeDesmontar
			(
			String as_service_code)
			throws DalbeTorCartaoException, IllegalArgumentException
		{
		assert
				as_service_code != null &&
				as_service_code.length() == 3
				:
				"'as_service_code' deve ser diferente de null e ter tamanho igual a 3."
				;

		as_service_code = as_service_code.trim();
		if	(is_cartao_trilha_padrao == "TecBan" || as_service_code.length() == 0)
			{
			// Padrão TecBan ou código vazio: não há código de serviço.
			in_cartao_service_code = null;
			}
		else
			{
			try
				{
				in_cartao_service_code = new VeSInteger(as_service_code);

				in_cartao_nacionalidade = CartaoNacionalidadeVerificar();

				in_transacao_autorizacao = CartaoAutorizacaoVerificar();
				in_cartao_status_pedir_senha = PinCollectVerify();
				}
			catch (NumberFormatException ex)
				{//Código do serviço não é um inteiro válido.
				throw new DalbeTorCartaoException (new StringBuilder ("CARTAO INVALIDO\n\n").append(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(46), false)).toString()) ;
				}
			}

		return (in_cartao_service_code);
		}

	/**
	 * Este metodo tem como objetivo analisar se o cartao inserido possui
	 * restrições definidas através do serviço do cartão.
	 */
	public final void ServiceCodeValidar( final VeSInteger an_service_code )
		throws DalbeTorCartaoException, IllegalArgumentException
	{
		if( an_service_code != null )
		{
			try
			{
				// identifica o padrão da trilha magnética configurado para a rede
				this.is_cartao_trilha_padrao =
					this.io_transaction_manager.io_datastore.TrilhaMagneticaPadraoGet();

				this.in_cartao_service_code = an_service_code;

				if( this.io_transaction_manager.io_datastore.CartaoServiceCode1Verificar() )
				{
					// nacionalidade do cartao
					this.in_cartao_nacionalidade = this.CartaoNacionalidadeVerificar();

					if (DalbeTorClientUtil.TRANSACAO_REDE_VALECARD.equals( this.io_transaction_manager.io_datastore.RedeNomeCapturar() ) &&
					    this.is_pinpad_fabricante_nome.contains("INGENICO") )
					{
						this.in_cartao_nacionalidade = CARTAO_NACIONALIDADE_INVALIDA;
					}
				}

				if( this.io_transaction_manager.io_datastore.CartaoServiceCode2Verificar() )
				{
					// cartao autorizado ou nao autorizado
					this.in_transacao_autorizacao = this.CartaoAutorizacaoVerificar();
				}

				if( this.io_transaction_manager.io_datastore.CartaoServiceCode3Verificar() )
				{
					// cartao com coleta de senha
					this.in_cartao_status_pedir_senha = this.PinCollectVerify();
				}
				else
				{
					this.in_cartao_status_pedir_senha = PIN_COLLECT_NEVER;
				}

				// cartão magnético com service code inválido: verifica as trilhas Tecban e Amex
				// antes de rejeitar o cartão
				if ( this.in_cartao_tipo != null && CARTAO_TIPO_MAGNETIC.compareTo(this.in_cartao_tipo) == 0 &&
				     this.is_cartao_trilha_padrao == "Visa" &&
				     ((this.in_cartao_nacionalidade.compareTo( CARTAO_NACIONALIDADE_INVALIDA ) == 0 &&
				       this.io_transaction_manager.io_datastore.CartaoServiceCode1Verificar()) ||
					 (this.in_transacao_autorizacao.compareTo( CARTAO_AUTORIZACAO_TIPO_INVALIDO ) == 0 &&
					  this.io_transaction_manager.io_datastore.CartaoServiceCode2Verificar()) ||
					 (this.in_cartao_status_pedir_senha.compareTo( PIN_COLLECT_INVALID ) == 0 &&
					  this.io_transaction_manager.io_datastore.CartaoServiceCode3Verificar() )  )
                )
				{
					String ls_trilha_1_padrao_amex = this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ih_cartao_trilha1 != null ?
													 new String(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ih_cartao_trilha1) : null;

					if( this.is_cartao_trilha2 != null && this.is_cartao_trilha2.startsWith("53") &&
						this.is_cartao_trilha2.indexOf("=") == 19 )
					{
						LOGGER.warn("Trilha padrão Tecban -> Ignorando a exceção CARTAO INVALIDO");
					}
					else if( (this.is_cartao_trilha2 == null || this.is_cartao_trilha2.indexOf("=") <= -1 ||
					          (this.is_cartao_trilha2.substring(this.is_cartao_trilha2.indexOf("="), this.is_cartao_trilha2.trim().length() )).length() > 9 &&
					          this.is_cartao_trilha2.indexOf("376433") == -1 ) &&
					         (ls_trilha_1_padrao_amex == null ||
					          ls_trilha_1_padrao_amex.indexOf("^") <= -1 ||
							  (ls_trilha_1_padrao_amex.substring(ls_trilha_1_padrao_amex.lastIndexOf("^")+5, ls_trilha_1_padrao_amex.trim().length() )).length() > 9 ) )
					{
						throw new DalbeTorCartaoException( "CARTAO INVALIDO\n\n" +
																this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(46),false) );
					}
					else
					{
						if( this.is_cartao_trilha2 != null )
						{
							this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ih_cartao_trilha2 =
								this.is_cartao_trilha2.trim().getBytes();
						}

						LOGGER.warn("Trilha padrão Amex -> Ignorando a exceção CARTAO INVALIDO");

						// reavalia a nacionalidade com um service code padrão
						this.in_cartao_service_code = new VeSInteger( 101L );
						this.in_cartao_nacionalidade = this.CartaoNacionalidadeVerificar();
					}
				}
			}
			catch( final DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ao_ex_configuracao )
			{
				throw new DalbeTorCartaoException( "CARTAO INVALIDO\n\n" +
															  this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet (DalbeTorMessageOld.MessageGet(46),false) );
			}
		}
	}

	protected final void BINProcessar()
		throws DalbeTorCartaoException
	{
		if( this.is_cartao_trilha_padrao == null )
		{
			this.is_cartao_trilha_padrao =
				DalbeTorClientUtil.CartaoTrilhaPadraoVerificar(
					this.io_transaction_manager.io_datastore.TrilhaMagneticaPadraoGet() );

			if ( this.is_cartao_trilha_padrao == "Inv\u00e1lido" )
			{
				throw new DalbeTorCartaoException( DalbeTorMessageOld.MessageGet(51).toString() );
			}
		}
	}

	/**
	 * Metodo tem como principal objetivo identificar se um dado cartão é proveniente da rede
	 * TIBC. Para a validação é verificado se a trilha 1 termina com o código de país 'BRZ'.
	 */
	public final boolean PadraoTIBCVerificar()
	{
		boolean lb_tibc = false;

		if( this.is_cartao_trilha1 != null )
		{
			final int ln_index_begin = this.is_cartao_trilha1.length() - 3;
			lb_tibc = this.is_cartao_trilha1.substring(ln_index_begin).equals("BRZ");
		}

		return (lb_tibc);
	}

	private void PP_GetPin( final String as_screen_message,
	                    final int[] an_collect_minimum_length , final int[] an_collect_maximum_length, final String[] as_collect_prompt ) throws Exception
	{
		this.PP_GetPin( as_screen_message,an_collect_minimum_length,an_collect_maximum_length  ,as_collect_prompt,null);
	}

	private final void PP_GetPin( final String as_screen_message,
	                    final int[] an_collect_minimum_length , final int[] an_collect_maximum_length, final String[] as_collect_prompt, String chaveCriptografiaProduto ) throws Exception
	{
		this.CartaoRedeAdquirenteConfigurar();
        this.GetDukptTest();

		//////////////////////////////////////////////////////////////////////////////////////////////////
		DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_wk = this.io_transaction_manager.io_datastore.CryptographGetNew(0, 0, ib_chave_mapa, this instanceof VSPaguePinpadAbecs, chaveCriptografiaProduto );

		//////////////////////////////////////////////////////////////////////////////////////////////////
		if ( lo_wk == null )
		{
			// sem configuração de criptografia: working key zerada
            this.PP_GetPin(as_screen_message,VeSInteger.ZERO,  VeSInteger.ZERO,  VeSUtil.HexaToByte("0000000000000000"), an_collect_minimum_length, an_collect_maximum_length, as_collect_prompt);
		}
		else
		{
			if ( DalbeTorClientUtil.TRANSACAO_REDE_GETNET.equals(this.io_transaction_manager.io_datastore.RedeNomeCapturar()) &&
				 lo_wk.in_criptografia_tipo.intValue() == 0 )
			{
				if (!CriptografiaContingenciaUsar())
					throw new DalbeTorCartaoException("42 - Masterkey não presente");
			}

			/////////////////////////////////////////////////////////////
				this.PP_GetPin(as_screen_message,
						lo_wk.in_criptografia_tipo, lo_wk.in_master_key_index,
						(lo_wk.in_criptografia_tipo.intValue() == 3 || lo_wk.in_criptografia_tipo.intValue() == 2) ? null :
										(lo_wk.is_working_key == null && lo_wk.in_master_key_index.compareTo(13L) == 0 ? (lo_wk.in_criptografia_tipo.intValue() == 1 ? this.io_transaction_manager.io_client.getPinWorkingkey() : this.io_transaction_manager.io_client.getPinDesWorkingKey()) :  VeSUtil.HexaToByte(lo_wk.is_working_key)),
						an_collect_minimum_length, an_collect_maximum_length, as_collect_prompt);
			/////////////////////////////////////////////////////////////
		}

		this.io_pinpad_statistical_section.in_quantidade_senha_correta_cartao_magnetico++;
	}

	private final void CartaoRedeAdquirenteConfigurar()
		throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException
	{
		this.in_cartao_rede_adquirente =
			((this.in_cartao_rede_adquirente != null) ?
				(new VeSInteger(this.io_transaction_manager.io_datastore.PPCartaoRedeAdquirenteDefinir(this.in_cartao_rede_adquirente.intValue()))) :
				(null));
	}

	@Override
	public void PP_GetPin( final String as_screen_message,
	                    final VeSInteger an_cryptograph_mode, final VeSInteger an_masterkey_dukpt_indice, final byte[] ah_workingkey,
	                    final int[] an_collect_minimum_length , final int[] an_collect_maximum_length, final String[] as_collect_prompt ) throws VeSPinpadCompartilhadoException,Exception
	{
		try
		{
			super.PP_GetPin( as_screen_message, an_cryptograph_mode, an_masterkey_dukpt_indice,
			                 ah_workingkey, an_collect_minimum_length , an_collect_maximum_length, as_collect_prompt );
		}
		catch( final VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw this.ExceptionDefaultGet( ao_ex_pinpad );
		}
	}

	public final void PP_GoOnChip()  throws Exception
	{
		final DalbeTorTransacao lo_transacao = this.io_transaction_manager.TransactionGet();
			DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_wk;


		this.GetDukptTest();
		lo_wk = null;

		//////////////////////////////////////////////////////////////////////////////////////////////////
		int ln_rede_index = 0;

			lo_wk = this.io_transaction_manager.io_datastore.CryptographGetNew(ln_rede_index, 0, ib_chave_mapa, this instanceof VSPaguePinpadAbecs);

		if ( lo_wk == null )
		{
			this.PP_GoOnChip( this.io_transaction_manager.TransactionGet().ValorTotalGet()  ,
							  lo_transacao.in_valor_saque,
							  this.io_transaction_manager.io_datastore.CartaoConstaListaNegraVerificar(),
							  this.io_transaction_manager.io_datastore.TransacaoOfflinePermitidaVerificar(),
							  this.io_transaction_manager.io_datastore.TransacaoChipObrigatorioColetarSenha(),
							  VeSInteger.ZERO, VeSInteger.ZERO, VeSUtil.HexaToByte("0000000000000000"),
							  this.io_transaction_manager.io_datastore.PPGerenciamentoRiscoEMVFazer(ln_rede_index, this.in_cartao_registro_indice.intValue() ),
							this.io_transaction_manager.io_datastore.TerminalFloorLimitGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()),
							this.io_transaction_manager.io_datastore.TargetPercentageForBiasedRandomGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()),
							this.io_transaction_manager.io_datastore.ThresholdValueForBiasedRandomSelectGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()),
							this.io_transaction_manager.io_datastore.TargetPercentageMaximumForBiasedRandomGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()),
							this.io_transaction_manager.io_datastore.TransacaoDadosEspecificosRedeAdquirenteGoOnChipGet(ln_rede_index, this.in_cartao_registro_indice.intValue()),
							this.io_transaction_manager.io_datastore.TransacaoTagMandatoriaGet(ln_rede_index, this.in_cartao_registro_indice.intValue()),
							this.io_transaction_manager.io_datastore.TransacaoTagOpcionalGet(ln_rede_index, this.in_cartao_registro_indice.intValue()) );
		}
		else
		{
			if ( DalbeTorClientUtil.TRANSACAO_REDE_GETNET.equals(this.io_transaction_manager.io_datastore.RedeNomeCapturar()) &&
				 lo_wk.in_criptografia_tipo.intValue() == 0)
			{
				if (!CriptografiaContingenciaUsar())
			    	throw new DalbeTorCartaoException("42 - Masterkey não presente");
			}

			// em transações contactless usa o floor limit e as tags específicas de contactless
			this.PP_GoOnChip( this.io_transaction_manager.TransactionGet().ValorTotalGet()  ,
                      lo_transacao.in_valor_saque,
                      this.io_transaction_manager.io_datastore.CartaoConstaListaNegraVerificar(),
                      this.io_transaction_manager.io_datastore.TransacaoOfflinePermitidaVerificar(),
                      this.io_transaction_manager.io_datastore.TransacaoChipObrigatorioColetarSenha(),
                     	lo_wk.in_criptografia_tipo , lo_wk.in_master_key_index,
                     	(lo_wk.in_criptografia_tipo.intValue() == 3 || lo_wk.in_criptografia_tipo.intValue() == 2) ? null : (lo_wk.is_working_key == null && lo_wk.in_master_key_index.compareTo(13L) == 0 ? (lo_wk.in_criptografia_tipo.intValue() == 1 ? this.io_transaction_manager.io_client.getPinWorkingkey() : this.io_transaction_manager.io_client.getPinDesWorkingKey()) :  VeSUtil.HexaToByte(lo_wk.is_working_key)),
                      this.io_transaction_manager.DatastoreGet().PPGerenciamentoRiscoEMVFazer(ln_rede_index, this.in_cartao_registro_indice.intValue() ),
					"Contactless".equalsIgnoreCase(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada) ? this.io_transaction_manager.DatastoreGet().ContactlessTerminalFloorLimitGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()) : this.io_transaction_manager.DatastoreGet().TerminalFloorLimitGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()),
					this.io_transaction_manager.DatastoreGet().TargetPercentageForBiasedRandomGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()),
					this.io_transaction_manager.DatastoreGet().ThresholdValueForBiasedRandomSelectGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()),
					this.io_transaction_manager.DatastoreGet().TargetPercentageMaximumForBiasedRandomGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()),
					this.io_transaction_manager.DatastoreGet().TransacaoDadosEspecificosRedeAdquirenteGoOnChipGet(ln_rede_index, this.in_cartao_registro_indice.intValue()),
					(("Contactless".equalsIgnoreCase(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada)) && this.io_transaction_manager.DatastoreGet().TransacaoTagsMandatoriasContactlessHabilitado(ln_rede_index)? this.io_transaction_manager.DatastoreGet().TransacaoContactlessTagMandatoriaGet(ln_rede_index, this.in_cartao_registro_indice.intValue()) : this.io_transaction_manager.DatastoreGet().TransacaoTagMandatoriaGet(ln_rede_index, this.in_cartao_registro_indice.intValue())),
					(("Contactless".equalsIgnoreCase(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada)) && this.io_transaction_manager.DatastoreGet().TransacaoTagsOptionalContactlessHabilitado(ln_rede_index)? this.io_transaction_manager.DatastoreGet().TransacaoTagOpcionalContactlessGet(ln_rede_index, this.in_cartao_registro_indice.intValue()) : this.io_transaction_manager.DatastoreGet().TransacaoTagOpcionalGet(ln_rede_index, this.in_cartao_registro_indice.intValue())) );

		}
	}

	@Override
	public final void PP_GoOnChip(
			VeSDecimal an_transacao_valor,
			VeSDecimal an_transacao_valor_saque,
			boolean ab_cartao_lista_negra,
			boolean ab_transacao_offline_permitida,
			boolean ab_senha_verificar_obrigatorio,
			VeSInteger an_cryptograph_mode,
			VeSInteger an_masterkey_dukpt_indice,
			byte[] ah_workingkey,
			boolean ab_risk_manage,
			VeSDecimal an_terminal_floor_limit,
			VeSInteger an_target_percentage,
			VeSDecimal an_threshold_value,
			VeSInteger an_target_percentage_maximum,
			String as_rede_adquirente_informacao,
			byte[] ah_transacao_tag_mandatory,
			byte[] ah_transacao_tag_optional)
		throws Exception {
		CartaoRedeAdquirenteConfigurar();

		final DalbeTorTransacao
			lo_transacao = this.io_transaction_manager.TransactionGet();
		final DalbeTorTransacao.TransacaoCartao
			lo_transacao_cartao = lo_transacao.TransacaoCartaoGet();

		VeSInteger
			ln_visor_coluna = DalbeTorPinpad.this.Visor_Colunas.intValue() > 16
				? new VeSInteger(16L)
				: DalbeTorPinpad.this.Visor_Colunas;
		try {
			if (this.io_transaction_manager.io_datastore
				.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_EDENRED)) {
				Hashtable<String, String>
					lht_Tags = new Hashtable<String, String>();
				if (this.io_transaction_manager.TransactionGet().io_transacao_ticket_car != null
					&& this.io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_CDOL1 != null) {
					String
						ls_dados = DataGenerateAC(
							DalbeTorClientUtil.EMVTagsListDesformatar(VeSUtil.HexaToByte(this
								.io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_CDOL1)),
							lht_Tags);
					// Up to three offline PIN verification attempts on the chip
					int
						ln_contador_senha = 0;
					while (ln_contador_senha < 3) {
						String
							ls_dados_especificos =
								(this.io_transaction_manager.io_datastore.TransacaoGet()
									.ValorTotalGet().compareTo(VeSDecimal.ZERO) > 0
										? ((this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet()
											.format("#,###,###,##0.00").length()
												> ln_visor_coluna.intValue() - 6)
											? VeSString.Align(
												this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet()
													.format("#,###,###,##0.00"),
												ln_visor_coluna.intValue(),
												2)
											: "VALOR "
												+ VeSString.Align(
													this.io_transaction_manager.io_datastore.TransacaoGet()
														.ValorTotalGet().format("#,###,###,##0.00"),
													ln_visor_coluna.intValue()
														- 6,
													2))
										: "")
								+ "SENHA";
						this.PP_ChipPinVerify("0", "1", VeSString.Align(ls_dados_especificos, 32, 1));
						if (this.is_chip_comando_codigo_sw1sw2.equals("9000")) {
							this.ib_transacao_senha_offline_verificada = true;
							break;
						} else if (this.is_chip_comando_codigo_sw1sw2.contains("63C")) {
							if (this.is_chip_comando_codigo_sw1sw2.charAt(3) == '0') {
								break;
							} else {
								this.PP_Display("Senha Invalida");
								VBIWindowMessage.Show(
									null,
									"Senha inválida, restam " + this.is_chip_comando_codigo_sw1sw2.charAt(3)
										+ " apresentações.",
									3,
									new Object[] { VBIWindowMessage.OK_OPTION },
									null,
									VBIWindowMessage.OK_OPTION,
									new VeSInteger(5L));
							}
						}
						++ln_contador_senha;
					}
					this.PP_ChipGeneratAC("80", ls_dados);

					if (this.ih_chip_comando_resposta != null
						&& this.is_chip_comando_codigo_sw1sw2.equals("9000")) {
						Hashtable<String, String>
							lht_tags = DalbeTorClientUtil
								.EMVTagsDesformatar(VeSUtil.HexaToByte(this.ih_chip_comando_resposta));
						if (lht_tags.containsKey("80") || lht_tags.containsKey("77")) {
							String
								ls_GenerateAC = lht_tags.containsKey("80") ? lht_tags.get("80") : lht_tags.get("77");
							lht_Tags.put("9F27", ls_GenerateAC.substring(0, 2));
							lht_Tags.put("9F36", ls_GenerateAC.substring(2, 6));
							lht_Tags.put("9F26", ls_GenerateAC.substring(6, 22));
							lht_Tags.put("9F10", ls_GenerateAC.substring(22, 32));
						}
					}

					if (lht_Tags.containsKey("9F27")) {
						this.in_transacao_resposta_goonchip = lht_Tags.get("9F27").equals("40")
							|| lht_Tags.get("9F27").equals("80")
								? (byte) 2
								: (byte) 1;
					}
					this.ih_transacao_tag_mandatory_optional =
						VeSUtil.HexaToByte(DalbeTorClientUtil.EMVTagsMontar(
							lht_Tags,
							DalbeTorClientUtil
								.EMVTagsListGet(VeSUtil.ByteToHexa(ah_transacao_tag_mandatory))).getBytes());
				}
			} else {
				super.PP_GoOnChip(
					an_transacao_valor,
					an_transacao_valor_saque,
					ab_cartao_lista_negra,
					ab_transacao_offline_permitida,
					ab_senha_verificar_obrigatorio,
					an_cryptograph_mode,
					an_masterkey_dukpt_indice,
					ah_workingkey,
					ab_risk_manage,
					an_terminal_floor_limit,
					an_target_percentage,
					an_threshold_value,
					an_target_percentage_maximum,
					as_rede_adquirente_informacao,
					ah_transacao_tag_mandatory,
					ah_transacao_tag_optional);
			}
			switch(this.in_transacao_resposta_goonchip){
			case 0:
				if(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(this.io_transaction_manager.TransactionGet().is_tipo)
						|| DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO.equals(this.io_transaction_manager.TransactionGet().is_tipo)){
					lo_transacao_cartao.ib_status_off_line = null;
				} else {
					lo_transacao_cartao.ib_status_off_line = true;
					lo_transacao.is_resposta = "Y1";
				}
				break;
			case 1:
				lo_transacao_cartao.ib_status_off_line = false;
				lo_transacao.is_resposta = "Z1";
				if(lo_transacao.is_resposta_video != null){
					throw new VeSPinpadCompartilhadoException(lo_transacao.is_resposta_video);
				} else {
					throw new VeSPinpadCompartilhadoException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(72), false));
				}
			case 2:
				lo_transacao_cartao.ib_status_off_line = null;
			}
			lo_transacao_cartao.ib_comprovante_cvm_assinar =
				lo_transacao_cartao.ib_comprovante_assinar = this.ib_transacao_comprovante_assinar;
		} catch (VeSPinpadCompartilhadoNoCardException ex) {
			this.ib_remove_card_request = false;
			throw this.ExceptionDefaultGet(ex);
		} catch (VeSPinpadCompartilhadoException ex) {
			throw this.ExceptionDefaultGet(ex);
		} finally {
			this.io_pinpad_statistical_section.in_quantidade_senha_offline_incorreta_cartao_chip +=
				this.in_transacao_senha_invalida_digitada;
			if (this.ib_transacao_senha_invalida_bloqueada) {
				this.io_pinpad_statistical_section.in_quantidade_cartao_chip_bloqueado++;
				this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_senha_offline_bloqueada =
					this.ib_transacao_senha_invalida_bloqueada;
			}
			if (this.ib_transacao_senha_online_verificar) {
				this.io_transaction_manager.TransactionGet().ih_senha = this.ih_transacao_informacao_criptografada;
				lo_transacao_cartao.ib_senha_digitada = Boolean.TRUE;
				this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type =
					this.in_transacao_cryptograph_mode;
				this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_index =
					this.in_transacao_masterkey_dukpt_indice;
				this.io_pinpad_statistical_section.in_quantidade_senha_online_correta_cartao_chip++;
			} else if (this.ib_transacao_senha_offline_verificada) {
				this.io_transaction_manager.TransactionGet().ih_senha = this.ih_transacao_informacao_criptografada;
				lo_transacao_cartao.ib_senha_digitada = Boolean.TRUE;
				this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type =
					this.in_transacao_cryptograph_mode;
				this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_index =
					this.in_transacao_masterkey_dukpt_indice;
				this.io_pinpad_statistical_section.in_quantidade_senha_offline_correta_cartao_chip++;
			} else {
				this.io_transaction_manager.TransactionGet().ih_senha = null;
				lo_transacao_cartao.ib_senha_digitada = Boolean.FALSE;
				this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type =
					this.in_transacao_cryptograph_mode;
				this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_index =
					this.in_transacao_masterkey_dukpt_indice;
			}
			lo_transacao_cartao.setVerificacaoEfetuadaDispositivoMovel(this.ib_transacao_senha_dispositivo_movel_verificada);
			lo_transacao_cartao.ib_comprovante_cvm_assinar =
				lo_transacao_cartao.ib_comprovante_assinar = this.ib_transacao_comprovante_assinar;
			lo_transacao.ih_bit55 =
				this.ih_transacao_tag_mandatory_goonchip =
					this.ih_transacao_tag_mandatory_optional;
			if (lo_transacao.ih_bit55 != null) {
				Hashtable<String, String>
					lo_hst_tags =
						DalbeTorClientUtil.EMVTagsDesformatar(lo_transacao.ih_bit55);
				lo_transacao_cartao.in_pan_sequence_number =
					lo_hst_tags.get("5F34") != null
						&& !lo_hst_tags.get("5F34").trim().isEmpty()
					? new VeSInteger(lo_hst_tags.get("5F34").trim())
					: lo_transacao_cartao.in_pan_sequence_number;
				lo_transacao_cartao.is_criptograma = lo_hst_tags.get("9F26") != null
					? lo_hst_tags.get("9F26").trim()
					: null;
			}
			lo_transacao.ih_dados_criptografia_DUKPT = (byte[][][]) VeSUtil.ByteToObject(VeSUtil
				.ObjectToByte(this.ih_transacao_chave_criptografica_identificacao));
			if ((this.in_transacao_cryptograph_mode.intValue() == 2
				|| this.in_transacao_cryptograph_mode.intValue() == 3)
				&& this.ih_transacao_informacao_criptografada != null) {
				this.io_transaction_manager.TransactionGet().DataEncryptSenhaSet(
					4,
					this.ih_transacao_informacao_criptografada,
					this.ih_transacao_chave_criptografica_identificacao[this.in_transacao_masterkey_dukpt_indice.intValue()][this.in_transacao_cryptograph_mode.intValue()
						- 2]);
			}
			CardQualifiersSet();
			if(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(lo_transacao.is_tipo)){
				lo_transacao_cartao.ib_status_off_line = null;
			}
		}
	}

	/**
	 * Builds the CDOL1 data for GENERATE AC, storing each tag's value in aht_tags.
	 */
	private String DataGenerateAC(String[][] as_tagList, Hashtable<String, String> aht_tags) {
		String
			ls_tag = "",
			ls_dados = "";
		int
			ln_tag_length = 0;
		for (int ln = 0; ln < as_tagList.length; ++ln) {
			ls_tag = as_tagList[ln][0];
			ln_tag_length = Integer.parseInt(as_tagList[ln][1], 16) * 2;
			if (ls_tag.equals("95")) {
				aht_tags.put(ls_tag, VeSString.Align("0080004000", ln_tag_length, 2, "0"));
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("81")) {
				aht_tags.put(ls_tag, VeSString.Align(Long.toHexString(
					this.io_transaction_manager.TransactionGet().ValorTotalGet().multiply(100L).longValue()).toUpperCase(),
					ln_tag_length,
					2,
					"0"));
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("9A")) {
				aht_tags.put(ls_tag, new VBIDatetime().toString("yyMMdd"));
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("9F21")) {
				aht_tags.put(ls_tag, new VBIDatetime().toString("HHmmss"));
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("5F2A")) {
				aht_tags.put(ls_tag, VeSNumber.format(
					this.io_transaction_manager.io_datastore.EstabelecimentoMoedaCodigoGet(),
					"0000"));
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("5F36")) {
				aht_tags.put(ls_tag, "02");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("9F16")) {
				aht_tags.put(ls_tag,
					this.io_transaction_manager.io_datastore.EstabelecimentoLojaCodigoGet() != null
						? VeSString.Align(
							VeSUtil.ByteToHexa(this.io_transaction_manager.io_datastore.EstabelecimentoLojaCodigoGet()
								.getBytes()),
							ln_tag_length,
							2,
							"0")
						: "303030303030303030303030303030");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("9F1C")) {
				aht_tags.put(ls_tag,
					this.io_transaction_manager.io_datastore.TerminalIdentificacaoGet() != null
						? VeSString.Align(
							VeSUtil.ByteToHexa(this.io_transaction_manager.io_datastore.TerminalIdentificacaoGet()
								.getBytes()),
							ln_tag_length,
							2,
							"0")
						: "3030303030303030");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("9F41")) {
				aht_tags.put(ls_tag, VeSString.Align(VeSNumber.format(this.io_transaction_manager.TransactionGet().in_sequencial_client, "000000")
					, 6
					, 2
					, "0"));
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("9F01")) {
				aht_tags.put(ls_tag,
					this.io_transaction_manager.io_datastore.RedeCodigoIdentificacaoGet() != null
						? VeSString.Align(
							this.io_transaction_manager.io_datastore.RedeCodigoIdentificacaoGet(),
							ln_tag_length,
							2,
							"0")
						: "000000000000");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF7A")) {
				aht_tags.put(ls_tag,
					this.io_transaction_manager.TransactionGet().CodigoServico() != null
						? "01"
						: "00");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF7B")) {
				aht_tags.put(ls_tag,
					this.io_transaction_manager.TransactionGet().MercadoriaConsumida().length < 2
						? VeSNumber.format(this.io_transaction_manager.TransactionGet().MercadoriaConsumida().length == 1
							&& this.io_transaction_manager.TransactionGet().MercadoriaConsumida()[0] != null
								? this.io_transaction_manager.TransactionGet().MercadoriaConsumida()[0]
								: VeSInteger.ZERO,
							"000000")
						: "999999");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF7C")) {
				aht_tags.put(ls_tag,
					this.io_transaction_manager.TransactionGet().QuantidadeMercadoria().compareTo(VeSDecimal.ONE) == 1
						? VeSNumber.format(this.io_transaction_manager.TransactionGet().QuantidadeMercadoria().multiply(100L),
							"00000000")
						: "00000000");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF68")) {
				aht_tags.put(ls_tag,
					this.io_transaction_manager.TransactionGet().HodometroHorimetro() != null
						? VeSNumber.format(this.io_transaction_manager.TransactionGet().HodometroHorimetro(),
							"0000000000")
						: "0000000000");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF79")) {
				aht_tags.put(ls_tag,
					this.io_transaction_manager.TransactionGet().CodigoMotorista() != null
						? VeSString.Align(
							this.io_transaction_manager.TransactionGet().CodigoMotorista(),
							ln_tag_length,
							2,
							"0")
						: "000000000000");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("9F45")) {
				aht_tags.put(ls_tag, "0000");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF71")) {
				aht_tags.put(ls_tag, "0000000000");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF78")) {
				aht_tags.put(ls_tag,
					this.io_transaction_manager.TransactionGet().CodigoIdentificacaoVeiculo() != null
						? VeSString.Align(
							this.io_transaction_manager.TransactionGet().CodigoIdentificacaoVeiculo(),
							ln_tag_length,
							2,
							"0")
						: "000000000000");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF72")) {
				aht_tags.put(ls_tag,
					this.io_transaction_manager.TransactionGet().CodigoRamoAtividade() != null
						? VeSString.Align(
							this.io_transaction_manager.TransactionGet().CodigoRamoAtividade(),
							ln_tag_length,
							2,
							"0")
						: "0000");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF4E")) {
				aht_tags.put(ls_tag, VeSString.Align(Long.toHexString(
					this.io_transaction_manager.TransactionGet().ValorTotalGet().multiply(100L).longValue()).toUpperCase(),
					ln_tag_length,
					2,
					"0"));
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("8A")) {
				aht_tags.put(ls_tag, VeSString.Align(VeSUtil.ByteToHexa(this.io_transaction_manager.TransactionGet().is_resposta.getBytes()),
					ln_tag_length,
					2,
					"0"));
				ls_dados += aht_tags.get(ls_tag);
			} else {
				LOGGER.error("Tag não encontrada: " + ls_tag);
			}
		}
		return ls_dados;
	}	

	/*** MÉTODOS ***/
	/**
	 * Coleta os dados do portador (senha)
	 * 
	 * @return String com os dados coletados
	 * @throws VeSPinpadCompartilhadoException
	 *             Erro ao comunicar com o pinpad
	 * @throws Exception
	 *             Erro no aplicativo
	 */
	private final String DadoPortadorColetar() throws VeSPinpadCompartilhadoException, Exception {
		/* Declaração de variáveis */
		VeSInteger ln_visor_coluna;	// Número de colunas que suporta o display
		String ls_dados_especificos;	// Dados específicos podem conter o valor da transação.

		/* Definição de variáveis */
		ln_visor_coluna = this.Visor_Colunas.intValue() > 16 ? new VeSInteger(16L) : this.Visor_Colunas;

		/* Utiliza um número de cartão aleatório para embaralhar a senha */
		final String ls_backup_card = this.is_cartao_numero; 
		this.is_cartao_numero = Arrays.toString(VeSUtil.Random(0, 20)).replaceAll("[^0-9]", "").substring(0, 16);

		/* Dados específicos */
		ls_dados_especificos = 
			(this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet().compareTo(VeSDecimal.ZERO) > 0 ?
				(this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet().format("#,###,###,##0.00").length() > ln_visor_coluna.intValue() - 6 ?
					VeSString.Align(this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet().format("#,###,###,##0.00"), ln_visor_coluna.intValue(), 2) : 
					"VALOR " + VeSString.Align(this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet().format("#,###,###,##0.00"), ln_visor_coluna.intValue() - 6, 2))
				: "")
			+ "SENHA";

		/* Execução do procedimento de coletar senha */
		this.PP_GetPin(
			this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(76), true),
			VeSInteger.ONE, 
			new VeSInteger(13L),
			this.io_transaction_manager.io_client.getWorkingkeyCrypt(), 
			new int[] {4},
			new int[] {12},
			new String[] {ls_dados_especificos}
		);
		this.PP_Display("Processando ...");
		
		/* Descriptografia da senha */
		String ls_return = "";
		
		int ln_1 = this.is_cartao_numero.length();
		String ls_card = this.is_cartao_numero.substring(0, --ln_1);
		if (ln_1 > 12)
			ls_card = ls_card.substring(ln_1 - 12);
		byte[] lh_card_number = VeSUtil.HexaToByte(("0000000000000000" + ls_card).substring(ls_card.length()));
		
		this.is_cartao_numero = ls_backup_card;
		
		try {
			/* Descriptografia */
			byte[] lh_buffer = VBISecurity.TripleDESDecrypt(this.io_transaction_manager.io_client.getWorkingKey(), ih_transacao_informacao_criptografada);

			/* Remove a combinação com o número do cartão */
			for (ln_1 = lh_buffer.length - 1; ln_1 >= 0; --ln_1)
				lh_buffer[ln_1] ^= lh_card_number[ln_1];
			ls_return = VeSUtil.ByteToHexa(lh_buffer);
			ls_return = ls_return.substring(2, Integer.parseInt(ls_return.substring(0, 2), 16) + 2);
			
			/* Finaliza rotina */
			this.ih_transacao_informacao_criptografada = null;
		}
		catch (Exception ex) {
			this.LOGGER.error("erro ao coletar dados", ex);
		}
		return ls_return;
	}

	/**
	 * Executa a lista de "issuer scripts".
	 * 
	 * @param as_scripts
	 *            Lista de "issuer scripts".
	 * @throws VeSPinpadCompartilhadoException
	 *             Erro ao comunicar com o pinpad.
	 * @throws Exception
	 *             Erro no aplicativo.
	 */
	private final void IssuerScriptExecutar(final String as_scripts) throws VeSPinpadCompartilhadoException, Exception {
		/* Declaração de variáveis */
		int ln_posicao;					// Posição do ponteiro que faz a leitura do script.
		int ln_tamanho_tag86;			// Tamanho da tag 86.
		int ln_contador_script;			// Contador de scripts.
		String ls_scrit;				// Representa os scripts.
		String ls_tag9F18;				// Representa a tag 9F18.
		String ls_tag86;				// Representa a tag 86.
		String ls_issuer_script_result;	// Resultado do issuer script.

		/* Definição das variáveis */
		ln_posicao = 0;					
		ln_contador_script = 0;			
		ls_scrit = as_scripts;			
		ls_tag9F18 = "";				
		ls_tag86 = "";					
		ls_issuer_script_result = "";	

		/* Execução */
		while (ln_posicao < ls_scrit.length())
			if ("9F18".equals(ls_scrit.substring(ln_posicao, ln_posicao + 4))) {
				ln_posicao += 6;
				ls_tag9F18 = ls_scrit.substring(ln_posicao, ln_posicao + 8);
				ln_posicao += 8;
			}
			else
			if ("86".equals(ls_scrit.substring(ln_posicao, ln_posicao + 2))) {
				ln_posicao += 2;
				ln_tamanho_tag86 = Integer.parseInt(ls_scrit.substring(ln_posicao, ln_posicao + 2), 16);
				ln_posicao += 2;
				ls_tag86 = ls_scrit.substring(ln_posicao, ln_posicao + ln_tamanho_tag86 * 2);
				ln_posicao += ln_tamanho_tag86 * 2;
				this.PP_ChipUpdateAddData(ls_tag86);
				ls_issuer_script_result += VeSNumber.format(io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_codigo_entidade, "000000000000");
				ls_issuer_script_result += is_chip_comando_codigo_sw1sw2 != null ? (is_chip_comando_codigo_sw1sw2.equals("9000") ? "2" : "1") : "0";
				ls_issuer_script_result += Integer.toHexString(++ln_contador_script);
				ls_issuer_script_result += ls_tag9F18;
			}
		if (!ls_issuer_script_result.isEmpty()) {
			ih_transacao_issuer_script_results = VeSUtil.HexaToByte(ls_issuer_script_result);
		}
	}

	/**
	 * Retorna a exceção padrão atendida pela aplicação do ambiente.
	 * 
	 * @param ao_ex_pinpad
	 *            Instância de uma exceção do ambiente.
	 * @return Instância de uma exceção customizada da aplicação.
	 */
	public final VeSPinpadCompartilhadoException ExceptionDefaultGet(
			VeSPinpadCompartilhadoException ao_ex_pinpad) {
		return ExceptionDefaultGet(ao_ex_pinpad, this.io_transaction_manager);
	}

	/**
	 * Retorna a exceção padrão atendida pela aplicação do ambiente.
	 * 
	 * @param ao_ex_pinpad
	 *            Instância de uma exceção do ambiente.
	 * @param ao_transaction_manager
	 * 			  Instância do gerente.
	 * @return Instância de uma exceção customizada da aplicação.
	 */
	private VeSPinpadCompartilhadoException ExceptionDefaultGet(
		final VeSPinpadCompartilhadoException ao_ex_pinpad, 
		final DalbeTorClientTransactionManager ao_transaction_manager) {
		
		/* Declaração de variáveis */
		VeSPinpadCompartilhadoException lex_return;	// Exceção retornada pelo método.
		String ls_cause;								// Representa a causa de uma exceção.
		Throwable lex_cause;							// Representa o objeto de origem da exceção.

		/* Definição de variáveis */
		ls_cause = null;
		lex_return = ao_ex_pinpad;

		/* Identifica a natureza da exceção. */

		/* Deve tratar cada tipo de exceção. */
		if (lex_return instanceof VeSPinpadCompartilhadoCommunicationErrorException) {
			/* Impede que seja forçada a retirada do cartão. */
			ib_remove_card_request = false;

			/* Define uma mensagem amigável para o usuário. */
			ls_cause = ClientMensagem.erroConexaoPinpad.mensagem();
			lex_return = new VeSPinpadCompartilhadoCommunicationErrorException(ls_cause);
		}
		else if (lex_return instanceof VeSPinpadCompartilhadoCommunicationTimeoutException) {
			/* Impede que seja forçada a retirada do cartão. */
			ib_remove_card_request = false;

			/* Define uma mensagem amigável para o usuário. */
			ls_cause = ClientMensagem.erroConexaoPinpad.mensagem();
			lex_return = new VeSPinpadCompartilhadoCommunicationTimeoutException(ls_cause);
		}
		else if (lex_return instanceof VeSPinpadCompartilhadoPortErrorException) {
			/* Impede que seja forçada a retirada do cartão. */
			ib_remove_card_request = false;

			/* Cria instância. */
			lex_cause = (Throwable) lex_return;
			lex_return = new VeSPinpadCompartilhadoPortErrorException(lex_cause);
		}
		else if (lex_return instanceof VeSPinpadCompartilhadoTimeoutException) {
			/* Impede que seja forçada a retirada do cartão. */
			ib_remove_card_request = false;

			/* Cria instância. */
			lex_return = new VeSPinpadCompartilhadoTimeoutException((Exception) lex_return);
		}

		/* Não existe tratamento para os demais objetos. */

		return lex_return;
	}

	/**
	 * Finaliza o processamento do chip conforme a resposta da transação
	 * 
	 * @throws Exception Falha no processamento
	 */
	public final void PP_FinishChip() throws Exception
	{	
		DalbeTorTransacao lo_transacao = null;
		DalbeTorTransacao.TransacaoCartao lo_cartao = null;

		boolean lb_aprovada, lb_excecao, lb_communiction_ok, lb_offline, lb_create_advice;
		String ls_dados;

		lo_transacao = io_transaction_manager.TransactionGet();
		lo_cartao = lo_transacao.TransacaoCartaoGet();

		/*
		 * Resposta da transação sendo positiva
		 */
		lb_aprovada = ((lo_transacao.is_resposta != null) && (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(lo_transacao.is_resposta)));

		/* 
		 * Se há um problema então é uma exceção
		 */
		lb_excecao = (lo_transacao.io_problem != null);
		
		
		/*
		 * Houve comunicação se teve resposta, não foi TO (TIME OUT), não houve problema
		 * e, para Redecard/UseRede, a resposta não contém 73
		 */
		lb_communiction_ok = (lo_transacao.is_resposta != null) && (!"TO".equals(lo_transacao.is_resposta)) && (lo_transacao.io_problem == null) &&
				(!((DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equals(lo_transacao.is_rede)) || (DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equals(lo_transacao.is_rede))) || (!lo_transacao.is_resposta.contains("73")));

		/*
		 * Indica se o cartão possui status off-line
		 */		
		lb_offline = (lo_cartao.ib_status_off_line != null);

		lb_create_advice = false;

		/*
		 * Caso seja Edenred
		 */
		try
		{
			if (io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_EDENRED))
			{	
				if (lo_transacao.ih_bit55 != null)
				{
					Hashtable<String, String> lht_Tags_55 = DalbeTorClientUtil.EMVTagsDesformatar(lo_transacao.ih_bit55);

					if (lht_Tags_55.containsKey("91")) PP_ChipExternalAuthenticate(lht_Tags_55.get("91"));
					if (lht_Tags_55.containsKey("71")) IssuerScriptExecutar(lht_Tags_55.get("71"));

					if (io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_CDOL2 != null)
					{
						/*
						 * Preenchimento tags mandatórias
						 */
						Hashtable<String, String> lht_tags_mandatoria;

						ls_dados = DataGenerateAC(DalbeTorClientUtil.EMVTagsListDesformatar(VeSUtil.HexaToByte(io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_CDOL2)), 
								lht_tags_mandatoria = new Hashtable<String, String>());

						PP_ChipGeneratAC("40", ls_dados);

						if ((ih_chip_comando_resposta != null) && (is_chip_comando_codigo_sw1sw2.equals("9000")))
						{
							/*
							 * Obtém os dados retornados pelo Generate AC
							 */
							Hashtable<String, String> lht_tags = DalbeTorClientUtil.EMVTagsDesformatar(VeSUtil.HexaToByte(ih_chip_comando_resposta));

							if ((lht_tags.containsKey("80")) || (lht_tags.containsKey("77")))
							{
								String ls_GenerateAC = ((lht_tags.containsKey("80")) ? lht_tags.get("80") : lht_tags.get("77"));

								lht_tags_mandatoria.put("9F27", ls_GenerateAC.substring(0, 2));
								lht_tags_mandatoria.put("9F36", ls_GenerateAC.substring(2, 6));
								lht_tags_mandatoria.put("9F26", ls_GenerateAC.substring(6, 22));
								lht_tags_mandatoria.put("9F10", ls_GenerateAC.substring(22, 32));
							}
						}

						if (lht_tags_mandatoria.containsKey("9F27"))
						{
							in_transacao_resposta_finishchip = (((lht_tags_mandatoria.get("9F27").equals("40")) || (lht_tags_mandatoria.get("9F27").equals("80"))) ? ((byte) 0) : ((byte) 1));
						}

						/*
						 * Atualiza resultado do processamento
						 */

						ih_transacao_tag_mandatory_optional = VeSUtil.HexaToByte(DalbeTorClientUtil.EMVTagsMontar(lht_tags_mandatoria,
								DalbeTorClientUtil.EMVTagsListGet(new String(io_transaction_manager.io_datastore.PPFinishTagsGet(lb_communiction_ok, in_cartao_registro_indice.intValue()))))
								.getBytes());
					}

					if(lht_Tags_55.containsKey("72")) IssuerScriptExecutar(lht_Tags_55.get("72"));

				}
			}
			else
			{
				/*
				 * Corrige a resposta de transações não aprovadas com status off-line
				 */
				if ((!lb_aprovada) && (lo_cartao.ib_status_off_line != null))
				{
					lo_transacao.is_resposta = "Z3";
				}

				int ln_rede_index = 0;

				PP_FinishChip(
						/* 1 - tipo do emissor */
						io_transaction_manager.io_datastore.TipoEmissorFullGrade(), 
						/* 2 - flag de comunicação efetiva correta */
						lb_communiction_ok, 
						/* 3 - codigo de resposta ao portador */
						((!lb_communiction_ok) || (lo_cartao.ib_status_off_line != null)) ? "00" : VeSString.Align(lo_transacao.is_resposta,2,2,"0"), 
						/* 4 - alimenta o campo B55 */
						lo_transacao.ih_bit55, 
						/* 5 - tags relevantes da transacao */
						(("Contactless".equalsIgnoreCase(io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada)) && (io_transaction_manager.DatastoreGet().TransacaoTagsMandatoriasContactlessHabilitado(ln_rede_index))) ?
								io_transaction_manager.DatastoreGet().PPFinishContactlessTagsGet(lb_communiction_ok, in_cartao_registro_indice.intValue()) :
									io_transaction_manager.DatastoreGet().PPFinishTagsGet(lb_communiction_ok, in_cartao_registro_indice.intValue()), 
									/* 6 - dados especificos da rede adquirente */ 
									io_transaction_manager.DatastoreGet().TransacaoDadosEspecificosRedeAdquirenteFinishChipGet(in_cartao_rede_adquirente.intValue(), in_cartao_registro_indice.intValue()),
									IssuerScriptNecessidadeVerificar()
						);
			}

			/*
			 * Verifica se o criptograma solicita advice
			 */
			Hashtable<String, String> lo_htb_tags = new Hashtable<String, String>();

			if (ih_transacao_tag_mandatory_optional != null)
			{
				lo_htb_tags = DalbeTorClientUtil.EMVTagsDesformatar(ih_transacao_tag_mandatory_optional);

				if (lo_htb_tags.containsKey("9F27"))
				{
					lb_create_advice = ((VeSUtil.HexaToByte(lo_htb_tags.get("9F27"))[0] & 0x08) == 0x08);
				}
			}

			/*
			 * Verifica o resultado do issuer script quando necessário
			 */
			if ((in_transacao_resposta_finishchip == 0) && 
					(ih_transacao_issuer_script_results != null) && 
					(((DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equals(lo_transacao.is_rede)) && (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR.equals(lo_transacao.is_tipo))) || (((DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(lo_transacao.is_rede)) && ("Atualiza Chip".equals(io_transaction_manager.TransactionGet().is_transacao_produto))))))
			{
				/*
				 * Falha no issuer script torna a transação negada
				 */
				in_transacao_resposta_finishchip = (ih_transacao_issuer_script_results[0] & 0xF0) == 0x20 ? in_transacao_resposta_finishchip : 1;
			}

			/*
			 * Chip aceitou: exceto troca de senha Redecard/UseRede não aprovada,
			 * ou captura de pré-autorização Vero/Banrisul
			 */

			if(((in_transacao_resposta_finishchip == 0) &&
					((!((DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equals(lo_transacao.is_rede)) || (DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equals(lo_transacao.is_rede)))) || (!DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR.equals(lo_transacao.is_tipo)) || (lb_aprovada))) ||
							((DalbeTorClientUtil.TRANSACAO_REDE_VERO.equals(lo_transacao.is_rede) || (DalbeTorClientUtil.TRANSACAO_REDE_BANRISUL.equals(lo_transacao.is_rede))) && (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equals(lo_transacao.is_tipo))))
			{
				if ((DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO.equals(io_transaction_manager.TransactionGet().is_tipo)) && (DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(io_transaction_manager.TransactionGet().is_rede)) && ("Atualiza Chip".equals(io_transaction_manager.TransactionGet().is_transacao_produto)))
				{
					lo_transacao.is_resposta_video = " ATUALIZACAO\nCONCLUIDA COM\n   SUCESSO";
				}

				if ((lb_aprovada) && (!lb_excecao))
				{
					if (((lo_transacao.TransacaoCartaoGet().ib_status_off_line != null) && (lo_transacao.TransacaoCartaoGet().ib_status_off_line)) || (lo_transacao.is_resposta == null))
					{
						lo_transacao.is_resposta = "Y1";
						lo_transacao.is_resposta_mensagem = ((!((DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equals(lo_transacao.is_rede)) || (DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equals(lo_transacao.is_rede)))) ? io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(16), false) : "TRANSACAO APROVADA");
						lo_transacao.is_resposta_video = null;
					}
				}
				else
				{
					lo_transacao.TransacaoCartaoGet().ib_status_off_line = true;

					lo_transacao.is_resposta = "Y3";		
					lo_transacao.is_resposta_mensagem = (!((DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equals(lo_transacao.is_rede)) || (DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equals(lo_transacao.is_rede)))) ? io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(16), false) : "TRANSACAO APROVADA";
					lo_transacao.is_resposta_video = null;
				}
			}
			else
			{
				if (in_transacao_resposta_finishchip == 1)
				{
					if (((io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE)) || (io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD))) && ((lb_aprovada) || ((lo_transacao.is_resposta_original != null) && ("TO".equals(lo_transacao.is_resposta_original) || (lo_transacao.is_resposta_original.contains("73")) || ("EX".equals(lo_transacao.is_resposta_original))))))
					{
						lo_transacao.is_resposta_video = "TRANSAÇÃO NEGADA\n\nLIGUE EMISSOR";
						lo_transacao.is_resposta_video_cliente = "TRANSAÇÃO NEGADA\nLIGUE EMISSOR";
					}
					else
					{
						if ((DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO.equals(io_transaction_manager.TransactionGet().is_tipo)) && (DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(io_transaction_manager.TransactionGet().is_rede)) && ("Atualiza Chip".equals(io_transaction_manager.TransactionGet().is_transacao_produto)))
						{
							lo_transacao.is_resposta_video = " ATUALIZACAO NÃO\n    CONCLUIDA\n TENTE NOVAMENTE";
						}
					}

					if (!((io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE)) || (io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD))) || (!"05".equals(lo_transacao.is_resposta_original)))
					{
						lo_transacao.is_resposta = ((DalbeTorClientUtil.TRANSACAO_REDE_GLOBALPAY.equals(io_transaction_manager.TransactionGet().is_rede)) && (lb_communiction_ok)) ? "" : "Z3";
					}

					PP_Display(DisplayFormatar(((DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equalsIgnoreCase(this.io_transaction_manager.io_datastore.RedeNomeCapturar())) || (DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equalsIgnoreCase(this.io_transaction_manager.io_datastore.RedeNomeCapturar()))) ? ((lo_transacao.is_resposta_video_cliente != null) ? lo_transacao.is_resposta_video_cliente : "") : "TRANSACAO NAO\nACEITA"));

					/*
					 * Transação aprovada pelo servidor e negada pelo chip
					 */
					if (lb_aprovada)
					{						
						/*
						 * Atualiza no servidor transação com código de resposta
						 */
						lo_transacao.in_perna = new VeSInteger(lo_transacao.in_perna.intValue() + 1);

						lo_transacao.ih_bit55 = ih_transacao_tag_mandatory_optional;
						lo_transacao.ih_issuer_script_result = ih_transacao_issuer_script_results;

						io_transaction_manager.ServerTransacaoExecutar(false);
						DalbeTorClientUtil.TransactionDecript(lo_transacao);

						lo_transacao.TransacaoCartaoGet().ib_status_off_line = false;

						lb_offline = ((!lo_transacao.TransacaoCartaoGet().ib_offline_rejeitada_enviar) && (!lb_create_advice));
					}
					else if ((!DalbeTorClientUtil.TRANSACAO_REDE_BANRISUL.equals(lo_transacao.is_rede) && !DalbeTorClientUtil.TRANSACAO_REDE_VERO.equals(lo_transacao.is_rede)) || (!"TO".equals(lo_transacao.is_resposta_original)))
					{
						lo_transacao.TransacaoCartaoGet().ib_status_off_line = ((!lo_transacao.TransacaoCartaoGet().ib_offline_rejeitada_enviar) && (!lb_create_advice) || ((io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE)) || (io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD))) && ("05".equals(lo_transacao.is_resposta_original))) ? null : (Boolean.FALSE);
					}
				}
				else if (in_transacao_resposta_finishchip == 2)
				{
					PP_Display(DisplayFormatar(((DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equalsIgnoreCase(io_transaction_manager.io_datastore.RedeNomeCapturar())) || (DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equalsIgnoreCase(io_transaction_manager.io_datastore.RedeNomeCapturar()))) ? ((lo_transacao.is_resposta_video_cliente != null) ? lo_transacao.is_resposta_video_cliente : "") : "TRANSACAO NAO\nACEITA"));

					if (!lb_communiction_ok)
					{
						lb_offline = (!lo_transacao.TransacaoCartaoGet().ib_offline_rejeitada_enviar) && (!lb_create_advice);

						/*
						 * Caso possua bloqueio offline
						 */
						lo_transacao.TransacaoCartaoGet().ib_status_off_line = ((!lo_transacao.TransacaoCartaoGet().ib_offline_rejeitada_enviar) && (!lb_create_advice)) ? null : (Boolean.FALSE);
						lo_transacao.is_resposta = "Z3";
					}
					else
					{
						if ((!((io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE)) || (io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD)))) || (!"05".equals(lo_transacao.is_resposta_original)))
						{
							/*
							 * Negada pelo chip com comunicação efetiva
							 */
							lo_transacao.in_perna = new VeSInteger(3L);
							lb_offline = (true);
							lo_transacao.is_resposta = "Z3";
						}
					}
				}
			}

			/*
			 * Atualiza as tags novamente
			 */
			lo_transacao.ih_bit55 = ih_transacao_tag_mandatory_optional;
			lo_transacao.ih_issuer_script_result = ih_transacao_issuer_script_results;
		}
		catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex)
		{
			lo_transacao.is_resposta_video = VeSException.MessageGet(ex);

			if (ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoNoCardException)
			{
				ib_remove_card_request = false;
				lo_transacao.is_resposta_mensagem = lo_transacao.is_resposta_video;
				lo_transacao.is_resposta = ((DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equals(lo_transacao.is_rede)) || (DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equals(lo_transacao.is_rede))) ? ((lb_offline) ? "Z1" : "Z3") : "P43";

				if ((DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO.equals(io_transaction_manager.TransactionGet().is_tipo)) && (DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(io_transaction_manager.TransactionGet().is_rede)) && ("Atualiza Chip".equals(io_transaction_manager.TransactionGet().is_transacao_produto)))
				{
					lo_transacao.is_resposta_video = " CARTAO RETIRADO\nATUALIZACAO NÃO\n   CONCLUIDA";
				}
				lo_transacao.is_resposta_video_cliente = null;
			}
			else
			{
				lo_transacao.is_resposta = (lb_offline) ? "Z1" : "Z3";
				ih_transacao_tag_mandatory_goonchip = null;
				PP_Display(DisplayFormatar("TRANSACAO NAO\nACEITA"));
			}

			if (lb_aprovada)
			{	
				/*
				 * Atualiza no servidor a transação
				 */
				lo_transacao.in_perna = new VeSInteger(lo_transacao.in_perna.intValue() + 1);
				io_transaction_manager.ServerTransacaoExecutar(false);
				DalbeTorClientUtil.TransactionDecript(lo_transacao);

				lb_offline = ((!lo_transacao.TransacaoCartaoGet().ib_offline_rejeitada_enviar) && (!lb_create_advice));
			}
			else
			{
				lb_offline = ((!lo_transacao.TransacaoCartaoGet().ib_offline_rejeitada_enviar) && (!lb_create_advice));
			}

			/*
			 * Caso possua bloqueio offline
			 */
			lo_transacao.TransacaoCartaoGet().ib_status_off_line = ((!lo_transacao.TransacaoCartaoGet().ib_offline_rejeitada_enviar) && (!lb_create_advice)) ? null : (Boolean.FALSE);

			/*
			 * Atualiza as tags novamente
			 */
			lo_transacao.ih_bit55 = ih_transacao_tag_mandatory_goonchip;
			lo_transacao.ih_issuer_script_result = ih_transacao_issuer_script_results;
		}

		if (lo_cartao.ib_status_off_line != null)
		{
			if (!lb_offline)
			{
				/*
				 * Reinicia a numeração da transação
				 */
				lo_transacao.in_nsu_original = lo_transacao.in_nsu;

				lo_transacao.in_nsu = null;
				lo_transacao.in_sequencial = null;
				lo_transacao.in_perna = VeSInteger.ONE;
			}
		}
	}

	protected VeSInteger IssuerScriptNecessidadeVerificar() throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException
	{
		return null;
	}

	/**
	 * Retorna a cópia dos seus dados estatísticos
	 * 
	 * @return Dados estatísticos do PINPad
	 */
	public final DalbeTorPinpadStatistical StatisticalDataGet()
	{
		return this.io_pinpad_statistical_total.clone();
	}

	/**
	 * Inicializa dados estatísticos
	 */
	public final void StatisticalDataReset()
	{
		this.io_pinpad_statistical_total = new DalbeTorPinpadStatistical();
		if (this.io_pinpad_statistical_section != null) this.io_pinpad_statistical_section = new DalbeTorPinpadStatistical();
	}

	/**
	 * Retorna a cópia dos dados estatísticos da sessão
	 * 
	 * @return Dados estatísticos da sessão
	 */
	public final DalbeTorPinpadStatistical StatisticalDataSectionGet()
	{
		return (this.io_pinpad_statistical_section != null) ? this.io_pinpad_statistical_section.clone() : null;
	}

	/**
	 * Atualiza dados estatísticos da sessão
	 * 
	 * @param ao_pinpad_statistical_section Dados estatísticos da sessão
	 */
	public final void StatisticalDataSectionSet(DalbeTorPinpadStatistical ao_pinpad_statistical_section)
	{
		this.io_pinpad_statistical_section = ao_pinpad_statistical_section;
	}

	/**
	 * Retorna a cópia dos seus dados estatísticos gerais
	 * 
	 * @return Dados estatísticos gerais do PINPad
	 */
	public final DalbeTorPinpadStatistical StatisticalDataTotalGet()
	{
		return (this.io_pinpad_statistical_total != null) ? this.io_pinpad_statistical_total.clone() : null;
	}

	/**
	 * Atualiza dados estatísticos gerais
	 * 
	 * @param ao_pinpad_statistical_section Dados estatísticos gerais
	 */
	public final void StatisticalDataTotalSet(DalbeTorPinpadStatistical ao_pinpad_statistical_section)
	{
		this.io_pinpad_statistical_total = ao_pinpad_statistical_section;
	}

	/**
	 * Finaliza a conexão de software com o Pinpad. Após desconectar o Pinpad 
	 * a conexão não poderá ser utilizada.
	 * 
	 * @throws Exception Implementação do pinpad
	 */
	@Override
	public final void PP_Close() throws VeSPinpadCompartilhadoException, Exception 
	{
		try
		{
			/*
			 * Ejeta o cartão caso exista
			 */
			PP_RemoveCard();

			/*
			 * Armazena dados estatisticos
			 */
			this.StatisticalDataSectionStore();
		}
		finally
		{
			try
			{
				super.PP_Close();
			}
			catch (VeSPinpadCompartilhadoException loException)
			{
				throw ExceptionDefaultGet(loException);
			}
		}
	}

	/**
	 * Solicita a retirada do cartão pelo operador.
	 * 
	 * @throws Exception Implementação do pinpad
	 */
	public final void PP_RemoveCard() throws VeSPinpadCompartilhadoException, Exception
	{
		this.PP_RemoveCard(null, null);
	}
	
	
	
	@Override
	public final void PP_RemoveCard (String as_video_message, String as_pinpad_message) throws VeSPinpadCompartilhadoException, Exception
	{
		if ( ib_remove_card_request )
		{
			if ( as_video_message == null )
				as_video_message = io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(7), true);
			try
			{
				super.PP_RemoveCard(as_video_message, as_pinpad_message);
			}
			catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
			{
				throw ExceptionDefaultGet(ao_ex_pinpad);
			}
			finally
			{
				ib_remove_card_request = false;
			}
		}
	}
	
	
	
	public final void StatisticalDataSectionStore () throws IllegalStateException
	{
		StatisticalDataSectionStore(new DalbeTorPinpadStatistical());
	}
	
	private final void StatisticalDataSectionStore (DalbeTorPinpadStatistical ao_new_statistical_section) throws IllegalStateException
	{
		if ( io_pinpad_statistical_section != null )
		{
			io_pinpad_statistical_total.add(io_pinpad_statistical_section);
			io_pinpad_statistical_section = ao_new_statistical_section;
		}
		else
			throw new IllegalStateException("Não há seção aberta para o PIN-Pad.");
	}
	
	
	@Override
	public final void PP_Open () throws VeSPinpadCompartilhadoException, Exception
	{
		try
		{
			if ( Connected() == false )
				Connect(null);
			super.PP_Open();
		}
		catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw ExceptionDefaultGet(ao_ex_pinpad);
		}
		
		io_pinpad_statistical_section = new DalbeTorPinpadStatistical();
		
		
		ib_remove_card_request = false;
	}
	
	public final void PP_Open_File () throws VeSPinpadCompartilhadoException, Exception
	{
		try
		{
			ib_ppopen_file = true;

			if ( Connected() == false )
			{
				Connect(null);
			}
			
			// configuração
			super.PP_GetInfo(0);
			
			String ls_filename = GetInfoFileName();
			if ( VBIFile.FileExists(ls_filename) == false )
				super.PP_Open();
			else
			{
				String ls_file = VBIFile.FileToString(ls_filename);
				String[] ls_lines = ls_file.split("\n");
				
				ppGetInfoReadFile(ls_lines);
				
				try
				{
					ib_chave_mapa = (Boolean[][][])VBIFile.FileToObject(MapaChaveFileName());
				}
				catch ( Throwable ex )
				{
					LOGGER.warn("Erro no arquivo de mapa de chave.", ex);
					KeymapLoad();
				}
			}
		}
		catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw ExceptionDefaultGet(ao_ex_pinpad);
		}
		
		io_pinpad_statistical_section = new DalbeTorPinpadStatistical();
		
		
		ib_remove_card_request = false;
	}
	
	private final void ppGetInfoReadFile(String[] linhasArquivo) {
		if ( linhasArquivo != null && linhasArquivo.length > 0 )
		{
			if ( linhasArquivo[0].trim().equals("ABECS") )
				super.ppGetInfoDesmontarAbecs(VeSUtil.HexaToByte(linhasArquivo[1]));
			else
			{
				int indiceEMVRedes=0;
				for (int i = 0; i < linhasArquivo.length; i++) {
					if ( linhasArquivo[i].trim().length() > 0 )
					{
						indiceEMVRedes = i +1;
						super.PP_GetInfo_Rede_Desmontar(indiceEMVRedes, linhasArquivo[i].getBytes());
					}
					else
						break;
				}
			}
		}
	}
	
	private final String GetInfoFileName ()
	{
		return ArchivesClientUtil.getArchive(io_transaction_manager.io_client.getEstabelecimento(), io_transaction_manager.io_client.getLoja(), io_transaction_manager.io_client.getTerminal(), io_transaction_manager.io_client.NomeArquivoCriar()+"_GetInfo_"+is_pinpad_hardware_modelo.trim()+"_"+getNumeroSerieFormatado(is_pinpad_numero_serie.trim()));
	}
	
	private final String MapaChaveFileName ()
	{
		return ArchivesClientUtil.getArchive(io_transaction_manager.io_client.getEstabelecimento(), io_transaction_manager.io_client.getLoja(), io_transaction_manager.io_client.getTerminal(), io_transaction_manager.io_client.NomeArquivoCriar()+"_MapaChave_"+is_pinpad_hardware_modelo.trim()+"_"+getNumeroSerieFormatado(is_pinpad_numero_serie.trim()));
	}
	
	private String getNumeroSerieFormatado(String numeroSerie) {
		if ( numeroSerie.length() <= 20 )
			return numeroSerie;
		return numeroSerie.substring(0,20);
	}
	
	@Override
	protected void ppGetInfoDesmontarAbecs(byte[] receiveBuffer) {
		super.ppGetInfoDesmontarAbecs(receiveBuffer);
		if ( ib_ppopen_file )
			try {
				VBIFile.StringToFile(GetInfoFileName(), "ABECS\n"+VeSUtil.ByteToHexa(receiveBuffer)+"\n", false);
			} catch (VBIFile.VBIFileFileNotFoundException | VBIFile.VBIFileInputOutputException e) {
				throw new RuntimeException(e);
			}
	}
	
	@Override
	protected final void PP_GetInfo_Rede_Desmontar (int an_indice_rede, byte[] ah_receive_buffer)
	{
		super.PP_GetInfo_Rede_Desmontar(an_indice_rede, ah_receive_buffer);
		if ( ib_ppopen_file )
			try
			{
				VBIFile.StringToFile(GetInfoFileName(), new String(ah_receive_buffer)+"\n", true);
			}
			catch ( VBIFile.VBIFileFileNotFoundException | VBIFile.VBIFileInputOutputException ex )
			{
				throw new RuntimeException(ex);
			}
	}
	
	
	
	@Override
	protected void KeymapLoad ()
	{
		if ( is_pinpad_especificacao_versao.charAt(0) == '1' )
			super.KeymapLoad();
		else
			super.KeymapLoadAbecs();
		
		if ( ib_ppopen_file )
			try
			{
				VBIFile.ObjectToFile(MapaChaveFileName(), ib_chave_mapa, false);
			}
			catch ( VBIFile.VBIFileFileNotFoundException | VBIFile.VBIFileInputOutputException ex )
			{
				throw new RuntimeException(ex);
			}
	}
	
	
	
	
	
	public final DalbeTorPinpadMoedeiroExtrato MoedeiroExtratoGet ()
	{
		return null;
	}
	
	@Override
	public final void PP_Display (String as_message) throws VeSPinpadCompartilhadoException
	{
		try
		{
			super.PP_Display(as_message);
		}
		catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw ExceptionDefaultGet(ao_ex_pinpad);
		}
	}
	
	
	@Override
	public void PP_EncryptBuffer_Extends (VeSInteger an_cryptograph_mode, VeSInteger an_masterkey_dukpt_indice, byte[] ah_workingkey, byte[] ah_to_cryptograph, byte[] ah_initial_vector) throws VeSPinpadCompartilhadoException
	{
		try
		{
			super.PP_EncryptBuffer_Extends(an_cryptograph_mode, an_masterkey_dukpt_indice, ah_workingkey, ah_to_cryptograph, ah_initial_vector);
		}
		catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw ExceptionDefaultGet(ao_ex_pinpad);
		}
	}
	
	@Override
	public final String DisplayFormatarEx (String as_pinpad_message, VeSInteger an_visor_linhas, VeSInteger an_visor_colunas)
	{
		VeSInteger ln_visor_linhas = an_visor_linhas;
		VeSInteger ln_visor_colunas = an_visor_colunas;
		if (
				io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal != null &&
				(
						(io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.in_visor_linhas != null && io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.in_visor_linhas.compareTo(ln_visor_linhas.intValue()) > 0) ||
						(io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.in_visor_colunas != null && io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.in_visor_colunas.compareTo(ln_visor_colunas.intValue()) > 0)
				)
		)
		{
			ln_visor_linhas = new VeSInteger(io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.in_visor_linhas.intValue());
			ln_visor_colunas = new VeSInteger(io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.in_visor_colunas.intValue());
		}
		return super.DisplayFormatarEx(as_pinpad_message, ln_visor_linhas, ln_visor_colunas);
	}
	
	
	@Override
	public final void PP_DisplayEx (String as_message) throws VeSPinpadCompartilhadoException
	{
		try
		{
			super.PP_DisplayEx(as_message);
		}
		catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw ExceptionDefaultGet(ao_ex_pinpad);
		}
	}
	
	
	
	
	
	@Override
	public void PP_EncryptBuffer (VeSInteger an_cryptograph_mode, VeSInteger an_masterkey_dukpt_indice, byte[] ah_workingkey, byte[] ah_to_cryptograph) throws VeSPinpadCompartilhadoException
	{
		try
		{
			super.PP_EncryptBuffer(an_cryptograph_mode, an_masterkey_dukpt_indice, ah_workingkey, ah_to_cryptograph);
		}
		catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw ExceptionDefaultGet(ao_ex_pinpad);
		}
	}
	
	
	@Override
	public final void PP_FinishChip (boolean ab_cartao_issuer_emvfullgrade, boolean ab_transacao_rede_comunicacao, String as_transacao_resposta_rede, byte[] ah_transacao_tag_mandatory_optional, byte[] ah_transacao_tag_final, String as_rede_adquirente_informacao, VeSInteger an_comando_timeout) throws VeSPinpadCompartilhadoException, Exception
	{
		try
		{
			super.PP_FinishChip(ab_cartao_issuer_emvfullgrade, ab_transacao_rede_comunicacao, as_transacao_resposta_rede, ah_transacao_tag_mandatory_optional, ah_transacao_tag_final, as_rede_adquirente_informacao, an_comando_timeout);
		}
		catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw ExceptionDefaultGet(ao_ex_pinpad);
		}
	}
	
	
	public void PP_GenericCmd_Execute (int an_rede, String as_comando, byte[] ah_argumento) throws VeSPinpadCompartilhadoException, Exception
	{
		try
		{
			super.PP_GenericCmd(new VeSInteger(an_rede), as_comando, ah_argumento);
		}
		catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw ExceptionDefaultGet(ao_ex_pinpad);
		}
	}
	
	
	
	public void PP_GetCard (boolean ab_permite_contactless) throws VeSPinpadCompartilhadoException, Exception
	{
		if ( ab_permite_contactless == false || io_transaction_manager.io_client.PinpadGet().ib_pinpad_hardware_contactless == false )
		{
			io_transaction_manager.io_client.PinpadGet().in_cartao_contactless_situacao = 9;
			PP_GetCardInternal(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(61), true));
		}
		else
		{
			int ln_tentativas_contactless = 0;
			boolean lb_leitura_ok = false;
			
			do
			{
				try
				{
					PP_GetCardInternal(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(108), true));
					if ( "Contactless".equals(io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada) && io_transaction_manager.TransactionGet().in_valor != null )
					{
						if ( TransacaoSemContatoPermitir(in_cartao_rede_adquirente, in_cartao_registro_indice, io_transaction_manager.io_datastore.TransacaoGet().TransacaoCartaoGet().is_aid) )
						{
							VeSDecimal ln_valor = io_transaction_manager.TransactionGet().in_valor;
							LimiteSuperiorSemContatoConsistir(io_transaction_manager.TransactionGet().in_valor, in_cartao_rede_adquirente, in_cartao_registro_indice, io_transaction_manager.io_datastore.TransacaoGet().TransacaoCartaoGet().is_aid);
							if ( io_transaction_manager.TransactionGet().in_valor == null )
							{
								io_transaction_manager.io_client.PinpadGet().PP_Display(io_transaction_manager.io_client.PinpadGet().DisplayFormatar("EXCEDE LIMITE\nSEM CONTATO"));
								
								io_transaction_manager.io_client.new V$PagueClientWindowException(null, null, DalbeTorClient.VISIBLE, new DalbeTorProcessamentoException(DalbeTorMessageOld.MessageGet(109).toString(), null, 30104));
								// The value 2 does not trigger the fallback read, which needs
								// exactly 3; the card is read again, and the amount is put back so
								// that another tap is checked against the limit again.
								ln_tentativas_contactless = 2;
								io_transaction_manager.TransactionGet().in_valor = ln_valor;
							}
							else
								lb_leitura_ok = true;
						}
						else
						{
							if ( in_cartao_tipo.compareTo(CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR) == 0 )
								lb_leitura_ok = true;
							else
							{
								io_transaction_manager.io_client.PinpadGet().PP_Display(io_transaction_manager.io_client.PinpadGet().DisplayFormatar("TRNS SEM CONTATO\nNAO PERMITIDA"));
								io_transaction_manager.io_client.new V$PagueClientWindowException(null, null, DalbeTorClient.VISIBLE, new DalbeTorProcessamentoException(DalbeTorMessageOld.MessageGet(110).toString()));
								ln_tentativas_contactless = 2;
							}
						}
					}
					else
						lb_leitura_ok = true;
				}
				catch ( VeSPinpadCompartilhadoException ex )
				{
					if ( ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessCommunicationErrorException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessMultipleException )
					{
						io_transaction_manager.io_client.new V$PagueClientWindowException(null, null, DalbeTorClient.VISIBLE, ex);
						ln_tentativas_contactless++;
					}
					else if (ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessInvalidateException ||
							ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessApplicationUnavailableException ||
							ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessApplicationUnauthorizedException ||
							ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessInterfaceChangeException
							)
					{
						io_transaction_manager.io_client.new V$PagueClientWindowException(null, null, DalbeTorClient.VISIBLE, ex);
						ln_tentativas_contactless = 3;
					}
					else if ( ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessDeviceVerificationException )
					{
						LOGGER.debug("Valor: "+io_transaction_manager.TransactionGet().in_valor);
						MensagemDispositivoMovel();
						ln_tentativas_contactless++;
					}
					else
						throw ex;
				}
			}
			while ( ln_tentativas_contactless < 3 && lb_leitura_ok == false );
			
			// Only exactly 3 attempts lead to the fallback read; the limit rejections set 2 and
			// read the card again.
			if ( ln_tentativas_contactless == 3 )
			{
				io_transaction_manager.io_client.PinpadGet().in_cartao_contactless_situacao = 9;
				io_transaction_manager.TransactionGet().TransacaoCartaoGet().FallbackSet(io_transaction_manager.TransactionGet().TransacaoCartaoGet().FALLBACK_CONTACTLESS);
				PP_GetCardInternal(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(61), true));
			}
		}
	}
	
	private final boolean DispositivelMovelLimiteVerificar ()
	{
		boolean lb_dispositivo_movel_limite_permitir = true;
		
		DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		int[] ln_rede_index = io_transaction_manager.io_datastore.RedeIndexGet();
		
		for (int ln_rede = 0; ln_rede < ln_rede_index.length; ln_rede++)
		{
			if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip != null && lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null)
			{
				for (int ln_chip = 0; ln_chip < lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip.length; ln_chip++)
				{
					if (io_transaction_manager.TransactionGet().in_valor != null &&
							lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].ib_contactless != null &&
							lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].ib_contactless &&
							lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit_mobile != null &&
							io_transaction_manager.TransactionGet().in_valor.compareTo(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit_mobile) > 0
							)
					{
						lb_dispositivo_movel_limite_permitir = false;
						break;
					}
				}
			}
		}
		
		return lb_dispositivo_movel_limite_permitir;
	}

 public  void PP_GetCardInternal(
            final String as_screen_message)
            throws VeSPinpadCompartilhadoException,
            Exception {
        Throwable lo_exception = null;

        // Carrega o EMV da rede da transação ou, sem rede definida, os EMVs de todos os adquirentes
        final VeSInteger[] lo_EMV = this.io_transaction_manager.TransactionGet().is_rede != null
                ? new VeSInteger[]{this.AcquirerEMVIdentifyGet(this.io_transaction_manager.TransactionGet().is_rede)}
                : this.AcquirerEMVIdentifyListGet();
        
        switch (lo_EMV.length) {
            case 0:
                // Sem EMV, o tipo do cartão fica nulo para ser definido no processamento
                this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo = null;
                in_cartao_contactless_situacao = 9;
                //Quando a transacao não contemplar EMV, significa que não há chip. Portanto, pode ler tarja 
                this.PP_GetCardProcessar(as_screen_message, VeSInteger.ZERO, null);
                break;
            case 1:
                this.PP_GetCardProcessar(as_screen_message, lo_EMV[0], null);
                break;
            default:
                for (final VeSInteger ln_index : lo_EMV) {
                    try {
                        this.PP_GetCardProcessar(as_screen_message, ln_index, null);
                        lo_exception = null;
                        
                        // Só remove o fallback se o tipo do cartão não for tarja
                        if (!CARTAO_TIPO_MAGNETIC.equals(this.in_cartao_tipo)) {
                            this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().FallbackRemove();
                        }
                        
                        break;
                    } catch (final Exception lo_e) {
                        // Verificar se a exceção refere-se ao acesso a uma aplicação não suportada
                        // Se a exceção referir-se a uma aplicação não suportada, tentar outro adquirente
                        // Repassar outras exceções
                        if (lo_e instanceof VeSPinpadCompartilhadoCardApplicationUnavailableException || lo_e instanceof VeSPinpadCompartilhadoCardApplicationUnauthorizedException) {
                            lo_exception = lo_e;
                        } else if (lo_e instanceof VeSPinpadCompartilhadoIssuerPriorityException) {
                            //-- Identifica o roteamento correto (AID) para execução da transação
                            final String[] ls_cartao_prior = this.CartaoRoteamentoIdentificar(this.is_cartao_numero, this.in_cartao_rede_adquirente.intValue(), this.in_cartao_registro_indice.intValue());

                            //-- Tenta novamente processando com o AID correto
                            if (ls_cartao_prior != null) {
                                final String ls_rede = ls_cartao_prior[0];
                                final String ls_rede_index = ls_cartao_prior[1];

                                this.io_transaction_manager.TransactionGet().is_rede = this.AcquirerGet(new VeSInteger(ls_rede), new VeSInteger(ls_rede_index));

                                lo_exception = null;

                                this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().FallbackRemove();
                                this.PP_GetCardProcessar(as_screen_message, new VeSInteger(ls_rede), ls_cartao_prior);
                                break;

                            }else{
                                if (this.io_transaction_manager.TransactionGet().is_rede == null) {
                                    this.io_transaction_manager.TransactionGet().is_rede = this.AcquirerGet(this.in_cartao_rede_adquirente, this.in_cartao_registro_indice);
                                }
                                break;
                            }
                        } else {
                           throw lo_e;
                        }
                    }
                }
        }
        // Relançar exceção capturada
        if (lo_exception != null)
            throw new Exception(lo_exception);
    }

    
    private final boolean VendaContactlessVerificar()
            throws Exception {
        if (this.ib_pinpad_hardware_contactless
                && this.io_transaction_manager.io_client.PinpadGet().in_cartao_contactless_situacao == 0
                && this.io_transaction_manager.DatastoreGet().CartaoEntradaTipoDisponivel().contains("Contactless")) {
            return true;
        }
        return false;
    }

    
   private final List<DalbeTorValorLojaRedeConfiguracao.Chip> ConfiguracaoChipMontar(
            final VeSInteger an_rede_emv,
            final VeSInteger an_tipo_aplicacao,             
            Boolean ab_aid_especial) {
        
        List<DalbeTorValorLojaRedeConfiguracao.Chip> lo_chip = new ArrayList<DalbeTorValorLojaRedeConfiguracao.Chip>();

        // Redes do cliente
        final int[] ln_rede_index = this.io_transaction_manager.io_datastore.RedeIndexGet();

        final DalbeTorConfiguracaoData lo_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();

        // Loop para encontrar a rede por EMV
        for (int ln_rede = 0; ln_rede < ln_rede_index.length; ln_rede++) {
            if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null
                    && lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(an_rede_emv) == 0) {

                // Loop para montar o(s) roteamento(s)
                for (int ln_chip = 0; ln_chip < lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip.length; ln_chip++) {
                    if ((!ab_aid_especial && !this.io_transaction_manager.DatastoreGet().getAidsEspeciais().contains(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].is_application_identifier))
                            || (ab_aid_especial)
                            && this.io_transaction_manager.DatastoreGet().getAidsEspeciais().contains(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].is_application_identifier)
                            && (an_tipo_aplicacao == null || an_tipo_aplicacao.compareTo(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_application_type) == 0)) {

                        lo_chip.add(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip]);
                    }
                }
                return lo_chip;
            }
        }
        return lo_chip;
    }
 
    private final VeSInteger TipoAplicacaoGet() {
        if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equalsIgnoreCase(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo)) {
            return new VeSInteger(2L);
        } else if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equalsIgnoreCase(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo)) {
            return new VeSInteger(1L);
        } else {
            return new VeSInteger(99L);
        }
    }
    
    public void PP_GetCardProcessar(
            final String as_screen_message,
            final VeSInteger an_acquirer,
            final String[] as_acquirer_index_AID)
            throws VeSPinpadCompartilhadoException,
            Exception {
        
        if ((this.io_transaction_manager.TransactionGet().is_automacao_nome == null)
                || (this.io_transaction_manager.TransactionGet().is_automacao_nome != null
                && !this.io_transaction_manager.TransactionGet().is_automacao_nome.equalsIgnoreCase("EPICO"))) {
            this.PP_GetCardDebitMastecardProcessarInternal(as_screen_message, an_acquirer, as_acquirer_index_AID);
        } else {
            this.PP_GetCardProcessarInternal(as_screen_message, an_acquirer, as_acquirer_index_AID);
        }
    }

	/**
	 * Executa um processamento de leitura de chip ou trilha magnética.
	 * @param as_screen_message mensagem que será mostrada em cima do pinpad 
	 * @param an_acquirer adquirente que será utilizado para puxar os AIDs válidos para leitura.
	 * @param as_acquirer_index_AID índices dos AIDs do adquirente.
	 * @throws VeSPinpadCompartilhadoException exceção genérica
	 */
	protected void PP_GetCardDebitMastecardProcessarInternal(String as_screen_message, VeSInteger an_acquirer, String[] as_acquirer_index_AID) throws VeSPinpadCompartilhadoException, Exception
	{		
		//Início do processamento
		try
		{
			DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = io_transaction_manager.TransactionGet().TransacaoCartaoGet();
			
			String ls_screen_message = null;

			try
			{
				// pega os dados da aplicacao a ser lida se todos os leitores
				VeSInteger an_aid_tipo = TipoAplicacaoGet(lo_transacao_cartao);
				
				boolean lb_contactless = VendaContactlessVerificar();
				
				int ln_leitura_falha = 0;
				
				ls_screen_message = lb_contactless ? DalbeTorMessageOld.MessageGet(108).MessageGet() : VendaChipVerificar() ? DalbeTorMessageOld.MessageGet(61).MessageGet() : DalbeTorMessageOld.MessageGet(147).MessageGet();
	
				Boolean lb_leitura_especial = true;
				
				//Limpa os dados do cartão atual (para evitar vazamento de dados de uma transação para outra)
				InformationCardHolderErase();
				
				//Reinicia o Codigo de nacionalidade
				this.in_cartao_nacionalidade = VeSPinpadCompartilhado.CARTAO_NACIONALIDADE_INVALIDA;
				
				Exception lo_exception = null;
	
				VeSInteger rede_indice_emv = an_acquirer;
				String[] ls_lst_aid_rede = null;
				
				// monta a mensagem de valor para exibir no display
				String transacaoValor = 	io_transaction_manager.TransactionGet().in_valor != null
												? "VALOR\n"
														+ "R$ " + VeSNumber.format(io_transaction_manager.TransactionGet().ValorTotalGet(), "#,##0.00") + "\n"
												: "";

				if (lb_leitura_especial)
				{
					String ls_pinpad_message = transacaoValor +
							(lb_contactless ? DalbeTorMessageOld.MessageGet(144).MessageGet() : DalbeTorMessageOld.MessageGet(145).MessageGet());
	
					PP_GetChekEvent(ls_screen_message, ls_pinpad_message, VeSInteger.ONE, VeSInteger.ONE, VeSInteger.ONE, lb_contactless ? VeSInteger.ONE : VeSInteger.ZERO);
	
					// tecla de cancelamento
					if (io_rc.in_key_pressed == 27)
					{
						throw new VeSPinpadCompartilhadoCanceledByClientException(io_transaction_manager.DatastoreGet().RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(18), true));
					}
				}
				
				// define a leitura especial conforme o tipo de aplicacao e o tipo original do cartao
				if (in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS)
				{
					if (an_aid_tipo != null && new VeSInteger(1L).compareTo(an_aid_tipo) == 0)
						lb_leitura_especial = false;
					else if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER.equals(lo_transacao_cartao.getTipoCartaoOriginal()))
						lb_leitura_especial = true;
					else if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(lo_transacao_cartao.getTipoCartaoOriginal()))
						lb_leitura_especial = true;
					else
						lb_leitura_especial = null;
				}
				
				//Laço para o tipo de leitura de cartão
				while (true)
				{
					// faz um set nas variaveis para garantir q esta correto
					CartaoEntradaSet();
					rede_indice_emv = verificaAdquirenteInterfaceNFCDisponivel(an_acquirer, lo_transacao_cartao);
					
					//Se leitura de tarja, sai do laço
					if ((in_cartao_tipo == CARTAO_TIPO_MAGNETIC))
						break;
					
					try
					{
						//Montar lista de AIDs
						if ((in_cartao_tipo == CARTAO_TIPO_EMV) || (in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS))
							ls_lst_aid_rede = EMVListaMontar(rede_indice_emv, an_aid_tipo, lb_leitura_especial, (in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS));
						
						// Nao seleciona nada no PP_GetCard caso nao tenha lista de AID
						VeSInteger ln_tipo_aplicacao_selecionar = ls_lst_aid_rede != null ? new VeSInteger(0L) : TipoAplicacaoPreSelecionar();
						
						//Leitura do Cartão
						super.PP_GetCard(ls_screen_message, io_transaction_manager.TransactionGet().ValorTotalGet(), ln_tipo_aplicacao_selecionar, rede_indice_emv, ls_lst_aid_rede);
						
						// faz um set nas variaveis para garantir q esta correto
						CartaoEntradaSet();
						
						//Validar a transação é válida na leitura
						if (in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS)
						{
							// verifica se o valor da transacao eh permitida nesta rede
							if ( TransacaoSemContatoPermitir(in_cartao_rede_adquirente, in_cartao_registro_indice, lo_transacao_cartao.is_aid) )
							{
								// em caso de excedido o limite eh exibida a mensagem
								LimiteSuperiorSemContatoConsistir(io_transaction_manager.TransactionGet().in_valor, in_cartao_rede_adquirente, in_cartao_registro_indice, lo_transacao_cartao.is_aid);
								
								if (io_transaction_manager.TransactionGet().in_valor == null)
								{
									PP_Display(DisplayFormatar("EXCEDE LIMITE\nSEM CONTATO"));
								}
							}
							else
							{
								PP_Display(DisplayFormatar("TRNS SEM CONTATO\nNAO PERMITIDA"));
							}
						}
						
						//Validar nos cartões VISA, Master que não é leitura contactless
						if (in_cartao_tipo.compareTo(CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR) == 0)
						{
							// pega os dados do aid
							int ln_rede_index = io_transaction_manager.DatastoreGet().EMVIndexToNet(in_cartao_rede_adquirente.intValue(), in_cartao_registro_indice.intValue());
							int ln_aid_index = io_transaction_manager.DatastoreGet().AIDIndexToArrayIndex(ln_rede_index, in_cartao_registro_indice.intValue());
							DalbeTorValorLojaRedeConfiguracao lo_cfg_adquirente = io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede;
							
							String ls_administradora = lo_cfg_adquirente.io_chip[ln_aid_index].is_administradora;
							
							// se a transacao contactless foi lida com o aid errado, nao permitira que seja feito o pagamento
							if (ls_administradora != null &&
								(	"mastercard".equals(ls_administradora.toLowerCase()) 
										 || "visa".equals(ls_administradora)
										 || ((DalbeTorClientUtil.TRANSACAO_REDE_PAGSEGURO.equals(lo_cfg_adquirente.is_rede)) || (DalbeTorClientUtil.TRANSACAO_REDE_PAGBANK.equals(lo_cfg_adquirente.is_rede))) && "amex".equals(ls_administradora.toLowerCase()))
								)
							{
								throw new VeSPinpadCompartilhadoCardContactlessCardNotSuportedException(DalbeTorMessageOld.MessageGet(162).MessageGet());
							}
						}
					}
					catch (Exception ex)
					{
						LOGGER.debug("erro de leitura: {}", ex.getMessage());
						ln_leitura_falha++;
						LOGGER.debug("Erro de leitura: " + ln_leitura_falha);
	
						//Se for leitura Contactless
						if (in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS)
						{
							//Erro genérico
							lo_exception = ex;
							
							// When the contactless failure allows continuing, lo_exception is
							// cleared so the loop runs again; otherwise the loop breaks and the
							// error is rethrown.
							if (ContactlessLeituraFalhaContinuar(ex))
							{
								lo_exception = null;
								//Se está executando em modo fallback
	 							if (LeituraFallback(ex, in_cartao_tipo))
	 								//Definir o serviço
	 								io_transaction_manager.TransactionGet().TransacaoCartaoGet().FallbackSet(io_transaction_manager.TransactionGet().TransacaoCartaoGet().FALLBACK_CONTACTLESS);
								//continua a executar em modo não contactless
	 							ln_leitura_falha = 0;
							    in_cartao_contactless_situacao = 9;
							    lb_leitura_especial = true;
								ls_screen_message = DalbeTorMessageOld.MessageGet(61).MessageGet();
							}
							else
							{
								//Erro genérico
								lo_exception = ex;
							}
						}
						else if (in_cartao_tipo == CARTAO_TIPO_EMV)
						{
							//AID não disponível para uso
							if (ex instanceof VeSPinpadCompartilhadoCardApplicationUnavailableException && lb_leitura_especial )
								lb_leitura_especial = false;
							//Validar se deve tentar o Fallback
							else if (ln_leitura_falha >= 2)
							{
								//Erro genérico
								lo_exception = ex;
								
								//Validar se já leu a tarja e se é possível fazer o fallback
								if (VendaTarjaVerificar())
								{
									lo_exception = null;
									//Se está executando em modo fallback
		 							if (LeituraFallback(ex, in_cartao_tipo))
		 								//Definir o serviço
		 								io_transaction_manager.TransactionGet().TransacaoCartaoGet().FallbackSet(io_transaction_manager.TransactionGet().TransacaoCartaoGet().FALLBACK_CHIP);
									//Força a leitura de tarja
		 							ln_leitura_falha = 0;
									ls_screen_message = DalbeTorMessageOld.MessageGet(147).MessageGet();
								    in_cartao_contactless_situacao = 9;
								}
								else if (ln_leitura_falha < 2 && (ex instanceof VeSPinpadCompartilhadoCardDumbException))
								{
									lb_leitura_especial = true;
								}
								else
								{
									//Erro genérico
									lo_exception = ex;
								}
							}
						}
						else
						{
							//Erro genérico
							lo_exception = ex;
						}
	
						if (lo_exception == null)
							continue;
					}
					
					break;
				}
				
				//Caso tenha ocorrido algum erro, repassa para fora
				if (lo_exception != null)
				{
					//Limpando os dados de cartão
					InformationCardHolderErase();
					
					//Repassa a exceção para fora
					throw lo_exception;
				}
				
				lo_transacao_cartao.in_cartao_tipo_leitura = in_cartao_tipo;
				
				//Define a retirada do cartão conforme o tipo de leitura
				if (in_cartao_tipo == CARTAO_TIPO_MAGNETIC)
				{
					ib_remove_card_request = false;
					
					// usa o fallback o da leitura de cartao, caso tenha
					if (in_cartao_chip_leitura_situacao == 1 || in_cartao_chip_leitura_situacao == 2)
					{
						lo_transacao_cartao.FallbackSet(lo_transacao_cartao.FALLBACK_CHIP);
					}
				}
				// se for uma leitura de chip normal retira o cartao, somente se o usuário solicitar
				else if (in_cartao_tipo == CARTAO_TIPO_EASY_ENTRY || in_cartao_tipo == CARTAO_TIPO_EMV || (in_cartao_tipo == CARTAO_TIPO_TIBC_V1) || (in_cartao_tipo == CARTAO_TIPO_TIBC_V3))
				{
					ib_remove_card_request = true;
					
					PrioridadeVSPagueIdentificar();
					
					lo_transacao_cartao.is_tipo = in_cartao_aplicacao_tipo == 1 ? DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO : DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
				}
				// se for contactless, retira o cartao do pinpad
				else if (in_cartao_tipo == CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR  || in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS)
				{
					ib_remove_card_request = false;
					
					PrioridadeVSPagueIdentificar();
					
					lo_transacao_cartao.is_tipo = in_cartao_aplicacao_tipo == 1 ? DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO : DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
				}
				else
				{
					throw new VeSPinpadCompartilhadoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_PP_GETCARD_ERROR, false));
				}
				
				//Remover espaços em branco
				if (is_cartao_numero == null)
				{
					throw new VeSPinpadCompartilhadoMagneticCardDataErrorException("ERRO DE LEITURA TENTE NOVAMENTE\n\nErro de leitura do cart\u00e3o magn\u00e9tico");
				}
				
				is_cartao_numero = is_cartao_numero.replace(" ", "");
				
				//Tratar códigos F do cartão numérico
				if ((in_cartao_tipo == CARTAO_TIPO_EASY_ENTRY) || (in_cartao_tipo == CARTAO_TIPO_EMV) || (in_cartao_tipo == CARTAO_TIPO_TIBC_V1) || (in_cartao_tipo == CARTAO_TIPO_TIBC_V3))
				{
					//Remover códigos F do cartão numérico
					is_cartao_numero = is_cartao_numero.replaceAll("F", "");
				}
				
				//Pesquisar o cartão numérico
				try
				{
					io_transaction_manager.io_datastore.CartaoNumeroFiltrar(is_cartao_numero);
				}
				catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
				{
					if (!DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction_manager.TransactionGet().is_tipo))
						throw ex;
				}
			}
			catch (VeSPinpadCompartilhadoCardApplicationUnavailableException ex)
			{
				ib_remove_card_request = true;
				lo_transacao_cartao.FallbackSet(lo_transacao_cartao.FALLBACK_CHIP);
				throw ex;
			}
			catch (VeSPinpadCompartilhadoException ex)
			{
				if (ex instanceof VeSPinpadCompartilhadoCanceledException)
				{
					ib_remove_card_request = false;
				}
				
				if (in_cartao_chip_leitura_situacao != 0)
				{
					lo_transacao_cartao.FallbackSet(lo_transacao_cartao.FALLBACK_CHIP);
				}
				
				if (in_cartao_tarja_leitura_situacao != 0)
				{
					lo_transacao_cartao.FallbackSet(lo_transacao_cartao.FALLBACK_MAGNETICO);
				}
				
				throw ExceptionDefaultGet(ex);
			}
		
			// valores retornados
			boolean lb_trilha1_desmontou = false;
			boolean lb_trilha2_desmontou = false;

				// Verificar trilha 1
				if (is_cartao_trilha1 != null && is_cartao_trilha1.length() > 0)
				{
					try
					{
						//Desmontar Trilha 1
						Trilha1Desmontar();
						lb_trilha1_desmontou = true;
					}
					catch (Exception ex)
					{
						LOGGER.error("erro ao desmontar trilha 1", ex);
						is_cartao_trilha1 = null;
					}
				}
				
				// Verificar trilha 2
				if (is_cartao_trilha2 != null && is_cartao_trilha2.length() > 0)
				{
					try
					{
						Trilha2Desmontar();
						lb_trilha2_desmontou = true;
					}
					catch (DalbeTorCartaoException ex)
					{
						LOGGER.error("erro ao desmontar trilha 2", ex);
						throw ex;
					}
					catch (Exception ex)
					{
						LOGGER.error("error", ex);
					}
				}
				
				//Não conseguiu desmontar nenhuma das trilhas
				if (!lb_trilha1_desmontou && !lb_trilha2_desmontou)
				{
					throw new VeSPinpadCompartilhadoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_INVALID_TRAIL, false));
				}
	
	
			//Processar o BIN
			if ("Magnético".equals(lo_transacao_cartao.is_entrada))
			{
				ib_remove_card_request = false;
			}
			else
			{
				BINProcessar();
			}
			
			if ("Digitado".equals(lo_transacao_cartao.is_entrada) || "Magnético".equals(lo_transacao_cartao.is_entrada))
			{
				// filtra o cartao
				io_transaction_manager.io_datastore.CartaoNumeroParametroFiltrar(is_cartao_numero);
			}
			
			//Armazenar os dados do cartão na classe de transação
			lo_transacao_cartao.is_cartao_aplicacao_titulo = is_cartao_aplicacao_titulo;
			lo_transacao_cartao.is_cartao_numero = is_cartao_numero;
			lo_transacao_cartao.ih_cartao_numero = is_cartao_numero.getBytes();
			lo_transacao_cartao.is_nome = is_cartao_nome;
			lo_transacao_cartao.ih_cartao_trilha1 = is_cartao_trilha1 != null?is_cartao_trilha1.trim().getBytes():null;
			lo_transacao_cartao.ih_cartao_trilha2 = is_cartao_trilha2 != null?is_cartao_trilha2.trim().getBytes():null;
			lo_transacao_cartao.in_cartao_tipo_leitura = in_cartao_tipo;
			lo_transacao_cartao.in_pan_sequence_number = in_pan_sequence_number != null && in_pan_sequence_number.compareTo(0L) != 0 ? in_pan_sequence_number : null;
			lo_transacao_cartao.in_cartao_country_issuer = in_cartao_country_issuer != null && in_cartao_country_issuer.intValue() != 0 ? in_cartao_country_issuer : null;
			lo_transacao_cartao.is_cartao_rede_adquirente_informacao = is_cartao_rede_adquirente_informacao;
			lo_transacao_cartao.in_cartao_tipo_dispositivo = in_tipo_dispositivo;
			
			if (io_pinpad_statistical_section != null)
			{
				if (in_cartao_tipo == CARTAO_TIPO_MAGNETIC)
					io_pinpad_statistical_section.in_quantidade_cartao_magnetico_lido++;
				else
					io_pinpad_statistical_section.in_quantidade_cartao_chip_lido++;
			}
		}
		catch (VeSPinpadCompartilhadoCanceledException ex)
		{
			throw ex;
		}
		catch (DalbeTorCartaoException ex)
		{
			throw ex;
		}
		catch (VeSPinpadCompartilhadoException ex)
		{
			if (io_pinpad_statistical_section != null)
			{
				if (ex instanceof VeSPinpadCompartilhadoMagneticCardDataErrorException)
				{
					io_pinpad_statistical_section.in_quantidade_cartao_magnetico_erro_leitura++;
				}
				else if (ex instanceof VeSPinpadCompartilhadoChipCardUserError)
				{
					io_pinpad_statistical_section.in_quantidade_cartao_chip_erro_leitura++;
				}
				else
				{
					LOGGER.error(DalbeTorMessageOld.MessageGet(41).toString());
				}
			}
			
			if (ex instanceof VeSPinpadCompartilhadoMagneticCardDataErrorException)
			{
				io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada = "Magnético";
				throw new DalbeTorProcessamentoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_PP_GETCARD_ERROR, false));
			}
			
			throw ex;
		}
		
		LOGGER.debug("Fallback: " + io_transaction_manager.TransactionGet().TransacaoCartaoGet().FallbackGet());
		
	}

	private VeSInteger verificaAdquirenteInterfaceNFCDisponivel(VeSInteger an_acquirer, DalbeTorTransacao.TransacaoCartao transacaoCartao) {
		// só deve realizar a verificação se o cartão vier por aproximação
		if(!"Contactless".equals(transacaoCartao.is_entrada)) {
			return an_acquirer;
		}

		int[] ln_rede_index = io_transaction_manager.DatastoreGet().RedeIndexGet();
		DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.DatastoreGet().ConfiguracaoDataGet();

		// a NFC deve estar habilitada
		VeSInteger[] prioridadeEMV = this.AcquirerEMVIdentifyListGet();
		int rede_prioridade = 0;
		String rede = null;

		if(prioridadeEMV[0].compareTo(an_acquirer) == 0) {
			for (int i = 0; i < ln_rede_index.length; i++) {

				DalbeTorValorLojaRedeConfiguracao redeConfiguracao = lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede;

				if (redeConfiguracao.io_configuracao.in_emv_identificacao != null && redeConfiguracao.in_prioridade != null) {
					if (redeConfiguracao.io_configuracao.ib_entrada_contactless != null && redeConfiguracao.io_configuracao.ib_entrada_contactless) {
						rede = redeConfiguracao.is_rede;
						break;
					} else {
						rede_prioridade++;
					}
				}
			}
			if (an_acquirer.compareTo(prioridadeEMV[rede_prioridade]) != 0) {
				io_transaction_manager.TransactionGet().is_rede = rede;
				LOGGER.info("Ao realizar a leitura pelo EMV( " + an_acquirer + " ) identificou que o próximo da prioridade será lido EMV( " + prioridadeEMV[rede_prioridade] + " ).");
			}
			return prioridadeEMV[rede_prioridade];
		}
		return an_acquirer;
	}

	private final void PrioridadeVSPagueIdentificar() throws Exception {

		// verificar se possui priorizacao de rede para o VSPague
		if (this.io_transaction_manager.TransactionGet().is_rede == null) {

			if ((this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().ib_rede_menor_taxa != null)
					&& (this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().ib_rede_menor_taxa))
				// foi ativado a validacao de menor taxa
				return;

			String[] ls_cartao_prior = this.CartaoRoteamentoIdentificar(this.is_cartao_numero,
					this.in_cartao_rede_adquirente.intValue(),
					this.in_cartao_registro_indice.intValue());

			if (ls_cartao_prior != null) {

				this.in_cartao_rede_adquirente = new VeSInteger(ls_cartao_prior[0]);
				this.in_cartao_registro_indice = new VeSInteger(ls_cartao_prior[1]);
			}

			if (this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() != 1) {

				// pegar o nome da rede
				String redeVersao[] = this
						.getAquirerNameVersion(this.in_cartao_rede_adquirente, this.in_cartao_registro_indice);
				this.io_transaction_manager.TransactionGet().is_rede = redeVersao[0];

				this.io_transaction_manager.TransactionGet().is_rede_versao = redeVersao[1];
			}
		}
	}

	private final boolean ErroLeituraVerificar(Exception ao_exception) {
		if (!(ao_exception instanceof VeSPinpadCompartilhadoCardContactlessMultipleException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardContactlessCommunicationErrorException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardDumbException))
			return false;

		return true;
	}

	private final boolean ErroInsercaoVerificar(Exception ao_exception) {
		return !(!(ao_exception instanceof VeSPinpadCompartilhadoCardErrorException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardDumbException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoSamErrorException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoErrorFallBackException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardApplicationUnauthorizedException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardApplicationUnavailableException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardBlockedException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardExpiredException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardInvalidatedException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardLimitExceededException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardNoBalanceException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardInvalidException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardStructureErrorException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardUnauthorizedException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardProblemException));
	}

	private final boolean VendaTarjaVerificar() throws Exception {

		return io_transaction_manager.DatastoreGet().CartaoEntradaTipoDisponivel().contains("Magn\u00e9tico");
	}

	private final VeSInteger TipoAplicacaoGet(DalbeTorTransacao.TransacaoCartao ao_cartao) {

		return DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equalsIgnoreCase(ao_cartao.is_tipo)
				? new VeSInteger(2L) : DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equalsIgnoreCase(ao_cartao.is_tipo) ? new VeSInteger(1L) : null;
	}

	private final boolean VendaChipVerificar() throws Exception {

		return io_transaction_manager.DatastoreGet().CartaoEntradaTipoDisponivel().contains("Circuito Integrado");
	}

	protected final VeSInteger TipoAplicacaoPreSelecionar() {

		VeSInteger ln_tipo_aplicacao = new VeSInteger(99L);

		DalbeTorTransacao.TransacaoCartao lo_transacao_catao = io_transaction_manager.TransactionGet().TransacaoCartaoGet();

		if (lo_transacao_catao != null && lo_transacao_catao.is_tipo != null) {
			// transação cartão inicializado anteriormente

			ln_tipo_aplicacao = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equalsIgnoreCase(lo_transacao_catao.is_tipo)
					? new VeSInteger(2L) : DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equalsIgnoreCase(lo_transacao_catao.is_tipo)
					? new VeSInteger(1L) : new VeSInteger(99L);
		} else {

			List<String> ls_arl_tipo_aplicacao = TransacaoTipoCartaoColetaVerificar();
			if (ls_arl_tipo_aplicacao.size() >= 1) {

				ln_tipo_aplicacao = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equalsIgnoreCase(ls_arl_tipo_aplicacao.get(0))
						? new VeSInteger(2L) : DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equalsIgnoreCase(ls_arl_tipo_aplicacao.get(0))
						? new VeSInteger(1L) : new VeSInteger(99L);
			}
		}
		return ln_tipo_aplicacao;
	}

	protected final List<String> TransacaoTipoCartaoColetaVerificar() {

		DalbeTorConfiguracaoPesquisar lo_cfg_pesquisar = io_transaction_manager.DatastoreGet();

		int[][] ln_bits_index = lo_cfg_pesquisar.BitIndexGet();
		List<String> lo_arl_tipo_cartao = new ArrayList<>();
		String ls_tipo_cartao;

		for (int ln_index = 0; ln_index < ln_bits_index.length; ln_index++) {
			ls_tipo_cartao = lo_cfg_pesquisar.ConfiguracaoDataGet().io_cfg_parametro[ln_bits_index[ln_index][0]].io_valor_loja_bits[ln_bits_index[ln_index][1]].is_tipo_cartao;

			if (ls_tipo_cartao != null && !lo_arl_tipo_cartao.contains(ls_tipo_cartao)) {
				lo_arl_tipo_cartao.add(ls_tipo_cartao);
			}
		}
		return lo_arl_tipo_cartao;
	}


	private final void CartaoEntradaSet() {

		DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = io_transaction_manager.TransactionGet().TransacaoCartaoGet();
		if (this.in_cartao_tipo == CARTAO_TIPO_EASY_ENTRY
				|| this.in_cartao_tipo == CARTAO_TIPO_EMV
				|| this.in_cartao_tipo == CARTAO_TIPO_TIBC_V1
				|| this.in_cartao_tipo == CARTAO_TIPO_TIBC_V3) {

			lo_transacao_cartao.is_entrada = "Circuito Integrado";
			this.ib_remove_card_request = true;
		} else if (this.in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS
				|| this.in_cartao_tipo == CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR) {

			lo_transacao_cartao.is_entrada = "Contactless";
		} else if (this.in_cartao_tipo == CARTAO_TIPO_MAGNETIC) {
			lo_transacao_cartao.is_entrada = "Magn\u00e9tico";
		}
	}

	private final String[] EMVListaMontar(final VeSInteger an_rede_emv, VeSInteger an_tipo_aplicacao, Boolean ab_aid_especial,
										  boolean ab_contactless) {

		List<DalbeTorValorLojaRedeConfiguracao.Chip> lo_lst_chip = null;
		List<String> lo_lst_rede_aid = new ArrayList<>();
		final String ZERO = "00";

		try {
			lo_lst_chip = this.io_transaction_manager.DatastoreGet()
					.ChipConfiguracaoMontar(this.io_transaction_manager.DatastoreGet().getAidsPrimeiraLeituraPinpad(),
							an_rede_emv, an_tipo_aplicacao, ab_aid_especial);

			for (DalbeTorValorLojaRedeConfiguracao.Chip lo_chip : lo_lst_chip) {
				if(ab_contactless && lo_chip.ib_contactless != null && lo_chip.ib_contactless) {
					// por aproximação, somente os AIDs habilitados para contactless
					lo_lst_rede_aid.add(VeSNumber.format(an_rede_emv, ZERO) + this.IndiceAidAbecsGetFormated(lo_chip));
				} else if(!ab_contactless) {
					lo_lst_rede_aid.add(VeSNumber.format(an_rede_emv, ZERO) + this.IndiceAidAbecsGetFormated(lo_chip));
				}
			}
		} catch(Exception ex) {
			LOGGER.error("error na leitura do pinpad", ex);
		}

		return lo_lst_rede_aid.size() > 0 ? lo_lst_rede_aid.toArray(new String[lo_lst_rede_aid.size()]) : null;
	}


    protected final void PP_GetCardProcessarInternal(String as_screen_message, VeSInteger an_acquirer, String[] as_acquirer_index_AID) throws VeSPinpadCompartilhadoException, Exception
    {

        try
        {
            this.ib_transacao_senha_offline_verificada = false;
            this.id_cartao_validade = null;
            this.in_cartao_nacionalidade = CARTAO_NACIONALIDADE_INVALIDA;
            this.ib_transacao_senha_dispositivo_movel_verificada = false;
            final DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = this.io_transaction_manager.TransactionGet().TransacaoCartaoGet();
            try
            {
                final String[] ls_lst_aid_rede = null;

                super.PP_GetCard(as_screen_message,
                        this.io_transaction_manager.TransactionGet().ValorTotalGet(),
                        (this.io_transaction_manager.TransactionGet().is_tipo != null) ? (!DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR.equals(this.io_transaction_manager.TransactionGet().is_tipo) && !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equals(this.io_transaction_manager.TransactionGet().is_tipo)) ? !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER.equals(this.io_transaction_manager.TransactionGet().is_tipo) && !DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.io_transaction_manager.TransactionGet().is_tipo) || this.io_transaction_manager.TransactionGet().TransacaoCartaoGet() == null|| this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo == null ? new VeSInteger(99L) : DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equalsIgnoreCase(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo) ? new VeSInteger(2L) : (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equalsIgnoreCase(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo)) ? new VeSInteger(1L) : new VeSInteger(99L):new VeSInteger(1L) : new VeSInteger(99L),
                        an_acquirer, ls_lst_aid_rede);
                lo_transacao_cartao.in_cartao_tipo_leitura = this.in_cartao_tipo;
                if (this.in_cartao_tipo == CARTAO_TIPO_MAGNETIC)
                {
                    this.ib_remove_card_request = false;

                    lo_transacao_cartao.is_entrada = "Magnético";

                    if (this.in_cartao_chip_leitura_situacao == 1 || this.in_cartao_chip_leitura_situacao == 2)
                    {
                        lo_transacao_cartao.FallbackSet(DalbeTorTransacao.TransacaoCartao.FALLBACK_CHIP);
                    }
                }
                else
                {
                    if (this.in_cartao_tipo ==  CARTAO_TIPO_EASY_ENTRY || this.in_cartao_tipo ==  CARTAO_TIPO_EMV || this.in_cartao_tipo ==  CARTAO_TIPO_TIBC_V1 || this.in_cartao_tipo ==  CARTAO_TIPO_TIBC_V3)
                    {
                        this.ib_remove_card_request = true;
                        if (this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() != 1)
                        {
                            final String[] redeVersao = getAquirerNameVersion(this.in_cartao_rede_adquirente, this.in_cartao_registro_indice);
                            this.io_transaction_manager.TransactionGet().is_rede = redeVersao[0];
                            this.io_transaction_manager.TransactionGet().is_rede_versao = redeVersao[1];
                        }

                        lo_transacao_cartao.is_entrada = "Circuito Integrado";

                        PrioridadeVSPagueIdentificar();

                        lo_transacao_cartao.is_tipo = (this.in_cartao_aplicacao_tipo == 1) ? DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO : DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
                    }
                    else if ((this.in_cartao_tipo == CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR) || (this.in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS))
                    {
                        this.ib_remove_card_request = false;
                        if (this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() != 1)
                        {
                            final String[] redeVersao = getAquirerNameVersion(this.in_cartao_rede_adquirente, this.in_cartao_registro_indice);
                            this.io_transaction_manager.TransactionGet().is_rede = redeVersao[0];
                            this.io_transaction_manager.TransactionGet().is_rede_versao = redeVersao[1];
                        }

                        lo_transacao_cartao.is_entrada = "Contactless";
                        PrioridadeVSPagueIdentificar();
                        lo_transacao_cartao.is_tipo = (this.in_cartao_aplicacao_tipo == 1) ? DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO : DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
                    }
                    else
                    {
                        throw new VeSPinpadCompartilhadoException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_PP_GETCARD_ERROR, false));
                    }
                }

                if (this.is_cartao_numero == null)
                {
                    throw new VeSPinpadCompartilhadoMagneticCardDataErrorException("ERRO DE LEITURA TENTE NOVAMENTE\n\nErro de leitura do cartão magnético");
                }
                else
                {
                    // Remove espaços do número do cartão.
                    this.is_cartao_numero = this.is_cartao_numero.replace(" ", "");

                    if (this.in_cartao_tipo ==  CARTAO_TIPO_EASY_ENTRY || this.in_cartao_tipo ==  CARTAO_TIPO_EMV || this.in_cartao_tipo ==  CARTAO_TIPO_TIBC_V1 || this.in_cartao_tipo ==  CARTAO_TIPO_TIBC_V3)
                    {
                        this.is_cartao_numero = this.is_cartao_numero.replaceAll("F", "");
                    }
                }
            }
            catch (final VeSPinpadCompartilhadoCardApplicationUnavailableException ex)
            {
                this.ib_remove_card_request = true;
                lo_transacao_cartao.FallbackSet(DalbeTorTransacao.TransacaoCartao.FALLBACK_CHIP);
                throw ex;
            }
            catch (final VeSPinpadCompartilhadoCardApplicationUnauthorizedException ex)
            {
                this.ib_remove_card_request = true;
                lo_transacao_cartao.FallbackSet(DalbeTorTransacao.TransacaoCartao.FALLBACK_CHIP);
                throw ex;
            }
            catch (final VeSPinpadCompartilhadoException ex)
            {
                if (ex instanceof VeSPinpadCompartilhadoCanceledException)
                {
                    this.ib_remove_card_request = false;
                }
                if (this.in_cartao_chip_leitura_situacao != 0)
                {
                    lo_transacao_cartao.FallbackSet(DalbeTorTransacao.TransacaoCartao.FALLBACK_CHIP);
                }
                if (this.in_cartao_tarja_leitura_situacao != 0)
                {
                    lo_transacao_cartao.FallbackSet(DalbeTorTransacao.TransacaoCartao.FALLBACK_MAGNETICO);
                }
                throw ExceptionDefaultGet(ex);
            }

            boolean lb_trilha1_desmontou = false;
            boolean lb_trilha2_desmontou = false;

            // Tenta desmontar trilha 1.
            if (this.is_cartao_trilha1 != null && this.is_cartao_trilha1.length() > 0)
            {
                try
                {
                    Trilha1Desmontar();
                    lb_trilha1_desmontou = true;
                }
                catch (final Exception ex)
                {
                    LOGGER.error("error", ex);
                    this.is_cartao_trilha1 = null;
                }
            }

            // Tenta desmontar trilha 2.
            if (this.is_cartao_trilha2 != null && this.is_cartao_trilha2.length() > 0)
            {
                try
                {
                    this.Trilha2Desmontar();
                    lb_trilha2_desmontou = true;
                }
                catch (final DalbeTorCartaoException ex)
                {
                    LOGGER.warn("problema ao desmontar trilha 2", ex);

                    throw ex;
                }
                catch (final Exception ex)
                {
                    LOGGER.error("error", ex);
                }
            }

            if (!lb_trilha1_desmontou && !lb_trilha2_desmontou)
            {
                throw new VeSPinpadCompartilhadoException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_INVALID_TRAIL, false));
            }

            if ("Magnético".equals(lo_transacao_cartao.is_entrada))
            {
                this.ib_remove_card_request = false;
            }
            else
            {
                BINProcessar();
            }

            if ("Digitado".equals(lo_transacao_cartao.is_entrada) || "Magnético".equals(lo_transacao_cartao.is_entrada))
            {
                // Verifica se o número de cartão está nos parâmetros.
                this.io_transaction_manager.io_datastore.CartaoNumeroParametroFiltrar(this.is_cartao_numero);
            }

            lo_transacao_cartao.is_cartao_aplicacao_titulo = this.is_cartao_aplicacao_titulo;
            lo_transacao_cartao.is_cartao_numero = this.is_cartao_numero;
            lo_transacao_cartao.ih_cartao_numero = this.is_cartao_numero.getBytes();
            lo_transacao_cartao.is_nome = this.is_cartao_nome;
            lo_transacao_cartao.ih_cartao_trilha1 = (this.is_cartao_trilha1 != null) ? this.is_cartao_trilha1.trim().getBytes() : null;
            lo_transacao_cartao.ih_cartao_trilha2 = (this.is_cartao_trilha2 != null) ? this.is_cartao_trilha2.trim().getBytes() : null;
            lo_transacao_cartao.in_cartao_tipo_leitura = this.in_cartao_tipo;
            lo_transacao_cartao.in_pan_sequence_number = (this.in_pan_sequence_number != null && this.in_pan_sequence_number.compareTo(0L) != 0) ? this.in_pan_sequence_number : null;
            lo_transacao_cartao.in_cartao_country_issuer = (this.in_cartao_country_issuer.intValue() != 0) ? this.in_cartao_country_issuer : null;
            lo_transacao_cartao.in_cartao_tipo_dispositivo = this.in_tipo_dispositivo;// Tipo de dispositivo.
            lo_transacao_cartao.is_cartao_rede_adquirente_informacao = this.is_cartao_rede_adquirente_informacao;

            if (this.io_pinpad_statistical_section != null)
            {
                if (this.in_cartao_tipo == CARTAO_TIPO_MAGNETIC)
                {
                    this.io_pinpad_statistical_section.in_quantidade_cartao_magnetico_lido++;
                }
                else
                {
                    this.io_pinpad_statistical_section.in_quantidade_cartao_chip_lido++;
                }
            }
        }
        catch (final VeSPinpadCompartilhadoCanceledException ex)
        {
            throw ex;
        }
        catch (final DalbeTorCartaoException ex)
        {
            throw ex;
        }
        catch (final VeSPinpadCompartilhadoException ex)
        {
            if (this.io_pinpad_statistical_section != null)
            {
                if (ex instanceof VeSPinpadCompartilhadoMagneticCardDataErrorException)
                {
                    this.io_pinpad_statistical_section.in_quantidade_cartao_magnetico_erro_leitura++;
                }
                else if (ex instanceof VeSPinpadCompartilhadoChipCardUserError)
                {
                    this.io_pinpad_statistical_section.in_quantidade_cartao_chip_erro_leitura++;
                }
                else
                {
                    LOGGER.error(DalbeTorMessageOld.MessageGet(41).toString());
                }
            }
            if (ex instanceof VeSPinpadCompartilhadoMagneticCardDataErrorException)
            {
                this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada = "Magnético";
                throw new DalbeTorProcessamentoException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(41), false));
            }
            throw ex;
        }
    }


    private boolean LeituraFallback(final Exception ex, final VeSInteger cartao_leitura_tipo)
    {
        if (CARTAO_TIPO_EMV.compareTo(cartao_leitura_tipo) == 0)
        {
            if (ex instanceof VeSPinpadCompartilhadoCardErrorException || ex instanceof VeSPinpadCompartilhadoCardDumbException || ex instanceof VeSPinpadCompartilhadoSamErrorException || ex instanceof VeSPinpadCompartilhadoErrorFallBackException || ex instanceof VeSPinpadCompartilhadoCardApplicationUnavailableException)
            {
                return true;
            }
            return false;
        }
        else if (CARTAO_TIPO_EMV_CONTACTLESS.compareTo(cartao_leitura_tipo) == 0)
        {
            if (ex instanceof VeSPinpadCompartilhadoCardContactlessInvalidateException
                    || ex instanceof VeSPinpadCompartilhadoCardContactlessProblemException
                    || ex instanceof VeSPinpadCompartilhadoCardContactlessApplicationUnavailableException
                    || ex instanceof VeSPinpadCompartilhadoCardContactlessApplicationUnauthorizedException
                    || ex instanceof VeSPinpadCompartilhadoCardContactlessInterfaceChangeException)
            {
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean ContactlessLeituraFalhaContinuar(final Exception ex)
    {
        if (ex instanceof VeSPinpadCompartilhadoCardContactlessInvalidateException
                || ex instanceof VeSPinpadCompartilhadoCardContactlessProblemException
                || ex instanceof VeSPinpadCompartilhadoCardContactlessApplicationUnavailableException
                || ex instanceof VeSPinpadCompartilhadoCardContactlessApplicationUnauthorizedException
                || ex instanceof VeSPinpadCompartilhadoCardContactlessInterfaceChangeException)
        {
            return true;
        }
        return false;
    }


    public void PP_GetChekEvent(final String as_screen_message, final int an_key_pressed, final int an_card_magnetic_read, final int an_card_chip_read, final int an_card_contactless_read) throws VeSPinpadCompartilhadoException, Exception
    {
        super.PP_GetChekEvent(as_screen_message, new VeSInteger(an_key_pressed), new VeSInteger(an_card_magnetic_read), new VeSInteger(an_card_chip_read), new VeSInteger(an_card_contactless_read));
    }
  
    @Override
    public void PP_GetInfo() throws VeSPinpadCompartilhadoException
    {
        super.PP_GetInfo();

        if (this.io_transaction_manager != null)
        {
            if (!this.io_transaction_manager.DatastoreGet().PinPadModeloCadastroVerificar(this))
            {
                throw new VeSPinpadCompartilhadoModelInvalidException(new StringBuilder("PIN-Pad ").append(this.is_pinpad_hardware_modelo).append(" não cadastrado").toString());
            }

            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_fabricante = this.is_pinpad_fabricante_nome;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.ib_leitor_contactless = this.ib_pinpad_hardware_contactless;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_modelo = this.is_pinpad_hardware_modelo;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_memoria = this.is_pinpad_hardware_memoria;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_firmware_versao = this.is_pinpad_firmware_versao;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_especificacao_versao = this.is_pinpad_especificacao_versao;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_aplicacao_versao = this.is_pinpad_aplicacao_versao;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_numero_serie = this.is_pinpad_numero_serie;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_rede_nome = this.is_rede_nome;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_rede_aplicacao_versao = this.is_rede_aplicacao_versao;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_rede_kernel_versao = this.is_rede_kernel_versao;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_rede_adquirente_informacao_proprietaria = this.is_rede_adquirente_informacao_proprietaria;
        }
    }

    /**
     * <b>Função: <b><br/>
     * Teste de PIN-Pad.<br/>
     * Recupera a chave DUKPT configurada e obtém do PIN-Pad a identificação DUKPT,<br/>
     * que é guardada na transação corrente (exceto na troca de senha).<br/>
     */
    public final void GetDukptTest()
    {
        try
        {
            final DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_key_Dukpt = this.io_transaction_manager.io_datastore.CryptographPasswordDukptGet();
            if (lo_key_Dukpt != null)
            {
                PP_GetDukpt(lo_key_Dukpt.in_criptografia_tipo, lo_key_Dukpt.in_master_key_index);
                if(io_transaction_manager != null && io_transaction_manager.TransactionGet() != null && !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR.equals(this.io_transaction_manager.TransactionGet().is_tipo))
                {
                    this.io_transaction_manager.TransactionGet().ih_dados_criptografia_DUKPT = this.ih_transacao_chave_criptografica_identificacao;
                }
            }
        }
        catch (final DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex_1)
        {
            LOGGER.error("error", ex_1);
        }
        catch (final VeSPinpadCompartilhadoException ex_2)
        { 
        	LOGGER.error("error", ex_2);
        }
    }


    @Override
    public void PP_GetDukpt(VeSInteger an_cryptograph_mode,
			VeSInteger an_masterkey_dukpt_indice) throws VeSPinpadCompartilhadoException {
    	try
    	{
            super.PP_GetDukpt(an_cryptograph_mode, an_masterkey_dukpt_indice);
    	}
    	catch (final VeSPinpadCompartilhadoException ex)
    	{
    		throw ExceptionDefaultGet(ex);
    	}
    	
	}
       

    @Override
    public final void PP_GetKey(final String as_message_operator, final String as_message_client) throws VeSPinpadCompartilhadoException, Exception
    {

        try
        {
            super.PP_GetKey(as_message_operator, as_message_client);
        }
        catch (final VeSPinpadCompartilhadoException ex)
        {
            throw ExceptionDefaultGet(ex);
        }
    }

    
    /**
     * retorna se o cartão deve se removido ou não 
     * @return true se o cartão deve ser removido
     */
    public final boolean CartaoRemoverVerificar()
    {
        return this.ib_remove_card_request;
    }
	
	/**
	 * Método retorna qual rede para este cartão vindo do chip EMV.
	 * @return Retorno do nome da rede solicitada pelo chip retornado.
	 */
	
	public final String AcquirerGet(VeSInteger an_EMV_rede, VeSInteger an_AID_index) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
		String ls_rede = null;
		
		int[] ln_rede_index = this.io_transaction_manager.io_datastore.RedeIndexGet();
		DalbeTorConfiguracaoData lo_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		
		for(int i  = 0; i < ln_rede_index.length; i++) {
			if(lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null && 
					lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(an_EMV_rede) == 0 ) {
				for(int j = 0; j < lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_chip.length; j++) {
					if(lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_chip[j].in_aid_index != null && 
							lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_chip[j].in_aid_index.compareTo(an_AID_index) == 0) {
						ls_rede = lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.is_rede;
					}
				}
			}
		}
		
		return ls_rede;
	}
	
	private String[] getAquirerNameVersion(VeSInteger an_EMV_rede, VeSInteger an_AID_index) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
		String rede = null, versao = null;
		
		int[] ln_rede_index = this.io_transaction_manager.io_datastore.RedeIndexGet();
		DalbeTorConfiguracaoData lo_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		
		for(int i  = 0; i < ln_rede_index.length; i++) {
			if(lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null && 
					lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(an_EMV_rede) == 0 ) {
				for(int j = 0; j < lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_chip.length; j++) {
					if(lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_chip[j].in_aid_index != null && 
							lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_chip[j].in_aid_index.compareTo(an_AID_index) == 0) {
						rede = lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.is_rede;
						versao = lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.is_rede_versao;
						break;
					}
				}
			}
		}
		
		return new String[]{rede, versao};
	}
	
	/**
	 * Método retorna a lista de índice EMV pela prioridade das redes configuradas, priorizando as habilitadas para contactless.
	 * @return VeSInteger[] Retorno de array com a lista de prioridade.
	 */
		
	private final VeSInteger[] AcquirerEMVIdentifyListGet() {				
		SortedMap<VeSInteger, VeSInteger> lo_indices_por_prioridade = new TreeMap<VeSInteger, VeSInteger>();
		
		int[] ln_rede_index = this.io_transaction_manager.io_datastore.RedeIndexGet();
		DalbeTorConfiguracaoData lo_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();

		for(int i  = 0; i < ln_rede_index.length; i++) {

			if(lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null && 
					lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(VeSInteger.ZERO) > 0 && 
					lo_indices_por_prioridade.containsValue(lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao) == false) {
				lo_indices_por_prioridade.put((lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.in_prioridade != null) ? lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.in_prioridade : 
                        (lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.ib_entrada_contactless != null && lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.ib_entrada_contactless.booleanValue() == true) ? new VeSInteger(2147383647L).subtract(i) : new VeSInteger(2147483647L).subtract(i), 
						lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao);
			}				
		}		

		return lo_indices_por_prioridade.values().toArray(new VeSInteger[lo_indices_por_prioridade.size()]);
	}

	/**
	 * Método retorna a identificação EMV da rede.
	 * @return [Integer com a identificação EMV da rede].
	 */

	protected final VeSInteger AcquirerEMVIdentifyGet(String as_rede) {
		VeSInteger ln_EMV_index = VeSInteger.ZERO;
		
		int[] ln_rede_index = this.io_transaction_manager.io_datastore.RedeIndexGet();
		DalbeTorConfiguracaoData lo_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		
		for(int i = 0; i < ln_rede_index.length; i++) {
			if(lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.is_rede.equals(as_rede)) {
				ln_EMV_index = (lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null) ?
						lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao : VeSInteger.ZERO;
				break;
			}
		}
		
		return ln_EMV_index;
	}
	
	/**
	 * Método retorna um array de inteiros com a nova configuração do AID e rede.
	 * @return VeSInteger[]  Retorna o array com rede e AID identificada.
	 */	

	@Deprecated
	private final VeSInteger[] AdministradoraRoteamentoGet(final String as_cartao_numero, final int an_EMV_rede, final int an_AID_index) {
		String ls_AID = ""; 
		VeSInteger[] ln_prioridade = {new VeSInteger(an_EMV_rede), new VeSInteger(an_AID_index)};

		int[] ln_rede_index = this.io_transaction_manager.io_datastore.RedeIndexGet();
		DalbeTorConfiguracaoData lo_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();

		l1: for(int redeI = 0; redeI < ln_rede_index.length; redeI++) {
			if(lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null && 
					lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue() == an_EMV_rede) {
				for(int chipI = 0; chipI < lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip.length; chipI++) {
					if(lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI].in_aid_index.intValue() == an_AID_index ||
							(ls_AID != null && 
							ls_AID.equals(lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI].is_application_identifier) == true)) {
						ln_prioridade[0] = this.AdministradoraRoteamentoGet(as_cartao_numero, lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI]);	
						ls_AID = lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI].is_application_identifier;
						if(ln_prioridade[0].intValue() > 0) {
							break l1;
						}
					}
				}
			}
		}

		//Se a prioridade de redirecionamento for diferente da rede atual.
		if(ln_prioridade[0].intValue() > 0 && an_EMV_rede != ln_prioridade[0].intValue()) {
			//Procurar a nova rede + AID.
			for(int redeI = 0; redeI < ln_rede_index.length; redeI++) {
				if(lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null && 
						lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue() == ln_prioridade[0].intValue()) {
					for(int chipI = 0; chipI < lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip.length; chipI++) {
						if(lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI].is_application_identifier.equals(ls_AID)) {
							ln_prioridade[1] = lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI].in_aid_index;
							return ln_prioridade;
						}
					}
				}
			}
		}

		return ln_prioridade;
	}

	@Deprecated
	private final VeSInteger AdministradoraRoteamentoGet(final String as_cartao_numero, final DalbeTorValorLojaRedeConfiguracao.Chip ao_chip) {
		return this.AdministradoraRoteamentoGet(as_cartao_numero, ao_chip.is_administradora, 
				(ao_chip.is_tipo_cartao != null) ? ao_chip.is_tipo_cartao : (VeSInteger.ONE.compareTo(ao_chip.in_application_type) == 0) ? 
						DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO : (VeSInteger.TWO.compareTo(ao_chip.in_application_type) == 0) ? 
								DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO : null); 
	}

	@Deprecated
	private final VeSInteger AdministradoraRoteamentoGet(String as_cartao_numero, final String as_administradora, final String as_tipo_cartao) {
		int[][] in_parametro_index = this.io_transaction_manager.io_datastore.ParametrosIndexGet();
		DalbeTorConfiguracaoData io_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		SortedMap<Integer, DalbeTorValorLojaRedeConfiguracao> lo_smp_parametro_prioridade = new TreeMap<Integer, DalbeTorValorLojaRedeConfiguracao>();
		//Map para conter as redes menos priorizadas.
		SortedMap<Integer, DalbeTorValorLojaRedeConfiguracao> lo_smp_rede_prioridade = new TreeMap<Integer, DalbeTorValorLojaRedeConfiguracao>();
		
		//Captura as redes e BINs encontrados para os parâmetros passados.
		if(as_administradora != null && as_tipo_cartao != null) {
			VeSInteger lo_card_bin = new VeSInteger((as_cartao_numero.length() > 6) ? as_cartao_numero.substring(0, 6) : as_cartao_numero);

			for(int paramI = 0; paramI < in_parametro_index.length; paramI++) {
				lo_card_bin = (as_cartao_numero.length() > io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_parametro[in_parametro_index[paramI][1]].in_bin_de.length()) ? 
						new VeSInteger(as_cartao_numero.substring(0, io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_parametro[in_parametro_index[paramI][1]].in_bin_de.length())) : 
							new VeSInteger(as_cartao_numero);
				if(lo_card_bin.compareTo(io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_parametro[in_parametro_index[paramI][1]].in_bin_de) >= 0 && 
						lo_card_bin.compareTo(io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_parametro[in_parametro_index[paramI][1]].in_bin_ate) <= 0 && 
						as_administradora.toString().equalsIgnoreCase(io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_parametro[in_parametro_index[paramI][1]].is_administradora) && 
						as_tipo_cartao.toString().equalsIgnoreCase(io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_parametro[in_parametro_index[paramI][1]].is_cartao_tipo) ) {
					//Map das configurações ordenado com base na prioridade definida no PARÂMETRO.
					if(io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_parametro[in_parametro_index[paramI][1]].in_prioridade != null) {
						lo_smp_parametro_prioridade.put(io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_parametro[in_parametro_index[paramI][1]].in_prioridade.intValue(), 
								io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_rede);
					}
					//Map das configurações ordenado com base na prioridade definida na REDE.
					else if(io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_rede.in_prioridade != null) {
						lo_smp_rede_prioridade.put(io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_rede.in_prioridade.intValue(), 
								io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_rede);
					}
				}
			}
		}
		
		VeSInteger ln_prior = VeSInteger.ZERO;		
		if(lo_smp_parametro_prioridade.size() > 0 && lo_smp_parametro_prioridade.get(lo_smp_parametro_prioridade.firstKey()).io_configuracao.in_emv_identificacao != null) {
			ln_prior = lo_smp_parametro_prioridade.get(lo_smp_parametro_prioridade.firstKey()).io_configuracao.in_emv_identificacao;
		} else if(lo_smp_rede_prioridade.size() > 0 && lo_smp_rede_prioridade.get(lo_smp_rede_prioridade.firstKey()).io_configuracao.in_emv_identificacao != null) {
			ln_prior = lo_smp_rede_prioridade.get(lo_smp_rede_prioridade.firstKey()).io_configuracao.in_emv_identificacao;
		}
		
		return ln_prior;
	}

	private final String[] CartaoRoteamentoIdentificar(String as_cartao_numero, int an_EMV_rede, int an_AID_index) {
		String ls_rede = null, ls_AID = null, ls_tipo_cartao = null;
		String[] ls_nova_leitura = null;
		ArrayList<String[]> ls_leituras = new ArrayList<String[]>();	
		SortedMap<Integer, int[]> lo_smp_parametro_prioritario = new TreeMap<Integer, int[]>();
		int[] ln_rede_index = this.io_transaction_manager.io_datastore.RedeIndexGet();	
		int[][] ln_parametro_index = this.io_transaction_manager.io_datastore.ParametrosIndexGet();
		DalbeTorConfiguracaoData lo_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();

		//Captura a rede, AID e tipo de cartão para realização do roteamento.
		l1: for(int redeI = 0; redeI < ln_rede_index.length; redeI++) {
			if(lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null && 
					lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue() == an_EMV_rede) {
				ls_rede = lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.is_rede;
				for(int chipI = 0; chipI < lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip.length; chipI++) {
					if(lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI].in_aid_index.intValue() == an_AID_index) {
						ls_AID = lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI].is_application_identifier;			
						ls_tipo_cartao = lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI].is_tipo_cartao;
						break l1;
					}
				}
			}
		}

		if(ls_AID != null && ls_tipo_cartao != null) {
			//Se existirem parâmetros definidos para o cartão solicita a lista de operadora de cartão por bin
			if(ln_parametro_index.length > 0) {
				DalbeTorValorLojaParametroConfiguracao lo_valor_loja_parametro = null;
				int ln_prioridade = 0;
				int paramI;
				VeSInteger lo_card_bin = new VeSInteger((as_cartao_numero.length() > 6) ? as_cartao_numero.substring(0,6) : as_cartao_numero);
				for(paramI = 0; paramI < ln_parametro_index.length; paramI++) {
					lo_valor_loja_parametro = lo_cfg_data.io_cfg_parametro[ln_parametro_index[paramI][0]].io_valor_loja_parametro[ln_parametro_index[paramI][1]];
					if(lo_valor_loja_parametro != null && lo_valor_loja_parametro.in_bin_de != null && lo_valor_loja_parametro.in_bin_ate != null) {
						lo_card_bin = (as_cartao_numero.length() > lo_valor_loja_parametro.in_bin_de.length()) ? new VeSInteger(as_cartao_numero.substring(0, lo_valor_loja_parametro.in_bin_de.length())) : new VeSInteger(as_cartao_numero);
						if(lo_card_bin.compareTo(lo_valor_loja_parametro.in_bin_de) >= 0 && 
								lo_card_bin.compareTo(lo_valor_loja_parametro.in_bin_ate) <= 0 && 
								ls_tipo_cartao.toString().equalsIgnoreCase(lo_valor_loja_parametro.is_cartao_tipo)) {
							ln_prioridade = (lo_valor_loja_parametro.in_prioridade != null) ? lo_valor_loja_parametro.in_prioridade.intValue() : (lo_cfg_data.io_cfg_parametro[ln_parametro_index[paramI][0]].io_valor_loja_rede.in_prioridade != null) ?
									new VeSInteger(500L).add(lo_cfg_data.io_cfg_parametro[ln_parametro_index[paramI][0]].io_valor_loja_rede.in_prioridade.intValue()).intValue() : -1;
							if(ln_prioridade >= 0) {
								lo_smp_parametro_prioritario.put(ln_prioridade, ln_parametro_index[paramI]);
							}
						}
					}
				}
				
				//Recria o array dos parâmetros encontrados do maior prioritário para o menor.
				ln_parametro_index = new int[lo_smp_parametro_prioritario.size()][];
				lo_smp_parametro_prioritario.values().toArray(ln_parametro_index);
			}
			//Senão busca pela prioridade de redirecionamento da rede.
			else {
				int ln_prioridade;
				//Captura a rede mais prioritária para redirecionameno caso não exista parâmetros de transação definidos.				
				for(int redeI = 0; redeI < ln_rede_index.length; redeI++) {
					ln_prioridade = (lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.in_prioridade != null) ? 
							new VeSInteger(500L).add(lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.in_prioridade.intValue()).intValue() : -1;
					if(ln_prioridade >= 0) {
						lo_smp_parametro_prioritario.put(ln_prioridade, new int[]{ln_rede_index[redeI], 0});
					}
				}
				if(lo_smp_parametro_prioritario.size() > 0) {
					ln_rede_index = lo_smp_parametro_prioritario.values().iterator().next();
				}
			}
			
			//Busca a nova leitura pela prioridade dos redirecionamentos identificados.
			if(lo_smp_parametro_prioritario.size() > 0) {
				ls_nova_leitura = this.PrioridadeRedeBuscar(lo_cfg_data, ln_rede_index, ln_parametro_index, ls_rede, ls_AID);			
			}
		}

		return ls_nova_leitura;
	}

  /**
   * Função para buscar a prioridade de uma rede a partir do AID enviado como parametro.
   * @param ao_cfg_data Local onde se encontram os dados de configuração.
   * @param an_rede_index Indice do local onde estão as informações das redes.
   * @param an_parametro_index Indice do local onde se encontra os parametros.
   * @param as_rede Rede que servira de base para a busca.
   * @param as_AID AID do cartão que esta sendo usado pelo usuário.
   * @return String[] Vetor com os valores encontrados. (0 -> Identificação EMV da rede | 1 -> Chave de identificação AID abecs)
   */
  public String[] PrioridadeRedeBuscar(DalbeTorConfiguracaoData ao_cfg_data, int[] an_rede_index, int[][] an_parametro_index, String as_rede, String as_AID)
  {
    String[] ls_nova_leitura = null;
    
    // Será executado esse bloco se tiver parametro na forma de pagamento.
    if(an_parametro_index.length > 0)
    {
      // Primeiro loop para percorrer os parametros enquanto a rede do parametro for diferente da rede informada.
      for(int ln_parametro = 0; (ln_parametro < an_parametro_index.length) &&
                                (!as_rede.equals(ao_cfg_data.io_cfg_parametro[an_parametro_index[ln_parametro][0]].io_valor_loja_parametro[an_parametro_index[ln_parametro][1]].is_rede)); ln_parametro++)
      {
        // Segundo loop para percorrer todas as redes cadastradas.
        for(int ln_rede = 0; ln_rede < an_rede_index.length; ln_rede++)
        {
          // Se encontrar a rede do parametro nas redes do store será realizado esse bloco.
          if(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.is_rede.equals(ao_cfg_data.io_cfg_parametro[an_parametro_index[ln_parametro][0]].io_valor_loja_parametro[an_parametro_index[ln_parametro][1]].is_rede))
          {
            if(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip != null)
            {
              if(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip.length > 0)
              {
                // Terceiro loop para pecorrer os AIDs daquela rede para realizar uma busca daquele que esta sendo enviado como parametro.
                for(int ln_chip = 0; ln_chip < ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip.length; ln_chip++)
                {
                  // Se encontrar o AID informado nos AIDs da loja será montado nessa condição o vetor com as informações de retorno.
                  if(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].is_application_identifier.equals(as_AID))
                  {
                    ls_nova_leitura = new String[]{VeSNumber.format(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao, "00"),
                                                   IndiceAidAbecsGetFormated(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip])};
                    break;
                  }
                }
              }
            }
          }
          
          // Retorno necessário para ao encontrar o AID o looping seja interrompido.
          if(ls_nova_leitura != null)
          {
            return ls_nova_leitura;
          }
        }
      }
    }
    // Será executado esse bloco quando não tiver parametro na forma de pagamento.
    else
    {
      // Loop para pecorrer todas as redes da loja.
      for(int ln_rede = 0; ln_rede < an_rede_index.length; ln_rede++)
      {
        // Verificação para saber se a rede tem um chip válido cadastrado e se tem prioridade.
        if((ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip != null) &&
           (ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip.length > 0 &&
            ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.in_prioridade != null))
        {
          // Faz a verificação para encontrar o AID informado na lista de AID do cadastro.
          for(int ln_chip = 0; ln_chip < ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip.length; ln_chip++)
          {
            if(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].is_application_identifier.equals(as_AID))
            {
              // Monta o vetor com o id da rede e a chave da rede para abecs.
              ls_nova_leitura = new String[]{VeSNumber.format(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao, "00"),
                                             IndiceAidAbecsGetFormated(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip])};
              break;
            }
          }
        }
      }
    }
    
    return ls_nova_leitura;
  }
  
  /**
   * Este metodo é reponsavel por ler algumas tags principais do pinpad como: tag de informação adicional (DF70), aid da Cielo, domestic cashback da Useredes e emv da Edenred.
   */
  public void TagsEMVMontar()
  {
    // Esse condicional verifica se é emv, emv contactless ou se é contactless trabalhando como emv e esse tipo não é para abecs.
    if(in_cartao_tipo != null && (in_cartao_tipo.compareTo(CARTAO_TIPO_EMV) == 0 ||
                                  in_cartao_tipo.compareTo(CARTAO_TIPO_EMV_CONTACTLESS) == 0 ||
                                  in_cartao_tipo.compareTo(CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR) == 0)
                                  && (!(this instanceof VSPaguePinpadAbecs)))
    {
      String ls_tag_informacao_resposta = "";
      
      // Comando especifico para buscar a TAG personalizada (DF70) de um cartão Emv ou Contactless.
      try
      {
        this.PP_GenericCmd(new VeSInteger(3L), "02", "DF70".getBytes());
        
        if(ih_transacao_comando_generico_resposta != null)
        {
          ls_tag_informacao_resposta = new String(ih_transacao_comando_generico_resposta);
          // Quando em ls_tag_informacao_resposta vir "000", significa que não foi encontrada nenhuma tag DF70.
          if(ls_tag_informacao_resposta.contains("DF70") && !"000".equals(ls_tag_informacao_resposta))
          {
            LOGGER.debug("Tag (DF70) encontrada (" + ls_tag_informacao_resposta + ")");
            
            this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tag_chip = ls_tag_informacao_resposta;

            InformacoesProdutoAutoMontar();
          }
        }
      }
      catch (Exception lo_ex)
      {
        LOGGER.error("Erro ao buscar a tag de informação adicional (DF70) na função PP_GenericCmd. Ignorando ...");
      }      
      
      // Verifica se tem a adquirente cielo habilitada e se já existia essa informação na classe, caso não tenha será montado e colocado dentro de io_cartao.
      if(io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_CIELO))
      {        
        // Se não existia a informação na classe, será buscado aqui.
        if(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_aid == null)
        {
          String[] ls_tag = new String[]{"4F", "84", "9F06"};
          
          for(int ln_indice_tag = 0; ln_indice_tag < ls_tag.length; ln_indice_tag++)
          {
            try
            {
              // Busca a tag do AID do cartão e extrai o valor da resposta.
              this.PP_GenericCmd(new VeSInteger(3L), "02", ls_tag[ln_indice_tag].getBytes());

              if(ih_transacao_comando_generico_resposta != null)
              {
                String ls_resposta = new String(ih_transacao_comando_generico_resposta);

                Map<String, String> tags = VBIEmv.TagUnformat(VeSUtil.HexaToByte(ls_resposta.substring(9)));
                
                String tag = tags.get(ls_tag[ln_indice_tag]);
                if (tag != null)
                {
                  this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_aid = tag;
                  LOGGER.warn("AID (" + this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_aid + ") encontrado na tag (" + ls_tag[ln_indice_tag] + ").");
                  
                  return;
                }
              }
            }
            catch (Exception ex)
            {
              LOGGER.warn("Erro ao buscar a tag (" + ls_tag[ln_indice_tag] + ") na função PP_GenericCmd. Ignorando ...");
            }
          }
          return;
        }
      }
      // Verifica se tem a adquirente usererede habilitada.
      if(io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE))
      {
        try
        {
          // Tag especial necessária para o domestic cashcback.
          String ls_tag_emv = "82";

          // Busca tag EMV do cartão (82) para saber se o saque Dinheiro é habilitado.
          this.PP_GenericCmd(new VeSInteger(3L), "02", ls_tag_emv.getBytes());

          if(ih_transacao_comando_generico_resposta != null)
          {
            this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_cartao_rede_adquirente_informacao = new String(ih_transacao_comando_generico_resposta);
          }
          
          // Tag especial necessária para o domestic cashcback.
          ls_tag_emv = "9F07";

          this.PP_GenericCmd(new VeSInteger(3L), "02", ls_tag_emv.getBytes());

          if(ih_transacao_comando_generico_resposta != null)
          {
            String ls_resposta = new String(ih_transacao_comando_generico_resposta);

            ls_resposta = ls_resposta.substring(ls_resposta.indexOf(ls_tag_emv) + ls_tag_emv.length() + 2, ls_resposta.length());
            this.ib_cartao_auc_informacao_domestic_cashback_allowed = this.io_transaction_manager.io_datastore.TransacaoDebitoEspecialHabilitar(this.is_cartao_numero, this.in_cartao_rede_adquirente, ls_resposta);
          }
        }
        catch (Exception ex)
        {
          LOGGER.warn("Erro ao buscar a tag (82) na função PP_GenericCmd. Ignorando ...");
        }
      }      
    }
    else if(in_cartao_tipo != null && in_cartao_tipo.compareTo(CARTAO_TIPO_EMV) == 0 && io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_EDENRED))
    {
      String[] ls_get_data = new String[]{"DF7D", "9F36", "9F13", "9F17", "DF73", "DF65", "DF6F", "DF7E", "DF5F"};
      String ls_comando_retorno = "";

      int ln_SFI1i = 0;
      int ln_SFI1f = 0;
      int ln_SFI2i = 0;
      int ln_SFI2f = 0;

      VSPagueEmvEdenred lo_tag_emv = new VSPagueEmvEdenred();
      Hashtable<String, String> lht_tags = new Hashtable<String, String>();
      
      try
      {
        // select edenred
        this.PP_ChipSelect("A0000003880001");

        if (this.is_chip_comando_codigo_sw1sw2.equals("9000"))
        {
          lht_tags = DalbeTorClientUtil.EMVTagsDesformatar(VeSUtil.HexaToByte(this.ih_chip_comando_resposta));

          if (lht_tags.containsKey("6F"))
          {
            lht_tags = DalbeTorClientUtil.EMVTagsDesformatar(VeSUtil.HexaToByte(lht_tags.get("6F")));

            if (lht_tags.containsKey("A5"))
            {
              lht_tags = DalbeTorClientUtil.EMVTagsDesformatar(VeSUtil.HexaToByte(lht_tags.get("A5")));
            }
          }
          else if (lht_tags.containsKey("80"))
          {
            lht_tags = DalbeTorClientUtil.EMVTagsDesformatar(VeSUtil.HexaToByte(lht_tags.get("80")));
          }
        }

        // get processing options

        if (lht_tags.containsKey("9F38"))
        {
          this.PP_ChipGetProcessingOptions("83" + VeSString.Align(Integer.toHexString(lht_tags.get("9F38").length() / 2), 2, 2, "0") + lht_tags.get("9F38"));
        }
        else
        {
          this.PP_ChipGetProcessingOptions("830100");
        }

        if (this.ih_chip_comando_resposta != null && this.is_chip_comando_codigo_sw1sw2.equals("9000"))
        {
          lht_tags = DalbeTorClientUtil.EMVTagsDesformatar(VeSUtil.HexaToByte(this.ih_chip_comando_resposta));

          if (lht_tags.containsKey("80"))
          {
            String ls_AIP = lht_tags.get("80").substring(0, 4);
            String ls_AFL = lht_tags.get("80").substring(4);
            String ls_SFI1 = ls_AFL.substring(0, 8);
            String ls_SFI2 = ls_AFL.substring(8, 16);

            ln_SFI1i = Integer.parseInt(ls_SFI1.substring(2, 4));
            ln_SFI1f = Integer.parseInt(ls_SFI1.substring(4, 6));
            ln_SFI2i = Integer.parseInt(ls_SFI2.substring(2, 4));
            ln_SFI2f = Integer.parseInt(ls_SFI2.substring(4, 6));
          }
        }

        // read records SFI[1]

        for (int ln_1 = ln_SFI1i; ln_1 <= ln_SFI1f; ln_1++)
        {
          this.PP_ChipReadRecord(VeSNumber.format(ln_1, "00"), "0C");

          if (this.ih_chip_comando_resposta != null && this.is_chip_comando_codigo_sw1sw2.equals("9000"))
          {
            lht_tags = DalbeTorClientUtil.EMVTagsDesformatar(VeSUtil.HexaToByte(this.ih_chip_comando_resposta));

            if (lht_tags.containsKey("70"))
            {
              lo_tag_emv.TagUnmount(lht_tags.get("70"));
            }
          }
        }

        // read records SFI[2]

        for (int ln_1 = ln_SFI2i; ln_1 <= ln_SFI2f; ln_1++)
        {
          this.PP_ChipReadRecord(VeSNumber.format(ln_1, "00"), "14");

          if (this.ih_chip_comando_resposta != null && this.is_chip_comando_codigo_sw1sw2.equals("9000"))
          {
            lht_tags = DalbeTorClientUtil.EMVTagsDesformatar(VeSUtil.HexaToByte(this.ih_chip_comando_resposta));

            if (lht_tags.containsKey("70"))
            {
              lo_tag_emv.TagUnmount(lht_tags.get("70"));
            }
          }
        }

        // get data

        for (int ln_1 = 0; ln_1 < ls_get_data.length; ln_1++)
        {
          this.PP_ChipGetData(ls_get_data[ln_1]);

          if (this.ih_chip_comando_resposta != null && this.is_chip_comando_codigo_sw1sw2.equals("9000"))
          {
            lo_tag_emv.TagUnmount(new String(this.ih_chip_comando_resposta));
          }
        }

        // Coleta das informações do produto.
        InformacaoProdutoEdenredColetar(lo_tag_emv);
      }
      catch (Exception lo_ex)
      {
        LOGGER.error("erro ao montar tags emv", lo_ex);
      }
    }    
  }
  
  /**
   * Define os qualificadores do cartão (senha online e assinatura) quando a Cielo é a adquirente.
   */
  protected void CardQualifiersSet()
  {
    if (io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_CIELO))
    {
      // Contactless ou contactless trabalhando como emv: trata a tag 9F6C.
      if(in_cartao_tipo.compareTo(CARTAO_TIPO_EMV_CONTACTLESS) == 0 || in_cartao_tipo.compareTo(CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR) == 0)
      {
        try
        {
          String ls_tag_especial_numero = "9F6C";

          this.PP_GenericCmd(new VeSInteger(3L), "02", ls_tag_especial_numero.getBytes());          

          if(ih_transacao_comando_generico_resposta != null)
          {
            String ls_tag_informacao_resposta = new String(ih_transacao_comando_generico_resposta);

            LOGGER.debug("Tag (" + ls_tag_especial_numero + ") encontrada com o valor (" + ls_tag_informacao_resposta + ")");

            if(ls_tag_informacao_resposta.trim().length() > 0 && !"000".equals(ls_tag_informacao_resposta))
            {
              String ls_hexa_information = ls_tag_informacao_resposta.substring(ls_tag_informacao_resposta.indexOf(ls_tag_especial_numero) + ls_tag_especial_numero.length() + 2, ls_tag_informacao_resposta.length() - 2);

              boolean[] lb_mapa_binario = VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ls_hexa_information));

              // O primeiro bit indica verificação de senha online e o segundo bit indica que deve realizar assinatura.
              this.io_transaction_manager.io_client.PinpadGet().ib_transacao_senha_online_verificar = lb_mapa_binario[0];

              this.io_transaction_manager.io_client.PinpadGet().in_cartao_status_pedir_senha = this.io_transaction_manager.io_client.PinpadGet().ib_transacao_senha_online_verificar ? PIN_COLLECT_MANDATORY : this.io_transaction_manager.io_client.PinpadGet().in_cartao_status_pedir_senha;

              this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_comprovante_cvm_assinar = this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_comprovante_assinar = lb_mapa_binario[1];
            }
          }
          else
          {
            LOGGER.warn("Tag " + ls_tag_especial_numero + " não retornada na função PP_GenericCmd. Ignorando ...");
          }
        }
        catch (Exception ex)
        {
          // Está dentro de um try com a finalidade de não parar o fluxo caso ocorra algum problema ao resgatar a tag no cartão.
          LOGGER.warn("Erro ao buscar a tag 9F6C na função PP_GenericCmd. Ignorando ...");
        }
      }
      // Cartão EMV com contato: trata a tag 9F34.
      else if(in_cartao_tipo.compareTo(CARTAO_TIPO_EMV) == 0)
      {
        try
        {
          String ls_tag_especial_numero = "9F34";

          this.PP_GenericCmd(new VeSInteger(3L), "02", ls_tag_especial_numero.getBytes());          

          if(ih_transacao_comando_generico_resposta != null)
          {
            String ls_tag_informacao_resposta = new String(ih_transacao_comando_generico_resposta);

            LOGGER.debug("Tag (" + ls_tag_especial_numero + ") encontrada com o valor (" + ls_tag_informacao_resposta + ")");

            if(ls_tag_informacao_resposta.trim().length() > 0 && !"000".equals(ls_tag_informacao_resposta))
            {
              String ls_hexa_information = ls_tag_informacao_resposta.substring(ls_tag_informacao_resposta.indexOf(ls_tag_especial_numero) + ls_tag_especial_numero.length() + 2, ls_tag_informacao_resposta.indexOf(ls_tag_especial_numero) + ls_tag_especial_numero.length() + 4);

              // Quando o cvm verification for 03, 05 ou 1E, o comprovante exige assinatura.
              if("03".equals(ls_hexa_information) || "05".equals(ls_hexa_information) || "1E".equals(ls_hexa_information))
              {
                this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_comprovante_cvm_assinar = this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_comprovante_assinar = true;
              }
            }
          }
          else
          {
            LOGGER.warn("Tag " + ls_tag_especial_numero + " não retornada na função PP_GenericCmd. Ignorando ...");
          }
        }
        catch (Exception ex)
        {
          // Está dentro de um try com a finalidade de não parar o fluxo caso ocorra algum problema ao resgatar a tag no cartão.
          LOGGER.warn("Erro ao buscar a tag 9F34 na função PP_GenericCmd. Ignorando ...");
        }
      }
    }
  }

	/**
	 * Imprime os dados de uma tag específica dentro do DF70. 
	 * Esta tag possui diversos grupos que por  sua vez têm informações específicas do produto/serviço
	 * utilizado do momento em uma bitmap que varia seu tamanho mediante o grupo procurado. 
	 * 
	 * @param an_grupo - Grupo da tag procurada. 
	 * @param ah_df70 - Dados a serem desmontados.  
	 * @return Bitmap do grupo procurado. 
	 */
    protected final boolean[] DF70TagDesmontar ( VeSInteger an_grupo, byte ah_df70[] )
    {    	 	                          
    	boolean[] lb_mapa_binario = null;
    	
    	switch ( an_grupo.intValue() )
    	{
    		case 1 : //Informações Adicionais
    			lb_mapa_binario = VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ah_df70, 0, 4));

				LOGGER.debug("Bit de informação adicional: ");
				LOGGER.debug(lb_mapa_binario[0]?"Placa do veiculo":"");
				LOGGER.debug(lb_mapa_binario[1]?"Hodômetro":"");
				LOGGER.debug(lb_mapa_binario[2]?"Horímetro":"");
				LOGGER.debug(lb_mapa_binario[3]?"Código do motorista":"");
    			
    			break;
    			
    		case 2 : //Mensagem Informativa
    			lb_mapa_binario = VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ah_df70, 4, 6));
				
    			break;
    			
    		case 3 : //Produtos/Serviços Auto
    			lb_mapa_binario	= VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ah_df70, 6, 12));

				LOGGER.debug("Byte 1 de produtos e serviços auto: ");
				LOGGER.debug(lb_mapa_binario[0]?"Gasolina Comum":"");
				LOGGER.debug(lb_mapa_binario[1]?"Etanol":"");
				LOGGER.debug(lb_mapa_binario[2]?"Diesel":"");
				LOGGER.debug(lb_mapa_binario[3]?"Gasolina Aditivada":"");
				LOGGER.debug(lb_mapa_binario[4]?"Gasolina Premium":"");
				LOGGER.debug(lb_mapa_binario[5]?"Etanol Aditivado":"");
				LOGGER.debug(lb_mapa_binario[6]?"Diesel S50":"");
				LOGGER.debug(lb_mapa_binario[7]?"Diesel Aditivado":"");
		
				LOGGER.debug("Byte 2 de produtos e serviços auto: ");
				LOGGER.debug(lb_mapa_binario[8]?"GNV (m3)":"");
				LOGGER.debug(lb_mapa_binario[9]?"Biodiesel ":"");
				LOGGER.debug(lb_mapa_binario[10]?"Diesel S10":"");
				
    			break;
    			
    		case 4 : //Outros Produtos
    			
    			lb_mapa_binario = VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ah_df70, 12, 18));

				LOGGER.debug("Byte 1 de Outros Produtos: ");
				LOGGER.debug(lb_mapa_binario[0]?"Lava-Rapido":"");
				LOGGER.debug(lb_mapa_binario[1]?"Aditivos e Lubrificantes":"");
				LOGGER.debug(lb_mapa_binario[2]?"Filtros":"");
				LOGGER.debug(lb_mapa_binario[3]?"Borracharia":"");
				LOGGER.debug(lb_mapa_binario[4]?"Manutençao Geral":"");
				LOGGER.debug(lb_mapa_binario[5]?"Equipamentos Eletricos":"");
				LOGGER.debug(lb_mapa_binario[6]?"ARLA 32":"");
				
    			break;
    			
    		case 5 : //Estacionamento
    			lb_mapa_binario = VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ah_df70, 18, 24));

				LOGGER.debug("Byte 1 de Estaciomento: ");
				LOGGER.debug(lb_mapa_binario[0]?"Estacionamento":"");
    			
    			break;
    			
    		default:
    			LOGGER.debug("Grupo  ( " + an_grupo + " ) inesistente." );
    			break;
    	}   	
    			
    	return lb_mapa_binario;
    }		
	/**
	 * Administradora Hipercard falha na bandeira, ao obter dados 
	 * via cartão, através do parâmetro inserido via arquivo 
	 * de configuração, pega dados corretos.  
	 * 
	 * @deprecated
	 * 
	 * @param as_cartao_numero - Número cartão. 
	 */
	@Deprecated
	private boolean AdministradoraHipercardBurlar ( String as_cartao_numero ) 
	{
		VeSInteger ln_cartao_bin;
		boolean lb_cartao_hipercard = false;		
		
		ln_cartao_bin = as_cartao_numero.length() > 6 ? new VeSInteger(as_cartao_numero.substring(0, 6)) : new VeSInteger(as_cartao_numero);
		
		if ( in_cartao_rede_adquirente.intValue() != 2 && 
			 (ln_cartao_bin.compareTo(new VeSInteger(606282L) ) == 0 ||
			 ln_cartao_bin.compareTo(new VeSInteger(637095L) ) == 0 ||
			 ln_cartao_bin.compareTo(new VeSInteger(637568L) ) == 0 ||
			 ln_cartao_bin.compareTo(new VeSInteger(637600L) ) == 0 ||
			 ln_cartao_bin.compareTo(new VeSInteger(637599L) ) == 0 ||
			 ln_cartao_bin.compareTo(new VeSInteger(637609L) ) == 0 ||
			 ln_cartao_bin.compareTo(new VeSInteger(637612L) ) == 0 ) )
		{
			int [][] ln_parametro_index = io_transaction_manager.io_datastore.ParametrosIndexGet();
			DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();

			for ( int ln_parametro = 0; ln_parametro < ln_parametro_index.length && !lb_cartao_hipercard; ln_parametro++ )
			{
		    		if ( (lb_cartao_hipercard = (ln_cartao_bin.compareTo ( lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_parametro[ ln_parametro_index[ ln_parametro ][1] ].in_bin_de ) >= 0 && 
			     						 		     ln_cartao_bin.compareTo ( lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_parametro[ ln_parametro_index[ ln_parametro ][1] ].in_bin_ate ) <= 0)
			     						 		  && (DalbeTorClientUtil.TRANSACAO_REDE_HIPERCARD.toUpperCase().equalsIgnoreCase(lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_parametro[ ln_parametro_index[ ln_parametro ][1] ].is_administradora.toUpperCase())))) 
		    		{
		    			io_transaction_manager.TransactionGet ( ).is_rede = lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_parametro[ ln_parametro_index[ ln_parametro ][1] ].is_rede;
	        			io_transaction_manager.TransactionGet ( ).is_rede_versao = lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_parametro[ ln_parametro_index[ ln_parametro ][1] ].is_rede_versao;
	        			
		    			if ( io_transaction_manager.io_client.PinpadGet ( ).is_rede_parametro_aid[ 2 ] != null )
		    			{   		    				
		    				for ( int ln_chip = 0; ln_chip < lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_rede.io_chip.length; ln_chip++ )
			    			{
		    					try
		    					{
		    						if ( DalbeTorClientUtil.TRANSACAO_REDE_HIPERCARD.toUpperCase().equalsIgnoreCase(lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_rede.io_chip[ ln_chip ].is_administradora) &&
			    						    io_transaction_manager.io_client.PinpadGet ( ).in_cartao_aplicacao_tipo == lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_rede.io_chip[ ln_chip ].in_application_type.intValue() )
						        	{
							    		PP_GetCardProcessar(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(
							    							   DalbeTorMessageOld.MessageGet(61), true), new VeSInteger(2L), new String[]{"02"+IndiceAidAbecsGetFormated ( lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_rede.io_chip[ ln_chip ] )});
							    		break;
						        	}
		    					}
		    					catch(Exception ex)
		    					{
		    						lb_cartao_hipercard = false;
		    					}
			    			}
		    			}
		    		}
			}
		}
		
		return lb_cartao_hipercard;
	}
	
	/**
	 * Valida se a indentificação EMV possui a opção Contactless habilitada.
	 * 
	 * @param an_indice_rede - Número da entidade intermediária (Rede) no sistema.
	 * @param an_indice_aid - Custodiante no sistema.
	 * @param as_aid - Entidade intermediária no sistema.
	 * @return Status para verificar se possui contactless habilitado.
	 */
	public boolean TransacaoSemContatoPermitir ( VeSInteger an_indice_rede, VeSInteger an_indice_aid, String as_aid  )
	{
		boolean lb_permitir_transacao = false;
		DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		int [] ln_rede_index = io_transaction_manager.io_datastore.RedeIndexGet();
		
		for ( int ln_rede = 0; ln_rede < ln_rede_index.length; ln_rede++ )
		{
    		if ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip != null &&
				 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null &&
				 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(an_indice_rede) == 0 ) 
			{
				for ( int ln_chip = 0; ln_chip < lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip.length && 
								      !(lb_permitir_transacao = (lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].ib_contactless!=null && 
								    		  					 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].ib_contactless &&
								    		  					 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].in_aid_index.intValue() == an_indice_aid.intValue()) ); ln_chip++ )
				{						
				}
			}
		}
		
		return lb_permitir_transacao;
	}
	
	/**
	 * Valida o limite máximo de acordo com o custodiante, para transações com contactless na entidade intermediária especificada.
	 * 
	 * @param an_indice_rede - Número da entidade intermediária (Rede) no sistema.
	 * @param an_indice_aid - Custodiante.
	 * @param as_aid - Entidade intermediária especificada.
	 */
	public void LimiteSuperiorSemContatoConsistir ( VeSDecimal an_valor, VeSInteger an_indice_rede, VeSInteger an_indice_aid, String as_aid  )
	{
		DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		int [] ln_rede_index = io_transaction_manager.io_datastore.RedeIndexGet();
		
		for ( int ln_rede = 0; ln_rede < ln_rede_index.length; ln_rede++ )
		{
    		if ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip != null &&
				 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null && 
				 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(an_indice_rede) == 0 ) 
			{					
    			for ( int ln_chip = 0; ln_chip < lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip.length; ln_chip++  )
    			{
    				if ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].in_aid_index.intValue() == an_indice_aid.intValue() && 
    					 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].ib_contactless!=null && 
						 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].ib_contactless && 
						 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].in_contactless_transaction_limit != null && 
						 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].in_contactless_transaction_limit.compareTo(0L) != 0 && 
						 an_valor != null && an_valor.compareTo(lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].in_contactless_transaction_limit) > 0 ) 
    				{
    					io_transaction_manager.TransactionGet ( ).in_valor = null;
    					break;
    				}
    			}
			}
		}
	}
	
	/**
	 * Gera as informações adicionais de produtos/serviços.
	 * Utilizado no produto Auto. Obtém os dados através da 
	 * configuração e da tag DF70 do cartão. 
	 */
	protected void InformacoesProdutoAutoMontar ( )
	{
		String ls_tag_df70;
		boolean[] lb_mapa_binario;
		DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		int [] ln_rede_index = io_transaction_manager.io_datastore.RedeIndexGet();
		
		for ( int ln_rede = 0; ln_rede < ln_rede_index.length; ln_rede++ )
		{
			//Produto Auto
    		if ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico != null )
    		{
        		for ( int ln_indice_produtos = 0; ln_indice_produtos < lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico.length; ln_indice_produtos++ )
			    {
    				if ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].io_informacao_adicional != null &&
    					 ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].is_descricao_grupo.endsWith ( "DF70" ) ||  
    					   lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].in_tipo_produto_servico.compareTo(1L) == 0
    					 )	
    				   )
    				{					
			    		ls_tag_df70 = io_transaction_manager.TransactionGet ( ).TransacaoCartaoGet().is_tag_chip.substring(io_transaction_manager.TransactionGet ( ).TransacaoCartaoGet().is_tag_chip.indexOf ( "DF70" ) + "DF70".length() + 2);

			    		lb_mapa_binario = VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ls_tag_df70.getBytes(), 0, 4));
			    		
			    		for ( int ln_indice_adicional = 0; ln_indice_adicional < lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].io_informacao_adicional.length; ln_indice_adicional++ )
				    	{    	
			    			io_transaction_manager.InformacoesAdicionaisSet ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].io_informacao_adicional[ ln_indice_adicional ].is_descricao_informacao, lb_mapa_binario[ln_indice_adicional] );
				    	}
			    		
			    		break;
    				}    			
			    }	
    		}
			
    		//Mensagem Informativa
    		if ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_mensagem_informativa != null && lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_mensagem_informativa.length > 0 )
    		{
    			ls_tag_df70 = io_transaction_manager.TransactionGet ( ).TransacaoCartaoGet().is_tag_chip.substring(io_transaction_manager.TransactionGet ( ).TransacaoCartaoGet().is_tag_chip.indexOf ( "DF70" ) + "DF70".length() + 2);
	    		
	    		lb_mapa_binario = VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ls_tag_df70.getBytes(), 4, 6));
    		    			
		    	for ( int ln_indice_mensagem = 0; ln_indice_mensagem < lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_mensagem_informativa.length; ln_indice_mensagem++ )
		    	{
		    		if ( lb_mapa_binario[ln_indice_mensagem] &&  
	    				 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_mensagem_informativa[ln_indice_mensagem].ib_display_terminal )
		    		{
		    			io_arl_mensagem_informativa.add ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_mensagem_informativa[ln_indice_mensagem].is_mensagem );
		    		}
		    	}
    		}

    		//Produtos
			if ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico != null && 
					lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico.length > 0 )
			{
				ls_tag_df70 = io_transaction_manager.TransactionGet ( ).TransacaoCartaoGet().is_tag_chip.substring(io_transaction_manager.TransactionGet ( ).TransacaoCartaoGet().is_tag_chip.indexOf ( "DF70" ) + "DF70".length() + 2);
	 			ArrayList<Object> lo_arl_produto_secundario=null;
	    		int ln_start = 6,ln_end = 12;
	 			
           		for ( int ln_indice_produtos = 0; ln_indice_produtos < lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico.length; ln_indice_produtos++ )
			    {
    				if ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].in_tipo_produto_servico.compareTo(0L) == 0 && 
           				lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].io_sub_produto != null )
    				{			
    			 		lb_mapa_binario = VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ls_tag_df70.getBytes(), ln_start, ln_end));
    			 		
    			 		boolean lb_tem_produtos_secundarios = false;
    			 		lo_arl_produto_secundario = new ArrayList<Object>();
    			 		
    				    for ( int ln_indice_secundario = 0; ln_indice_secundario < lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].io_sub_produto.length; ln_indice_secundario++ )
			    		{
				    		if ( lb_mapa_binario[ln_indice_secundario] )
				    		{        				
				    			lb_tem_produtos_secundarios = true;
        				
				    			lo_arl_produto_secundario.add( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].io_sub_produto[ ln_indice_secundario ] );
				    		}
			    		}
			    		
			    		if( lb_tem_produtos_secundarios )
			    			io_transaction_manager.ProdutosSet ( 
			    			lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].toString(), 
			    			lo_arl_produto_secundario);
			    		
				 		ln_end += ln_start;
			    		ln_start = ln_end - ln_start;
    				}
    			}
    			
    			if ( lo_arl_produto_secundario != null && lo_arl_produto_secundario.size() == 0 && io_transaction_manager.ProdutosGet ( ).size() == 0 )
    				io_transaction_manager.ProdutosGet().clear();
			}
		}
	}
	
	public ArrayList<String> MensagensInformativasGet ( )
	{
		return io_arl_mensagem_informativa;
	}
	
	private boolean CriptografiaContingenciaUsar ( )
	{
		int[][] ln_parametro_index = io_transaction_manager.io_datastore.ParametrosIndexGet ( );
		
		if ( io_transaction_manager.io_datastore.ConfiguracaoDataGet ( ).io_cfg_parametro[ ln_parametro_index[ 0 ][0] ].io_valor_loja_parametro[ ln_parametro_index[ 0 ][1] ].in_criptografia_tipo != null && 
			 io_transaction_manager.io_datastore.ConfiguracaoDataGet ( ).io_cfg_parametro[ ln_parametro_index[ 0 ][0] ].io_valor_loja_parametro[ ln_parametro_index[ 0 ][1] ].in_criptografia_tipo.intValue() == 0 )
			return true;
		
		return false;
	}
	
    @Override
    public final boolean equals ( Object ao_other )
    {
    	String ls_porta = null;
		String ls_porta_comparacao = null;
		
		try
		{
			ls_porta = (new VeSCommSerialConfiguration(is_xml_configuracao)).is_port;
			
			if ( ao_other instanceof DalbeTorPinpad )
				ls_porta_comparacao = (new VeSCommSerialConfiguration(((DalbeTorPinpad)ao_other).is_xml_configuracao)).is_port;
		}
		catch(Exception ex)
		{
			ls_porta = ls_porta_comparacao = null;
		}
		
        if ( this == ao_other || (ls_porta != null && ls_porta_comparacao != null && ls_porta.equals(ls_porta_comparacao)) )
        	return true;        
        else        	
            return false;
    }  
    /**
     * Coleta os ramos de atividades do terminal e compara com o ramo de atividade da transacao com cartao,
     * para exibirmos apenas os produtos correspondentes.
     *
     * @throws VeSPinpadCompartilhado.VeSPinpadCompartilhadoException
     * @throws Exception
     */
    private final void InformacaoProdutoEdenredColetar(VSPagueEmvEdenred ao_tag_emv) throws VeSPinpadCompartilhado.VeSPinpadCompartilhadoException, Exception{
        io_transaction_manager.ProdutosGet().clear();
        io_transaction_manager.RamoAtividadeGet().clear();

        io_chip_informacao_adicional = new DalbeTorConfirmacaoPositiva[99];
        DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
        ArrayList lo_arl_produto_principal = null;
        ArrayList lo_arl_sub_produto = null;
        int[] ln_rede_index = io_transaction_manager.io_datastore.RedeIndexGet();
        int ln_indice_informacao_adicional = 0;
        int ln_index = 0;
        io_transaction_manager.TransactionGet().io_transacao_ticket_car = new VSPagueTicketCar[1];
        io_transaction_manager.TransactionGet().io_transacao_ticket_car[0] = new VSPagueTicketCar();
        boolean[] lb_mercadoria_permitida =  null;
        final String[] ls_ramo_atividade = new String[]{"POSTO DE COMBUST", "LAVA RAPIDO", "MANUT E PECAS   ", "BORRACHARIA", "HOTEL", "ESTACIONAMENTO", "EST.INT - POSTO",
                "EST.INT - OFICIN", "EST.INT - ALMOXA", "EST.INT - OUTROS", "TAXI", "ASSISTENCIA"};
        for ( int ln_rede = 0 ; ln_rede < ln_rede_index.length ; ++ln_rede)
        {
            if(ao_tag_emv.io_tag_DF60 != null){ io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_codigo_consolidador = ao_tag_emv.io_tag_DF60.CodigoIdentificadorClienteGet(); }
            if(ao_tag_emv.io_tag_DF62 != null){ io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_codigo_entidade = ao_tag_emv.io_tag_DF62.CodigoEntidade(); }
            if(ao_tag_emv.io_tag_DF63 != null){ io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_codigo_grupo_cartao = ao_tag_emv.io_tag_DF63.CodigoGrupoCartaoGet(); }
            if(ao_tag_emv.io_tag_DF5E != null){ io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_codigo_motorista = ao_tag_emv.io_tag_DF5E.CodigoMotoristaGet();}
            if(ao_tag_emv.io_tag_5F20 != null){io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_card_holder = ao_tag_emv.io_tag_5F20.CardHolderNameGet();}
            if(ao_tag_emv.io_tag_DF5D != null){ io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_nome_motorista = ao_tag_emv.io_tag_DF5D.NomeMotoristaGet();}
            if(ao_tag_emv.io_tag_DF6E != null){ io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_nome = ao_tag_emv.io_tag_DF6E.getConsolidador(); }
            if(ao_tag_emv.io_tag_9F08 != null){ io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_application_version_number = ao_tag_emv.io_tag_9F08.ApplicationVersionNumberGet();
            }
            if(ao_tag_emv.io_tag_DF61 != null){io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_versao_parametro_cartao = ao_tag_emv.io_tag_DF61.ScriptNumeroSerie();
            }
            if(ao_tag_emv.io_tag_DF66 != null){
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_controla_autonomia = ao_tag_emv.io_tag_DF66.ControleAutonomia();
                // as perguntas adicionais nao sao feitas na consulta de saldo
                if(ao_tag_emv.io_tag_DF66 != null && ao_tag_emv.io_tag_DF67 != null) {
                    if(!DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO.equals(io_transaction_manager.TransactionGet().is_tipo)) {
                        if(ao_tag_emv.io_tag_DF66.DigitacaoCodigo() || ao_tag_emv.io_tag_DF66.DigitacaoCodigoComSenha()) {
                            io_chip_informacao_adicional[ln_indice_informacao_adicional] = new DalbeTorConfirmacaoPositiva();
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo = new VeSInteger(ln_indice_informacao_adicional );
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].is_pergunta = 	"DIGITE O CODIGO DO MOTORISTA";
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_minimo = VeSInteger.ONE;
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_maximo = new VeSInteger (12L);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo_mascara = new VeSInteger (6L);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].is_tipo_mascara = "";
                            ln_indice_informacao_adicional ++;
                            io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_senha_motorista_digitar = ao_tag_emv.io_tag_DF66.DigitacaoCodigoComSenha();
                        }
                        if(ao_tag_emv.io_tag_DF66.VerificaPlaca() && ao_tag_emv.io_tag_DF67.CartaoTipoVeiculoEquipamento()) {
                            io_chip_informacao_adicional[ln_indice_informacao_adicional] = new DalbeTorConfirmacaoPositiva();
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo = new VeSInteger(ln_indice_informacao_adicional);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].is_pergunta = "DIGITE A PLACA DO VEICULO";
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_minimo = VeSInteger.ONE;
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_maximo = new VeSInteger(8L);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo_mascara = new VeSInteger(6L);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].is_tipo_mascara = "";
                            ln_indice_informacao_adicional++;
                        }
                        if(ao_tag_emv.io_tag_DF66.SolicitaHodometro() && ao_tag_emv.io_tag_DF6C.ControleMercadoria()) {
                            io_chip_informacao_adicional[ln_indice_informacao_adicional] = new DalbeTorConfirmacaoPositiva();
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo = new VeSInteger(ln_indice_informacao_adicional);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].is_pergunta = "DIGITE A QUILOMETRAGEM";
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_minimo = VeSInteger.ONE;
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_maximo = ao_tag_emv.io_tag_DF70.QuantidadeDigitoHodometro();
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo_mascara = new VeSInteger(6L);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].is_tipo_mascara = "";
                            io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_controla_hodometro = ao_tag_emv.io_tag_DF66.ControlaHodometro();
                            io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_hodometro_horimetro_invalido = ao_tag_emv.io_tag_DF66.PermiteKmHrIncorreta();
                            ln_indice_informacao_adicional++;
                        }
                        if(ao_tag_emv.io_tag_DF66.SolicitaHorimetro() && ao_tag_emv.io_tag_DF6C.ControleMercadoria())  {
                            io_chip_informacao_adicional[ln_indice_informacao_adicional] = new DalbeTorConfirmacaoPositiva();
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo = new VeSInteger (ln_indice_informacao_adicional);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].is_pergunta = "DIGITE O VALOR DO HORIMETRO";
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_minimo = VeSInteger.ONE;
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_maximo = ao_tag_emv.io_tag_DF70.QuantidadeDigitoHorimetro();
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo_mascara = new VeSInteger (6L);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].is_tipo_mascara = "";
                            io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_controla_horimetro = ao_tag_emv.io_tag_DF66.ControlaHorimetro();
                            io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_hodometro_horimetro_invalido = ao_tag_emv.io_tag_DF66.PermiteKmHrIncorreta();
                            ln_indice_informacao_adicional++;
                        }
                    }
                }
                if(ao_tag_emv.io_tag_DF67.PortadorCartaoPessoa() && ao_tag_emv.io_tag_DF67.VerificaCodigoVeiculo()) {
                    io_chip_informacao_adicional[ln_indice_informacao_adicional] = new  DalbeTorConfirmacaoPositiva();
                    io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo = new VeSInteger(ln_indice_informacao_adicional);
                    io_chip_informacao_adicional[ln_indice_informacao_adicional].is_pergunta = "DIGITE O CODIGO DO VEICULO OU EQUIPAMENTO";
                    io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_minimo = VeSInteger.ONE;
                    io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_maximo = new VeSInteger(12L);
                    io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo_mascara = new VeSInteger(6L);
                    io_chip_informacao_adicional[ln_indice_informacao_adicional].is_tipo_mascara = "";
                    ln_indice_informacao_adicional ++;
                }
                if(ao_tag_emv.io_tag_DF69 != null  ){
                    io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_rendimento = ao_tag_emv.io_tag_DF69.Rendimento();
                    if(ao_tag_emv.io_tag_DF57 != null) {
                        io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_rendimentos_adicionais = ao_tag_emv.io_tag_DF57.InformacaoRendimento();
                    }
                }
                if(ao_tag_emv.io_tag_DF73 != null){io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_valor_hodometro_horimetro =  ao_tag_emv.io_tag_DF73.QuilometragemHorimetro();}
                if(ao_tag_emv.io_tag_DF66.CiuMagnetico() ||  ao_tag_emv.io_tag_DF66.CiuMagneticoComSenha() ){
                    io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_cartao_magnetico = true;
                    io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_senha_motorista_digitar = ao_tag_emv.io_tag_DF66.CiuMagneticoComSenha();
                }
            }
            if (ao_tag_emv.io_tag_DF77 != null )
            {
                if(!DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO.equals(io_transaction_manager.TransactionGet().is_tipo)) {
                    for (int ln_indice_dado_livre = 0; ln_indice_dado_livre < ao_tag_emv.io_tag_DF77.MensagemDadoLivreGet().length; ln_indice_dado_livre++) {
                        ln_indice_informacao_adicional ++;
                        io_chip_informacao_adicional[ln_indice_informacao_adicional] = new DalbeTorConfirmacaoPositiva();
                        io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo = ao_tag_emv.io_tag_DF77.CodigoDadoLivreGet()[ln_indice_dado_livre];
                        io_chip_informacao_adicional[ln_indice_informacao_adicional].is_pergunta = ao_tag_emv.io_tag_DF77.MensagemDadoLivreGet()[ln_indice_dado_livre];
                        io_chip_informacao_adicional[ln_indice_informacao_adicional].is_pergunta_lista = ( ao_tag_emv.io_tag_DF77.TipoCaptura()[ln_indice_dado_livre].compareTo( 7L ) == 0 ? "SIM;NAO" : null );
                        io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo_mascara = ao_tag_emv.io_tag_DF77.TipoCaptura()[ln_indice_dado_livre];
                        io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_minimo = ao_tag_emv.io_tag_DF77.TamanhoMinimoGet()[ln_indice_dado_livre];
                        io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_maximo = ao_tag_emv.io_tag_DF77.TamanhoMaximoGet()[ln_indice_dado_livre];
                        io_chip_informacao_adicional[ln_indice_informacao_adicional].ib_campo_obrigatorio = true;
                    }
                }
            }
            if (ao_tag_emv.io_tag_DF6A != null && ao_tag_emv.io_tag_DF6A.MercadoriaUsada() != null){
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_mercadoria_combustivel = new VeSInteger[ao_tag_emv.io_tag_DF6A.MercadoriaUsada().length];
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_capacidade_tanque = new VeSInteger[ao_tag_emv.io_tag_DF6A.CapacidadeTanque().length];
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_unidade_medida = new VeSInteger[ao_tag_emv.io_tag_DF6A.UnidadeMedida().length];
                lb_mercadoria_permitida = ao_tag_emv.io_tag_DF6A.MercadoriaUsada();
            }
            if (ao_tag_emv.io_tag_DF74 != null && ao_tag_emv.io_tag_DF6C != null){
                if(ao_tag_emv.io_tag_DF6C.CodigoServico() != null){io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_codigo_servico = ao_tag_emv.io_tag_DF6C.CodigoServico();}
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_controle_mercadoria =  ao_tag_emv.io_tag_DF6C.ControleMercadoria();
                for ( int ln_indice_atividade = 0 ; ln_indice_atividade < ao_tag_emv.io_tag_DF74.RamoAtividadeGet().length && ao_tag_emv.io_tag_DF6C.ControleMercadoria(); ++ln_indice_atividade)
                {
                    //Produtos
                    if ( ao_tag_emv.io_tag_DF74.RamoAtividadeGet()[ln_indice_atividade] )
                    {
                        lo_arl_produto_principal = new ArrayList();
                        for ( int ln_produto_principal = 0 ; ln_produto_principal < ao_tag_emv.io_tag_DF75.TipoMercadoria().length ; ++ln_produto_principal )
                        {
                            if ( lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico != null )
                            {
                                String[] ls_ramo_atividade_produto = lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal].is_ramo_atividade.split(";");
                                for ( int ln_1 = 0 ; ln_1 < ls_ramo_atividade_produto.length ; ++ln_1 )
                                    if (    ( ao_tag_emv.io_tag_DF75.TipoMercadoria()[ln_produto_principal] )&&
                                            ( ls_ramo_atividade_produto[ln_1].trim().contains( ls_ramo_atividade[ln_indice_atividade].trim()) ) )
                                    {
                                        lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal].ib_mutiplos_produtos_coletar = ao_tag_emv.io_tag_DF6C.MultiploProduto();
                                        lo_arl_produto_principal.add( lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal] );
                                        io_transaction_manager.RamoAtividadeSet(ls_ramo_atividade_produto[ln_1], lo_arl_produto_principal);
                                        //Sub-Produtos
                                        if ( lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal].io_sub_produto != null )
                                        {
                                            lo_arl_sub_produto = new ArrayList();
                                            int ln_sub_produto_tamanho = 0;
                                            if(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal].io_sub_produto.length > ao_tag_emv.io_tag_DF6D.MercadoriaPermitida().length){
                                                ln_sub_produto_tamanho = ao_tag_emv.io_tag_DF6D.MercadoriaPermitida().length;}else{ln_sub_produto_tamanho = lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal].io_sub_produto.length;}
                                            for(int ln_sub_produto = 0; ln_sub_produto < ln_sub_produto_tamanho;ln_sub_produto++){
                                                if(ao_tag_emv.io_tag_DF6D.MercadoriaPermitida()[ln_sub_produto]){
                                                    lo_arl_sub_produto.add( lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal].io_sub_produto[ln_sub_produto] );
                                                    io_transaction_manager.ProdutosSet(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal].toString(), lo_arl_sub_produto);
                                                    if(lb_mercadoria_permitida != null && lb_mercadoria_permitida[ln_sub_produto]) {
                                                        int ln_indice_autonomia = ln_sub_produto >= ao_tag_emv.io_tag_DF6A.CapacidadeTanque().length ? ao_tag_emv.io_tag_DF6A.CapacidadeTanque().length - 1 : ln_sub_produto;
                                                        io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_mercadoria_combustivel = (VeSInteger[]) VeSUtil.ArrayConcatenate(io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_mercadoria_combustivel, new VeSInteger[]{lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal].io_sub_produto[ln_sub_produto].in_codigo_subproduto});
                                                        io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_capacidade_tanque = (VeSInteger[]) VeSUtil.ArrayConcatenate(io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_capacidade_tanque, new VeSInteger[]{ao_tag_emv.io_tag_DF6A.CapacidadeTanque()[ln_indice_autonomia]});
                                                        io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_unidade_medida = (VeSInteger[]) VeSUtil.ArrayConcatenate(io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_unidade_medida, new VeSInteger[] {ao_tag_emv.io_tag_DF6A.UnidadeMedida()[ln_indice_autonomia]});
                                                        ln_index ++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                            }
                        }
                    }
                }
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_mercadoria_combustivel = (VeSInteger[])VeSUtil.ArrayNullRemove(io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_mercadoria_combustivel);
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_capacidade_tanque = (VeSInteger[])VeSUtil.ArrayNullRemove(io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_capacidade_tanque);
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_unidade_medida = (VeSInteger[])VeSUtil.ArrayNullRemove(io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_unidade_medida);
            }
            if(ao_tag_emv.io_tag_8C != null){
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_CDOL1 =  ao_tag_emv.io_tag_8C.CDOL1Get();
            }
            if(ao_tag_emv.io_tag_8D != null){
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_CDOL2 =  ao_tag_emv.io_tag_8D.CDOL2Get();
            }
        }
    }

	private final void MensagemDispositivoMovel() {
		if (DalbeTorClient.VISIBLE && !this.io_transaction_manager.isTefOculto()) {
			final DalbeTorPinpad lo_pinpad = this.io_transaction_manager.io_client.PinpadGet();
			VeSWindowProgress lo_window = new ClientWindowProgress("Dispositivel movel", null, "Mensagem Operador", false, true);
			final VBIWindowMessage lo_message = VBIWindowMessage.CreateWindowMessage("Operação no dispositivo movel", "O OPERADOR DEVE\nDIGITAR A SENHA\nNO DISPOSITIVO\nMÓVEL E\nREAPROXIMAR DO\nPIN-PAD", 1, VBIWindowMessage.OK_OPTIONS, null);
			final VBIThread lo_thd_message = new VBIThread("MessageOperator", false, false, true, false, new Runnable() {
				@Override // java.lang.Runnable
				public void run() {
					lo_message.setVisible(true);
				}
			});
			try {
				lo_window.ThreadExecute(new Runnable() {
					@Override // java.lang.Runnable
					public void run() {
						int ln_time = 5;
						ln_time++;
						VBIDatetime ld_counter = null;
						lo_thd_message.Start();
						// counts down once per second while the pinpad is connected and the message is shown
						while (ln_time > 0 && lo_pinpad.Connected() && lo_thd_message.Alive()) {
							if (ld_counter == null || ld_counter.Add(new VBIPeriod(0L, 0L, 1L, 0L)).Before(new VBIDatetime())) {
								ld_counter = new VBIDatetime();
								DalbeTorPinpad.LOGGER.debug(" [" + (--ln_time) + "]");
							}
						}
						lo_message.dispose();
					}
				});
			} catch (Exception ex) {
				LOGGER.error("erro ao mostrar mensagem", ex);
			} finally {
				lo_window.WindowClose();
			}
		}
	}

	public DalbeTorConfirmacaoPositiva[] DadosLivresGet() {
		return (DalbeTorConfirmacaoPositiva[]) VeSUtil.ArrayNullRemove(this.io_chip_informacao_adicional);
	}

	public final void PP_GetChekEvent(String as_message) throws Exception {
		try {
			if (this.io_transaction_manager.TransactionGet().io_transacao_ticket_car != null && this.io_transaction_manager.TransactionGet().io_transacao_ticket_car.length > 0 && this.io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_cartao_magnetico) {
				PP_GetChekEvent(as_message, VeSInteger.ZERO, VeSInteger.ONE, VeSInteger.ZERO, VeSInteger.ZERO);
				if (this.is_cartao_trilha1 != null) {
					this.io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ih_cartao_trilha1 = this.is_cartao_trilha1.getBytes();
				}
				this.io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ih_cartao_trilha2 = this.is_cartao_trilha2.getBytes();
				this.io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_cartao_numero = this.is_cartao_trilha2.substring(0, 19);
			}
		} catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException ex) {
			throw new VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(18), false));
		} catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoMagneticCardDataErrorException ex) {
			throw new VeSPinpadCompartilhado.VeSPinpadCompartilhadoMagneticCardDataErrorException("N48 Erro Leitura Mag");
		} catch (Exception ex2) {
			throw ex2;
		}
	}

	public byte PP_GetKeyPress() throws Exception {
		try {
			this.io_wnd_progress.onVisible(false);
			PP_GetChekEvent(null, VeSInteger.ONE, VeSInteger.ZERO, VeSInteger.ZERO, VeSInteger.ZERO);
			this.io_wnd_progress.onVisible(!this.io_transaction_manager.isTefOculto() && DalbeTorClient.VISIBLE);
			return this.io_rc.in_key_pressed;
		} catch (Throwable th) {
			this.io_wnd_progress.onVisible(!this.io_transaction_manager.isTefOculto() && DalbeTorClient.VISIBLE);
			throw th;
		}
	}

	public final void CartaoIdentificacaoUsuarioSenhaCapturar() throws Exception {
		String ls_dados_especificos = "SENHA MOTORISTA:";
		try {
			PP_GetPin("SENHA MOTORISTA", new int[]{4}, new int[]{12}, new String[]{"SENHA MOTORISTA:"});
		} catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException ex) {
			throw new VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(18), false));
		}
		this.io_transaction_manager.TransactionGet().ih_nova_senha = this.ih_transacao_informacao_criptografada;
		this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_senha_digitada = Boolean.TRUE;
		this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type = this.in_transacao_cryptograph_mode;
		this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_index = this.in_transacao_masterkey_dukpt_indice;
		this.io_transaction_manager.TransactionGet().ih_dados_criptografia_DUKPT = (byte[][][]) VeSUtil.ByteToObject(VeSUtil.ObjectToByte(this.ih_transacao_chave_criptografica_identificacao));
	}

	// Clears, via reflection, every public field whose name refers to card or transaction data
	protected final void InformationCardHolderErase() {
		Field[] fields = getClass().getFields();
		int length = fields.length;
		for (int i = 0; i < length; i++) {
			Field lo_field = fields[i];
			if (lo_field.getName().contains("cartao") || lo_field.getName().contains("transacao")) {
				try {
					if (lo_field.getType() == Integer.TYPE) {
						lo_field.set(this, 0);
					} else if (lo_field.getType() == Boolean.TYPE) {
						lo_field.set(this, false);
					} else if (lo_field.getType() == Byte.TYPE) {
						lo_field.set(this, Byte.valueOf((byte) -1));
					} else if (lo_field.getType() == byte[][][].class) {
						limparArray((byte[][][]) lo_field.get(this));
					} else {
						lo_field.set(this, null);
					}
				} catch (Throwable ex) {
					LOGGER.warn("Erro ao apagar o conteudo do objeto: " + lo_field.getName(), ex);
				}
			}
		}
	}

	public static void limparArray(byte[][][] array) {
		try {
			for (int i = 0; i < array.length; i++) {
				for (int j = 0; j < array[i].length; j++) {
					array[i][j] = null;
				}
			}
		} catch (Exception e) {
			LOGGER.warn("Erro ao limpar byte[][][]", e);
		}
	}

	protected Boolean LimiteSuperiorSemContatoVerificar(VeSInteger an_acquirer, VeSDecimal an_valor) {
		boolean lb_retorno = true;
		DalbeTorConfiguracaoData lo_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		int[] ln_rede_index = this.io_transaction_manager.io_datastore.RedeIndexGet();
		VeSDecimal ld_max_valor = new VeSDecimal(0L);
		for (int ln_rede = 0; ln_rede < ln_rede_index.length; ln_rede++) {
			if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip != null && lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null && (an_acquirer == null || an_acquirer.compareTo(VeSInteger.ZERO) == 0 || lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(an_acquirer) == 0)) {
				for (int ln_chip = 0; ln_chip < lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip.length; ln_chip++) {
					if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].ib_contactless != null && lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].ib_contactless.booleanValue()) {
						if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit != null && lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit.compareTo(0L) != 0 && an_valor != null && ld_max_valor.compareTo(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit) < 0) {
							ld_max_valor = lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit;
						}
						if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit_mobile != null && lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit_mobile.compareTo(0L) != 0 && an_valor != null && ld_max_valor.compareTo(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit_mobile) < 0) {
							ld_max_valor = lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit_mobile;
						}
					}
				}
				if (ld_max_valor.compareTo(0L) > 0 && an_valor != null && an_valor.compareTo(ld_max_valor) > 0) {
					lb_retorno = false;
				}
			}
		}
		return Boolean.valueOf(lb_retorno);
	}

	private final String IndiceAidAbecsGetFormated(DalbeTorValorLojaRedeConfiguracao.Chip ao_chip) {
		return ao_chip.is_aid_index_abecs == null || ao_chip.is_aid_index_abecs.isEmpty() ? VeSNumber.format(ao_chip.in_aid_index, "00") : ao_chip.is_aid_index_abecs;
	}

	public void resetaComunicacao() throws Exception {
		PP_Close();
		PP_Open();
	}

	@Override // lib.device.pinpad.VeSPinpadCompartilhado
	protected synchronized byte[] SendReceive(byte[] ah_send_buffer, boolean ab_blocking) throws VeSPinpadCompartilhado.VeSPinpadCompartilhadoException {
		try {
			return super.SendReceive(ah_send_buffer, ab_blocking);
		} catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoNoCardException ex) {
			this.ib_remove_card_request = false;
			throw ex;
		}
	}
}
