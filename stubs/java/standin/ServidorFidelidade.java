/*
 * Part of the payment-server stand-in (PaymentServerStandIn): the phone top-up and the loyalty
 * program, answered from the server's records. Phone: the operators of the settings
 * (telefone.N.operadora, .ddd area codes, .valores fixed values, .valor_minimo/.valor_maximo free
 * range); a top-up is refused for an unknown operator, an area code it does not serve, a number
 * not of 8 or 9 digits or a value it does not sell; the consult answers the operator's values and
 * the number's last top-up. Loyalty: the accounts of the settings (fidelidade.conta.N=CPF;points)
 * and those registered by CPF, their points (fidelidade.pontos_por_real a real accumulated), the
 * accumulations by NSU (reversed by that number while the balance holds them), the products
 * of fidelidade.produto.N (code;description;type;points) consulted and redeemed.
 */
package standin;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.VSPagueProdutoConsultaFidelidade;
import dalbetor.structure.DalbeTorTransacao;
import lib.type.VeSDecimal;

/**
 * No operator or loyalty system is asked. Every registration, points balance, accumulation and
 * last top-up is kept only in the static maps of this process, seeded from the settings file, and
 * a restart begins again from those settings.
 */
final class ServidorFidelidade {

	/** Points of each CPF registered. */
	private static final Map<String, Long> io_hmp_pontos = new ConcurrentHashMap<>();
	/** Accumulations by NSU: {CPF, points}; removed when reversed. */
	private static final Map<Long, Object[]> io_hmp_acumulo = new ConcurrentHashMap<>();
	/** Last top-up of each number (area code and number). */
	private static final Map<String, BigDecimal> io_hmp_recarga = new ConcurrentHashMap<>();

	private ServidorFidelidade() {
	}

	/** The refusal {code, message} of a phone or loyalty transaction, or null. */
	static String[] Recusa(DalbeTorTransacao ao_transacao, Properties ao_settings) {
		String ls_tipo = String.valueOf(ao_transacao.is_tipo);
		DalbeTorTransacao.TransacaoTelefone lo_telefone = ao_transacao.TransacaoTelefoneGet();
		if (DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR.equals(ls_tipo) || DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_CONSULTAR.equals(ls_tipo)) {
			int ln_operadora = lo_telefone == null ? 0 : OperadoraGet(lo_telefone, ao_settings);
			if (ln_operadora == 0)
				return new String[] { "58", "OPERADORA NAO ATENDIDA" };
			if (!Arrays.asList(ao_settings.getProperty("telefone." + ln_operadora + ".ddd", "").split(",")).contains(lo_telefone.is_telefone_ddd))
				return new String[] { "14", "DDD " + lo_telefone.is_telefone_ddd + " NAO ATENDIDO PELA OPERADORA" };
			if (lo_telefone.is_telefone_numero == null || !lo_telefone.is_telefone_numero.matches("\\d{8,9}"))
				return new String[] { "14", "NUMERO DE TELEFONE INVALIDO" };
			if (DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR.equals(ls_tipo) && !ValorVendido(ln_operadora, lo_telefone.in_telefone_valor_recarga, ao_settings))
				return new String[] { "13", "VALOR DE RECARGA NAO ACEITO PELA OPERADORA" };
			return null;
		}
		DalbeTorTransacao.TransacaoFidelidade lo_fidelidade = ao_transacao.TransacaoFidelidadeGet();
		if (!ls_tipo.startsWith("Fidelidade") || DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PRODUTO_CONSULTAR.equals(ls_tipo))
			return null;
		String ls_cpf = lo_fidelidade == null || lo_fidelidade.is_cpf_portador == null ? null : lo_fidelidade.is_cpf_portador.replaceAll("\\D", "");
		Long ln_saldo = ls_cpf == null ? null : PontosGet(ls_cpf, ao_settings);
		if (DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_CADASTRAR.equals(ls_tipo))
			return ls_cpf == null ? new String[] { "12", "CPF NAO INFORMADO" } : ln_saldo != null ? new String[] { "94", "CPF JA CADASTRADO" } : null;
		if (ln_saldo == null)
			return new String[] { "14", "CPF NAO CADASTRADO NO PROGRAMA" };
		if (DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ESTORNAR.equals(ls_tipo)) {
			Object[] lo_acumulo = ao_transacao.in_nsu_original == null ? null : io_hmp_acumulo.get(ao_transacao.in_nsu_original.longValue());
			return lo_acumulo == null || !ls_cpf.equals(lo_acumulo[0]) ? new String[] { "56", "ACUMULO NAO ENCONTRADO PARA O CPF" } : (Long) lo_acumulo[1] > ln_saldo ? new String[] { "51", "SALDO INSUFICIENTE PARA O ESTORNO" } : null;
		}
		if (DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR.equals(ls_tipo) && PontosResgate(lo_fidelidade, ao_settings) > ln_saldo)
			return new String[] { "51", "PONTOS INSUFICIENTES" };
		return null;
	}

	/** An approved phone or loyalty transaction: settles the records, fills the answer; the message shown. */
	static String Responder(DalbeTorTransacao ao_resposta, Properties ao_settings, String as_mensagem) {
		String ls_tipo = String.valueOf(ao_resposta.is_tipo), ls_linhas = null;
		if (!"00".equals(ao_resposta.is_resposta) || !(ls_tipo.startsWith("Telefone") || ls_tipo.startsWith("Fidelidade")))
			return as_mensagem;
		if (DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PRODUTO_CONSULTAR.equals(ls_tipo)) {
			List<VSPagueProdutoConsultaFidelidade> lo_produtos = ProdutosGet(ao_settings);
			if (ao_resposta.TransacaoFidelidadeGet() != null)
				ao_resposta.TransacaoFidelidadeGet().setProdutoDisponivelResgate(lo_produtos.toArray(new VSPagueProdutoConsultaFidelidade[0]));
			return lo_produtos.size() + " PRODUTOS PARA RESGATE";
		}
		DalbeTorTransacao.TransacaoTelefone lo_telefone = ao_resposta.TransacaoTelefoneGet();
		DalbeTorTransacao.TransacaoFidelidade lo_fidelidade = ao_resposta.TransacaoFidelidadeGet();
		if (lo_telefone != null) {
			int ln_operadora = OperadoraGet(lo_telefone, ao_settings);
			String ls_numero = "(" + lo_telefone.is_telefone_ddd + ") " + lo_telefone.is_telefone_numero;
			ls_linhas = "TELEFONE " + ls_numero + "\r\nOPERADORA " + ao_settings.getProperty("telefone." + ln_operadora + ".operadora") + "\r\n";
			if (DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR.equals(ls_tipo)) {
				io_hmp_recarga.put(ls_numero, lo_telefone.in_telefone_valor_recarga);
				as_mensagem = "RECARGA DE R$ " + Texto(lo_telefone.in_telefone_valor_recarga) + " PARA " + ls_numero + " EFETUADA";
			} else {
				StringBuilder ls_valores = new StringBuilder("VALORES");
				for (String ls_valor : ao_settings.getProperty("telefone." + ln_operadora + ".valores", "").split(","))
					if (!ls_valor.isEmpty())
						ls_valores.append(" R$ ").append(Texto(new BigDecimal(ls_valor)));
				if (ao_settings.getProperty("telefone." + ln_operadora + ".valor_minimo") != null)
					ls_valores.append(" OU DE R$ ").append(Texto(new BigDecimal(ao_settings.getProperty("telefone." + ln_operadora + ".valor_minimo")))).append(" A R$ ").append(Texto(new BigDecimal(ao_settings.getProperty("telefone." + ln_operadora + ".valor_maximo"))));
				BigDecimal ln_ultima = io_hmp_recarga.get(ls_numero);
				ls_linhas += ls_valores + "\r\n" + (ln_ultima == null ? "SEM RECARGA ANTERIOR" : "ULTIMA RECARGA R$ " + Texto(ln_ultima)) + "\r\n";
				as_mensagem = ao_settings.getProperty("telefone." + ln_operadora + ".operadora") + " " + ls_valores;
			}
		} else if (lo_fidelidade != null) {
			String ls_cpf = lo_fidelidade.is_cpf_portador.replaceAll("\\D", "");
			long ln_pontos = 0;
			if (DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_CADASTRAR.equals(ls_tipo))
				io_hmp_pontos.put(ls_cpf, 0L);
			else if (DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR.equals(ls_tipo)) {
				ln_pontos = ao_resposta.in_valor == null ? 0 : ao_resposta.in_valor.multiply(new BigDecimal(ao_settings.getProperty("fidelidade.pontos_por_real", "1"))).setScale(0, RoundingMode.DOWN).longValue();
				io_hmp_acumulo.put(ao_resposta.in_nsu.longValue(), new Object[] { ls_cpf, ln_pontos });
			} else if (DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ESTORNAR.equals(ls_tipo))
				ln_pontos = -(Long) io_hmp_acumulo.remove(ao_resposta.in_nsu_original.longValue())[1];
			else if (DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR.equals(ls_tipo))
				ln_pontos = -PontosResgate(lo_fidelidade, ao_settings);
			long ln_saldo = io_hmp_pontos.merge(ls_cpf, ln_pontos, Long::sum);
			ls_linhas = "CPF " + ls_cpf + "\r\n" + (ln_pontos == 0 ? "" : "PONTOS " + (ln_pontos > 0 ? "+" : "") + ln_pontos + "\r\n") + "SALDO " + ln_saldo + " PONTOS\r\n";
			as_mensagem = (DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_CADASTRAR.equals(ls_tipo) ? "CPF " + ls_cpf + " CADASTRADO" : "SALDO " + ln_saldo + " PONTOS");
		}
		if (ls_linhas != null) {
			ao_resposta.is_comprovante_primeira_via = Comprovante(ao_resposta.is_comprovante_primeira_via, ls_linhas);
			ao_resposta.is_comprovante_segunda_via = Comprovante(ao_resposta.is_comprovante_segunda_via, ls_linhas);
		}
		return as_mensagem;
	}

	/** The receipt with the lines before its value. */
	private static String Comprovante(String as_comprovante, String as_linhas) {
		int ln_valor = as_comprovante == null ? -1 : as_comprovante.indexOf("VALOR ");
		return as_comprovante == null ? null : ln_valor < 0 ? as_comprovante + as_linhas : as_comprovante.substring(0, ln_valor) + as_linhas + as_comprovante.substring(ln_valor);
	}

	/** The points of the CPF, or null when it is not registered; the accounts of the settings (fidelidade.conta.N=CPF;points) count. */
	private static Long PontosGet(String as_cpf, Properties ao_settings) {
		for (int ln_1 = 1; ao_settings.getProperty("fidelidade.conta." + ln_1) != null; ln_1++) {
			String[] ls_conta = ao_settings.getProperty("fidelidade.conta." + ln_1).split(";");
			io_hmp_pontos.putIfAbsent(ls_conta[0], Long.valueOf(ls_conta[1]));
		}
		return io_hmp_pontos.get(as_cpf);
	}

	/** The operator of the settings named by the transaction (1...), or 0. */
	private static int OperadoraGet(DalbeTorTransacao.TransacaoTelefone ao_telefone, Properties ao_settings) {
		for (int ln_1 = 1; ao_settings.getProperty("telefone." + ln_1 + ".operadora") != null; ln_1++)
			if (ao_settings.getProperty("telefone." + ln_1 + ".operadora").equalsIgnoreCase(ao_telefone.is_telefone_operadora != null ? ao_telefone.is_telefone_operadora : String.valueOf(ao_telefone.is_telefone_concessionaria)))
				return ln_1;
		return 0;
	}

	private static boolean ValorVendido(int an_operadora, BigDecimal an_valor, Properties ao_settings) {
		if (an_valor == null)
			return false;
		for (String ls_valor : ao_settings.getProperty("telefone." + an_operadora + ".valores", "").split(","))
			if (!ls_valor.isEmpty() && new BigDecimal(ls_valor).compareTo(an_valor) == 0)
				return true;
		String ls_minimo = ao_settings.getProperty("telefone." + an_operadora + ".valor_minimo"), ls_maximo = ao_settings.getProperty("telefone." + an_operadora + ".valor_maximo");
		return ls_minimo != null && ls_maximo != null && an_valor.compareTo(new BigDecimal(ls_minimo)) >= 0 && an_valor.compareTo(new BigDecimal(ls_maximo)) <= 0;
	}

	/** The points of the product chosen, or else of the value redeemed. */
	private static long PontosResgate(DalbeTorTransacao.TransacaoFidelidade ao_fidelidade, Properties ao_settings) {
		for (VSPagueProdutoConsultaFidelidade lo_produto : ProdutosGet(ao_settings))
			if (lo_produto.getCodigoProduto().equals(ao_fidelidade.getCodigoProduto()))
				return lo_produto.getValor().longValue();
		return ao_fidelidade.in_valor_operacao == null ? 0 : ao_fidelidade.in_valor_operacao.setScale(0, RoundingMode.UP).longValue();
	}

	private static List<VSPagueProdutoConsultaFidelidade> ProdutosGet(Properties ao_settings) {
		List<VSPagueProdutoConsultaFidelidade> lo_produtos = new ArrayList<>();
		for (int ln_1 = 1; ao_settings.getProperty("fidelidade.produto." + ln_1) != null; ln_1++) {
			String[] ls_campos = ao_settings.getProperty("fidelidade.produto." + ln_1).split(";");
			VSPagueProdutoConsultaFidelidade lo_produto = new VSPagueProdutoConsultaFidelidade();
			try {
				for (Object[] lo_campo : new Object[][] { { "is_codigo_produto", ls_campos[0] }, { "is_descricao_produto", ls_campos[1] }, { "is_tipo_produto", ls_campos[2] }, { "in_valor", new VeSDecimal(ls_campos[3]) } }) {
					Field lo_field = VSPagueProdutoConsultaFidelidade.class.getDeclaredField((String) lo_campo[0]);
					lo_field.setAccessible(true);
					lo_field.set(lo_produto, lo_campo[1]);
				}
			} catch (ReflectiveOperationException ex) {
				throw new IllegalStateException(ex);
			}
			lo_produtos.add(lo_produto);
		}
		return lo_produtos;
	}

	private static String Texto(BigDecimal an_valor) {
		return an_valor == null ? "" : an_valor.setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ',');
	}
}
