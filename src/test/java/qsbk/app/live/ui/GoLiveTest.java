/*
 * Drives the anchor's go-live screens in Robolectric against the stub server held by the
 * AppHost.Server rule. Each test signs in through the rule, opens a screen by route or helper,
 * clicks views, and then pumps the main looper with AppHost.run or runUntil until the asserted
 * state appears. The long test walks the whole path: cover pick and crop, title, stream start, a
 * viewer socket whose messages become chat rows, then the close confirmation and the end dialog's
 * counts. The other tests each isolate one branch: location, server refusals, missing sign-in or
 * camera permission, retry, phone call, network loss, the name page and the start-form
 * preferences.
 */
package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.AccountManager;
import app.common.AppPrefs;
import push.PushStreamPresenter;
import okhttp3.WebSocket;
import qsbk.app.core.model.User;
import qsbk.app.live.R;
import qsbk.app.remix.AppHost;
import router.ARouterManager;
import stubserver.LiveArea;

/** L1 go live: cover -> name -> push start -> stream -> room socket -> messages -> end dialog. */
@RunWith(RobolectricTestRunner.class)
public class GoLiveTest {

    /**
     * Owns the stub server that signInAs, streamLocation and the room socket URLs all refer to;
     * tests reach its live instance through mServer.get().
     */
    @Rule
    public final AppHost.Server mServer = new AppHost.Server();

    /**
     * Camera, storage and audio are granted before every test, so the push screen can start its
     * preview; the camera test revokes camera after this has run.
     */
    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Builds a User with origin 1 and the given id and name, and signs it in through the server
     * rule, so requests made by the screens afterwards run as that account.
     */
    private void signIn(long originId, String name) {
        User user = new User();
        user.originId = originId;
        user.origin = 1;
        user.name = name;
        mServer.signInAs(user);
    }

    /**
     * The router starts the screen from the application context, so the test cannot read the
     * intent directly; it waits up to 3000 ms of looper time for the next started intent, fails
     * with the path as the message if none comes, and then builds the activity from it.
     */
    private static Activity open(String path) throws Exception {
        ARouterManager.getInstance().build(path).navigation(RuntimeEnvironment.getApplication());
        Intent intent = AppHost.runUntilNextActivity(3000);
        assertNotNull(path, intent);
        return AppHost.start(intent);
    }

    /**
     * Writes a small fixed byte payload into the cache directory, so the Uri handed back in an
     * activity result names a file that exists.
     */
    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        return file;
    }

    /**
     * Opens the start form, fills in the title and presses start, but does not wait; each caller
     * then waits for the outcome it expects, which is a started push or a refusal.
     */
    private static LivePushActivity startLive(String title) throws Exception {
        LivePushActivity push = (LivePushActivity) open("/live/new");
        ((EditText) push.findViewById(R.id.et_title)).setText(title);
        push.findViewById(R.id.ll_start).performClick();
        return push;
    }

    /**
     * The screen and the Uri assertions depend on each step's result being fed back in order:
     * pick, then crop, then upload.
     */
    @Test
    public void goLiveFromCoverToEndDialog() throws Exception {
        signIn(10001, "Remix Tester");
        // cover: picked from the gallery, cropped, uploaded
        Activity cover = open("/live/cover");
        // The shadow records the started-for-result intent instead of launching a gallery, so the
        // test answers it itself.
        cover.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(cover).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returning the picked file makes the cover screen start a crop request, which is the next
        // started-for-result intent.
        shadowOf(cover).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("pick.jpg"))));
        Intent crop = shadowOf(cover).getNextStartedActivityForResult().intent;
        Uri cropped = Uri.fromFile(picture("crop.jpg"));
        // The crop result carries the cropped file's Uri in the EXTRA_OUTPUT extra, not in the
        // data field as the pick result did.
        shadowOf(cover).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        // Drops the intents recorded so far, so runUntilNextActivity returns only the one that the
        // upload starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        cover.findViewById(R.id.btn_upload).performClick();
        Intent next = AppHost.runUntilNextActivity(3000);
        assertEquals(LivePushActivity.class.getName(), next.getComponent().getClassName());
        // The cover screen finishes itself once it hands off to the push screen.
        assertTrue(cover.isFinishing());

        LivePushActivity push = (LivePushActivity) AppHost.start(next);
        assertEquals(View.VISIBLE, push.findViewById(R.id.layout_start_live).getVisibility());
        ((EditText) push.findViewById(R.id.et_title)).setText("第一场直播");
        push.findViewById(R.id.ll_start).performClick();
        // The start layout turns GONE only when the push has started; the following assertions
        // check the live state that start leaves behind.
        assertTrue(AppHost.runUntil(() -> push.findViewById(R.id.layout_start_live).getVisibility() == View.GONE, 5000));
        assertTrue(push.mLiving);
        assertNotNull(push.mLiveStreamId);
        assertTrue(push.getRoomId() > 0);
        assertEquals("第一场直播", push.mLive.content);

        // a viewer joins the room's socket, likes, sends a gift and a comment: the rows read as a person reads them
        List<String> viewerGot = new CopyOnWriteArrayList<>();
        // The viewer connects to the room socket with uid 10002 and collects every frame it
        // receives; the list is copy-on-write because the socket thread appends to it while the
        // test thread's predicates read it.
        WebSocket viewer = AppHost.listen(push.mWebSocketPresenter.getServerUrl() + "?uid=10002", viewerGot);
        // The anchor's online count reaching 1 shows the server has registered the join, so the
        // messages sent next belong to a room member.
        assertTrue(AppHost.runUntil(() -> push.mOnlineUserCount == 1, 5000));
        viewer.send("{\"u\":10002,\"n\":\"Second Tester\",\"p\":3}");
        viewer.send("{\"u\":10002,\"n\":\"Second Tester\",\"p\":6,\"m\":{\"gift\":{\"id\":103}}}");
        viewer.send("{\"u\":10002,\"p\":1,\"m\":{\"name\":\"Second Tester\",\"text\":\"你好\"}}");
        // Four rows are expected: one for the join and one each for the like, the gift and the
        // comment.
        assertTrue(AppHost.runUntil(() -> push.mLiveGiftCount == 1 && push.mLiveLikeCount == 1 && push.mAdapter.getItemCount() == 4, 5000));
        assertTrue(AppHost.visibleTexts(push).containsAll(List.of("Second Tester 来了", "Second Tester 点亮了爱心", "Second Tester 送出 Rose", "Second Tester: 你好")));

        // mute and camera switch during the live
        push.findViewById(R.id.iv_mute).performClick();
        // Muting turns the presenter's local audio flag off.
        assertFalse(push.mStreamPresenter.mLocalAudioOpen);

        // Advances 65 000 ms of looper time, so the end dialog's duration reads 00:01:05 (65 s is
        // 1 min 5 s).
        AppHost.run(65_000);
        push.findViewById(R.id.btn_close_live).performClick();
        // Runs the tasks already due, so the close confirmation dialog is showing before it is
        // read.
        AppHost.run(0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(push.getString(R.string.live_close_hint), ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
        confirm.findViewById(R.id.dialog_positive).performClick();
        // Confirming ends the stream, which clears the stream id, and the viewer then receives a
        // "p":5 frame.
        assertTrue(AppHost.runUntil(() -> push.mLiveStreamId == null, 5000));
        assertTrue(AppHost.runUntil(() -> viewerGot.stream().anyMatch(m -> m.contains("\"p\":5")), 5000));
        Dialog end = ShadowDialog.getLatestDialog();
        assertTrue(end.isShowing());
        // Each count is 1 because a single viewer joined, liked once and sent one gift.
        assertEquals("00:01:05", ((TextView) end.findViewById(R.id.tv_end_duration)).getText().toString());
        assertEquals("1", ((TextView) end.findViewById(R.id.tv_end_online)).getText().toString());
        assertEquals("1", ((TextView) end.findViewById(R.id.tv_end_likes)).getText().toString());
        assertEquals("1", ((TextView) end.findViewById(R.id.tv_end_gifts)).getText().toString());
        // Dismissing the end dialog finishes the push screen.
        end.findViewById(R.id.btn_confirm).performClick();
        assertTrue(push.isFinishing());
        viewer.cancel();
    }

    /** Opens the start form and turns its location toggle on; a network fix then comes at the address, if any. */
    private static LivePushActivity locate(Address address) throws Exception {
        // Coarse location is granted on every call, because setUp grants only camera, storage and
        // audio.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        location.LocationManager.getInstance().setLocation(null); // the kept fix is process-wide
        LivePushActivity push = (LivePushActivity) open("/live/new");
        push.findViewById(R.id.ll_location).performClick();
        // The geocoder is read from the screen's location delegate by reflection, so its shadow
        // can be primed before the fix arrives; a null address leaves it with an empty result
        // list.
        Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(push, "mLocationDelegate"), "geocoder");
        shadowOf(geocoder).setFromLocation(address != null ? List.of(address) : List.of());
        // A fixed network-provider fix at 39.9, 116.4; the server assertion compares these same
        // values as strings.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf((LocationManager) push.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs the tasks already due, so the fix and the geocoder's answer reach the toggle's
        // label before the caller reads it.
        AppHost.run(0);
        return push;
    }

    /**
     * The label shows the address's locality; when the stream starts, the server records latitude,
     * longitude, city (locality) and district (sub-locality).
     */
    @Test
    public void aFixWithAnAddressShowsItsCityAndGoesWithTheStream() throws Exception {
        signIn(10001, "Remix Tester");
        Address address = new Address(Locale.CHINA);
        address.setLocality("北京市");
        address.setSubLocality("朝阳区");
        LivePushActivity push = locate(address);
        assertEquals("北京市", ((TextView) push.findViewById(R.id.tv_location)).getText().toString());
        push.findViewById(R.id.ll_start).performClick();
        assertTrue(AppHost.runUntil(() -> push.mLiveStreamId != null, 5000));
        assertEquals(Map.of("lat", "39.9", "lon", "116.4", "city", "北京市", "district", "朝阳区"),
                mServer.get().area(LiveArea.class).streamLocation(10001));
    }

    /**
     * With no address the label stays on the locating text; a second tap turns the toggle off, and
     * the stream is then started with no location at all.
     */
    @Test
    public void withoutAnAddressTheToggleWaitsAndOffSendsNoLocation() throws Exception {
        signIn(10001, "Remix Tester");
        LivePushActivity push = locate(null);
        TextView toggle = push.findViewById(R.id.tv_location);
        assertEquals(push.getString(R.string.live_locating), toggle.getText().toString());
        push.findViewById(R.id.ll_location).performClick();
        assertEquals(push.getString(R.string.live_location_off), toggle.getText().toString());
        push.findViewById(R.id.ll_start).performClick();
        assertTrue(AppHost.runUntil(() -> push.mLiveStreamId != null, 5000));
        // An empty map means the stream request carried no location fields.
        assertEquals(Map.of(), mServer.get().area(LiveArea.class).streamLocation(10001));
    }

    @Test
    public void streamRefusalsKeepTheStartForm() throws Exception {
        // -1116: the title is refused, its message shows and the form stays
        signIn(10001, "Remix Tester");
        LivePushActivity push = startLive("违禁标题");
        // The refusal's message is shown as a toast, and the test waits for that exact text.
        assertTrue(AppHost.runUntil(() -> "直播标题含有违规内容".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.VISIBLE, push.findViewById(R.id.layout_start_live).getVisibility());
        assertNull(push.mLiveStreamId);
        // The start button is enabled again and the screen is not live, so the anchor can edit the
        // title and retry.
        assertTrue(push.findViewById(R.id.ll_start).isEnabled() && !push.mLiving);

        // -1709: an anchor without real-name auth is asked to verify, with no toast
        ShadowToast.reset();
        // Account 10002 is expected to get the unverified refusal.
        signIn(10002, "Second Tester");
        LivePushActivity unverified = startLive("标题");
        // the effect licence dialog shows first as the screen opens; the auth dialog follows
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) instanceof TextView
                && "开播前请先完成实名认证".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString()), 5000));
        // The auth dialog's positive button must carry the verify-now text.
        Dialog auth = ShadowDialog.getLatestDialog();
        assertEquals(unverified.getString(R.string.auth_right_now), ((TextView) auth.findViewById(R.id.dialog_positive)).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, unverified.findViewById(R.id.layout_start_live).getVisibility());
    }

    /**
     * No account is signed in here; setup drives the screen through resume, and that is where it
     * finishes itself.
     */
    @Test
    public void signedOutThePushPageClosesOnResume() {
        LivePushActivity push = Robolectric.buildActivity(LivePushActivity.class).setup().get();
        assertTrue(push.isFinishing());
    }

    @Test
    public void withoutCameraPermissionNothingStarts() throws Exception {
        // The denial overrides the grant from setUp, so starting can only request the camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        signIn(10001, "Remix Tester");
        LivePushActivity push = startLive("标题");
        AppHost.run(500);
        // The first permission requested is the camera, and nothing goes live: there is no live
        // flag and no stream id.
        assertEquals(Manifest.permission.CAMERA, shadowOf(push).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(push.mLiving);
        assertNull(push.mLiveStreamId);
    }

    /**
     * A "p":25 frame from uid 0 stops the push at once; after 3000 ms of looper time it is pushing
     * again, and the stream id is unchanged, so no new stream was created.
     */
    @Test
    public void retryMessageRestartsThePushOnTheSameStream() throws Exception {
        signIn(10001, "Remix Tester");
        LivePushActivity push = startLive("标题");
        assertTrue(AppHost.runUntil(() -> push.findViewById(R.id.layout_start_live).getVisibility() == View.GONE, 5000));
        String streamId = push.mLiveStreamId;
        push.onMessageReceived("{\"u\":0,\"p\":25}");
        assertFalse(((PushStreamPresenter) push.mStreamPresenter).isPushing());
        AppHost.run(3000);
        assertTrue(((PushStreamPresenter) push.mStreamPresenter).isPushing());
        assertEquals(streamId, push.mLiveStreamId);
    }

    /**
     * A viewer is connected so that the room broadcasts can be seen: the off-hook state sends
     * "p":7 and stops the push, and the idle state sends "p":8 and resumes it.
     */
    @Test
    public void aPhoneCallSuspendsThePushAndItsEndResumesIt() throws Exception {
        signIn(10001, "Remix Tester");
        LivePushActivity push = startLive("标题");
        assertTrue(AppHost.runUntil(() -> push.findViewById(R.id.layout_start_live).getVisibility() == View.GONE, 5000));
        List<String> viewerGot = new CopyOnWriteArrayList<>();
        WebSocket viewer = AppHost.listen(push.mWebSocketPresenter.getServerUrl() + "?uid=10002", viewerGot);
        assertTrue(AppHost.runUntil(() -> push.mOnlineUserCount == 1, 5000));
        TelephonyManager phone = (TelephonyManager) push.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(AppHost.runUntil(() -> viewerGot.stream().anyMatch(m -> m.contains("\"p\":7")), 5000));
        assertFalse(((PushStreamPresenter) push.mStreamPresenter).isPushing());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(AppHost.runUntil(() -> viewerGot.stream().anyMatch(m -> m.contains("\"p\":8")), 5000));
        assertTrue(((PushStreamPresenter) push.mStreamPresenter).isPushing());
        viewer.cancel();
    }

    @Test
    public void namePageSavesTheNameThenOpensTheStartForm() throws Exception {
        signIn(10001, "Remix Tester");
        // The input is prefilled with the signed-in account's name.
        Activity name = open("/live/name");
        EditText input = name.findViewById(R.id.et_content);
        assertEquals("Remix Tester", input.getText().toString());
        // The text is 18 characters long; the field keeps 16 and shows the too-long toast.
        input.setText("一二三四五六七八九十一二三四五六七八");
        assertEquals(16, input.getText().length());
        assertEquals(name.getString(R.string.comment_too_long), ShadowToast.getTextOfLatestToast());
        input.setText("新的主播名");
        // Submitting saves the new name to the account, opens the push screen and finishes the
        // name page.
        name.findViewById(R.id.btn_submit).performClick();
        Intent next = AppHost.runUntilNextActivity(3000);
        assertEquals(LivePushActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("新的主播名", AccountManager.getInstance().getUser().name);
        assertTrue(name.isFinishing());
    }

    @Test
    public void networkLossStopsThePushAndItsReturnStartsIt() throws Exception {
        signIn(10001, "Remix Tester");
        LivePushActivity push = startLive("标题");
        assertTrue(AppHost.runUntil(() -> push.findViewById(R.id.layout_start_live).getVisibility() == View.GONE, 5000));
        ConnectivityManager cm = (ConnectivityManager) push.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept, so it can be restored after the loss.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // With no active network, the connectivity broadcast stops the push; restoring the network
        // and broadcasting again restarts it.
        shadowOf(cm).setActiveNetworkInfo(null);
        push.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.run(0);
        assertFalse(((PushStreamPresenter) push.mStreamPresenter).isPushing());
        shadowOf(cm).setActiveNetworkInfo(wifi);
        push.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.run(0);
        assertTrue(((PushStreamPresenter) push.mStreamPresenter).isPushing());
    }

    @Test
    public void startFormKeepsShareChoiceAndPixel() throws Exception {
        signIn(10001, "Remix Tester");
        LivePushActivity push = (LivePushActivity) open("/live/new");
        GridView grid = push.findViewById(R.id.live_grid);
        // Tapping grid item 1 stores platform 1 as the default and shows the share tip; tapping it
        // again clears the stored default to -1.
        grid.getChildAt(1).performClick();
        assertEquals(1, AppPrefs.INSTANCE.getLivePushDefaultSharePlatform());
        assertEquals(View.VISIBLE, push.findViewById(R.id.tips_share_to_wechat).getVisibility());
        grid.getChildAt(1).performClick();
        assertEquals(-1, AppPrefs.INSTANCE.getLivePushDefaultSharePlatform());
        // The pixel toggle flips the stored quality flag, and the label then names the new
        // setting: the SD text if HD was on before, otherwise the HD text.
        boolean hd = AppPrefs.INSTANCE.getLivePushHq();
        push.findViewById(R.id.ll_pixel).performClick();
        assertEquals(!hd, AppPrefs.INSTANCE.getLivePushHq());
        assertEquals(push.getString(hd ? R.string.live_sd : R.string.live_hd), ((TextView) push.findViewById(R.id.tv_pixel)).getText().toString());
    }
}
