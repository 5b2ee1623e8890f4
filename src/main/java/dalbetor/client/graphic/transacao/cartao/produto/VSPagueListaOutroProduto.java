/*
 * Asks after each product whether another follows, listing No before Yes. It is collected only
 * when the configured group of the current product has its multiple-products flag set. Answering
 * Yes appends an empty product, which ProdutoAtual then returns as the current one, and sends the
 * flow back to the main product list. DadoSet is empty, so the answer itself is never stored in
 * the transaction.
 */
package dalbetor.client.graphic.transacao.cartao.produto;

import java.util.Arrays;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

/**
 * Pergunta, depois de cada produto, se há outro; "Sim" acrescenta um produto vazio e volta à escolha do produto,
 * quando o grupo configurado permite coletar vários.
 */
@SuppressWarnings("serial")
public final class VSPagueListaOutroProduto extends DalbeTorListaBaseGenerica
{
	private static final String QUESTION_YES = "1-Sim";
	private static final String QUESTION_NO = "2-Não";

	public VSPagueListaOutroProduto()
	{
		super(200, "Adicionar outro produto?");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
	}

	@Override
	protected Object FixedValueGet()
	{
		return null;
	}

	@Override
	public boolean isCollect()
	{
		if (ParametersGet().io_transacao_ticket_car == null || ParametersGet().io_produtos == null) return false;
		DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico lo_grupo = VSPagueListaProdutoPrincipal.GrupoAtual(io_transaction_manager);
		// The flag must be exactly TRUE; a null flag or a product whose group code matches no
		// configured service skips the question.
		return lo_grupo != null && Boolean.TRUE.equals(lo_grupo.ib_mutiplos_produtos_coletar);
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer(null, new String[] { QUESTION_NO, QUESTION_YES });
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		// Any selection other than Yes, including none, leaves the products unchanged.
		if (!QUESTION_YES.equals(io_lt_list.getSelectedItem())) return;
		DalbeTorTransacao.Produto[] lo_produtos = ParametersGet().io_produtos;
		// Example: an array of two products is copied into one of three, keeping the first two,
		// and the new slot at index 2 gets a fresh product.
		DalbeTorTransacao.Produto[] lo_novos = Arrays.copyOf(lo_produtos, lo_produtos.length + 1);
		lo_novos[lo_produtos.length] = new DalbeTorTransacao.Produto();
		ParametersGet().io_produtos = lo_novos;
		// Stepping back happens only after the array has grown, so the fields that follow write
		// into the new product and not the previous one.
		io_transaction_manager.io_wn_processar.ComponenteRetroceder(VSPagueListaProdutoPrincipal.class);
	}
}
