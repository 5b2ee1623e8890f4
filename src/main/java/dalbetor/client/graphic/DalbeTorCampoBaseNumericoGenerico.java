package dalbetor.client.graphic;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import lib.graphic.VeSFormattedTextField;
import lib.type.VeSInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Campo numérico inteiro das janelas de transação: aceita só dígitos, até o número máximo deles, e consiste o
 * valor pelos limites mínimo e máximo quando definidos.
 */
public abstract class DalbeTorCampoBaseNumericoGenerico extends VeSFormattedTextField implements DalbeTorTransacaoComponenteManipular
{
	protected static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorCampoBaseNumericoGenerico.class);
	public static final int HEIGHT_DEFAULT = 25;

	protected DalbeTorClientTransactionManager io_transaction_manager;
	protected String is_hint;
	/**
	 * It is -1 until FluxoSalvar records a state for FluxoRetroceder.
	 */
	private int in_datastore_estado = -1;
	private final int in_max_digitos;
	private VeSInteger in_valor_minimo, in_valor_maximo;

	/**
	 * @param an_width Largura do campo.
	 * @param an_max_digitos Quantidade máxima de dígitos.
	 * @param as_name Nome do campo apresentado ao operador.
	 * @param as_text Texto inicial.
	 */
	public DalbeTorCampoBaseNumericoGenerico(int an_width, int an_max_digitos, String as_name, String as_text)
	{
		super(0, 0, an_width, HEIGHT_DEFAULT);
		in_max_digitos = an_max_digitos;
		setName(as_name);
		setHorizontalAlignment(SwingConstants.RIGHT);
		// Initial text passes through the document below, so non-digits are dropped.
		if (as_text != null) setText(as_text);
	}

	@Override
	protected Document createDefaultModel()
	{
		return new PlainDocument()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void insertString(int an_offset, String as_text, AttributeSet ao_attribute) throws BadLocationException
			{
				if (as_text == null) return;
				// Every non-digit is dropped, whether typed or pasted: "1.234-5" becomes "12345".
				String ls_digitos = as_text.replaceAll("[^0-9]", "");
				// A maximum of 0 or less means no limit. With a maximum of 6 and 4 digits present,
				// inserting "789" keeps "78"; Math.max keeps the cut at zero when the field is
				// already full.
				if (in_max_digitos > 0 && getLength() + ls_digitos.length() > in_max_digitos)
					ls_digitos = ls_digitos.substring(0, Math.max(0, in_max_digitos - getLength()));
				// Nothing is inserted when no digit is left.
				if (!ls_digitos.isEmpty()) super.insertString(an_offset, ls_digitos, ao_attribute);
			}
		};
	}

	public void ValorMinimoSet(VeSInteger an_valor)
	{
		in_valor_minimo = an_valor;
	}

	public void ValorMaximoSet(VeSInteger an_valor)
	{
		in_valor_maximo = an_valor;
	}

	/**
	 * O valor digitado, ou null quando vazio.
	 */
	public VeSInteger ValorGet()
	{
		String ls_texto = getText().trim();
		// Blank means null, not zero; the text holds digits only, so the number is read as typed.
		return ls_texto.isEmpty() ? null : new VeSInteger(ls_texto);
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		DalbeTorTransactionFieldUtil.ValorFixoAplicar(this, FixedValueGet(), ln_valor -> setText(ln_valor.toString()));
	}

	/**
	 * Preparo comum dos campos: visível só quando coletado com a janela visível; oculto e sem valor fixo, o dado
	 * vem da automação pela palavra-chave; o valor fixo, se houver, é aplicado.
	 */
	protected final void ColetaPadraoFazer(String as_keyword) throws DalbeTorProcessamentoException
	{
		DalbeTorTransactionFieldUtil.ColetaPadraoFazer(this, as_keyword, this::FixedValueGet, ln_valor -> setText(ln_valor.toString()), this::DadoColetar);
	}

	/**
	 * Com limite mínimo, o campo não pode ficar vazio; o valor precisa estar entre os limites definidos.
	 */
	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		VeSInteger ln_valor = ValorGet();
		// An empty field fails with 30101 only when a minimum is set; a maximum alone lets it stay
		// empty.
		if (ln_valor == null)
		{
			if (in_valor_minimo != null) throw new DalbeTorProcessamentoException("Campo <" + getName() + "> não pode ser vazio.", 30101);
			return;
		}
		DalbeTorTransactionFieldUtil.LimitesConsistir(this, ln_valor, in_valor_minimo, in_valor_maximo, VeSInteger::toString);
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		DadoSet(ValorGet());
	}

	@Override
	public void DadoReset()
	{
		DadoSet(null);
		setText("");
	}

	/**
	 * Coleta o dado pela aplicação comercial até que ele seja consistente.
	 */
	public void DadoColetar(String as_keyword, String as_mask_default) throws DalbeTorProcessamentoException
	{
		DalbeTorTransactionFieldUtil.AutomacaoColetar(io_transaction_manager, this, as_keyword, "N", as_mask_default, null,
				as_informacao -> {
					// Only digits after trimming are accepted: " 42 " is taken as "42", while "-3"
					// or "4.2" fails with no code.
					if (!as_informacao.trim().matches("[0-9]+")) throw new DalbeTorProcessamentoException("Campo <" + getName() + "> aceita somente números.");
					setEnabled(false);
					// setText goes through the digit filter, so with a maximum of 4 an answer of
					// "123456" is kept as "1234" before the limits are checked.
					setText(as_informacao.trim());
					DadoConsistir();
				});
	}

	@Override
	public void FluxoRetroceder()
	{
		DalbeTorTransactionFieldUtil.FluxoRetroceder(io_transaction_manager, in_datastore_estado);
	}

	@Override
	public void FluxoSalvar()
	{
		in_datastore_estado = io_transaction_manager.io_datastore.UltimoEstadoSalvolGet();
	}

	@Override
	public final void Configurar(DalbeTorClientTransactionManager ao_interface) throws IllegalArgumentException
	{
		io_transaction_manager = DalbeTorTransactionFieldUtil.ManagerConferir(ao_interface);
	}

	protected DalbeTorTransacao ParametersGet()
	{
		return io_transaction_manager.TransactionGet();
	}

	@Override
	public void transferFocus()
	{
		if (io_transaction_manager.isJanelaProcessarVisible()) DalbeTorTransactionFieldUtil.transferFocus(this);
	}

	@Override
	public String HintGet()
	{
		return is_hint;
	}

	@Override
	public JComponent[] ComponenteUsuarioInteracaoGet()
	{
		return new JComponent[] { this };
	}

	@Override
	public boolean ComponenteUsuarioInteracaoSet(JComponent[] ao_componentes)
	{
		return false;
	}

	@Override
	public void coletar() throws DalbeTorProcessamentoException
	{
	}

	@Override
	public String getCollectValue()
	{
		// Returns the raw text, digits only.
		return getText();
	}

	/**
	 * O valor fixo do campo; com ele, o campo não é editado.
	 */
	protected abstract VeSInteger FixedValueGet();

	/**
	 * Grava o dado na transação.
	 */
	protected abstract void DadoSet(VeSInteger an_dado);
}
