package com.weldenia.govt.oib.iobtablet;

import android.app.Application;

import com.weldenia.govt.oibtablet.R;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * resToastText is only used when mode=ReportingInteractionMode.TOAST.
 * */
@ReportsCrashes(
		formKey = "YOUR_ACRA_FORM_KEY",
		mode = ReportingInteractionMode.TOAST,
		forceCloseDialogAfterToast = false,
		resToastText = R.string.crash_toast_text
	)
public class CrashReporter extends Application {
	/**
	 * Starts the crash reporting. Its settings live only in the annotation on this class.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
	}
	
}
