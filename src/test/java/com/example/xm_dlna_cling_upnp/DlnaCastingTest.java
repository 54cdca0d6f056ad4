/*
 * Drives the module's DLNA calls as a uni-app page would, against a DlnaTvStandIn renderer named
 * "Test TV". Each test checks both the JSON answers and the renderer's own state. Each test gets a
 * fresh renderer and host. startService waits for discovery, and startAndCast adds startSearch,
 * binding to index 0 and casting MEDIA. tearDown stops the service only if it is still running,
 * then shuts the renderer down.
 */
package com.example.xm_dlna_cling_upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.example.xm_dlna_cling_upnp.UniHost.args;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import com.yanbo.lib_screen.utils.VMDate;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import tv.DlnaTvStandIn;

/** The DLNA service, devices, casting and control as uni-app calls them, against the TV stand-in on lo. */
@RunWith(RobolectricTestRunner.class)
public class DlnaCastingTest {
    /**
     * Only compared with the URI the renderer reports; nothing in these tests serves it.
     */
    private static final String MEDIA = "http://127.0.0.1:8000/movie.mp4";

    private DlnaTvStandIn tv;
    private UniHost host;
    private DlnaUpnpUniModule module;

    @Before
    public void setUp() throws Exception {
        tv = new DlnaTvStandIn("Test TV");
        host = new UniHost(line -> { });
        module = host.module;
    }

    @After
    public void tearDown() {
        // Registration on the default EventBus is taken as the sign the service runs, so a test
        // that already stopped it, or never started it, is not stopped again.
        if (EventBus.getDefault().isRegistered(module)) {
            module.stopClingService();
        }
        tv.shutdown();
    }

    private JSONObject call(Consumer<UniJSCallback> method) {
        return (JSONObject) host.call(method);
    }

    /** initCling, then waits for the renderer to be pushed. */
    private void startService() {
        assertEquals("success", call(module::initCling).getString("state"));
        // initCling answers before discovery, so this waits for an onClingDevices push whose
        // detail lists at least one renderer.
        host.await(() -> host.events("onClingDevices").stream().anyMatch(e -> ((JSONArray) e.get("detail")).size() > 0));
    }

    private void startAndCast() {
        startService();
        host.call(module::startSearch);
        // Index 0 refers to the list that the startSearch call just before returned.
        assertEquals("success", call(cb -> module.SetBindingCurrClingDevice(args("index", 0), cb)).getString("state"));
        assertEquals("success", call(cb -> module.StartCastingPlayback(args("title", "Movie", "id", "1", "url", MEDIA), cb)).getString("state"));
    }

    @Test
    public void initCling_startsOnce_warnsWhileRunning_startsAgainAfterStop() {
        startService();
        // While the service runs, a repeated initCling answers warning rather than success.
        assertEquals("warning", call(module::initCling).getString("state"));
        module.stopClingService();
        assertEquals("success", call(module::initCling).getString("state"));
    }

    @Test
    public void foundAndLostRenderer_arePushedAsOnClingDevices() {
        startService();
        List<Map<String, Object>> pushed = host.events("onClingDevices");
        assertEquals("Test TV", ((JSONArray) pushed.get(pushed.size() - 1).get("detail")).getJSONObject(0).getString("ClingDevicesName"));
        tv.shutdown();
        // pushed is the live event list, so the await sees later pushes; after the renderer goes
        // away, the newest push must have an empty detail.
        host.await(() -> ((JSONArray) pushed.get(pushed.size() - 1).get("detail")).isEmpty());
    }

    @Test
    public void startSearch_listsRenderers_orEmptyArray() {
        // Before initCling, startSearch answers an empty array rather than an error or null.
        assertEquals(new JSONArray(), host.call(module::startSearch));
        startService();
        JSONArray devices = (JSONArray) host.call(module::startSearch);
        assertEquals(1, devices.size());
        JSONObject device = devices.getJSONObject(0);
        assertEquals("Test TV", device.getString("ClingDevicesName"));
        assertEquals("TV-0001", device.getString("ClingDeviceSerialNumber"));
        assertEquals("000000000001", device.getString("ClingDeviceUpc"));
    }

    @Test
    public void castToBoundRenderer_rendererGetsUriAndPlays() {
        startAndCast();
        assertEquals(MEDIA, tv.getUri());
        assertEquals("PLAYING", tv.getState());
    }

    @Test
    public void castWithoutArgument_answersError() {
        assertEquals("error", call(cb -> module.StartCastingPlayback(null, cb)).getString("state"));
    }

    @Test
    public void rendererReports_arePushedAsStateAndMovingProgress() {
        startAndCast();
        List<Map<String, Object>> progress = host.events("onPlayProgress");
        // Progress is in milliseconds, so current reaching 2000 shows the position has advanced
        // two seconds, not just that a first report arrived.
        host.await(() -> host.events("onState").stream().anyMatch(e -> "PLAYING".equals(((JSONObject) e.get("detail")).getString("state")))
                && progress.stream().anyMatch(e -> ((JSONObject) e.get("detail")).getLongValue("current") >= 2000));
    }

    @Test
    public void pausePlayStop_changeRenderersState() {
        startAndCast();
        assertEquals("pause", call(module::pause).getString("code"));
        assertEquals("PAUSED_PLAYBACK", tv.getState());
        assertEquals("play", call(module::play).getString("code"));
        assertEquals("PLAYING", tv.getState());
        assertEquals("stop", call(module::stop).getString("code"));
        assertEquals("STOPPED", tv.getState());
    }

    @Test
    public void seek_movesRenderersPosition() {
        startAndCast();
        assertEquals("success", call(cb -> module.seek(args("progress", 90_000), cb)).getString("state"));
        // 90_000 ms is 90 s; the bound of 95 leaves room for playback running on between the seek
        // and the check.
        assertTrue(tv.getPositionSeconds() >= 90 && tv.getPositionSeconds() < 95);
    }

    @Test
    public void setVolume_setsRenderersVolume_fromNumberOrNumericString() {
        startAndCast();
        assertEquals("success", call(cb -> module.setVolume(args("volume", 35), cb)).getString("state"));
        assertEquals(35, tv.getVolume());
        assertEquals(35, call(module::getVolume).getIntValue("volume"));
        // The numeric string "20" is accepted the same way as a number.
        call(cb -> module.setVolume(args("volume", "20"), cb));
        assertEquals(20, tv.getVolume());
    }

    @Test
    public void muteSwitch_setsRenderersMute() throws Exception {
        startAndCast();
        call(cb -> module.muteSwitch(args("isMute", true), cb));
        // The mute is awaited on the renderer rather than asserted at once, since it may land
        // after the answer; unmuting is checked directly.
        host.await(tv::isMute);
        assertTrue(call(module::getMute).getBooleanValue("isMute"));
        assertEquals("success", call(cb -> module.muteSwitch(args("isMute", false), cb)).getString("state"));
        assertEquals(false, tv.isMute());
        // With the renderer unreachable, the action answers fail.
        tv.disconnect();
        assertEquals("fail", call(cb -> module.muteSwitch(args("isMute", true), cb)).getString("state"));
    }

    @Test
    public void rendererRefusesAction_answersFail() {
        startService();
        host.call(module::startSearch);
        call(cb -> module.SetBindingCurrClingDevice(args("index", 0), cb));
        // Nothing was cast, so the renderer refuses play and its error text comes back in message.
        JSONObject answer = call(module::play);
        assertEquals("fail", answer.getString("state"));
        assertTrue(answer.getString("message"), answer.getString("message").contains("No media"));
    }

    @Test
    public void vmDate_readsBackWhatItWrites() {
        // 3_723_000 ms is 3723 s, which is 1 h 2 min 3 s; the ".5" in "0:00:01.5" adds 500 ms to
        // the second.
        assertEquals("01:02:03", VMDate.toTimeString(3_723_000));
        assertEquals(3_723_000, VMDate.fromTimeString("01:02:03"));
        assertEquals(1_500, VMDate.fromTimeString("0:00:01.5"));
    }
}
