package dalbetor.client.graphic;

import javax.swing.JComponent;

import lib.graphic.field.VeSFieldMoney;
import lib.type.VeSDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Campo de valor monetário das janelas de transação: o valor vem do operador ou da automação e é consistido
 * pelos limites mínimo e máximo quando definidos.
 */
public abstract class DalbeTorCampoBaseDinheiroGenerico extends VeSFieldMoney implements DalbeTorTransacaoComponenteManipular
{
	protected static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorCampoBaseDinheiroGenerico.class);
	public static final int WIDTH_DEFAULT = 117, HEIGHT_DEFAULT = 25;

	protected DalbeTorClientTransactionManager io_transaction_manager;
	protected String is_hint;
	/**
	 * It is -1 until FluxoSalvar records the datastore's last saved state; FluxoRetroceder returns
	 * to it.
	 */
	private int in_datastore_estado = -1;
	private VeSDecimal in_valor_minimo, in_valor_maximo;

	/**
	 * @param an_valor Valor inicial, ou null.
	 * @param as_name Nome do campo apresentado ao operador.
	 */
	public DalbeTorCampoBaseDinheiroGenerico(VeSDecimal an_valor, String as_name)
	{
		super(0, 0, WIDTH_DEFAULT, HEIGHT_DEFAULT);
		setName(as_name);
		// Without an initial value the field starts blank.
		if (an_valor != null) setVeSDecimal(an_valor);
	}

	/**
	 * Mostra o valor no campo, com duas casas decimais.
	 */
	public void setVeSDecimal(VeSDecimal an_valor)
	{
		// The text holds the value in hundredths, rounded half up, with no sign or separator:
		// 12.345 shows as 1235 and -7.5 as 750. Null blanks the field.
		setText(an_valor == null ? "" : an_valor.setScale(2, java.math.RoundingMode.HALF_UP).unscaledValue().abs().toString());
	}

	public void ValorMinimoSet(VeSDecimal an_valor)
	{
		in_valor_minimo = an_valor;
	}

	public void ValorMaximoSet(VeSDecimal an_valor)
	{
		in_valor_maximo = an_valor;
	}

	/**
	 * Um valor fixo ocupa o campo e o bloqueia.
	 */
	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		DalbeTorTransactionFieldUtil.ValorFixoAplicar(this, FixedValueGet(), this::FixedValueSet);
	}

	/**
	 * Preparo comum dos campos: visível só quando coletado com a janela visível; oculto e sem valor fixo, o dado
	 * vem da automação pela palavra-chave; o valor fixo, se houver, é aplicado.
	 */
	protected final void ColetaPadraoFazer(String as_keyword) throws DalbeTorProcessamentoException
	{
		DalbeTorTransactionFieldUtil.ColetaPadraoFazer(this, as_keyword, this::FixedValueGet, this::FixedValueSet, this::DadoColetar);
	}

	/**
	 * Mostra o valor fixo no campo.
	 */
	protected void FixedValueSet(VeSDecimal an_value)
	{
		setVeSDecimal(an_value);
	}

	/**
	 * O valor precisa estar entre os limites definidos.
	 */
	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		DalbeTorTransactionFieldUtil.LimitesConsistir(this, getVeSDecimal(), in_valor_minimo, in_valor_maximo, VeSDecimal::format);
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		DadoSet(getVeSDecimal());
	}

	@Override
	public void DadoReset()
	{
		DadoSet(null);
		// The transaction is cleared first, then the shown text.
		setText("");
	}

	/**
	 * Coleta o valor pela aplicação comercial (com ponto ou vírgula decimal) até que ele seja consistente.
	 */
	public void DadoColetar(String as_keyword, String as_mask_default) throws DalbeTorProcessamentoException
	{
		DalbeTorTransactionFieldUtil.AutomacaoColetar(io_transaction_manager, this, as_keyword, "N", as_mask_default, null,
				as_informacao -> {
					VeSDecimal ln_valor;
					try
					{
						// The answer is parsed to two decimal places; text that cannot be parsed
						// becomes an error naming the field, with no code.
						ln_valor = new VeSDecimal(as_informacao, true, 2);
					}
					catch (NumberFormatException ex)
					{
						throw new DalbeTorProcessamentoException("Valor inválido para o campo <" + getName() + ">: " + as_informacao);
					}
					// Locked before the value is shown and checked, so the field stays disabled
					// even when DadoConsistir then rejects the value.
					setEnabled(false);
					setVeSDecimal(ln_valor);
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
		// Focus moves only while the processing window is visible.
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
		// Returns the text in hundredths as set by setVeSDecimal, not the decimal value.
		return getText();
	}

	/**
	 * O valor fixo do campo; com ele, o campo não é editado.
	 */
	protected abstract VeSDecimal FixedValueGet();

	/**
	 * Grava o valor na transação.
	 */
	protected abstract void DadoSet(VeSDecimal an_dado);
}
