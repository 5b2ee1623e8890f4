/*
 * List of product types for a redemption, built from the types of the available products in the
 * parameters. The choice is stored on the loyalty part of the current transaction, and a preset is
 * read back from the parameters' loyalty part.
 */
package dalbetor.client.graphic.transacao.fidelidade.pontos.resgatar;

import java.util.LinkedHashSet;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.common.type.VSPagueProdutoConsultaFidelidade;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Tipo do produto a resgatar, entre os tipos dos produtos disponiveis trazidos pela consulta.
 */
@SuppressWarnings("serial")
public final class VSPagueListaTipoProdutoResgate extends DalbeTorListaBaseGenerica
{
	public VSPagueListaTipoProdutoResgate()
	{
		super("Tipo de produto");
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// The LinkedHashSet drops repeated types but keeps the order in which each first appears,
		// so types A, B, A give the options A, B. Products with no type are left out.
		LinkedHashSet<String> lo_st_tipos = new LinkedHashSet<String>();
		if (isCollect())
			for (VSPagueProdutoConsultaFidelidade lo_produto : ParametersGet().TransacaoFidelidadeGet().getProdutoDisponivelResgate())
				if (lo_produto.getTipoProduto() != null)
					lo_st_tipos.add(lo_produto.getTipoProduto());
		ColetaPadraoFazer("transacao_fidelidade_tipo_produto", lo_st_tipos.toArray());
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		io_transaction_manager.TransactionGet().TransacaoFidelidadeGet().setTipoProduto(as_dado);
	}

	@Override
	protected Object FixedValueGet()
	{
		return ParametersGet().TransacaoFidelidadeGet().getTipoProduto();
	}

	@Override
	public boolean isCollect()
	{
		VSPagueProdutoConsultaFidelidade[] lo_produtos = ParametersGet().TransacaoFidelidadeGet().getProdutoDisponivelResgate();
		return lo_produtos != null && lo_produtos.length > 0;
	}
}
