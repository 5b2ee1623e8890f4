package dalbetor.client.graphic.transacao.fidelidade.pontos.acumular;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Local do acumulo de pontos, entre as opcoes que a aplicacao comercial envia com a transacao;
 * sem opcoes, nada e perguntado.
 */
@SuppressWarnings("serial")
public final class V$PagueListaFidelidadeLocal extends DalbeTorListaBaseGenerica
{
	public V$PagueListaFidelidadeLocal()
	{
		super("Local");
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// Options are passed only when the field is collected. Otherwise null is passed and the
		// list stays empty.
		ColetaPadraoFazer("transacao_fidelidade_local", isCollect() ? ParametersGet().is_transacao_opcao : null);
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		io_transaction_manager.TransactionGet().TransacaoFidelidadeGet().is_local = as_dado;
	}

	@Override
	protected Object FixedValueGet()
	{
		return ParametersGet().TransacaoFidelidadeGet().is_local;
	}

	@Override
	public boolean isCollect()
	{
		// A null or empty option array means nothing is asked.
		return ParametersGet().is_transacao_opcao != null && ParametersGet().is_transacao_opcao.length > 0;
	}
}
