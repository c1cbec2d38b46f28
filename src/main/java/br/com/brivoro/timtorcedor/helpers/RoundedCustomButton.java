/*
 * A LinearLayout that replaces a ViewStub with the rounded button layout, then sets its label,
 * icon and background through its own child views. initWithStub finds the stub in a view or an
 * activity and inflates it. The setters look up the children on every call.
 */
package br.com.brivoro.timtorcedor.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;

/**
 * A rounded button (icon and label) that fills a ViewStub; the root view of R.layout.rounded_custom_button.
 */
public class RoundedCustomButton extends LinearLayout {

	/**
	 * The two-argument constructor is the one that layout inflation calls.
	 */
	public RoundedCustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static RoundedCustomButton initWithStub(View root, int viewStubId) {
		return inflate((ViewStub) root.findViewById(viewStubId));
	}

	public static RoundedCustomButton initWithStub(Activity activity, int viewStubId) {
		return inflate((ViewStub) activity.findViewById(viewStubId));
	}

	private static RoundedCustomButton inflate(ViewStub viewStub) {
		viewStub.setLayoutResource(R.layout.rounded_custom_button);
		// The layout's root must be this class for the cast to work. A stub inflates only once, so
		// each stub id serves one button.
		return (RoundedCustomButton) viewStub.inflate();
	}

	public void setLabel(String label, int color) {
		TextView textView = (TextView) findViewById(R.id.rounded_custom_button_label);
		textView.setText(label);
		textView.setTextColor(color);
	}

	public void setIcon(Drawable icon) {
		((ImageView) findViewById(R.id.rounded_custom_button_icon)).setImageDrawable(icon);
	}

	public void hideIcon() {
		findViewById(R.id.rounded_custom_button_icon).setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	public void setCustomBackGround(Drawable background) {
		setBackgroundDrawable(background);
	}
}
