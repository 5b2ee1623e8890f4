/*
 * Stand-in for the maker's framework class lib.graphic.VeSTable, written from its callers: a JTable
 * whose columns are described by rows of {title, header tip, editable, width, value class,
 * horizontal alignment, ...}, with a foreground colour per row.
 */
package lib.graphic;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class VeSTable extends JTable {

	private static final long serialVersionUID = 1L;

	private final Object[][] io_columns;
	private final Map<Integer, Color> io_row_colors = new HashMap<>();

	public VeSTable(int an_auto_resize_mode, Object[][] ao_columns) {
		io_columns = ao_columns;
		Vector<Object> lo_titles = new Vector<>();
		for (Object[] lo_column : ao_columns)
			lo_titles.add(lo_column[0]);
		setModel(new DefaultTableModel(lo_titles, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int an_row, int an_column) {
				return Boolean.TRUE.equals(Attribute(an_column, 2));
			}

			@Override
			public Class<?> getColumnClass(int an_column) {
				return Attribute(an_column, 4) instanceof Class ? (Class<?>) Attribute(an_column, 4) : Object.class;
			}
		});
		setAutoResizeMode(an_auto_resize_mode);
		setTableHeader(new JTableHeader(getColumnModel()) {
			private static final long serialVersionUID = 1L;

			@Override
			public String getToolTipText(MouseEvent ao_event) {
				int ln_column = columnAtPoint(ao_event.getPoint());
				return ln_column < 0 ? null : (String) Attribute(convertColumnIndexToModel(ln_column), 1);
			}
		});
		ColumnsApply();
	}

	private void ColumnsApply() {
		for (int ln_1 = 0; ln_1 < io_columns.length; ln_1++) {
			if (Attribute(ln_1, 3) instanceof Integer)
				getColumnModel().getColumn(ln_1).setPreferredWidth((Integer) Attribute(ln_1, 3));
			if (Attribute(ln_1, 5) instanceof Integer) {
				DefaultTableCellRenderer lo_renderer = new DefaultTableCellRenderer();
				lo_renderer.setHorizontalAlignment((Integer) Attribute(ln_1, 5));
				getColumnModel().getColumn(ln_1).setCellRenderer(lo_renderer);
			}
		}
	}

	private Object Attribute(int an_column, int an_attribute) {
		return an_column < io_columns.length && an_attribute < io_columns[an_column].length ? io_columns[an_column][an_attribute] : null;
	}

	/** Replaces the rows; each element is a row given as a Vector or an array. */
	public void setDataVector(Vector<?> ao_rows) {
		Vector<Vector<Object>> lo_rows = new Vector<>();
		for (Object lo_row : ao_rows)
			lo_rows.add(lo_row instanceof Object[] ? new Vector<>(java.util.Arrays.asList((Object[]) lo_row)) : new Vector<>((Vector<?>) lo_row));
		Vector<Object> lo_titles = new Vector<>();
		for (Object[] lo_column : io_columns)
			lo_titles.add(lo_column[0]);
		((DefaultTableModel) getModel()).setDataVector(lo_rows, lo_titles);
		ColumnsApply();
		io_row_colors.clear();
	}

	public void setForegroundLineColor(int[] an_rows, Color[] ao_colors) {
		for (int ln_1 = 0; ln_1 < an_rows.length; ln_1++)
			io_row_colors.put(an_rows[ln_1], ao_colors[ln_1]);
	}

	@Override
	public Component prepareRenderer(TableCellRenderer ao_renderer, int an_row, int an_column) {
		Component lo_component = super.prepareRenderer(ao_renderer, an_row, an_column);
		if (!isRowSelected(an_row))
			lo_component.setForeground(io_row_colors.getOrDefault(an_row, getForeground()));
		return lo_component;
	}
}
