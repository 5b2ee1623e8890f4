/*
 * Carries the data for one message or process event as a mutable bean: the message type and
 * options are fixed by the constructor, and every other value is filled in through setters and
 * read back through getters. Nothing is validated or copied, so unset fields stay null until
 * assigned.
 */
package dalbetor.structure;

import lib.type.VeSInteger;

public class VBIMensagem {
        /**
         * The two kinds of event an instance can represent; the constructor starts every instance
         * as MENSAGEM until setTipoEvento changes it.
         */
        public enum EVENTO{PROCESSO, MENSAGEM}

        private String titulo;
        private Object mensagem;
        private final int tipoMensagem;
        private final Object[] opcoes;
        private Object opcaoPadrao;
        private VeSInteger timerBotaoOk;
        private Runnable evento;
        private EVENTO tipoEvento;
        private Throwable throwable;

        public VBIMensagem(int tipoMensagem, Object[] opcoes) {
            this.tipoMensagem = tipoMensagem;
            this.opcoes = opcoes;
            this.tipoEvento = EVENTO.MENSAGEM;
        }

        public void setTitulo(String titulo) {
            this.titulo = titulo;
        }

        public void setMensagem(Object mensagem) {
            this.mensagem = mensagem;
        }

        public void setOpcaoPadrao(Object opcaoPadrao) {
            this.opcaoPadrao = opcaoPadrao;
        }

        /**
         * Stored in the field that getTimerBotaoOk reads back, despite the different method name.
         */
        public void setTimerOpcaoOk(VeSInteger timerBotaoOk) {
            this.timerBotaoOk = timerBotaoOk;
        }

        public void setEvento(Runnable evento) {
            this.evento = evento;
        }

        public void setTipoEvento(EVENTO tipoEvento) {
            this.tipoEvento = tipoEvento;
        }

        public Runnable getEvento() {
            return evento;
        }

        public EVENTO getTipoEvento() {
            return tipoEvento;
        }

        public String getTitulo() {
            return titulo;
        }

        public Object getMensagem() {
            return mensagem;
        }

        public int getTipoMensagem() {
            return tipoMensagem;
        }

        /**
         * Returns the very array passed to the constructor, so changes to its elements are seen by
         * every holder of this object.
         */
        public Object[] getOpcoes() {
            return opcoes;
        }

        public Object getOpcaoPadrao() {
            return opcaoPadrao;
        }

        public VeSInteger getTimerBotaoOk() {
            return timerBotaoOk;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public void setThrowable(Throwable throwable) {
            this.throwable = throwable;
        }
    }
