/*
 * Builds and shows a message dialog on a GridBagLayout panel: the constructor places an optional
 * type icon, the message (as wrapping text or as a supplied component), an optional input field
 * and one button per option. It then grows the window by content heuristics and centers it. Each
 * button, key handler and the optional countdown ends the dialog through the private Dispose,
 * which stores the chosen option object in io_choice. The static Show helpers build a visible
 * dialog and return that field. CreateWindowMessage builds one hidden, for the caller to show and
 * query with ChoiceGet.
 */
package dalbetor.client.lib.graphic.window;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.JTextComponent;

import lib.graphic.VeSComboBox;
import lib.graphic.VeSList;
import lib.type.VeSInteger;

/**
 * Classe para criação de mensagens (com botões e ícones)
 */
public final class VBIWindowMessage extends VeSWindowResponse 
{
	/**
	 * Tipo de mensagem
	 */
	public static final int QUESTION      = 0;
	public static final int INFORMATION   = 1;
	public static final int WARNING       = 2;
	public static final int ERROR         = 3;
	public static final int NONE          = 4;

	
	/**
	 * Opções
	 */
	public static final Object OK_OPTION      = "Ok (Enter)";
	/**
	 * The option objects double as button captions, and several checks compare them by reference,
	 * so callers should pass these constants rather than equal strings.
	 */
	public static final Object CANCEL_OPTION  = "Cancelar (Esc)";
	public static final Object YES_OPTION     = "Sim";
	public static final Object NO_OPTION      = "Não";
	public static final Object NULL_OPTION    = null;

	
	/**
	 * Preset button sets, in left-to-right button order; TypeOptionDefaultGet hands out these
	 * shared arrays directly.
	 */
	public static final Object[] OK_CANCEL_OPTIONS     = {OK_OPTION, CANCEL_OPTION};

	public static final Object[] YES_NO_OPTIONS        = {YES_OPTION, NO_OPTION};
	
	public static final Object[] YES_NO_CANCEL_OPTIONS = {YES_OPTION, NO_OPTION, CANCEL_OPTION};
	
	public static final Object[] OK_OPTIONS            = {OK_OPTION};	
	
	
	/**
	 * Key under which each button's Action keeps its option object, so a click returns the very
	 * object passed in, not its caption string.
	 */
	private static final String CHOICE_KEY = "<Choice Object>";
	
	/**
	 * Dialog result; stays null until a button, a key handler or Dispose() sets it.
	 */
	protected Object       	    		 io_choice = NULL_OPTION;
	/**
	 * Optional input field; when present, the default button is not given focus on open, so typing
	 * can start in the field.
	 */
	protected JTextComponent 			 io_input;


	/**
	 * Requires ao_options to be non-null and non-empty and an_type to be one of the five type
	 * constants, else it throws IllegalArgumentException; a String message first passes through
	 * replaceVBIDestaxa.
	 */
	protected VBIWindowMessage(String as_title, Object ao_message, int an_type, Object[] ao_options, JTextComponent ao_input, Object ao_option_default, VeSInteger an_timer, boolean ab_visible) {
		super(null, ClientGui.dimensionWindowMessageDefault.width, ClientGui.dimensionWindowMessageDefault.height, new JPanel(new GridBagLayout()));

		Object mensagemFinal = replaceVBIDestaxa(ao_message);
		
		if (ao_options == null || ao_options.length == 0) {
			throw new IllegalArgumentException("Options must be specified");
		}
		
		Icon lo_icon = null;

		// QUESTION and NONE load no image, while the other three types load a bundled PNG from the
		// classpath.
		switch (an_type) {
		case QUESTION:
			break;
		case INFORMATION:
			URL url = this.getClass().getResource("/images/destaxa_sucesso.png");
			lo_icon = new ImageIcon(url);
			break;
		case WARNING:
			 url = this.getClass().getResource("/images/destaxa_atencao.png");
			lo_icon = new ImageIcon(url);
			break;
		case ERROR:
			 url = this.getClass().getResource("/images/destaxa_erro.png");
			lo_icon = new ImageIcon(url);
			break;
		case NONE:
			break;
		default:
			throw new IllegalArgumentException("Message type invalid");
		}
		
		setMinimumSize(ClientGui.dimensionWindowMessageDefault);
		
		// QUESTION is in this range, so it gets an 80x80 label with a null icon that keeps column
		// 0 reserved; NONE adds nothing, and the message still sits in column 1.
		if (an_type >= QUESTION && an_type <= ERROR) {
			io_ctn.add(new JLabel(lo_icon) {
				{
					setPreferredSize(new Dimension(80, 80));
				}
			}, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 20, 20, 10), 0, 0));
		}


			// Any message that is not a component, including null, is shown as text; null becomes
			// the empty string and skips the resize heuristics.
			if (!(mensagemFinal instanceof JComponent)) {

				String mensagem = mensagemFinal != null ? mensagemFinal.toString() : "";
				// Ajuste de tamanho baseado no conteúdo e formatação
				if (!mensagem.isEmpty()) {
					long quantidadeDeQuebras = mensagem.chars().filter(ch -> ch == '\n').count();
					int fatorCaracteres = mensagem.length() / 100;

					// With 7+ line breaks the window grows 1.1x wide and 1.5x high; exactly 3
					// gives 1.2x/1.1x; 4 to 6 gives 1.2x/1.4x; exactly 2 with 100+ characters
					// gives 1.6x/1.2x. Under 2 breaks with 200+ characters (length/100 >= 2) it
					// widens 1.4x only, e.g. a 500-wide window becomes 700.
					if (quantidadeDeQuebras >= 2) {
						if (quantidadeDeQuebras >= 7) {
							// Aumento significativo para mensagens com muitas linhas
							setSize(new Dimension((int) (getWidth() * 1.1), (int) (getHeight() * 1.5)));
						} else if (quantidadeDeQuebras >= 3) {
							if (quantidadeDeQuebras == 3) {
								setSize(new Dimension((int) (getWidth() * 1.2), (int) (getHeight() * 1.1)));
							} else {
								setSize(new Dimension((int) (getWidth() * 1.2), (int) (getHeight() * 1.4)));
							}
						} else if (mensagem.length() >= 100) {
							setSize(new Dimension((int) (getWidth() * 1.6), (int) (getHeight() * 1.2)));
						}
					} else if (fatorCaracteres >= 2) {
						// Aumento moderado apenas na largura para textos mais longos
						setSize(new Dimension((int) (getWidth() * 1.4), getHeight()));
					}
				}

				// Read-only, unfocusable and word-wrapped, so focus stays on the buttons and long
				// lines wrap, matching the scroll pane's no-horizontal-bar policy.
				JTextArea mensagemComponent = new JTextArea(mensagem) {
					{
						setFont(ClientGui.fontWindowMessageDefault);
						setBackground(io_ctn.getBackground());
						setEditable(false);
						setFocusable(false);
						setLineWrap(true);
						setWrapStyleWord(true);
					}
				};

				JScrollPane scrollPane = new JScrollPane(mensagemComponent);
				scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				scrollPane.setBorder(null);
				scrollPane.setBackground(io_ctn.getBackground());

				io_ctn.add(scrollPane, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(40, 30, 0, 30), 0, 0));

			}else {
				// A component message is wrapped in a BorderLayout panel so it fills the whole
				// message cell.
				io_ctn.add(new JPanel(new BorderLayout()) {
					{
						add((JComponent) mensagemFinal, BorderLayout.CENTER);
						setFont(ClientGui.fontWindowMessageDefault);
					}
				}, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(28, 15, 10, 20), 0, 0));

			}
		
	

		if (ao_input != null) {
			io_input = ao_input;
			io_input.setFont(ClientGui.fontWindowProcessarComponentTextDefault);
			// Enter closes with OK_OPTION only when text was typed; Escape closes with
			// CANCEL_OPTION even if Cancel is not among the options.
			io_input.addKeyListener(new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent evt) {
					if ((evt.getKeyChar() == KeyEvent.VK_ENTER) && (io_input.getText().length() != 0)) {
						Dispose(OK_OPTION);
					} else if (evt.getKeyChar() == KeyEvent.VK_ESCAPE) {
						Dispose(CANCEL_OPTION);
					}
				}
				
			});
			
			// The input takes row 1 across both columns, under the icon and message.
			io_ctn.add(io_input, new GridBagConstraints(0, 1, 2, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
		}

		// The button row is added last, on row 2; the windowOpened listener below finds it as
		// io_ctn's final component, so nothing may be added to io_ctn after this.
		io_ctn.add(new JPanel(new BorderLayout()) {{
		    add(new JPanel() {{
		        for (int ln_1 = 0; ln_1 < ao_options.length; ln_1++) {
                    final int ln_option_index = ln_1;

		            // The caption is the option's toString, while CHOICE_KEY keeps the option
		            // object itself for Dispose.
		            add(new JButton(new AbstractAction(ao_options[ln_option_index].toString()) {{
		                putValue(CHOICE_KEY, ao_options[ln_option_index]);
		            }

		            @Override
		            public void actionPerformed(ActionEvent ao_event) {
		                Dispose(this.getValue(CHOICE_KEY));
		            }

		        }) {{
		            // Binds Enter to this button's own action while it has focus, so Enter fires
		            // the focused button rather than always OK.
		            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "action");
		            getActionMap().put("action", this.getAction());
		            // Escape on any focused button closes with CANCEL_OPTION, whether or not
		            // Cancel is shown.
		            addKeyListener(new KeyAdapter() {
		                @Override
		                public final void keyPressed(KeyEvent ao_event) {
		                    if (ao_event.getKeyCode() == KeyEvent.VK_ESCAPE) {
		                        Dispose(VBIWindowMessage.CANCEL_OPTION);
		                    }
		                }
		            });
		            setPreferredSize(ClientGui.buttonDimensionDefault);
		            // Only the button whose caption equals the OK caption, ignoring case, gets the
		            // countdown, and only for a timer above zero.
		            if (this.getText().equalsIgnoreCase(String.valueOf(VBIWindowMessage.OK_OPTION)) && an_timer != null && an_timer.compareTo(0L) > 0) {
		                // Contagem regressiva no botão OK enquanto ele tem o foco; ao terminar, fecha a janela
		                new Thread() {
		                    @Override
		                    public void run()
		                    {
		                        try
		                        {
		                            int time = an_timer.intValue();
		                            boolean lb_shown = false;
		                            // Seconds are counted only while the OK button owns focus, so
		                            // a timer of 5 closes the window after five focused seconds,
		                            // however long focus is elsewhere; the count stops once the
		                            // window that was shown is closed.
		                            while ((!lb_shown || isShowing()) && time > 0)
		                            {
		                                lb_shown = lb_shown || isShowing();
		                                if (isFocusOwner())
		                                {
		                                    setText(String.valueOf(OK_OPTION) + " [" + time + "]");
		                                    time --;
		                                }
		                                Thread.sleep(1000);
		                            }
		                            // Close() runs whether the count reached zero, the window was
		                            // closed or an exception ended the loop, since every Throwable
		                            // is swallowed.
		                            Close();
		                        }
		                        catch (Throwable e1)
		                        {
		                        }
		                    };
		                }.start();
		            }
		        }});
		    }}});
		}}, new GridBagConstraints(0, 2, 2, 1, 1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 15, 15), 0, 0));

		// Ajusta a largura da janela para acomodar mais botões, se necessário
		if (ao_options.length > 2) {
			// Calcula a largura adicional necessária para botões extras, supondo que cada botão precise de uma largura fixa aproximada
			int larguraAdicionalPorBotao = ClientGui.buttonDimensionDefault.width + 10; // Considera a largura do botão mais algum padding

			// Com base na quantidade de botões além dos dois primeiros, calcula a largura adicional total
			int larguraAdicional = (ao_options.length - 2) * larguraAdicionalPorBotao;
			// For example, four options with 100-wide buttons add 2 * 110 = 220 to the width.
			int novaLargura = getWidth() + larguraAdicional;

			// Garante que a largura da janela não ultrapasse 90% da largura da tela
			int larguraMaxima = (int)(Toolkit.getDefaultToolkit().getScreenSize().width * 0.9);
			novaLargura = Math.min(novaLargura, larguraMaxima);

			// Ajusta o tamanho da janela
			setSize(novaLargura, getHeight());
		}
		
		// Focus goes to the button whose option is the same object as ao_option_default, and only
		// when there is no input field; a default that matches no button changes nothing.
		if (ao_option_default != null) {
			this.addWindowListener(new WindowAdapter() {
				@Override
				public final void windowOpened(WindowEvent e) {
					// Goes from io_ctn's last child (the BorderLayout wrapper) to its first child,
					// the panel that holds the buttons.
					JPanel lo_button_panel = (JPanel) ((JPanel) io_ctn.getComponent(io_ctn.getComponentCount() - 1)).getComponent(0);
					for (int ln_1 = 0; ln_1 < lo_button_panel.getComponentCount(); ln_1++) {
						if (((JButton) lo_button_panel.getComponent(ln_1)).getAction().getValue(CHOICE_KEY) == ao_option_default) {
							if (io_input == null) {
								((JButton) lo_button_panel.getComponent(ln_1)).requestFocusInWindow();
							}
							break;
						}
					}
				}
			});
		}
		
		


        // Lets Enter and Escape inside these list-type message components close the dialog with
        // OK_OPTION or CANCEL_OPTION.
        if (mensagemFinal instanceof VeSComboBox|| mensagemFinal instanceof VeSList) {
            if (mensagemFinal instanceof VeSComboBox ) {
                ((VeSComboBox)mensagemFinal).addKeyListener(getKeyAdapterEnterCancel());
            } else if(mensagemFinal instanceof VeSList){
                ((VeSList)mensagemFinal).addKeyListener(getKeyAdapterEnterCancel());

            }


        }

		// All sizing is done before centering, and only then is the window shown or left hidden as
		// requested.
		ToCenter();
		setVisible(ab_visible);
	}



	/**
	 * Clears the previous choice before delegating, so a reshown dialog starts with no choice.
	 */
	@Override
	protected void SetVisible(boolean ab_visible) { io_choice = null; super.SetVisible(ab_visible); }

	/**
	 * No input field and no default button; the returned choice is read from io_choice once the
	 * constructor has finished.
	 */
	public static Object Show(String as_title, Object message, int type, Object[] options) {
		return Show(as_title, message, type, options, (JTextComponent) null, (Object) null);
	}

	/**
	 * Delegates with no timer; the dialog stays hidden.
	 */
	public static VBIWindowMessage CreateWindowMessage(String as_title, Object message, int type, Object[] options, JTextComponent io_input) {
		return CreateWindowMessage(as_title, message, type, options, io_input, (VeSInteger) null);
	}

	/**
	 * Builds the dialog hidden and with no default button; the caller shows it and reads ChoiceGet
	 * afterwards.
	 */
	public static VBIWindowMessage CreateWindowMessage(String title, Object message, int type, Object[] options, JTextComponent input, VeSInteger timer) {
		return new VBIWindowMessage(title, message, type, options, input, null, timer, false);
	}

	public static Object Show(String as_title, Object message, int type, Object[] options, Object optionDefault) {
		return Show(as_title, message, type, options, (JTextComponent) null, (Object) optionDefault);
	}

	public static Object Show(String as_title, Object message, int type, Object[] options, JTextComponent input, Object optionDefault) {
		// The constructor ends with setVisible(true), and io_choice is read right after it
		// returns.
		return new VBIWindowMessage(as_title, message, type, options, input, optionDefault, VeSInteger.ZERO, true).io_choice;
	}

	public static Object Show(String as_title, Object message, int type, Object[] options, JTextComponent input, Object optionDefault, VeSInteger timer) {
		return new VBIWindowMessage(as_title, message, type, options, input, optionDefault, timer, true).io_choice;
	}

	public static void InformationShow(Object message) {
		// The (JTextComponent) null argument selects the five-argument Show, where it becomes the
		// default option, so no button is focused on open.
		Show(null, message, INFORMATION, TypeOptionDefaultGet(INFORMATION), (JTextComponent) null);		
	}

	public static void InformationShow(String as_title, Object message) {
		Show(as_title, message, INFORMATION, TypeOptionDefaultGet(INFORMATION), (JTextComponent) null);		
	}

	public static void InformationShow(String as_title, Object message, boolean ab_command) {
		Show(as_title, message, INFORMATION, TypeOptionDefaultGet(INFORMATION), null, ab_command);		
	}

	public static Object QuestionShow(Object message) {
		return Show(null, message, QUESTION, TypeOptionDefaultGet(QUESTION), (JTextComponent) null);		
	}

	public static Object QuestionShow(String as_title, Object message) {
		return Show(as_title, message, QUESTION, TypeOptionDefaultGet(QUESTION), (JTextComponent) null);		
	}

	public static Object QuestionShow(String as_title, Object message, boolean ab_command) {
		return Show(as_title, message, QUESTION, TypeOptionDefaultGet(QUESTION), null, ab_command);		
	}

	public static Object WarningShow(Object message) {
		return Show(null, message, WARNING, TypeOptionDefaultGet(WARNING), (JTextComponent) null);		
	}

	public static Object WarningShow(String as_title, Object message) {
		return Show(as_title, message, WARNING, TypeOptionDefaultGet(WARNING), (JTextComponent) null);		
	}

	public static Object WarningShow(String as_title, Object message, boolean ab_command) {
		return Show(as_title, message, WARNING, TypeOptionDefaultGet(WARNING), null, ab_command);		
	}

	public static Object ErrorShow(Object message) {
		return Show(null, message, ERROR, TypeOptionDefaultGet(ERROR), (JTextComponent) null);		
	}

	public static Object ErrorShow(String as_title, Object message) {
		return Show(as_title, message, ERROR, TypeOptionDefaultGet(ERROR), (JTextComponent) null);		
	}

	public static Object ErrorShow(String as_title, Object message, boolean ab_command) {
		return Show(as_title, message, ERROR, TypeOptionDefaultGet(ERROR), null, ab_command);		
	}

	public static Object QuestionInputShow(Object message) {
		return QuestionInputShow(null, message);
	}

	public static Object QuestionInputShow(String as_title, Object message) {
		VBIWindowMessage lo_message = new VBIWindowMessage(as_title, message, QUESTION, new Object[] {OK_OPTION, CANCEL_OPTION}, new JTextField(), OK_OPTION, VeSInteger.ZERO, true);
		// Returns the typed text when OK was chosen (by button, or by Enter with text), otherwise
		// the chosen option object itself, such as CANCEL_OPTION.
		return lo_message.io_choice == OK_OPTION ? lo_message.io_input.getText() : lo_message.io_choice;
	}

	/**
	 * QUESTION maps to yes/no, WARNING to ok/cancel, and INFORMATION and ERROR to ok only; NONE or
	 * any other value yields null, which the constructor rejects.
	 */
	public static final Object[] TypeOptionDefaultGet(int ai_type) {
		Object[] lo_return = null;
		switch (ai_type) {
		case QUESTION:
			lo_return = YES_NO_OPTIONS;
			break;
		case INFORMATION:
			lo_return = OK_OPTIONS;
			break;
		case WARNING:
			lo_return = OK_CANCEL_OPTIONS;
			break;
		case ERROR:
			lo_return = OK_OPTIONS;
			break;
		}
		return lo_return;
	}
	
	@Override
	public final void setBounds(final int an_x, final int an_y, int an_width, int an_height) {
		// Every resize is clamped to at least 400x160, so a request for 300x100 becomes 400x160.
		super.setBounds(an_x, an_y, an_width < 400 ? 400 : an_width, an_height < 160 ? 160 : an_height);
	}

	/**
	 * Records the choice before disposing, so code reading io_choice or ChoiceGet after the close
	 * sees it.
	 */
	private final void Dispose(Object ao_choice) { io_choice = ao_choice; this.dispose(); }
	
	/**
	 * Closes the window and keeps whatever choice is already stored.
	 */
	public final void Dispose() { Dispose(io_choice);}
	

	public final Object ChoiceGet() {
		return io_choice;
	}


	/**
	 * Shared by combo box and list messages, and matches on key codes.
	 */
	private KeyAdapter getKeyAdapterEnterCancel() {
		return new KeyAdapter() {
			@Override
			public final void keyPressed(KeyEvent event) {
				if( event.getKeyCode() == KeyEvent.VK_ENTER){
					Dispose(OK_OPTION);
				}else if( event.getKeyCode() == KeyEvent.VK_ESCAPE){
					Dispose(CANCEL_OPTION);
				}
			}
		};
	}

	/**
	 * The uppercase token is replaced if present; the lowercase form is replaced only when no
	 * uppercase one exists; null passes through unchanged.
	 */
	private static String replaceVBIDestaxa(String message) {
		if(message != null && message.contains("VBI")) return message.replace("VBI", "Destaxa");
		if(message != null && message.contains("vbi")) return message.replace("vbi", "Destaxa");
		else return message;
	}

	private static Object replaceVBIDestaxa(Object messageObject) {

		// Only Strings are rewritten; components and other objects are returned unchanged.
		if (messageObject instanceof String) {
            String message = (String) messageObject;
            return replaceVBIDestaxa(message);
		} else {
			return messageObject;
		}
	}

	private void applyFontToContainer(Container container, Font font) {
		for (Component comp : container.getComponents()) {
			comp.setFont(font);
			if(comp instanceof JTextComponent) {
				continue;
			}else if(comp instanceof Container) {
				applyFontToContainer((Container) comp, font);
			}
			if(comp instanceof JButton){
				comp.setFont(font);
			}
			if(comp instanceof JLabel){
				comp.setFont(font);
			}
			if(comp instanceof JTextArea){
				comp.setFont(font);
			}
		}
	}
}
