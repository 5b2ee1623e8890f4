/*
 * Serializable link between a chip application identifier and a card brand and card type, with pat
 * and voucher flags, readable only through getters.
 */
package dalbetor.structure;

import java.io.Serializable;

/**
 * Relacao entre um AID de chip e a bandeira do cartao.
 */
public class VSPagueCartaoBandeiraAid implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String is_application_identifier, is_bandeira, is_tipo_cartao;
	/**
	 * Primitive booleans, so unset flags read as false, never null.
	 */
	private boolean ib_pat, ib_voucher;

	public String ApplicationIdentifierGet() { return is_application_identifier; }
	public String BandeiraGet() { return is_bandeira; }
	public String TipoCartaoGet() { return is_tipo_cartao; }
	public boolean isPat() { return ib_pat; }
	public boolean isVoucher() { return ib_voucher; }
}
