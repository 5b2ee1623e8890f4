/*
 * Implements a disabled button, shown only for crediário payments, that sends the transaction to
 * the server as a financing query. After the reply, the configuration saved before the query is
 * restored. The datastore's transaction becomes the manager's current transaction, carrying the
 * returned installment data when the response is in the OK group.
 */
package dalbetor.client.graphic.transacao.cartao;

import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

public class VSPagueClientTransacaoCartaoConsultaCrediario extends DalbeTorBotaoCartaoProcessar {

	public VSPagueClientTransacaoCartaoConsultaCrediario() {
		is_hint = "Consulta opções de Parcela";
	}

	@Override
	public final void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign {
		try {
			TransactionToServerSendAndReceive();
			DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();
			// The result is shown under the manager's lock; any exception from sending or showing
			// cancels the transaction.
			synchronized (io_transaction_manager) {
				if (lo_transaction != null) {
					TransactionResultOnVideoShow();
				}
			}
		} catch (Exception ex) {
			TransactionCancel(ex);
		}
	}

	@Override
	protected final void TransactionResultOnVideoShow() {
		// recupera todos os dados originais da configuração original
		io_transaction_manager.DatastoreGet().stateRecovery(TransacaoConfiguracaoOriginalGet());
		DalbeTorTransacao lo_data_store = io_transaction_manager.DatastoreGet().TransacaoGet();
		if (ParametersGet().is_resposta != null &&
				DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(
						ParametersGet().is_resposta)) {
			// Only the crediário data is copied; a non-OK response shows the result and finalizes
			// the components instead.
			lo_data_store.TransacaoCrediarioSet(ParametersGet().TransacaoCrediarioGet());
		} else {
			super.TransactionResultOnVideoShow();
			io_transaction_manager.io_wn_processar.TransacaoComponentesFinalizar();
		}
		// Runs for both outcomes, replacing the manager's transaction.
		io_transaction_manager.TransactionSet(lo_data_store);
	}

	@Override
	public final boolean isCollect() {
		return DalbeTorClientUtil.TRANSACAO_PAGAMENTO_CREDIARIO.equals(
				ParametersGet().is_pagamento);
	}

	@Override
	public final void PreConsistenciaFazer() throws DalbeTorProcessamentoException {
		setVisible(isCollect());
		setEnabled(false);
	}

	@Override
	protected final void TransactionToServerSendAndReceive() throws Exception {
		// The transaction type is changed and the send flag is set before delegating, so the base
		// send uses the financing-query type.
		TransacaoOriginalAlterar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO, ParametersGet().is_transacao_produto);
		ib_transaction_send = true;
		super.TransactionToServerSendAndReceive();
	}

	@Override
	protected final void SenhaPortadorColetar() throws Exception {
	}

}
