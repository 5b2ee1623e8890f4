/*
 * Two-digit numeric field for the recharge area code. After the base checks, it narrows the
 * datastore's phone settings to the typed area code. It may then open DalbeTorWindowTelefoneDDD
 * for confirmation. The value is stored on the phone part of the current transaction.
 */
package dalbetor.client.graphic.transacao.telefone;

import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

/**
 * DDD do telefone da recarga. Filtra os parametros pelo codigo de area e, quando a configuracao
 * pede, e redigitado para confirmacao em DalbeTorWindowTelefoneDDD.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoTelefoneDDD extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoTelefoneDDD()
	{
		super(40, 2, 2, TIPO_NUMERICO, ALINHAMENTO_CENTRO, "DDD");
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_telefone_ddd");
	}

	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		super.DadoConsistir();
		try
		{
			// The filter runs after the base checks and before the confirmation check, so that
			// check sees the datastore after filtering.
			io_transaction_manager.io_datastore.TelefoneCodigoAreaFiltrar(new VeSInteger(getTextTrim()));
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			// A failed lookup stops validation with a processing exception that wraps the
			// configuration error.
			throw new DalbeTorProcessamentoException(ex);
		}
		// The confirmation window opens only for a visible, enabled field. An unconfirmed DDD
		// throws DalbeTorNoFocusChangeSign.
		if (isVisible() && isEnabled() && io_transaction_manager.io_datastore.DDDConfirmacaoNecessidadeVerificar())
		{
			DalbeTorWindowTelefoneDDD lo_wn_confirmar = new DalbeTorWindowTelefoneDDD(io_transaction_manager, getTextTrim());
			lo_wn_confirmar.InternalShow();
			if (!lo_wn_confirmar.WasConfirmed())
				throw new DalbeTorNoFocusChangeSign();
		}
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		io_transaction_manager.TransactionGet().TransacaoTelefoneGet().is_telefone_ddd = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().TransacaoTelefoneGet().is_telefone_ddd;
	}

	@Override
	public boolean isCollect()
	{
		try
		{
			return io_transaction_manager.io_datastore.TransacaoTelefoneDDDColetaVerificar();
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			// On a configuration error, the error is logged and false is returned, so the DDD is
			// skipped.
			LOGGER.error("coleta do DDD", ex);
			return false;
		}
	}
}
