/*
 * Lists the players passed in the starting intent and lets the user pick one. A tap on a row sets
 * that player's isCraque to true, returns it as the result with RESULT_OK under
 * SejaTreinadorFormacoesActivity's player key, and finishes. Any menu item only goes back, and no
 * result is set on that path.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.models.Player;

import java.util.List;

public class CraqueActivity extends BaseActivity {

    /**
     * The key carries this class's name so it does not clash with other extras.
     */
    public static final String EXTRA_SELECTED_PLAYERS = CraqueActivity.class.getName() + "#selectedPlayers";

    private ListView listView;
    private List<Player> players;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_craque);

        // Requires the starting intent to carry extras with a List of Player under this key;
        // without them this line throws.
        players = (List<Player>) getIntent().getExtras().get(EXTRA_SELECTED_PLAYERS);
        listView = (ListView) findViewById(R.id.activity_craque_listview);
        CraqueAdapter adapter = new CraqueAdapter(this, players);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    class CraqueAdapter extends ArrayAdapter<Player> {

        private LayoutInflater inflater;
        private CraqueActivity ownerActivity;

        private List<Player> datasource;

        public CraqueAdapter(Context context, List<Player> datasource) {
            super(context, 0, datasource);
            this.inflater = LayoutInflater.from(context);
            // The cast requires the context to be a CraqueActivity, because the click handler
            // finishes it with a result.
            this.ownerActivity = (CraqueActivity) context;
            this.datasource = datasource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Player player = datasource.get(position);

            // A new row is inflated on each call, so the top divider shown for row 0 never carries
            // over into a reused view.
            View itemView = inflater.inflate(R.layout.adapter_craque, parent, false);

            TextView name = (TextView) itemView.findViewById(R.id.adapter_craque_name);
            name.setText(player.name);

            TextView posicao = (TextView) itemView.findViewById(R.id.adapter_craque_posicao);
            posicao.setText(player.posicaoStyled());

            // Only the first row shows the top divider.
            if (position == 0) {
                TextView dividerTop = (TextView) itemView.findViewById(R.id.divider_top);
                dividerTop.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Changes the Player held in the list before it is put into the result intent.
                    player.isCraque = true;

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(SejaTreinadorFormacoesActivity.EXTRA_SEJA_TREINADOR_PLAYER, player);
                    ownerActivity.setResult(RESULT_OK, returnIntent);
                    ownerActivity.finish();
                }
            });

            return itemView;
        }

        @Override
        public int getCount() {
            return datasource.size();
        }

        /**
         * Reads from the same list that getView and getCount use.
         */
        public Player getPlayer(int position) {
            return datasource.get(position);
        }
    }

}
