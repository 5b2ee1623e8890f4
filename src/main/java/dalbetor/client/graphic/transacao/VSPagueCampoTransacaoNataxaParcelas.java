package dalbetor.client.graphic.transacao;

import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorCampoBaseNumericoGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Campo utilizado na coleta das parcelas.
 */
public final class VSPagueCampoTransacaoNataxaParcelas extends DalbeTorCampoBaseNumericoGenerico
{
  /**
   * 
   * @param as_texto O texto inicial do campo.
   */
  public VSPagueCampoTransacaoNataxaParcelas(String as_texto)
  {
    // Builds the parcelas field with arguments 20 and 2 and the display name "Parcelas".
    super(20, 2, "Parcelas", as_texto);
  }
  
  /**
   * Construtor com texto inicial vazio.
   */
  public VSPagueCampoTransacaoNataxaParcelas()
  {
    this("");
  }
	@Override
	public final void DadoGravar() throws DalbeTorProcessamentoException
	{
	 /*
	  * Grava somente se houver texto no campo:
	  */
	 String ls_parcelas = getText();
	 //
	 if (ls_parcelas != null) super.DadoGravar();
	}
	
	@Override
	protected final void DadoSet(VeSInteger an_dado)
	{
		io_transaction_manager.TransactionGet().in_parcelas = 
      (an_dado != null) ? 
				an_dado : null;
	}
	
	@Override
	public final void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// Se o campo será coletado:
		boolean lb_coletar = isCollect();
		// Modo visível:
		if (DalbeTorClient.VISIBLE) setVisible(lb_coletar);
		else
		{
			// Outside visible mode the installment count is limited to between 2 and 99.
			ValorMinimoSet(new VeSInteger(2L));
			ValorMaximoSet(new VeSInteger(99L));
      
			/*
			 *  Neste modo o campo nunca fica visível.
			 */
			setVisible(false);
			// Coletando pela automação caso não haja valor fixo:
			if (lb_coletar && FixedValueGet() == null) DadoColetar("transacao_parcela", null);
		}
    
    // The base class runs after the limits and any collection, so it sees the collected value.
    super.PreConsistenciaFazer();
	}
	
	
  @Override
  public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
  {
		// Sem consistência própria.
  }

	@Override
	protected final VeSInteger FixedValueGet()
	{
		VeSInteger ln_value = ParametersGet().in_parcelas;
      
    return (ln_value != null) ? ln_value : null;
	}

  @Override
  public final boolean isCollect()
  {
    //
    boolean lb_collect = false;
    // Coleta somente em pagamento parcelado:
    lb_collect = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO.equals(ParametersGet().is_pagamento);
    //
    return lb_collect;

  }
}
