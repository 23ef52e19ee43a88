/*
 * Collects a six-character payment password in six one-character fields and passes it to a
 * callback. show clears every field, and 500 ms later it focuses the first field and forces the
 * soft keyboard up. afterTextChanged, shared by all six fields, moves focus to the first empty
 * field and enables the confirm button only when all six are filled. dispatchKeyEvent handles
 * delete by clearing fields from the end. On confirm the characters are joined into the hidden
 * text field and handed to okdo as the clicked view's tag.
 */
package com.ok619.jyqb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalladex.base.ViewDo;
import com.ok619.jyqb.R;

/**
 * 输入密码对话框
 * 
 */
public class PayInputDialog extends Dialog implements TextWatcher
{
	private View btn;
	private EditText tv_text , text1 , text2 , text3 , text4 , text5, text6;
	private Context context;
	private TextView tv_title;
	
	/**
	 * This main-thread handler is used only to delay the focus and keyboard request in show.
	 */
	private Handler handler;

	public PayInputDialog(final Context context, String title, final ViewDo okdo)
	{
		super(context, R.style.Dialog_Normal);
		setContentView(R.layout.dialog_payinput);
		handler = new Handler();
		this.context = context;
		btn = findViewById(R.id.btn);
		tv_text = (EditText)findViewById(R.id.text);
		
		text1 = (EditText)findViewById(R.id.text1);
		text2 = (EditText)findViewById(R.id.text2);
		text3 = (EditText)findViewById(R.id.text3);
		text4 = (EditText)findViewById(R.id.text4);
		text5 = (EditText)findViewById(R.id.text5);
		text6 = (EditText)findViewById(R.id.text6);
		
		// The dialog itself is the single watcher for all six fields, so any edit reruns the same
		// focus scan.
		text1.addTextChangedListener(this);
		text2.addTextChangedListener(this);
		text3.addTextChangedListener(this);
		text4.addTextChangedListener(this);
		text5.addTextChangedListener(this);
		text6.addTextChangedListener(this);
		
		tv_title = (TextView)findViewById(R.id.title);
		tv_title.setText(title);
		
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive())
				{
					imm.hideSoftInputFromWindow(tv_text.getApplicationWindowToken(), 0);
				}
				// Takes the first character of each field, so 1,2,3,4,5,6 gives "123456".
				// charAt(0) requires every field to be non-empty; afterTextChanged keeps the
				// button disabled until that is true.
				String pinEntered = String.format("%c%c%c%c%c%c", text1.getText().charAt(0), text2.getText().charAt(0), text3.getText().charAt(0), text4.getText().charAt(0), text5.getText().charAt(0),
						text6.getText().charAt(0));
				tv_text.setText(pinEntered);
				if(okdo != null){
					// The password travels as the tag of the clicked view. The dialog stays open,
					// so okdo decides when to dismiss it.
					v.setTag(tv_text.getText()+"");
					okdo.toDo(v);
				}
			}});
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				dismiss();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive())
				{
					imm.hideSoftInputFromWindow(tv_text.getApplicationWindowToken(), 0);
				}
			}});
	}
	
	@Override
	public void dismiss()
	{
		super.dismiss();
	}
	

	@Override
	public void show()
	{
		super.show();
		// Clearing each field triggers afterTextChanged, which disables the button until a full
		// password is typed again.
		text1.setText("");
		text2.setText("");
		text3.setText("");
		text4.setText("");
		text5.setText("");
		text6.setText("");
		tv_text.setText("");
		// Runs 500 ms after show, so focus and the forced keyboard are requested once the window
		// is displayed.
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				text1.requestFocus();
				InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}

		}, 500);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Delete always clears the last filled field, from text6 back to text1, whatever field has
		// focus, once per press (on key down); returning false keeps the key from reaching the
		// focused field.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL)
		{
			// The key-up of delete is also swallowed, so the focused field never handles it.
			if (event.getAction() != KeyEvent.ACTION_DOWN)
			{
				return false;
			}
			if (text6.getText().length() == 1)
			{
				text6.setText("");
			} else if (text5.getText().length() == 1)
			{
				text5.setText("");
			} else if (text4.getText().length() == 1)
			{
				text4.setText("");
			} else if (text3.getText().length() == 1)
			{
				text3.setText("");
			} else if (text2.getText().length() == 1)
			{
				text2.setText("");
			} else if (text1.getText().length() == 1)
			{
				text1.setText("");
			} else
			{
				// With every field empty there is nothing to delete, so focus returns to the first
				// field.
				text1.requestFocus();
			}
			return false;
		} else
		{
			return super.dispatchKeyEvent(event);
		}

	}
	
	
	@Override
	public void afterTextChanged(Editable s)
	{
		// The button is disabled first and re-enabled only by the final branch, when no field is
		// empty.
		btn.setEnabled(false);
		if (text1.getText().length() == 0)
		{
			text1.requestFocus();
		} else if (text2.getText().length() == 0)
		{
			text2.requestFocus();
		} else if (text3.getText().length() == 0)
		{
			text3.requestFocus();
		} else if (text4.getText().length() == 0)
		{
			text4.requestFocus();
		} else if (text5.getText().length() == 0)
		{
			text5.requestFocus();
		} else if (text6.getText().length() == 0)
		{
			text6.requestFocus();
		} else
		{
			btn.setEnabled(true);
			text6.clearFocus();
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
