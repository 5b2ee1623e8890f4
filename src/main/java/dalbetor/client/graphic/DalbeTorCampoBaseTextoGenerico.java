package dalbetor.client.graphic;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MaskFormatter;
import javax.swing.text.PlainDocument;

import lib.graphic.VeSFormattedTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.IVBIMensagem;
import dalbetor.structure.VBIMensagem;

/**
 * Campo de texto genérico das janelas de transação: o texto vem do operador ou da automação, é consistido pelo
 * número mínimo de colunas e gravado na transação por {@link #DadoSet(String)}.
 */
public abstract class DalbeTorCampoBaseTextoGenerico extends VeSFormattedTextField implements DalbeTorTransacaoComponenteManipular, IVBIMensagem
{
	protected static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorCampoBaseTextoGenerico.class);
	public static final int HEIGHT_DEFAULT = 25;
	/** Tipos de conteúdo: qualquer caractere, somente dígitos, dígitos e pontuação de documento. */
	public static final int TIPO_TEXTO = 0, TIPO_NUMERICO = 1, TIPO_DOCUMENTO = 2;
	/** Alinhamentos do texto: à esquerda, à direita, ao centro. */
	public static final int ALINHAMENTO_ESQUERDA = 0, ALINHAMENTO_DIREITA = 1, ALINHAMENTO_CENTRO = 2;

	protected DalbeTorClientTransactionManager io_transaction_manager;
	protected String is_hint;
	/**
	 * It is -1 until FluxoSalvar records a state for FluxoRetroceder.
	 */
	private int in_datastore_estado = -1;
	private int in_min_columns;
	private int in_max_columns;
	private String is_caracteres_validos;

	/**
	 * @param an_width Largura do campo.
	 * @param an_min_columns Mínimo de caracteres exigido na consistência.
	 * @param an_max_columns Máximo de caracteres aceitos (0: sem limite).
	 * @param as_text Texto inicial.
	 * @param an_tipo {@link #TIPO_TEXTO}, {@link #TIPO_NUMERICO} ou {@link #TIPO_DOCUMENTO}.
	 * @param an_alinhamento {@link #ALINHAMENTO_ESQUERDA}, {@link #ALINHAMENTO_DIREITA} ou {@link #ALINHAMENTO_CENTRO}.
	 * @param as_name Nome do campo apresentado ao operador.
	 */
	public DalbeTorCampoBaseTextoGenerico(int an_width, int an_min_columns, int an_max_columns, String as_text, int an_tipo, int an_alinhamento, String as_name)
	{
		super(0, 0, an_width, HEIGHT_DEFAULT);
		setName(as_name);
		in_min_columns = an_min_columns;
		in_max_columns = an_max_columns;
		// Any tipo other than TIPO_NUMERICO or TIPO_DOCUMENTO accepts every character.
		is_caracteres_validos = an_tipo == TIPO_NUMERICO ? "0123456789" : an_tipo == TIPO_DOCUMENTO ? "0123456789./-" : null;
		// Any other alignment value falls back to LEADING.
		setHorizontalAlignment(an_alinhamento == ALINHAMENTO_DIREITA ? SwingConstants.RIGHT : an_alinhamento == ALINHAMENTO_CENTRO ? SwingConstants.CENTER : SwingConstants.LEADING);
		// Initial text passes through the filter below, so it can be cut or stripped.
		if (as_text != null) setText(as_text);
	}

	public DalbeTorCampoBaseTextoGenerico(int an_width, int an_min_columns, int an_max_columns, int an_tipo, int an_alinhamento, String as_name)
	{
		this(an_width, an_min_columns, an_max_columns, null, an_tipo, an_alinhamento, as_name);
	}

	/**
	 * Campo formatado pela máscara (caracteres de {@link javax.swing.text.MaskFormatter}).
	 */
	public DalbeTorCampoBaseTextoGenerico(int an_width, int an_min_columns, String as_mask, String as_name)
	{
		// There is no column maximum here; while a MaskFormatter is installed, the filter below
		// leaves the text to the mask.
		this(an_width, an_min_columns, 0, null, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, as_name);
		// Only a non-null mask installs a formatter; otherwise the field is plain text.
		if (as_mask != null) setMaskFormatter(as_mask);
	}

	public DalbeTorCampoBaseTextoGenerico(int an_width, int an_min_columns, String as_name)
	{
		this(an_width, an_min_columns, 0, null, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, as_name);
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
				// o texto de uma máscara (ao instalá-la) passa inteiro: os caracteres e o limite valem para o digitado
				boolean lb_mascara = getFormatter() instanceof MaskFormatter;
				// Characters outside the valid set are dropped: with TIPO_NUMERICO, "1.2-3"
				// becomes "123".
				if (is_caracteres_validos != null && !lb_mascara)
				{
					StringBuilder lo_validos = new StringBuilder();
					for (char lc : as_text.toCharArray())
						if (is_caracteres_validos.indexOf(lc) >= 0) lo_validos.append(lc);
					as_text = lo_validos.toString();
				}
				// A maximum of 0 means no limit. With a maximum of 10 and 8 characters present,
				// pasting "ABCD" keeps "AB"; Math.max keeps the cut at zero when the field is
				// already over.
				if (in_max_columns > 0 && !lb_mascara && getLength() + as_text.length() > in_max_columns)
					as_text = as_text.substring(0, Math.max(0, in_max_columns - getLength()));
				// An insert left empty after filtering is skipped.
				if (!as_text.isEmpty()) super.insertString(an_offset, as_text, ao_attribute);
			}
		};
	}

	/**
	 * Restringe os caracteres aceitos pelo campo.
	 * 
	 * @param as_caracteres Os caracteres aceitos, ou null para aceitar todos.
	 */
	public void setValidCharacters(String as_caracteres)
	{
		// This takes effect on the next insert; text already in the field is not filtered again.
		// It also decides the N or X type sent to automation.
		is_caracteres_validos = as_caracteres;
	}

	public final int MinimoColunasGet()
	{
		return in_min_columns;
	}

	public final void MinimoColunasSet(int an_min_columns)
	{
		// Changes the bound read by DadoConsistir; 0 lets an empty field pass.
		in_min_columns = an_min_columns;
	}

	/**
	 * Um valor fixo ocupa o campo e o bloqueia; sem ele, o campo mantém o texto atual.
	 */
	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		DalbeTorTransactionFieldUtil.ValorFixoAplicar(this, FixedValueGet(), this::setText);
	}

	/**
	 * Preparo comum dos campos: visível só quando coletado com a janela visível; oculto e sem valor fixo, o dado
	 * vem da automação pela palavra-chave; o valor fixo, se houver, é aplicado.
	 */
	protected final void ColetaPadraoFazer(String as_keyword) throws DalbeTorProcessamentoException
	{
		DalbeTorTransactionFieldUtil.ColetaPadraoFazer(this, as_keyword, this::FixedValueGet, this::setText, this::DadoColetar);
	}

	/**
	 * O texto precisa ter o número mínimo de colunas.
	 */
	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		// Length is measured after trimming the ends: with a minimum of 3, " ab " fails with
		// 30101.
		if (getTextTrim().length() < in_min_columns)
		{
			throw new DalbeTorProcessamentoException(DalbeTorMessageOld.MessageGet(6).toString(new Object[] { getName(), Integer.toString(in_min_columns) }), 30101);
		}
	}

	/**
	 * Grava o texto sem os espaços das pontas; vazio é gravado como null.
	 */
	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		// Trimmed the same way DadoConsistir measures the text.
		String ls_texto = getTextTrim();
		DadoSet(ls_texto.isEmpty() ? null : ls_texto);
	}

	@Override
	public void DadoReset()
	{
		DadoSet(null);
		setText("");
	}

	/**
	 * Coleta o dado pela aplicação comercial até que ele seja consistente.
	 * 
	 * @param as_keyword A palavra-chave do dado.
	 * @param as_mask_default A máscara informada à aplicação comercial.
	 */
	public void DadoColetar(String as_keyword, String as_mask_default) throws DalbeTorProcessamentoException
	{
		// Automation is told "N" whenever the valid characters begin with the ten digits, which
		// covers TIPO_NUMERICO, TIPO_DOCUMENTO and any custom set starting that way; otherwise it
		// is told "X".
		DalbeTorTransactionFieldUtil.AutomacaoColetar(io_transaction_manager, this, as_keyword, is_caracteres_validos != null && is_caracteres_validos.startsWith("0123456789") ? "N" : "X", as_mask_default, null,
				as_informacao -> {
					// Locked before the answer is set and checked, so the field stays disabled
					// even if DadoConsistir rejects it.
					setEnabled(false);
					// The answer passes the same filter as typing: invalid characters are dropped
					// and the column maximum applies, except under a mask.
					setText(as_informacao);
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

	protected void ParametersSet(DalbeTorTransacao ao_parameters)
	{
		// The field keeps no transaction of its own; this goes to the manager.
		io_transaction_manager.TransactionSet(ao_parameters);
	}

	protected DalbeTorTransacao ParametersGet()
	{
		return io_transaction_manager.TransactionGet();
	}

	/** Um campo desabilitado (valor fixo) a janela já consiste e grava sozinha; avançar de novo pularia o campo seguinte. */
	@Override
	public void transferFocus()
	{
		if (isEnabled() && io_transaction_manager.isJanelaProcessarVisible()) DalbeTorTransactionFieldUtil.transferFocus(this);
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
	public Object mensagemOperador(VBIMensagem ao_mensagem)
	{
		// Operator messages are handed to the manager's automation interaction.
		return io_transaction_manager.io_client_to_server.getAutomationInteraction().mensagemOperador(ao_mensagem);
	}

	@Override
	public void coletar() throws DalbeTorProcessamentoException
	{
	}

	@Override
	public String getCollectValue()
	{
		// Returns the raw text without trimming, unlike DadoGravar.
		return getText();
	}

	/**
	 * O valor fixo do campo; com ele, o campo não é editado.
	 * 
	 * @return O valor fixo, ou null.
	 */
	protected abstract String FixedValueGet();

	/**
	 * Grava o dado na transação.
	 * 
	 * @param as_dado O dado, ou null para limpar.
	 */
	protected abstract void DadoSet(String as_dado);
}
