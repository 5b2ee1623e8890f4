/*
 * Text field whose stored value, is_documento_fiscal, serves as the fixed value and also as the
 * collection test.
 */
package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Número do documento fiscal da venda, informado pela automação comercial; mostrado sem edição quando presente.
 */
public final class DalbeTorCampoTransacaoDocumentoFiscal extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoTransacaoDocumentoFiscal()
	{
		super(150, 0, 20, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, "Documento fiscal");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().is_documento_fiscal = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().is_documento_fiscal;
	}

	@Override
	public boolean isCollect()
	{
		// With no value in the parameters the field is not collected; once a value is present it
		// is collected, and that same value is what FixedValueGet offers.
		return FixedValueGet() != null;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_documento_fiscal");
	}
}
