/*
 * Builds a two-network configuration in memory and walks DalbeTorConfiguracaoClient through the
 * steps of a card sale: transaction type, card number, entry mode and payment form. The helpers
 * assemble networks, BIN parameters and sale flows, and VendaIniciar and Venda hand each test a
 * datastore at a known step. UltimoEstadoSalvolGet and Back show that the search state survives a
 * refused filter and can be rewound to an earlier step.
 */
package dalbetor.structure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import dalbetor.common.DalbeTorUtil;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException;
import lib.type.VeSInteger;

/**
 * The configuration engine as the client drives it while a card sale is typed: the datastore is
 * built from the downloaded configuration, gets the transaction, and each field filters it.
 */
class DalbeTorConfiguracaoClientTest {

	/**
	 * Card types and payment forms come from DalbeTorUtil, while the two entry modes are plain
	 * literals.
	 */
	private static final String CREDITO = DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO, DEBITO = DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
	private static final String CHIP = "Circuito Integrado", DIGITADO = "Digitado";
	private static final String A_VISTA = DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA, PARCELADO = DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO;

	/** Alfa takes credit by chip and debit typed; Beta credit typed (cash, or instalments with the CVV) and debit by chip. */
	private static DalbeTorConfiguracaoData DuasRedes() throws Exception {
		return Configuracao(Rede("Alfa", Bits(CREDITO, CHIP, A_VISTA), Bits(DEBITO, DIGITADO, A_VISTA)),
			Rede("Beta", Bits(CREDITO, DIGITADO, A_VISTA), Bits(CREDITO, DIGITADO, PARCELADO, "parcelas", "codigo_seguranca"), Bits(DEBITO, CHIP, A_VISTA)));
	}

	private static DalbeTorConfiguracaoData Configuracao(DalbeTorConfiguracaoParametro... ao_redes) {
		// Only the per-network parameters are filled; each argument becomes one network of the
		// configuration.
		DalbeTorConfiguracaoData lo_cfg = new DalbeTorConfiguracaoData();
		lo_cfg.io_cfg_parametro = ao_redes;
		return lo_cfg;
	}

	/** A network with credit and debit for BINs 400000-499999 and the given bit maps of a card sale. */
	private static DalbeTorConfiguracaoParametro Rede(String as_rede, DalbeTorValorLojaBitsConfiguracao... ao_bits) throws Exception {
		DalbeTorConfiguracaoParametro lo_rede = new DalbeTorConfiguracaoParametro();
		lo_rede.io_valor_loja_rede = new DalbeTorValorLojaRedeConfiguracao();
		lo_rede.io_valor_loja_rede.is_rede = as_rede;
		lo_rede.io_valor_loja_rede.io_configuracao = new DalbeTorValorLojaRedeConfiguracao.Configuracao();
		// Chip entry is enabled on both networks, so which network remains depends only on the bit
		// maps.
		lo_rede.io_valor_loja_rede.io_configuracao.ib_entrada_chip = Boolean.TRUE;
		// Every network carries the same credit and debit BIN range, so the card number alone
		// keeps both networks.
		lo_rede.io_valor_loja_parametro = new DalbeTorValorLojaParametroConfiguracao[] { Parametro(as_rede, CREDITO), Parametro(as_rede, DEBITO) };
		// The bit maps are created without a network, so each one is tagged here with the network
		// that owns it.
		for (DalbeTorValorLojaBitsConfiguracao lo_bits : ao_bits)
			lo_bits.is_rede = as_rede;
		lo_rede.io_valor_loja_bits = ao_bits;
		return lo_rede;
	}

	private static DalbeTorValorLojaParametroConfiguracao Parametro(String as_rede, String as_cartao_tipo) throws Exception {
		DalbeTorValorLojaParametroConfiguracao lo_parametro = new DalbeTorValorLojaParametroConfiguracao(null);
		lo_parametro.is_rede = as_rede;
		lo_parametro.is_administradora = "Visa";
		lo_parametro.is_cartao_tipo = lo_parametro.is_produto = as_cartao_tipo;
		// The range 400000 to 499999 covers BIN 411111 of 4111111111111111 but not 555566 of
		// 5555666677778888.
		lo_parametro.in_bin_de = new VeSInteger("400000");
		lo_parametro.in_bin_ate = new VeSInteger("499999");
		return lo_parametro;
	}

	/** One flow collecting the card number, the payment form and the named fields. */
	private static DalbeTorValorLojaBitsConfiguracao Bits(String as_tipo_cartao, String as_entrada, String as_pagamento, String... as_coletas) throws Exception {
		DalbeTorValorLojaBitsConfiguracao lo_bits = new DalbeTorValorLojaBitsConfiguracao();
		lo_bits.is_tipo_transacao = DalbeTorUtil.TRANSACAO_TIPO_CARTAO_VENDER;
		lo_bits.is_tipo_cartao = as_tipo_cartao;
		lo_bits.is_cartao_entrada = as_entrada;
		lo_bits.is_pagamento = as_pagamento;
		DalbeTorValorLojaBitsConfiguracao.Fluxo lo_fluxo = new DalbeTorValorLojaBitsConfiguracao.Fluxo();
		// Every public field of Fluxo gets a Coleta. Card number, payment form and the named
		// fields are collected, and every other field is not; for example, Beta's instalment flow
		// also asks for parcelas and codigo_seguranca.
		for (Field lo_field : DalbeTorValorLojaBitsConfiguracao.Fluxo.class.getFields()) {
			DalbeTorValorLojaBitsConfiguracao.Coleta lo_coleta = new DalbeTorValorLojaBitsConfiguracao.Coleta();
			lo_coleta.ib_collect = Arrays.asList(as_coletas).contains(lo_field.getName()) || lo_field.getName().equals("cartao_numero") || lo_field.getName().equals("forma_pagamento");
			lo_field.set(lo_fluxo, lo_coleta);
		}
		lo_bits.io_fluxos = new DalbeTorValorLojaBitsConfiguracao.Fluxo[] { lo_fluxo };
		return lo_bits;
	}

	/** The datastore as the client holds it once the card sale window opens. */
	private static DalbeTorConfiguracaoClient VendaIniciar(DalbeTorConfiguracaoData ao_cfg, String as_cartao_numero, String as_tipo, String as_entrada) throws Exception {
		DalbeTorConfiguracaoClient lo_datastore = new DalbeTorConfiguracaoClient(ao_cfg);
		DalbeTorTransacao lo_transacao = new DalbeTorTransacao(DalbeTorUtil.TRANSACAO_TIPO_CARTAO_VENDER);
		DalbeTorTransacao.TransacaoCartao lo_cartao = lo_transacao.TransacaoCartaoInstanciar();
		lo_cartao.is_cartao_numero = as_cartao_numero;
		lo_cartao.is_tipo = as_tipo;
		lo_cartao.is_entrada = as_entrada;
		// The transaction is set, the state is reset, and then the sale is filtered by transaction
		// type; that last step can already refuse the sale.
		lo_datastore.TransactionSet(null, lo_transacao, false);
		lo_datastore.Reset(lo_transacao);
		lo_datastore.TransacaoTipoFiltrar(lo_transacao.is_tipo);
		return lo_datastore;
	}

	/** Card read: number, then entry mode, as the card button does. */
	private static DalbeTorConfiguracaoClient Venda(DalbeTorConfiguracaoData ao_cfg, String as_tipo, String as_entrada) throws Exception {
		DalbeTorConfiguracaoClient lo_datastore = VendaIniciar(ao_cfg, "4111111111111111", as_tipo, as_entrada);
		// The number is filtered before the entry mode. Both networks take BIN 411111 for credit
		// and debit, so both are still offered at this point.
		lo_datastore.CartaoNumeroFiltrar(lo_datastore.TransacaoGet().TransacaoCartaoGet().is_cartao_numero, true);
		assertArrayEquals(new Object[] { "Alfa", "Beta" }, lo_datastore.TransacaoRedeDisponivelGet(), "o tipo do cart\u00e3o sozinho n\u00e3o decide a rede");
		lo_datastore.CartaoEntradaTipoFiltrar(as_entrada, null, false, null);
		return lo_datastore;
	}

	@Test
	void cardTypeAndEntryModeNarrowTheSaleToOneNetwork() throws Exception {
		DalbeTorConfiguracaoData lo_cfg = DuasRedes();
		// Each row gives card type, entry mode and the only network left: credit by chip leaves
		// Alfa, credit typed leaves Beta, debit by chip leaves Beta, and debit typed leaves Alfa.
		for (String[] ls_caso : new String[][] { { CREDITO, CHIP, "Alfa" }, { CREDITO, DIGITADO, "Beta" }, { DEBITO, CHIP, "Beta" }, { DEBITO, DIGITADO, "Alfa" } }) {
			DalbeTorConfiguracaoClient lo_datastore = Venda(lo_cfg, ls_caso[0], ls_caso[1]);
			assertArrayEquals(new Object[] { ls_caso[2] }, lo_datastore.TransacaoRedeDisponivelGet(), Arrays.toString(ls_caso));
			assertEquals(ls_caso[2], lo_datastore.RedeNomeCapturar());
		}
	}

	@Test
	void aSaleThatNothingMatchesIsRefusedWithTheReasonAndTheSearchStaysUsable() throws Exception {
		DalbeTorConfiguracaoClient lo_datastore = VendaIniciar(DuasRedes(), "5555666677778888", CREDITO, CHIP);
		// The saved-state index is read before the failing filter and must be unchanged after it,
		// and a valid number must still filter afterwards.
		int ln_estado = lo_datastore.UltimoEstadoSalvolGet();
		DalbeTorConfiguracaoPesquisarException lo_ex = assertThrows(DalbeTorConfiguracaoPesquisarException.class, () -> lo_datastore.CartaoNumeroFiltrar("5555666677778888", true));
		// The message quotes the first six digits, 555566, which fall outside the BIN range of
		// both networks.
		assertEquals("OPERA\u00c7\u00c3O N\u00c3O PERMITIDA PARA ESTE CART\u00c3O.\n\nCart\u00e3o 555566 n\u00e3o est\u00e1 cadastrado para as redes ativas no momento", lo_ex.getMessage());
		assertEquals(ln_estado, lo_datastore.UltimoEstadoSalvolGet());
		lo_datastore.CartaoNumeroFiltrar("4111111111111111", true);

		DalbeTorConfiguracaoData lo_so_debito = Configuracao(Rede("Alfa", Bits(DEBITO, CHIP, A_VISTA)));
		// With only a debit flow configured, the credit sale is refused while it is being started,
		// before any card number is filtered.
		lo_ex = assertThrows(DalbeTorConfiguracaoPesquisarException.class, () -> VendaIniciar(lo_so_debito, "4111111111111111", CREDITO, CHIP));
		assertEquals("Transa\u00e7\u00e3o Cart\u00e3o Vender n\u00e3o permitida para cart\u00e3o Cr\u00e9dito.", lo_ex.getMessage());
	}

	@Test
	void instalmentsAndCvvAreAskedOnlyByTheFlowOfTheChosenPayment() throws Exception {
		DalbeTorConfiguracaoClient lo_datastore = Venda(DuasRedes(), CREDITO, DIGITADO);
		// Credit typed leaves only Beta, whose two flows offer the cash and instalment forms in
		// the order they were configured.
		Object[] lo_formas = lo_datastore.TransacaoPagamentoFormaDisponivelGet();
		assertEquals(Arrays.asList(A_VISTA, PARCELADO), Arrays.asList(lo_formas));
		// This is the state saved before a payment form is chosen; Back returns to it, so the
		// second choice starts again from both flows.
		int ln_estado = lo_datastore.UltimoEstadoSalvolGet();

		// The instalment form selects the flow that collects parcelas and codigo_seguranca, so
		// both checks answer true.
		assertEquals(PARCELADO, lo_datastore.TransacaoPagamentoFormaFiltrar(lo_formas[1]));
		assertTrue(lo_datastore.TransacaoNumeroParcelasColetaVerificar());
		assertTrue(lo_datastore.CodigoSegurancaNecessidadeVerificar());

		lo_datastore.Back(ln_estado);
		// After Back, the cash form selects the flow that collects neither, so both checks answer
		// false.
		assertEquals(A_VISTA, lo_datastore.TransacaoPagamentoFormaFiltrar(lo_formas[0]));
		assertFalse(lo_datastore.TransacaoNumeroParcelasColetaVerificar());
		assertFalse(lo_datastore.CodigoSegurancaNecessidadeVerificar());
	}
}
