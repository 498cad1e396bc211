/*
 * Checks under Robolectric that events sent through StatEvents, StatServiceHelper, PayStatReporter
 * and PelleLio reach the analytics SDK. The test reads what reached the SDK by flushing it and
 * collecting its log lines. It also checks that StatFacade holds its events until forceReport.
 * setUp turns logging on, initialises the helper for the dev channel and clears earlier log
 * output, so each test sees only its own lines.
 */
package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.common.Logger;
import app.pay.stat.PayStatReporter;
import app.pellelio.PelleLio;
import app.stat.RemixStatService;
import app.stat.StatEvents;
import rangers.RangersAppLog;

/** T1: events reach the stat SDKs through the app's facades. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Before
    public void setUp() {
        Logger.LOGGABLE = true;
        StatServiceHelper.get().init(RuntimeEnvironment.getApplication(), "dev");
        ShadowLog.clear();
    }

    private static List<String> logs(String tag) {
        // Keeps only the message text of each entry under tag, in log order.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The analytics SDK writes the events it kept to its logger when flushed. */
    private static String flushedEvents() {
        RangersAppLog.flush();
        return String.join("\n", logs("DataRangers"));
    }

    @Test
    public void prefixedEventsReachDataRangers() {
        assertTrue(StatServiceHelper.get() instanceof RemixStatService);

        // Only the prefixed events reach the log: GuideToLiveRoom sent raw must be absent, and the
        // expose event with broken JSON is dropped.
        StatEvents.statMainPage();
        StatServiceHelper.onEvent("GuideToLiveRoom");
        // The payload's extra field is JSON inside a JSON string; its numeric push_id 12 arrives
        // as the string "12", and title arrives as push_title.
        StatEvents.statPushAppClick("{\"message\":\"hi\",\"type\":\"router\",\"extra\":\"{\\\"push_id\\\":12,\\\"title\\\":\\\"T\\\"}\"}");
        StatEvents.statPushAppExpose("{broken");
        // The true call logs the recharge remind click with the button type and entrance asserted
        // below; the false call with an empty entrance adds no second one, as the count of 1
        // confirms.
        PayStatReporter.statPayDialogBtnClick(true, "live");
        PayStatReporter.statPayDialogBtnClick(false, "");
        String events = flushedEvents();

        assertTrue(events, events.contains("event: mobile_main_page_visit null"));
        assertFalse(events, events.contains("GuideToLiveRoom"));
        assertTrue(events, events.contains("mobile_push_app_click"));
        assertTrue(events, events.contains("\"push_id\":\"12\""));
        assertTrue(events, events.contains("\"push_title\":\"T\""));
        assertFalse(events, events.contains("mobile_push_app_expose"));
        assertTrue(events, events.contains("mobile_recharge_remind_click {\"button_type\":\"确认\",\"recharge_entrance\":\"live\"}"));
        assertEquals(1, events.split("mobile_recharge_remind_click").length - 1);
        // With no AB config loaded, getAbConfig returns the fallback it was given.
        assertEquals("fallback", StatServiceHelper.getAbConfig("key", "fallback"));
    }

    @Test
    public void emptyValuesAreDroppedOrNulled() {
        Map<String, Object> map = new HashMap<>();
        // put stores an empty value as null under its key but skips an empty key, which leaves one
        // entry.
        StatServiceHelper.put(map, "a", "");
        StatServiceHelper.put(map, "", "b");
        assertTrue(map.containsKey("a"));
        assertEquals(1, map.size());
        assertEquals(null, map.get("a"));

        // An empty map, an empty value and unparsable JSON each stop their event from being
        // logged.
        StatServiceHelper.onEvent("mobile_empty_map", new HashMap<>());
        StatServiceHelper.onEvent("mobile_empty_value", "k", "");
        StatServiceHelper.onEvent("mobile_bad_json", "{");
        PelleLio.statFeedClick(null);
        // statFeedPost(true) must log mobile_share_release_click with the content type asserted
        // below.
        PelleLio.statFeedPost(true);
        String events = flushedEvents();
        assertFalse(events, events.contains("mobile_empty"));
        assertFalse(events, events.contains("mobile_bad_json"));
        assertTrue(events, events.contains("mobile_share_release_click {\"content_type\":\"视频\"}"));
    }

    @Test
    public void statAgentKeepsEventsUntilReport() {
        // The first forceReport empties whatever init queued; clearing the log afterwards means
        // only the two events below are counted.
        StatFacade.init(RuntimeEnvironment.getApplication(), "did-1");
        StatFacade.forceReport();
        ShadowLog.clear();
        StatFacade.onEvent("oaid", "a", "b");
        StatFacade.onEvent("late", null);
        // onEvent only queues events: nothing is logged until forceReport.
        assertTrue(logs("StatAgent").isEmpty());

        StatFacade.forceReport();
        List<String> report = logs("StatAgent");
        assertEquals(report.toString(), 3, report.size());
        // A report writes one header line carrying the init extra and the event count, then one
        // pipe-separated line per event; a null value is written as null, followed by empty
        // fields.
        assertTrue(report.get(0), report.get(0).contains("extra=did-1") && report.get(0).endsWith("events=2"));
        assertTrue(report.get(1), report.get(1).startsWith("oaid|") && report.get(1).endsWith("|a|b|"));
        assertTrue(report.get(2), report.get(2).endsWith("|null||"));
    }
}
