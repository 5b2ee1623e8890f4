/*
 * Stand-in for the maker's framework class lib.database.VeSDatabaseSqlException, written from its
 * callers: the failure of a database query.
 */
package lib.database;

public class VeSDatabaseSqlException extends Exception {

	private static final long serialVersionUID = 1L;

	public VeSDatabaseSqlException(String as_mensagem) {
		super(as_mensagem);
	}
}
