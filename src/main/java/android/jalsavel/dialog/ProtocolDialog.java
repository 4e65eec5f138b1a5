/*
 * Shows a dialog that cannot be cancelled, containing an agreement text with two coloured,
 * clickable titles. onCreate inflates the layout, builds the spanned text and wires the two
 * buttons. Confirm, cancel and the two link taps are forwarded to ProtocolCallback. The listener
 * field is read at click time, so setListener can be called before or after show, and clicks are
 * ignored while it is null.
 */
package android.jalsavel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.jalsavel.R;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ProtocolDialog extends Dialog{
	
	private Button confirmButton;
	private Button cancelButton;
	private TextView contentView;
	private ProtocolCallback listener;
	
	private Context context;

	public ProtocolDialog(Context context, int theme){
		
		super(context, theme);
		this.context = context;
	}
	
	public ProtocolDialog(Context context) {
		
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.dialog_protocol);
		// The back key and outside taps cannot close the dialog, so it ends only through the
		// callback's handling of confirm or cancel.
		setCancelable(false);
		
		this.initViews();
		this.bindListeners();
	}
	
	@Override
	public void show() {
		
		super.show();
	}
	
	public void initViews() {
		
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		cancelButton = (Button) findViewById(R.id.btn_cancel);

		contentView = (TextView) findViewById(R.id.content);
		contentView.setText(buildProtocolText());
		// ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
		contentView.setMovementMethod(LinkMovementMethod.getInstance());

		disableHighlight(contentView);
	}
	
	public void bindListeners() {
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
	}
	
	public void setListener(ProtocolCallback listener) {
		
		this.listener = listener;
	}
	
	private SpannableString buildProtocolText() {
		// The span offsets below are character indices into this string. 23 to 33 runs from the
		// first 《 up to but not including its 》, and 35 to 46 does the same for the second title,
		// so any edit to the text must move them.
		String content = "为保障您的使用权益，请正式使用本产品前认真阅读《云信达会员服务条款》与《法律声明及隐私权政策》，并承诺您在使用本产品期间严格遵守法律法规，如使用本产品期间有违规行为，云信达有权立即终止服务并追究法律责任。";
		SpannableString spannableString = new SpannableString(content);

		// 设置服务条款
		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				
				if (listener != null) {
					
					// Link type 1 is the first title; the second span reports 2.
					listener.onLinkClick(1);
				}
			}
		}, 23, 33, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannableString.setSpan(new ForegroundColorSpan(
						context.getResources().getColor(R.color.protocol_blue)), 
				23, 33,	SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 设置隐私政策
		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				
				if (listener != null) {
					
					listener.onLinkClick(2);
				}
			}
		}, 35, 46, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannableString.setSpan(new ForegroundColorSpan(
								context.getResources().getColor(R.color.protocol_blue)), 
				35, 46, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spannableString;
	}
	
	/**
	 * A transparent highlight stops the tapped span from flashing a background colour.
	 */
	private void disableHighlight(View view) {
		if (view instanceof TextView) {
			((TextView) view).setHighlightColor(context.getResources()
					.getColor(android.R.color.transparent));
		}

	}
	
	public interface ProtocolCallback {
		public void onConfirm();

		public void onCancel();
		
		public void onLinkClick(int linkType);
	}
}
