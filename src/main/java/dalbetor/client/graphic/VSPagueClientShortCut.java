/*
 * Builds the grid of shortcut buttons for twelve client operations, inside a scroll pane, and
 * binds F1 to F12 to them. The pane exists only in graphic mode; otherwise every public method
 * does nothing, returns an empty list or returns null. The panel first shows only an image label;
 * EnableSet then adds the buttons, and when enabling it also removes the label and installs the
 * key bindings. A key press is turned into an action name, which ButtonAction resolves by
 * reflection to the button field of the same name and clicks it, so a key always presses whichever
 * button instance the field currently holds.
 */
package dalbetor.client.graphic;

import image.VBIImage;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;

import lib.VBIMain;
import lib.graphic.VeSButton;
import lib.graphic.VeSLabel;
import lib.graphic.VeSPanel;

public final class VSPagueClientShortCut implements IClientShortCut
{
    /**
     * Supplies the toolbar and the action listeners that the buttons trigger.
     */
    private DalbeTorClient io_client;

    private JInternalScrollPane scroolPane;
    public VSPagueClientShortCut(DalbeTorClient ao_client)
    {
        // Must be assigned before the scroll pane is built, because its constructor immediately
        // reads io_client.
        io_client = ao_client;

        // Outside graphic mode scroolPane stays null, which every method below checks.
        if( VBIMain.Graphic() )
        {
            scroolPane = new JInternalScrollPane();
        }
    }

    @Override
    public void CreateComponents()
    {
        if( scroolPane != null )
        {
            scroolPane.CreateComponents();
        }
    }

    @Override
    public void EnableSet( boolean ab_enable )
    {
        if( scroolPane != null )
        {
            scroolPane.EnableSet( ab_enable );
        }
    }

    @Override
    public ArrayList<VeSButton> ShortCutButtonsGet()
    {
        if( scroolPane != null )
        {
            return scroolPane.ShortCutButtonsGet();
        }
        // A fresh empty list each time, so callers get something to iterate even without a graphic
        // interface.
        return new ArrayList<VeSButton>();
    }

    public JScrollPane getComponent()
    {
        // Null when not in graphic mode.
        return scroolPane;
    }

    private class JInternalScrollPane extends JScrollPane
    {
        /**
         * Field names double as action keys, so renaming a field breaks its shortcut key unless
         * the matching string in ButtonAction and KeyExec is renamed too.
         */
        private VeSButton io_btn_digital_pagar, nn_btn_cartao_vender, nn_btn_cartao_sacar, nn_btn_preautorizacao_solicitar, nn_btn_preautorizacao_capturar, nn_btn_administracao_cancelar,
                          nn_btn_administracao_reimprimir, nn_btn_administracao_pendente, nn_btn_administracao_extrato, nn_btn_cheque_consultar, nn_btn_conta_pagar,
                          nn_btn_telefone_recarregar, nn_btn_cartao_consultar_financiado;
        /**
         * Each action stores the name of the button field it should click rather than the button
         * itself, so it keeps working after CreateComponents replaces the buttons.
         */
        private final ButtonAction io_act_digital_pagar = new ButtonAction("io_btn_digital_pagar"), nn_acao_vender = new ButtonAction("nn_btn_cartao_vender"),
                                   nn_acao_sacar = new ButtonAction("nn_btn_cartao_sacar"), nn_acao_preautorizacao_solicitar = new ButtonAction("nn_btn_preautorizacao_solicitar"),
                                   nn_acao_preautorizacao_capturar = new ButtonAction("nn_btn_preautorizacao_capturar"), nn_acao_administracao_cancelar = new ButtonAction("nn_btn_administracao_cancelar"),
                                   nn_acao_administracao_reimprimir = new ButtonAction("nn_btn_administracao_reimprimir"), nn_acao_administracao_pendente = new ButtonAction("nn_btn_administracao_pendente"),
                                   nn_acao_administracao_extrato = new ButtonAction( "nn_btn_administracao_extrato"), nn_acao_cheque_consultar = new ButtonAction("nn_btn_cheque_consultar"),
                                   nn_acao_conta_pagar = new ButtonAction("nn_btn_conta_pagar"), nn_acao_telefone_recarregar = new ButtonAction("nn_btn_telefone_recarregar"),
                                   nn_cartao_consultar_financiado = new ButtonAction("nn_btn_cartao_consultar_financiado");
        private VeSPanel ln_painel;

        /**
         * Image shown over the panel until the buttons are enabled.
         */
        private VeSLabel lo_lbl_painel = new VeSLabel("");
        private ArrayList<VeSButton> io_arl_botao = new ArrayList<VeSButton>();

        public JInternalScrollPane()
        {
            // Also called again from the outer CreateComponents, which rebuilds every button and
            // the button list from scratch.
            CreateComponents();
            setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        }

        private final void CreateComponents()
        {
            // The client toolbar is hidden while this shortcut grid is in use.
            io_client.ToolbarGet().setVisible(false);
            // A new list, so any list a caller got earlier from ShortCutButtonsGet no longer
            // reflects the current buttons.
            io_arl_botao = new ArrayList<VeSButton>();
            this.ln_painel = new VeSPanel();
            // With no layout manager, each button's bounds are absolute pixel positions inside the
            // panel.
            ln_painel.setLayout(null);
            // Preferred size covers the whole grid: 4 columns of 120 with a 125 step starting at x
            // 5 end at 380+120=500, plus a 5 margin gives 505; 3 rows of 80 with an 85 step
            // starting at y 5 end at 175+80=255, plus 5 gives 260.
            ln_painel.setPreferredSize(new Dimension(505, 260));

            // The buttons are only collected here and not yet added to the panel; EnableSet adds
            // them.
            this.io_btn_digital_pagar = new VeSButton(5, 5, 120, 80, "<html><p align=CENTER><b>F1</b><br>Carteira Digital Pagar</p></html>", null, io_client.TransactionInteractionGet().io_acl_digital_pagar);
            this.io_btn_digital_pagar.setToolTipText("Pagar com Carteira Digital");
            io_arl_botao.add(this.io_btn_digital_pagar);

            this.nn_btn_cartao_vender = new VeSButton(130, 5, 120, 80, "<html><p align=CENTER><b>F2</b><br>Cartão Vender</p></html>", null, io_client.TransactionInteractionGet().io_al_card_sell_request);
            this.nn_btn_cartao_vender.setToolTipText("Pagar com Cartão");
            io_arl_botao.add(this.nn_btn_cartao_vender);

            this.nn_btn_preautorizacao_solicitar = new VeSButton(255, 5, 120, 80, "<html><p align=CENTER><b>F3</b><br>Pré-Autorização Solicitar</p></html>", null, io_client.TransactionInteractionGet().io_al_card_pre_authorize_request);
            this.nn_btn_preautorizacao_solicitar.setToolTipText("Pré-Autorização Solicitar");
            io_arl_botao.add(this.nn_btn_preautorizacao_solicitar);

            this.nn_btn_preautorizacao_capturar = new VeSButton(380, 5, 120, 80, "<html><p align=CENTER><b>F4</b><br>Pré-Autorização Capturar</p></html>", null, io_client.TransactionInteractionGet().io_al_card_capture_pre_authorize_request);
            this.nn_btn_preautorizacao_capturar.setToolTipText("Pré-Autorização Capturar");
            io_arl_botao.add(this.nn_btn_preautorizacao_capturar);

            this.nn_btn_administracao_cancelar = new VeSButton(5, 90, 120, 80, "<html><p align=CENTER><b>F5</b><br>Transação Cancelar</p></html>", null, io_client.TransactionInteractionGet().io_al_administration_cancel_request);
            this.nn_btn_administracao_cancelar.setToolTipText("Administração Cancelar");
            io_arl_botao.add(this.nn_btn_administracao_cancelar);

            this.nn_btn_administracao_reimprimir = new VeSButton(130, 90, 120, 80, "<html><p align=CENTER><b>F6</b><br>Reimprimir</p></html>", null, io_client.TransactionInteractionGet().io_al_administration_voucher_reprint);
            this.nn_btn_administracao_reimprimir.setToolTipText("Administração Reimprimir");
            io_arl_botao.add(this.nn_btn_administracao_reimprimir);

            this.nn_btn_administracao_pendente = new VeSButton(255, 90, 120, 80, "<html><p align=CENTER><b>F7</b><br>Transações Pendentes</p></html>", null, io_client.TransactionInteractionGet().io_al_administration_pending_request);
            this.nn_btn_administracao_pendente.setToolTipText("Administração Pendente");
            io_arl_botao.add(this.nn_btn_administracao_pendente);

            this.nn_btn_administracao_extrato = new VeSButton(380, 90, 120, 80, "<html><p align=CENTER><b>F8</b><br>Extrato Consultar</p></html>", null, io_client.TransactionInteractionGet().io_al_administration_extract_transaction_request);
            this.nn_btn_administracao_extrato.setToolTipText("Administração Extrato");
            io_arl_botao.add(this.nn_btn_administracao_extrato);

            this.nn_btn_cheque_consultar = new VeSButton(5, 175, 120, 80, "<html><p align=CENTER><b>F9</b><br>Cheque Consultar</p></html>", null, io_client.TransactionInteractionGet().io_al_cheque_consultar);
            this.nn_btn_cheque_consultar.setToolTipText("Cheque Consultar");
            io_arl_botao.add(this.nn_btn_cheque_consultar);

            this.nn_btn_conta_pagar = new VeSButton(130, 175, 120, 80,  "<html><p align=CENTER><b>F10</b><br>Conta Pagar</p></html>", null, io_client.TransactionInteractionGet().io_al_conta_pagar);
            this.nn_btn_conta_pagar.setToolTipText("Conta Pagar");
            io_arl_botao.add(this.nn_btn_conta_pagar);

            this.nn_btn_telefone_recarregar = new VeSButton(255, 175, 120, 80, "<html><p align=CENTER><b>F11</b><br>Telefone Recarregar</p></html>", null, io_client.TransactionInteractionGet().io_al_phone_request);
            this.nn_btn_telefone_recarregar.setToolTipText("Telefone Recarregar");
            io_arl_botao.add(this.nn_btn_telefone_recarregar);

            this.nn_btn_cartao_consultar_financiado = new VeSButton(380, 175, 120, 80, "<html><p align=CENTER><b>F12</b><br>Cartão Consultar</p></html>", null, io_client.TransactionInteractionGet().io_al_card_financed_consult_request);
            this.nn_btn_cartao_consultar_financiado.setToolTipText("Cartão Consultar Financiado");
            io_arl_botao.add(this.nn_btn_cartao_consultar_financiado);

            lo_lbl_painel = new VeSLabel("");
            lo_lbl_painel.setBounds( 2, 5, 520, 250 );
            // The label is sized to cover the button area, so until it is removed the panel shows
            // the image.
            this.lo_lbl_painel.setIcon(VBIImage.V$Pague);
            this.ln_painel.add(this.lo_lbl_painel);
            // The panel becomes the scroll pane's view, so it scrolls once the viewport is smaller
            // than 505x260.
            setViewportView(ln_painel);
            repaint();
        }

        public void EnableSet( boolean ab_enable )
        {
            VeSButton lo_btn_component;
            // Only enabling removes the image and installs the function-key bindings; disabling
            // leaves both as they are.
            if( ab_enable )
            {
                ln_painel.remove(this.lo_lbl_painel);
                KeyExec( this.ln_painel );
            }

            // Every call re-adds all buttons; adding a component already in this panel just
            // re-inserts it.
            for( int ln_component = 0; ln_component < io_arl_botao.size(); ln_component++ )
            {
                lo_btn_component = this.io_arl_botao.get(ln_component);
                lo_btn_component.setEnabled(ab_enable);
                // Font style 1 is Font.BOLD, applied again on each call.
                lo_btn_component.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
                ln_painel.add(lo_btn_component);
            }

            ln_painel.repaint();
        }

        private final void KeyExec(VeSPanel ao_pnl_shortcut)
        {
            // Action names here must match the names put in the input map below and the button
            // field names.
            ActionMap lo_amp = ao_pnl_shortcut.getActionMap();

            lo_amp.put("io_btn_digital_pagar", io_act_digital_pagar);
            lo_amp.put("nn_btn_cartao_vender", this.nn_acao_vender);
            lo_amp.put("nn_btn_cartao_sacar", this.nn_acao_sacar);
            lo_amp.put("nn_btn_preautorizacao_solicitar", this.nn_acao_preautorizacao_solicitar);
            lo_amp.put("nn_btn_preautorizacao_capturar", this.nn_acao_preautorizacao_capturar);
            lo_amp.put("nn_btn_administracao_cancelar", this.nn_acao_administracao_cancelar);
            lo_amp.put("nn_btn_administracao_reimprimir", this.nn_acao_administracao_reimprimir);
            lo_amp.put("nn_btn_administracao_pendente", this.nn_acao_administracao_pendente);
            lo_amp.put("nn_btn_administracao_extrato", this.nn_acao_administracao_extrato);
            lo_amp.put("nn_btn_cheque_consultar", this.nn_acao_cheque_consultar);
            lo_amp.put("nn_btn_conta_pagar", this.nn_acao_conta_pagar);
            lo_amp.put("nn_btn_telefone_recarregar", this.nn_acao_telefone_recarregar);
            lo_amp.put("nn_btn_cartao_consultar_financiado", this.nn_cartao_consultar_financiado);

            ao_pnl_shortcut.setActionMap(lo_amp);

            // WHEN_IN_FOCUSED_WINDOW makes F1 to F12 fire whenever the window holding this panel
            // has focus, even if the panel itself does not.
            InputMap lo_imp = ao_pnl_shortcut.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

            lo_imp.put(KeyStroke.getKeyStroke("F1"), "io_btn_digital_pagar");
            lo_imp.put(KeyStroke.getKeyStroke("F2"), "nn_btn_cartao_vender");
            lo_imp.put(KeyStroke.getKeyStroke("F3"), "nn_btn_preautorizacao_solicitar");
            lo_imp.put(KeyStroke.getKeyStroke("F4"), "nn_btn_preautorizacao_capturar");
            lo_imp.put(KeyStroke.getKeyStroke("F5"), "nn_btn_administracao_cancelar");
            lo_imp.put(KeyStroke.getKeyStroke("F6"), "nn_btn_administracao_reimprimir");
            lo_imp.put(KeyStroke.getKeyStroke("F7"), "nn_btn_administracao_pendente");
            lo_imp.put(KeyStroke.getKeyStroke("F8"), "nn_btn_administracao_extrato");
            lo_imp.put(KeyStroke.getKeyStroke("F9"), "nn_btn_cheque_consultar");
            lo_imp.put(KeyStroke.getKeyStroke("F10"), "nn_btn_conta_pagar");
            lo_imp.put(KeyStroke.getKeyStroke("F11"), "nn_btn_telefone_recarregar");
            lo_imp.put(KeyStroke.getKeyStroke("F12"), "nn_btn_cartao_consultar_financiado");
        }

        /** Clica no botão cujo campo tem o nome informado (buscado por reflexão). */
        private final class ButtonAction extends AbstractAction
        {
            /**
             * Name of a button field declared in JInternalScrollPane.
             */
            private String ls_key;

            private ButtonAction(String ao_key)
            {
                this.ls_key = ao_key;
            }

            @Override
            public void actionPerformed(ActionEvent ao_evt)
            {
                try
                {
                    // getDeclaredField finds only fields declared in the class of the object,
                    // which for this pane is JInternalScrollPane itself; the field is read at key
                    // press time, so the current button is the one clicked.
                    Field lo_field = JInternalScrollPane.this.getClass().getDeclaredField(ls_key);
                    lo_field.setAccessible(true);
                    ((VeSButton)lo_field.get(JInternalScrollPane.this)).doClick();
                } catch (Exception ex) {
                    // A missing field or a null button is only printed, so the key press silently
                    // does nothing.
                    ex.printStackTrace();
                }
            }
        }

        public ArrayList<VeSButton> ShortCutButtonsGet()
        {
            // The list itself is returned, so changes made by the caller affect this pane's list.
            return io_arl_botao;
        }
    }
}
