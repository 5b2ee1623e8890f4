package dalbetor.client.graphic;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Lista de opções das janelas de transação: a opção vem do operador ou da automação e é gravada na transação
 * por {@link #DadoSet(String)}.
 */
public abstract class DalbeTorListaBaseGenerica extends JScrollPane implements DalbeTorTransacaoComponenteManipular
{
	protected static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorListaBaseGenerica.class);
	public static final int WIDTH_DEFAULT = 250, HEIGHT_DEFAULT = 100;

	/**
	 * Lista de seleção única, de qualquer tipo de opção.
	 */
	public static class Lista extends JList<Object>
	{
		private static final long serialVersionUID = 1L;

		public Object getSelectedItem()
		{
			return getSelectedValue();
		}
	}

	/**
	 * This is the actual list inside the scroll pane; focus, enablement and interaction all point
	 * to it.
	 */
	protected final Lista io_lt_list = new Lista();
	protected DalbeTorClientTransactionManager io_transaction_manager;
	protected String is_hint;
	private int in_datastore_estado = -1;

	public DalbeTorListaBaseGenerica(int an_width, String as_name)
	{
		// Single selection, so getSelectedValue is the one chosen option.
		io_lt_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		io_lt_list.setName(as_name);
		setViewportView(io_lt_list);
		setName(as_name);
		// Only the width varies; the height is always HEIGHT_DEFAULT.
		setSize(an_width, HEIGHT_DEFAULT);
	}

	public DalbeTorListaBaseGenerica(String as_name)
	{
		this(WIDTH_DEFAULT, as_name);
	}

	/**
	 * Mostra a lista quando há o que coletar e a janela é visível. Um valor fixo é aplicado e bloqueia a lista;
	 * sem ele, a primeira opção fica selecionada.
	 */
	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ListaMostrar();
	}

	private void ListaMostrar()
	{
		boolean lb_coletar = isCollect();
		// The list is hidden whenever there is nothing to collect, even with a visible client.
		setVisible(DalbeTorClient.VISIBLE && lb_coletar);
		if (lb_coletar)
		{
			// A fixed value takes precedence over selecting the first option.
			if (FixedValueGet() != null)
			{
				FixedValueSet();
			}
			else if (io_lt_list.getSelectedIndex() < 0 && io_lt_list.getModel().getSize() > 0)
			{
				io_lt_list.setSelectedIndex(0);
			}
		}
	}

	/**
	 * Preparo comum das listas: carrega as opções; com a janela visível, mostra a lista; oculta, a opção vem do
	 * valor fixo ou da automação pela palavra-chave.
	 */
	protected final void ColetaPadraoFazer(String as_keyword, Object[] ao_opcoes) throws DalbeTorProcessamentoException
	{
		// Null options keep the current list contents.
		if (ao_opcoes != null) io_lt_list.setListData(ao_opcoes);
		if (DalbeTorClient.VISIBLE)
		{
			ListaMostrar();
		}
		else
		{
			setVisible(false);
			if (isCollect())
			{
				if (FixedValueGet() == null) DadoColetar(as_keyword, null);
				else FixedValueSet();
			}
		}
	}

	/**
	 * Seleciona o valor fixo na lista, grava-o e bloqueia a lista.
	 */
	protected void FixedValueSet()
	{
		Object lo_fixed_value = FixedValueGet();
		if (lo_fixed_value == null) return;
		// A value not among the options leaves the selection as it was, yet DadoSet still stores
		// its text.
		io_lt_list.setSelectedValue(lo_fixed_value, true);
		DadoSet(lo_fixed_value.toString());
		setEnabled(false);
	}

	/**
	 * Uma lista habilitada com opções exige uma opção selecionada.
	 */
	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		// A disabled list (fixed value or automation) or an empty one passes without a selection.
		if (isEnabled() && io_lt_list.getModel().getSize() > 0 && io_lt_list.getSelectedIndex() < 0)
			throw new DalbeTorProcessamentoException("Selecione uma opção de <" + getName() + ">.");
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		Object lo_selecionado = io_lt_list.getSelectedValue();
		// With nothing selected, the transaction is left as it was.
		if (lo_selecionado != null) DadoSet(lo_selecionado.toString());
	}

	@Override
	public void DadoReset()
	{
		DadoSet(null);
		io_lt_list.clearSelection();
	}

	/**
	 * Coleta a opção pela aplicação comercial, que recebe as opções da lista e responde com o texto ou o número
	 * (a partir de 1) da opção.
	 */
	public void DadoColetar(String as_keyword, String as_mask_default) throws DalbeTorProcessamentoException
	{
		// Options are captured as text once, via String.valueOf, so the answer is matched against
		// exactly what automation was sent.
		String[] ls_opcoes = new String[io_lt_list.getModel().getSize()];
		for (int ln_1 = 0; ln_1 < ls_opcoes.length; ln_1++)
			ls_opcoes[ln_1] = String.valueOf(io_lt_list.getModel().getElementAt(ln_1));
		DalbeTorTransactionFieldUtil.AutomacaoColetar(io_transaction_manager, this, as_keyword, "X", as_mask_default, ls_opcoes.length > 0 ? ls_opcoes : null,
				as_informacao -> {
					int ln_indice = -1;
					// A text match comes first, ignoring case after AcentoTirar on both sides. The
					// first matching option wins, so an option whose text is "2" beats the number
					// 2.
					for (int ln_1 = 0; ln_1 < ls_opcoes.length && ln_indice < 0; ln_1++)
						if (lib.type.VeSString.AcentoTirar(ls_opcoes[ln_1]).equalsIgnoreCase(lib.type.VeSString.AcentoTirar(as_informacao.trim()))) ln_indice = ln_1;
					// Only then is a number of 1 to 4 digits tried, from 1 to the option count, so
					// parseInt cannot overflow: "2" with three options selects index 1.
					if (ln_indice < 0 && as_informacao.trim().matches("[0-9]{1,4}") && Integer.parseInt(as_informacao.trim()) >= 1
							&& Integer.parseInt(as_informacao.trim()) <= ls_opcoes.length)
						ln_indice = Integer.parseInt(as_informacao.trim()) - 1;
					if (ln_indice < 0) throw new DalbeTorProcessamentoException("Opção inválida para <" + getName() + ">: " + as_informacao);
					io_lt_list.setSelectedIndex(ln_indice);
					setEnabled(false);
					DadoConsistir();
				});
	}

	/**
	 * Por padrão, coleta quando há opções na lista.
	 */
	@Override
	public boolean isCollect()
	{
		// By default an empty list is never collected.
		return io_lt_list.getModel().getSize() >= 1;
	}

	@Override
	public void setEnabled(boolean ab_enabled)
	{
		// The inner list must follow, since it is what the operator actually uses.
		super.setEnabled(ab_enabled);
		io_lt_list.setEnabled(ab_enabled);
	}

	@Override
	public boolean isEditable()
	{
		return isEnabled();
	}

	@Override
	public void setEditable(boolean ab_editable)
	{
		setEnabled(ab_editable);
	}

	@Override
	public void requestFocus()
	{
		io_lt_list.requestFocus();
	}

	@Override
	public boolean isFocusOwner()
	{
		return io_lt_list.isFocusOwner();
	}

	@Override
	public void transferFocus()
	{
		if (io_transaction_manager.isJanelaProcessarVisible()) DalbeTorTransactionFieldUtil.transferFocus(io_lt_list);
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
	public String HintGet()
	{
		return is_hint;
	}

	@Override
	public JComponent[] ComponenteUsuarioInteracaoGet()
	{
		return new JComponent[] { io_lt_list };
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
		Object lo_selecionado = io_lt_list.getSelectedValue();
		return lo_selecionado != null ? lo_selecionado.toString() : "";
	}

	/**
	 * O valor fixo da lista; com ele, a lista não é editada.
	 */
	protected abstract Object FixedValueGet();

	/**
	 * Grava a opção na transação.
	 */
	protected abstract void DadoSet(String as_dado);
}
