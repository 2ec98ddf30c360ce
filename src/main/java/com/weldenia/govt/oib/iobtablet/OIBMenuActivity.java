/*
 * Hosts a slide-out menu panel. onCreate reads the session extras, adds a MainMenuFragment to the
 * slideout placeholder and opens the SlideoutHelper. A pick from the menu or from a folder
 * fragment is sent back to the calling activity with setResult, and the panel then closes.
 * currentFragment tracks what sits in the placeholder. Back replaces any other fragment with a
 * fresh MainMenuFragment, and closes the panel when the main menu is already showing.
 */
package com.weldenia.govt.oib.iobtablet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.weldenia.govt.oib.data.OIBFolder;
import com.weldenia.govt.oib.navigation.SlideoutHelper;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oibtablet.R;

import org.json.JSONException;
import org.json.JSONObject;

import pl.polidea.sectionedlist.SectionListItem;

public class OIBMenuActivity extends FragmentActivity implements OIBConstants,
		 MainMenuFragment.OnMenuSelectedListener, FolderFragment.OnFolderSelectedListener{
	/**
	 * Tag used by the log calls in this class.
	 */
	private static String TAG="OIBMenuActivity";
	private SlideoutHelper mSlideoutHelper;
	MainMenuFragment mainManuFragment;
	FolderFragment folderFragment;
	String jsession;
	JSONObject sessionId;
	String profileName;
	Fragment currentFragment;
	
	 @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		

		 // If SESSIONID is not valid JSON, the exception is only logged: sessionId and profileName
		 // stay null, while jsession keeps the value read before the throw.
		 try {
			jsession=getIntent().getStringExtra("JSESSION");
			sessionId=new JSONObject(getIntent().getStringExtra("SESSIONID"));
			profileName=getIntent().getStringExtra("MENU_TITLE");
			OIB.showLog("jsession::"+jsession);
			OIB.showLog("sessionId::"+sessionId.toString());
		} catch (JSONException e) {
			OIB.showLog(TAG,"Exception::"+e);
		}
	     
		// The menu gets an empty string and an empty JSONObject, not the session values read
		// above.
		mainManuFragment = new MainMenuFragment("",new JSONObject());
		// currentFragment must point at the fragment in the placeholder, because the back handlers
		// compare it by identity against mainManuFragment.
		currentFragment=mainManuFragment;
		 // Order here is activate the helper, add the menu fragment, then open the panel.
		 mSlideoutHelper = new SlideoutHelper(this);
	     mSlideoutHelper.activate();
	     getSupportFragmentManager().beginTransaction().add(R.id.slideout_placeholder, currentFragment).commit();
	        mSlideoutHelper.open();
	}
	 
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean processed = false;
			// The back key is always consumed, returning true; every other key goes to the default
			// handling.
			if( (keyCode == KeyEvent.KEYCODE_BACK)) {
				
				OIB.showLog("OIBMenu Triggered");
				if(currentFragment!=mainManuFragment){
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					if(currentFragment != null) {
						transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
						transaction.remove(currentFragment);
					}
					
					// A new MainMenuFragment is built each time, so mainManuFragment is reassigned
					// to keep the identity check above true on the next back press.
					mainManuFragment = new MainMenuFragment("",new JSONObject());
					currentFragment=mainManuFragment;
					transaction.add(R.id.slideout_placeholder, currentFragment).commit();
				}
				
				else
					mSlideoutHelper.close();
				processed = true;
			} else {
				processed = super.onKeyDown(keyCode, event);
			}
			return processed;
		}

	

	    public SlideoutHelper getSlideoutHelper() {
	        return mSlideoutHelper;
	    }
	    @Override
		public void onMenuSelected(SectionListItem selectedItem) {
			OIB.showLog("onMenuSelected::"+selectedItem.section);
	    	Intent i=new Intent();
	    	Bundle b=new Bundle();
	    	b.putSerializable("SELECTED_ITEM", selectedItem);
	    	// The caller receives the item's string form and its section; the OIBFolder extra is
	    	// null here, unlike in onFolderSelected.
	    	i.putExtra("SELECTED_ITEM", selectedItem.item.toString());
	    	i.putExtra("SELECTED_SECTION", selectedItem.section);
	    	OIBFolder oibFolder=null;
	    	i.putExtra("OIBFolder", oibFolder);
	    	// The result is set before the panel closes.
	    	setResult(RESULT_OK, i);
	    	mSlideoutHelper.close();
		}
	    @SuppressLint("NewApi")
		 protected void changeToFullFolders() {
			 	folderFragment =new FolderFragment();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				if(currentFragment != null) {
					transaction.setCustomAnimations(R.anim.from_right_slidein, R.anim.to_left_slideout,
							R.anim.from_left_slidein, R.anim.to_left_slideout);
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
					transaction.remove(currentFragment);
				}
				currentFragment=folderFragment;
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.add(R.id.slideout_placeholder, currentFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
	    
	    @Override
		public void onFolderSelected(OIBFolder oibFolder) {
			OIB.showLog("onFolderSelected::"+oibFolder.getFolderName());
	    	Intent i=new Intent();
	    	Bundle b=new Bundle();
	    	i.putExtra("OIBFolder", oibFolder);
	    	setResult(RESULT_OK, i);
	    	mSlideoutHelper.close();
		}
	
	    @Override
		public void onChangeToFullFolder() {
			
		}

		@Override
		public void onBackSelect() {
			
		}

		/**
		 * Does the same as the back-key branch of onKeyDown, with slide animations, and does not
		 * call super.
		 */
		@Override
		public void onBackPressed() {
			OIB.showLog("OIBMenu Triggered");
			if(currentFragment!=mainManuFragment){
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				if(currentFragment != null) {
					transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
					transaction.remove(currentFragment);
				}

				mainManuFragment = new MainMenuFragment("",new JSONObject());
				currentFragment=mainManuFragment;
				transaction.add(R.id.slideout_placeholder, currentFragment).commit();
			}

			else
				mSlideoutHelper.close();
			
		}
		
}
