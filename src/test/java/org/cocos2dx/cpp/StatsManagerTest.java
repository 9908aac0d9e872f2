/*
 * The tests call StatsManager's entry points and compare the Firebase and Umeng lines logged under
 * each tag, an event name followed by its parameters.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class StatsManagerTest extends AppHarness {
    @Test
    public void statsCallLogsItsEvent() {
        StatsManager.jniStatsGame(12, 3, "a");
        // No idle is needed, because the event is logged during the call itself.
        assertEquals(List.of("game_crazy z_attr=a z_name=lvl_12"), logs("FirebaseAnalytics"));
    }

    @Test
    public void levelStatesReachUmeng() {
        // Four states give three Umeng lines, start, finish and fail, so one of the states logs
        // nothing.
        for (int state = 0; state <= 3; state++) {
            StatsManager.jniStatsLevelState(state, 7);
        }
        // Drops the init lines logged at setup.
        List<String> levels = logs("UMGameAgent").stream().filter(line -> !line.startsWith("init")).toList();
        assertEquals(List.of("startLevel level_7", "finishLevel level_7", "failLevel level_7"), levels);
    }

    @Test
    public void reviveChoosesTheGameEvent() {
        // Revive 2 gives game_hard, 3 and 4 give game_crazy, and 5 and -1 give game_crazy5.
        for (int revive : new int[]{2, 3, 4, 5, -1}) {
            StatsManager.Instance().statsGame(1, revive, "a");
        }
        assertEquals(List.of("game_hard", "game_crazy", "game_crazy", "game_crazy5", "game_crazy5"),
                logs("FirebaseAnalytics").stream().map(line -> line.split(" ")[0]).toList());
    }

    @Test
    public void iapStateNamesTheEventAndLatestDayGivesItsAttr() {
        // statsDay's attr "b" is kept and reused as z_attr by the iap events that follow.
        StatsManager.jniStatsDay(3, 10, 2, "b", 4, 2, 5, 6);
        // States 0 to 3 give pay, success, failed, and pay again for 3.
        for (int state = 0; state <= 3; state++) {
            StatsManager.jniStatsIap(IapManager.SKU_299, state, "m");
        }
        assertEquals(List.of(
                "day_3 pass_level=5 unlock_level=6 z_amount=2 z_attr=b z_gem=10 z_msg=pool_2 z_name=fish_4",
                "event_iap_pay z_attr=b z_msg=m z_name=" + IapManager.SKU_299,
                "event_iap_success z_attr=b z_msg=m z_name=" + IapManager.SKU_299,
                "event_iap_failed z_attr=b z_msg=m z_name=" + IapManager.SKU_299,
                "event_iap_pay z_attr=b z_msg=m z_name=" + IapManager.SKU_299), logs("FirebaseAnalytics"));
    }

    @Test
    public void videoAndRateStatesAreNamed() {
        // State 19 has no name and logs null, 0 logs an empty state, and the other four are named;
        // rate 4 logs no z_state.
        for (int state : new int[]{19, 15, 3, 2, 1, 0}) {
            StatsManager.jniStatsVideo(state, "f", "a");
        }
        StatsManager.jniStatsRate(3);
        StatsManager.jniStatsRate(4);
        assertEquals(List.of(
                "event_video z_attr=a z_name=f z_state=null",
                "event_video z_attr=a z_name=f z_state=show",
                "event_video z_attr=a z_name=f z_state=cancle",
                "event_video z_attr=a z_name=f z_state=failed",
                "event_video z_attr=a z_name=f z_state=success",
                "event_video z_attr=a z_name=f z_state=",
                "event_rate z_state=cancel",
                "event_rate"), logs("FirebaseAnalytics"));
    }
}
