/*
 * Numeric field for the recharge phone number without the area code. Before collection, it takes
 * its minimum column count from the operator setup. After the base checks, it may open
 * DalbeTorWindowTelefoneNumero so the number is typed again. Whether the field is asked depends on
 * the datastore.
 */
package dalbetor.client.graphic.transacao.telefone;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

/**
 * Numero do telefone da recarga, sem o DDD, com o tamanho que a configuracao da operadora pede;
 * quando a configuracao pede, e redigitado em DalbeTorWindowTelefoneNumero.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoTelefone extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoTelefone()
	{
		super(117, 8, 9, TIPO_NUMERICO, ALINHAMENTO_ESQUERDA, "Telefone");
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		try
		{
			int ln_tamanho = io_transaction_manager.io_datastore.TransacaoTelefoneTamanhoNumeroColetar();
			// A size of zero or less leaves the minimum unchanged; a size of 9 sets a nine-column
			// minimum.
			if (ln_tamanho > 0)
				MinimoColunasSet(ln_tamanho);
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			// Configuration lookup failures are rewrapped, so the caller deals only with
			// DalbeTorProcessamentoException.
			throw new DalbeTorProcessamentoException(ex);
		}
		ColetaPadraoFazer("transacao_telefone_numero");
	}

	/** Com a redigitacao configurada, o numero e confirmado em DalbeTorWindowTelefoneNumero. */
	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		super.DadoConsistir();
		// The confirmation window opens only for a visible, enabled field, and only after the base
		// checks have passed.
		if (isVisible() && isEnabled() && io_transaction_manager.io_datastore.TelefoneNumeroConfirmacaoNecessidadeVerificar())
		{
			DalbeTorWindowTelefoneNumero lo_wn_confirmar = new DalbeTorWindowTelefoneNumero(io_transaction_manager, getTextTrim());
			lo_wn_confirmar.InternalShow();
			// If the retyped number is not confirmed, DalbeTorNoFocusChangeSign is thrown instead
			// of a processing error.
			if (!lo_wn_confirmar.WasConfirmed())
				throw new DalbeTorNoFocusChangeSign();
		}
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		io_transaction_manager.TransactionGet().TransacaoTelefoneGet().is_telefone_numero = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().TransacaoTelefoneGet().is_telefone_numero;
	}

	@Override
	public boolean isCollect()
	{
		try
		{
			return io_transaction_manager.io_datastore.TransacaoTelefoneNumeroColetaVerificar();
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			// A configuration error is logged and the field is not collected, rather than the
			// error being passed on.
			LOGGER.error("coleta do telefone", ex);
			return false;
		}
	}
}
