package dalbetor.client.graphic.transacao.telefone;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

/**
 * Valores de recarga da operadora: os valores fixos configurados e "Outros", que deixa o valor
 * para o campo de valor da recarga.
 */
@SuppressWarnings("serial")
public final class DalbeTorListaValoresFixos extends DalbeTorListaBaseGenerica
{
	private static final String OUTROS = "Outros";

	public DalbeTorListaValoresFixos()
	{
		super("Valor");
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		try
		{
			// Shares the key "transacao_valor" with the recharge value field.
			ColetaPadraoFazer("transacao_valor", isCollect() ? io_transaction_manager.io_datastore.TransacaoTelefoneValoresFixosCarregar() : null);
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}

	/**
	 * Take options 10, 20 and "Outros". A preset 37.50 makes FixedValueGet return "Outros", so
	 * choosing "Outros" keeps 37.50. With a preset 20 or none, choosing "Outros" clears the value
	 * for the value field. Choosing 20 stores 20, and null clears it.
	 */
	@Override
	protected void DadoSet(String as_dado)
	{
		// "Outros" mantem um valor ja informado fora da lista; escolhido pelo operador, o valor fica para o campo seguinte.
		if (as_dado == null || !OUTROS.equals(as_dado) || !OUTROS.equals(FixedValueGet()))
			io_transaction_manager.TransactionGet().TransacaoTelefoneGet().in_telefone_valor_recarga = as_dado == null || OUTROS.equals(as_dado) ? null : new VeSDecimal(as_dado);
	}

	/** Um valor ja informado seleciona a opcao igual a ele, ou "Outros". */
	@Override
	protected Object FixedValueGet()
	{
		VeSDecimal ln_valor = ParametersGet().TransacaoTelefoneGet().in_telefone_valor_recarga;
		if (ln_valor == null)
			return null;
		// "Outros" is skipped so that only the fixed values are parsed as numbers. An empty or
		// unloaded list also ends in "Outros".
		for (int ln = 0; ln < io_lt_list.getModel().getSize(); ln++)
			if (!OUTROS.equals(io_lt_list.getModel().getElementAt(ln)) && ln_valor.compareTo(new VeSDecimal(io_lt_list.getModel().getElementAt(ln).toString())) == 0)
				return io_lt_list.getModel().getElementAt(ln);
		return OUTROS;
	}

	@Override
	public boolean isCollect()
	{
		try
		{
			// Same condition as the recharge value field, so both are collected together or not at
			// all.
			return io_transaction_manager.io_datastore.TransacaoTelefoneValorColetaVerificar();
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			LOGGER.error("coleta do valor da recarga", ex);
			return false;
		}
	}
}
