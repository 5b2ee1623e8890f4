/*
 * A selection list of recharge operators under the key transacao_administradora, loaded from the
 * datastore when its check allows collection. On save, DadoGravar may split an option into an
 * operator and a network. It stores the operator, then narrows the datastore to that operator and,
 * when the option was split, to that network. A preset operator is preselected only when it
 * appears in the loaded list.
 */
package dalbetor.client.graphic.transacao.telefone;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

/**
 * Operadora da recarga, entre as configuradas para o DDD. A opcao "operadora-rede" e de uma
 * operadora atendida por outra rede, que passa a ser a rede da transacao.
 */
@SuppressWarnings("serial")
public final class DalbeTorListaOperadora extends DalbeTorListaBaseGenerica
{
	public DalbeTorListaOperadora()
	{
		super("Operadora");
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		try
		{
			ColetaPadraoFazer("transacao_administradora", isCollect() ? io_transaction_manager.io_datastore.TransacaoTelefoneOperadoraCarregar() : null);
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		Object lo_opcao = io_lt_list.getSelectedValue();
		if (lo_opcao == null)
			return;
		String ls_opcao = lo_opcao.toString(), ls_rede = null;
		// Opcao "operadora-rede": so quando a operadora sozinha nao esta na lista.
		int ln_separador = ls_opcao.lastIndexOf('-');
		// The split is at the last '-': "AB-CD-Net" gives operator "AB-CD" and network "Net". This
		// happens only if "AB-CD" is not itself an option and ParametersGet() has no network; a
		// '-' at index 0 never splits.
		if (ln_separador > 0 && !OpcaoExiste(ls_opcao.substring(0, ln_separador)) && ParametersGet().is_rede == null)
		{
			ls_rede = ls_opcao.substring(ln_separador + 1);
			ls_opcao = ls_opcao.substring(0, ln_separador);
		}
		// The operator is stored before the filters run, so it stays set even if a filter throws.
		DadoSet(ls_opcao);
		try
		{
			io_transaction_manager.io_datastore.TelefoneConcessionariaFiltrar(ls_opcao);
			if (ls_rede != null)
			{
				io_transaction_manager.TransactionGet().is_rede = ls_rede;
				io_transaction_manager.io_datastore.TransacaoRedeFiltrar(ls_rede);
			}
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}

	/**
	 * The comparison uses String.equals, so only model elements that are equal Strings count as a
	 * match.
	 */
	private boolean OpcaoExiste(String as_opcao)
	{
		for (int ln = 0; ln < io_lt_list.getModel().getSize(); ln++)
			if (as_opcao.equals(io_lt_list.getModel().getElementAt(ln)))
				return true;
		return false;
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		io_transaction_manager.TransactionGet().TransacaoTelefoneGet().is_telefone_operadora = as_dado;
	}

	@Override
	protected Object FixedValueGet()
	{
		String ls_operadora = ParametersGet().TransacaoTelefoneGet().is_telefone_operadora;
		return ls_operadora != null && OpcaoExiste(ls_operadora) ? ls_operadora : null;
	}

	@Override
	public boolean isCollect()
	{
		try
		{
			return io_transaction_manager.io_datastore.TransacaoTelefoneOperadoraColetaVerificar();
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			LOGGER.error("coleta da operadora", ex);
			return false;
		}
	}
}
