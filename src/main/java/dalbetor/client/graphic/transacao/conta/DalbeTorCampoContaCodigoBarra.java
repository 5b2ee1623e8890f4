/*
 * Turns the typed or scanned text into the 44-digit bar code, rejects it when the check digit
 * fails, and stores it on the account the field was built for. From a valid code, DadoSet fills
 * the amount and the due date, but only where the account still lacks them. The field appears only
 * for the five bill and card payment or inquiry transaction types listed in isCollect.
 */
package dalbetor.client.graphic.transacao.conta;

import lib.type.VBIDatetime;
import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Codigo de barras da conta, lido ou digitado: os 44 digitos do codigo de barras ou a linha
 * digitavel do boleto (47) ou da conta de concessionaria (48). O digito geral e conferido e, do
 * boleto, saem o valor e o vencimento; da concessionaria, o valor.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoContaCodigoBarra extends DalbeTorCampoBaseTextoGenerico
{
	private final DalbeTorTransacao.TransacaoConta io_conta;

	public DalbeTorCampoContaCodigoBarra(DalbeTorTransacao.TransacaoConta ao_conta)
	{
		super(360, 44, 48, TIPO_NUMERICO, ALINHAMENTO_ESQUERDA, "Código de barras");
		io_conta = ao_conta;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_codigo_barras");
	}

	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		if (CodigoBarraGet(getTextTrim()) == null)
			throw new DalbeTorProcessamentoException("Campo <" + getName() + "> inválido.", 30101);
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		// A null entry, or one that fails the check, stores null and clears any earlier code;
		// nothing else is filled.
		String ls_codigo = as_dado == null ? null : CodigoBarraGet(as_dado);
		io_conta.is_codigo_barra = ls_codigo;
		if (ls_codigo == null)
			return;
		// Indices are zero-based. Codes starting with 8 take the amount from digits 4 to 14, and
		// only when digit 2 is 6 or 8. Other codes take the amount from digits 9 to 18 and the
		// due-date factor from digits 5 to 8.
		boolean lb_concessionaria = ls_codigo.charAt(0) == '8';
		String ls_valor = lb_concessionaria ? (ls_codigo.charAt(2) == '6' || ls_codigo.charAt(2) == '8' ? ls_codigo.substring(4, 15) : null) : ls_codigo.substring(9, 19);
		// A zero amount in the code leaves the account untouched, and so does an amount the
		// account already holds as nonzero.
		if (ls_valor != null && Long.parseLong(ls_valor) > 0 && (io_conta.in_valor == null || io_conta.in_valor.signum() == 0))
			io_conta.in_valor = new VeSDecimal(ls_valor, false, 2);
		int ln_fator = lb_concessionaria ? 0 : Integer.parseInt(ls_codigo.substring(5, 9));
		// A factor of zero leaves the due date unset, and codes starting with 8 never set it from
		// the code.
		if (ln_fator > 0 && io_conta.id_vencimento_data == null)
			io_conta.id_vencimento_data = VencimentoGet(ln_fator);
	}

	@Override
	protected String FixedValueGet()
	{
		return io_conta.is_codigo_barra;
	}

	@Override
	public boolean isCollect()
	{
		String ls_tipo = ParametersGet().is_tipo;
		return io_conta != null && (DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(ls_tipo) || DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_BOLETO_PAGAR.equals(ls_tipo)
				|| DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARNE_PAGAR.equals(ls_tipo) || DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR.equals(ls_tipo)
				|| DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARTAO_CONSULTAR.equals(ls_tipo));
	}

	/** Os 44 digitos do codigo de barras, ou null se o texto nao e um codigo valido. */
	private static String CodigoBarraGet(String as_texto)
	{
		// Non-digits are stripped first, so the dots and spaces of a typed line are accepted. A
		// 47-digit line is rebuilt from digits 0-3, then 32-46, 4-8, 10-19 and 21-30, dropping
		// positions 9, 20 and 31. A 48-digit line keeps four blocks of 11 and drops positions 11,
		// 23, 35 and 47. Both give 44 digits; any other length fails.
		String ls = as_texto.replaceAll("[^0-9]", "");
		if (ls.length() == 47 && ls.charAt(0) != '8')
			ls = ls.substring(0, 4) + ls.substring(32, 47) + ls.substring(4, 9) + ls.substring(10, 20) + ls.substring(21, 31);
		else if (ls.length() == 48 && ls.charAt(0) == '8')
			ls = ls.substring(0, 11) + ls.substring(12, 23) + ls.substring(24, 35) + ls.substring(36, 47);
		if (ls.length() != 44)
			return null;
		if (ls.charAt(0) != '8')
			return Modulo11(ls.substring(0, 4) + ls.substring(5), true) == ls.charAt(4) - '0' ? ls : null;
		String ls_sem_dv = ls.substring(0, 3) + ls.substring(4);
		// Codes starting with 8 test the digit at position 3 against the other 43 digits: modulo
		// 10 when digit 2 is 6 or 7, modulo 11 otherwise. Other codes test position 4 instead.
		int ln_dv = ls.charAt(2) == '6' || ls.charAt(2) == '7' ? Modulo10(ls_sem_dv) : Modulo11(ls_sem_dv, false);
		return ln_dv == ls.charAt(3) - '0' ? ls : null;
	}

	private static int Modulo10(String as_numero)
	{
		int ln_soma = 0;
		// Weights alternate 2 and 1 from the right, and two-digit products add their digits.
		// Worked example for "12": 2×2=4, 1×1=1, sum 5, result (10-5)%10=5.
		for (int ln = as_numero.length() - 1, ln_peso = 2; ln >= 0; ln--, ln_peso = 3 - ln_peso)
		{
			int ln_produto = (as_numero.charAt(ln) - '0') * ln_peso;
			ln_soma += ln_produto / 10 + ln_produto % 10;
		}
		return (10 - ln_soma % 10) % 10;
	}

	/** Modulo 11 com pesos 2 a 9; o boleto troca os restos 0, 10 e 11 por 1, a concessionaria por 0. */
	private static int Modulo11(String as_numero, boolean ab_boleto)
	{
		int ln_soma = 0;
		for (int ln = as_numero.length() - 1, ln_peso = 2; ln >= 0; ln--, ln_peso = ln_peso == 9 ? 2 : ln_peso + 1)
			ln_soma += (as_numero.charAt(ln) - '0') * ln_peso;
		int ln_dv = 11 - ln_soma % 11;
		return ln_dv >= 10 ? (ab_boleto ? 1 : 0) : ln_dv;
	}

	/** O fator de vencimento conta dias desde 07/10/1997 e recomeca em 1000 a partir de 22/02/2025. */
	private static VBIDatetime VencimentoGet(int an_fator)
	{
		final long DIA = 86400000L;
		// Two candidate dates come from the same factor, one per cycle, and the one nearer to the
		// current time is returned. Factors under 1000 place the newer candidate before its base
		// date.
		long ln_antigo = new VBIDatetime("07/10/1997", "dd/MM/yyyy").getDate().getTime() + an_fator * DIA;
		long ln_novo = new VBIDatetime("22/02/2025", "dd/MM/yyyy").getDate().getTime() + (an_fator - 1000) * DIA;
		long ln_hoje = System.currentTimeMillis();
		return new VBIDatetime(Math.abs(ln_novo - ln_hoje) < Math.abs(ln_antigo - ln_hoje) ? ln_novo : ln_antigo);
	}
}
