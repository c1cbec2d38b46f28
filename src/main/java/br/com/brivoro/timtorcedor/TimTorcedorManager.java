/*
 * Holds the session data that screens share: one lazily created instance with the user, team and
 * players, plus a static token and flags first loaded from preferences. Screens call update with a
 * fetched Scenario to refresh the players, the user and part of the team.
 */
package br.com.brivoro.timtorcedor;

import android.content.Context;

import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;
import br.com.brivoro.timtorcedor.models.Player;
import br.com.brivoro.timtorcedor.models.Scenario;
import br.com.brivoro.timtorcedor.models.Team;
import br.com.brivoro.timtorcedor.models.TimUser;

import java.util.ArrayList;
import java.util.List;

public class TimTorcedorManager {
    private static TimTorcedorManager ourInstance;
    
    /**
     * Static, so these values are shared by every caller whatever the instance; getInstance loads
     * them once.
     */
    public static String token;
    public static boolean isTimTorcedor = false;
    public static boolean isTimClient = false;
    private static SharedPreferencesHelper preferences;
    
    
    public TimUser user;
    public Team team;
	private List<Player> players = new ArrayList<Player>();

    public static TimTorcedorManager getInstance(Context context) {
    	
    	// Only the first call reads preferences; later calls ignore the context passed in.
    	if (ourInstance == null) {
    		ourInstance = new TimTorcedorManager();
    		preferences = SharedPreferencesHelper.getInstance(context);
    		
    		TimTorcedorManager.token = preferences.getToken();
    		TimTorcedorManager.isTimTorcedor = preferences.isTimTorcedor();
    		TimTorcedorManager.isTimClient = preferences.isTimClient();
    	}
    	
        return ourInstance;
    }

    public List<Player> getPlayers() {
	
		return this.players;
    }
    
    /**
     * scenario.user must be non-null and carry a team, and the manager's team must already be set,
     * which the application does at startup.
     */
    public void update (Scenario scenario) {

    	this.setPlayers(scenario.players);
    	this.updateTeam(scenario.user.team);
    	this.setUser(scenario.user);
    	
    }

    private void setUser(TimUser user) {
    	this.user = user;
    }

	public void setPlayers(List<Player> players) {
		// Keeps the given list itself, so later changes to it show through getPlayers.
		this.players = players;
	}
    
    /**
     * Only the crest and nationality are copied, so the name, screen name, abbreviation and
     * nickname read from resources stay as they were.
     */
    private void updateTeam(Team timTeam) {
    	//ONLY update certain attributes
    	team.escudo = timTeam.escudo;
    	team.nationality = timTeam.nationality;
    }
    
    public void setIsTimTorcedor(boolean isTorcedor) {
    	// Changes only the in-memory flag, while setIsTimClient also writes preferences.
    	isTimTorcedor = isTorcedor;
    }
    
    public boolean isTimTorcedor() {
    	return isTimTorcedor;
    }

    public void setIsTimClient(boolean isTimClient) {
    	preferences.setIsTimClient(isTimClient);
    	TimTorcedorManager.isTimClient = isTimClient;
    }
    
    public boolean isTimClient() {
    	return isTimClient;
    }
    
    public void setUserPhone(String phone) {
    	preferences.setPhone(phone);
    }

}
