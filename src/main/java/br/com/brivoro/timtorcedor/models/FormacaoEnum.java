/*
 * Tactical formations, each with its defence, midfield and attack lines, a display label such as
 * "4-4-2", and a dash-separated string of eleven position codes. The nested LinhaPosicao pairs a
 * line name with a player count. In every formation the three counts add up to ten, and the "G"
 * slot makes eleven. The last constant, FORMACAO, carries no data.
 */
package br.com.brivoro.timtorcedor.models;

public enum FormacaoEnum {
    F442(LinhaPosicao.D4, LinhaPosicao.M4, LinhaPosicao.A2, "4-4-2", "G-LD-Z1-Z2-LE-M1-M2-M3-M4-A1-A2"),
    F352(LinhaPosicao.D3, LinhaPosicao.M5, LinhaPosicao.A2, "3-5-2", "G-Z1-Z2-Z3-M1-M2-M3-M4-M5-A1-A2"),
    F433(LinhaPosicao.D4, LinhaPosicao.M3, LinhaPosicao.A3, "4-3-3", "G-LD-Z1-Z2-LE-M1-M2-M3-A1-A2-A3"),
    F343(LinhaPosicao.D3, LinhaPosicao.M4, LinhaPosicao.A3, "3-4-3", "G-Z1-Z2-Z3-M1-M2-M3-M4-A1-A2-A3"),
    F451(LinhaPosicao.D4, LinhaPosicao.M5, LinhaPosicao.A1, "4-5-1", "G-LD-Z1-Z2-LE-M1-M2-M3-M4-M5-A1"),
    F532(LinhaPosicao.D5, LinhaPosicao.M3, LinhaPosicao.A2, "5-3-2", "G-LD-Z1-Z2-Z3-LE-M1-M2-M3-A1-A2"),
    F541(LinhaPosicao.D5, LinhaPosicao.M4, LinhaPosicao.A1, "5-4-1", "G-LD-Z1-Z2-Z3-LE-M1-M2-M3-M4-A1"),
    /**
     * Has no line or label data, so all its getters return null; this is why getFormacao(String)
     * stops before it.
     */
    FORMACAO;

    private LinhaPosicao defesa;
    private LinhaPosicao meio;
    private LinhaPosicao ataque;
    private String formacao;
    private String posJogadores;


    FormacaoEnum(LinhaPosicao defesa, LinhaPosicao meio, LinhaPosicao ataque, String formacao, String posicoes) {
        this.defesa = defesa;
        this.meio = meio;
        this.ataque = ataque;
        this.formacao = formacao;
        this.posJogadores = posicoes;
    }

    FormacaoEnum(){}

    public LinhaPosicao getDefesa() {
        return defesa;
    }

    public LinhaPosicao getMeio() {
        return meio;
    }

    public LinhaPosicao getAtaque() {
        return ataque;
    }

    public String getFormacao() {
        return formacao;
    }

    public String getPosicaoJogadores(){
        return posJogadores;
    }

    /**
     * An instance method that can be called on any constant. It scans every constant but the last
     * and returns the one whose label equals the argument: "3-5-2" gives F352, while an unknown
     * label or null falls back to F442.
     */
    public FormacaoEnum getFormacao(String formacao){

        // Stopping one short skips FORMACAO, whose null label would throw NullPointerException
        // when equals is called on it.
        for (int i=0; i<FormacaoEnum.values().length-1; i++){
            if(FormacaoEnum.values()[i].getFormacao().equals(formacao)){
                return FormacaoEnum.values()[i];
            }
        }
        return FormacaoEnum.values()[0];
    }

    public enum LinhaPosicao{
        D3("defesa", 3), D4("defesa", 4), D5("defesa", 5),
        M3("meio-campo", 3), M4("meio-campo", 4), M5("meio-campo", 5),
        A1("ataque", 1), A2("ataque", 2), A3("ataque", 3);

        public String posicao;
        public int qtd;

        LinhaPosicao(String posicao, int qtd){
            this.posicao = posicao;
            this.qtd = qtd;
        }

        public String getPosicao() {
            return posicao;
        }

        public int getQtd() {
            return qtd;
        }
    }
}
