/*
 * Collects the account's amount within the transaction's minimum and maximum, prefilled from
 * whatever the account already holds. Each accepted value is written to the account, and the
 * transaction total is recomputed from ValorTotalGet, the same step the discount, mora, fine,
 * surcharge and deduction fields take. RedigitarVerificar decides from the configured flows
 * whether a visible, enabled entry must be retyped in DalbeTorWindowContaConfirmar. The due-date
 * field reuses it.
 */
package dalbetor.client.graphic.transacao.conta;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.client.graphic.DalbeTorComponentRetypeable;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Valor da conta. Vindo do codigo de barras ou da consulta, so e editado quando a conta permite;
 * digitado pelo operador, e redigitado para confirmacao quando a configuracao pede.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoContaValor extends DalbeTorCampoBaseDinheiroGenerico implements DalbeTorComponentRetypeable
{
	private final DalbeTorTransacao.TransacaoConta io_conta;

	public DalbeTorCampoContaValor(DalbeTorTransacao.TransacaoConta ao_conta)
	{
		super(null, "Valor");
		io_conta = ao_conta;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ValorMinimoSet(ParametersGet().in_valor_minimo);
		ValorMaximoSet(ParametersGet().in_valor_maximo);
		if (io_conta.in_valor != null)
			setVeSDecimal(io_conta.in_valor);
		ColetaPadraoFazer("transacao_valor");
	}

	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		// A missing or non-positive value fails here, before the base range checks.
		if (getVeSDecimal() == null || getVeSDecimal().signum() <= 0)
			throw new DalbeTorProcessamentoException("Campo <" + getName() + "> não pode ser zero.", 30101);
		super.DadoConsistir();
		// Hidden or disabled fields skip the confirmation. A declined retype throws
		// DalbeTorNoFocusChangeSign instead of accepting the value.
		if (isVisible() && isEnabled() && RedigitarVerificar(io_transaction_manager)
				&& !new DalbeTorWindowContaConfirmar(io_transaction_manager, getText().trim(), this).InternalShow())
			throw new DalbeTorNoFocusChangeSign();
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		io_conta.in_valor = an_dado;
		if (an_dado != null)
			io_transaction_manager.TransactionGet().in_valor = io_conta.ValorTotalGet();
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		// Example: 50.00 with ib_valor_alterar null or false is returned as fixed, and TRUE makes
		// it editable. A zero amount is always left open.
		return io_conta.in_valor != null && io_conta.in_valor.signum() != 0 && !Boolean.TRUE.equals(io_conta.ib_valor_alterar) ? io_conta.in_valor : null;
	}

	@Override
	public boolean isCollect()
	{
		return io_conta != null;
	}

	/** A redigitacao e pedida quando algum fluxo selecionado marca o valor da transacao para redigitar. */
	static boolean RedigitarVerificar(DalbeTorClientTransactionManager ao_transaction_manager)
	{
		int[][] ln_bits_index = ao_transaction_manager.io_datastore.BitIndexGet();
		DalbeTorConfiguracaoData lo_cfg_data = ao_transaction_manager.io_datastore.ConfiguracaoDataGet();
		// Each index triple picks the parameter, the store-bits entry and the flow. The first flow
		// with the retype flag returns true; an empty index list means no retype.
		for (int[] ln_index : ln_bits_index)
			if (lo_cfg_data.io_cfg_parametro[ln_index[0]].io_valor_loja_bits[ln_index[1]].io_fluxos[ln_index[2]].transacao_valor.ib_retype)
				return true;
		return false;
	}

	@Override
	public String getMask()
	{
		return null;
	}
}
