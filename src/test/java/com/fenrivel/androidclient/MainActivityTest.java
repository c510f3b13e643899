/*
 * Robolectric tests run MainActivity's rating prompt. When the in-app review service cannot bind,
 * a fallback dialog appears, and the tests check what its buttons store, log and start. When a
 * fake review service answers, no dialog shows and Play Core starts its own wrapper activity
 * instead.
 */
package com.fenrivel.androidclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.*;
import android.widget.RatingBar;

import com.fenrivel.androidclient.utils.RateDialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String REVIEW = "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE";
    private static final String PROTOCOL = "com.google.android.play.core.inappreview.protocol.IInAppReviewService";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the latest dialog, or null if none showed; with playStore false the review bind
     * action is made unbindable, which forces the fallback dialog.
     */
    private Dialog start(boolean playStore) {
        if (!playStore) {
            shadowOf(app).declareActionUnbindable(REVIEW);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        // Play Core's own thread and the main one take turns on the review request.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.getAllLoopers().forEach(looper -> shadowOf(looper).idle());
        }
        return ShadowDialog.getLatestDialog();
    }

    private Dialog rate(float stars) {
        Dialog dialog = start(false);
        var confirm = dialog.findViewById(R.id.btn_dialog_confirm);
        // Before any rating, confirm must be disabled and not fully opaque; once a rating is set
        // it must be both enabled and fully opaque.
        assertFalse(confirm.isEnabled() || confirm.getAlpha() == 1);
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        assertTrue(confirm.isEnabled() && confirm.getAlpha() == 1);
        confirm.performClick();
        return dialog;
    }

    /**
     * When app_rated is missing, the default is returned, so rated(true) is false only if false
     * was actually stored; the later test uses this to prove that choice writes false.
     */
    private boolean rated(boolean otherwise) {
        return app.getSharedPreferences("user_preferences", 0).getBoolean("app_rated", otherwise);
    }

    @Test
    public void startShowsRatingDialogUntilLater() {
        Dialog dialog = start(false);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_dialog_later).performClick();
        assertFalse(rated(true) || dialog.isShowing());
    }

    @Test
    public void reviewFlowReplacesDialog() {
        // Fake review service: it checks the interface token, reads the string and Bundle
        // arguments, then replies oneway to the caller's callback binder with a Bundle holding a
        // confirmation PendingIntent.
        Binder reviewService = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                data.enforceInterface(PROTOCOL);
                data.readString();
                data.readTypedObject(Bundle.CREATOR);
                Bundle flow = new Bundle();
                flow.putParcelable("confirmation_intent", PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                Parcel answer = Parcel.obtain();
                answer.writeInterfaceToken(PROTOCOL + "Callback");
                answer.writeTypedObject(flow, 0);
                return ((Binder) data.readStrongBinder()).transact(2, answer, null, FLAG_ONEWAY);
            }
        };
        // Routes the review intent aimed at the Play Store package to the fake binder, so
        // bindService reaches it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(REVIEW).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Review"), reviewService);
        // With the service bound, no fallback dialog appears, and the PendingIntent it returns
        // makes Play Core start its dialog wrapper activity.
        assertNull(start(true));
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith("PlayCoreDialogWrapperActivity"));
    }

    @Test
    public void disabledFallbackShowsNothing() {
        var activity = Robolectric.buildActivity(Activity.class).get();
        var rateDialog = new RateDialogUtil(activity, activity);
        // With enabled cleared, showRateDialog must show nothing.
        rateDialog.enabled = false;
        rateDialog.showRateDialog();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingEnablesConfirmWhichLogsAndOpensMarketFromFourStars() {
        assertFalse(rate(5).isShowing());
        // The stub FirebaseAnalytics logs the name and Bundle under its tag, so this checks both
        // the event name and the Rating value.
        assertEquals("playstore_rating Bundle[{Rating=5.0}]", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(rated(false));
        // A 3.5 rating, unlike 5, still closes the dialog, but it shows a thank-you toast and
        // starts no activity.
        assertFalse(rate(3.5f).isShowing());
        assertEquals("Thanks for your rating!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storePageWhenMarketFails() {
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID);
        // With checkActivities on, starting an intent that does not resolve fails; only the https
        // page resolves, so the market URI fails and the https page is opened instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), new ResolveInfo());
        shadowOf(app).checkActivities(true);
        assertFalse(rate(5).isShowing() || !rated(false));
        assertEquals(page, shadowOf(app).getNextStartedActivity().getData());
    }
}
