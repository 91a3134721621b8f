/*
 * Offers two payment periods in a two-key modal dialog plus a third button. The chosen period is
 * left in m_PayType and the exit path in m_nExitType.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

public class DlgPayment extends DlgModalView{
	
	/**
	 * 0 for the half-year option and 1 for the full-year option; starts at 0 to match the first
	 * radio button being checked.
	 */
	int m_PayType = 0;
	boolean bEnableButtonOK = false;

	public DlgPayment(Context context,String HalfYearCost,String YearCost,String CurrentDateTo,String CurrentDateTo2) 
	{
		super(context, "付费项目", R.layout.payment_dlg, 0, true, 2);
		
	    SetButton1Text("取消");
	    SetButton2Text("本机支付");
	    
		ButtonView bv = (ButtonView)findViewById(R.id.other_btn);
		bv.SetTitle("生成付费二维码");
		bv.SetTextSize(20);
		
		bv.setOnCommandListener(new ButtonView.OnCommandListener() {
				
				@Override
				public void OnCommand(int code, int param) {
					if(code==1)
					{
						// Exit type 3 with the cancel slide makes DoModal return -1, so callers
						// must check m_nExitType to tell this button from cancel. processCancelbtn
						// is not run on this path.
						m_nExitType = 3;
						DoCancelMoveWnd(false);
					}
				}
			});	    

	    m_PayType = 0;	    
	    String sDate = String.format("半年%s元 有效至%s",HalfYearCost,CurrentDateTo); 
	    RadioButton rb = (RadioButton)findViewById(R.id.radioButton1);
	    rb.setText(sDate);
	    rb.setChecked(true);	    
	    rb.setOnClickListener(new View.OnClickListener() {

	    	// Each listener sets both checks and the pay type together, which keeps the selection
	    	// and m_PayType in step.
	    	public void onClick(View v) {  
	    		RadioButton rb1 = (RadioButton)findViewById(R.id.radioButton1);
	    		RadioButton rb2 = (RadioButton)findViewById(R.id.radioButton2);
	    		rb1.setChecked(true);
	    		rb2.setChecked(false);
	    		m_PayType = 0;	   	    		
	    	}
	    });	  
	    sDate = String.format("全年%s元 有效至%s",YearCost,CurrentDateTo2); 	    
	    rb = (RadioButton)findViewById(R.id.radioButton2);
	    rb.setText(sDate);
	    rb.setChecked(false);
	    rb.setOnClickListener(new View.OnClickListener() {
 
	    	public void onClick(View v) {  
	    		RadioButton rb1 = (RadioButton)findViewById(R.id.radioButton1);
	    		RadioButton rb2 = (RadioButton)findViewById(R.id.radioButton2);
	    		rb1.setChecked(false);
	    		rb2.setChecked(true);
	    		m_PayType = 1;
	    	}
	    });	    
	}
	
	/**
	 * Only the OK widget changes; the stored flag is not read elsewhere here.
	 */
	void SetEnableButton2(boolean bEnable)
	{
		bEnableButtonOK = bEnable;
		ButtonView btn = (ButtonView)findViewById(R.id.ok_btn);
		btn.SetEnable(bEnableButtonOK);
	}	    
}
