/*
 * Runs a server query for the amounts due on an account payment, as a hidden button that acts
 * during pre-consistency: PreConsistenciaFazer checks isCollect, decides whether a second query is
 * needed and calls DadosColetar. DadosColetar snapshots the configuration state, turns the current
 * transaction into a query, sends it through the transaction manager and asks the operator (window
 * or automation interface) to proceed or cancel. It may run ContaConsultaEnviar for a second
 * query, and it then restores the transaction's original type and sequences. Any failure is stored
 * on a transaction's io_problem, rethrown from the finally block, and ends with the error being
 * shown and the window closed.
 */
package dalbetor.client.graphic.transacao.conta;

import lib.type.VeSMethod;

import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.graphic.DalbeTorBotaoBaseGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoClient;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Botao de consultar os valores a cobrar de uma conta.
 * 
 */
public final class VSPagueBotaoContaConsultar extends DalbeTorBotaoBaseGenerico
{
	/**
	 * Construtor da classe.
	 */
	public VSPagueBotaoContaConsultar()
	{
		super("Consultar");

		setVisible(false);
	}

	public final void DadosColetar() throws Exception, DalbeTorNoFocusChangeSign
	{
		DalbeTorTransacao lo_transacao_recebida = null;
		DalbeTorTransacao lo_transacao_consulta;
		boolean ib_transaction_send = true;

		if ( ib_transaction_send )
		{
			// consistir componentes nao consistidos
			super.DadoConsistir();

			// The transaction is finalized before it is changed into a query, and finalized again
			// after filtering, so the datastore works from the query version.
			lo_transacao_consulta = io_transaction_manager.io_datastore.TransacaoGet();
			io_transaction_manager.io_datastore.TransacaoFinalizar(io_transaction_manager.io_client, io_transaction_manager.io_client.PinpadGet());

			// Records the current bit, parameter and client sequences so that
			// setTransactionOriginal can put them back after the query.
			lo_transacao_consulta.TransacaoOriginalSet(new DalbeTorTransacao.TransacaoOriginal(ParametersGet().in_bits_sequencial, ParametersGet().in_parametro_sequencial, ParametersGet().in_sequencial_client));
			// Snapshot of the configuration state, restored in the finally block when the layout
			// is above 1.
			DalbeTorConfiguracaoClient dalbeTorConfiguracaoClient = io_transaction_manager.DatastoreGet().getState();
			lo_transacao_consulta.in_perna = null;

			// The real type is kept in is_tipo_original so that setTransactionOriginal can restore
			// it; is_tipo then switches to the account-query type for the send.
			lo_transacao_consulta.is_tipo_original = lo_transacao_consulta.is_tipo;
			lo_transacao_consulta.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CONSULTAR;
			io_transaction_manager.TransactionSet(lo_transacao_consulta);

			// filtra lista de datastore para compatibilizar com escolha do
			// usuario
			io_transaction_manager.io_datastore.Reset(io_transaction_manager.TransactionGet());

			// Only layouts above 1 configure the transaction on the server side; the same test in
			// the finally block picks which restore path runs.
			if (io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() > 1)
			{
				io_transaction_manager.io_client_to_server.configuraTransacao();
			}

			io_transaction_manager.io_datastore.TransacaoTipoFiltrar(io_transaction_manager.TransactionGet().is_tipo);

			io_transaction_manager.io_datastore.TransacaoFinalizar(io_transaction_manager.io_client, io_transaction_manager.io_client.PinpadGet());

			try
			{
				try
				{
					// Calls TransactionSendReceive on the client-to-server object through the
					// transaction manager, showing the waiting text, and uses the returned
					// transaction as the answer.
					lo_transacao_recebida = (DalbeTorTransacao) io_transaction_manager.ProcessAdd(new VeSMethod(io_transaction_manager.io_client_to_server, "TransactionSendReceive", new Class[] { DalbeTorTransacao.class }), new Object[] { lo_transacao_consulta }, Boolean.FALSE, "SOLICITANDO CONSULTA, AGUARDE ...", null);
					// The query's NSU and sequence are copied onto the outgoing transaction so
					// that later steps refer to this query.
					lo_transacao_consulta.in_nsu_original = lo_transacao_recebida.in_nsu;
					lo_transacao_consulta.in_sequencial = lo_transacao_recebida.in_sequencial;

					if ( lo_transacao_recebida.io_problem == null )
					{
						// exibe mensagem a ser apresentada na tela.
						if ( lo_transacao_recebida.is_resposta_video != null )
						{
							String ls_mensagem_apresentar = "";
							final String PROSSEGUIR = "Prosseguir";
							final String CANCELAR = "Cancelar";
							final String[] lo_op_apresentar = { PROSSEGUIR, CANCELAR };
							Object lo_pergunta = null;

							ls_mensagem_apresentar = lo_transacao_recebida.is_resposta_video;

							// In visible mode the message is shown with Prosseguir and Cancelar;
							// otherwise the same options are sent to the automation interface, and
							// its collected answer is used as the choice.
							if ( DalbeTorClient.VISIBLE )
							{
								lo_pergunta = VBIWindowMessage.Show("Pagamento de cobran\u00E7a", ls_mensagem_apresentar, 0, lo_op_apresentar);
							}
							else
							{
								DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation("");
								DalbeTorClientToAutomation lo_automation_receive = new DalbeTorClientToAutomation("");

								lo_automation_send.automacao_coleta_mensagem = new String[] { ls_mensagem_apresentar };
								// A confirmation return code is expected, and the reply is checked
								// against that same code on the next call.
								lo_automation_send.automacao_coleta_retorno =  DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
								lo_automation_send.automacao_coleta_tipo = "X";
								lo_automation_send.automacao_coleta_opcao = lo_op_apresentar;
								io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(lo_automation_send, 0, true, null);

								lo_automation_receive = io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(lo_automation_send.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
								lo_pergunta = lo_automation_receive.automacao_coleta_informacao;
							}

							if ( PROSSEGUIR.equals(lo_pergunta) )
							{
								// The second query runs only when PreConsistenciaFazer set
								// ib_conta_consultar; the flag is cleared afterwards so the query
								// is not repeated.
								if ( ParametersGet().TransacaoContaUltimoGet().ib_conta_consultar )
								{
									// Bank, payee name and the discount, fine and interest edit
									// flags from the first answer go onto the outgoing transaction
									// before it is sent again.
									lo_transacao_consulta.TransacaoContaUltimoGet().is_banco = lo_transacao_recebida.TransacaoContaUltimoGet().is_banco;
									lo_transacao_consulta.TransacaoContaUltimoGet().is_nome_cedente = lo_transacao_recebida.TransacaoContaUltimoGet().is_nome_cedente;
									lo_transacao_consulta.TransacaoContaUltimoGet().ib_desconto_alterar = lo_transacao_recebida.TransacaoContaUltimoGet().ib_desconto_alterar;
									lo_transacao_consulta.TransacaoContaUltimoGet().ib_multa_alterar = lo_transacao_recebida.TransacaoContaUltimoGet().ib_multa_alterar;
									lo_transacao_consulta.TransacaoContaUltimoGet().ib_mora_alterar = lo_transacao_recebida.TransacaoContaUltimoGet().ib_mora_alterar;
									lo_transacao_recebida = ContaConsultaEnviar(lo_transacao_consulta);
									ParametersGet().TransacaoContaUltimoGet().ib_conta_consultar = false;
								}
							}
							else
							{
								// Null or Cancelar throws message 114; that exception is caught
								// below, stored in io_problem and rethrown from the finally block.
								if ( lo_pergunta == null || lo_pergunta.equals(CANCELAR) )
								{
									throw new DalbeTorProcessamentoException(DalbeTorMessageOld.MessageGet(114).toString());
								}
							}
						}
					}

					// The confirmation-screen data from the answer that was kept is carried onto
					// the outgoing transaction.
					lo_transacao_consulta.io_transacao_confirmacao_positiva_tela = lo_transacao_recebida.io_transacao_confirmacao_positiva_tela;
				}
				catch (Throwable ex)
				{
					// guarda o erro para ser tratado no finally
					lo_transacao_recebida = lo_transacao_recebida != null ? lo_transacao_recebida : lo_transacao_consulta;
					// If the send failed before any answer came, the query transaction itself
					// holds the error, so the finally block always has a non-null object to test.
					lo_transacao_recebida.io_problem = ex;
				}
				finally
				{
					// On success the account data from the answer is merged into the query
					// transaction, and then the original state is restored in one of two ways
					// depending on the layout.
					if ( lo_transacao_recebida.io_problem != null )
					{
						throw new DalbeTorProcessamentoException(lo_transacao_recebida.io_problem);
					}
					else
					{
						lo_transacao_consulta.TransacaoContaUltimoAtualizar(lo_transacao_recebida.TransacaoContaUltimoGet());
						if (io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() > 1)
						{
							io_transaction_manager.DatastoreGet().stateRecovery(dalbeTorConfiguracaoClient);
						}
						else
						{
							setTransactionOriginal(lo_transacao_consulta);
						}
					}
				}
			}
			catch (Exception ex)
			{
				// A failure reaches the operator through the client exception window, and then the
				// enclosing window is aborted and closed.
				io_transaction_manager.io_client.new V$PagueClientWindowException(ex);
				DalbeTorWindowProcessar.ComponentSendCommandToItsWindow(this, DalbeTorWindowProcessar.COMMAND_ABORT_AND_CLOSE_WINDOW);
			}
			return;
		}
		else
		{
			DalbeTorWindowProcessar.ComponentSendCommandToItsWindow(this, DalbeTorWindowProcessar.COMMAND_ABORT_AND_CLOSE_WINDOW);
			return;
		}
	}

	/**
	 * Send transaction for database query
	 * 
	 * @param ao_transacao_consulta
	 *            query transaction
	 * @return received transaction
	 * @throws Throwable 
	 */
	private final DalbeTorTransacao ContaConsultaEnviar(final DalbeTorTransacao ao_transacao_consulta) throws Throwable 
	{
		// Clears in_perna and reinstalls and finalizes the transaction, the same steps
		// DadosColetar takes before its first send.
		ao_transacao_consulta.in_perna = null;
		io_transaction_manager.TransactionSet(ao_transacao_consulta);
		io_transaction_manager.io_datastore.TransacaoFinalizar(io_transaction_manager.io_client, io_transaction_manager.io_client.PinpadGet());

		DalbeTorTransacao lo_transacao_recebida = (DalbeTorTransacao) io_transaction_manager.ProcessAdd(new VeSMethod(io_transaction_manager.io_client_to_server, "TransactionSendReceive", new Class[] { DalbeTorTransacao.class }), new Object[] { ao_transacao_consulta }, Boolean.FALSE, "SOLICITANDO CONSULTA, AGUARDE ...", null);
		// guarda o valor mínimo e máximo de venda absoluto para consistencia
		// local durante a digitacao do usuario
		ao_transacao_consulta.in_valor_minimo = lo_transacao_recebida.in_valor_minimo;
		// The confirmation screen and the edit flags are refreshed from the second answer,
		// replacing those copied from the first.
		ao_transacao_consulta.in_valor_maximo = lo_transacao_recebida.in_valor_maximo;
		ao_transacao_consulta.io_transacao_confirmacao_positiva_tela = lo_transacao_recebida.io_transacao_confirmacao_positiva_tela;
		ao_transacao_consulta.TransacaoContaUltimoGet().ib_desconto_alterar = lo_transacao_recebida.TransacaoContaUltimoGet().ib_desconto_alterar;
		ao_transacao_consulta.TransacaoContaUltimoGet().ib_multa_alterar = lo_transacao_recebida.TransacaoContaUltimoGet().ib_multa_alterar;
		ao_transacao_consulta.TransacaoContaUltimoGet().ib_mora_alterar = lo_transacao_recebida.TransacaoContaUltimoGet().ib_mora_alterar;

		// A response code in the OK group shows the screen text with a single OK button (or sends
		// it to automation and waits for confirmation); any other code throws the answer's stored
		// problem.
		if ( DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(lo_transacao_recebida.is_resposta) )
		{
			if ( DalbeTorClient.VISIBLE )
			{
				VBIWindowMessage.Show("Pagamento de cobran\u00E7a", lo_transacao_recebida.is_resposta_video, 1, new Object[] { VBIWindowMessage.OK_OPTION });
			}
			else
			{
				DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation("");
				lo_automation_send.automacao_coleta_mensagem = new String[] { lo_transacao_recebida.is_resposta_video };
				lo_automation_send.automacao_coleta_retorno =  DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
				io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(lo_automation_send, 0, true, null);
				io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(lo_automation_send.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
			}
		}
		else
		{
			throw lo_transacao_recebida.io_problem;
		}

		return lo_transacao_recebida;
	}

	/**
	 * Populates the main transaction object from its original object.
	 * 
	 * @param ao_transacao
	 *            main transaction
	 */
	private final void setTransactionOriginal(DalbeTorTransacao ao_transacao)
	{
		try
		{
			// The datastore is reset against the transaction before its fields are restored, and
			// filtering by the original type and product comes last.
			io_transaction_manager.io_datastore.Reset(ao_transacao);
			// recarrega state para o original
			ao_transacao.in_bits_sequencial = ao_transacao.TransacaoOriginalGet().BitsSequencialGet();
			ao_transacao.in_parametro_sequencial = ao_transacao.TransacaoOriginalGet().ParametrosSequencialGet();
			ao_transacao.in_sequencial_client = ao_transacao.TransacaoOriginalGet().SequencialOriginalGet();
			// Puts the real transaction type back and clears is_tipo_original, undoing the switch
			// made before the query was sent.
			ao_transacao.is_tipo = ao_transacao.is_tipo_original;
			ao_transacao.is_tipo_original = null;
			io_transaction_manager.TransactionSet(ao_transacao);
			io_transaction_manager.io_datastore.TransacaoTipoFiltrar(ao_transacao.is_tipo, ao_transacao.is_transacao_produto);
		}
		catch (Exception ex)
		{
			// A failed restore is only printed and not rethrown.
			ex.printStackTrace();
		}
		finally
		{
			// The response texts are cleared even if the restore failed, so the query's messages
			// are not shown again for the original transaction.
			ao_transacao.is_resposta = null;
			ao_transacao.is_resposta_video_cliente = null;
			ao_transacao.is_resposta_mensagem = null;
			ao_transacao.is_resposta_video = null;
		}
	}

	@Override
	public final void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		try
		{
			// The button stays hidden and disabled; it runs on its own during pre-consistency
			// rather than on a click.
			setVisible(false);
			setEnabled(false);

			if ( isCollect() )
			{
				// consultar somente quando nao existe convenio
				ParametersGet().TransacaoContaUltimoGet().ib_conta_consultar = DalbeTorClientUtil.TRANSACAO_REDE_BRADESCO.equals(ParametersGet().is_rede) && ParametersGet().TransacaoContaUltimoGet().is_concessionaria == null;
				DadosColetar();

				// Without a visible interface nothing else moves the focus, so it is passed on to
				// the next component here.
				if ( !DalbeTorClient.VISIBLE )
				{
					transferFocus();
				}
			}
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
		catch (DalbeTorNoFocusChangeSign ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		// Nothing is written here; the query has already stored its results on the transaction.
		return;
	}

	@Override
	public boolean isCollect()
	{
		// Collects for the first network listed; for the second network only with the boleto
		// product type and either no concessionaria or a zero in_valor; for the third only when
		// the account type is "Titulo".
		if ( (DalbeTorClientUtil.TRANSACAO_REDE_SANTANDER.equals(ParametersGet().is_rede)) || (DalbeTorClientUtil.TRANSACAO_REDE_BRADESCO.equals(ParametersGet().is_rede) && !(ParametersGet().TransacaoContaUltimoGet().is_concessionaria != null && (ParametersGet().TransacaoContaUltimoGet().is_concessionaria == null || ParametersGet().TransacaoContaUltimoGet().in_valor.compareTo(0l) != 0)) && DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_BOLETO.equals(ParametersGet().is_transacao_produto)) || (DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equals(ParametersGet().is_rede) && "Titulo".equals(ParametersGet().TransacaoContaUltimoGet().is_tipo)) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
