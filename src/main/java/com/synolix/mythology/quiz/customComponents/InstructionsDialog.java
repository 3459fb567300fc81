/*
 * Shows a help popup whose heading and text use Roboto fonts; it can be closed with the close
 * icon, a tap outside, or back. onCreate binds the views and then calls setDrawable, which sets
 * the background and close-button images by drawable name through MyApplication.getRes using the
 * constructor's context.
 */
package com.synolix.mythology.quiz.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.mythology.quiz.MyApplication;
import com.synolix.mythology.quiz.R;

public class InstructionsDialog extends Dialog {


	Context context;
	RelativeLayout container;
	ImageView closeI;

	public InstructionsDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// retrieve the .xml defined layout into the view
		setContentView(R.layout.dialog_instructions);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		Typeface mediumT = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Medium.ttf");
		Typeface blackT = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Black.ttf");

		container = (RelativeLayout) findViewById(R.id.container);

		TextView instructions = (TextView) findViewById(R.id.instructions);
		instructions.setTypeface(blackT);
		TextView tekstT = (TextView) findViewById(R.id.tekstInstT);
		tekstT.setTypeface(mediumT);

		closeI = (ImageView) findViewById(R.id.closeI);
		closeI.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setDrawable();
	}

	/**
	 * Relies on onCreate having already bound container and closeI.
	 */
	private void setDrawable() {
		container.setBackgroundResource(MyApplication.getRes("popupbginstructions", context));
		closeI.setImageResource(MyApplication.getRes("closebtn", context));
	}
}
