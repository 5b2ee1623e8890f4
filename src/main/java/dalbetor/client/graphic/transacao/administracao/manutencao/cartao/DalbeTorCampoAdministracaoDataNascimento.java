/*
 * Collects the cardholder's birth date, in the dd/MM/yyyy pattern, into the transaction
 * parameters. The field is collected only when the transaction type is card maintenance.
 */
package dalbetor.client.graphic.transacao.administracao.manutencao.cartao;

import lib.type.VBIDatetime;

import dalbetor.client.graphic.DalbeTorCampoBaseDataGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Data de nascimento do portador, na manutenção do cartão; não pode ser futura.
 */
public final class DalbeTorCampoAdministracaoDataNascimento extends DalbeTorCampoBaseDataGenerico
{
	public DalbeTorCampoAdministracaoDataNascimento()
	{
		super(90, "dd/MM/yyyy", "Data de nascimento");
	}

	@Override
	protected void DadoSet(VBIDatetime ad_dado)
	{
		ParametersGet().id_data_nascimento = ad_dado;
	}

	@Override
	protected VBIDatetime FixedValueGet()
	{
		return ParametersGet().id_data_nascimento;
	}

	@Override
	public boolean isCollect()
	{
		return DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO.equals(ParametersGet().is_tipo);
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// The upper limit is reset to the current moment on every pre-check, so it follows the
		// clock rather than the time the field was built. It is set before the standard collection
		// runs.
		DataMaximaSet(new VBIDatetime());
		ColetaPadraoFazer(null);
	}
}
