/*
 * A money field for the total charged on an account payment, kept in step with the account record.
 * DadoSet turns a new total into an adjustment of the account's in_valor and copies the recomputed
 * total to the current transaction. PreConsistenciaFazer decides whether the field is shown,
 * editable, filled from FixedValueGet or collected directly, and DadoConsistir checks the typed
 * value against the minimum and maximum when both are set.
 */
package dalbetor.client.graphic.transacao.conta;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Field for entering the total value of an account payment.
 * 
 */
public final class VSPagueCampoContaValorTotal extends DalbeTorCampoBaseDinheiroGenerico
{
	private DalbeTorTransacao.TransacaoConta io_conta;
	private final String VALOR_MINIMO = "0,00";

	public VSPagueCampoContaValorTotal(DalbeTorTransacao.TransacaoConta ao_conta)
	{
		super(null, "Cobrado");

		io_conta = ao_conta;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		setVisible(DalbeTorClient.VISIBLE);
		// Editable only when the flag is explicitly true; a null flag makes the field read-only
		// here, though isCollect still counts null as collectable.
		setEditable(io_conta.ib_valor_pagamento_alterar != null && io_conta.ib_valor_pagamento_alterar);
		
		// This branch runs only when the field stays hidden, which happens when
		// DalbeTorClient.VISIBLE is false.
		if ( isCollect() && isVisible() == false )
		{
			setEnabled(false);

			// fixed transaction amount, if any
			VeSDecimal fixedValue = FixedValueGet();
			// With no fixed value and an editable field, the value is collected under the key
			// conta_valor_total and focus moves on.
			if ( fixedValue == null && isEditable() )
			{
				DadoColetar("conta_valor_total", null);
				transferFocus();
			}
			else
			{
				// set value to the field
				if ( fixedValue != null )
					super.PreConsistenciaFazer();
			}
		}
		else
		{
			super.PreConsistenciaFazer();
			setEnabled(isEditable());
		}
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		if ( an_dado != null )
		{
			// The difference is added to in_valor: for a total of 100, an entry of 120 with
			// in_valor 50 gives 70, and with in_valor null gives 20.
			if ( an_dado.compareTo(io_conta.ValorTotalGet()) != 0 )
				io_conta.in_valor = io_conta.in_valor == null ? an_dado.subtract(io_conta.ValorTotalGet()) : io_conta.in_valor.add(an_dado.subtract(io_conta.ValorTotalGet()));

			io_transaction_manager.TransactionGet().in_valor = io_conta.ValorTotalGet();
		}
	}

	@Override
	public void DadoGravar()
	{
		DadoSet(getVeSDecimal());
	}

	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		// With min 10,00 and max 500,00, an entry of 600,00 shows the error, clears the components
		// and aborts the window.
		if ( ParametersGet().in_valor_minimo == null || ParametersGet().in_valor_maximo == null )
			super.DadoConsistir();
		else
		{
			if ( (getVeSDecimal().compareTo(ParametersGet().in_valor_minimo) < 0) || (getVeSDecimal().compareTo(ParametersGet().in_valor_maximo) > 0) )
			{
				io_transaction_manager.io_client.new V$PagueClientWindowException(new DalbeTorProcessamentoException("Valor fora dos limites autorizados"));
				io_transaction_manager.io_wn_processar.TodosComponentesRemover();
				DalbeTorWindowProcessar.ComponentSendCommandToItsWindow(this, DalbeTorWindowProcessar.COMMAND_ABORT_AND_CLOSE_WINDOW);
			}
		}
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		// Returns no fixed value once in_valor is set and the field is non-zero; otherwise the
		// account total is used.
		if ( (io_conta.in_valor != null) && (getVeSDecimal().compareTo(0l) != 0) )
			return null;
		else
			return io_conta.ValorTotalGet();
	}

	@Override
	protected final void FixedValueSet(VeSDecimal an_value)
	{
		setVeSDecimal(an_value);
	}

	@Override
	public boolean isCollect()
	{
		if ( io_conta != null && ( io_conta.ib_valor_pagamento_alterar == null || io_conta.ib_valor_pagamento_alterar))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
