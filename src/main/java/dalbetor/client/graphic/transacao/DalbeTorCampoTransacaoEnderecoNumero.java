/*
 * Numeric text field stored in is_endereco_numero, which FixedValueGet also returns, so a value
 * present before preparation is treated as fixed.
 */
package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Número do endereço do portador, coletado na consulta de endereço.
 */
public final class DalbeTorCampoTransacaoEnderecoNumero extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoTransacaoEnderecoNumero()
	{
		super(60, 1, 6, TIPO_NUMERICO, ALINHAMENTO_ESQUERDA, "Número");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().is_endereco_numero = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().is_endereco_numero;
	}

	@Override
	public boolean isCollect()
	{
		// Collected only for the address-query transaction type; any other type, or a null
		// is_tipo, gives false through equals on the constant.
		return DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO.equals(ParametersGet().is_tipo);
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_endereco_numero");
	}
}
