/*
 * Hosts MallVipCardFragment in fragment_container and reacts when a register or bind screen
 * returns. onActivityResult switches on the result code, not the request code. REGISTER_CARD or
 * MallBindVIPActivityV2.CARD_BIND makes the fragment reload the card, and when extras came back it
 * passes the share text, card image and share path to share.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garravio.brinotra.R;
import com.garravio.brinotra.sns.SNSFragmentActivity;

public class MallVipCardMainActivity extends SNSFragmentActivity {
    
    private FragmentTransaction ft;
    private MallVipCardFragment mVipCardFra;
    
    /**
     * Handler messages are ignored by this activity.
     */
    @Override
    public void getResult(Message msg) {
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_card_main);
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        mVipCardFra = new MallVipCardFragment();
        ft.replace(R.id.fragment_container, mVipCardFra, "vip");
        // commitAllowingStateLoss does not throw if the activity state was already saved, at the
        // cost that this change can be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) { 
        
        case MallRegisterVIPActivityV2.REGISTER_CARD:
        	mVipCardFra.getMyVipCard();
        	
        	// With no intent the card is still refreshed, but nothing is shared.
        	if(data!=null){
        		String sr = data.getStringExtra("sr");//分享文字
            	String wr = data.getStringExtra("wr");// 微会员卡图片地址
            	String shareUrl = data.getStringExtra("wu");
                share(sr, wr, shareUrl);
        	}
            break;
        case MallBindVIPActivityV2.CARD_BIND:
        	mVipCardFra.getMyVipCard();
        	
        	if(data!=null){
        		String sr = data.getStringExtra("sr");//分享文字
            	String wr = data.getStringExtra("wr");// 微会员卡图片地址
            	String shareUrl = data.getStringExtra("wu");
                share(sr, wr, shareUrl);
        	}
            break;
      
        default:
            break;
         }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
}
