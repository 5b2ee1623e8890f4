/*
 * Asks the user to retype a value already entered in a field and reports whether the retyped text
 * matched. The constructor builds a money field when the field is a DalbeTorCampoContaValor and a
 * dd/MM/yy date field otherwise. Pressing Enter compares the trimmed input with the expected
 * string; a match sets the result flag and closes the window. Escape and the window's close button
 * both go through ConfirmQuestion. The overridden dispose routes every other close through Cancel,
 * so the flag is true only after a successful match.
 */
package dalbetor.client.graphic.transacao.conta;

import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.WindowConstants;

import lib.graphic.VeSLabel;
import lib.graphic.field.VeSFieldMoney;

import dalbetor.client.graphic.DalbeTorComponentRetypeable;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.graphic.field.VeSFieldDate;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.client.lib.graphic.window.VeSWindowResponse;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorProcessamentoException;

public final class DalbeTorWindowContaConfirmar extends VeSWindowResponse {

    private VeSFieldMoney io_tf_valor;
    private VeSFieldDate io_tf_date;
    // VISUALIZACAO
    private static final int LABEL1_H = 20, TEXTFIELD_H = 40;
    private static final Font FONTE_LABEL = new Font(null, Font.BOLD, 15), FONTE_TEXTFIELD = new Font(null, Font.BOLD, 30);
    // fim-VISUALIZACAO
    // INTERNO
    private final DalbeTorClientTransactionManager io_transaction_manager;
    private final DalbeTorComponentRetypeable io_field;
    /**
     * Expected text, compared with String.equals, so it must match the typed text exactly,
     * including its format; a date must be given as dd/MM/yy, for example "05/03/24".
     */
    private String is_conteudo_campo;
    /**
     * Starts false and becomes true only in Confirm; Cancel resets it to false.
     */
    private boolean ib_confirm;

    public DalbeTorWindowContaConfirmar(final DalbeTorClientTransactionManager ao_transaction_manager,
            String as_conteudo_campo,
            final DalbeTorComponentRetypeable ao_field) {
        // The window title is the name of the field being confirmed.
        super(ao_field.getName(), 220, 120);
        io_transaction_manager = ao_transaction_manager;
        is_conteudo_campo = as_conteudo_campo;
        io_field = ao_field;
        // Montagem visual

        VeSLabel lo_lb_rotulo1 = new VeSLabel(13, 5, 180, 30, "Confirme o " + io_field.getName() + ":");
        lo_lb_rotulo1.setFont(FONTE_LABEL);
        lo_lb_rotulo1.setHorizontalAlignment(JLabel.CENTER);

        // Only DalbeTorCampoContaValor gets a money field; every other field type is treated as a
        // date and retyped as dd/MM/yy.
        if (io_field instanceof DalbeTorCampoContaValor) {
            io_tf_valor = new VeSFieldMoney(30, TEXTFIELD_H, 140, TEXTFIELD_H);
            io_tf_valor.setFont(FONTE_TEXTFIELD);
            io_tf_valor.setHorizontalAlignment(JLabel.CENTER);
            io_ctn.add(io_tf_valor);

            io_tf_valor.addKeyListener(new KeyAdapter() {

                @Override
                public void keyPressed(KeyEvent ao_event) {
                    switch (ao_event.getKeyCode()) {
                        case KeyEvent.VK_ENTER:
                            String ls_valor = io_tf_valor.getText().trim();
                            // A strict equality check: if the expected value is "10,00" and the
                            // user types "10,0", the match fails and the mismatch branch runs.
                            if (ls_valor.equals(is_conteudo_campo)) {
                                ao_event.consume();
                                Confirm();
                            } else {
                                // On a mismatch the event is not consumed and the dialog stays
                                // open, so the user can retype and press Enter again.
                                io_transaction_manager.io_client.new V$PagueClientWindowException(
                                        new DalbeTorProcessamentoException("Confirmação de digitação de '" + io_field.getName() + "' incorreto."));
                            }
                            break;
                        case KeyEvent.VK_ESCAPE:
                            ConfirmQuestion();
                            ao_event.consume();
                            break;
                    }
                }
            });
        } else {
            io_tf_date = new VeSFieldDate(40, TEXTFIELD_H, 130, TEXTFIELD_H, "dd/MM/yy");
            io_tf_date.setFont(FONTE_TEXTFIELD);
            io_tf_date.setHorizontalAlignment(JLabel.CENTER);
            io_ctn.add(io_tf_date);

            io_tf_date.addFocusListener(new FocusAdapter() {

                @Override
                public void focusGained(FocusEvent ao_event) {
                    // Selecting all the text on focus means the first keystroke replaces the whole
                    // date instead of inserting into it.
                    io_tf_date.selectAll();
                }
            });

            io_tf_date.addKeyListener(new KeyAdapter() {

                @Override
                public void keyPressed(KeyEvent ao_evt) {
                    switch (ao_evt.getKeyCode()) {
                        case KeyEvent.VK_ENTER:
                            String ls_date = io_tf_date.getText().trim();
                            // Uses the same exact comparison as the money branch, applied to the
                            // text of the dd/MM/yy field.
                            if (ls_date.equals(is_conteudo_campo)) {
                                ao_evt.consume();
                                Confirm();
                            } else {
                                io_transaction_manager.io_client.new V$PagueClientWindowException(
                                        new DalbeTorProcessamentoException("Confirmação de digitação de '" + io_field.getName() + "' incorreto."));
                            }
                            break;
                        case KeyEvent.VK_ESCAPE:
                            ConfirmQuestion();
                            ao_evt.consume();
                            break;
                    }

                }
            });
        }


        io_ctn.add(lo_lb_rotulo1);
        // Closing the window from its title bar asks for confirmation instead of closing at once.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                ConfirmQuestion();
            }
        });
    }

    public final boolean InternalShow() {
        setVisible(true);
        // The flag is read right after setVisible returns, so the result only reflects the user's
        // choice if showing the window blocks until it is closed.
        return ib_confirm;
    }

    private final void Cancel() {
        ib_confirm = false;
        // super.dispose is called directly because the overridden dispose calls Cancel, which
        // would loop back here.
        super.dispose();
    }

    private final void Confirm() {
        ib_confirm = true;
        // Calling super.dispose keeps the flag true; going through the overridden dispose would
        // run Cancel and reset it to false.
        super.dispose();
    }

    @Override
    public final void dispose() {
        // Any outside call to dispose counts as a cancellation and clears the flag.
        Cancel();
    }

    public final void ConfirmQuestion() {
        // Shows message 14 from the datastore as a yes/no question with No as the default choice.
        if (VBIWindowMessage.Show(null,
                io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(14), false),
                0,
                VBIWindowMessage.YES_NO_OPTIONS,
                VBIWindowMessage.NO_OPTION) == VBIWindowMessage.YES_OPTION) {
            // A Yes answer closes through the overridden dispose, so the result is a cancellation.
            dispose();
        } else {
            // A No answer stops the close button from closing the window, so the dialog stays open
            // after a refused windowClosing.
            this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        }
    }

    public final boolean WasConfirmed() {
        return ib_confirm;
    }
}
