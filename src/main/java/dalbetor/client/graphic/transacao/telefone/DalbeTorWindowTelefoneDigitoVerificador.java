/*
 * A dialog asks the user to retype a phone check digit and compares it with the value passed to
 * the constructor. Enter with a match marks the dialog confirmed and closes it. A mismatch creates
 * a client window exception carrying network message 102. Escape asks a yes/no question and, on
 * yes, closes as not confirmed. Callers show it with InternalShow and then read WasConfirmed. The
 * overridden dispose routes every close through Cancel, so only Confirm sets the flag.
 */
package dalbetor.client.graphic.transacao.telefone;

import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import lib.graphic.VeSLabel;
import lib.graphic.VeSTextField;

import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.client.lib.graphic.window.VeSWindowResponse;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorProcessamentoException;

@SuppressWarnings("serial")
public final class DalbeTorWindowTelefoneDigitoVerificador extends VeSWindowResponse
  {
    private VeSTextField io_tf_telefone_digito_verificador;

    private static final int LABEL1_H = 20;
    private static final int TEXTFIELD_H = 40;

    private static final Font FONTE_LABEL = new Font(null, Font.BOLD, 15);
    private static final Font FONTE_TEXTFIELD = new Font(null, Font.BOLD, 30);

    private final DalbeTorClientTransactionManager io_transaction_manager;
    
    /**
     * Holds the constructor's as_telefone_numero as the expected answer; the comparison is exact
     * and case-sensitive.
     */
    private String is_telefone_digito_verificador;

    /**
     * False until Confirm runs; any later dispose clears it again.
     */
    private boolean ib_confirm;


    public DalbeTorWindowTelefoneDigitoVerificador(DalbeTorClientTransactionManager ao_transaction_manager, String as_telefone_numero)
      {
        super("Confirmação do digito verificador", 250, 120);

        io_transaction_manager = ao_transaction_manager;
        is_telefone_digito_verificador = as_telefone_numero;

        VeSLabel lo_lb_rotulo = new VeSLabel(5, 5, 230, 30, "Confirme o dígito verificador:");
        lo_lb_rotulo.setFont(FONTE_LABEL);
        lo_lb_rotulo.setHorizontalAlignment(0);

        // The fifth argument is the expected value's length, so a null expected value throws
        // NullPointerException here.
        io_tf_telefone_digito_verificador = 
            new VeSTextField(90, 40, 50, TEXTFIELD_H, as_telefone_numero.length(), 1,
                             0);
        io_tf_telefone_digito_verificador.setFont(FONTE_TEXTFIELD);
        io_tf_telefone_digito_verificador.setHorizontalAlignment(0);

        io_ctn.add(lo_lb_rotulo);
        io_ctn.add(io_tf_telefone_digito_verificador);

        io_tf_telefone_digito_verificador.addKeyListener(new KeyAdapter()
          {
            @Override
            public void keyPressed(KeyEvent ao_evt)
              {
                switch (ao_evt.getKeyCode())
                  {
                    case KeyEvent.VK_ENTER:
                        // Trimmed so that spaces typed around the digit do not cause a mismatch.
                        String ls_telefone_numero = io_tf_telefone_digito_verificador.getText().trim();

                        if (ls_telefone_numero.equals(is_telefone_digito_verificador))
                          {
                            // Consumed before the dialog closes, so other listeners do not see
                            // this Enter.
                            ao_evt.consume();
                            Confirm();
                          }
                        else
                          {
                            // On a mismatch the dialog stays open and the confirmation flag is not
                            // changed.
                            io_transaction_manager.io_client.new V$PagueClientWindowException(new DalbeTorProcessamentoException(
                                                                                                               io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(
                                                                                                                                                                             DalbeTorMessageOld.MessageGet(
                                                                                                                                                                                                           102),
                                                                                                                                                                             false)));
                          }
                        break;

                    case KeyEvent.VK_ESCAPE:
                        // Uses network message 14 with No as the default, so a careless Enter does
                        // not cancel.
                        if (VBIWindowMessage.Show(null, io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(
                                                                                                                            14), false),
                                                  0, VBIWindowMessage.YES_NO_OPTIONS, VBIWindowMessage.NO_OPTION) == VBIWindowMessage.YES_OPTION)
                          {
                            // Runs the overridden dispose, which goes through Cancel and leaves
                            // ib_confirm false.
                            dispose();

                            ao_evt.consume();
                          }
                        else
                          {
                            // On No, nothing closes and the user can keep typing.
                            setDefaultCloseOperation(0);
                          }
                        break;
                  }
              }
          });
      }


    public final void InternalShow()
      {
        setVisible(true);
      }


    /**
     * Calls super.dispose, because this.dispose would call Cancel again without end.
     */
    private final void Cancel()
      {
        ib_confirm = false;

        super.dispose();
      }


    /**
     * Sets the flag before closing so that WasConfirmed reports true.
     */
    private final void Confirm()
      {
        ib_confirm = true;

        super.dispose();
      }


    /**
     * Every dispose, including calls from outside, counts as a cancel.
     */
    @Override
    public final void dispose()
      {
        Cancel();
      }


    public final boolean WasConfirmed()
      {
        return ib_confirm;
      }
  }
