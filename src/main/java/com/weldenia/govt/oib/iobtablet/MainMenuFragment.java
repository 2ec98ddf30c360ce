package com.weldenia.govt.oib.iobtablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldenia.govt.oib.correspondence.OIBBaseActivity;
import com.weldenia.govt.oib.tasks.ImageLoader;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.polidea.sectionedlist.SectionListAdapter;
import pl.polidea.sectionedlist.SectionListItem;
import pl.polidea.sectionedlist.SectionListView;

/**
 * The fragment has a constructor with arguments. When the system recreates it, the no-arg
 * constructor runs, so session data comes back from the Bundle in onCreateView.
 */
@SuppressLint("ValidFragment")
public class MainMenuFragment extends Fragment implements OIBConstants {

	OIBBaseActivity activity;
	private static String TAG = "MainMenuFragment";
	ProgressDialog loadingDialog;	
	public static MainMenuFragment _mainMenu;
	SectionListView listView;
	ViewGroup container;
	LayoutInflater inflater;
	StandardArrayAdapter arrayAdapter;
	SectionListAdapter sectionAdapter;
	TextView txtMenuTitle;
	String strFolderList;

	String profileName = "";

	static Map<String, Integer> icons = new HashMap<String, Integer>();

	static {
		icons.put("alert", R.drawable.icon_alert);
		icons.put("date", R.drawable.icon_date_range);
		icons.put("due soon", R.drawable.icon_due_soon);
		icons.put("faq", R.drawable.icon_faq);
		icons.put("contact us", R.drawable.icon_contact);
		icons.put("feedback", R.drawable.icon_feedback);
		icons.put("flagged", R.drawable.icon_flag);
		icons.put("inbox", R.drawable.icon_inbox);
		icons.put("logout", R.drawable.icon_logout);
		icons.put("manage_folder", R.drawable.icon_mange_folder);
		icons.put("profile", R.drawable.icon_profile);
		icons.put("rule", R.drawable.icon_rules);
		icons.put("subscription", R.drawable.icon_subscription);
		icons.put("unread", R.drawable.icon_unread);
		icons.put("hdb", R.drawable.hdb);
		icons.put("cpfb", R.drawable.cpfb);
		icons.put("iras", R.drawable.iras);
		icons.put("folder", R.drawable.folder);
		icons.put("mom", R.drawable.mom_1);

	}

	String navigation = "";
	SectionListItem[] mainMenuItems;
	public MainMenuFragment() {
	}

	/**
	 * session must not be null. It is logged here and written out in onSaveInstanceState.
	 */
	public MainMenuFragment(String jSession, JSONObject session) {
		sessionId = session;
		jsession = jSession;
		OIB.showLog("Profile check::" + sessionId.toString());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity menuActivity) {
		super.onAttach(activity);
		// The host must be an OIBBaseActivity and must implement OnMenuSelectedListener. Otherwise
		// a cast throws.
		activity = (OIBBaseActivity)menuActivity;
		profileName = Html.fromHtml(SharedPrefUtils.getPreferenceProfileName(activity)).toString();
		try {
			mMenuSelectedCallback = (OnMenuSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement mMenuSelectedCallback");
		}
	} 



	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.main_menu_fragment, container, false);
		this.inflater = inflater;
		this.container = container;
		txtMenuTitle = (TextView) v.findViewById(R.id.txtMenuTitle);
		txtMenuTitle.setText(profileName);

		listView = (SectionListView) v.findViewById(R.id.list_main_menu);
		listView.setSelector(R.drawable.menu_item_background);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object selectedItem = sectionAdapter.getItem(position);
				// Positions that are not SectionListItem are section headers. Only a FOLDER header
				// does anything: it opens the full folder list.
				if (selectedItem instanceof SectionListItem)
				{
					mMenuSelectedCallback.onMenuSelected((SectionListItem)selectedItem);
				}
				else{
					String strSection = sectionAdapter.getSectionName(position);
					if(strSection.equalsIgnoreCase("FOLDER"))
					{
						mMenuSelectedCallback.onChangeToFullFolder();
					}
				}
			}            
		});

		strFolderList = SharedPrefUtils.getPreferenceListFolders(activity);
		// On recreation the menu is rebuilt from the saved JSON with no network call.
		if(savedInstanceState!= null)
		{
			navigation = savedInstanceState.getString("navigation");
			fillMenuList(navigation);
			try {
				sessionId = new JSONObject(savedInstanceState.getString("sessionId"));
				jsession = savedInstanceState.getString("jsession");
			}
			catch (JSONException e) {
				OIB.showLog(TAG,"Exception::" + e);
			}				
		}
		else
		{
			// The cached menu is shown at once, and updateMenu then refreshes it when a connection
			// exists.
			String strCashedMenu = SharedPrefUtils.getPreferenceMenuList(activity);
			if(!"".equalsIgnoreCase(strCashedMenu)){
				fillMenuList(strCashedMenu);
			}
			updateMenu();
		}

		return v;
	}

	public void updateMenu() {
		if(Utils.isNetworkAvailable(activity)){
			new loadMainMenuTask().execute();
		}
		else {
			activity.showMessage("", "You are not connected to the internet. Please try again.");
		}
	}


	public void fillMenuList(String navigation){
		this.navigation = navigation;
		JSONObject joNav;
		try {
			// If parsing fails, mainMenuItems keeps its previous value and the list is rebuilt
			// from it.
			joNav = new JSONObject(navigation);
			mainMenuItems = mainMenuItems(joNav);
		} catch (JSONException e) {
			OIB.showLog(TAG,"Exception::" + e);
		}
		if(mainMenuItems!= null){
			StandardArrayAdapter arrayAdapter = new StandardArrayAdapter(activity, R.id.menu_item_text, mainMenuItems);
			sectionAdapter = new SectionListAdapter(inflater, arrayAdapter);
			sectionAdapter.notifyDataSetChanged();
			listView.setAdapter(sectionAdapter);
		}
	}

	OnMenuSelectedListener mMenuSelectedCallback;

	public interface OnMenuSelectedListener {
		public void onMenuSelected(SectionListItem menuItem);
		public void onChangeToFullFolder();
	}

	public SectionListItem[] mainMenuItems(JSONObject navigation) {
		SectionListItem[] menuItems;
		int totalItems = 0;
		int idCounter = 0;
		ArrayList<String> keys = new ArrayList<String>(); 
		if(navigation!=null){
			try {
				JSONArray jsonArrNavigation= new JSONArray("[{\"filterCategory\":\"SETTINGS\",\"filterName\":\"Subscription\"},{\"filterCategory\":\"SETTINGS\",\"filterName\":\"Profile\"},{\"filterCategory\":\"SETTINGS\",\"filterName\":\"Alert\"},{\"filterCategory\":\"SETTINGS\",\"filterName\":\"Folder\"},{\"filterCategory\":\"SETTINGS\",\"filterName\":\"Rule\"},{\"filterCategory\":\"SETTINGS\",\"filterName\":\"FAQ\"},{\"filterCategory\":\"SETTINGS\",\"filterName\":\"Feedback\"},{\"filterCategory\":\"SETTINGS\",\"filterName\":\"Contact Us\"},{\"filterCategory\":\"SETTINGS\",\"filterName\":\"Logout\"}]");
				// This replaces any SETTINGS array from the server and changes the caller's
				// JSONObject, so the settings section is always this fixed list.
				navigation.put("SETTINGS", jsonArrNavigation);			
			} catch (JSONException e2) {
				OIB.showLog(TAG,"Exception::" + e2);
			}


			Iterator i = navigation.keys();		
			String k= "";

			while(i.hasNext()){
				k = i.next().toString();
				try {
					int categoryLength = navigation.getJSONArray(k).length();
					// This cap must match the jarIndex < 5 check below, or more FOLDER items would
					// be written than slots exist. Example: MYLETTERS 2, SENDERS 3, FOLDER 8 and
					// SETTINGS 9 give 2 + 3 + 5 + 9 = 19 slots.
					if(k.equalsIgnoreCase("FOLDER") && categoryLength > 5){
						categoryLength = 5;
					}
					totalItems += categoryLength;
				} catch (JSONException e) {
					OIB.showLog(TAG,"Exception::" + e);
				}
			}

			keys.add("MYLETTERS");
			keys.add("SENDERS");
			keys.add("FOLDER");
			keys.add("SETTINGS");
			// The size counts every key in navigation, but only the four keys above are filled, in
			// that order. Slots for any other key stay null, which getView skips.
			menuItems = new SectionListItem[totalItems];
			for(int j=0; j<keys.size(); j++)
			{
				k = keys.get(j);
				try{
					if(!navigation.has(k)){
						continue;
					}
					JSONArray jar = navigation.getJSONArray(k);

					for(int jarIndex = 0; jarIndex <jar.length(); jarIndex++){
						JSONObject job = (JSONObject) jar.get(jarIndex);

						int icon = icons.get("folder");	

						try{

							if(!job.get("filterCategory").toString().trim().equalsIgnoreCase("FOLDER")){
								// An unknown filterName makes icons.get return null, and unboxing
								// it throws before the assignment. The catch below then keeps the
								// folder icon as the fallback.
								icon = icons.get(job.get("filterName").toString().toLowerCase());
								// The settings entry named Folder gets the manage-folder icon, not
								// the plain folder icon used by the FOLDER section.
								if(job.get("filterName").toString().equalsIgnoreCase("Folder") && job.get("filterCategory").toString().trim().equalsIgnoreCase("SETTINGS")){
									icon = icons.get("manage_folder");
								}
							}
						}
						catch (Exception ex) {
							OIB.showLog(TAG,"Exception::" + ex);
						}

						boolean isSeeMoreAssigned = false;

						if(k.equalsIgnoreCase("MYLETTERS")){

							try {
								// This overwrites k for the rest of the section. Only the first
								// item gets isSeeMoreAssigned, and every item is tagged "MY
								// LETTERS".
								k = "MY LETTERS";
								isSeeMoreAssigned = true;
							} catch (Exception e) {
								OIB.showLog(TAG,"Exception::" + e);
							}		
						}

						//display only 5 folders
						if(!k.equalsIgnoreCase("FOLDER") || ( k.equalsIgnoreCase("FOLDER") && jarIndex < 5)){
							menuItems[idCounter] = new SectionListItem(job, k, icon, isSeeMoreAssigned);
							idCounter++;
						}
					}
				}
				catch(JSONException e){
					OIB.showLog(TAG,"Exception::" + e);
				}
			}
			return menuItems;
		}
		return null;
	}


	private class StandardArrayAdapter extends ArrayAdapter<SectionListItem> {

		private final SectionListItem[] items;
		private ImageLoader imageLoader;

		public StandardArrayAdapter(Context context, int textViewResourceId, SectionListItem[] objects) {
			super(context, textViewResourceId, objects);
			imageLoader = new ImageLoader(activity.getApplicationContext());
			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.main_menu_item, null);
			SectionListItem item = items[position];
			if (item != null) {
				TextView txtItemName = (TextView) v.findViewById(R.id.menu_item_text);
				ImageView iconImage = (ImageView) v.findViewById(R.id.menu_item_icon);
				TextView txtUnReadCount = (TextView) v.findViewById(R.id.unread_count_text);

				if (txtItemName != null) {
					// FOLDER items show folderName(). All other items show toString().
					if(item.section.equalsIgnoreCase("FOLDER")){
						txtItemName.setText(item.folderName());
					}else
						txtItemName.setText(item.toString());
				}

				if (iconImage != null) {
					iconImage.setImageResource(item.icon);
				}

				if(item.section.equalsIgnoreCase("SENDERS")){
					System.gc();
					String url = "https://www.letters.example/mobile/images/logos/" + item.toString().toLowerCase() + ".png";
					// The URL is set as the tag so the loader can match the view to the image it
					// requests.
					iconImage.setTag(url);
					imageLoader.DisplayImage(url, activity, iconImage);
				}

				if(txtUnReadCount!=null){
					String sValue;
					try {
						sValue = item.item.getString("unreadCount");
						int nUnreadCount = Integer.parseInt(sValue);
						// The badge shows only for a nonzero count. If unreadCount is missing, the
						// badge keeps its layout default.
						if(nUnreadCount != 0){
							txtUnReadCount.setText(sValue);
							txtUnReadCount.setVisibility(View.VISIBLE);
						}
						else {
							txtUnReadCount.setVisibility(View.GONE);							
						}
					} catch (JSONException e) {						
					}
				}				

			}
			return v;
		}

	}

	
	String jsession;
	JSONObject sessionId;
	
	
	private class loadMainMenuTask extends AsyncTask<Void, Void, String> {
		@Override
        protected void onPreExecute() {
			activity.disableSensor();
            super.onPreExecute();
        }
		
		@Override
		protected String doInBackground(Void... arg0) {
			// The folder list is fetched only when nothing is cached. A session-expired reply is
			// not cached.
			if(strFolderList == null || "".equalsIgnoreCase(strFolderList)){
				String result = OIBClients.getFolderList(jsession, sessionId);
				if(result != null)
				{
					if(!(OIBClients.isSessionExpired(result))){
						SharedPrefUtils.setPreferenceListFolders(activity, result);
					}

				}
			}

			return OIBClients.getUserNavigationList(jsession,sessionId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Exact match against the client's connection error text. Any other text is treated as
			// a menu response.
			if(result == null || result.equals("Unable to connect to the server. Please try again later.")){
				OIB.showFilteredLog(TAG, "Coming inside n/w error ----------27 27 27------");
				
				activity.enableSensor();
			}else{
				// On an expired session the new menu is neither cached nor shown.
				if((OIBClients.isSessionExpired(result))){
					activity.showMesageSessionExpired();
					return;
				}
				SharedPrefUtils.setPreferenceMenuList(activity, result);
				fillMenuList(result);
				activity.enableSensor();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("sessionId", sessionId.toString());
		outState.putString("navigation", navigation);
		outState.putString("jsession", jsession);
	}
}
