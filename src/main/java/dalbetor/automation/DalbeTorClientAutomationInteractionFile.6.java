package dalbetor.automation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import lib.graphic.window.VeSWindowProgress;
import lib.type.VeSNumber;
import dalbetor.client.interaction.DalbeTorTransactionInteraction;
import dalbetor.client.lib.graphic.window.ClientWindowProgress;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.structure.VBIMensagem;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento.SubVendedorSplitPagamento;

public final class DalbeTorClientAutomationInteractionFile extends DalbeTorClientAutomationInteraction implements DalbeTorTransactionInteraction {
    private class TagsPadraoPayGo extends TagsPadrao{

        private String taxaServico;
        private String taxaEmbarque;
        private String viasComprovantes;
        private String numeroCartao;
        private String numeroCartaoPadronizado;
        private String nomeCliente;
        private String nomeProduto;
        private String valorDevido;
        private String valorReajustado;
        private String nomeCartaoPadronizado;
        private String formaPagamento;
        private String identificacaoCarteiraDigital;
        /**
         * Each tag getter returns a ready line of the form "code-000 = value" ending in CRLF, or
         * an empty string when the value is null, so getters can be concatenated without null
         * checks.
         */
        public String getTagTaxaServico() { return this.taxaServico != null ? "727-000 = " + this.taxaServico + "\r\n" : ""; }
        public void setTagTaxaServico(String taxaServico) { this.taxaServico = taxaServico; }
        public String getTagTaxaEmbarque() { return this.taxaEmbarque != null ? "728-000 = " + this.taxaEmbarque + "\r\n" : ""; }
        public void setTaxaEmbarque(String taxaEmbarque) { this.taxaEmbarque = taxaEmbarque; }
        public String getTagViasComprovantes() { return this.viasComprovantes != null ? "737-000 = " + this.viasComprovantes + "\r\n" : ""; }
        public void setViasComprovantes(String viasComprovantes) { this.viasComprovantes = viasComprovantes; }
        public String getTagNumeroCartao() { return this.numeroCartao != null ? "740-000 = " + this.numeroCartao + "\r\n" : ""; }
        public void setNumeroCartao(String numeroCartao) { this.numeroCartao = numeroCartao; }
        public String getTagNomeCliente() { return this.nomeCliente != null ? "741-000 = " + this.nomeCliente + "\r\n" : ""; }
        /**
         * Customer names longer than 40 characters are cut to the first 40; a null argument leaves
         * the previous value in place.
         */
        public void setNomeCliente(String nomeCliente) { if(nomeCliente != null) { this.nomeCliente = (nomeCliente.length() <= 40 ? nomeCliente : nomeCliente.substring(0,40)); } }
        public String getTagNomeProduto() { return this.nomeProduto != null ? "742-000 = " + this.nomeProduto + "\r\n" : ""; }
        /**
         * Product names follow the same 40-character limit, and null is ignored.
         */
        public void setNomeProduto(String nomeProduto) { if(nomeProduto != null) { this.nomeProduto = (nomeProduto.length() <= 40) ? nomeProduto : nomeProduto.substring(0, 40); } }
        public String getTagValorDevido() { return this.valorDevido != null ? "743-000 = " + this.valorDevido + "\r\n" : ""; }
        public void setValorDevido(String valorDevido) { this.valorDevido = valorDevido; }
        public String getTagValorReajustado() { return this.valorReajustado != null ? "744-000 = " + this.valorReajustado + "\r\n" : ""; }
        public void setValorReajustado(String valorReajustado) { this.valorReajustado = valorReajustado; }
        public String getNomeCartaoPadronizado() { return this.nomeCartaoPadronizado; }
        public void setNomeCartaoPadronizado(String nomeCartaoPadronizado) { this.nomeCartaoPadronizado = nomeCartaoPadronizado; }
        public String getTagFormaPagamento() { return this.formaPagamento != null ? "749-000 = " + this.formaPagamento + "\r\n" : ""; }
        public void setFormaPagamento(String formaPagamento) { this.formaPagamento = formaPagamento; }
        public String getTagIdentificacaoCarteiraDigital() { return this.identificacaoCarteiraDigital != null ? "750-000 = " + this.identificacaoCarteiraDigital + "\r\n" : ""; }
        public void setIdentificacaoCarteiraDigital(String identificacaoCarteiraDigital) { this.identificacaoCarteiraDigital = identificacaoCarteiraDigital; }
        public String getTagNumeroCartaoPadronizado() { return this.numeroCartaoPadronizado != null ? "748-000 = " + this.numeroCartaoPadronizado + "\r\n" : ""; }
    }

    private class TagsPadraoSitef extends TagsPadrao{

        private String codigoRedeAutorizadora;
        private String codigoBandeira;
        private String nsuTef;
        private String codigoRespostaAlfanumerico;
        private String dataEmbarque;
        private String numeroTransacaoHost;
        private String numeroTransacaoTef;
        private String codigoAutorizacaoFormasPagamento;
        private String binCartao;
        private String valorSaque;
        private String valorParcela;
        private String statusConfirmacao;
        private String codigoCarteiraDigital;
        private String nomeCarteiraDigital;
        public String getCodigoRedeAutorizadora() { return this.codigoRedeAutorizadora; }
        public void setCodigoRedeAutorizadora(String codigoRedeAutorizadora) { this.codigoRedeAutorizadora = codigoRedeAutorizadora; }
        public String getBandeira() { return this.codigoBandeira; }
        public void setBandeira(String codigoBandeira) { this.codigoBandeira = codigoBandeira; }
        /**
         * Unlike the other class, these getters return null rather than an empty string when the
         * value is absent, and add no line terminator.
         */
        public String getTagNsuTef() { return this.nsuTef != null ? "043" + "-" + "000" + " = " + this.nsuTef : null; }
        public void setNsuTef(String nsuTef) { this.nsuTef = nsuTef; }
        /**
         * When the stored code is longer than one character, it is replaced by its tag form
         * without the first character; the method always returns null, so the result is only
         * visible through the field.
         */
        public String getTagCodigoRespostaAlfanumerico() { if (this.codigoRespostaAlfanumerico != null && this.codigoRespostaAlfanumerico.length() > 1) { this.codigoRespostaAlfanumerico = "047" + "-" + "000" + " = " + this.codigoRespostaAlfanumerico.substring(1); } return null; }
        public void setCodigoRespostaAlfanumerico(String codigoRespostaAlfanumerico) { this.codigoRespostaAlfanumerico = codigoRespostaAlfanumerico; }
        public String getDataEmbarque() { return this.dataEmbarque; }
        public void setDataEmbarque(String dataEmbarque) { this.dataEmbarque = dataEmbarque; }
        public String getNumeroTransacaoHost() { return this.numeroTransacaoHost; }
        public void setNumeroTransacaoHost(String numeroTransacaoHost) { this.numeroTransacaoHost = numeroTransacaoHost; }
        public String getNumeroTransacaoTef() { return this.numeroTransacaoTef; }
        public void setNumeroTransacaoTef(String numeroTransacaoTef) { this.numeroTransacaoTef = numeroTransacaoTef; }
        public String getCodigoAutorizacaoFormasPagamento() { return this.codigoAutorizacaoFormasPagamento; }
        public void setCodigoAutorizacaoFormasPagamento(String codigoAutorizacaoFormasPagamento) { this.codigoAutorizacaoFormasPagamento = codigoAutorizacaoFormasPagamento; }
        /**
         * Only the first six characters are kept, so the stored value must have at least six
         * characters or this throws.
         */
        public String getTagBinCartao() { return this.binCartao != null ? "010" + "-" + "004" + " = " + this.binCartao.substring(0, 6) : null; }
        public void setBinCartao(String binCartao) { this.binCartao =  binCartao; }
        public String getValorSaque() { return this.valorSaque; }
        public void setValorSaque(String valorSaque) { this.valorSaque = valorSaque; }
        public String getValorParcela() { return this.valorParcela; }
        public void setValorParcela(String valorParcela) { this.valorParcela = valorParcela; }
        public String getStatusConfirmacao() { return this.statusConfirmacao; }
        public void setStatusConfirmacao(String statusConfirmacao) { this.statusConfirmacao = statusConfirmacao; }
    }

    @Override
    public Object mensagemOperador(final VBIMensagem mensagem) {
        if(mensagem.getTipoEvento() == VBIMensagem.EVENTO.MENSAGEM) {
            Object respostaMensagem = null;
            // With the TEF hidden, no window opens and the message's default option is returned as
            // if the operator had chosen it.
            if (!TransactionManagerGet().isTefOculto()) {
                respostaMensagem = VBIWindowMessage.Show(
                    mensagem.getTitulo(),
                    mensagem.getMensagem(),
                    mensagem.getTipoMensagem(),
                    mensagem.getOpcoes(),
                    null,
                    mensagem.getOpcaoPadrao(),
                    mensagem.getTimerBotaoOk()
                );
                return respostaMensagem;
            } else {
                respostaMensagem = mensagem.getOpcaoPadrao();
                return respostaMensagem;
            }
        } else if (mensagem.getTipoEvento() == VBIMensagem.EVENTO.PROCESSO) {

            // The progress window is shown only when the processing window is visible and the TEF
            // is not hidden.
            VeSWindowProgress veSWindowProgress = new ClientWindowProgress(mensagem.getTitulo(), null,
                String.valueOf(mensagem.getMensagem()), false,
                TransactionManagerGet().io_wn_processar.isVisible()
                && TransactionManagerGet().isTefOculto() == false
                && TransactionManagerGet().isTefOculto() == false);

            try {
                // Runs the message's event inside the progress window; any failure is rethrown
                // unchecked to the caller.
                veSWindowProgress.ThreadExecute(mensagem.getEvento());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return null;
        }
        // Event types other than message or process are ignored and return null.
        return null;
    }

    private void transacaoVendaSplitMontar(final DalbeTorTransacao transacao, final List<Map<String, String>> listaTags) {

        // Creates the split-payment holder only when absent, so values set earlier on an existing
        // holder are kept unless the tags overwrite them.
        if(transacao.getTransacaoSplitPagamento() == null)
            transacao.setTransacaoSplitPagamento(new TransacaoSplitPagamento());

        TransacaoSplitPagamento splitPagamento = transacao.getTransacaoSplitPagamento();

        int indexSubvendedor = 0;

        // The sub-seller array is sized by counting "610" entries first, so the index below never
        // runs past it while every "610" entry is handled.
        long quantidadeSubVendedor = listaTags.stream().filter(t -> t.containsKey("610")).count();

        splitPagamento.setSubVendedor(new SubVendedorSplitPagamento[(int)quantidadeSubVendedor]);
        for (Map<String, String> todasTags : listaTags) {
            for (Iterator<Map.Entry<String, String>> iteratorListaCompleta = todasTags.entrySet().iterator(); iteratorListaCompleta.hasNext();) {
                Map.Entry<String, String> entrySplitPagamento = iteratorListaCompleta.next();
                switch (entrySplitPagamento.getKey()) {
                    case "601": {
                        splitPagamento.setIdentificadorVendedor(entrySplitPagamento.getValue());
                        break;
                    }
                    case "602": {
                        splitPagamento.setIdentificadorVenda(entrySplitPagamento.getValue());
                        break;
                    }
                    case "610": {
                        List<Map<String, String>> tagsSubvendedor = tagsSplitPagamentoDesmontar(entrySplitPagamento.getValue());
                        // Items are counted the same way, from "620" entries inside this
                        // sub-seller block, before the item array is created.
                        long quantidadeItemSubVendedor = tagsSubvendedor.stream().filter(t -> t.containsKey("620")).count();
                        // A new sub-seller object replaces any earlier one at this slot, so each
                        // "610" block fills exactly one array position.
                        splitPagamento.getSubVendedor()[indexSubvendedor] = new SubVendedorSplitPagamento();
                        SubVendedorSplitPagamento subvendedorAtual = splitPagamento.getSubVendedor()[indexSubvendedor];
                        splitPagamento.getSubVendedor()[indexSubvendedor].setItemSubVendedor(new SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento[(int) quantidadeItemSubVendedor]);
                        int indexItem = 0;
                        for (Map<String, String> tagSubvendedor : tagsSubvendedor) {
                            for (Iterator<Map.Entry<String, String>> iteratorSubvendedor = tagSubvendedor.entrySet().iterator(); iteratorSubvendedor.hasNext();) {
                                Map.Entry<String, String> entrySubvendedor = iteratorSubvendedor.next();
                                switch (entrySubvendedor.getKey()) {
                                    case "611": {
                                        subvendedorAtual.setIdentificadorSubVendedor(entrySubvendedor.getValue());
                                        break;
                                    }
                                    case "612": {
                                        // Amounts arrive as integer cents; dividing by 100 gives
                                        // the decimal value, so "1250" becomes 12.50.
                                        subvendedorAtual.setValorSubVendedor(new BigDecimal(entrySubvendedor.getValue()).divide(BigDecimal.valueOf(100)));
                                        break;
                                    }
                                    case "620": {
                                        splitPagamento.getSubVendedor()[indexSubvendedor].getItemSubVendedor()[indexItem] = new SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento();
                                        SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento itemSubvendedorAtual = splitPagamento.getSubVendedor()[indexSubvendedor].getItemSubVendedor()[indexItem];
                                        List<Map<String, String>> tagsItem = tagsSplitPagamentoDesmontar(entrySubvendedor.getValue());
                                        for (Map<String, String> tagsItens : tagsItem) {
                                            for (Iterator<Map.Entry<String, String>> iteratorItem = tagsItens.entrySet().iterator(); iteratorItem.hasNext(); ) {
                                                Map.Entry<String, String> entryItemSubvendedor = iteratorItem.next();
                                                switch (entryItemSubvendedor.getKey()) {
                                                    case "621": {
                                                        itemSubvendedorAtual.setIdentificadorItem(entryItemSubvendedor.getValue());
                                                        break;
                                                    }
                                                    case "622": {
                                                        itemSubvendedorAtual.setValorItem(new BigDecimal(entryItemSubvendedor.getValue()).divide(BigDecimal.valueOf(100)));
                                                        break;
                                                    }
                                                    case "623": {
                                                        itemSubvendedorAtual.setDescricaoItem(entryItemSubvendedor.getValue());
                                                        break;
                                                    }
                                                    case "625": {
                                                        // Same cents-style scaling for the rate, so "250"
                                                        // becomes 2.50.
                                                        itemSubvendedorAtual.setPorcentagemTaxaItem(new BigDecimal(entryItemSubvendedor.getValue()).divide(BigDecimal.valueOf(100)));
                                                        break;
                                                    }
                                                    case "626": {
                                                        itemSubvendedorAtual.setValorTaxaItem(new BigDecimal(entryItemSubvendedor.getValue()).divide(BigDecimal.valueOf(100)));
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // Advances after each "620" block so items keep their
                                        // input order within the sub-seller.
                                        indexItem++;
                                        break;
                                    }
                                }
                            }
                        }
                        // Advances only after a whole "610" block is processed, keeping the array
                        // in the order the blocks appear.
                        indexSubvendedor++;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Encodes one entry in the same tag, 4-digit length, content layout that
     * tagsSplitPagamentoDesmontar reads; null or empty values produce nothing, so no zero-length
     * entry is written.
     */
    private String tagsSplitMontar(String tag, String valor) {
        if(valor != null && !valor.isEmpty())
            return VeSNumber.format(tag, 0) + VeSNumber.format(valor.length(), "0000") + valor;
        return "";
    }

    // Each entry is a 3-character tag, a 4-digit length and then the content.
    private List<Map<String,String>> tagsSplitPagamentoDesmontar(String tagSplitPagamento) {
        int TAMANHO_TAG = 3;
        int TAMANHO_LENGTH = 4;

        List<Map<String, String>> listaTag = new ArrayList<>();

        try {

            int posicaoAtual = 0;

            while (posicaoAtual < tagSplitPagamento.length()) {
                // One single-entry map per tag, so repeated tags such as several "610" or "620"
                // blocks each keep their own entry in input order.
                Map<String, String> tags = new HashMap<>();
                // The 3-character tag is kept as text, not parsed, so leading zeros survive as in
                // "610".
                String tag = tagSplitPagamento.substring(posicaoAtual, posicaoAtual += TAMANHO_TAG);
                // A length field that is not a number throws here; the catch then returns only the
                // entries decoded before the bad one.
                int tamanho = Integer.valueOf(tagSplitPagamento.substring(posicaoAtual, posicaoAtual += TAMANHO_LENGTH));
                // Content runs exactly the declared length; a length past the end of the input
                // throws and ends decoding the same way, keeping earlier entries.
                String conteudo = tagSplitPagamento.substring(posicaoAtual, posicaoAtual += tamanho);
                tags.put(tag, conteudo);
                listaTag.add(tags);
            }

        } catch (Exception ex) {
            LOGGER.info("Erro na desmontagem das tags.", ex);
        }
        return listaTag;
    }
}
