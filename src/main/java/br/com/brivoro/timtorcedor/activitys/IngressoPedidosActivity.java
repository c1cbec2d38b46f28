/*
 * Lists the ticket orders that IngressoHomeActivity passes in, through IngressoPedidosAdapter; any
 * menu item acts as back.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.adapter.IngressoPedidosAdapter;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.models.IngressoPedido;

import java.util.ArrayList;

public class IngressoPedidosActivity extends BaseActivity {
	/**
	 * Both keys must match IngressoHomeActivity.meusIngressos: the list is a Serializable under
	 * BUNDLE_INGRESSO_PEDIDOS, inside a Bundle stored under EXTRA_INGRESSO_PEDIDOS.
	 */
	public final static String EXTRA_INGRESSO_PEDIDOS = IngressoPedidosActivity.class.getName()+"#pedidos";
	public final static String BUNDLE_INGRESSO_PEDIDOS = IngressoPedidosActivity.class.getName()+"#bundle_pedidos";
	private ListView listView;
	private ArrayList<IngressoPedido> pedidos = new ArrayList<IngressoPedido>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ingresso_pedidos);
		AnalyticsHelper.sendTracker(this, AnalyticsHelper.INGRESSO_MEUS_INGRESSOS);

		Bundle extra = getIntent().getBundleExtra(EXTRA_INGRESSO_PEDIDOS);
		// Unchecked cast; without that nested Bundle, extra is null and this line throws.
		pedidos = (ArrayList<IngressoPedido>) extra.getSerializable(BUNDLE_INGRESSO_PEDIDOS);
		
		Log.d("pedido >>>", "tamanho" + pedidos.size());
		
		listView = (ListView) findViewById(R.id.ingresso_pedidos_listview);

		ArrayAdapter<IngressoPedido> adapter = new IngressoPedidosAdapter(this, pedidos);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu); 
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Any selected item returns to the previous screen.
		onBackPressed();
		return true;
	}

}
