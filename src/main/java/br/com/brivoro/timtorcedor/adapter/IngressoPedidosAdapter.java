/*
 * Lists ticket orders, each row showing the match, its date and time, the price, the ticket count
 * and the order code. A tap on a row's container opens IngressoMeuIngressoActivity with that
 * order's ticket image URL as an extra.
 */
package br.com.brivoro.timtorcedor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.activitys.IngressoMeuIngressoActivity;
import br.com.brivoro.timtorcedor.models.IngressoPedido;

import java.util.List;

public class IngressoPedidosAdapter extends ArrayAdapter<IngressoPedido> {

	private List<IngressoPedido> 	pedidos;
	private Context					context;
	
	public IngressoPedidosAdapter(Context context, List<IngressoPedido> objects) {
		super(context, 0, objects);
		
		this.pedidos = objects;
		this.context = context;
	}

	@Override
	public int getCount() {
		return pedidos.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater currentViewInflater;
		currentViewInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each row is inflated anew with no parent, and convertView is never reused.
		View currentView = currentViewInflater.inflate(R.layout.adapter_ingresso_pedido, null);
		
		// Obtendo uma referência para o pedido atual
		final IngressoPedido currentPedido = pedidos.get(position);
		
		// Montando o conteúdo da view
		LinearLayout container = (LinearLayout) currentView.findViewById(R.id.adapter_ingresso_container);
		
		TextView textPartida = (TextView) currentView.findViewById(R.id.adapter_ingresso_jogo);
		textPartida.setText(currentPedido.partida);
		
		TextView textData = (TextView) currentView.findViewById(R.id.adapter_ingresso_jogo_data);
		textData.setText(getDatajogo(currentPedido));
		
		TextView textValor = (TextView) currentView.findViewById(R.id.adapter_ingresso_jogo_valor);
		textValor.setText(concatenaStrings("R$ ", currentPedido.valor));
		
		TextView textQtdIngresso = (TextView) currentView.findViewById(R.id.adapter_ingresso_quantidade_ingresso);
		textQtdIngresso.setText(currentPedido.quantidadeIngresso);
		
		TextView textCodigoIngresso = (TextView) currentView.findViewById(R.id.adapter_ingresso_jogo_codigo);
		textCodigoIngresso.setText(concatenaStrings("c\u00f3d.", currentPedido.codigo));
		
		// Adicionando o comportamento de chamada da activity que exibe o ingresso
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, IngressoMeuIngressoActivity.class);
				intent.putExtra(IngressoMeuIngressoActivity.EXTRA_INGRESSO_IMAGEM_URL, currentPedido.urlIngresso);
				// Started from the context passed to the constructor.
				context.startActivity(intent);
			}
		});
		
		return currentView;
	}

	private String getDatajogo(IngressoPedido pedido) {
		// A dataPartida D and a horaPartida H become "D às H".
		return String.format("%s às %s", pedido.dataPartida, pedido.horaPartida);
	}
	
	private String concatenaStrings(String stg1, String stg2) {
		// Joins the two strings with no separator. For example, "R$ " with valor "10,00" gives "R$
		// 10,00", and "cód." with codigo "123" gives "cód.123". A null value prints as "null".
		return String.format("%s%s", stg1, stg2);
	}
}
