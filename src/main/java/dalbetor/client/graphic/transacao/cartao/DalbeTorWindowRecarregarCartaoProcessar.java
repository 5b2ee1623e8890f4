package dalbetor.client.graphic.transacao.cartao;

import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoValor;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoPagamento;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoProduto;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoRede;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Recarga paga com cartao: a recarga de um cartao pre-pago e a recarga de celular paga com cartao.
 * O valor ja definido na transacao (o da recarga) e mantido pelo campo de valor.
 */
@SuppressWarnings("serial")
public final class DalbeTorWindowRecarregarCartaoProcessar extends DalbeTorWindowTransacaoCartaoProcessar
{
	public DalbeTorWindowRecarregarCartaoProcessar(DalbeTorClientTransactionManager ao_transaction_manager, DalbeTorTransacao ao_transaction) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException
	{
		super(ao_transaction != null && DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR.equals(ao_transaction.is_tipo_original) ? "Recarga de celular" : "Recarga de cartão", new DalbeTorTransacaoComponenteManipular[] {
			new DalbeTorListaTransacaoRede(),
			new VSPagueCampoCartaoNumero(),
			new VSPagueConfiguraTransacao(),
			new DalbeTorListaTransacaoProduto(),
			new DalbeTorListaTransacaoPagamento(),
			new DalbeTorCampoCartaoValidade(),
			new DalbeTorCampoCartaoCodigoSeguranca(),
			new DalbeTorCampoTransacaoValor(),
			new DalbeTorBotaoCartaoProcessar()
		}, ao_transaction_manager, ao_transaction);
	}
}
