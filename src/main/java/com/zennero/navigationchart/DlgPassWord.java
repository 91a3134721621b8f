/*
 * Asks for a code in a two-key modal dialog. OK closes it only when the typed text equals the
 * string given to SetAdvancePassWord, and both exits hide the soft keyboard.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class DlgPassWord extends DlgModalView{
	
	private Context nowcontext = null;
	String m_sAdvancePassWord;
	
	public DlgPassWord(Context context) 
	{
		super(context, "输入密码", R.layout.password_dlg, 0, true, 2);
		nowcontext = context;
	    
	    EditText cpetv = (EditText)findViewById(R.id.EditText1);
		cpetv.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			// Returning false leaves editor actions to their default handling.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					return false;
				
			}
			});
	
	}
	public void SetAdvancePassWord(String sPassWord)
	{
		m_sAdvancePassWord = sPassWord;
	}
	private String GetPassWord()
	{
		EditText petv = (EditText)findViewById(R.id.EditText1);
		return petv.getText().toString();
	}
	
	boolean processOKbtn()
	{
		EditText petv =(EditText)findViewById(R.id.EditText1);
		String strcode = petv.getText().toString();
		
		{
	    	// If SetAdvancePassWord was never called, the expected value is null, equals returns
	    	// false and OK never succeeds. A mismatch shows a long toast and keeps the dialog
	    	// open.
	    	if(!strcode.equals(m_sAdvancePassWord))
	    	{
				Toast.makeText(nowcontext, "授权码输入不正确，请检查...",
			                Toast.LENGTH_LONG).show();			
				return false;    		
	    	}

			InputMethodManager imm;
			imm = (InputMethodManager) nowcontext.getSystemService( Context.INPUT_METHOD_SERVICE );
			// The keyboard is hidden only after a match, so it stays up for a retry.
			imm.hideSoftInputFromWindow( petv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
	    	
		return true;
	    }
	}
	boolean processCancelbtn()
	{
		EditText petv =(EditText)findViewById(R.id.EditText1);
		InputMethodManager imm;
		imm = (InputMethodManager) nowcontext.getSystemService( Context.INPUT_METHOD_SERVICE );
		// Runs before the cancel slide starts, so the keyboard is gone before the dialog leaves.
		imm.hideSoftInputFromWindow( petv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
		
		return true;
	}
}
