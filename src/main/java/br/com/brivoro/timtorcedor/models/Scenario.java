/*
 * The home-screen bundle for one scenario label: subscriber, tweets, news, matches, upcoming
 * matches, standings, videos and players. The accessors return the first element of a list, or
 * null when the list is missing or empty. The news helpers check index bounds for paging.
 */
package br.com.brivoro.timtorcedor.models;

import br.com.brivoro.timtorcedor.models.twitter.Tweet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Scenario implements Serializable {

    private static final long serialVersionUID = -6784141136870279960L;

    @SerializedName("cenario")
    public String cenario;

    @SerializedName("assinante")
    public TimUser user;

    @SerializedName("mensagens")
    public List<Tweet> tweets;

    @SerializedName("noticias")
    public List<News> noticias;

    @SerializedName("jogos")
    public List<Match> matches;

    @SerializedName("proximosJogo")
    public List<Match> nextMatches;

    @SerializedName("classificacao")
    public List<Grupo> classificacao;

    @SerializedName("videos")
    public List<Video> videos;

    @SerializedName("jogadores")
    public List<Player> players; //lista de jogadores do time

    /**
     * Only the two match lists are created here; the other lists stay null until Gson fills them.
     */
    public Scenario(String cenario){
        this.cenario = cenario;
        matches = new ArrayList<Match>();
        nextMatches = new ArrayList<Match>();
    }

    /**
     * The first entry is treated as the next match, so the order of the list decides which match
     * is shown.
     */
    public Match nextMatch(){
        return (nextMatches != null && nextMatches.size() > 0) ? nextMatches.get(0) : null;
    }

    public Match match(){
        return (matches != null && matches.size() > 0) ? matches.get(0) : null;
    }

    public Tweet lastTweet(){
        return (tweets != null && tweets.size() > 0) ? tweets.get(0) : null;
    }

    /**
     * Does not look at the list; any index above 0 has a previous item.
     */
    public boolean hasPreviousNews(int currentItem) {
        return currentItem > 0;
    }

    /**
     * False when noticias is null.
     */
    public boolean hasNextNews(int currentItem) {
        // With three news items, index 1 gives true and index 2 gives false.
        return noticias != null && currentItem < (noticias.size() - 1);
    }

    public boolean hasVideo(){
        return videos != null && videos.size() > 0;
    }

    public Video lastVideo(){
        return (videos != null && videos.size() > 0) ? videos.get(0) : null;
    }
}
