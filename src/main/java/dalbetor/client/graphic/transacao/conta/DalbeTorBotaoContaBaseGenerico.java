package dalbetor.client.graphic.transacao.conta;

import java.util.LinkedHashMap;

import lib.VeSVector;

import dalbetor.client.graphic.DalbeTorBotaoBaseGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.conta.boleto.VSPagueWindowBoletoVisualizar;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Encerra a coleta das contas: agrupa as contas da transacao pela forma de pagamento e as entrega
 * ao gerente, que abre o pagamento com cartao ou em dinheiro de cada grupo, ou gera o boleto; o
 * boleto gerado e apresentado.
 */
@SuppressWarnings("serial")
public final class DalbeTorBotaoContaBaseGenerico extends DalbeTorBotaoBaseGenerico
{
	public DalbeTorBotaoContaBaseGenerico()
	{
		super("Processar");
	}

	@Override
	public void DadoConsistir() throws Exception, DalbeTorNoFocusChangeSign
	{
		DalbeTorTransacao lo_transaction = ParametersGet();
		DalbeTorTransacao.TransacaoConta[] lo_contas = lo_transaction.TransacaoContaRelacaoGet();
		// A null or empty list stops here, before any grouping or call to the manager.
		if (lo_contas == null || lo_contas.length == 0)
			throw new DalbeTorProcessamentoException("Não há contas para processar.");
		// LinkedHashMap keeps the groups in the order each payment type first appears, and the
		// manager receives them in that order.
		LinkedHashMap<String, VeSVector<DalbeTorTransacao.TransacaoConta>> lo_grupos = new LinkedHashMap<String, VeSVector<DalbeTorTransacao.TransacaoConta>>();
		for (DalbeTorTransacao.TransacaoConta lo_conta : lo_contas)
		{
			// Sem forma de pagamento, o boleto a gerar segue como boleto; as demais contas, o gerente trata como dinheiro.
			if (lo_conta.is_valor_pagamento_tipo == null && DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_BOLETO_GERAR.equals(lo_transaction.is_tipo))
				lo_conta.is_valor_pagamento_tipo = DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_BOLETO;
			// Accounts with no type share the cash key but keep their own null type.
			lo_grupos.computeIfAbsent(lo_conta.is_valor_pagamento_tipo == null ? DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_DINHEIRO : lo_conta.is_valor_pagamento_tipo, as_tipo -> new VeSVector<DalbeTorTransacao.TransacaoConta>()).add(lo_conta);
		}
		// The boleto viewer opens only when the manager returns true, the client is visible and a
		// first copy of the receipt came back.
		if (io_transaction_manager.ContasBancariasProcessar(lo_grupos.values().toArray(new VeSVector[0]))
				&& DalbeTorClient.VISIBLE && io_transaction_manager.TransactionGet() != null
				&& io_transaction_manager.TransactionGet().is_comprovante_primeira_via != null)
			new VSPagueWindowBoletoVisualizar(io_transaction_manager.TransactionGet().is_comprovante_primeira_via); // shows itself until closed
	}

	/**
	 * Nothing is written here. The accounts were already handed to the manager in DadoConsistir.
	 */
	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
	}

	@Override
	public boolean isCollect()
	{
		return true;
	}
}
