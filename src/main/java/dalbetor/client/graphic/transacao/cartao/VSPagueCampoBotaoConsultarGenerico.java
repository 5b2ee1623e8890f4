/*
 * Implements a "Consultar" button that runs a linked inquiry transaction before the current
 * transaction goes on, and copies the inquiry's response back into the current parameters.
 * PreConsistenciaFazer saves the datastore state and calls TransacaoTrocar with a null state to
 * build and filter the inquiry transaction. It sends that transaction through the transaction
 * manager's process queue, then calls TransacaoTrocar again with the saved state to put the
 * original transaction back. Any failure goes to TransacaoCancelar, which reports the error and
 * asks the owning window to abort and close. When the datastore reports no linked inquiry, the
 * button hides itself.
 */
package dalbetor.client.graphic.transacao.cartao;

import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSMethod;

import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.DalbeTorBotaoBaseGenerico;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoClient;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

public class VSPagueCampoBotaoConsultarGenerico extends DalbeTorBotaoBaseGenerico
{
	/**
	 * Has two modes, chosen by ao_state. With null it builds a new transaction of
	 * as_tipo_transacao that copies the card, network, product, value, installment, payment,
	 * financing and submerchant fields from ParametersGet(), then loads it into the datastore and
	 * applies filters. With a saved state it restores that state and re-registers its transaction,
	 * returning the unchanged ParametersGet() object, which the caller ignores.
	 */
	private DalbeTorTransacao TransacaoTrocar( DalbeTorConfiguracaoClient ao_state , String as_tipo_transacao , String as_tipo_produto ) throws Exception
	{
		DalbeTorTransacao lo_transacao = ParametersGet();
		if ( ao_state == null )
		{
			// Closes the transaction currently held by the datastore before the new one is created
			// and loaded.
			io_transaction_manager.DatastoreGet().TransacaoFinalizar();
			lo_transacao = new DalbeTorTransacao( as_tipo_transacao , ParametersGet().in_sequencial_client );
			lo_transacao.TransacaoCartaoSet( ParametersGet().TransacaoCartaoGet() );
			lo_transacao.is_rede = ParametersGet().is_rede;

			lo_transacao.is_transacao_produto = ParametersGet().is_transacao_produto;
			lo_transacao.in_parametro_sequencial = ParametersGet().in_parametro_sequencial;
			lo_transacao.in_valor = ParametersGet().in_valor;
			lo_transacao.in_parcelas = ParametersGet().in_parcelas;
			lo_transacao.is_pagamento = ParametersGet().is_pagamento;
			lo_transacao.is_financiado = ParametersGet().is_financiado;
			lo_transacao.is_transacao_submerchant_endereco = ParametersGet().is_transacao_submerchant_endereco;
			lo_transacao.is_transacao_submerchant_cnpj = ParametersGet().is_transacao_submerchant_cnpj;
			/**
			 * <li> Layout acima de 1 captura a rede e configura a transacao.
			 * <li> Demais layouts apenas reiniciam o datastore com a nova transacao.
			 */
			if ( io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() > 1 )
			{
				// The network name captured by the datastore replaces the value copied from the
				// parameters. Only then is the transaction registered and configured with the
				// server.
				lo_transacao.is_rede = io_transaction_manager.DatastoreGet().RedeNomeCapturar();

				io_transaction_manager.TransactionSet(lo_transacao);
				io_transaction_manager.io_client_to_server.configuraTransacao();
			}
			else
				io_transaction_manager.DatastoreGet().Reset(lo_transacao);

			// Aplica os filtros da configuracao para a transacao de consulta
			try
			{
				io_transaction_manager.DatastoreGet().TransacaoTipoFiltrar( as_tipo_transacao );
				// A missing card gives a null card number, so filtering still runs without a card.
				io_transaction_manager.DatastoreGet().CartaoNumeroFiltrar( ( ( ParametersGet().TransacaoCartaoGet() == null ) ? null : ParametersGet().TransacaoCartaoGet().is_cartao_numero ) , true );
				if ( as_tipo_produto != null )
					io_transaction_manager.DatastoreGet().ProdutoFiltrar( as_tipo_produto );
				if ( ParametersGet().is_pagamento != null )
					io_transaction_manager.DatastoreGet().TransacaoPagamentoFormaFiltrar( ParametersGet().is_pagamento );
				if ( ParametersGet().is_financiado != null )
					io_transaction_manager.DatastoreGet().TransacaoFinanciadorFiltrar( ParametersGet().is_financiado );
				if ( ParametersGet().TransacaoCartaoGet() != null )
				{
					DalbeTorPinpad lo_pinpad = io_transaction_manager.io_client.PinpadGet();
					if ( lo_pinpad != null )
					{
						// The third argument is true if the nationality matches either EMV chip
						// constant, if PadraoTIBCVerificar is true, or if the card is magnetic and
						// its track 1 ends with "BRZ". Since && binds tighter than ||, the null
						// check on in_cartao_nacionalidade guards only the two compareTo tests.
						io_transaction_manager.DatastoreGet().CartaoEntradaTipoFiltrar(
								ParametersGet().TransacaoCartaoGet().is_entrada ,
							lo_pinpad.StatisticalDataGet() ,
							( lo_pinpad.in_cartao_nacionalidade != null)
							&& (
									( VeSPinpadCompartilhado.CARTAO_NACIONALIDADE_INTERNACIONAL_COM_CHIP_EMV.compareTo( lo_pinpad.in_cartao_nacionalidade ) == 0 )
									|| ( VeSPinpadCompartilhado.CARTAO_NACIONALIDADE_NACIONAL_COM_CHIP_EMV.compareTo( lo_pinpad.in_cartao_nacionalidade ) == 0 )
							   ) ||
									lo_pinpad.PadraoTIBCVerificar() ||
									( ( lo_pinpad.in_cartao_tipo == VeSPinpadCompartilhado.CARTAO_TIPO_MAGNETIC ) && ( lo_transacao.TransacaoCartaoGet().ih_cartao_trilha1 != null ) && ( new String( lo_transacao.TransacaoCartaoGet().ih_cartao_trilha1 ).endsWith( "BRZ" ) )   ),
								lo_pinpad
						);
					}
				}
				// The final step runs after every filter, now with the client and its pinpad.
				io_transaction_manager.DatastoreGet().TransacaoFinalizar(
						io_transaction_manager.io_client ,
						io_transaction_manager.io_client.PinpadGet() );
			}
			catch ( Exception ex )
			{
				// A failure while filtering is only printed, and the partly filtered transaction
				// is still returned and sent.
				ex.printStackTrace();
			}
		}
		else
		{
			// Restoring the saved state makes the datastore's transaction the active one in the
			// manager again.
			io_transaction_manager.DatastoreGet().stateRecovery( ao_state );
			io_transaction_manager.TransactionSet( io_transaction_manager.DatastoreGet().TransacaoGet() );
		}
		return lo_transacao;
	}
	public VSPagueCampoBotaoConsultarGenerico()
	{
		super( "Consultar" );
	}
	
	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// Desabilita o botao
		setEnabled( false );

		if ( isCollect() )
		{
			// Define o tipo da transacao de consulta
			String ls_tipo_transacao = ( ParametersGet().is_transacao_produto.contains( DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_CONSULTA_PARCELAS ) || ParametersGet().is_transacao_produto.contains( DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_CREDIARIO ) || DalbeTorClientUtil.TRANSACAO_PAGAMENTO_CREDIARIO.contains( ParametersGet().is_pagamento ) ) ? DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO : DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO;
			String ls_tipo_produto = ParametersGet().is_transacao_produto;

			// Records the inquiry type chosen here in is_tipo_original of the current parameters.
			ParametersGet().is_tipo_original = ls_tipo_transacao;

			try
			{
				// Guarda o estado anterior
				DalbeTorConfiguracaoClient dalbeTorConfiguracaoClient = io_transaction_manager.DatastoreGet().getState();

				// Troca para a transacao de consulta
				DalbeTorTransacao lo_transacao_consulta = this.TransacaoTrocar( null , ls_tipo_transacao , ls_tipo_produto );

				io_transaction_manager.TransactionSet( lo_transacao_consulta );

				// Envia a consulta
				lo_transacao_consulta = ( DalbeTorTransacao ) io_transaction_manager.ProcessAdd( new VeSMethod( io_transaction_manager.io_client_to_server , "TransactionSendReceive" , new Class[] { DalbeTorTransacao.class } ) , new Object[] { lo_transacao_consulta } , Boolean.TRUE , "Consultando " + lo_transacao_consulta.is_tipo , null );
				// A null reply is reported as a timeout; a reply that carries io_problem is
				// reported with that problem.
				if ( ( lo_transacao_consulta == null ) || ( lo_transacao_consulta.io_problem != null ) )
					this.TransacaoCancelar( ( lo_transacao_consulta != null ) ? lo_transacao_consulta.io_problem : new Exception( "Estou por tempo de resposta TO" ) );

				// Restaura o estado anterior
				this.TransacaoTrocar( dalbeTorConfiguracaoClient , null , null );

				ParametersGet().is_resposta = lo_transacao_consulta.is_resposta;
				ParametersGet().is_resposta_video = lo_transacao_consulta.is_resposta_video;
				ParametersGet().is_resposta_video_cliente = lo_transacao_consulta.is_resposta_video_cliente;
				// The confirmation screen and the first receipt copy are taken only when the
				// inquiry returned a confirmation screen.
				if ( lo_transacao_consulta.io_transacao_confirmacao_positiva_tela != null )
				{
					ParametersGet().io_transacao_confirmacao_positiva_tela = lo_transacao_consulta.io_transacao_confirmacao_positiva_tela;
					ParametersGet().is_comprovante_primeira_via = lo_transacao_consulta.is_comprovante_primeira_via;
				}
			}
			catch ( Exception ex )
			{
				this.TransacaoCancelar( ex );
			}
		}
		else
			// Sem consulta vinculada, oculta o botao
			this.setVisible( false );
	}

	/**
	 * There is nothing to write, because the inquiry response was already copied during
	 * PreConsistenciaFazer.
	 */
	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		return;
	}

	/**
	 * Creates the client's window exception with the cause, then sends the abort-and-close command
	 * to the window that contains this button.
	 */
	private final void TransacaoCancelar( Throwable ex )
	{
		io_transaction_manager.io_client.new V$PagueClientWindowException( ex );
		DalbeTorWindowProcessar.ComponentSendCommandToItsWindow( this , DalbeTorWindowProcessar.COMMAND_ABORT_AND_CLOSE_WINDOW);
	}

	/**
	 * True only when the datastore reports a linked inquiry. A lookup exception is printed and
	 * counts as false.
	 */
	@Override
	public final boolean isCollect()
	{
		boolean ib_collect = false;
		try
		{
			ib_collect =  io_transaction_manager.DatastoreGet().TransacaoConsultaVinculadaVerificar();
		} catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			ex.printStackTrace();
		}
		return ib_collect;
	}
}
