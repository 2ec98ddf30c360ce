/*
 * Shows a paged list of letters fetched as JSON from the server, lets the user pick, flag, move
 * and forward them, and reports the chosen letter to the hosting activity through
 * OnContentItemSelectedListener. Loading goes through GetCorrespondenceList: a first batch is
 * handed to setListData, which picks an endless or a plain adapter, and later batches of
 * BATCH_SIZE are requested by EndlessContentAdapter and appended to contentItemArray. Both
 * adapters draw rows straight from the shared contentItemArray field, and pickedCorrespondences,
 * keyed by row position, drives the move and forward buttons. Move, flag and forward each run
 * their own AsyncTask, then either patch the array in place or fetch it again. The list, the
 * paging counters and the picked positions go into the saved-state bundle and are rebuilt in
 * onActivityCreated.
 */
package com.weldenia.govt.oib.iobtablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldenia.govt.oib.correspondence.OIBActivityCorrespondence;
import com.weldenia.govt.oib.custom.EndlessAdapter;
import com.weldenia.govt.oib.data.OIBFolder;
import com.weldenia.govt.oib.dialogs.ForwardAlertDialogFragment;
import com.weldenia.govt.oib.popup.MoveAction;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import java.sql.Date;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The framework recreates fragments through the no-argument constructor, so the session and filter
 * given to the three-argument constructor survive recreation only through the saved-state bundle.
 */
@SuppressLint("ValidFragment")
public class ContentListFragment extends Fragment implements OIBConstants {

	/**
	 * Latest list-loading task, kept so resetEndlessListInfo and onSaveInstanceState can mark it
	 * interrupted and have its result dropped.
	 */
	private GetCorrespondenceList taskGetCorrespondenceList;

	/**
	 * Set once a load returns letters; until then the date-range button does nothing.
	 */
	boolean isDateFilterValid = false;
	int currentSelectedPosition = 0;
	/**
	 * Row whose flag icon was tapped last; setFlagUpdate toggles this row, which need not be the
	 * selected one.
	 */
	int currentFlagPosition = 0;
	/**
	 * Set by flag requests and by non-move refreshes; together with the Flagged filter it makes
	 * setListData reselect the current row and force a document load.
	 */
	boolean isFlagAction = false;
	boolean isRightPanelAvailable = false;
	/**
	 * True after a successful move until a row is selected again; while set, the selected row is
	 * not highlighted, setListData skips the right pane and the bottom bar, and an empty result
	 * shows no message.
	 */
	boolean isLetterMoved = false;
	String filterName = "INBOX";
	public final String TAG = "ContentListFragment";
	boolean isSearchModeActive = false;
	/**
	 * Passed to onContentSelected as its last argument; set when the next selection must reload
	 * the document and cleared once a selection has been delivered to the right pane.
	 */
	boolean isPdfLoadRequired = false;
	ListView listContent;
	/**
	 * Letters currently listed, read directly by both adapters; replaced on a first load and grown
	 * by onItemsReady.
	 */
	JSONObject[] contentItemArray;
	JSONObject session;
	String jsession;
	JSONObject filterJsonObj;
	EditText edtSearch;
	ImageView actionDateFilter;
	ImageView actionRefresh;
	ImageView actionMove;
	ImageView actionSave;
	ImageView actionForward;
	ProgressBar loadingProgressBar;
	OIBActivityCorrespondence activity;
	/**
	 * Checked rows keyed by their position in contentItemArray; while it is non-empty, row taps
	 * are ignored and the move and forward buttons are active.
	 */
	Map<Integer, JSONObject> pickedCorrespondences;
	/**
	 * Positions written to and read from the saved-state bundle; setListData re-picks those that
	 * still fall inside the new array.
	 */
	ArrayList<Integer> pickedPositions = new ArrayList<Integer>();
	ArrayList<OIBFolder> listFolders;
	EndlessContentAdapter adapter;
	ContentItemArrayAdapter contentItemAdapter;
	EditText input;
	/**
	 * Set when a batch comes back empty or shorter than BATCH_SIZE; stops cacheInBackground from
	 * asking for more.
	 */
	boolean isPaginationLimitReached = false;
	/**
	 * Mirrors whether any row is picked; the move and forward click handlers act only when it is
	 * true.
	 */
	boolean isActionValid;
	/**
	 * True only between a restore with a saved list and the end of the setListData call that shows
	 * it.
	 */
	boolean isActivityRestored = false;
	/**
	 * Batch number sent as startIndex; it starts at 1 and rises by one per page while endIndex
	 * always carries BATCH_SIZE, so the third batch goes out with startIndex 3 and endIndex 50.
	 */
	int startIndex = 1;
	/**
	 * Request of the latest load, reused by cacheInBackground for the next batch after
	 * startGetCorrespondenceTask writes the new startIndex into it.
	 */
	JSONObject lastRequestObj;
	/**
	 * JSON text of the list, refreshed after in-place edits and read back from the bundle on
	 * restore.
	 */
	String strContentItemArray;
	/**
	 * Button last tapped for move or forward, used as the anchor of the move popup.
	 */
	View currentActionView;

	// Container Activity must implement this interface
	public interface OnContentItemSelectedListener {

		/**
		 * Receives the forward request before it is sent, whether or not a network is available.
		 */
		public void forwardLetters(JSONObject reqObj);

		/**
		 * Shows one letter in the detail pane; the boolean after the letter is true when rows are
		 * picked so an overlay applies, and the last boolean asks for the document to be reloaded.
		 */
		public void onContentSelected(JSONObject content, boolean isLetterPicked, String filterName, int position, boolean isSearchModeActive, boolean isPdfLoadRequired);

		public void setOverlayView(boolean isVisible);

		public void onShowMessage(String title, String msg);

		public void networkConnectionError();

		public void hideActionBar();

		/**
		 * Called with true after a successful flag, move or mark-as-read.
		 */
		public void setMenuUpdateRequired(boolean isMenuUpdateRequired);

		public void setFlagChange();

		public void updateMenu();

		public void resetPdfView();

		public void updateTitle(String title);
		
		public void setDateFilterInfo(String startDate, String endDate);

	}

	/**
	 * Set in onCreateView from the attached activity.
	 */
	OnContentItemSelectedListener mContentItemSelectedCallback;

	/*
	 * When this fragment need to create for the first time
	 */
	public ContentListFragment(String jSession, JSONObject session, JSONObject filterJSONObj) {
		// Used only for a first creation; onSaveInstanceState writes these values so a recreated
		// instance reads them back in onActivityCreated.
		this.session = session;
		this.jsession = jSession;
		this.filterJsonObj = filterJSONObj;

	}

	/*
	 * needed only for recreating fragment instance
	 */
	public ContentListFragment() {
	}

	/*
	 * Called just after activity is bound
	 */
	@Override
	public void onAttach(Activity theActivity) {
		super.onAttach(activity);
		// Kept as the concrete activity type because the tasks call its sensor, orientation,
		// dialog and message methods.
		activity = (OIBActivityCorrespondence) theActivity;
		OIB.showFilteredLog(TAG, "onAttach called");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("unused")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// check activity implement the interface
		try {
			// A host that does not implement the listener fails here with a ClassCastException
			// naming the activity, rather than on the first callback.
			mContentItemSelectedCallback = (OnContentItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement mContentItemSelectedCallback");
		}
		// initialize
		pickedCorrespondences = new HashMap<Integer, JSONObject>();
		// Inflated without attaching, since the fragment manager adds the returned view to the
		// container.
		View v = inflater.inflate(R.layout.content_list_fragment, container, false);

		// locate views
		edtSearch = (EditText) v.findViewById(R.id.edtSearch);
		actionDateFilter = (ImageView) v.findViewById(R.id.actionDateRange);
		actionRefresh = (ImageView) v.findViewById(R.id.actionRefresh);
		actionMove = (ImageView) v.findViewById(R.id.actionMove);
		actionForward = (ImageView) v.findViewById(R.id.actionForword);
		loadingProgressBar = (ProgressBar) v.findViewById(R.id.loadingProgressBar);

		edtSearch.setFocusableInTouchMode(true);

		actionDateFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The date-range screen opens only after a load has returned letters; its result
				// comes back to this fragment under request code 1001.
				if (isDateFilterValid) {
					Intent intent = new Intent(activity, OIBActivityDateFilter.class);
					
					startActivityForResult(intent, 1001);
				}
			}
		});

		actionRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the moved state so the reloaded list is highlighted and selected
				// normally, then fetches from the first batch with the current filter.
				isLetterMoved = false;
				getCorrespondenceList();
			}
		});

		actionForward.setOnClickListener(listenerForword);
		actionMove.setOnClickListener(listenerActionMove);
		edtSearch.setOnEditorActionListener(listenerSearch);

		listContent = (ListView) v.findViewById(R.id.list_content);
		listContent.setOnItemClickListener(listenerListContent);

		input = new EditText(activity);

		return v;
	}

	/**
	 * Called after activity is created but before its rendered on the screen and
	 * before onStart() is called
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A right pane in the activity layout means list and letter are shown side by side, which
		// decides whether selections go straight to the detail view.
		if (getActivity().findViewById(R.id.right_pane) != null) {
			isRightPanelAvailable = true;
		} else {
			isRightPanelAvailable = false;
		}

		// A restore takes every value from the bundle, including the session and filter that a
		// recreated instance has no other way to get.
		if (savedInstanceState != null) {
			currentSelectedPosition = savedInstanceState.getInt("currentSelectedPosition");
			startIndex = savedInstanceState.getInt("startIndex");
			isPaginationLimitReached = savedInstanceState.getBoolean("isPaginationLimitReached");
			isActivityRestored = true;
			try {
				session = new JSONObject(savedInstanceState.getString("session",""));
				jsession = savedInstanceState.getString("jsession","");
				filterJsonObj = new JSONObject(savedInstanceState.getString("filterJsonObj",""));
				filterName = savedInstanceState.getString("filterName","");
				strContentItemArray = savedInstanceState.getString("strContentItemArray","");
				pickedPositions = savedInstanceState.getIntegerArrayList("pickedPositions");
				isSearchModeActive = savedInstanceState.getBoolean("isSearchModeActive");
				isLetterMoved = savedInstanceState.getBoolean("isLetterMoved");
				isPdfLoadRequired = savedInstanceState.getBoolean("isPdfLoadRequired");

				// With a saved list the letters are shown at once from the bundle; without one a
				// fresh fetch starts.
				if (strContentItemArray != null && strContentItemArray.length() > 0) {
					isActivityRestored = true;
					JSONArray jArray = new JSONArray(strContentItemArray);
					OIB.showFilteredLog(TAG, "onActivityCreated : strContentItemArray::" + strContentItemArray);
					setListData(jArray);
				} else {
					isActivityRestored = false;
					getCorrespondenceList();
				}
				OIB.showFilteredLog(TAG, "getIntegerArrayList pickedPositions::" + pickedPositions.toString());
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
		} else {
			OIB.showFilteredLog(TAG, "refershContentList going to called");
			// A first creation goes through refershContentList with no move, which outside search
			// mode fetches the first batch.
			refershContentList(isLetterMoved, false);
		}

		refreshAdapters();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			// Marking the running load interrupted drops its result in onPostExecute, because the
			// list saved below is what the recreated fragment shows.
			if (taskGetCorrespondenceList != null) {
				taskGetCorrespondenceList.setIsInterrupted();
			}
			outState.putInt("startIndex", startIndex);
			outState.putBoolean("isPaginationLimitReached", isPaginationLimitReached);
			outState.putInt("currentSelectedPosition", currentSelectedPosition);
			// Only a loaded list is saved; restoring without it starts a fresh fetch.
			if (contentItemArray != null) {
				strContentItemArray = convertToJsonArray(contentItemArray).toString();
				outState.putString("strContentItemArray", strContentItemArray);
			}
			outState.putString("session", session.toString());
			outState.putString("jsession", jsession);
			outState.putString("filterJsonObj", filterJsonObj.toString());
			outState.putString("filterName", filterName);
			outState.putBoolean("isSearchModeActive", isSearchModeActive);
			outState.putBoolean("isLetterMoved", isLetterMoved);
			outState.putBoolean("isPdfLoadRequired", isPdfLoadRequired);
			// Picks are saved as positions only and mapped back onto the saved array in
			// setListData.
			Set<Integer> keys = pickedCorrespondences.keySet();
			Iterator<Integer> i = keys.iterator();
			pickedPositions = new ArrayList<Integer>();
			while (i.hasNext()) {
				Integer key = i.next();
				pickedPositions.add(key);
			}

			outState.putIntegerArrayList("pickedPositions", pickedPositions);

			super.onSaveInstanceState(outState);
		} catch (Exception e) {
		}
	}

	/**
	 * Selects the letter at the given position and shows it in the right panel
	 * when one is available.
	 * 
	 * @param position
	 */
	private void makeListSelection(int position) {

		// After a move the letter now at this position differs from the one shown, so its document
		// must be loaded.
		if (isLetterMoved) {
			isPdfLoadRequired = true;
		}

		// Without a right pane the selection is only remembered and the document load is deferred
		// until it is shown.
		if (isRightPanelAvailable) {
			// highlight selected position
			currentSelectedPosition = position;
			mContentItemSelectedCallback.onContentSelected(contentItemArray[position], false, filterName, currentSelectedPosition, isSearchModeActive, isPdfLoadRequired);
			isPdfLoadRequired = false;
		} else {
			isPdfLoadRequired = true;
			currentSelectedPosition = position;
		}

		isLetterMoved = false;

		refreshAdapters();
	}

	public void loadExpiredSoonLetters(JSONObject filterJSONObj) {
		// Paging restarts and the given filter replaces filterJsonObj, so later batches and
		// refreshes use it; the filterName field is left as it was.
		resetEndlessListInfo();
		this.filterJsonObj = filterJSONObj;
		currentSelectedPosition = 0;
		isPdfLoadRequired = true;
		startGetCorrespondenceTask(filterJsonObj, null);
		// Resetting Search box
		edtSearch.setText("");
	}

	/**
	 * Reloads from the first batch with filterJsonObj and copies its filterName into the field
	 * when present; a search request, which has no filterName key, keeps the previous name.
	 */
	public void getCorrespondenceList() {

		resetEndlessListInfo();
		try {

			if (filterJsonObj != null && filterJsonObj.has("filterName")) {
				this.filterName = filterJsonObj.getString("filterName");
			}
			startGetCorrespondenceTask(filterJsonObj, null);
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
	}
	
	/**
	 * The listener is null for a first load, whose result then goes through setListData, and is
	 * the endless adapter for later batches.
	 */
	public void startGetCorrespondenceTask(JSONObject reqObj, IItemsReadyListener listener) {
		// Without a network only a message is shown and no task starts.
		if (Utils.isNetworkAvailable(activity)) {
			try {
				// The paging values are written into the caller's own object, so filterJsonObj or
				// lastRequestObj carries the latest startIndex afterwards.
				reqObj.put("startIndex", startIndex);
				reqObj.put("endIndex", BATCH_SIZE);

				lastRequestObj = reqObj;
				taskGetCorrespondenceList = new GetCorrespondenceList(listener);
				taskGetCorrespondenceList.execute(reqObj);
				OIB.showFilteredLog(TAG, "lastRequestObj startIndex:: " + lastRequestObj.optInt("startIndex"));
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
		} else {
			mContentItemSelectedCallback.onShowMessage("", "You are not connected to the internet. Please try again.");
		}
	}
	public void loadFilterData(final String startDate, final String endDate) {
		resetEndlessListInfo();
		try {
			String filterName = "";
			String filterCategory = "";
			// A filter with no category is sent as category MY LETTERS with an empty filter name;
			// the local filterName hides the field, which stays unchanged.
			if (!filterJsonObj.isNull("filterCategory")) {
				filterName = filterJsonObj.getString("filterName");
				filterCategory = filterJsonObj.getString("filterCategory");
			} else {
				filterCategory = "MY LETTERS";
			}
			JSONObject reqObj = new JSONObject();
			reqObj.put("sessionId", session.get("sessionId"));
			reqObj.put("filterName", filterName);
			reqObj.put("filterCategory", filterCategory);
			// startIndex and endIndex set here are overwritten by startGetCorrespondenceTask with
			// the paging values, and org.json put with a null value removes the key, so
			// searchString is not sent.
			reqObj.put("startIndex", 1);
			reqObj.put("endIndex", null);
			reqObj.put("startDateRange", startDate);
			reqObj.put("endDateRange", endDate);
			reqObj.put("searchString", null);

			startGetCorrespondenceTask(reqObj, null);
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::" + e);
		}

		listContent.requestFocus();
	}

	AdapterView.OnItemClickListener listenerListContent = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			// if there is are selected items, ignore any list item click
			if (pickedCorrespondences.size() == 0) {
				// A tap after a move forces the document to reload; both flags are cleared once
				// the selection has been handed over.
				if (isLetterMoved) {
					isPdfLoadRequired = true;
				}
				currentSelectedPosition = position;

				mContentItemSelectedCallback.onContentSelected(
						contentItemArray[position], false, filterName, currentSelectedPosition,
						isSearchModeActive, isPdfLoadRequired);

				isLetterMoved = false;
				isPdfLoadRequired = false;
				
				refreshAdapters();
			}
		}
	};

	TextView.OnEditorActionListener listenerSearch = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;

			// Only the keyboard's search action is handled; returning true for it consumes the
			// event, and other actions fall through.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {

				try {

					// Search mode is entered even for an empty term; in this mode moves and
					// refreshes trim the list in place instead of fetching it.
					isSearchModeActive = true;
					isLetterMoved = false;
					isPdfLoadRequired = true;

					mContentItemSelectedCallback.updateTitle("My Letters");

					edtSearch.clearFocus();
					// Close onscreen keyboard
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// Format search term
					String searchString = ContentListFragment.this.edtSearch.getText().toString().trim();

					if (searchString.length() > 0) {

						// Build JSON request object
						JSONObject reqObj = new JSONObject();
						reqObj.put("sessionId", session.get("sessionId"));
						// Null values remove these keys, so the request holds only sessionId and
						// searchString until paging adds startIndex and endIndex; the startIndex 0
						// is overwritten with 1.
						reqObj.put("filterName", null);
						reqObj.put("filterCategory", null);
						reqObj.put("startIndex", 0);
						reqObj.put("endIndex", null);
						reqObj.put("startDateRange", null);
						reqObj.put("endDateRange", null);
						reqObj.put("searchString", searchString);

						// Storing the search as filterJsonObj makes refreshes and later batches
						// repeat the search.
						ContentListFragment.this.filterJsonObj = reqObj;
						resetEndlessListInfo();
						startGetCorrespondenceTask(ContentListFragment.this.filterJsonObj, null);
					} else {
						activity.showMessage("", "Please enter a search term.");
					}
				} catch (Exception e) {
					OIB.showLog(TAG, "Exception::" + e);
				}
				handled = true;
			}
			return handled;
		}
	};

	/**
	 * Drops the result of any load still running and restarts paging at the first batch; each
	 * fresh load calls this before startGetCorrespondenceTask.
	 */
	private void resetEndlessListInfo() {

		if (taskGetCorrespondenceList != null) {
			taskGetCorrespondenceList.setIsInterrupted();
		}

		startIndex = 1;
		isPaginationLimitReached = false;

	}
	
	/**
	 * Letters per batch; a batch shorter than this ends paging.
	 */
	static final int BATCH_SIZE = 50;

	/**
	 * Fetches one batch off the UI thread and routes it to setListData or to the listener.
	 */
	public class GetCorrespondenceList extends AsyncTask<JSONObject, Void, String> {
		/**
		 * Set from the UI thread; the network call still completes but its result is ignored.
		 */
		boolean isInterruped = false;
		IItemsReadyListener listener;

		public GetCorrespondenceList(IItemsReadyListener listener) {
			super();
			this.listener = listener;
		}

		public void setIsInterrupted() {
			this.isInterruped = true;
		}

		// can use UI thread here
		@Override
		protected void onPreExecute() {
			// Sensor and orientation stay locked while the request runs; orientation is released
			// at the end of onPostExecute, interrupted or not.
			activity.disableSensor();
			activity.lockOrientation();
			Utils.showDialog(getActivity());
			super.onPreExecute();
			UpdateBottomActionBar();
		}

		@Override
		protected String doInBackground(JSONObject... params) {
			// Null is returned when the call throws, and onPostExecute treats it like an internal
			// error.
			String jsonData = null;
			try {
				// Retrieve data from OIB Server
				JSONObject jFilterObj = params[0];
				OIB.showFilteredLog(TAG, "GetCorrespondenceList called");
				jsonData = OIBClients.getCorrespondenceList(jsession, jFilterObj);
			} catch (Exception e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			return jsonData;
		}

		// can use UI thread here
		@Override
		protected void onPostExecute(final String jsonData) {

			super.onPostExecute(jsonData);
			// The progress dialog is hidden even for an interrupted task.
			Utils.hideDialog(activity.mHandler, getActivity());

			if (!isInterruped) {
				JSONArray job = new JSONArray();
				OIB.showFilteredLog(TAG, "jsonData===   " + jsonData);
				if (jsonData == null || jsonData.equals(SYSTEM_INTERNAL_ERROR)) {
					OIB.showFilteredLog(TAG, "going to show erorr message....");
					setNormalAdapter();
					mContentItemSelectedCallback.onShowMessage("", "Unable to connect to the server. Please try again later.");
					activity.enableSensor();

				} else {
					if (!OIBClients.isSessionExpired(jsonData)) {

						try {

							JSONObject jsonObject = new JSONObject(jsonData);
							job = jsonObject.getJSONArray("correspondences");
							strContentItemArray = job.toString();
							OIB.showFilteredLog(TAG, "onPostExecute : strContentItemArray::" + strContentItemArray);

							// An empty batch ends paging unless it follows a move; the no-letters
							// message appears only when nothing was listed before.
							if (job.length() <= 0) {
								OIB.showFilteredLog(TAG, "::No Letters found::");
								if (!isLetterMoved) {
									if (contentItemArray == null) {
										activity.showMessage("", "There are no letters to show in this view.");
									}
									isPaginationLimitReached = true;
								}

								// Only a first page that comes back empty clears the list and the
								// PDF view, whichever adapter shows it. An empty later page leaves
								// the letters already shown in place.
								if ((contentItemAdapter != null || adapter != null) && startIndex == 1) {
									mContentItemSelectedCallback.hideActionBar();
									mContentItemSelectedCallback.resetPdfView();
									contentItemArray = convertToObjArray(job);
									setNormalAdapter();
								} else {
									OIB.showFilteredLog(TAG, "contentItemAdapter Null");
									if (listener != null) {
										OIB.showFilteredLog(TAG, "onItemsReady listener called ater NO LETTER FOUND");
										setNormalAdapter();
									}
								}

							} else {
								OIB.showFilteredLog(TAG, "::Letters found::");
								// For example a batch of 37 letters is fewer than 50, so no
								// further batch is asked for.
								if (job.length() < BATCH_SIZE) {
									isPaginationLimitReached = true;
								}
								isDateFilterValid = true;
								// Batches requested by the endless adapter, the final short one
								// too, are appended through its listener. A first load goes
								// through setListData, which replaces contentItemArray with this
								// batch.
								if (listener != null) {
									OIB.showFilteredLog(TAG, "onItemsReady listener NOT NULL going to called");
									JSONObject[] subContentItemArray = convertToObjArray(job);
									listener.onItemsReady(subContentItemArray);
								} else {
									OIB.showFilteredLog(TAG, "onItemsReady listener NULL");
									setListData(job);
								}
							}
						} catch (JSONException e) {
							OIB.showLog(TAG, "Exception::" + e);
							setNormalAdapter();
						}

						activity.enableSensor();
					} else {
						activity.showMesageSessionExpired();
					}
				}
			}
			activity.releaseOrientation();
		}
	}

	/**
	 * Wraps a ContentItemArrayAdapter and asks for the next batch when the list reaches its end;
	 * the letters arrive later through onItemsReady.
	 */
	class EndlessContentAdapter extends EndlessAdapter implements IItemsReadyListener {
		private RotateAnimation rotate = null;

		EndlessContentAdapter(JSONObject[] contentItemArray) {
			super(new ContentItemArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, contentItemArray));

			// Spins the pending row's throbber about its centre, one turn every 600 ms, until the
			// row is replaced.
			rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(600);
			rotate.setRepeatMode(Animation.RESTART);
			rotate.setRepeatCount(Animation.INFINITE);
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			View row = getActivity().getLayoutInflater().inflate(R.layout.row_endless, null);
			row.findViewById(android.R.id.text1).setVisibility(View.GONE);
			View child = row.findViewById(R.id.throbber);
			child.setVisibility(View.VISIBLE);
			child.startAnimation(rotate);
			return (row);
		}

		@Override
		protected boolean cacheInBackground() throws Exception {

			boolean moreItemsRetrieved = false;

			OIB.showFilteredLog(TAG, "cacheInBackground called .....");
			OIB.showFilteredLog(TAG, "cacheInBackground : isPaginationLimitReached: " + isPaginationLimitReached);

			// Once the last batch is known it returns false and makes no request; otherwise it
			// moves to the next batch number, starts the request with itself as listener and
			// returns true.
			if (isPaginationLimitReached) {
				moreItemsRetrieved = false;
			} else {
				OIB.showFilteredLog(TAG, "cacheInBackground called .....+:: startGetCorrespondenceTask " + isPaginationLimitReached);
				startIndex++;
				startGetCorrespondenceTask(lastRequestObj, this);
				moreItemsRetrieved = true;
			}
			return moreItemsRetrieved;
		}

		/**
		 * Left empty because onItemsReady already appends each batch to contentItemArray.
		 */
		@Override
		protected void appendCachedData() {

		}

		@Override
		public void onItemsReady(JSONObject[] newContentItemArray) {
			if (newContentItemArray != null) {
				contentItemArray = (JSONObject[]) ArrayUtils.addAll(contentItemArray, newContentItemArray);
			}
			adapter.onDataReady();
		}
	}

	/**
	 * Sends a flag change for one letter and on success either reloads the Flagged view or toggles
	 * the flag in place.
	 */
	private class FlagLetterTask extends AsyncTask<JSONObject, Void, String> {

		@Override
		protected void onPreExecute() {
			activity.disableSensor();
			super.onPreExecute();
			Utils.showDialog(getActivity());
		}

		@Override
		protected String doInBackground(JSONObject... params) {
			return OIBClients.setFlagCorrespondence(jsession, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.hideDialog(activity.mHandler, getActivity());
			// A missing filter is handled like a failed call.
			if (result == null || result.equals(SYSTEM_INTERNAL_ERROR) || result.equals(SERVER_DOWN) || filterJsonObj == null) {
				// A response containing the server-down marker gets the connection message; null
				// and internal errors get the general error.
				if (result != null && (result.equals(SERVER_DOWN) || result.contains(SERVER_DOWN))) {
					OIB.showFilteredLog(TAG, "Coming inside server down....... ");
					mContentItemSelectedCallback.onShowMessage("", "Unable to connect to the server. Please try again later.");
					activity.enableSensor();

				} else {
					OIB.showFilteredLog(TAG, "Coming inside n/w error ----------17 17 17------");
					mContentItemSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@mail.example for assistance.");
					activity.enableSensor();
				}
			} else {
				if (!OIBClients.isSessionExpired(result)) {
					try {
						JSONObject job = new JSONObject(result);
						if (job.getInt("resultCode") == 0) {
							mContentItemSelectedCallback.setMenuUpdateRequired(true);
							activity.enableSensor();

							// In the Flagged view the list is fetched again so it follows the
							// server's flagged set; elsewhere only the one row changes.
							if (filterName.equals("Flagged")) {
								isLetterMoved = false;
								getCorrespondenceList();
							} else {
								setFlagUpdate();
							}
						} else {
							mContentItemSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@mail.example for assistance.");
							activity.enableSensor();
						}
					} catch (Exception e) {
						mContentItemSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@mail.example for assistance.");
						activity.enableSensor();
					}
				} else {
					// The session-expired message is shown only while the fragment is still
					// attached.
					if (getActivity() != null) {

						activity.showMesageSessionExpired();
					}
				}
			}
		}
	}

	/**
	 * 
	 * This call is to get all folders list
	 * 
	 **/
	private class FolderListTask extends AsyncTask<JSONObject, Void, String> {

		/**
		 * Loads the folder list for the move popup; the popup opens once the response has been
		 * parsed.
		 */
		@Override
		protected void onPreExecute() {
			activity.disableSensor();
			super.onPreExecute();
			Utils.showDialog(getActivity());
		}

		@Override
		protected String doInBackground(JSONObject... params) {

			return OIBClients.getFolderList(jsession, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.hideDialog(activity.mHandler, getActivity());
			if (result == null || result.equals(SYSTEM_INTERNAL_ERROR) || result.equals(SERVER_DOWN)) {
				if (result != null && (result.equals(SERVER_DOWN) || result.contains(SERVER_DOWN))) {
					OIB.showFilteredLog(TAG, "Coming inside server down....... ");
					mContentItemSelectedCallback.onShowMessage("", "Unable to connect to the server. Please try again later.");
					activity.enableSensor();

				} else {
					OIB.showFilteredLog(TAG, "Coming inside n/w error ----------18 18 18------");
					mContentItemSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@mail.example for assistance.");
					activity.enableSensor();
				}
			} else {
				// The raw response is stored before parsing, so the stored folder list is updated
				// even if parsing fails.
				if (!OIBClients.isSessionExpired(result)) {
					// Store folder list in SharedPreferences
					SharedPrefUtils.setPreferenceListFolders(activity, result);
					JSONObject jObj;
					try {
						jObj = new JSONObject(result);
						JSONArray joa = jObj.getJSONArray("folders");
						convertToFolderTree(joa);
					} catch (JSONException e1) {
						OIB.showLog(TAG, "Exception::" + e1);
					}

					try {
						int actionReason = 0;
						// A different action reason is passed to MoveAction while search mode is
						// active.
						if (isSearchModeActive) {

							actionReason = 6;
						}
						// The popup receives the flattened folders and the picked letters and is
						// anchored to the tapped move button.
						MoveAction moveAction = new MoveAction(activity, 1, listFolders, filterName, true, pickedCorrespondences, actionReason, null);
						moveAction.show(currentActionView);

					} catch (Exception e) {
						OIB.showLog(TAG, "Exception::" + e);
					}

					activity.enableSensor();
				} else {
					activity.showMesageSessionExpired();
				}
			}

		}
	}

	/**
	 * Moves the picked letters to a folder and on success trims them from the list in place
	 * through refershContentList.
	 */
	private class MoveLetterTask extends AsyncTask<JSONObject, Void, String> {

		@Override
		protected void onPreExecute() {
			Utils.showDialog(getActivity());
			activity.disableSensor();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(JSONObject... params) {

			String res = OIBClients.moveCorrespondence(jsession, params[0]);
			OIB.showLog("OIB Tablet", res);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// When the fragment is detached getActivity returns null, so the stored activity is
			// used to hide the dialog.
			if (getActivity() != null) {
				Utils.hideDialog(activity.mHandler, getActivity());
			} else {
				Utils.hideDialog(activity.mHandler, activity);
			}
			if (result == null || result.equals(SYSTEM_INTERNAL_ERROR)) {
				mContentItemSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@mail.example for assistance.");
				activity.enableSensor();
			} else {
				if (!OIBClients.isSessionExpired(result)) {
					try {
						JSONObject job = new JSONObject(result);
						if (job.getInt("resultCode") == 0) {

							mContentItemSelectedCallback.setMenuUpdateRequired(true);
							mContentItemSelectedCallback.onShowMessage("", "The letter(s) have been moved.");

							// The moved state makes refershContentList remove the picked letters
							// locally and reset the document view.
							isLetterMoved = true;
							refershContentList(isLetterMoved, false);

						} else {
							// A non-zero resultCode shows the connection message and leaves the
							// list as it is.
							mContentItemSelectedCallback.onShowMessage("", "Unable to connect to the server. Please try again later.");
						}
					} catch (JSONException e) {
						OIB.showFilteredLog(TAG, "Coming inside n/w error ----------20 20 20 ------");
						mContentItemSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@mail.example for assistance.");
					} catch (IllegalStateException e) {
						OIB.showLog(TAG, "Exception::" + e);
					}
					activity.enableSensor();
				} else {
					activity.showMesageSessionExpired();
				}
			}

		}
	}

	/**
	 * 
	 * This is for calling webservice for correspondence Multiforward
	 * 
	 **/

	private class ForwardLetterTask extends AsyncTask<JSONObject, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utils.showDialog(getActivity());
		}

		@Override
		protected String doInBackground(JSONObject... params) {
			return OIBClients.forwordCorrespondence(jsession, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.hideDialog(activity.mHandler, getActivity());

			if (result == null || result.equals(SYSTEM_INTERNAL_ERROR)) {

				mContentItemSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@mail.example for assistance.");

			} else {

				if (!OIBClients.isSessionExpired(result)) {
					JSONObject job;
					try {
						job = new JSONObject(result);
						// resultCode 0 means the letters were forwarded and 1002 that they are too
						// large together; any other code shows the connection message.
						if (job.getInt("resultCode") == 0) {
							activity.showMessage("", "Your letter(s) have been forwarded.");
						} else if (job.getInt("resultCode") == 1002) {
							activity.showMessage("", "The total size of the forwarded letters are too big. Please select fewer letters.");
						} else {
							activity.showMessage("", "Unable to connect to the server. Please try again later.");
						}
					} catch (JSONException e) {
						OIB.showFilteredLog(TAG, "Coming inside n/w error ----------19 19 19------");
						activity.showMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@mail.example for assistance.");
					}
				} else {
					activity.showMesageSessionExpired();
				}
			}
		}
	}

	/**
	 * Flattens the folder tree into listFolders: each top folder at level 0 with an empty parent
	 * id, followed directly by its subfolders at level 1 carrying the parent's id. A with
	 * subfolders A1 and A2, then B, gives A, A1, A2, B. A parse failure skips the rest of that
	 * entry, including its remaining subfolders, and the loop goes on; any non-null array returns
	 * true.
	 */
	private boolean convertToFolderTree(JSONArray ary) {
		boolean isValid = false;
		// A new list replaces the old one on each call, so folders from an earlier response never
		// remain.
		listFolders = new ArrayList<OIBFolder>();

		if (ary != null) {
			JSONObject[] result = new JSONObject[ary.length()];
			for (int i = 0; i < ary.length(); i++) {
				try {
					result[i] = (JSONObject) ary.get(i);

					OIBFolder oibFolder = new OIBFolder();
					oibFolder.setFolderId(result[i].getString("folderId"));
					oibFolder.setFolderName(result[i].getString("folderName"));
					oibFolder.setLevel("0");
					oibFolder.setParentFolderId("");
					listFolders.add(oibFolder);
					// Whether a folder has subfolders is recorded only when the subFolders key
					// exists.
					if (result[i].has("subFolders")) {
						JSONArray joaSubFolders = new JSONArray();
						joaSubFolders = result[i].getJSONArray("subFolders");
						if (joaSubFolders.length() > 0) {
							oibFolder.setIsContainsSubFolders(true);
							String parentFolderId = oibFolder.getFolderId();
							for (int j = 0; j < joaSubFolders.length(); j++) {
								oibFolder = new OIBFolder();
								oibFolder.setFolderId(joaSubFolders.getJSONObject(j).getString("subFolderId"));
								oibFolder.setFolderName(joaSubFolders.getJSONObject(j).getString("folderName"));
								oibFolder.setLevel("1");
								oibFolder.setParentFolderId(parentFolderId);
								listFolders.add(oibFolder);
							}
						} else {
							oibFolder.setIsContainsSubFolders(false);
						}
					}

				} catch (JSONException e) {
					OIB.showLog(TAG, "Exception::" + e);
				}
			}
			isValid = true;
		}

		return isValid;
	}

	// Shows the forward dialog, prefilled with the profile email when available

	public void handleForwardLetter(String title, String msg) {

		// The dialog is prefilled with the profile email, or left empty when there is no profile.
		String email = "";

		try {

			// A profile without an email key is logged and leaves the field empty.
			if (activity.profileJObj != null) {
				email = activity.profileJObj.getString("email");
			}

		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
		}

		ForwardAlertDialogFragment newFragment = ForwardAlertDialogFragment.newInstance(title, msg, email, true);

		newFragment.show(getFragmentManager(), "");

	}

	View.OnClickListener listenerForword = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Acts only while rows are picked; the tapped view is kept as the anchor for later
			// popups.
			if (isActionValid) {
				currentActionView = v;
				handleForwardLetter("Forward Letter", "Email Address:");
			}
		}
	};

	View.OnClickListener listenerActionMove = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (isActionValid) {

				currentActionView = v;

				try {
					JSONObject reqObj = new JSONObject();
					reqObj.put("sessionId", session.get("sessionId"));

					// The request holds only the session id; without a network no folder list is
					// fetched and no popup opens.
					if (Utils.isNetworkAvailable(activity)) {
						new FolderListTask().execute(reqObj);
					} else {
						mContentItemSelectedCallback.onShowMessage("", "You are not connected to the internet. Please try again.");
					}

				} catch (JSONException e) {
					OIB.showLog(TAG, "Exception::" + e);

				}

			}
		}
	};

	/**
	 * 
	 * This is to handle multiforward
	 * 
	 **/

	public void doMultiForward(String email) {

		// Forwards every currently picked letter to the given address.
		doneForwadActionCall(email, pickedCorrespondences);

	}

	/**
	 * Collects the msgId of each picked letter in the map's iteration order, which for a HashMap
	 * does not follow list position.
	 */
	public void doneForwadActionCall(String email, Map<Integer, JSONObject> pickedCorrespondences) {
		OIB.showFilteredLog(TAG, "email::" + email);
		try {
			JSONObject jObj;
			JSONArray msgArray = new JSONArray();
			Set<Integer> keys = pickedCorrespondences.keySet();
			Iterator<Integer> i = keys.iterator();
			OIB.showFilteredLog(TAG, "MSG_ID::" + Integer.toString(pickedCorrespondences.size()));
			while (i.hasNext()) {
				Integer key = i.next();
				jObj = pickedCorrespondences.get(key);
				OIB.showFilteredLog(TAG, "MSG_ID::" + jObj.getString("msgId"));

				msgArray.put(jObj.getString("msgId"));

			}
			JSONObject reqObj = new JSONObject();

			reqObj.put("msgId", msgArray);
			// Surrounding spaces are removed from the typed address before it is sent.
			reqObj.put("emailId", email.trim());
			reqObj.put("sessionId", session.get("sessionId"));
			// The activity receives the request before the network check, so it is informed even
			// when nothing is sent.
			mContentItemSelectedCallback.forwardLetters(reqObj);

			if (Utils.isNetworkAvailable(activity)) {
				new ForwardLetterTask().execute(reqObj);
			} else {
				mContentItemSelectedCallback.onShowMessage("", "You are not connected to the internet. Please try again.");
			}
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
	}

	/**
	 * Moves the picked correspondences to the given folder.
	 * 
	 * @param folderId
	 *            destination folder
	 * @param pickedCorrespondences
	 *            correspondences to be moved from current list
	 */

	public void doneMutiMoveMoveActionCall(String folderId, Map<Integer, JSONObject> pickedCorrespondences) {

		OIB.showFilteredLog(TAG, "Muti Selected folder ID::" + folderId);

		try {
			JSONObject jObj;
			JSONArray msgArray = new JSONArray();

			Set<Integer> keys = pickedCorrespondences.keySet();
			Iterator<Integer> i = keys.iterator();
			OIB.showFilteredLog(TAG, "MSG_ID::" + Integer.toString(pickedCorrespondences.size()));
			while (i.hasNext()) {
				Integer key = i.next();
				jObj = pickedCorrespondences.get(key);
				OIB.showLog("OIB Tablet", "MSG_ID::" + jObj.getString("msgId"));

				msgArray.put(jObj.getString("msgId"));

			}

			JSONObject reqObj = new JSONObject();
			reqObj.put("msgId", msgArray);
			// A null value removes srcFolderId, so only the destination folder is sent.
			reqObj.put("srcFolderId", null);
			reqObj.put("destFolderId", folderId);
			reqObj.put("sessionId", session.get("sessionId"));

			if (Utils.isNetworkAvailable(activity)) {
				new MoveLetterTask().execute(reqObj);
			} else {
				mContentItemSelectedCallback.onShowMessage("", "You are not connected to the internet. Please try again.");
			}
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);

		}

	}


	/**
	 * Asks for the opposite of the letter's current flag, sent as the string true or false; the
	 * local toggle waits in setFlagUpdate until the server confirms.
	 */
	public void handleFlagAction(JSONObject contentObj) {
		isFlagAction = true;
		try {
			// A letter without a flagged value is logged and no request is sent.
			boolean currentFlag = contentObj.getBoolean("flagged");
			OIB.showLog("OIB Tablet", "FLAG::" + currentFlag);
			JSONObject reqObj = new JSONObject();
			reqObj.put("sessionId", session.get("sessionId"));
			if (currentFlag == true) {
				reqObj.put("flag", "false");
			} else {
				reqObj.put("flag", "true");
			}

			reqObj.put("msgId", contentObj.getString("msgId"));
			OIB.showLog("OIB Tablet", "FLAG:" + reqObj.optString("flag"));
			if (Utils.isNetworkAvailable(activity)) {
				new FlagLetterTask().execute(reqObj);
			} else {
				mContentItemSelectedCallback.onShowMessage("", "You are not connected to the internet. Please try again.");
			}
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
	}


	/**
	 * Replaces contentItemArray with the given batch, chooses the adapter, re-applies saved picks
	 * and pushes the selection to the right pane; it does nothing while the fragment is detached.
	 */
	public void setListData(JSONArray jsonArray) {

		if (getActivity() != null) {

			OIB.showFilteredLog(TAG, "setListData called :: startIndex :: " + startIndex);

			pickedCorrespondences = new HashMap<Integer, JSONObject>();
			contentItemArray = convertToObjArray(jsonArray);
			// A restored non-empty list is shown at once with the endless adapter and a fresh load
			// starts; a restored empty list only starts the load. Otherwise a finished paging
			// state gets the plain adapter and a first batch with more to come the endless one; in
			// any remaining case, such as a local trim after paging has advanced, the adapter in
			// place shows the new array since both read contentItemArray.
			if (isActivityRestored && !isPaginationLimitReached && (contentItemArray != null) && (contentItemArray.length > 0)) {
				startIndex++;
				setEndlessAdapter();
				getCorrespondenceList();
			} else if (isActivityRestored && !isPaginationLimitReached) {

				getCorrespondenceList();

			} else if (isPaginationLimitReached) {
				setNormalAdapter();
				OIB.showFilteredLog(TAG, "setNormalAdapter contentItemArray Size " + contentItemArray.length);
			} else if (startIndex == 1 && !isPaginationLimitReached) {
				setEndlessAdapter();
				OIB.showFilteredLog(TAG, "setEndlessAdapter contentItemArray Size " + contentItemArray.length);
			}

			// Saved picks still inside the array are restored, so positions 2 and 7 over 5 letters
			// keep only 2.
			if (pickedPositions != null) {
				for (Integer thePosition : pickedPositions) {
					if (contentItemArray.length > thePosition.intValue()) {
						pickedCorrespondences.put(thePosition, contentItemArray[thePosition.intValue()]);
					}
				}
			}
			boolean isOverlayApplied = false;

			// Overlay needs to be applied when 1 or more letters are picked up
			// and become the focus instead of right panel
			if (pickedCorrespondences.size() > 0) {
				isOverlayApplied = true;
			}

			/*
			 * Right panel needs to exist and no letter must have been moved
			 */
			if (contentItemArray.length > 0 && isRightPanelAvailable && !isLetterMoved) {

				OIB.showFilteredLog(TAG, "isFlagAction:::" + isFlagAction);
				OIB.showFilteredLog(TAG, "filterName:::" + filterName);

				/*
				 * This is for Flagged filter name
				 */
				if (isFlagAction && filterName.equalsIgnoreCase("Flagged")) {
					
					OIB.showFilteredLog(TAG,"****************Flagged Action****************");
					OIB.showFilteredLog(TAG,"isOverlayApplied::: " + isOverlayApplied);
					OIB.showFilteredLog(TAG,"filterName::: " + filterName);
					OIB.showFilteredLog(TAG,"currentSelectedPosition::: " + currentSelectedPosition);
					OIB.showFilteredLog(TAG,"isSearchModeActive::: " + isSearchModeActive);
					// If the selected index equals the new length, for example 4 with 4 letters,
					// it moves back to 3, the last row; the document is always reloaded on this
					// path.
					if (currentSelectedPosition == contentItemArray.length) {

						currentSelectedPosition = currentSelectedPosition - 1;
					}
					mContentItemSelectedCallback.onContentSelected(contentItemArray[currentSelectedPosition], isOverlayApplied, filterName, currentSelectedPosition,
							isSearchModeActive, true);
					listContent.setSelection(currentSelectedPosition);

				} else if ((contentItemArray != null && contentItemArray.length > currentSelectedPosition)) {

					// The selection is sent only if it still exists, and the pending document load
					// is consumed.
					mContentItemSelectedCallback.onContentSelected(contentItemArray[currentSelectedPosition], isOverlayApplied, filterName, currentSelectedPosition,
							isSearchModeActive, isPdfLoadRequired);
					listContent.setSelection(currentSelectedPosition);
					isPdfLoadRequired = false;
				}
				/*
				 * Refreshing the adapter if there is no right panel or a letter has been moved
				 */
			} else if (contentItemArray.length > 0) {
				// Without a right pane, or after a move, rows are only redrawn.
				refreshAdapters();
			}

			/*
			 * The date filter is only available when there are letters
			 */
			if (contentItemArray.length > 0) {
				// The date filter stays usable only while letters are listed; an empty list hides
				// the action bar.
				isDateFilterValid = true;
			} else {
				mContentItemSelectedCallback.hideActionBar();
			}

			// After a move the bottom bar is left as it is.
			if (!isLetterMoved) {
				UpdateBottomActionBar();
			}

			Utils.hideDialog(activity.mHandler, getActivity());

			// Cleared so later loads count as fresh, not restored.
			isActivityRestored = false;

		} else {
			OIB.showFilteredLog(TAG, "setListData:Activity Null");
		}
	}

	/**
	 * Returns null for null input, otherwise an array of the same length holding the array's
	 * objects; every element must be a JSON object.
	 */
	private JSONObject[] convertToObjArray(JSONArray ary) {

		JSONObject[] aj = null;

		if (ary == null) {
			return aj;
		} else {
			aj = new JSONObject[ary.length()];
			for (int i = 0; i < ary.length(); i++) {
				try {
					aj[i] = (JSONObject) ary.get(i);
				} catch (JSONException e) {
					OIB.showLog(TAG, "Exception::" + e);
				}
			}
		}

		return aj;
	}

	/**
	 * Null-tolerant variant used when saving state: a null array gives null.
	 */
	private JSONArray convertToJsonArray(JSONObject[] ary) {

		JSONArray jArray = null;

		if (ary == null) {
			return jArray;
		} else {
			jArray = new JSONArray();
			for (int i = 0; i < ary.length; i++) {
				jArray.put(ary[i]);
			}
		}

		return jArray;
	}

	/**
	 * Unlike convertToJsonArray this expects a non-null array.
	 */
	private JSONArray convertToJSONArray(JSONObject[] array) {
		JSONArray jArray = new JSONArray();
		for (JSONObject jsonObject : array) {
			jArray.put(jsonObject);
		}
		return jArray;
	}

	/**
	 * Restarts paging and reloads the letter list with the given request.
	 * 
	 * @param obj
	 *            request object
	 */
	public void refreshCorrespondenceList(JSONObject obj) {
		// The request becomes lastRequestObj for paging, but filterJsonObj and filterName are not
		// updated.
		resetEndlessListInfo();
		startGetCorrespondenceTask(obj, null);
	}

	/**
	 * Reads the string as ddMMyyyy: 02042014 gives day 02, month 04 stored as calendar month 3,
	 * and year 2014. Strings shorter than eight characters or with non-digits throw.
	 */
	public String getReceiveDateDisplayString(String receiveDate) {

		String day = receiveDate.substring(0, 2);
		String month = receiveDate.substring(2, 4);
		String year = receiveDate.substring(4, 8);

		// Only the date fields are set, so the time of day stays at the moment of the call.
		Calendar c = new GregorianCalendar();
		c.set(Calendar.YEAR, Integer.parseInt(year));
		c.set(Calendar.MONTH, Integer.parseInt(month) - 1);
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));

		// Display format, e.g. 02 Apr 2014
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
		java.sql.Date resultdate = new java.sql.Date(c.getTimeInMillis());

		return sdf.format(resultdate);
	}

	/**
	 * Uses the same ddMMyyyy reading; earlier days return false and later days true, while a due
	 * date of today carries the current time of day and is compared with a clock read taken just
	 * after it.
	 */
	public boolean isDueValid(String dueDate) {

		String day = dueDate.substring(0, 2);
		String month = dueDate.substring(2, 4);
		String year = dueDate.substring(4, 8);

		// Creating due date

		Calendar c = new GregorianCalendar();
		c.set(Calendar.YEAR, Integer.parseInt(year));
		c.set(Calendar.MONTH, Integer.parseInt(month) - 1);
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));

		Date dueSoonDate = new Date(c.getTimeInMillis());
		Date currentDate = new Date(System.currentTimeMillis());

		if (dueSoonDate.before(currentDate)) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Zero-based: 0 gives the first month name of the default locale and 11 the last; anything
	 * else gives invalid.
	 */
	String getMonthForInt(int m) {
		String month = "invalid";
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] months = dfs.getMonths();
		if (m >= 0 && m <= 11) {
			month = months[m];
		}
		return month;
	}

	/**
	 * Switches the move and forward icons and isActionValid with whether any row is picked, and
	 * keeps the detail overlay shown while picks exist.
	 */
	public void UpdateBottomActionBar() {
		// Toggle visibility of move button
		if (pickedCorrespondences.size() > 0) {
			actionMove.setImageResource(R.drawable.action_move);
			// Enabling Forward button
			actionForward.setImageResource(R.drawable.action_forword);
			isActionValid = true;
			if (pickedCorrespondences.size() >= 1) {
				mContentItemSelectedCallback.setOverlayView(true);
			}

		} else {
			actionMove.setImageResource(R.drawable.action_move_disabled);
			// Disabling Forward button
			actionForward.setImageResource(R.drawable.action_forword_disabled);
			isActionValid = false;
			mContentItemSelectedCallback.setOverlayView(false);
			OIB.showFilteredLog(TAG, "UpdateBottomActionBar pickedCorrespondences size::::" + pickedCorrespondences.size());
		}
	}

	/**
	 * Marks the selected letter READ in place, so its row is drawn with the regular layout instead
	 * of the NEW one, and refreshes the saved JSON text.
	 */
	public void setMarkAsRead() {
		mContentItemSelectedCallback.setMenuUpdateRequired(true);
		try {
			contentItemArray[currentSelectedPosition].put("status", "READ");

			strContentItemArray = convertToJSONArray(contentItemArray).toString();
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
		refreshAdapters();
	}

	/**
	 * Runs after the server confirmed the flag change; the detail pane is refreshed only when the
	 * flagged row is also the selected one and a right pane exists.
	 */
	public void setFlagUpdate() {
		try {
			if (contentItemArray[currentFlagPosition].getBoolean("flagged") == true) {
				contentItemArray[currentFlagPosition].put("flagged", false);
			} else {
				contentItemArray[currentFlagPosition].put("flagged", true);
			}
			strContentItemArray = convertToJSONArray(contentItemArray).toString();
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
		}

		refreshAdapters();

		boolean isOverlayApplied = false;

		if (pickedCorrespondences.size() > 0) {
			isOverlayApplied = true;
		}

		if (currentSelectedPosition == currentFlagPosition && isRightPanelAvailable) {
			mContentItemSelectedCallback.onContentSelected(contentItemArray[currentSelectedPosition], isOverlayApplied, filterName, currentSelectedPosition, isSearchModeActive,
					isPdfLoadRequired);
		}
	}

	/**
	 * After a move or in search mode the list is patched in place; otherwise it is fetched again
	 * from the first batch.
	 */
	public void refershContentList(boolean isLetterMoved, boolean isSingleMove) {
		OIB.showFilteredLog(TAG, "::::: getCorrespondenceList going to called");

		if (isLetterMoved) {
			this.isLetterMoved = isLetterMoved;
			mContentItemSelectedCallback.resetPdfView();
		} else {
			// A non-move refresh counts as a flag action for setListData, and in the Flagged view
			// the document must reload.
			isFlagAction = true;
			if (filterName.equalsIgnoreCase("Flagged")) {
				isPdfLoadRequired = true;
			}

		}

		if (isSearchModeActive || isLetterMoved) {
			OIB.showFilteredLog(TAG, "thePosition loop starts contentItemArray size" + contentItemArray.length);
			// A multi-move removes the first occurrence of each picked letter; a single move
			// removes the selected row.
			if (!isSingleMove) {
				OIB.showFilteredLog(TAG, " :: isSingleMove ::: + " + isSingleMove);
				Set<Integer> keys = pickedCorrespondences.keySet();

				Iterator<Integer> i = keys.iterator();
				pickedPositions = new ArrayList<Integer>();
				while (i.hasNext()) {
					Integer key = i.next();
					JSONObject jObj = pickedCorrespondences.get(key);
					contentItemArray = (JSONObject[]) ArrayUtils.removeElement(contentItemArray, jObj);

				}

			} else {
				OIB.showFilteredLog(TAG, "isSingleMove ::: + " + isSingleMove);
				contentItemArray = (JSONObject[]) ArrayUtils.remove(contentItemArray, currentSelectedPosition);
			}
			// Picks are cleared because positions shift after removal, for example removing row 1
			// turns row 3 into row 2.
			pickedCorrespondences = new HashMap<Integer, JSONObject>();

			OIB.showFilteredLog(TAG, "thePosition loop finished: contentItemArray size ::  " + contentItemArray.length);
			strContentItemArray = convertToJSONArray(contentItemArray).toString();
			OIB.showFilteredLog(TAG, "contentItemArray.length::" + contentItemArray.length);

			if (contentItemArray.length <= 0) {
				mContentItemSelectedCallback.hideActionBar();
				mContentItemSelectedCallback.resetPdfView();
			}
			strContentItemArray = convertToJSONArray(contentItemArray).toString();
			// Only with an endless adapter does the trimmed list go through setListData; otherwise
			// the current adapter just redraws, since it reads contentItemArray.
			if (adapter != null) {
				try {
					JSONArray jArray = new JSONArray(strContentItemArray);
					OIB.showFilteredLog(TAG, "refershContentList : strContentItemArray::" + strContentItemArray);
					setListData(jArray);
				} catch (JSONException e) {
					OIB.showLog(TAG, "Exception::" + e);
				}
				OIB.showFilteredLog(TAG, "notifyDataSetChanged called");

			} else {
				OIB.showFilteredLog(TAG, "notifyDataSetChanged not called");
				refreshAdapters();
			}

			// The first remaining letter is selected and its document loaded.
			if (contentItemArray != null && contentItemArray.length > 0) {
				isPdfLoadRequired = true;
				currentSelectedPosition = 0;
				listContent.setSelection(currentSelectedPosition);
				makeListSelection(currentSelectedPosition);
			}
		} else {
			OIB.showFilteredLog(TAG, "getCorrespondenceList going to called");
			getCorrespondenceList();
		}
	}

	/**
	 * Draws one row per letter from contentItemArray, inflating a fresh view on each call.
	 */
	private class ContentItemArrayAdapter extends ArrayAdapter<JSONObject> {

		public ContentItemArrayAdapter(Context context, int resource, int textViewResourceId, JSONObject[] objects) {
			// An empty array goes to the superclass because getCount and getItem read
			// contentItemArray instead, so the objects argument is never used.
			super(context, resource, textViewResourceId, new JSONObject[0]);
		}

		@Override
		public int getCount() {
			return contentItemArray.length;
		}

		@Override
		public JSONObject getItem(int position) {
			return contentItemArray[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OIB.showFilteredLog(TAG, "view called");
			JSONObject obj = null;
			boolean isNew = false;
			try {
				obj = contentItemArray[position];
				// Status NEW picks the content_item_new layout; a missing status falls back to the
				// regular one.
				isNew = obj.getString("status").equals("NEW");
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;

			if (isNew) {
				view = vi.inflate(R.layout.content_item_new, null);
			} else {
				view = vi.inflate(R.layout.content_item, null);
			}
			// if selected position, change background color
			if (position == currentSelectedPosition) {
				// The selected row is highlighted unless a move has just happened.
				if (!isLetterMoved) {
					RelativeLayout rrListItem = (RelativeLayout) view.findViewById(R.id.rrListItem);
					rrListItem.setBackgroundResource(R.drawable.list_item_selected);
				}
			}
			TextView senderCode = (TextView) view.findViewById(R.id.sender_code);
			TextView dateActedOn = (TextView) view.findViewById(R.id.dated_acted_on);
			TextView subject = (TextView) view.findViewById(R.id.subject);
			TextView dayIndicator = (TextView) view.findViewById(R.id.day_indicator);
			ImageView flagged = (ImageView) view.findViewById(R.id.flagged);

			// The checkbox is set from pickedCorrespondences because the view is new each time; a
			// click adds or removes this position and updates the bottom bar.
			final CheckBox cb = (CheckBox) view.findViewById(R.id.content_checked);

			if (pickedCorrespondences.containsKey(position)) {
				cb.setChecked(true);
			}
			cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (((CheckBox) v).isChecked()) {
						pickedCorrespondences.put(position, contentItemArray[position]);
					} else {
						if (pickedCorrespondences.containsKey(position)) {
							pickedCorrespondences.remove(Integer.valueOf(position));
						}
					}
					UpdateBottomActionBar();
				}
			});

			flagged.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The tapped row is remembered so setFlagUpdate can toggle it after the server
					// confirms.
					JSONObject objFlagClick = contentItemArray[position];
					currentFlagPosition = position;
					handleFlagAction(objFlagClick);

				}
			});

			try {

				// receivedDate is parsed as a long, so text with non-digits throws a
				// NumberFormatException that this catch does not handle; the day label is built
				// from its ddMMyyyy reading.
				long receiveDateMs = Long.parseLong(obj.getString("receivedDate"));

				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
				java.sql.Date resultdate = new java.sql.Date(receiveDateMs);

				senderCode.setText(obj.getString("senderCode"));
				subject.setText(obj.getString("subject"));
				dayIndicator.setText(getReceiveDateDisplayString(obj.getString("receivedDate")));
				boolean isExpiring = obj.getBoolean("expiring");

				// The due line shows only for expiring letters whose due date is non-empty and not
				// yet past.
				if (!obj.getString("dueDate").equalsIgnoreCase("") && isDueValid(obj.getString("dueDate")) && isExpiring) {
					dateActedOn.setVisibility(View.VISIBLE);
					dateActedOn.setText("Due on " + getReceiveDateDisplayString(obj.getString("dueDate")));

					// Outside the EXPIRINGSOON view the whole row turns red; inside it only the
					// day label is red and the line reads Expiring on.
					String strFilterName = filterJsonObj.optString("filterName");

					if (isExpiring && isDueValid(obj.getString("dueDate")) && !strFilterName.equalsIgnoreCase("EXPIRINGSOON")) {
						dateActedOn.setTextColor(Color.RED);
						subject.setTextColor(Color.RED);
						senderCode.setTextColor(Color.RED);
						dayIndicator.setTextColor(Color.RED);
					}

					if (strFilterName.equalsIgnoreCase("EXPIRINGSOON")) {
						dayIndicator.setTextColor(Color.RED);
						dateActedOn.setText("Expiring on " + getReceiveDateDisplayString(obj.getString("dueDate")));

					}
				} else {
					dateActedOn.setVisibility(View.INVISIBLE);
				}

				if (obj.getBoolean("flagged")) {
					flagged.setImageResource(R.drawable.icon_flag);

				} else {
					flagged.setImageResource(R.drawable.icon_unflag);
				}

			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}

			return view;

		}
	}

	/**
	 * Receives a batch fetched for the endless adapter; GetCorrespondenceList calls it only with
	 * non-empty batches.
	 */
	interface IItemsReadyListener {
		void onItemsReady(JSONObject[] newItems);
	}

	/**
	 * Running in background is turned off because cacheInBackground only starts an AsyncTask; the
	 * letters arrive later through onItemsReady.
	 */
	private void setEndlessAdapter() {
		adapter = new EndlessContentAdapter(contentItemArray);
		adapter.setRunInBackground(false);
		listContent.setAdapter(adapter);
	}

	/**
	 * Plain adapter with no paging; when no list is loaded the current adapter stays.
	 */
	private void setNormalAdapter() {
		if (contentItemArray != null) {
			contentItemAdapter = new ContentItemArrayAdapter(activity, R.layout.content_item, R.id.subject, contentItemArray);
			contentItemAdapter.notifyDataSetChanged();
			listContent.setAdapter(contentItemAdapter);
		}
	}

	/**
	 * Redraws whichever adapters exist; both read contentItemArray, so in-place edits appear
	 * without a new adapter.
	 */
	private void refreshAdapters() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		if (contentItemAdapter != null) {
			contentItemAdapter.notifyDataSetChanged();
		}
	}

}
