/*
 * A dialog asks the user to retype a DDD and checks it against the one passed to the constructor.
 * Pressing Enter with a match marks the dialog confirmed and closes it. A mismatch creates a
 * client window exception carrying network message 100. Escape asks a yes/no question, and on yes
 * the dialog closes as not confirmed. Callers open it with InternalShow and then read
 * WasConfirmed. Every dispose call is routed through Cancel, so only Confirm can leave the flag
 * true.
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
public final class DalbeTorWindowTelefoneDDD extends VeSWindowResponse
  {
    private VeSTextField io_tf_ddd;

    private static final int LABEL1_H = 20;
    private static final int TEXTFIELD_H = 40;

    /**
     * Shared by every instance; a null family name lets AWT pick its default font, here bold at
     * size 15 and 30.
     */
    private static final Font FONTE_LABEL = new Font(null, Font.BOLD, 15);
    private static final Font FONTE_TEXTFIELD = new Font(null, Font.BOLD, 30);

    private final DalbeTorClientTransactionManager io_transaction_manager;
    
    /**
     * The expected DDD; the typed text is compared to it exactly and case-sensitively, so a null
     * here never matches.
     */
    private String is_ddd;

    /**
     * Starts false and becomes true only in Confirm.
     */
    private boolean ib_confirm;


    public DalbeTorWindowTelefoneDDD(DalbeTorClientTransactionManager ao_transaction_manager, String as_ddd)
      {
        super("Confirmação do DDD", 160, 120);

        io_transaction_manager = ao_transaction_manager;
        is_ddd = as_ddd;

        VeSLabel lo_lb_rotulo1 = new VeSLabel(10, 5, 130, 30, "Confirme o DDD:");
        lo_lb_rotulo1.setFont(FONTE_LABEL);
        lo_lb_rotulo1.setHorizontalAlignment(0);

        io_tf_ddd = new VeSTextField(30, 40, 80, TEXTFIELD_H, 4, 1, 0);
        io_tf_ddd.setFont(FONTE_TEXTFIELD);
        io_tf_ddd.setHorizontalAlignment(0);

        io_ctn.add(lo_lb_rotulo1);
        io_ctn.add(io_tf_ddd);

        io_tf_ddd.addKeyListener(new KeyAdapter()
          {
            @Override
            public void keyPressed(KeyEvent ao_evt)
              {
                switch (ao_evt.getKeyCode())
                  {
                    case KeyEvent.VK_ENTER:
                        // Trimming lets input like " 11 " match an expected "11". Inner spaces
                        // still cause a mismatch.
                        String ls_ddd = io_tf_ddd.getText().trim();

                        if (ls_ddd.equals(is_ddd))
                          {
                            // Consumed before closing, so no later listener acts on this Enter.
                            ao_evt.consume();
                            Confirm();
                          }
                        else
                          {
                            // On a mismatch the dialog is not closed here and ib_confirm is not
                            // changed.
                            io_transaction_manager.io_client.new V$PagueClientWindowException(new DalbeTorProcessamentoException(
                                                                                                               io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(
                                                                                                                                                                             DalbeTorMessageOld.MessageGet(
                                                                                                                                                                                                           100),
                                                                                                                                                                             false)));
                          }
                        break;

                    case KeyEvent.VK_ESCAPE:
                        // The question uses network message 14 and defaults to No.
                        if (VBIWindowMessage.Show(null, io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(
                                                                                                                            14), false),
                                                  0, VBIWindowMessage.YES_NO_OPTIONS, VBIWindowMessage.NO_OPTION) == VBIWindowMessage.YES_OPTION)
                          {
                            // This goes through the overridden dispose, so the flag ends up false.
                            dispose();

                            ao_evt.consume();
                          }
                        else
                          {
                            // On No the dialog stays open.
                            setDefaultCloseOperation(0);
                          }
                        break;
                  }
              }
          });
      }


    /**
     * The result is read afterwards through WasConfirmed.
     */
    public final void InternalShow()
      {
        setVisible(true);
      }


    /**
     * Calls super.dispose directly, because this class's dispose calls Cancel and would recurse.
     */
    private final void Cancel()
      {
        ib_confirm = false;

        super.dispose();
      }


    private final void Confirm()
      {
        ib_confirm = true;

        super.dispose();
      }


    /**
     * Any close from outside takes this path, including one made after a confirmation. In that
     * case the flag is reset to false.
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
