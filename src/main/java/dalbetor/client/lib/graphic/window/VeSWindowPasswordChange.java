/*
 * Builds a form with four fields (user name, current password, new password and confirmation) and
 * shows it, then acts on how it was closed. Pressing Enter in any of the first three fields moves
 * focus to the next component, but only once the field holds text. Enter in the confirmation
 * field, or the "Alterar" button, clears the ib_cancel flag and disposes the window. After
 * setVisible returns, the constructor reads that flag. It then either throws a cancel exception or
 * passes the four values to the abstract LoginAuthenticate, which subclasses implement. The nested
 * exception class carries numeric codes for cancel, wrong credentials and a failed change.
 */
package dalbetor.client.lib.graphic.window;

import image.VBIImage;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import lib.type.VeSException;

public abstract class VeSWindowPasswordChange extends VeSWindowResponse {
    
    private final JTextField io_user;
    /**
     * The password fields hold char arrays, which become Strings only when they are handed to
     * LoginAuthenticate.
     */
    private final JPasswordField io_password, io_password_new, io_password_confirm_new;
    
    /**
     * The flag starts true, so Cancelar, closing the window or any other dispose counts as a
     * cancel. Only the two confirming actions set it to false.
     */
    private boolean ib_cancel = true;
    
    /**
     * Shows the dialog modally and, once confirmed, hands the entered values to {@link #LoginAuthenticate}.
     * 
     * @param as_title window title, or null for the default title
     * @throws VeSWindowPasswordChangeException if the change is cancelled or the authentication fails
     */
    public VeSWindowPasswordChange(final String as_title) throws VeSWindowPasswordChangeException {
        
        // A null title falls back to "Change Password", and 320x140 is the starting size before
        // pack() recomputes it.
        super((as_title == null ? "Change Password" : as_title), 320, 140, new JPanel(new GridBagLayout()));
        
        io_user = new JTextField() {{
            // The Enter binding uses WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it fires while this
            // field has focus.
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "action");
            getActionMap().put("action", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ao_event) {
                    // The text is trimmed before the check, so a blank or whitespace-only user
                    // name keeps focus here.
                    if(!getText().trim().isEmpty())
                        transferFocus();
                }
            });
            setPreferredSize(ClientGui.dimensionComponentTextDefault);
        }};
        
        io_password = new JPasswordField() {{
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "action");
            getActionMap().put("action", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ao_event) {
                    // No trim is applied here, unlike the user field, so a password made only of
                    // spaces still moves focus on.
                    if(getPassword().length > 0)
                        transferFocus();
                }
            });
            setPreferredSize(ClientGui.dimensionComponentTextDefault);
        }};
        
        io_password_new = new JPasswordField() {{
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "action");
            getActionMap().put("action", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ao_event) {
                    if(getPassword().length > 0)
                        transferFocus();
                }
            });
            setPreferredSize(ClientGui.dimensionComponentTextDefault);
        }};
        
        io_password_confirm_new = new JPasswordField() {{
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "action");
            getActionMap().put("action", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ao_event) {
                    // Only this field's length is checked before confirming. LoginAuthenticate
                    // receives whatever the other fields hold, empty ones included.
                    if(getPassword().length > 0) {
                        ib_cancel = false;
                        dispose();
                    }
                }
            });
            setPreferredSize(ClientGui.dimensionComponentTextDefault);
        }};
        
        // The icon sits in column 0 and spans rows 0 and 1 through a gridheight of 2.
        io_ctn.add(new JLabel(VBIImage.dialog_security_48x48), new GridBagConstraints(0, 0, 1, 2, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
        io_ctn.add(new JLabel("Usuario : " ) {{
            setFont(ClientGui.fontWindowChangePasswordDefault);
        }}, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        
        // A weightx of 100 in column 2 gives the fields all spare width, so the labels in column 1
        // keep their preferred size. This field fills BOTH ways while the password fields fill
        // only horizontally.
        io_ctn.add(io_user, new GridBagConstraints(2, 0, 1, 1, 100, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 10), 0, 0));
        
        io_ctn.add(new JLabel("Senha : ") {{
            setFont(ClientGui.fontWindowChangePasswordDefault);
        }}, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        
        io_ctn.add(io_password, new GridBagConstraints(2, 1, 1, 1, 100, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 10), 0, 0));
        
        io_ctn.add(new JLabel("Nova Senha : ") {{
            setFont(ClientGui.fontWindowChangePasswordDefault);
        }}, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        
        io_ctn.add(io_password_new, new GridBagConstraints(2, 2, 1, 1, 100, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 10), 0, 0));
        
        io_ctn.add(new JLabel("Confirmar Nova Senha : ") {{
            setFont(ClientGui.fontWindowChangePasswordDefault);
        }}, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        
        io_ctn.add(io_password_confirm_new, new GridBagConstraints(2, 3, 1, 1, 100, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 10), 0, 0));
        
        // The button row sits at gridy 4 and spans all three columns, centered below the fields.
        io_ctn.add(new JPanel(new BorderLayout()) {{
            add(new JPanel() {{
                add(new JButton(new AbstractAction("Alterar") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        
                        // The button confirms without checking any field's content.
                        ib_cancel = false;
                        dispose();
                        
                    }
                }) {{
                    getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "action");
                    // Binding Enter to the button's own action makes Enter on a focused button act
                    // the same as a click.
                    getActionMap().put("action", getAction());
                    setPreferredSize(ClientGui.buttonDimensionDefault);
                }});
                add(new JButton(new AbstractAction("Cancelar") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        
                        // ib_cancel stays true, so this path ends in the CODE_CANCEL_CHANGE
                        // exception.
                        dispose();
                        
                    }
                }) {{
                    getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "action");
                    getActionMap().put("action", getAction());
                    setPreferredSize(ClientGui.buttonDimensionDefault);
                }});
            }}, BorderLayout.CENTER);
        }}, new GridBagConstraints(0, 4, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
        
        // pack() sizes the window from the components' preferred sizes, and that size passes
        // through the setBounds clamp below. The window is then centered and made visible.
        pack();
        
        ToCenter();
        
        setVisible(true);
        
        // With the documented modal dialog, this line runs after the window closes. An exception
        // thrown by LoginAuthenticate propagates out of the constructor unchanged.
        if(ib_cancel)
            throw new VeSWindowPasswordChangeException("Falha na alteração da senha: alteração cancelada.", VeSWindowPasswordChangeException.CODE_CANCEL_CHANGE);
        else
            LoginAuthenticate(io_user.getText(), new String(io_password.getPassword()), new String(io_password_new.getPassword()), new String(io_password_confirm_new.getPassword()));
        
    }
    
    @Override
    public final void setBounds(int an_x, int an_y, int an_width, int an_height) {
        // The minimum size is 300x120. For example, a request for 250x100 becomes 300x120, while
        // 320x140 passes unchanged. Because the method is final, subclasses cannot lower this
        // floor.
        super.setBounds(an_x, an_y, (an_width < 300 ? 300 : an_width), (an_height < 120 ? 120 : an_height));
    }
    
    /**
     * 
     * @param user
     * @param password
     * @param newPassword
     * @param confirmNewPassword
     * @throws VeSWindowPasswordChangeException
     */
    abstract protected void LoginAuthenticate(String user, String password, String newPassword, String confirmNewPassword) throws VeSWindowPasswordChangeException;
    
    public static final class VeSWindowPasswordChangeException extends VeSException {
        
        /**
         * CODE_CANCEL_CHANGE is the only code raised in this class. The other codes are there for
         * LoginAuthenticate implementations to use.
         */
        public static final int CODE_CANCEL_CHANGE = 1,
                                CODE_USER_OR_PASSWORD_ERROR = 2,
                                CODE_CHANGE_FAILED = 3;
        
        public VeSWindowPasswordChangeException(String as_message, Throwable ao_th_cause, int an_code) {
            super(as_message, ao_th_cause, an_code);
        }
        
        public VeSWindowPasswordChangeException(String as_message, VeSWindowPasswordChangeException ao_ex_authenticate) {
            super(as_message, ao_ex_authenticate);
        }
        
        public VeSWindowPasswordChangeException(String as_message, int an_code) {
            super(as_message, an_code);
        }
        
        /**
         * This constructor delegates with a null message, leaving only the cause and the code.
         */
        public VeSWindowPasswordChangeException(Throwable ao_th_cause, int an_code) {
            this(null, ao_th_cause, an_code);
        }
    }
    
}
