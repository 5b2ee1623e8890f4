/*
 * Offers the activity branches of the products and services configured for the store network, each
 * listed once, and records the chosen branch in the transaction. The main product list then
 * filters groups by this branch. The fixed value is the branch code the transaction already holds.
 */
package dalbetor.client.graphic.transacao.cartao.produto;

import java.util.LinkedHashSet;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

/**
 * Ramo de atividade da venda com cartão de frota, entre os ramos dos produtos configurados na rede.
 */
@SuppressWarnings("serial")
public final class VSPagueListaProdutoAtividade extends DalbeTorListaBaseGenerica
{
	public VSPagueListaProdutoAtividade()
	{
		super(200, "Ramo de atividade");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().setRamoAtividadeCodigo(as_dado);
	}

	@Override
	protected Object FixedValueGet()
	{
		return ParametersGet().CodigoRamoAtividade();
	}

	@Override
	public boolean isCollect()
	{
		// Requires io_transacao_ticket_car in addition to whatever the base class checks.
		return ParametersGet().io_transacao_ticket_car != null && super.isCollect();
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// The LinkedHashSet drops repeated branches while keeping configuration order; for
		// example, A, B, A becomes A, B.
		LinkedHashSet<String> lo_ramos = new LinkedHashSet<String>();
		for (DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico lo_servico : VSPagueListaProdutoPrincipal.ProdutoServicoGet(io_transaction_manager))
			if (lo_servico.is_ramo_atividade != null) lo_ramos.add(lo_servico.is_ramo_atividade);
		ColetaPadraoFazer(null, lo_ramos.toArray());
	}
}
