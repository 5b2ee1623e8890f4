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

public class DalbeTorPinpad extends VeSPinpadCompartilhado
{
	private byte[] ih_transacao_tag_mandatory_goonchip;

	public static final String TAG_INFORMACAO_ADICIONAL = "DF70";

	public static final String TAG_CARD_CONTACTLESS_TRANSACTION_QUALIFIERS = "9F6C";
	public static final String TAG_CARD_TRANSACTION_QUALIFIERS = "9F34";

	protected DalbeTorClientTransactionManager io_transaction_manager;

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
	 * The result is a position in the track string as given, not in the copy with spaces removed.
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
			// When the number is only found after removing spaces, this returns the index of the
			// first '^' in the track as given, spaces included, not the end of the number. If
			// there is no '^', the result is -1.
			ln_posicao_encontrada = as_trilha.indexOf("^");
		}
		
		return ln_posicao_encontrada;
	}
	
	// *********************************************************************************
	// TRILHA
	// *********************************************************************************
	public VeSInteger in_cartao_nacionalidade = CARTAO_NACIONALIDADE_INVALIDA;
	
	// tipo de autorizacao a ser tentada (offline, online)
	public VeSInteger in_transacao_autorizacao = CARTAO_AUTORIZACAO_TIPO_INVALIDO;

	protected static final DalbeTorMessageOld MESSAGE_PP_GETCARD_ERROR = DalbeTorMessageOld.MessageGet(41);
	protected static final DalbeTorMessageOld MESSAGE_INVALID_TRAIL = DalbeTorMessageOld.MessageGet(45);
	public VeSInteger in_cartao_status_pedir_senha = PIN_COLLECT_INVALID;
	public Integer in_cartao_pvki;
	public Integer in_cartao_pvv;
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

	private DalbeTorPinpadStatistical io_pinpad_statistical_section = null;
	private DalbeTorPinpadStatistical io_pinpad_statistical_total = null;

	public boolean ib_remove_card_request = false;

	protected ArrayList<String> io_arl_mensagem_informativa = new ArrayList<String>();

	private String is_xml_configuracao;

	private DalbeTorConfirmacaoPositiva[] io_chip_informacao_adicional;

	/**
	 * devolve a lista de redes (rede-versao) com identificacao EMV configurada
	 */
	public List<String> getRedes() {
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
	 * Byte 24 is sent to the pinpad as the CANCEL key, and pending received data is cleared first.
	 */
	public void abortKeyPress() throws VeSComm.VeSCommException {
		// 24: CANCEL
		this.SendWithClearReceived(new byte[]{24} );
	}

	public DalbeTorPinpad(boolean ab_visible, VeSComm ao_comm, DeviceProgressCallback deviceProgressCallback) throws Exception
	{
		super(ab_visible, ao_comm, deviceProgressCallback);
	}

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
	
	@Deprecated
	public DalbeTorPinpad(DalbeTorClientTransactionManager ao_transaction_manager, VeSComm ao_comm, DeviceProgressCallback deviceProgressCallback) throws Exception
	{
		super(DalbeTorClient.VISIBLE, ao_comm, deviceProgressCallback);

		// The field initializer has already set this to null when the constructor body runs. So
		// this branch always runs, either loading total 1 from the transaction log or starting a
		// new empty record.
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

		// The manager is stored last. Until it is set, methods that read io_transaction_manager
		// cannot be used. The constructor taking only comm and callback leaves it null until
		// TransactionManagerSet is called.
		this.io_transaction_manager = ao_transaction_manager;
	}
	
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
		// The display width is capped at 16 columns, even when the pinpad reports more.
		VeSInteger ln_visor_coluna = (Visor_Colunas.intValue() > 16 ? new VeSInteger(16L) : Visor_Colunas);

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
		Boolean lb_confirm = null;

		// The loop repeats until ENTER (13) gives true or an operator cancel gives false. Any
		// other key shows the prompt again.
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
		VeSInteger ln_visor_coluna = (Visor_Colunas.intValue() > 16 ? new VeSInteger(16L) : Visor_Colunas);
		String ls_dados_especificos;
		// mensagem de senha conforme a rede adquirente
		if (!(
				(this.io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD)) ||
				(this.io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE))
			))
		{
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
		this.io_transaction_manager.TransactionGet().ih_dados_criptografia_DUKPT = (byte [][][])VeSUtil.ByteToObject(VeSUtil.ObjectToByte(this.ih_transacao_chave_criptografica_identificacao));

		// The DUKPT password data is only recorded when the mode is 2 or 3 and an encrypted block
		// exists. Type 4 is the type passed for this transaction password.
		if( (in_transacao_cryptograph_mode.intValue() == 2 || in_transacao_cryptograph_mode.intValue() == 3) &&
			ih_transacao_informacao_criptografada != null
			)
		{
			// The key identification slot is [key index][mode - 2], so mode 2 uses slot 0 and mode
			// 3 uses slot 1. Only these two modes reach this line, so the second index is never
			// negative.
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
}
