/*
 * Checks the pure helpers in Util: turning duration strings of the form PT…H…M…S and plain second
 * counts into clock text, and building the player page for a video id.
 */
package com.selbenix.fmusic;

import static org.junit.Assert.assertEquals;

import com.selbenix.fmusic.common.Util;

import org.junit.Test;

public class UtilTest {

    @Test
    public void durationsAndTimes() {
        assertEquals("04:13", Util.getYTDuration("PT4M13S"));
        assertEquals("00:45", Util.getYTDuration("PT45S"));
        assertEquals("22:00", Util.getYTDuration("PT22M"));
        assertEquals("01:02:03", Util.getYTDuration("PT1H2M3S"));
        assertEquals("01:00:00", Util.getYTDuration("PT1H"));
        // Text that does not parse as a duration gives zero time rather than an error.
        assertEquals("00:00", Util.getYTDuration("not a duration"));
        assertEquals("00:00", Util.getTime(0));
        assertEquals("59:59", Util.getTime(3599));
        // A full hour switches to the three-field hours:minutes:seconds form, while 3599 seconds
        // still fits the two-field form as 59:59.
        assertEquals("01:00:00", Util.getTime(3600));
    }

    @Test
    public void playerPageDefinesWhatTheAppCallsAndReportsBack() {
        String page = Util.getVideoHTML("abc123");
        for (String part : new String[] {"videoId:'abc123'", "function playVideo()", "function pauseVideo()", "function onSeek(s)",
                "function onTime()", "Interface.showPlayerState(", "Interface.onTime(", "Interface.showPlayerError("}) {
            assertEquals(part, true, page.contains(part));
        }
        assertEquals("loadData reads # as the end of the page", -1, page.indexOf('#'));
    }
}
