package dalbetor.client.graphic.transacao.cartao.promocao;

import java.util.Arrays;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Promoção a resgatar, entre as opções devolvidas pela consulta de promoções do cartão; a escolhida fica como a
 * única opção da transação.
 */
@SuppressWarnings("serial")
public final class DalbeTorListaResgatePromocional extends DalbeTorListaBaseGenerica
{
	/** Opções da consulta, guardadas antes da escolha substituí-las na transação. */
	private String[] is_opcoes;

	public DalbeTorListaResgatePromocional()
	{
		super(300, "Promoção");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		// The chosen option becomes the only transaction option. A null choice puts the full query
		// list back.
		ParametersGet().is_transacao_opcao = as_dado != null ? new String[] { as_dado } : is_opcoes;
		// a quantidade disponível é a da promoção escolhida
		int ln_opcao = as_dado != null && is_opcoes != null ? Arrays.asList(is_opcoes).indexOf(as_dado) : -1;
		// Option positions must line up with in_quantidade_opcao. Example: options A, B, C with
		// quantities 5, 2, 9; choosing B sets the total to 2.
		if (ln_opcao >= 0 && ParametersGet().io_promocao != null && ParametersGet().io_promocao.in_quantidade_opcao != null)
			ParametersGet().io_promocao.in_quantidade_total = ParametersGet().io_promocao.in_quantidade_opcao[ln_opcao];
	}

	@Override
	protected Object FixedValueGet()
	{
		return null;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// The options are captured only the first time. After a choice, is_transacao_opcao holds
		// one option, so coming back still offers them all.
		if (is_opcoes == null) is_opcoes = ParametersGet().is_transacao_opcao;
		// An empty list is used when the query returned no options.
		ColetaPadraoFazer("transacao_opcao", is_opcoes != null ? is_opcoes : new String[0]);
	}
}
