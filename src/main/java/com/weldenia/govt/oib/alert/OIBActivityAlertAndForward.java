/*
 * Hosts an alert list, an alert details pane and a sender subscription panel as fragments, in
 * either a two-pane layout (left and right panes) or a single-pane one, and relays callbacks from
 * those fragments and from dialogs between them. The list reports a selection through
 * onRightSetContent, which fills or creates the details fragment. The details fragment opens the
 * subscription panel through OnAddAlertDescription or onLoadDetails, and subscription changes
 * return to the list through onSetAllCurrentSender and onSetCurrentSubcriptionLevel. Fragments are
 * found by tag on every call, and screenPosition and currentSelectedSenderPosition carry the panel
 * state across calls and recreation. onCreate must set session and jsession before
 * changeToAlertDetails reads them.
 */
package com.weldenia.govt.oib.alert;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.weldenia.govt.oib.correspondence.OIBBaseActivity;
import com.weldenia.govt.oib.data.OIBAlert;
import com.weldenia.govt.oib.data.OIBAlertList;
import com.weldenia.govt.oib.data.OIBSenderSubscription;
import com.weldenia.govt.oib.dialogs.ConfirmationDialogFragment;
import com.weldenia.govt.oib.dialogs.ConfirmationDialogFragmentWithCurrentState;
import com.weldenia.govt.oib.dialogs.MessageDialogFragment;
import com.weldenia.govt.oib.iobtablet.AlertDetailsFragment;
import com.weldenia.govt.oib.iobtablet.AlertFragment;
import com.weldenia.govt.oib.iobtablet.AlertSubscriptionFragment;
import com.weldenia.govt.oib.iobtablet.OIBConstants;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oibtablet.R;

import org.json.JSONObject;

/**
 * Each fragment is looked up by tag whenever it is needed rather than held in a field, so
 * callbacks still reach the instances the FragmentManager restores after recreation.
 */
public class OIBActivityAlertAndForward extends OIBBaseActivity implements
        OIBConstants, AlertFragment.OnLeftActionListener,
        AlertDetailsFragment.OnRightActionListener,
        AlertSubscriptionFragment.OnSubscriptionActionListener,
        MessageDialogFragment.MessageDialogListener, ConfirmationDialogFragment.DialogListener,
        ConfirmationDialogFragmentWithCurrentState.DialogListener {

    /**
     * Used as the log tag when building the session JSON fails in onCreate.
     */
    private static String TAG = "OIBActivityAlertAndForward";

    /**
     * Fragments are added and looked up by these tags.
     */
    final String FRAG_LIST = "FRAG_LIST";
    final String FRAG_DETAILS = "FRAG_DETAILS";
    /**
     * The subscription panel uses this tag whether it sits in the right pane or over the list in
     * the left pane.
     */
    final String FRAG_SUB_DETAILS = "FRAG_SUB_DETAILS";

    /**
     * Panel depth: OnAddAlertDescription sets it to 2 and onRemoveSubscriptionPanel sets it to 1.
     * Back decrements it for each popped entry. onRightSetContent reads 2 as "subscription panel
     * open". It is saved in onSaveInstanceState and reset to 0 on a single-pane restore.
     */
    private int screenPosition = 0;
    /**
     * Sender index stored by OnAddAlertDescription and passed to a newly created details fragment
     * in onRightSetContent.
     */
    private int currentSelectedSenderPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Whether this layout contains R.id.right_pane decides the two-pane or single-pane
        // behaviour of every method below.
        setContentView(R.layout.settings_layout);
        getActionBar().hide();

        try {
            // The session object is built by inserting the stored session id into a JSON string.
            // Any exception is only logged, and onCreate carries on.
            session = new JSONObject("{\"sessionId\":\""
                    + SharedPrefUtils.getPreferenceSession(this) + "\"}");
            jsession = SharedPrefUtils.getPreferenceJSession(this);
        } catch (Exception e) {
            OIB.showLog(TAG, "exception ::" + e);
        }
        // On recreation the FragmentManager restores the fragments itself, so none are added here;
        // only the two counters are restored.
        if (savedInstanceState != null) {
            screenPosition = savedInstanceState.getInt("screenPosition");
            currentSelectedSenderPosition = savedInstanceState
                    .getInt("currentSelectedSenderPosition");
            // With no right pane, the restored layout is single-pane. The counters go back to 0,
            // and any restored dialog, details or subscription fragment is removed so that only
            // the list remains. setLaunched(false) is called before the dialog lookup.
            if (findViewById(R.id.right_pane) == null) {
                screenPosition = 0;
                currentSelectedSenderPosition = 0;
                FragmentManager fm = getSupportFragmentManager();
                ConfirmationDialogFragmentWithCurrentState.setLaunched(false);
                ConfirmationDialogFragmentWithCurrentState dialogFrag = (ConfirmationDialogFragmentWithCurrentState) fm
                        .findFragmentByTag(ConfirmationDialogFragmentWithCurrentState.TAG);
                if (dialogFrag != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.remove(dialogFrag);
                    ft.commit();
                }

                AlertDetailsFragment detailsFrag = (AlertDetailsFragment) fm
                        .findFragmentByTag(FRAG_DETAILS);
                if (detailsFrag != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.remove(detailsFrag);
                    ft.commit();
                }

                AlertSubscriptionFragment subscriptionFrag = (AlertSubscriptionFragment) fm
                        .findFragmentByTag(FRAG_SUB_DETAILS);
                if (subscriptionFrag != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.remove(subscriptionFrag);
                    ft.commit();
                }
            }
        } else {
            // Only on a fresh start are the menu set up and the list and details fragments added.
            // Adding them on recreation as well would duplicate the restored fragments.
            setupMenu();
            changeToAlertDetails();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // The list fragment's add is the first back-stack entry, so only entries above it are
        // popped. Example: list plus subscription panel gives 2 entries, so Back pops the panel
        // and screenPosition goes from 2 to 1. With 1 entry, default handling runs instead of
        // leaving an empty pane.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
            screenPosition--;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("screenPosition", screenPosition);
        outState.putInt("currentSelectedSenderPosition",
                currentSelectedSenderPosition);
        // On a configuration change every entry except the first is popped, so the recreated
        // activity starts from the list alone. popBackStack only enqueues a pop, so the count
        // stays fixed during the loop. Example: 3 entries give i = 0 and 1, which queues 2 pops.
        if (isChangingConfigurations()) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 1) {
                for (int i = 0; i < fm.getBackStackEntryCount() - 1; i++) {
                    fm.popBackStack();
                }
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds the list fragment, with the session as a JSON string and the jsession, to the left pane
     * and the back stack. Then, only in two-pane layouts, it adds an empty details fragment to the
     * right pane in a separate transaction. The details fragment is not on the back stack, so Back
     * never removes it.
     */
    public void changeToAlertDetails() {
        AlertFragment alertFragment = new AlertFragment();
        Bundle args = new Bundle();
        args.putString("session", session.toString());
        args.putString("jsession", jsession);
        alertFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Without a left pane the first transaction commits with nothing added.
        if (findViewById(R.id.left_pane) != null) {
            transaction.add(R.id.left_pane, alertFragment, FRAG_LIST);
            transaction.addToBackStack(null);
        }
        transaction.commit();

        AlertDetailsFragment alertDetailsFragment = new AlertDetailsFragment();

        if (findViewById(R.id.right_pane) != null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(R.id.right_pane, alertDetailsFragment,
                    FRAG_DETAILS);
            transaction.commit();
        }
    }

    /**
     * Reuses the details fragment when one exists and is visible, by passing it the new data.
     * Otherwise it builds a new one from a Bundle with the same values. In two-pane layouts the
     * new fragment replaces the right pane's content. In single-pane layouts it is added over the
     * list and pushed to the back stack, so Back returns to the list.
     */
    @Override
    public void onRightSetContent(OIBAlert alert, boolean isEditState, int currentPosition, OIBAlertList curreAlertList) {
        AlertDetailsFragment detailsFrag = (AlertDetailsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_DETAILS);

        boolean isSubscriptionSctivated = false;
        // The subscription flag comes only from screenPosition. It is true after
        // OnAddAlertDescription and false after onRemoveSubscriptionPanel or a single-pane
        // restore.
        if (screenPosition == 2) {
            isSubscriptionSctivated = true;
        }

        // A details fragment that exists but is not visible is not reused; the else branch creates
        // another one.
        if (detailsFrag != null && detailsFrag.isVisible()) {
            OIB.showLog("RulesDetailsFragment Not Null");
            detailsFrag.setListData(alert,
                    isEditState, currentPosition, isSubscriptionSctivated,
                    currentSelectedSenderPosition, curreAlertList);
        } else {
            OIB.showLog("RulesDetailsFragment Null");
            AlertDetailsFragment newDetailsFrag = new AlertDetailsFragment();
            Bundle args = new Bundle();
            args.putSerializable("selectedAlert", alert);
            args.putSerializable("selectedAlertList", curreAlertList);
            args.putBoolean("isEditState", isEditState);
            args.putInt("currentPosition", currentPosition);
            args.putInt("currentSelectedSenderPosition", currentSelectedSenderPosition);
            args.putBoolean("isSubscriptionActivated",
                    isSubscriptionSctivated);
            newDetailsFrag.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();

            if (findViewById(R.id.right_pane) != null) {
                transaction.replace(R.id.right_pane, newDetailsFrag,
                        FRAG_DETAILS);
            } else {
                transaction.add(R.id.left_pane, newDetailsFrag, FRAG_DETAILS);
                transaction.addToBackStack(null);
            }
            transaction
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();

        }
    }

    /**
     * Does nothing when no details fragment exists.
     */
    @Override
    public void onRightSetEditState(boolean state) {
        // Set state
        AlertDetailsFragment detailsFrag = (AlertDetailsFragment) getSupportFragmentManager().findFragmentByTag(
                FRAG_DETAILS);
        if (detailsFrag != null) {
            detailsFrag.setEditState(state);
        }
    }

    /**
     * Does nothing when the list fragment is absent.
     */
    @Override
    public void onLeftSetEditState(boolean state) {
        AlertFragment listFrag = (AlertFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);

        if (listFrag != null) {
            listFrag.setEditState(state);
        }

    }

    @Override
    public void onLeftSetAllCurrentAlertType(boolean state) {
        AlertFragment listFrag = (AlertFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);

        if (listFrag != null) {
            // Set state
            listFrag.setAllCurrentAlertType(state);
        }
    }

    /**
     * Opens the subscription panel with a slide animation on top of the right pane, or over the
     * list in a single-pane layout. It is always pushed to the back stack, so Back or
     * onRemoveSubscriptionPanel can pop it. A second call adds another panel under the same tag
     * rather than reusing the first; onLoadDetails avoids this by checking for an existing panel.
     */
    @TargetApi(13)
    @Override
    public void OnAddAlertDescription(OIBAlert selectedAlert,
                                      OIBSenderSubscription senderSubscription, boolean state, int currentSelectedSenderPosition) {

        AlertSubscriptionFragment alertSubscriptionDetails = new AlertSubscriptionFragment();
        Bundle args = new Bundle();
        args.putSerializable("selectedAlert", selectedAlert);
        args.putSerializable("selectedSenderSubscription", senderSubscription);
        args.putBoolean("isEditState", state);
        alertSubscriptionDetails.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);

        if (findViewById(R.id.right_pane) != null) {
            transaction.add(R.id.right_pane, alertSubscriptionDetails,
                    FRAG_SUB_DETAILS);
        } else {
            transaction.add(R.id.left_pane, alertSubscriptionDetails,
                    FRAG_SUB_DETAILS);

        }
        transaction.addToBackStack(null);
        transaction.commit();

        screenPosition = 2;
        // The parameter shadows the field, so the field is assigned through this.
        this.currentSelectedSenderPosition = currentSelectedSenderPosition;
    }

    /**
     * Required by a listener interface; this activity takes no action for it.
     */
    @Override
    public void OnLeftSetAllIncomingEnabled(boolean state) {

    }

    @Override
    public void OnLeftSetAllUnreadEnabled(boolean state) {

    }

    @Override
    public void OnLeftSetAllAutoFwdEnabled(boolean state) {

    }

    @Override
    public void onLeftUpdateChanges(OIBAlert alert) {

        AlertFragment alertList = (AlertFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);

        if (alertList != null) {
            alertList.updateAlertChanges(alert);
        }
    }

    /**
     * screenPosition drops to 1 on every call, but a pop happens only when an entry sits above the
     * list and a subscription fragment exists. The details fragment's isSubscriptionActivated is
     * cleared before the pop, so it stops treating the panel as open.
     */
    @Override
    public void onRemoveSubscriptionPanel() {
        screenPosition = 1;
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {

            AlertSubscriptionFragment alertSubsCription = (AlertSubscriptionFragment) getSupportFragmentManager().findFragmentByTag(FRAG_SUB_DETAILS);

            AlertDetailsFragment alertDetails = (AlertDetailsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_DETAILS);

            if (alertSubsCription != null) {
                if (alertDetails != null) {
                    alertDetails.isSubscriptionActivated = false;
                }
                fm.popBackStack();
            }
        }
    }

    @Override
    public void onSetAllCurrentSender(boolean state) {
        AlertFragment alertList = (AlertFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);

        AlertDetailsFragment alertDetails = (AlertDetailsFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAG_DETAILS);

        // This local shadows the field. The sender index comes from the details fragment, not from
        // the activity's stored value, and falls back to 0 when there are no details.
        int currentSelectedSenderPosition = 0;

        if (alertDetails != null) {
            currentSelectedSenderPosition = alertDetails.currentSelectedSenderPosition;
        }

        if (alertList != null) {
            alertList.setAllCurrentSender(currentSelectedSenderPosition, state);
        }
    }

    @Override
    public void onSetForSenderLevel(boolean state) {

    }

    @Override
    public void onSetCurrentSubcriptionLevel(int position, boolean state) {
        AlertFragment alertList = (AlertFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);

        AlertDetailsFragment alertDetails = (AlertDetailsFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAG_DETAILS);

        // The sender position is read from the details fragment, and is 0 when there are no
        // details. The subscription position is the position argument.
        int senderPosition = 0;

        if (alertDetails != null) {
            senderPosition = alertDetails.currentSelectedSenderPosition;
        }

        // The list receives the sender index and subscription index together, for example sender 0
        // and subscription position 3 when no details fragment exists.
        if (alertList != null) {
            alertList.setCurrentSubcriptionLevel(
                    senderPosition, position, state);
        }
    }

    /**
     * Asks the list fragment to undo its pending changes, if the list exists.
     */
    @Override
    public void onRevertChanges() {
        AlertFragment alertList = (AlertFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);
        if (alertList != null) {
            alertList.revertBackChanges();
        }
    }

    /**
     * Reloads an open subscription panel in place, in which case screenPosition and the stored
     * sender index stay as they are. Otherwise it opens the panel through OnAddAlertDescription,
     * which also sets both fields.
     */
    @Override
    public void onLoadDetails(OIBAlert selectedAlert,
                              OIBSenderSubscription currentSelectedSender, boolean isEditState, int currentSelectedSenderPosition) {
        AlertSubscriptionFragment alertSubsCription = (AlertSubscriptionFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAG_SUB_DETAILS);
        if (alertSubsCription != null) {
            alertSubsCription.loadDetails(selectedAlert, currentSelectedSender,
                    isEditState);
        } else {
            OnAddAlertDescription(selectedAlert, currentSelectedSender,
                    isEditState, currentSelectedSenderPosition);
        }
    }

    @Override
    public void onLeftShowAutoForwardAlert() {
        // Passes the request to the list fragment, which shows the auto-forward alert; it does
        // nothing when the list is absent.
        OIB.showLog("onLeftShowAutoForwardAlert Alert&Auto Forward");
        AlertFragment alertList = (AlertFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);
        if (alertList != null) {
            alertList.showAutoForwrdAlert();
        }
    }

    @Override
    public void onOKAction(String actionId) {
        // Only this action id, compared ignoring case, makes the list reload its data; any other
        // id from the message dialog is ignored.
        if (actionId.equalsIgnoreCase("ACTION_SUCCESS_UPDATE_ALERT_TASK")) {
            AlertFragment alertList = (AlertFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);
            if (alertList != null) {
                alertList.loadAllData();
            }
        }
    }

    @Override
    public void onPositiveAction(int actionId) {
        AlertDetailsFragment fragment = (AlertDetailsFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAG_DETAILS);

        AlertSubscriptionFragment subscriptionFragment = (AlertSubscriptionFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAG_SUB_DETAILS);
    }

    /**
     * Action id 1 puts both the list and the details fragments into edit state, each only if it
     * exists. Action id 0 hands the negative answer to the list's auto-alert handler. Other ids do
     * nothing.
     */
    @Override
    public void onNegativeAction(int actionId) {
        AlertFragment listFrag = (AlertFragment) getSupportFragmentManager().findFragmentByTag(
                FRAG_LIST);
        AlertDetailsFragment detailsFrag = (AlertDetailsFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAG_DETAILS);

        AlertSubscriptionFragment fragment = (AlertSubscriptionFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAG_SUB_DETAILS);

        if (actionId == 1) {
            if (listFrag != null) {
                listFrag.setEditState(true);
            }
            if (detailsFrag != null) {
                detailsFrag.setEditState(true);
            }
        } else if (actionId == 0) {
            listFrag.onAutoAlertNegativeAction();
        }
    }

    @Override
    public void onShowMessage(String title, String message, String actionTag) {
        // Shows the message with the given action tag; when it is confirmed, onOKAction receives
        // that tag.
        showMessage(title, message, actionTag);
    }

    /**
     * Dialog answers that carry a move-all flag are sent by action id, to the details fragment for
     * the select-all alert-type action or to the subscription panel for the select-all sender
     * action.
     */
    @Override
    public void onPositiveAction(int actionId, boolean moveAllState) {
        AlertDetailsFragment detailsFrag = (AlertDetailsFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAG_DETAILS);
        AlertSubscriptionFragment subscriptionFrag = (AlertSubscriptionFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAG_SUB_DETAILS);
        if (actionId == AlertDetailsFragment.ACTION_SELECT_ALL_ALERT_TYPE) {
            detailsFrag.onPositiveShowSelectAllAlertType(moveAllState);
        } else if (actionId == AlertSubscriptionFragment.ACTION_SELECT_ALL_SENDER) {
            if (subscriptionFrag != null) {
                subscriptionFrag.onPositiveShowSelectAllAlertType(moveAllState);
            }
        }
    }

    /**
     * The literal ids 1 and 0 are tested before the two fragment constants, so they take
     * precedence over either constant. The remaining two branches pass moveAllState to the same
     * fragments as in the positive case.
     */
    @Override
    public void onNegativeAction(int actionId, boolean moveAllState) {
        AlertFragment listFrag = (AlertFragment) getSupportFragmentManager().findFragmentByTag(
                FRAG_LIST);
        AlertDetailsFragment detailsFrag = (AlertDetailsFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAG_DETAILS);
        AlertSubscriptionFragment subscriptionFrag = (AlertSubscriptionFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAG_SUB_DETAILS);

        if (actionId == 1) {
            if (listFrag != null) {
                listFrag.setEditState(true);
            }
            if (detailsFrag != null) {
                detailsFrag.setEditState(true);
            }

        } else if (actionId == 0) {
            listFrag.onAutoAlertNegativeAction();
        } else if (actionId == AlertDetailsFragment.ACTION_SELECT_ALL_ALERT_TYPE) {
            detailsFrag.onNegativeShowSelectAllAlertType(moveAllState);
        } else if (actionId == AlertSubscriptionFragment.ACTION_SELECT_ALL_SENDER) {
            if (subscriptionFrag != null) {
                subscriptionFrag.onNegativeShowSelectAllAlertType(moveAllState);
            }
        }
    }

}
