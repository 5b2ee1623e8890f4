package dalbetor.client.graphic.transacao;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lib.graphic.VeSComboBox;
import lib.graphic.VeSFormattedTextField;
import lib.graphic.VeSLabel;
import lib.graphic.VeSPasswordField;
import lib.graphic.field.VeSFieldMoney;

import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.graphic.field.VeSFieldDate;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.client.lib.graphic.window.VeSWindowResponse;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfirmacaoPositiva;

/**
 * Dialog that asks the operator to type again, or pick again, an additional value, and confirms
 * only when it exactly equals the value given to the constructor. The result is read through
 * WasConfirmed() after the window closes.
 */
public final class DalbeTorWindowInformacaoAdicionalConfirmar extends VeSWindowResponse {

	// ATRIBUTOS
	private static final int					LABEL1_H					= 20;
	private static final String					MENSAGEM_MASCARA_INVALIDA	= "Mascara configurada para o componente inválida.";
	private static final Font					FONTE_LABEL					= new Font(null, Font.BOLD, 15);
	// OBJETOS
	private final DalbeTorClientTransactionManager	io_transaction_manager;

	private String									is_informacao_adicional_confirmar;
	private DalbeTorConfirmacaoPositiva			io_confirmacao_positiva;
	private Component								io_transacao_componente;
	private boolean									ib_confirm;

	// CONSTRUTOR
	public DalbeTorWindowInformacaoAdicionalConfirmar(
			DalbeTorConfirmacaoPositiva ao_confirmacao_positiva, String as_informacao_adicional, DalbeTorClientTransactionManager ao_transaction_manager, int an_width) {
		super("Confirmação Informação", 400, 120);
		is_informacao_adicional_confirmar = as_informacao_adicional;
		io_confirmacao_positiva = ao_confirmacao_positiva;
		this.io_transaction_manager = ao_transaction_manager;
		// Executa a janela
		Window(an_width);
	}// Fim DalbeTorWindowInformacaoAdicionalConfirmar().
    @Override
    protected final void Close() {
        // When the operator answers NO to the leave question, the close operation becomes
        // DO_NOTHING_ON_CLOSE before the base Close runs, so the window stays open.
        if(VBIWindowMessage.Show(null,io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(14),false),VBIWindowMessage.QUESTION,VBIWindowMessage.YES_NO_OPTIONS,VBIWindowMessage.NO_OPTION)==VBIWindowMessage.NO_OPTION)
            CloseOperationSet(DO_NOTHING_ON_CLOSE);
        super.Close();
    }
	// ASSESSORES
	public final void InternalShow() {
		this.setVisible(true);
	}//Fim InternalShow().

	// ROTINAS
	private final void Window(int an_widht) {
		// Label de confirmar pergunta.
		VeSLabel lo_lb_descricao_informacao = new VeSLabel(10,5,260,30,"Confirme "+ io_confirmacao_positiva.is_pergunta + ": ");
		lo_lb_descricao_informacao.setFont(FONTE_LABEL);
		lo_lb_descricao_informacao.setHorizontalAlignment(SwingConstants.CENTER);
		
		// Verifica o tipo da máscara.
		if (io_confirmacao_positiva.in_codigo_mascara != null) {
			switch (io_confirmacao_positiva.in_codigo_mascara.intValue()) {
				// Números e letras.
				// Números.
				// Números com hífen "-".
				// Números com barra "/".
				case 0:
				case 3:
				case 4:
				case 6:
					// Criar máscara formatada na tela.
					io_transacao_componente = new VeSFormattedTextField(30, 40, an_widht, 25, MaskGet());
					break;
				// Valor monetário.
				case 2:
					io_transacao_componente = new VeSFieldMoney(30, 40, an_widht, 25);
					break;
				// Data.
				case 1:
					// Cria a máscara para o campo data.
					io_transacao_componente = new VeSFieldDate(
							30,
							40,
							an_widht,
							25,
							io_confirmacao_positiva.is_tipo_mascara != null ? io_confirmacao_positiva.is_tipo_mascara : "dd/MM/yyyy"
					);
					break;
				// Senha.
				case 5:
					// Cria a senha conforme especificado.
					io_transacao_componente = new VeSPasswordField(
							30,
							40,
							an_widht,
							25,
							io_confirmacao_positiva.is_tipo_mascara == null ? '*' : io_confirmacao_positiva.is_tipo_mascara.toCharArray()[0]
					);
					break;
				default:
					// Mascara incompativel.
					throw new java.lang.IllegalArgumentException(MENSAGEM_MASCARA_INVALIDA);
			}
		// Não possui tipo de máscara predefinido.
		} else if (io_confirmacao_positiva.is_tipo_mascara == null
				&& (io_confirmacao_positiva.ib_mensagem_lista_resposta == null || !io_confirmacao_positiva.ib_mensagem_lista_resposta)) {
			// Se a pergunta for uma lista o ComboBox é utilizado.
			if (io_confirmacao_positiva.is_pergunta_lista != null
					&& io_confirmacao_positiva.is_pergunta_lista.contains(";")) {
				// Pega a lista do servidor e monta um combo boxcom a lista de possiveis resposta.
				io_transacao_componente = new VeSComboBox(
						30,
						40,
						an_widht,
						25,
						io_confirmacao_positiva.is_pergunta_lista.split(";")
				);
			} else {
				io_transacao_componente = new VeSFormattedTextField(30, 40, an_widht, 25, MaskGet());
			}
		// Possui tipo de máscara definido ou resposta em lista.
		} else {
			// Reached when there is a mask string or when answers come as a list message. MaskGet
			// then picks a literal mask or a derived one.
			io_transacao_componente = new VeSFormattedTextField(30, 40, an_widht, 25, MaskGet());
		}
		// Adiciona o Label e campo de texto ao content.
		io_ctn.add(lo_lb_descricao_informacao);
		io_ctn.add(io_transacao_componente);
		// The listener goes on the input component itself, so Enter and Escape act only while it
		// has focus.
		io_transacao_componente.addKeyListener(new KeyAdapter() {
			@Override
			public final void keyPressed(KeyEvent ao_evt) {
				switch (ao_evt.getKeyCode()) {
				// Caso seja pressionado enter.
				case KeyEvent.VK_ENTER:
					String ls_informacao_adicional_confirmar = null;
					// Pegar campo de texto.
					if (io_confirmacao_positiva.in_codigo_mascara != null) {
						// Every branch with a mask code builds a text-based field, so the value is
						// read as text. Surrounding spaces are trimmed before the exact
						// comparison.
						ls_informacao_adicional_confirmar = ((JTextField) io_transacao_componente).getText().trim();
					// Ler item seleionado no ComboBox.
					} else if (io_transacao_componente instanceof VeSComboBox) {
						// Read as a combo box only when Window built one.
						ls_informacao_adicional_confirmar = ((VeSComboBox) io_transacao_componente).getSelectedItem().toString();
					}
					// If neither branch above produced a value (no mask code and no combo box), the
					// component is read as a text field, as built by Window.
					if (ls_informacao_adicional_confirmar == null) {
						ls_informacao_adicional_confirmar = ((JTextField) io_transacao_componente).getText().trim();
					}

					// Verifica se as informações coincidem.
					if (ls_informacao_adicional_confirmar.equals(is_informacao_adicional_confirmar)) {
						// Consume the event before closing so the Enter key does not reach other
						// listeners after the window is gone.
						ao_evt.consume();
						Confirm();
					// Caso contrário mostra ao operador informando-o do erro.
					} else {
						// A mismatch only shows an error message. The dialog stays open so the
						// operator can try again.
						io_transaction_manager.io_client.new V$PagueClientWindowException(
								new DalbeTorProcessamentoException(
									io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(
										DalbeTorMessageOld.MessageGet(104),
										false
								))
						);
					}
					break;
				// Se a opção selecionada for fechar a janela.
				case KeyEvent.VK_ESCAPE:
					// Mostra uma mensagem para se certificar de que a pessoa deseja fechar.
					if (VBIWindowMessage.Show(null,io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(14),false),VBIWindowMessage.QUESTION,VBIWindowMessage.YES_NO_OPTIONS,VBIWindowMessage.NO_OPTION)==VBIWindowMessage.YES_OPTION)
					{
						// This dispose is the overridden one, so it routes through Cancel and
						// WasConfirmed() returns false.
						dispose();
						ao_evt.consume();
					}
					else
						setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
					break;
				}
			}
		});
	}//Fim Window().
	protected final void WindowSetup() {
		
	}//Fim WindowSetup().
	/**
	 * Set the flag before releasing the window, so a caller waiting on the close reads the final
	 * state.
	 */
	private final void Cancel() {
		ib_confirm = false;
		super.dispose();
	}
	private final void Confirm() {
		ib_confirm = true;
		super.dispose();
	}
	/**
	 * Every outside dispose counts as a cancel. Only Confirm marks the dialog as confirmed.
	 */
	@Override
	public final void dispose() {
		Cancel();
	}//Fim dispose().
	public final boolean WasConfirmed() {
		return ib_confirm;
	}//Fim WasConfirmed().
	public final String MaskGet() {
		String ls_caracter = "";
		// A literal mask string is used only when there is no mask code. Otherwise the mask is
		// derived from the code, question, maximum size and special-character flag.
		if (io_confirmacao_positiva.is_tipo_mascara != null
				&& io_confirmacao_positiva.in_codigo_mascara == null) {
			ls_caracter = io_confirmacao_positiva.is_tipo_mascara;
		} else {
			String ls_tipo_mascara =
					DalbeTorClientUtil.TipoMascaraGet(
							io_confirmacao_positiva.in_codigo_mascara,
							io_confirmacao_positiva.is_pergunta,
							io_confirmacao_positiva.in_tamanho_maximo,
							io_confirmacao_positiva.ib_char_special);

			ls_caracter = ls_tipo_mascara;
		}
		return ls_caracter;
	}//Fim MaskGet().

}//Fim DalbeTorWindowInformacaoAdicionalConfirmar.
