package dalbetor.client.graphic;

import javax.swing.JComponent;

import lib.type.VBIDatetime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.graphic.field.VeSFieldDate;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Campo de data das janelas de transação, no formato dado: a data vem do operador ou da automação e é
 * consistida pelos limites mínimo e máximo quando definidos.
 */
public abstract class DalbeTorCampoBaseDataGenerico extends VeSFieldDate implements DalbeTorTransacaoComponenteManipular
{
	protected static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorCampoBaseDataGenerico.class);
	public static final int HEIGHT_DEFAULT = 25;

	protected DalbeTorClientTransactionManager io_transaction_manager;
	protected String is_hint;
	/** Se a data já foi coletada pela automação. */
	protected boolean ib_coletou_background;
	/**
	 * State recorded by FluxoSalvar and handed back to FluxoRetroceder; it is -1 until the first
	 * save.
	 */
	private int in_datastore_estado = -1;
	private final String is_formato;
	private VBIDatetime id_data_minima, id_data_maxima;

	/**
	 * @param an_width Largura do campo.
	 * @param as_formato Formato da data, por exemplo "dd/MM/yy".
	 * @param as_name Nome do campo apresentado ao operador.
	 */
	public DalbeTorCampoBaseDataGenerico(int an_width, String as_formato, String as_name)
	{
		super(0, 0, an_width, HEIGHT_DEFAULT, as_formato);
		// Kept for the limit messages, and as the mask when automation gives none.
		is_formato = as_formato;
		setName(as_name);
	}

	public void DataMinimaSet(VBIDatetime ad_data)
	{
		id_data_minima = ad_data;
	}

	public void DataMaximaSet(VBIDatetime ad_data)
	{
		id_data_maxima = ad_data;
	}

	public VBIDatetime DataMaximaGet()
	{
		return id_data_maxima;
	}

	/**
	 * Uma data fixa ocupa o campo e o bloqueia.
	 */
	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		DalbeTorTransactionFieldUtil.ValorFixoAplicar(this, FixedValueGet(), this::setDate);
	}

	/**
	 * Preparo comum dos campos: visível só quando coletado com a janela visível; oculto e sem valor fixo, o dado
	 * vem da automação pela palavra-chave; o valor fixo, se houver, é aplicado.
	 */
	protected final void ColetaPadraoFazer(String as_keyword) throws DalbeTorProcessamentoException
	{
		DalbeTorTransactionFieldUtil.ColetaPadraoFazer(this, as_keyword, this::FixedValueGet, this::setDate, this::DadoColetar);
	}

	/**
	 * A data precisa ser válida no formato (código 30101) e estar entre os limites (30102 acima do máximo, 30103
	 * abaixo do mínimo).
	 */
	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		VBIDatetime ld_data = getDate();
		// A missing date fails with 30101 before the limits are read, so After and Before never
		// receive null.
		if (ld_data == null)
			throw new DalbeTorProcessamentoException(DalbeTorMessageOld.MessageGet(11).toString(new Object[] { getName() }), 30101);
		// Both bounds are inclusive: a date equal to the maximum or the minimum passes. A null
		// bound is not checked.
		if (id_data_maxima != null && ld_data.After(id_data_maxima))
			throw new DalbeTorProcessamentoException("Campo <" + getName() + "> não pode ser posterior a " + id_data_maxima.toString(is_formato) + ".", 30102);
		if (id_data_minima != null && ld_data.Before(id_data_minima))
			throw new DalbeTorProcessamentoException("Campo <" + getName() + "> não pode ser anterior a " + id_data_minima.toString(is_formato) + ".", 30103);
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		DadoSet(getDate());
	}

	@Override
	public void DadoReset()
	{
		DadoSet(null);
		setText("");
	}

	/**
	 * Coleta a data pela aplicação comercial, na máscara dada (ou no formato do campo), até que ela seja consistente.
	 */
	public void DadoColetar(String as_keyword, String as_mask_default) throws DalbeTorProcessamentoException
	{
		String ls_mascara = as_mask_default != null ? as_mask_default : is_formato;
		DalbeTorTransactionFieldUtil.AutomacaoColetar(io_transaction_manager, this, as_keyword, "D", ls_mascara, null,
				as_informacao -> {
					// The text is checked against the mask before the VBIDatetime is built, so a
					// wrong answer raises 30101 with both the text and the mask.
					if (!VBIDatetime.Datetime(as_informacao, ls_mascara)) throw new DalbeTorProcessamentoException("Data inválida (" + as_informacao + ") para a máscara (" + ls_mascara + ")", 30101);
					// Disabled before the date is set, so an automated value stays locked even if
					// consistency then fails.
					setEnabled(false);
					setDate(new VBIDatetime(as_informacao, ls_mascara));
					DadoConsistir();
					// Set only after DadoConsistir passes; a date outside the limits leaves it
					// false.
					ib_coletou_background = true;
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
		// Remembers the datastore's last saved state so FluxoRetroceder can go back to it.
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
		// Returns the text as shown in the field's format, not the parsed date.
		return getText();
	}

	/**
	 * A data fixa do campo; com ela, o campo não é editado.
	 */
	protected abstract VBIDatetime FixedValueGet();

	/**
	 * Grava a data na transação.
	 */
	protected abstract void DadoSet(VBIDatetime ad_dado);
}
