/*
 * Gathers the app's shared constants: the server roots and endpoint names that are joined into
 * request URLs, the keys for stored preferences and for data passed between screens, JSON and
 * filter field names, numeric state and action codes, and the text shown in dialogs. Nested
 * interfaces group the keys by use. Two integer-keyed maps look up message and title text by code.
 * The primitive and String fields are constant expressions, so each class that reads one gets its
 * own copy of the value when it is built.
 */
package com.weldenia.govt.oib.iobtablet;

import java.util.HashMap;
import java.util.Map;

/**
 * Declares no methods, only fields and nested interfaces, each implicitly public static final. A
 * class can reach a field as OIBConstants.NAME, or implement this interface and use the names
 * unqualified.
 */
public interface OIBConstants {

	/**
	 * Both flags are constant expressions, so reading classes hold their own copies of the values.
	 * After changing one, rebuild every class that reads it, or that class keeps the old value.
	 */
	boolean IS_LIVE_MODE = true;
	boolean IS_NEW_USER_TEST = false;
	String OIB_DIR_NAME = "OneInbox";

	/**
	 * Each server root ends in '/', so an endpoint name from below can be appended directly
	 * without adding a separator.
	 */
	String PRODUCTION_URL = "https://www.oneinbox.gov.sg/";
	String UAT_URL = "https://www.staging-sp.oneinbox.gov.sg/";
	String DEV_URL = "http://192.168.32.81:8180/";
	String PRODUCTION_SAML_URL = "https://saml.singpass.gov.sg/";
	String SAML_URL = "https://stg-saml.singpass.gov.sg/";

	String TEMP_URL = "http://172.20.26.159:8080/oibmobile/";
	String DOMAIN_MOBILE = "oibmobile/";
	String DOMAIN_WEB = "oibweb/";
	/**
	 * Both derived roots start from PRODUCTION_URL alone; no flag in this file chooses between it,
	 * UAT_URL and DEV_URL. BASE_URL is the production root followed by "oibmobile/", and
	 * BASE_URL_WEB is the same root followed by "oibweb/".
	 */
	String BASE_URL = PRODUCTION_URL + DOMAIN_MOBILE;
	String BASE_URL_WEB = PRODUCTION_URL + DOMAIN_WEB;
	String MULTI_LOGIN_DECISION_URL = "multiplelogin.do";

	/**
	 * Endpoint names from here on carry no leading slash. BASE_URL + AUTH_URL therefore has
	 * exactly one '/' between "oibmobile" and "authenticate.htm".
	 */
	String AUTH_URL = "authenticate.htm";
	String UPDATE_URL = "updateprofile.json";
	/**
	 * This name already carries a query string. Any further parameter added to it must start with
	 * '&', not '?'.
	 */
	String LOGIN_URL = "index.jsp?buildVersion=2.3&OS=AT";
	String LOGOUT_URL = "logout.do";
	String INBOX_READ_URL = "getcorrespondences.json";
	String MOVE_LETTER_URL = "movecorrespondences.json";
	String FOLDER_LIST_URL = "folderlist.json";
	String FOLDER_CREATE_URL = "createfolder.json";
	String FOLDER_DELETE_URL = "deletefolder.json";
	String FOLDER_RENAME_URL = "renamefolder.json";
	String FWD_LETTER_URL = "forwardcorrespondences.json";
	String FLAG_LETTER_URL = "flagcorrespondences.json";
	String NAVIGATION_URL = "usernavigationlist.json";
	String SUB_UPDATE_URL = "updatesubscription.json";
	String SUB_LOAD_URL = "subscriptionlist.json";
	String ALERT_UPDATE_URL = "updatealertandforwarding.json";
	String ALERT_LOAD_URL = "alertandforwardingslist.json";
	String RULE_LIST_URL = "rulelist.json";
	String RULE_GET_URL = "rulesubscriptions.json";
	String RULE_CREATE_URL = "createrule.json";
	String RULE_UPDATE_URL = "updaterule.json";
	String RULE_DELETE_URL = "deleterule.json";
	String PROFILE_URL = "viewprofile.json";
	String MULTI_LOGIN_URL = "multiplelogin.json";
	String BCAST_URL = "broadcastmessages.json";
	String CORRES_URL = "correspondencelist.json";
	String TERM_AND_CONDITION = "termsandcondition.json";
	/**
	 * Unlike the names above, this value already includes BASE_URL. Joining it to a root again
	 * would repeat the prefix.
	 */
	String MOBILE_VIEW_TERM_OF_USE = BASE_URL + "tc.do";

	/* Constants for Internet Browser */
	String WEB_VIEW_TERM_OF_USE = BASE_URL_WEB + "termsofuse.do#termsofuse";
	/**
	 * The web-view values below are complete addresses. Some are built from BASE_URL_WEB and
	 * others are fixed, so none of them should be joined to a root again.
	 */
	String WEB_VIEW_PRIVACY = BASE_URL_WEB + "html/privacy.html";
	String WEB_VIEW_ABOUT_US = BASE_URL_WEB + "html/ABT-OIB.html";
	String WEB_VIEW_CONTACT_URL = BASE_URL_WEB + "html/Contactus.html";
	String WEB_VIEW_FAQ_URL = "http://www.ifaq-stg.gov.sg/OneInBox";
	String WEB_VIEW_FEEDBACK_URL = "http://www.ifaq-stg.gov.sg/oneinbox/apps/Feedback.aspx";
	String WEB_VIEW_RATE_SERVICE = BASE_URL_WEB + "html/servicepoll.html";
	String WEB_VIEW_APPLY_HERE = "https://www.singpass.gov.sg/sppubsvc/req1.html";
	String WEB_VIEW_TERM_OF_USE_FULL = "Url:https://www.singpass.gov.sg/sppubsvc/termsofuse.html";
	String WEB_VIEW_RESET_SINGPASS = "https://www.singpass.gov.sg/sppubsvc/OTSReset.htm";

	/* SHARED PREFERENCES */
	String SHARED_PREF_FILE = "oib_pref";
	String LOGTAG = "OIB Tablet";
	boolean SECURE_MODE = true;
	/**
	 * A fixed JSON request body in the create-rule shape. It holds a rule with a list of senders,
	 * each sender holds a list of subscriptions, and a sessionId field sits at the top level. The
	 * escaped quotes keep the whole body a single Java string literal.
	 */
	String REQ_RULE_CREATE = "{\"rule\":{\"allFlag\":true,\"moveToFolderId\":\"2785\",\"ruleId\":null,\"ruleName\":\"my mom\",\"senders\":[{\"forSenderLevel\":true,\"senderCode\":\"ACE\",\"senderName\":\"ACE\",\"subscriptions\":[{\"correspondenceListId\":\"58\",\"effectiveDate\":\"\",\"hasSubscribed\":false,\"retentionPeriod\":0,\"ruleName\":null,\"senderCode\":\"ACE\",\"senderResponseStatus\":null,\"status\":\"S\",\"subject\":\"All Future Letter for ACE\",\"subscriptionDate\":\"\",\"subscriptionId\":null,\"uniqueCorrespIdentifier\":\"AFL_ACE\"}]}]},\"sessionId\":\"\"}";
	/**
	 * A relative path ending in '/', so a file name can be appended directly.
	 */
	String IMAGE_PATH = "images/logos/";

	/* SHARED PREFERENCE KEYS */
	interface PREF_KEYS {
		/**
		 * These strings are the names under which values are written to the preference file.
		 * Renaming one makes values saved under the old name unreachable.
		 */
		String KEY_SESSION = "prefSession";
		String KEY_JSESSION = "prefJSession";
		String KEY_LIST_FOLDERS = "prefListFolders";
		String KEY_PROFILE_NAME = "prefProfileName";
		String KEY_PROFILE_OBJ = "prefProfileObj";
		String KEY_MENU_NAVIGATION = "prefMenuNavigation";
		String KEY_EDIT_RULE_DETAILS = "prefEditRuleDetails";
		String KEY_ORIGINAL_RULE_DETAILS = "prefOriginalRuleDetails";
		/**
		 * The stored key text differs in spelling from the constant's name. Readers and writers
		 * should use this constant instead of retyping the string, or they will not match the
		 * stored entry.
		 */
		String KEY_CURRENT_MOVE_ALL_STATE = "prefCurrentMoveAllSate";
	}

	/* keys used in JSON */
	interface JSON {
		/**
		 * These names are the field names looked up in JSON, so they must match the JSON exactly,
		 * including case.
		 */
		String JSESSION_ID = "jsession";
		String SESSION_ID = "sessionId";
	}

	/* Debug logging settings */
	interface DEBUG {
		/**
		 * A constant expression, so code guarded by it is fixed when each reading class is built.
		 * Toggling it requires rebuilding those classes.
		 */
		boolean ACTIVE = false;
		String LOG_DEBUG = "d";
		String LOG_ERROR = "e";
		String LOG_INFO = "i";
		String LOG_VERBOSE = "v";
		String LOG_WARNING = "w";
		String TAG = "OneInbox";
	}

	/**
	 * Nine distinct codes, 0 through 8, usable as switch cases. A new state needs a number not
	 * already taken, or two cases would collide.
	 */
	int STATE_NAVIGATION = 0;
	int STATE_VIEW_DETAIL = 1;
	int STATE_SUBSCRIPTION = 2;
	int STATE_PROFILE = 3;
	int STATE_VIEW_LIST = 4;
	int STATE_ALERT = 5;
	int STATE_FOLDER = 6;
	int STATE_RULES = 7;
	int STATE_FOLDER_SETTINGS = 8;

	/* Inbox menu keys */
	interface MENU_HEADER {
		/**
		 * String comparisons against these values are case-sensitive. MENU_HEADER.FOLDER
		 * ("FOLDER") does not equal MENU.FOLDER ("Folder"), whereas both EXPIRING_SOON constants
		 * hold the same text.
		 */
		String MY_LETTER = "MY LETTERS";
		String FOLDER = "FOLDER";
		String EXPIRING_SOON = "EXPIRINGSOON";
		String SENDERS = "SENDERS";
		String SETTINGS = "SETTINGS";
		// sub headers

		String ALERT_AND_AUTO_FORWARD = "Alert";
		/**
		 * The sub-header values use mixed case, unlike the upper-case headers above.
		 */
		String PROFILE = "Profile";
	}

	interface MENU {
		String FOLDER = "Folder";
		String INBOX = "Inbox";
		String UNREAD = "Unread";
		String EXPIRING_SOON = "EXPIRINGSOON";
		String DUE_SOON = "Due Soon";
		String FLAGGED = "Flagged";
	}

	/* interface used to define message keys */
	interface DIALOGS {
		/**
		 * Plain codes; nothing in this file maps them to text.
		 */
		int SUBSCRIPTION_NO_CHANGES = 0;
		int SUBSCRIPTION_UPDATE_FAIL = 1;

	}

	/**
	 * Filled by an instance initializer on an anonymous HashMap subclass, which runs once when the
	 * interface is initialized. The keys skip numbers such as 23, 31 to 34, 40 to 43 and 49. For
	 * example, get(5) returns the session-expired text, while get(23) returns null, so callers
	 * must handle a missing code. Several codes share one text: 2 and 3, and also 35, 44, 48 and
	 * 60. The map itself stays mutable, so a put or remove by any class changes it for every
	 * reader.
	 */
	Map<Integer, String> DEFINED_MESSAGES = new HashMap<Integer, String>() {
		{
			put(1, "API Error");
			put(2, "Internal server error");
			put(3, "Internal server error");
			put(4, "Request timed out");
			put(5, "Your session has expired, please login again.");
			put(6, "No Internet connection. Please try again later.");
			put(7, "Authentication Failed");
			put(8, "Are you sure you want to logout?");
			put(9, "You already have an existing login session!");
			put(10, "Your account has been disabled. Please contact OneInbox support.");
			put(11, "Letter(s) forward failed. Selected letters are exceeded the allowed forward file size.(2MB)");
			put(12, "Please enter valid dates.");
			put(13, "Please enter a valid email Id.");
			put(14, "Letter(s) forwarded successfully.");
			put(15, "Error in forwarding letter(s).");
			put(16, "Problem while loading letters.");
			put(17, "Letter(s) moved successfully.");
			put(18, "Please enter a valid text.");
			put(19, "Letter flagged successfully.");
			put(20, "Letter flag removed successfully.");
			put(21, "Letter moved successfully.");
			put(22, "Error in moving Letter.");
			put(24, "Unable to delete folder. Move all statements before deleting the folder.");
			put(25, "New folder added successfully");
			put(26, "Folder could not be created.");
			put(27, "Folder renamed successfully.");
			put(28, "Folder could not be renamed");
			/* UI */
			put(29, "Please enter a valid folder name.");
			put(30, "Folder name should be unique.");
			put(35, "No changes to be saved.");
			put(36, "Changes saved successfully");
			put(37, "This will subscribe to all and future letters. Do you want to proceed?");
			put(38, "This will turn off subscription for all and future letters. Do you want to proceed?");
			put(39, "No changes to be saved");
			// Alert Operation
			put(44, "No changes to be saved.");
			put(45, "You don't have any subscriptions, Please subscribes and create rules.");
			put(46, "Alert Updated successfully");
			put(47, "We have failed to upldate alert");

			// rule operation
			put(48, "No changes to be saved.");
			put(50, "Please select atleast one rule.");
			put(51, "Rule deleted successfully.");
			put(52, "Error in rule deletion.");
			put(53, "Rule added successfully.");
			put(54, "Rule updated successfully.");
			put(55, "Error in rule addition.");
			put(56, "Error in rule update.");
			put(57, "Enter new rule name.");
			put(58, "Please select a folder.");
			put(59, "Please enter a valid rule name.");
			put(60, "No changes to be saved.");
			put(61, "You don't have any subscriptions, Please subscribes and create rules.");
			put(62, "Do you want to delete selected folder?");
		}
	};

	/**
	 * Holds only keys 1 and 2; any other key returns null.
	 */
	Map<Integer, String> DEFINED_TITLES = new HashMap<Integer, String>() {
		{
			put(1, "Warning");
			put(2, "Delete Folder");
		}
	};

	/**
	 * The sending and receiving screens must use the same constant for a value to arrive. JSESSION
	 * has the same text as JSON.JSESSION_ID.
	 */
	interface INTENT_KEYS {
		String CURRENT_POSITION = "currentPosition";
		String PARENT_FOLDER = "parentFolder";
		String SUB_FOLDERS = "subFolders";
		String JSESSION = "jsession";
		String SESSION = "session";
		String SELECTED_ALERT = "selectedAlert";
		// filter
		String LIST_PARENT_FOLDERS = "listParentFolders";
		String SELECTED_ITEM = "selectedItem";
		String FILTER_JSON_OBJ = "strfilterJSONObj";
		String ALL_FOLDERS = "allFolders";
		// rule
		String IS_EDIT_STATE = "isEditState";
		String IS_ADD_NEW_STATE = "isAddNewState";
		String IS_PARENT_FOLDER_SELECTED = "isParentFolderSelected";
		String SELECTED_RULE = "selectedRule";
		String CURRENT_SENDER_POSITION = "currentSelectedSenderPosition";
		String SELECTED_ALERT_LIST = "selectedAlertList";
		String SELECTED_SENDER_SUBSCRIPTION = "selectedSenderSubscription";
		// setting pop up
		String IS_SUBSCRIPTION_ACTIVATED = "isSubscriptionActivated";

		String IS_FIRST_NEW_ENTRY_REQUEST = "isNewRuleNameEntryRequested";
		// Onboarding
		String IS_INIZALIZE = "isInitialize";
	}

	interface FILTER {
		String START_INDEX = "startIndex";
		String CATEGORY = "filterCategory";
		String NAME = "filterName";
		String SEARCH_STRING = "searchString";
		String START_DATE_RANGE = "startDateRange";
		String END_DATE_RANGE = "endDateRange";
		String END_INDEX = "endIndex";
	}

	interface HEADER_STRINGS {
		String SUBSCRIPTION = "Subscription";
		String FOLDER = "Folder";
		String RULES = "Rule";
	}

	/**
	 * Four distinct codes, 0 to 3, usable as switch cases.
	 */
	interface ACTION {
		int FORWORD = 0;
		int MOVE = 1;
		int FLAG = 2;
		int SAVE = 3;
	}

	/**
	 * HTTP status codes stored as text. Matching them requires String.equals on a status string,
	 * not a comparison with an int.
	 */
	String SERVER_DOWN = "503";
	String PAGE_NOT_FOUD = "404";
	String SYSTEM_INTERNAL_ERROR = "500";

	interface OIB_TITLES {
		String SUBSCRIPTION = "Letter Subscription";
		String INFO = "Information";
		String RULE = "Rule";
		String FORWORD_LETTER = "Forward Letter";
		String EDIT_PROFILE_NAME = "Enter Profile Name";
		String EDIT_PROFILE_EMAIL = "Enter Email Address";
		String CONNECTION_FAILED = "Connection Failed!";
		String CONFIRMATION = "Confirmation";
		String WARNING = "Warning";
		String ADD_NEW_FOLDER = "Add Folder";
		String DELETE_FOLDER = "Delete Folder";
		String RENAME_FOLDER = "Rename Folder";
		String RULE_ADD_NEW = "Enter New Rule Name";
	}

	/**
	 * Some entries repeat the same text under different names. FOLDER_VALIDATTION_UNIQUE and
	 * FOLDER_DUPULICATE_NAME are one pair, and FOLDER_VALIDATTION_EMPTY and FOLDER_NAME_EMPTY are
	 * another. Editing one does not change its twin.
	 */
	interface OIB_MESSAGES {
		/* existing alert messages */
		String lOGIN_ERROR = "User Authentication Failed";
		String LOADING = "Loading";
		String ACCOUNT_LOCKOUT = "User Account Lockout";
		String SESSION_EXPIRED = "Your session has expired. To login again, please tap OK.";
		String DEACTIVATED_ACCOUNT = "Your account is not available. Please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.";
		String INVALID_DATE_RANGE = "Please select a valid date range.";
		String EMPTY_SEARCH = "Please enter a search term.";
		String INVALID_FORWARD_SIZE = "The total size of the forwarded letters are too big. Please select fewer letters.";
		String NO_NETWORK_CONNECTION = "You are not connected to the internet. Please try again.";
		String CONNECTION_FAILED = "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.";
		String NO_LETTERS_FOUND = "There are no letters to show in this view.";
		String PROFILE_NAME_EMPTY = "Please tell us your full name. E.g. John Tan";
		String PROFILE_NAME_INVALID = "Please re-enter and remove the special characters.";
		String PROFILE_EMAIL_INVALID = "Please provide a valid email address.";
		String PROFILE_EMAIL_EMPTY = "Please tell us your email address.";
		String PROFILE_UPDATED_SUCCESSFULLY = "Profile updated successfully.";
		String NOT_INTERNET = "Unable to connect to the server. Please try again later.";
		String MULTI_LOGIN_IFO = "You already have one active login session.";

		/* Alert settings - alert and forward messages */
		String ALERT_UPADTE_FAIL = "We have failed to upldate alert.";
		String ALERT_UPADTE_SUCCESS = "Alert settings updated successfully.";
		String ALERT_NO_CHANGES = "You did not make any changes to your alert settings.";
		String ALERT_INCOMING_SELECT_ALL_OFF = "This will disable alerts for all incoming letters. Do you want to proceed?";
		String ALERT_INCOMING_SELECT_ALL_ON = "This will turn on alerts for all incoming letters. Do you want to proceed?";
		String ALERT_UNREAD_SELECT_ALL_OFF = "This will disable alerts for all unread letters. Do you want to proceed?";
		String ALERT_UNREAD_SELECT_ALL_ON = "This will turn on alerts for all unread letters. Do you want to proceed?";
		String ALERT_AUTO_FORWARD_SELECT_ALL_OFF = "This will disable forward all new incoming letters to your configured email account. Do you want to proceed?";
		String ALERT_AUTO_FORWARD_SELECT_ALL_ON = "This will automatically forward all new incoming letters to your configured email account. Do you want to proceed?";
		String ALERT_FORWARD_WARNING = "Please note that forwarded letters are not password protected or encrypted. By selecting YES, you agree to be bound by the terms for forwarding letters from OneInbox.";

		/* folder settings - folder and forwarding messages */
		String FORWARD_SUCCESS = "Your letter(s) have been forwarded.";
		String SUCCESS_MOVE_FOLDER = "The letter(s) have been moved.";
		String EMPTY_FOLDER_SELECTION_FOR_MOVE = "Please select a folder.";
		/**
		 * The 15-character limit exists only in this text; nothing here enforces it.
		 */
		String FOLDER_LONG_NAME = "The folder's name cannot have more than 15 characters.";
		String FOLDER_CREATE_SUCCESS = "A new folder has been created.";
		String FOLDER_CREATE_FAIL = "Folder could not be created.";
		String FOLDER_VALIDATTION_UNIQUE = "You already have a folder with this name. Please enter a different name.";
		String FOLDER_VALIDATTION_EMPTY = "Please enter the folder's name.";
		String FOLDER_RENAME_SUCCESS = "The folder has been renamed.";
		String FOLDER_DELETE_SUCCESS = "The folder has been deleted.";
		/**
		 * The embedded "\n" splits the dialog text into two lines, putting the note about rules on
		 * its own line.
		 */
		String FOLDER_DELETE_NOT_EMPTY = "This folder is not empty. Please move all letters to the Inbox or other folders before deleting this folder.\n(Note: All Rules associated with this folder will also be deleted.)";
		String FOLDER_DELETE_CONFIRMATION = "Are you sure you want to delete this folder? \n(Note: All rules associated with this folder will also be deleted.)";
		String FOLDER_NAME_EMPTY = "Please enter the folder's name.";
		String FOLDER_DUPULICATE_NAME = "You already have a folder with this name. Please enter a different name.";
		String FOLDER_INVALID_NAME = "Please re-enter and remove the special characters.";

		/* subscription settings - subscription messages */
		String SUBSCRIPTION_NO_CHANGES = "You did not make any changes to your subscriptions.";
		String SUBSCRIPTION_CHANGES_SUCCESS = "Changes saved sucessfully.";
		String SUBSCRIPTION_UPDATE_FAIL = "Error in subscriptionR update.";
		String SUBSCRIPTION_NO_CHANGES_ON_NEW_USER = "You have not subscribed to receive any letters. Are you sure you want to proceed?";

		/* rules settings - rules messages */
		String RULE_NO_CHANGES = "You did not make any changes to your rules.";
		String RULE_NO_SUBSCRIPTION_SELECTED = "Please select at least one letter to move.";
		String RULE_SUBSCRIPTION_NOT_AVAILABLE = "You have not subscribed to any letter. Please go to Settings > Subscription to subscribe to your letters.";
		String RULE_NO_SUBCRIPTION_TO_NEW_RULE = "You have not subscribed to any letter. You need to subscribe to at least one letter before you can create a rule.";
		String RULE_SELECT_ALL_ON = "You have selected to automatically subscribe to all letters available in OneInbox, including new ones made available in future. Do you want to proceed?";
		String RULE_SELECT_ALL_OFF = "You have selected to unsubscribe from all letters. Are you sure you want to proceed?";
		String RULE_MOVE_ALL_ON = "This will move letters to selected folder with all future sender letters.\nDo you want to proceed?";
		String RULE_MOVE_ALL_OFF = "This will turn off move letters to selected folder with all future sender letters.\nDo you want to proceed?";
		String RULE_DELETE_CONFIRMATION = "Are you sure you want to delete the rule?";
		String RULE_WITHOUT_FOLDER = "Please select the folder to move your letters to.";
		String RULE_NO_FOLDERS = "No folders found, Please create new folder before creating a rule.";
		/**
		 * The PART1 and PART2 texts wrap a sender name. PART1 ends with a space and PART2 starts
		 * with a comma, so PART1 + "X" + PART2 reads "sent by X, including new ones...".
		 */
		String RULE_SENDER_SELECT_ALL_ON_PART1 = "You have selected to automatically subscribe to all letters sent by ";
		String RULE_SENDER_SELECT_ALL_ON_PART2 = ", including new ones made available in OneInbox in future. Do you want to proceed?";
		String RULE_SENDER_SELECT_ALL_OFF_PART1 = "You have selected to unsubscribe from all letters sent by ";
		String RULE_SENDER_SELECT_ALL_OFF_PART2 = ". Are you sure you want to proceed?";
		String RULE_ADD_NEW = "Enter Rule Name :";
		String RULE_EMPTY_RULE_NAME = "Please enter the rule's name.";
		String RULE_INVALID_NAME = "Please re-enter and remove the special characters.";
		/**
		 * Like the folder limit, this 100-character rule appears only in the message text.
		 */
		String RULE_LONG_NAME = "The rule's name cannot contain more than 100 characters.";
		String RULE_DUPLICATE_NAME = "You already have a rule with this name. Please enter a different name.";
		String RULE_ADD_SUCCESS = "The rule has been created successfully.";
		String RULE_ADD_FAIL = "Error in rule addition.";
		String RULE_DELETE_SUCCESS = "The rule has been deleted successfully.";
		String RULE_DELETE_FAIL = "Error in rule deletion.";
		String RULE_UPDATE_SUCCESS = "The rule has been updated successfully.";
		String RULE_UPDATE_FAIL = "Error in rule update.";
	}

	interface OIB_STRINGS {

		// subscription message

		String SUBSCRIPTION_INFO = "You agree to be bound by the Terms as specified in the Terms for receiving the correspondence.";
		String FORWARD_PRIVACY_INFO = "Forwarded letters are not password protected or encrypted. You agree to be bound by the terms as specified in the Terms for forwarding correspondence.";

		/* Alert settings - alert and forward messages */
		String ALERT_INFO_PART1 = "Email alerts will be sent to ";
		/**
		 * The PART1 and PART2 texts wrap an email address. PART1 ends with a space and PART2
		 * starts with one, so the address sits between two spaces in the joined sentence.
		 */
		String ALERT_INFO_PART2 = " for new letters received in OneInbox and letters in which are still unread 7 days after receipt.";
		String ALERT_INCOMING_INFO_PART1 = "Email alerts will be sent to ";
		String ALERT_INCOMING_INFO_PART2 = " for new letters received in OneInbox.";
		String ALERT_UNREAD_INFO_PART1 = "Email alerts will be sent to ";
		String ALERT_UNREAD_INFO_PART2 = " for letters in OneInbox which are still unread 7 days after receipt.";
		String ALERT_AUTO_FORWARD_INFO_PART1 = "All new incoming letters will be forwarded to ";
		/**
		 * This PART2 starts with a space and a new sentence. Whatever is inserted before it is
		 * followed directly by " You agree...", with no period added here.
		 */
		String ALERT_AUTO_FORWARD_INFO_PART2 = " You agree to be bound by the terms as specified in the Terms for forwarding correspondence.";
	}

}
