/*
 * Asks the user to type the last four digits of a card and checks them against the full card
 * number held by the window. A document filter keeps the field to at most four digits. A key
 * listener handles Enter and Escape: a match on Enter confirms, a mismatch clears the field and
 * raises an error window, and Escape asks whether to quit. Confirm, Cancel and the overridden
 * dispose all set the shared ib_confirm flag before the window closes, so a caller shows the
 * window with InternalShow and then reads WasConfirmed.
 */
package dalbetor.client.graphic.transacao.cartao;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

import lib.graphic.VeSLabel;
import lib.graphic.VeSTextField;

import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.graphic.window.ClientGui;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.client.lib.graphic.window.VeSWindowResponse;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Janela para verificar os 4 últimos dígitos do cartão.
 */
public final class DalbeTorWindowCartao4UltimosNumeros extends VeSWindowResponse
{

    // Componentes
    private VeSTextField io_tf_4digitos;

    // Configuração visual
    private static final Font FONTE_LABEL = new Font(null, Font.BOLD, 16);
    private static final Font FONTE_TEXTFIELD = new Font(null, Font.BOLD, 28);
    
    // Margens reutilizáveis
    private static final Insets MARGEM_PADRAO = new Insets(10, 10, 10, 10);
    private static final Insets MARGEM_TEXTFIELD = new Insets(20, 10, 20, 10);

    // Dependências
    private final DalbeTorClientTransactionManager io_transaction_manager;
    /**
     * Full card number; on Enter only its last four characters are compared with the typed text.
     */
    private final String is_cartao_numero;

    // Estado
    private boolean ib_confirm;
    
    /**
     * Construtor da janela de verificação dos 4 últimos dígitos.
     * @param ao_transaction_manager Gerenciador de transações
     * @param as_cartao_numero Número do cartão a verificar
     */
    public DalbeTorWindowCartao4UltimosNumeros(DalbeTorClientTransactionManager ao_transaction_manager,
            String as_cartao_numero)
    {
        // The width and height passed here are replaced when pack() runs at the end of the
        // constructor, so the final size comes from the layout's preferred size, held to at least
        // the 400x300 minimum.
        super(
            "Verificação 4 últimos dígitos",
            ClientGui.dimensionWindow4UltimoDefault.width,
            ClientGui.dimensionWindow4UltimoDefault.height
        );

        io_transaction_manager = ao_transaction_manager;
        is_cartao_numero = as_cartao_numero;

        // io_ctn is the content container inherited from the superclass; with BorderLayout the
        // panel added at CENTER fills it.
        io_ctn.setLayout(new BorderLayout());
        
        // Painel principal com padding
        JPanel lo_panel_principal = new JPanel(new GridBagLayout());
        lo_panel_principal.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        
        // One constraints object is reused for both components, so the label's gridx 0, weightx
        // 1.0 and CENTER anchor also apply to the text field; only gridy, fill and insets are
        // changed for the field.
        GridBagConstraints lo_gbc = new GridBagConstraints();
        
        // Label principal
        VeSLabel lo_lb_rotulo = new VeSLabel("Digite os 4 últimos dígitos do número do cartão!");
        lo_lb_rotulo.setFont(ClientGui.fontComponentLabelDefault);
        lo_lb_rotulo.setHorizontalAlignment(SwingConstants.CENTER);
        
        lo_gbc.gridx = 0;
        lo_gbc.gridy = 0;
        lo_gbc.weightx = 1.0;
        lo_gbc.fill = GridBagConstraints.HORIZONTAL;
        lo_gbc.insets = MARGEM_PADRAO;
        lo_gbc.anchor = GridBagConstraints.CENTER;
        lo_panel_principal.add(lo_lb_rotulo, lo_gbc);

        // TextField com validação
        io_tf_4digitos = new VeSTextField();
        io_tf_4digitos.setFont(ClientGui.fontComponentWindow4UltimoTextDefault);
        io_tf_4digitos.setHorizontalAlignment(SwingConstants.CENTER);        
        io_tf_4digitos.setPreferredSize(new Dimension(130, 70));
        io_tf_4digitos.setMinimumSize(new Dimension(100, 40));

        
        // Row 1 is left empty, and GridBagLayout gives empty rows no height, so this only places
        // the field under the label; fill NONE keeps the field at its preferred 130x70 instead of
        // stretching across like the label.
        lo_gbc.gridy = 2;
        lo_gbc.fill = GridBagConstraints.NONE;
        lo_gbc.insets = MARGEM_TEXTFIELD;
        lo_panel_principal.add(io_tf_4digitos, lo_gbc);
        
        // Adicionar validação ao campo (apenas números, máximo 4 dígitos)
        ((javax.swing.text.AbstractDocument) io_tf_4digitos.getDocument())
            .setDocumentFilter(new javax.swing.text.DocumentFilter() {
                // The whole inserted string is accepted only if it is all digits and the resulting
                // length is at most 4; otherwise it is dropped silently rather than cut down, e.g.
                // pasting "345" into "12" gives 2+3=5 and nothing is inserted.
                @Override
                public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) 
                        throws BadLocationException {
                    if (string != null && string.matches("\\d*") && 
                        fb.getDocument().getLength() + string.length() <= 4) {
                        super.insertString(fb, offset, string, attr);
                    }
                }
                
                // length is the span being overwritten, so with "1234" and two characters
                // selected, typing "56" gives 4-2+2=4 and is accepted; empty text matches \d*, so
                // clearing through replace is allowed, and plain deletions go through remove,
                // which is not filtered.
                @Override
                public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) 
                        throws BadLocationException {
                    if (text != null && text.matches("\\d*") && 
                        fb.getDocument().getLength() - length + text.length() <= 4) {
                        super.replace(fb, offset, length, text, attrs);
                    }
                }
            });

        io_ctn.add(lo_panel_principal, BorderLayout.CENTER);

        // Listener de teclado
        io_tf_4digitos.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent ao_event) {
                // Only Enter and Escape are handled; other keys fall through to normal typing
                // under the document filter.
                switch (ao_event.getKeyCode()) {
                    case KeyEvent.VK_ENTER:
                        String ls_4digitos = io_tf_4digitos.getText().trim();
                        
                        // Input shorter than four characters after trimming is ignored: the window
                        // stays open and no message appears.
                        if (ls_4digitos.length() == 4) {
                            // Compara com os 4 últimos dígitos do número do cartão
                            if (ls_4digitos.equals(is_cartao_numero.substring(
                                    is_cartao_numero.length() - 4))) {
                                // Consuming marks the Enter as handled before Confirm closes the
                                // window with ib_confirm set to true.
                                ao_event.consume();
                                Confirm();
                            } else {
                                // On a mismatch the field is cleared and the window stays open for
                                // a new try; setText("") passes the filter because empty text is
                                // allowed. The error window is built from message 30 resolved
                                // through the datastore.
                                io_tf_4digitos.setText("");
                                io_transaction_manager.io_client.new V$PagueClientWindowException(
                                    new DalbeTorProcessamentoException(
                                        io_transaction_manager.io_datastore
                                            .RedeMensagemEspecificaGet(
                                                DalbeTorMessageOld.MessageGet(30), false
                                            )
                                    )
                                );
                            }
                        }
                        break;
                        
                    case KeyEvent.VK_ESCAPE:
                        // The yes/no dialog defaults to NO, so only an explicit YES closes the
                        // window.
                        if (VBIWindowMessage.Show(
                                null,
                                io_transaction_manager.io_datastore
                                        .RedeMensagemEspecificaGet(
                                                DalbeTorMessageOld.MessageGet(14), false
                                        ),
                                0,
                                VBIWindowMessage.YES_NO_OPTIONS,
                                VBIWindowMessage.NO_OPTION) == VBIWindowMessage.YES_OPTION) {
                            // This calls the overridden dispose, which runs Cancel, so
                            // WasConfirmed then returns false.
                            dispose();
                            ao_event.consume();
                        } else {
                            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                        }
                        break;
                }
            }
        });

        // Listener de fechamento da janela
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing from the title bar goes through Cancel, so it counts as not confirmed.
                Cancel();
            }
        });

        // Configuração da janela
        setMinimumSize(new Dimension(400, 300));
        pack();
        ToCenter();
    }

    /**
     * Mostra a janela.
     */
    public final void InternalShow() {
        // Callers read WasConfirmed once the window has closed.
        super.setVisible(true);
    }

    /**
     * Cancela a operação.
     */
    private final void Cancel() {
        ib_confirm = false;
        super.dispose();
    }

    /**
     * Confirma a operação.
     */
    private final void Confirm() {
        // Confirm calls super.dispose directly because this class's dispose runs Cancel, which
        // would reset ib_confirm to false.
        ib_confirm = true;
        super.dispose();
    }

    /**
     * Fecha a janela e cancela a verificação.
     */
    @Override
    public final void dispose() {
        // Any outside call to dispose is treated as a cancellation.
        Cancel();
    }

    /**
     * Verifica se a operação foi confirmada.
     * @return true se confirmada
     */
    public final boolean WasConfirmed() {
        return this.ib_confirm;
    }
}
