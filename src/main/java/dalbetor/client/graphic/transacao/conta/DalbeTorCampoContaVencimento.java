/*
 * Collects the account's due date and stores it straight on the account. Any date already present,
 * such as one read from the bar code, is returned as the fixed value. Otherwise the operator types
 * it in the dd/MM/yy format that both the base field and the mask use. After the base date checks,
 * a visible and enabled entry goes through the same retype confirmation as the amount.
 */
package dalbetor.client.graphic.transacao.conta;

import lib.type.VBIDatetime;

import dalbetor.client.graphic.DalbeTorCampoBaseDataGenerico;
import dalbetor.client.graphic.DalbeTorComponentRetypeable;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Vencimento da conta. Vindo do codigo de barras, fica fixo; digitado pelo operador, e redigitado
 * para confirmacao quando a configuracao pede a redigitacao do valor.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoContaVencimento extends DalbeTorCampoBaseDataGenerico implements DalbeTorComponentRetypeable
{
	private static final String FORMATO = "dd/MM/yy";
	private final DalbeTorTransacao.TransacaoConta io_conta;

	public DalbeTorCampoContaVencimento(DalbeTorTransacao.TransacaoConta ao_conta)
	{
		super(69, FORMATO, "Vencimento");
		io_conta = ao_conta;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_vencimento");
	}

	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		super.DadoConsistir();
		// Confirmation runs after super.DadoConsistir, so an invalid date is rejected before any
		// retype is asked.
		if (isVisible() && isEnabled() && DalbeTorCampoContaValor.RedigitarVerificar(io_transaction_manager)
				&& !new DalbeTorWindowContaConfirmar(io_transaction_manager, getText().trim(), this).InternalShow())
			throw new DalbeTorNoFocusChangeSign();
	}

	@Override
	protected void DadoSet(VBIDatetime ad_dado)
	{
		io_conta.id_vencimento_data = ad_dado;
	}

	@Override
	protected VBIDatetime FixedValueGet()
	{
		return io_conta.id_vencimento_data;
	}

	@Override
	public boolean isCollect()
	{
		return io_conta != null;
	}

	@Override
	public String getMask()
	{
		return FORMATO;
	}
}
