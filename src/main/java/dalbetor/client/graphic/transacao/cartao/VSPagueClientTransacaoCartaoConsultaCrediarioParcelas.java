/*
 * Shows the credit plan's installment options as a selectable list and acts on the option chosen.
 * PreConsistenciaFazer fills the list from the option texts. When no window is visible but
 * collection applies, it hides itself and hands off to DadoColetar. DadoSet finds the chosen
 * option by its text and asks for confirmation, either in a window or through two send-and-wait
 * exchanges with the automation application. It then starts a new simulation, ends the
 * transaction, steps back to the installment field, or keeps only the chosen option in the plan
 * and sets the installment count.
 */
package dalbetor.client.graphic.transacao.cartao;

import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoParcelas;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

public class VSPagueClientTransacaoCartaoConsultaCrediarioParcelas extends DalbeTorListaBaseGenerica
{
	public VSPagueClientTransacaoCartaoConsultaCrediarioParcelas()
	{
		super( "Selecione Parcela" );
	}
	
	@Override
	final public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		if( ParametersGet().TransacaoCrediarioGet() != null && ParametersGet().TransacaoCrediarioGet().io_informacao != null )
		{
			// List entries keep the array order, so a list position matches an io_informacao
			// index; options "3x" and "6x" give the list ["3x", "6x"].
			String[] ls_pergunta = new String[ ParametersGet().TransacaoCrediarioGet().io_informacao.length ];
			for( int ln_1 = 0; ln_1 < ls_pergunta.length; ln_1++ )
				ls_pergunta[ ln_1 ] = ParametersGet().TransacaoCrediarioGet().io_informacao[ ln_1 ].is_informacao;
			io_lt_list.setListData( ls_pergunta );
		}

		if( DalbeTorClient.VISIBLE )
			super.PreConsistenciaFazer(); // Faz consistência padrão da elaboração.
		else
		if( isCollect() )
		{
			setVisible( false );
			// The component is hidden first so that only the automation path carries this
			// selection.
			DadoColetar( "transacao_opcao_crediario", null );
		}
	}
	
	@Override
	protected void DadoSet( String as_dado )
	{
		// A null selection leaves the plan and installment count unchanged.
		if( as_dado != null  )
		{
			int ln_opcao_selecionada = 0;
			// The credit plan is dereferenced without a null check, so DadoSet needs a plan set
			// before any non-null value arrives.
			DalbeTorTransacao.TransacaoCrediario.Informacoes[] lo_perguntas = ParametersGet().TransacaoCrediarioGet().io_informacao;
			// The loop stops at the first option whose text equals the chosen value; if none
			// matches, the index equals the array length and the value is ignored.
			for( ; ln_opcao_selecionada < lo_perguntas.length && lo_perguntas[ ln_opcao_selecionada ].is_informacao.equals( as_dado ) == false; ln_opcao_selecionada++ );
			if( ln_opcao_selecionada == lo_perguntas.length )
				return;
			DalbeTorTransacao.TransacaoCrediario.Informacoes lo_opcao_selecionada = lo_perguntas[ ln_opcao_selecionada ];
			
			// Branches below rely on these positions: index 1 is Cancelar and index 2 is Voltar.
			String[] ls_options = new String[]{ "Ok", "Cancelar", "Voltar" };
			Object lo_resposta_confirmacao = null;
			Object lo_resposta_nova_simulacao = null;
			
			if( DalbeTorClient.VISIBLE )
			{
				// The window shows the option text and description with the three buttons, with OK
				// as the default.
				lo_resposta_confirmacao = VBIWindowMessage.Show( lo_opcao_selecionada.is_informacao, lo_opcao_selecionada.is_descricao, 4, ls_options, VBIWindowMessage.OK_OPTION );
				// The new-simulation question is asked only after Cancelar; otherwise its answer
				// stays null, which later counts as "no".
				if( lo_resposta_confirmacao == ls_options[ 1 ] ) // Cancelar
					lo_resposta_nova_simulacao = VBIWindowMessage.Show( "Fazer nova simulação", "NOVA SIMULAÇÃO?", VBIWindowMessage.QUESTION, VBIWindowMessage.YES_NO_OPTIONS, VBIWindowMessage.NO_OPTION );
			}
			else
			{
				// Sends a type "X" collection with the option description and the same three
				// options, then waits for the reply that matches the sent message's sequence
				// number.
				DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation( "" );
				DalbeTorClientToAutomation lo_automation_receive = new DalbeTorClientToAutomation( "" );
				lo_automation_send.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
				lo_automation_send.automacao_coleta_tipo = "X";
				lo_automation_send.automacao_coleta_mensagem = new String[]{ lo_opcao_selecionada.is_descricao };
				lo_automation_send.automacao_coleta_opcao = ls_options;
				io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send( lo_automation_send, 120000, true, null );

				try
				{
					// Aguarda retorno da aplicação de automação.
					lo_automation_receive = io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir( lo_automation_send.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION );
					// The reply text is stored as it is, so the checks below match only the exact
					// texts "Cancelar" or "Voltar"; any other text, or null, accepts the option.
					lo_resposta_confirmacao = lo_automation_receive.automacao_coleta_informacao;

					if( lo_automation_receive.automacao_coleta_informacao != null && lo_automation_receive.automacao_coleta_informacao.equals( ls_options[ 1 ] ) ) // Cancelar
					{
						// A new message object is built for the second question, so it gets its
						// own sequence number to wait on.
						lo_automation_send = new DalbeTorClientToAutomation( "" );
						lo_automation_send.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
						lo_automation_send.automacao_coleta_tipo = "X";
						lo_automation_send.automacao_coleta_mensagem = new String[]{ "Fazer nova simulação" };
						lo_automation_send.automacao_coleta_opcao = new String[]{"Sim","Não"};
						io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send( lo_automation_send, 120000, true, null );

						// Aguarda retorno da aplicação de automação.
						lo_automation_receive = io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir( lo_automation_send.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION );
						lo_resposta_nova_simulacao = lo_automation_receive.automacao_coleta_informacao;
					}
				} catch (DalbeTorClientException ex)
				{
					// If an exchange fails before a reply is stored, the confirmation stays null
					// and flow reaches the final branch, which accepts the option.
					ex.printStackTrace();
				}
			}
			
			if( ls_options[ 1 ].equals( lo_resposta_confirmacao ) ) // Cancelar
			{
				// The automation path stores the raw reply text here, so it is compared by value
				// with YES_OPTION; any other answer finishes the transaction.
				if( VBIWindowMessage.YES_OPTION.equals( lo_resposta_nova_simulacao ) )
				{
					// Clearing both the plan and the count before stepping back makes the
					// installment field start a new simulation with no leftover data.
					ParametersGet().TransacaoCrediarioSet( null );
					ParametersGet().in_parcelas = null;
					io_transaction_manager.io_wn_processar.ComponenteRetroceder( DalbeTorCampoTransacaoParcelas.class );
				}
				else
					io_transaction_manager.io_wn_processar.TransacaoComponentesFinalizar();
			}
			else
			if( ls_options[ 2 ].equals( lo_resposta_confirmacao ) ) // Voltar
			{
				// Voltar keeps the current plan and only clears the count, so the user can pick
				// again.
				ParametersGet().in_parcelas = null;
				io_transaction_manager.io_wn_processar.ComponenteRetroceder( DalbeTorCampoTransacaoParcelas.class );
			}
			else
			{
				ParametersGet().in_parcelas = lo_opcao_selecionada.in_quantidade_parcela;
				
				// The stored plan is narrowed to one entry holding the accepted option, and
				// in_parcelas carries that option's installment count.
				DalbeTorTransacao.TransacaoCrediario lo_crediario = new DalbeTorTransacao.TransacaoCrediario();
				lo_crediario.io_informacao = new DalbeTorTransacao.TransacaoCrediario.Informacoes[ 1 ];
				lo_crediario.io_informacao[ 0 ] = lo_opcao_selecionada;
				
				ParametersGet().TransacaoCrediarioSet( lo_crediario );
			}
		}
	}

	@Override
	protected Object FixedValueGet()
	{
		// No preset value, so the selection always comes from the list or the automation reply.
		return null;
	}
}
