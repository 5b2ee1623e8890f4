/*
 * Handles the account number of a cheque transaction. PreConsistenciaFazer shows the field only
 * when isCollect reports it collected and the client is VISIBLE. For a collected but hidden field
 * with no preset account, it calls DadoColetar with nulls and moves focus on. DadoConsistir
 * removes punctuation and rejects input with no letters, digits or spaces left, then defers to the
 * base check. DadoSet strips dots and dashes before converting to VeSInteger, but a preset account
 * in the parameters always takes priority over the typed text.
 */
package dalbetor.client.graphic.transacao.cheque;

import lib.type.VeSInteger;
import lib.type.VeSString;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

public class DalbeTorCampoChequeConta extends DalbeTorCampoBaseTextoGenerico
{
    public DalbeTorCampoChequeConta()
    {
        super( 117, 5, "Conta " );
    }

    protected void DadoSet(final String as_dado)
    {
        // The parameters' preset account wins whenever it is non-null. Otherwise the text, e.g.
        // "12.345-6", has its dots and dashes removed to give "123456" before becoming a
        // VeSInteger. Null or empty text stores null.
        this.io_transaction_manager.TransactionGet().TransacaoChequeGet().in_cheque_conta = 
                this.ParametersGet( ).TransacaoChequeGet( ).in_cheque_conta != null ? this.ParametersGet( ).TransacaoChequeGet( ).in_cheque_conta :  
                        (as_dado != null && as_dado.length() != 0 ? 
                                new VeSInteger(VeSString.Replace(VeSString.Replace(as_dado, ".", ""), "-", "")) :  null);
    }

    public void DadoConsistir( ) throws DalbeTorProcessamentoException
    {
        // Every character other than ASCII letters, digits and spaces is dropped. So "..-/"
        // becomes empty and fails, while "12.3" becomes "123" and goes on to the base check.
        final String ls_campo = this.getTextTrim( ).replaceAll( "[^0-9A-Za-z ]", "" );
        
        // Text that ends up empty raises an exception without a code. When the check passes, the
        // base check's DalbeTorNoFocusChangeSign is swallowed.
        if ( ls_campo.trim( ) != null && !ls_campo.trim( ).isEmpty( ) )
        {
            try
            {
                super.DadoConsistir( );
            }
            catch(final DalbeTorNoFocusChangeSign ignored){}
            
        }
        else
        {
            throw new DalbeTorProcessamentoException( "Campo <CONTA> não pode ser vazio." );
        }
    }

    @Override
    public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
    {
        try
        {
            final boolean lb_coletar = this.isCollect();

            if (DalbeTorClient.VISIBLE)
            {
                this.setVisible(lb_coletar);
            }
            else
            {
                this.setVisible(false);
            }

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
            // Any failure during preparation shows an error naming the field and sends the
            // abort-and-close command to the owning window.
            VBIWindowMessage.ErrorShow(null, "Impossivel ler o campo <CONTA>\n\n" + e.getMessage( ) );
            DalbeTorWindowTransacaoProcessar.ComponentSendCommandToItsWindow(this, DalbeTorWindowProcessar.COMMAND_ABORT_AND_CLOSE_WINDOW );
        }
    }

    /**
     * The preset account is turned into text with toString; null means nothing is preset.
     */
    protected String FixedValueGet( ) { return this.ParametersGet( ).TransacaoChequeGet( ).in_cheque_conta != null ? this.ParametersGet( ).TransacaoChequeGet( ).in_cheque_conta.toString( ) :  null; }

    public boolean isCollect( )
    {
        boolean lb_conta_coletar = false;
        try
        {
            lb_conta_coletar = this.io_transaction_manager.io_datastore.TransacaoChequeContaColetaVerificar( );
        }
        catch(final DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException e)
        {
            // A configuration lookup failure prints the trace and leaves the field uncollected, so
            // it is hidden and its preparation is skipped.
            e.printStackTrace( );
        }

        return lb_conta_coletar;
    }
}
