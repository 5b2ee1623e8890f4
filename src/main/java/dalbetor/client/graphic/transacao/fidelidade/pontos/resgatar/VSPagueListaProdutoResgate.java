/*
 * List of redemption products, each offered as a "code - description" entry. When a product type
 * was chosen, only products of that type are listed. Choosing an entry writes its code into the
 * loyalty part of the current transaction and copies the matching product's value into the
 * operation amount. A preset code is mapped back to its list entry. Nothing is offered when the
 * parameters hold no available products.
 */
package dalbetor.client.graphic.transacao.fidelidade.pontos.resgatar;

import java.util.ArrayList;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.common.type.VSPagueProdutoConsultaFidelidade;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Produto a resgatar, entre os produtos disponiveis do tipo escolhido; as opcoes sao
 * "codigo - descricao" e o valor do produto passa a ser o valor da operacao.
 */
@SuppressWarnings("serial")
public final class VSPagueListaProdutoResgate extends DalbeTorListaBaseGenerica
{
	private static final String SEPARADOR = " - ";

	public VSPagueListaProdutoResgate()
	{
		super("Produto");
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// The list stays empty when there is nothing to collect, so the standard collection
		// receives an empty option array.
		ArrayList<String> lo_opcoes = new ArrayList<String>();
		if (isCollect())
			for (VSPagueProdutoConsultaFidelidade lo_produto : ProdutosGet())
				lo_opcoes.add(lo_produto.getCodigoProduto() + SEPARADOR + lo_produto.getDescricaoProduto());
		ColetaPadraoFazer("transacao_fidelidade_produto", lo_opcoes.toArray());
	}

	/** Os produtos disponiveis do tipo escolhido (todos, sem tipo escolhido). */
	private ArrayList<VSPagueProdutoConsultaFidelidade> ProdutosGet()
	{
		DalbeTorTransacao.TransacaoFidelidade lo_fidelidade = ParametersGet().TransacaoFidelidadeGet();
		ArrayList<VSPagueProdutoConsultaFidelidade> lo_produtos = new ArrayList<VSPagueProdutoConsultaFidelidade>();
		// A null chosen type keeps every product. Otherwise only equal types pass: type "A" keeps
		// products of type "A" and drops those of type "B" or with a null type.
		for (VSPagueProdutoConsultaFidelidade lo_produto : lo_fidelidade.getProdutoDisponivelResgate())
			if (lo_fidelidade.getTipoProduto() == null || lo_fidelidade.getTipoProduto().equals(lo_produto.getTipoProduto()))
				lo_produtos.add(lo_produto);
		return lo_produtos;
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		DalbeTorTransacao.TransacaoFidelidade lo_fidelidade = io_transaction_manager.TransactionGet().TransacaoFidelidadeGet();
		// The code is the text before the first separator, so "12 - Caneca" gives "12". Text
		// without the separator gives an empty code, because indexOf returns -1 and Math.max turns
		// that into 0.
		String ls_codigo = as_dado == null ? null : as_dado.substring(0, Math.max(0, as_dado.indexOf(SEPARADOR)));
		lo_fidelidade.setCodigoProduto(ls_codigo);
		// The loop has no break, so with duplicate codes the last matching product sets the value.
		// With no match, the operation amount is left as it was.
		if (ls_codigo != null)
			for (VSPagueProdutoConsultaFidelidade lo_produto : ProdutosGet())
				if (ls_codigo.equals(lo_produto.getCodigoProduto()))
					lo_fidelidade.in_valor_operacao = lo_produto.getValor();
	}

	@Override
	protected Object FixedValueGet()
	{
		String ls_codigo = ParametersGet().TransacaoFidelidadeGet().getCodigoProduto();
		if (ls_codigo != null)
			for (int ln = 0; ln < io_lt_list.getModel().getSize(); ln++)
				if (String.valueOf(io_lt_list.getModel().getElementAt(ln)).startsWith(ls_codigo + SEPARADOR))
					return io_lt_list.getModel().getElementAt(ln);
		return null;
	}

	@Override
	public boolean isCollect()
	{
		VSPagueProdutoConsultaFidelidade[] lo_produtos = ParametersGet().TransacaoFidelidadeGet().getProdutoDisponivelResgate();
		return lo_produtos != null && lo_produtos.length > 0;
	}
}
