/*
 * Hosts a MessageFragment built with its back control shown, placing it in the R.id.message
 * container of the message layout under the tag "vip".
 */
package com.garravio.brinotra.message;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;

/**
 * 我的消息界面
 * 
 */
public class MessageActivity extends BaseFragmentActivity{

	private MessageFragment message;
	
	private FragmentTransaction ft;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		
		FragmentManager fm = getSupportFragmentManager();  
		ft = fm.beginTransaction(); 
		
		// Passing true makes the fragment's header show its left (back) control.
		message = new MessageFragment(true);
		ft.replace(R.id.message, message, "vip");
		// Commits even if the activity state was already saved, accepting that this transaction
		// may be lost on restore.
		ft.commitAllowingStateLoss(); 
	}

}
