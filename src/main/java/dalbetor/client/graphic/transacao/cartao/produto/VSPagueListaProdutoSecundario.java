/*
 * Lists the subproduct codes of the configured group that matches the current product's group
 * code. A choice overwrites the product code, which the main list had set equal to the group code.
 * When no group matches, or the group has no subproducts, the option list is empty, and
 * subproducts without a code are left out.
 */
package dalbetor.client.graphic.transacao.cartao.produto;

import java.util.ArrayList;
import java.util.List;

import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

/**
 * Subproduto do produto em coleta, quando o grupo configurado os tem; o código do subproduto passa a ser o código
 * do item.
 */
@SuppressWarnings("serial")
public final class VSPagueListaProdutoSecundario extends DalbeTorListaBaseGenerica
{
	public VSPagueListaProdutoSecundario()
	{
		super(150, "Subproduto");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		// A null selection keeps the group code as the product code.
		if (as_dado != null) VSPagueListaProdutoPrincipal.ProdutoAtual(ParametersGet()).in_codigo = new VeSInteger(as_dado);
	}

	@Override
	protected Object FixedValueGet()
	{
		return null;
	}

	@Override
	public boolean isCollect()
	{
		return ParametersGet().io_transacao_ticket_car != null && super.isCollect();
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		List<String> lo_subprodutos = new ArrayList<String>();
		// GrupoAtual matches the current product's group code against each configured service, so
		// the list depends on the main product having been chosen; otherwise it is null and the
		// list is empty.
		DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico lo_grupo = VSPagueListaProdutoPrincipal.GrupoAtual(io_transaction_manager);
		if (lo_grupo != null && lo_grupo.io_sub_produto != null)
			for (DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico.SubProduto lo_sub : lo_grupo.io_sub_produto)
				if (lo_sub.in_codigo_subproduto != null) lo_subprodutos.add(lo_sub.in_codigo_subproduto.toString());
		ColetaPadraoFazer(null, lo_subprodutos.toArray());
	}
}
