/*
 * Decides whether a card transaction qualifies for a cardholder currency (DCC) consultation and,
 * if so, runs it and puts the original transaction back with the chosen currency. isCollect checks
 * the acquirer network, entry mode, issuer country, chip AID settings and store parameters, and
 * records the outcome with setDcc. DadoConsistir calls TransactionToServerSendAndReceive, which
 * switches the transaction to the currency-consult type, exchanges it with the server through the
 * base class and collects the pinpad answer. Whether that succeeds or fails, the finally block
 * calls TransactionMoedaTrocar under the transaction manager's lock when a transaction exists.
 * TransactionMoedaTrocar restores the saved original and, on an OK answer, copies in the converted
 * value and currency. DadoColetar then reports the outcome to the automation application.
 */
package dalbetor.client.graphic.transacao.cartao;

import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSDecimal;
import lib.type.VeSException;

import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

public final class VSPagueClientTransacaoCartaoConversaoMoeda extends DalbeTorBotaoCartaoProcessar
{
	public VSPagueClientTransacaoCartaoConversaoMoeda()
	{
		is_hint = "Consulta Moeda Portador";
	}

	@Override
	final public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		// isCollect recomputes the DCC decision and updates the DCC flag on every call.
		if( isCollect() )
		{
			try
			{
				TransactionToServerSendAndReceive();
			}
			catch( Exception loException )
			{
				// A cancel on the shared pinpad also ends the transaction components; in both
				// cases TransactionCancel still runs.
				if( loException instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException )
					io_transaction_manager.io_wn_processar.TransacaoComponentesFinalizar();

				TransactionCancel( loException );
			}
			finally
			{
				DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();
				// The restore and swap of the current transaction hold the manager's monitor, so
				// they do not interleave with other code that locks the same manager.
				synchronized( io_transaction_manager )
				{
					if( lo_transaction != null )
						TransactionMoedaTrocar();
				}
			}
		}
	}

	@Override
	final public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// The button is always disabled; it shows only when collection applies and the client runs
		// with a visible window.
		boolean lb_coleta = isCollect();

		if( lb_coleta )
			setVisible( DalbeTorClient.VISIBLE );
		else
			setVisible( false );

		setEnabled( false );
	}

	protected final void TransactionMoedaTrocar()
	{
		// With no saved original configuration, the current transaction is left as it is.
		if( TransacaoConfiguracaoOriginalGet() != null )
		{
			LOGGER.debug( "Recupera a transação original.." );
			io_transaction_manager.DatastoreGet().stateRecovery( TransacaoConfiguracaoOriginalGet() );

			DalbeTorTransacao lo_transacao_original = io_transaction_manager.DatastoreGet().TransacaoGet();

			if( ParametersGet().is_resposta != null && DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains( ParametersGet().is_resposta ) && ParametersGet().TransacaoConversaoMoedaGet() != null )
			{
				// A null ib_cartao_vender_dcc is treated like false.
				if( ParametersGet().TransacaoConversaoMoedaGet().ib_cartao_vender_dcc == null || ParametersGet().TransacaoConversaoMoedaGet().ib_cartao_vender_dcc == false )
				{
					LOGGER.debug( "Define a moeda escolhida.." );
					// The original amount is kept before the amount is overwritten; for example,
					// 100.00 becomes in_valor_original while the converted value from the
					// parameters becomes in_valor.
					lo_transacao_original.in_valor_original = lo_transacao_original.in_valor;
					lo_transacao_original.in_valor = ParametersGet().in_valor;
					lo_transacao_original.in_moeda = ParametersGet().in_moeda;
					lo_transacao_original.TransacaoConversaoMoedaSet( ParametersGet().TransacaoConversaoMoedaGet() );
				}
			}
			// The recovered original replaces the current transaction even when the answer was not
			// OK, so the consult-type changes do not stay.
			io_transaction_manager.TransactionSet( lo_transacao_original );
			LOGGER.debug( "Atualiza os dados recuperados.." );
		}
	}

	@Override
	protected void TransactionToServerSendAndReceive() throws Exception
	{
		try
		{
			// The transaction is switched to the consult type here; the original configuration
			// that TransactionMoedaTrocar and the catch below restore is what survives this
			// change.
			TransacaoOriginalAlterar( DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_MOEDA_CONSULTAR, ParametersGet().is_transacao_produto );
			ib_transaction_send = true;

			super.TransactionToServerSendAndReceive();

			if( DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains( ParametersGet().is_resposta ) )
			{
				ParametersGet().is_resposta_video_cliente = null;

				// Coleta no pinpad a informação da consulta de moeda.
				PinPadInformacaoMoedaConsultarColetar();
				// Pinpad failures are recorded in io_problem instead of being thrown, so this
				// rethrow is what sends them to the catch.
				if( ParametersGet().io_problem != null )
					throw ( Exception )ParametersGet().io_problem;

				// Atualiza as variáveis para saber se a transação foi aprovada ou não.
				ib_transacao_aprovada = DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains( ParametersGet().is_resposta );
			}
		}
		catch( Exception loException )
		{
			// With layout below 2 the error reaches DadoConsistir, which cancels the transaction.
			// From layout 2 up, the error is only logged: the original is restored, the send flag
			// and the DCC flag are cleared, and the sale goes on without conversion.
			if( io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() < 2 )
				throw loException;

			LOGGER.info( "alteracao de transacao ignorada: {}", loException.getMessage() );
			io_transaction_manager.DatastoreGet().stateRecovery( TransacaoConfiguracaoOriginalGet() );
			io_transaction_manager.TransactionSet( io_transaction_manager.DatastoreGet().TransacaoGet() );
			ib_transaction_send = false;
			ParametersGet().setDcc( false );
		}
	}

	@Override
	protected void SenhaPortadorColetar() throws Exception
	{
		// Não necessita coletar a senha do portador para esta consulta.
	}

	@Override
	public void DadoColetar( String as_mensagem_video, Throwable ao_throwable )
	{
		DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation( "" );
		try
		{
			lo_automation_send.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
			// Message priority: the screen message first, then the throwable's message via
			// VeSException.MessageGet, and otherwise a generic text with the button label.
			lo_automation_send.automacao_coleta_mensagem = new String[]
			{ as_mensagem_video != null ? as_mensagem_video : ao_throwable != null && ao_throwable.getMessage() != null ? VeSException.MessageGet( ao_throwable ) : "Erro durante o processamento da transação: " + getText() };

			// The stack trace is logged only when the throwable has no message, the case that
			// otherwise reports only the generic text.
			if( as_mensagem_video == null && ( ao_throwable != null && ao_throwable.getMessage() == null ) )
				LOGGER.error( "Erro durante o processamento da transacao: ", ao_throwable );
			// The parameters and the throwable go with the reply. The wait that follows depends on
			// ib_transacao_approved, which is set only after an OK consultation.
			io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send( lo_automation_send, 120000, true, ParametersGet(), ao_throwable );

			// Se a transação foi aprovada, aguarda o retorno da automação.
			if( ib_transacao_aprovada )
				io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir( lo_automation_send.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION );
		}
		catch( Exception e )
		{
			// Failures here are only logged, so DadoColetar never throws to its caller.
			LOGGER.error( "Erro ao enviar a resposta de coleta da transacao: ", e );
		}
	}

	@Override
	public boolean isCollect()
	{
		// Besides returning the decision, this call stores it with setDcc, except on the early
		// IATA return.
		return TrocaModedaConfiguracaoVerificar();
	}

	private final boolean TrocaModedaConfiguracaoVerificar()
	{
		// The network configuration comes from the first element of the network index.
		DalbeTorValorLojaRedeConfiguracao lo_loja_rede = ConfiguracaoAdquirenteGet();
		boolean lb_modo_entrada_permite = false;
		boolean lb_rede_permite = false;
		boolean lb_chip_permite = false;
		boolean lb_parametro_permite = false;
		int[][] ln_parametro_index = io_transaction_manager.DatastoreGet().ParametrosIndexGet();

		// Verifica se a rede aceita a transação de consulta de moeda.
		lb_rede_permite = lo_loja_rede.io_configuracao.ib_transacao_troca_moeda != null && lo_loja_rede.io_configuracao.ib_transacao_troca_moeda.booleanValue();

		// Entry mode, card type and payment kind must be accepted for the consult type; otherwise
		// every later check fails.
		lb_modo_entrada_permite = io_transaction_manager.DatastoreGet().TransacaoConsultaMoedaVerificar( DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_MOEDA_CONSULTAR, ParametersGet().TransacaoCartaoGet().is_entrada, ParametersGet().TransacaoCartaoGet().is_tipo, ParametersGet().is_pagamento );
		// For magnetic or typed entry the chip is taken as allowed, so the AID check below runs
		// only for other entry modes, and only when the issuer country differs from the store's
		// country code.
		lb_chip_permite = lb_modo_entrada_permite && ( "Magnético".equals( ParametersGet().TransacaoCartaoGet().is_entrada ) || "Digitado".equals( ParametersGet().TransacaoCartaoGet().is_entrada ) );

		// Verifica se o país do cartão é diferente do país de origem e se a DCC está liberada para AID do cartão. Para os cartões com mais de um AID, todos são validados e caso um esteja liberado é permitido
		if( ( ParametersGet().TransacaoCartaoGet() != null && lb_modo_entrada_permite ) && ( ParametersGet().TransacaoCartaoGet() != null && ParametersGet().TransacaoCartaoGet().in_cartao_country_issuer != null ) && ( lo_loja_rede != null && lo_loja_rede.io_configuracao != null && lo_loja_rede.io_configuracao.in_pais_codigo != null ) && ( lo_loja_rede.io_configuracao.in_pais_codigo.compareTo( ParametersGet().TransacaoCartaoGet().in_cartao_country_issuer ) != 0 ) )
			if( ( !lb_chip_permite && lb_modo_entrada_permite ) )
			{
				// When isDccIata is explicitly false, a positive service fee, boarding fee or
				// entry value rules DCC out. For example, a boarding fee of 5.00 returns false
				// before setDcc, so the stored flag keeps its earlier value.
				if( lo_loja_rede.io_configuracao.isDccIata() != null && !lo_loja_rede.io_configuracao.isDccIata() )
				{
					boolean lb_iata = ( ParametersGet().in_taxa_servico != null && ParametersGet().in_taxa_servico.compareTo( VeSDecimal.ZERO ) > 0 ) || ( ParametersGet().in_taxa_embarque != null && ParametersGet().in_taxa_embarque.compareTo( VeSDecimal.ZERO ) > 0 ) || ( ParametersGet().in_valor_entrada != null && ParametersGet().in_valor_entrada.compareTo( VeSDecimal.ZERO ) > 0 );
					if( lb_iata )
						return false;
				}

				// Only chip entries whose AID index matches the pinpad's card record index count,
				// and the first entry that allows DCC stops the loop. For contactless with a
				// required CVM check, DCC needs an amount above the limit: with a limit of 100.00,
				// an amount of 150.00 allows it and 80.00 does not.
				for( DalbeTorValorLojaRedeConfiguracao.Chip lo_chip : lo_loja_rede.io_chip )
				{
					if( lo_chip.in_aid_index.compareTo( io_transaction_manager.io_client.PinpadGet().in_cartao_registro_indice ) == 0 )
					{
						lb_chip_permite = lo_chip.ib_dcc_permitir != null && lo_chip.ib_dcc_permitir.booleanValue();
						if( lo_chip.ib_contactless_dcc_check_cvm_required != null && lo_chip.ib_contactless_dcc_check_cvm_required.booleanValue() && "Contactless".equals( ParametersGet().TransacaoCartaoGet().is_entrada ) )
						{
							lb_chip_permite = ParametersGet().in_valor.compareTo( lo_chip.in_contactless_cvm_requered_limit ) > 0;
						}
						if( lb_chip_permite )
							break;
					}
				}
			}

		// Verifica se a rede aceita a transação de consultar tutar moeda e a modalidade de entrada. Enquanto for mais de uma loja, considerar positiva.
		if( lb_modo_entrada_permite && lb_rede_permite )
			for( int ln_parametro = 0; ln_parametro < ln_parametro_index.length && lb_parametro_permite == false; ln_parametro++ )
			// Verifica se a rede da configuração é a mesma da loja ativa.
			if( io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro[ ln_parametro_index[ ln_parametro ][ 0 ] ].io_valor_loja_rede.is_rede.equals( io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro[ ln_parametro_index[ ln_parametro ][ 0 ] ].io_valor_loja_parametro[ ln_parametro_index[ ln_parametro ][ 1 ] ].is_rede ) )
				// Verifica se a venda está bloqueado para consultar moeda.
				if( // Verifica se é diferente de venda de cartão
				( DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER.equals( io_transaction_manager.DatastoreGet().TransacaoGet().is_tipo ) == false &&
				// Verifica se está marcado para pré-autorizações
						( io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro[ ln_parametro_index[ ln_parametro ][ 0 ] ].io_valor_loja_parametro[ ln_parametro_index[ ln_parametro ][ 1 ] ].ib_preautorizacao_consulta_moeda == null || io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro[ ln_parametro_index[ ln_parametro ][ 0 ] ].io_valor_loja_parametro[ ln_parametro_index[ ln_parametro ][ 1 ] ].ib_preautorizacao_consulta_moeda ) ||
						DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER.equals( io_transaction_manager.DatastoreGet().TransacaoGet().is_tipo ) ) )
					// Verifica se o parâmetro da loja está permitindo fazer a conversão de moeda na venda de cartão.
					lb_parametro_permite = io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro[ ln_parametro_index[ ln_parametro ][ 0 ] ].io_valor_loja_parametro[ ln_parametro_index[ ln_parametro ][ 1 ] ].ib_transacao_venda_dcc != null && io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro[ ln_parametro_index[ ln_parametro ][ 0 ] ].io_valor_loja_parametro[ ln_parametro_index[ ln_parametro ][ 1 ] ].ib_transacao_venda_dcc;

		// lb_parametro_permite comes from the store-parameter loop above. It becomes true on the
		// first entry whose network matches the configured one, that is a card sale or has
		// ib_preautorizacao_consulta_moeda null or true, and whose ib_transacao_venda_dcc is true.
		boolean lb_dcc = lb_chip_permite && lb_parametro_permite && lb_modo_entrada_permite; // Situação para consultar a moeda!
		ParametersGet().setDcc( lb_dcc );

		return lb_dcc;
	}

	private final DalbeTorValorLojaRedeConfiguracao ConfiguracaoAdquirenteGet()
	{
		// Only the first element of the network index is used to pick the parameter entry.
		int[] ln_rede_idex = io_transaction_manager.DatastoreGet().RedeIndexGet();
		return io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro[ ln_rede_idex[ 0 ] ].io_valor_loja_rede;

	}
}
