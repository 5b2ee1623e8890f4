/*
 * Handles the bank-code entry of a cheque transaction as a numeric field. PreConsistenciaFazer
 * asks isCollect whether the datastore wants the bank collected, and shows the field only when it
 * does and the client is VISIBLE. If the field is then hidden and the parameters hold no preset
 * bank, it calls DadoColetar with nulls and moves focus on. DadoConsistir rejects empty text with
 * code 30105 before delegating to the base check. DadoSet stores the value in the transaction's
 * cheque record, and a preparation failure shows an error box and aborts and closes the window.
 */
package dalbetor.client.graphic.transacao.cheque;

import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorCampoBaseNumericoGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

public class DalbeTorCampoChequeBanco extends DalbeTorCampoBaseNumericoGenerico
{
    public DalbeTorCampoChequeBanco(final String as_texto)
    {
        super(28, 30, "Banco", as_texto);
    }

    public DalbeTorCampoChequeBanco()
    {
        this("");
    }

    protected void DadoSet(final VeSInteger as_dado)
    {
        // An empty VeSInteger (length 0) is stored as null, the same as a null argument, so only a
        // non-empty value reaches in_cheque_banco.
        this.io_transaction_manager.TransactionGet().TransacaoChequeGet().in_cheque_banco = as_dado != null && as_dado.length() != 0 ? as_dado :  null;
    }

    public void DadoConsistir() throws DalbeTorProcessamentoException
    {
        // The text is not trimmed here, so spaces alone pass this test and are left to the base
        // check.
        if ( this.getText( ) != null && !this.getText( ).isEmpty( ) )
        {
            try
            {
                super.DadoConsistir( );
            }
            catch(final DalbeTorNoFocusChangeSign ignored){}
        }
        else
        {
            throw new DalbeTorProcessamentoException( "Campo <BANCO> não pode ser vazio.", 30105 );
        }
    }

    public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
    {
        try
        {
            final boolean lb_coletar = this.isCollect( );

            // The field is visible only when both VISIBLE and isCollect are true; VISIBLE false
            // forces it hidden.
            this.setVisible( DalbeTorClient.VISIBLE ? lb_coletar :  false );

            if ( lb_coletar )
            {
                if ( !this.isVisible( ) && this.FixedValueGet( ) == null )
                {
                    DadoColetar( null, null );
                    this.transferFocus( );
                }
                super.PreConsistenciaFazer( );
            }
        }
        catch(final Exception e)
        {
            // Exceptions from DadoColetar or the base preparation end here with an error box
            // naming the field, followed by the abort-and-close command.
            VBIWindowMessage.ErrorShow(null, "Impossivel ler o campo <BANCO>\n\n" + e.getMessage( ) );
            DalbeTorWindowTransacaoProcessar.ComponentSendCommandToItsWindow(this, DalbeTorWindowProcessar.COMMAND_ABORT_AND_CLOSE_WINDOW );
        }
    }

    /**
     * Returns the preset bank value itself rather than a text form. Null means nothing is preset,
     * which allows the hidden-field collection above.
     */
    protected VeSInteger FixedValueGet( ) { return this.ParametersGet( ).TransacaoChequeGet( ).in_cheque_banco; }

    public boolean isCollect( )
    {
        boolean lb_banco_coletar = false;
        try
        {
            lb_banco_coletar = this.io_transaction_manager.io_datastore.TransacaoChequeBancoColetaVerificar( );
        }
        catch(final DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
        {
            // On a configuration lookup failure the trace is printed and false is returned, so the
            // field is hidden and not prepared.
            ex.printStackTrace( );
        }

        return lb_banco_coletar;
    }
}
