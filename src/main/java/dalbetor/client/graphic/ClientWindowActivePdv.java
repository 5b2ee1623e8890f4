/*
 * Runs a modal activation dialog in which the user enters a CNPJ or CPF and a subscription code,
 * then drives terminal activation through the given IActiveTerminalIntegration. Pressing Ativar
 * first asks the service for the subscription. It then opens the nested modal ConfirmacaoAtivacao
 * to pick a processing mode, and finally posts the activation with host details. The constructor
 * ends with setVisible(true) on a modal dialog, so it returns only after the dialog is disposed.
 * The caller then reads the outcome through getActiveData, which stays null when the user cancels.
 */
package dalbetor.client.graphic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import lib.VBIMain;
import lib.graphic.window.VBIWindowMain;

import dalbetor.client.active.ActiveDataIntegration;
import dalbetor.client.active.ActiveResponse;
import dalbetor.client.active.IActiveTerminalIntegration;
import dalbetor.client.lib.graphic.window.ClientGui;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorUtil;

public class ClientWindowActivePdv extends JDialog {
    private JComboBox<String> tipoDocumentoCombo;
    private JFormattedTextField campoDocumento;
    private JTextField campoCodigoAssinatura;
    
    /**
     * Result of the last attempt that reached the service; written only by the Ativar handler and
     * read through getActiveData once the dialog has closed.
     */
    ActiveDataIntegration activeDataIntegration;
    
    public ClientWindowActivePdv(JFrame frameParent, IActiveTerminalIntegration activeClient) {
        // Modal with the given frame as parent, so the setVisible call at the end of this
        // constructor blocks the caller.
        super(frameParent, VBIMain.ApplicationTitleGet(), true);
        setSize(ClientGui.dimensionWindowPdvActiveMessageDefault.width, ClientGui.dimensionWindowPdvActiveMessageDefault.height);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setResizable(false);
        setUndecorated(false);
        getRootPane().setWindowDecorationStyle(JRootPane.NONE);       
        setIconImage(VBIWindowMain.ImageGet() == null ? null : VBIWindowMain.ImageGet().getImage());

        // Painel principal
        JPanel painel = new JPanel();
        // Four rows of two columns, filled in add order: three label/field pairs, then the
        // Cancelar and Ativar buttons.
        painel.setLayout(new GridLayout(4, 2, 10, 10));
        painel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        // Componentes
        JLabel labelTipoDocumento = new JLabel("Tipo de Documento:");
        // "CNPJ" is the first item and therefore the initial selection, which is why the document
        // field below starts with the CNPJ mask.
        tipoDocumentoCombo = new JComboBox<>(new String[]{"CNPJ", "CPF"});

        JLabel labelDocumento = new JLabel("Documento:");
        // In this mask "A" accepts a letter or a digit and "#" only a digit. A CNPJ may therefore
        // hold letters in its first twelve positions, while the last two must be digits.
        campoDocumento = new JFormattedTextField(createFormatter("AA.AAA.AAA/AAAA-##"));

        JLabel labelCodigo = new JLabel("Código de Assinatura:");
        campoCodigoAssinatura = new JTextField();

        campoDocumento.setFont(ClientGui.fontComponentWindowPdvActiveTextDefault);
        campoCodigoAssinatura.setFont(ClientGui.fontComponentWindowPdvActiveTextDefault);
        tipoDocumentoCombo.setFont(ClientGui.fontComponentWindowPdvActiveTextDefault);

        labelTipoDocumento.setFont(ClientGui.fontComponentWindowPdvActiveLabelDefault);
        labelTipoDocumento.setHorizontalAlignment(JLabel.LEFT);
        
        labelDocumento.setFont(ClientGui.fontComponentWindowPdvActiveLabelDefault);
        labelDocumento.setHorizontalAlignment(JLabel.LEFT);
        
        labelCodigo.setFont(ClientGui.fontComponentWindowPdvActiveLabelDefault);
        labelCodigo.setHorizontalAlignment(JLabel.LEFT);
        
        DefaultFormatterFactory defaultFormatterFactoryCNPJ = new DefaultFormatterFactory(createFormatter("AA.AAA.AAA/AAAA-##"));
        DefaultFormatterFactory defaultFormatterFactoryCPF = new DefaultFormatterFactory(createFormatter("###.###.###-##"));
        
        // Alterar máscara com base no tipo de documento
        tipoDocumentoCombo.addActionListener(e -> {
            String tipoDocumento = (String) tipoDocumentoCombo.getSelectedItem();
            assert tipoDocumento != null;
            // Clears the value before swapping the formatter, so text typed under one mask is not
            // carried into the other.
            campoDocumento.setValue(null);
            
            if(tipoDocumento.equals("CNPJ")) {
            	campoDocumento.setFormatterFactory(defaultFormatterFactoryCNPJ);
            }
            else {
            	campoDocumento.setFormatterFactory(defaultFormatterFactoryCPF);
            }
        });

        // Adicionar componentes ao painel
        painel.add(labelTipoDocumento);
        painel.add(tipoDocumentoCombo);
        painel.add(labelDocumento);
        painel.add(campoDocumento);
        painel.add(labelCodigo);
        painel.add(campoCodigoAssinatura);

        // Botão Ativar
        JButton botaoAtivar = new JButton("Ativar");
        
        // Ação do botão Ativar
        botaoAtivar.addActionListener(e -> {
            // Keeps digits only, so "123.456.789-09" becomes "12345678909". An untouched field
            // holds only mask literals and placeholder spaces, which strip to an empty string.
            String documento = campoDocumento.getText().replaceAll("[^0-9]", ""); // Remove formatação para validar
            
            if("CNPJ".equals((String) tipoDocumentoCombo.getSelectedItem())) {
            	// For CNPJ, letters are kept as well to match the alphanumeric mask, so
            	// "12.ABC.345/0001-99" becomes "12ABC345000199".
            	documento = campoDocumento.getText().replaceAll("[^0-9A-Za-z]", ""); // Remove formatação para validar
            }
            
            // With both inputs empty, one message is shown. Otherwise each empty input is marked
            // yellow and reported separately, and a filled one is reset to white.
            if (documento.isEmpty() && campoCodigoAssinatura.getText().isEmpty()) {
                VBIWindowMessage.ErrorShow("Informe os dados para ativação.");
            }
            else {
	            if(documento.isEmpty()) {
	            	campoDocumento.setBackground(Color.YELLOW);
	            	
	            	VBIWindowMessage.ErrorShow("Informe CNPJ/CPF");
	            }
	            else {
	            	campoDocumento.setBackground(Color.WHITE);
	            }
	            
	            if(campoCodigoAssinatura.getText().isEmpty()) {
	            	campoCodigoAssinatura.setBackground(Color.YELLOW);
	            	
	            	VBIWindowMessage.ErrorShow("Informe o código de assinatura");
	            }
	            else {
	            	campoCodigoAssinatura.setBackground(Color.WHITE);
	            }
            }
            
            // The service is called only when both inputs are filled; otherwise the dialog stays
            // open for correction.
            if ((!documento.isEmpty()) && (!campoCodigoAssinatura.getText().isEmpty())) {
				ActiveResponse activeResponse = activeClient.getTerminalSubscription(documento, campoCodigoAssinatura.getText());

				// A missing identifier or missing processing types means the lookup failed. The
				// result then records only the identifier and the service's message, with the
				// final flag false.
				if((activeResponse.getIdentifier() == null) || (activeResponse.getProcessingTypes() == null)) {
					activeDataIntegration = new ActiveDataIntegration(activeResponse.getIdentifier(), null, null, null, null, false, activeResponse.getMessage(), false);
				}
				else {
					// Blocks until Confirmar hides the nested modal dialog. dispose then releases
					// it, and its selected mode can still be read afterwards.
					ConfirmacaoAtivacao confirmacaoAtivacao = new ConfirmacaoAtivacao(this, activeResponse.getIdentifier(), activeResponse.getSocialReason(), activeResponse.getProcessingTypes());    					
					confirmacaoAtivacao.dispose();    					
					
					String modoProcessamento = confirmacaoAtivacao.getModoProcessamento();
					
					// A null mode means the confirmation was closed without Confirmar. No
					// activation is posted, and activeDataIntegration keeps its previous value.
					if(modoProcessamento != null) {
						String hostName = VBIMain.HOST_NAME;
						List<String> listMac = DalbeTorUtil.getPhysicalMacAddresses();
						// Only the first physical MAC address in the returned list is sent and
						// stored.
						String hostMac = listMac.get(0);
						
						activeResponse = activeClient.postActiveTerminal(documento, campoCodigoAssinatura.getText(), hostName, hostMac, VBIMain.OS_NAME, "PDV", modoProcessamento, VBIMain.ApplicationVersionGet().toString());

						// Success requires merchant, store and terminal all to be present, and the
						// stored result then also carries the MAC that was sent. Otherwise only
						// the mode and the service's message are kept, with the final flag false.
						if((activeResponse.getMerchant() != null) && (activeResponse.getStore() != null) && (activeResponse.getTerminal() != null)) {
							activeDataIntegration = new ActiveDataIntegration(activeResponse.getIdentifier(), activeResponse.getMerchant(), activeResponse.getStore(), activeResponse.getTerminal(), modoProcessamento, activeResponse.isRequireActivation(), activeResponse.getMessage(), true);
							activeDataIntegration.hostMac(hostMac);
						}
						else {
							activeDataIntegration = new ActiveDataIntegration(null, null, null, null, modoProcessamento, false, activeResponse.getMessage(), false);
						}
					}
				}
				
				// Closes the dialog after any attempt that reached the service, successful or not,
				// which lets the constructor return.
				dispose();
            }

        });

        // Botão Cancelar
        JButton botaoCancelar = new JButton("Cancelar");
        // Closes without setting activeDataIntegration, so getActiveData returns null.
        botaoCancelar.addActionListener(e -> dispose());

        // Adicionar botões ao painel
        painel.add(botaoCancelar);
        painel.add(botaoAtivar);

        // Adicionar painel ao diálogo
        add(painel);

        // Centres the dialog using the size set by setSize above.
        toCenter(this, this.getWidth(), this.getHeight());  
        
        // Exibir o diálogo
        setVisible(true);

    }

    /**
     * Returns null if the pattern fails to parse.
     */
    private MaskFormatter createFormatter(String s) {
        MaskFormatter formatter = null;
        try {
            formatter = new MaskFormatter(s);
        } catch (ParseException ignored) {
        }
        return formatter;
    }

    public final ActiveDataIntegration getActiveData() {
    	return this.activeDataIntegration;
    }
    
    /**
     * Modal dialog, owned by the activation dialog, that shows the identifier and company name
     * read-only and offers the processing modes in a combo box. The caller builds it only when the
     * processing types are non-null, so the combo box exists there. The constructor blocks until
     * Confirmar hides the dialog; closing the window any other way leaves the selection null.
     */
    private static class ConfirmacaoAtivacao extends JDialog {
        private JTextField campoIdentificador;
        private JTextField campoRazaoSocial;
        private JComboBox<String> modoProcessamentoCombo;
        private String modoProcessamentoSelecionado;

        public ConfirmacaoAtivacao(JDialog owner, String identificador, String razaoSocial, List<String> modoProcessamento) {
            super(owner, VBIMain.ApplicationTitleGet(), true);
            setSize(ClientGui.dimensionWindowPdvActiveMessageDefault.width, ClientGui.dimensionWindowPdvActiveMessageDefault.height);
            setResizable(false);
            setUndecorated(false);
            getRootPane().setWindowDecorationStyle(JRootPane.NONE);       
            setIconImage(VBIWindowMain.ImageGet() == null ? null : VBIWindowMain.ImageGet().getImage());

            // Painel principal
            JPanel painel = new JPanel(new GridLayout(4, 2, 10, 10));
            painel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

            // Componentes
            JLabel labelIdentificador = new JLabel("Documento:");
            campoIdentificador = new JTextField();
            campoIdentificador.setText(identificador);
            campoIdentificador.setEditable(false);

            JLabel labelRazaoSocial = new JLabel("Razão Social:");
            campoRazaoSocial = new JTextField();
            campoRazaoSocial.setText(razaoSocial);
            campoRazaoSocial.setEditable(false);

            JLabel labelModoProcessamento = new JLabel("Modo de Integração:");
            if(modoProcessamento != null) {
                modoProcessamentoCombo = new JComboBox<>();
                // Null entries are skipped, so the combo lists only the non-null modes, in list
                // order.
                for(Object item : modoProcessamento.toArray()) {
	            	if(item != null) {
	            		modoProcessamentoCombo.addItem(item.toString());
	            	}
                }
            }
            
            campoIdentificador.setFont(ClientGui.fontComponentWindowPdvActiveTextDefault);
            campoRazaoSocial.setFont(ClientGui.fontComponentWindowPdvActiveTextDefault);
            modoProcessamentoCombo.setFont(ClientGui.fontComponentWindowPdvActiveTextDefault);

            labelIdentificador.setFont(ClientGui.fontComponentWindowPdvActiveLabelDefault);
            labelIdentificador.setHorizontalAlignment(JLabel.LEFT);
            
            labelRazaoSocial.setFont(ClientGui.fontComponentWindowPdvActiveLabelDefault);
            labelRazaoSocial.setHorizontalAlignment(JLabel.LEFT);
            
            labelModoProcessamento.setFont(ClientGui.fontComponentWindowPdvActiveLabelDefault);
            labelModoProcessamento.setHorizontalAlignment(JLabel.LEFT);

            // Adicionar ao painel
            painel.add(labelIdentificador);
            painel.add(campoIdentificador);

            painel.add(labelRazaoSocial);
            painel.add(campoRazaoSocial);

            painel.add(labelModoProcessamento);
            painel.add(modoProcessamentoCombo);

            // Botão OK
            JButton botaoOk = new JButton("Confirmar");
            // Hiding rather than disposing ends the modal wait in the constructor while the chosen
            // mode stays readable by the caller.
            botaoOk.addActionListener(e -> {
                // Guardar a seleção e fechar a janela
                modoProcessamentoSelecionado = (String) modoProcessamentoCombo.getSelectedItem();
                setVisible(false);
            });

            // Adicionar botão ao painel
            painel.add(new JPanel());
            // An empty panel fills the left cell of the last row, so the button lands in the right
            // column.
            painel.add(botaoOk);

            // Adicionar painel ao diálogo
            add(painel);

            toFront();
            
            toCenter(this, this.getWidth(), this.getHeight());
            
            // Exibir o diálogo
            setVisible(true);

        }

        // Método para retornar o modo de processamento selecionado
        public String getModoProcessamento() {
            // Null unless Confirmar was pressed with an item selected.
            return modoProcessamentoSelecionado;
        }
    }
           
    /**
     * Sets both position and size so the window sits at the centre of the screen. For example, a
     * 400 by 300 window on a 1920 by 1080 screen gets x = 760 and y = 390.
     */
    public static void toCenter(JDialog window, int width, int height) {
        Dimension lo_dm_screen_size = Toolkit.getDefaultToolkit().getScreenSize();

        window.setBounds((lo_dm_screen_size.width - width) / 2, (lo_dm_screen_size.height - height) / 2, width, height);
    }    
    
}
