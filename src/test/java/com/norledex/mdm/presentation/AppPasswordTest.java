package com.norledex.mdm.presentation;

import static com.norledex.mdm.presentation.BrowserScreens.checkIn;
import static com.norledex.mdm.presentation.BrowserScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.StandInServer;
import com.norledex.mdm.constant.SP.PasswordSPConstants;

import mdmserver.MdmServerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppPasswordTest {
	@Rule public StandInServer standIn = new StandInServer();

	@Test
	public void setThenAskedAfterTimeoutWrongRefusedForgotSendsReset() throws Exception {
		checkIn(standIn, "isapplicationenabled~true!isapppasswordenabled~true!apppasswordregex~[0-9]{4}"
				+ "!apppasswordpolicy~Four digits!appPasswordTimeOut~5");
		standIn.server.setReply("RequestAppPasswordReset", MdmServerStandIn.complex("success", ""));
		ActivityController<ActivityBrowser> controller = Robolectric.buildActivity(ActivityBrowser.class).setup();
		ActivityBrowser browser = controller.get();

		View set = dialog(browser, "SetPasswordDialogFragment");
		type(set, R.id.password, "1234");
		type(set, R.id.confirmpassword, "1234");
		set.findViewById(R.id.btnConfirm).performClick();
		View question = dialog(browser, "SetQuestionDialogFragment");
		type(question, R.id.question, "Pet?");
		type(question, R.id.answer, "Rex");
		question.findViewById(R.id.btnConfirm).performClick();
		assertEquals("1234", new DataContext().getPS(PasswordSPConstants.AppPasswordSaved));

		controller.pause().resume();
		assertNull(browser.getSupportFragmentManager().findFragmentByTag("EnterPasswordDialogFragment"));
		controller.pause();
		timePasses(6);
		controller.resume();
		View enter = dialog(browser, "EnterPasswordDialogFragment");
		type(enter, R.id.password, "9999");
		enter.findViewById(R.id.btnOK).performClick();
		assertNotNull(((EditText) enter.findViewById(R.id.password)).getError());
		assertTrue(enter.isShown());

		enter.findViewById(R.id.btnForgotPassword).performClick();
		dialog(browser, "ForgotPasswordDialogFragment").findViewById(R.id.btnDontRemember).performClick();
		ShadowLooper.idleMainLooper();
		DialogFragment reset = (DialogFragment) browser.getSupportFragmentManager().findFragmentByTag("FragmentDialog");
		((AlertDialog) reset.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String sent = browser.getString(R.string.pwdreset_requestsent);
		for (int i = 0; i < 100 && !shows(browser.getWindow().getDecorView(), sent); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(shows(browser.getWindow().getDecorView(), sent));
		assertEquals("RequestAppPasswordReset", standIn.server.log.get(standIn.server.log.size() - 1).method);

		enter = dialog(browser, "EnterPasswordDialogFragment");
		type(enter, R.id.password, "1234");
		enter.findViewById(R.id.btnOK).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(enter.isShown());

		shadowOf(browser).clickMenuItem(R.id.action_BookmarksHistory);
		ActivityController<ActivityBookmarks> screen = Robolectric.buildActivity(ActivityBookmarks.class,
				shadowOf(browser).getNextStartedActivityForResult().intent).setup();
		assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("EnterPasswordDialogFragment"));
		screen.pause();
		timePasses(6);
		screen.resume();
		assertNotNull(dialog(screen.get(), "EnterPasswordDialogFragment"));
	}

	/** The password was last given minutes ago. */
	private static void timePasses(int minutes) {
		new DataContext().setPS(PasswordSPConstants.AppPasswordTime, System.currentTimeMillis() - minutes * 60000L);
	}

	private static View dialog(FragmentActivity activity, String tag) {
		ShadowLooper.idleMainLooper();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, dialog);
		return dialog.getView();
	}

	private static void type(View dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}
}
