/*
 * Drives the bank-branch (agência) entry of a cheque transaction. PreConsistenciaFazer asks the
 * datastore, through isCollect, whether the branch is collected, and shows the field only in that
 * case. DadoConsistir rejects blank text, and DadoSet writes the value into the transaction's
 * cheque record as a VeSInteger. FixedValueGet reads a preset branch from the parameters. When the
 * field is collected but hidden and no preset exists, DadoColetar runs with null arguments and
 * focus moves on. Any failure during preparation aborts and closes the owning window.
 */
package dalbetor.client.graphic.transacao.cheque;

import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

public class DalbeTorCampoChequeAgencia extends DalbeTorCampoBaseTextoGenerico
{
    public DalbeTorCampoChequeAgencia()
    {
        super(37, 1, 4, TIPO_NUMERICO, ALINHAMENTO_ESQUERDA, "Agência");
    }

    /**
     * A null argument clears the stored branch; any other text is handed to the VeSInteger
     * constructor.
     */
    protected void DadoSet(final String as_agencia) { this.io_transaction_manager.TransactionGet( ).TransacaoChequeGet( ).in_cheque_agencia = as_agencia != null ? new VeSInteger( as_agencia ) :  null; }

    public void DadoConsistir() throws DalbeTorProcessamentoException
    {
        // Blank or whitespace-only text fails here with an exception that carries no code. Other
        // text goes on to the base check, whose DalbeTorNoFocusChangeSign is swallowed rather than
        // passed to the caller.
        if ( this.getText( ) != null && !this.getText( ).trim( ).isEmpty( ) )
        {
            try
            {
                super.DadoConsistir( );
            }
            catch(final DalbeTorNoFocusChangeSign ignored){}
        }
        else
        {
            throw new DalbeTorProcessamentoException( "Campo <AGENCIA> não pode ser vazio." );
        }
    }

    @Override
    public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
    {
        try
        {
            final boolean lb_coletar = this.isCollect( );

            // When the client runs with VISIBLE off, the field stays hidden even if it is
            // collected, which sends it down the hidden branch below.
            if ( DalbeTorClient.VISIBLE )
            {
                this.setVisible( lb_coletar );
            }
            else
            {
                this.setVisible( false );
            }

            if ( lb_coletar )
            {
                // Collected, hidden and without a preset: DadoColetar runs with null arguments,
                // and focus moves past this field to the next component.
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
            // Any exception, including one from the base preparation, builds the client's window
            // exception with the field name and the message. It then sends the abort-and-close
            // command to this field's window.
            io_transaction_manager.io_client.new V$PagueClientWindowException("Impossivel ler o campo <AGENCIA>\n\n" + e.getMessage( ), null );
            DalbeTorWindowTransacaoProcessar.ComponentSendCommandToItsWindow(this, DalbeTorWindowProcessar.COMMAND_ABORT_AND_CLOSE_WINDOW );
        }
    }

    protected String FixedValueGet() { return this.ParametersGet( ).TransacaoChequeGet( ).in_cheque_agencia != null ? this.ParametersGet( ).TransacaoChequeGet( ).in_cheque_agencia + "" : null; }

    public boolean isCollect()
    {
        boolean lb_agencia_coletar = false;
        try
        {
            lb_agencia_coletar = io_transaction_manager.io_datastore.TransacaoChequeAgenciaColetaVerificar();
        }
        catch(final DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException e)
        {
            // A configuration lookup failure prints the trace and leaves the result false, so
            // PreConsistenciaFazer hides the field and skips its preparation.
            e.printStackTrace();
        }
        return lb_agencia_coletar;
    }
}
