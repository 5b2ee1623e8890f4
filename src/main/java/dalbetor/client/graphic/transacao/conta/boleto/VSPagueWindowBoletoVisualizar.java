/*
 * Displays boleto HTML for the user to close, save or print. The constructor stores the content
 * and calls WindowCreate. WindowCreate writes the HTML to VSPagueBoleto.html, loads that file into
 * a read-only editor pane, adds the Fechar, Salvar and Imprimir buttons, and shows the window. Any
 * exception while building the window is reported in an error message. Printing runs on its own
 * thread with the print button disabled until it finishes.
 */
package dalbetor.client.graphic.transacao.conta.boleto;

import image.VBIImage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import lib.file.VBIFile;
import lib.file.VBIFileDialog;
import lib.graphic.VeSButton;
import lib.graphic.VeSPrint;

import dalbetor.client.lib.graphic.window.ClientGui;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.client.lib.graphic.window.VeSWindowResponse;

public class VSPagueWindowBoletoVisualizar extends VeSWindowResponse {
    private VeSButton io_btn_print;
    private JEditorPane io_epn_remessa;
    /**
     * The same string is rendered by the editor pane, written out by Salvar and passed to
     * VeSPrint.
     */
    private String is_to_print; // deve vir em html!
    /**
     * Controls the visibility of both the Salvar and Imprimir buttons, and also whether Imprimir
     * is enabled.
     */
    private boolean ib_printer_enabled;
    private JScrollPane io_scp_remessa;

    public VSPagueWindowBoletoVisualizar(final String as_to_print) {
        this(as_to_print, true);
    }

    public VSPagueWindowBoletoVisualizar(final String as_to_print,
            final boolean ab_printer_enabled) {
        this(as_to_print, ab_printer_enabled, false);
    }

    public VSPagueWindowBoletoVisualizar(final String as_to_print,
            final boolean ab_printer_enabled,
            final boolean ab_save_enabled) {
        super("Visualização de Boletos",
                450, 530,
                null);
        is_to_print = as_to_print;
        ib_printer_enabled = ab_printer_enabled;
        WindowCreate();
    }

    private void WindowCreate() {
        try {
            io_ctn.setLayout(new BorderLayout());

            io_epn_remessa = new JEditorPane();
            // The content goes through a file because setPage loads from a URL; the fixed name
            // means each viewer writes to the same file.
            VBIFile.StringToFile("VSPagueBoleto.html", is_to_print, false);
            // The page is read back from the user.dir directory, which is where java.io resolves a
            // relative file name.
            io_epn_remessa.setPage(new java.io.File(System.getProperty("user.dir"), "VSPagueBoleto.html").toURI().toURL());
            io_epn_remessa.getLayout();
            io_epn_remessa.setEditable(false);
            io_scp_remessa = new JScrollPane(io_epn_remessa);
            io_ctn.add(io_scp_remessa, BorderLayout.CENTER);

            JPanel lo_pnl_buttons = new JPanel();
            io_ctn.add(lo_pnl_buttons, BorderLayout.SOUTH);

            // botao fechar-------------------------------------------------------------
            final VeSButton lo_btn_close = new VeSButton(new AbstractAction("Fechar") {
                public void actionPerformed(ActionEvent ao_event) {
                    dispose();
                }
            }) {
                {
                    // With WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, Enter fires this button only while
                    // it holds focus. All three buttons use the same binding, so Enter activates
                    // whichever button is focused.
                    getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "action");
                    getActionMap().put("action", getAction());
                    setIcon(VBIImage.cancelar_22x22);
                    setPreferredSize(ClientGui.buttonDimensionDefault);
                    setFont(ClientGui.fontButtonDefault);
                    lo_pnl_buttons.add(this);
                }
            };
            addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    // Giving Fechar the focus when the window opens makes Enter close the viewer
                    // by default.
                    lo_btn_close.requestFocusInWindow();
                }
            });
            // botao salvar-------------------------------------------------------------
            new VeSButton(new AbstractAction("Salvar") {
                public void actionPerformed(ActionEvent ao_event) {
                    try {
                        String ls_file = VBIFileDialog.FileToSave();
                        // A cancelled dialog or a blank name saves nothing and keeps the window
                        // open; only a successful write closes it.
                        if (ls_file != null && ls_file.trim().length() > 0) {
                            VBIFile.StringToFile(ls_file, is_to_print, false);
                            dispose();
                        }
                    } catch (Exception ex) {
                        // The exception message is appended straight after the period, with no
                        // space between them.
                        VBIWindowMessage.ErrorShow(null, "Problemas ao gravar arquivo." + ex.getMessage());
                    }
                }
            }) {
                {
                    getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "action");
                    getActionMap().put("action", this.getAction());
                    setVisible(ib_printer_enabled);
                    setIcon(VBIImage.salvar_22x22);
                    setPreferredSize(ClientGui.buttonDimensionDefault);
                    setFont(ClientGui.fontButtonDefault);
                    lo_pnl_buttons.add(this);
                }
            };
            // botao imprimir------------------------------------------------------------
            io_btn_print = new VeSButton(new AbstractAction("Imprimir") {
                public void actionPerformed(ActionEvent ao_event) {
                    Print();
                }
            }) {
                {
                    getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "action");
                    getActionMap().put("action", getAction());
                    setEnabled(ib_printer_enabled);
                    setVisible(ib_printer_enabled);
                    setIcon(VBIImage.imprimir_22x22);
                    setPreferredSize(ClientGui.buttonDimensionDefault);
                    setFont(ClientGui.fontButtonDefault);
                    lo_pnl_buttons.add(this);
                }
            };
            // Coisa final---------------------------------------------------------------
            setVisible(true);
        } catch (Exception ex) {
            // A failed load is reported to the user with an error message.
            VBIWindowMessage.ErrorShow(null, "Falha na visualização do boleto. " + ex.getMessage());
        }
    }

    private final void Print() {
        // Printing runs off the caller's thread so the window does not wait for VeSPrint to
        // finish.
        new Thread("VBIWindowPrintTextShow.Print") {
            @Override
            public void run() {
                io_btn_print.setEnabled(false);
                try {
                    new VeSPrint(is_to_print);
                } finally {
                    // Re-enabling the button in finally restores it even when printing throws.
                    io_btn_print.setEnabled(true);
                }
            }
        }.start();
    } // Print
}
