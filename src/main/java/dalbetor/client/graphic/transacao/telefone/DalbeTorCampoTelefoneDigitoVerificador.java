/*
 * Numeric field for the phone check digit, asked only when the datastore says the operator uses
 * one. Its minimum column count comes from the configured digit count, and typed values longer
 * than that count are refused. A confirmation window may ask for the digit again. The value goes
 * to the phone part of the current transaction.
 */
package dalbetor.client.graphic.transacao.telefone;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

/**
 * Digito verificador do telefone, pedido pelas operadoras que o configuram, com a quantidade de
 * digitos configurada; quando a configuracao pede, e redigitado em
 * DalbeTorWindowTelefoneDigitoVerificador.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoTelefoneDigitoVerificador extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoTelefoneDigitoVerificador()
	{
		super(40, 1, 0, TIPO_NUMERICO, ALINHAMENTO_CENTRO, "Dígito verificador");
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		try
		{
			// The minimum is set only when the field is collected, so the digit count is read only
			// in that case.
			if (isCollect())
				MinimoColunasSet(io_transaction_manager.io_datastore.TransacaoTelefoneDigitoVerificadorColetar().intValue());
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			// A failed configuration lookup becomes a DalbeTorProcessamentoException before the
			// standard collection runs.
			throw new DalbeTorProcessamentoException(ex);
		}
		ColetaPadraoFazer("transacao_telefone_digito_verificador");
	}

	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		super.DadoConsistir();
		// This is an upper bound on length. With a configured count of 1, "12" fails with code
		// 30102 while "7" passes this check.
		if (getTextTrim().length() > MinimoColunasGet())
			throw new DalbeTorProcessamentoException("Campo <" + getName() + "> deve ter " + MinimoColunasGet() + " dígito(s).", 30102);
		// Confirmation comes last and applies only to a visible, enabled field. An unconfirmed
		// digit throws DalbeTorNoFocusChangeSign.
		if (isVisible() && isEnabled() && io_transaction_manager.io_datastore.TelefoneDigitoVerificadorConfirmacaoNecessidadeVerificar())
		{
			DalbeTorWindowTelefoneDigitoVerificador lo_wn_confirmar = new DalbeTorWindowTelefoneDigitoVerificador(io_transaction_manager, getTextTrim());
			lo_wn_confirmar.InternalShow();
			if (!lo_wn_confirmar.WasConfirmed())
				throw new DalbeTorNoFocusChangeSign();
		}
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		io_transaction_manager.TransactionGet().TransacaoTelefoneGet().is_telefone_digito_verificador = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().TransacaoTelefoneGet().is_telefone_digito_verificador;
	}

	@Override
	public boolean isCollect()
	{
		try
		{
			return io_transaction_manager.io_datastore.TransacaoTelefoneDigitoVerificadorColetaVerificar();
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			// A configuration error is logged and false is returned, so the field is skipped.
			LOGGER.error("coleta do digito verificador", ex);
			return false;
		}
	}
}
