/*
 * Handles the number of cheques in a cheque transaction as a numeric field. PreConsistenciaFazer
 * shows the field only when isCollect says the quantity is collected and the client is VISIBLE. A
 * collected but hidden field with no preset quantity calls DadoColetar with nulls and moves focus
 * on. DadoConsistir checks the trimmed text against the range 1 to 15 without calling the base
 * check. DadoSet copies the value into the transaction's cheque record, and preparation failures
 * build a window exception and abort and close the window.
 */
package dalbetor.client.graphic.transacao.cheque;

import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorCampoBaseNumericoGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

public final class V$PagueCampoChequeQuantidade extends DalbeTorCampoBaseNumericoGenerico
{
    public V$PagueCampoChequeQuantidade(final String as_texto)
    {
        super( 20, 2, "Quantidade", as_texto );
    }

    public V$PagueCampoChequeQuantidade()
    {
        this( "" );
    }

    /**
     * Builds a new VeSInteger from the int value instead of storing the argument itself; null
     * clears the stored quantity.
     */
    protected void DadoSet(final VeSInteger an_dado) { this.io_transaction_manager.TransactionGet( ).TransacaoChequeGet( ).in_cheque_quantidade = an_dado != null ? new VeSInteger( an_dado.intValue() ) :  null; }

    @Override
    public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
    {
        try
        {
            final boolean lb_coletar = this.isCollect();

            if ( DalbeTorClient.VISIBLE )
            {
                this.setVisible(lb_coletar);
            }
            else
            {
                this.setVisible(false);
            }

            if ( lb_coletar )
            {
                if ( !this.isVisible() && this.FixedValueGet() == null )
                {
                    DadoColetar( null, null );
                    this.transferFocus();
                }
                super.PreConsistenciaFazer();
            }
        }
        catch(final Exception e)
        {
            // Any exception during preparation builds the client's window exception with the field
            // name and the message, then sends the abort-and-close command.
            this.io_transaction_manager.io_client.new V$PagueClientWindowException("Impossivel ler o campo <CHEQUE QUANTIDADE>\n\n" + e.getMessage( ), null);
            DalbeTorWindowTransacaoProcessar.ComponentSendCommandToItsWindow(this, DalbeTorWindowProcessar.COMMAND_ABORT_AND_CLOSE_WINDOW );
        }
    }

    protected VeSInteger FixedValueGet( )
    {
        // A missing cheque record in the parameters reads as no preset quantity, which allows the
        // hidden-field collection in PreConsistenciaFazer.
        return this.ParametersGet( ).TransacaoChequeGet( ) != null ? this.ParametersGet( ).TransacaoChequeGet( ).in_cheque_quantidade :  null;
    }

    public void DadoConsistir( ) throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
    {
        // The trimmed text is parsed once for each bound. "0" fails the lower check and "16" fails
        // the upper one, while "1" through "15" return with no exception.
        if (Integer.parseInt( this.getText( ).trim( ) ) < 1 )
        {
            throw new DalbeTorProcessamentoException( "Quantidade de cheques não pode ser inferior a 1." );
        }
        else if (Integer.parseInt( this.getText( ).trim( ) ) > 15 )
        {
            throw new DalbeTorProcessamentoException( "Quantidade de cheques não pode ser superior a 15." );
        }
    }

    public boolean isCollect( )
    {
        boolean ib_collect = false;
        try
        {
            ib_collect = io_transaction_manager.io_datastore.TransacaoChequeQuantidadeColetaVerificar( );
        }
        catch(final DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
        {
            // A configuration lookup failure prints the trace and returns false, leaving the field
            // hidden and unprepared.
            ex.printStackTrace( );
        }

        return ib_collect;
    }
}
