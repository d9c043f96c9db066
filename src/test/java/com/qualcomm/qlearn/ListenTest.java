/*
 * Plays a listen assignment's audio in a signed-in student session and checks the controls against
 * a shadow media player whose stream length is registered up front. That registered duration feeds
 * both the total-time label and the seek bar's maximum. The test reads the activity's static
 * player by reflection to check playback state, then switches tabs and expects the player to have
 * been released.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** A listen assignment streams its audio with play/pause, a seek bar and the times; a tab change stops the player. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {

    @Test
    public void audioPlaysPausesSeeksAndStopsOnTabChange() {
        AppHost.start();
        // the host's media player knows the stream: 1 min 35.4 s long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://api.service.example/api/assignments/4004/content"),
                new ShadowMediaPlayer.MediaInfo(95400, 0));
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("sam", "sam-pass");
        EPAssignmentListActivity course = AppHost.openCourse(tabs, 3, 0);
        AppHost.tapAssignment(course, "WEEK 1: PLANNING A LESSON", "Listen: Feedback That Works");
        EPListenActivity listen = AppHost.next(course, EPListenActivity.class);

        Button playPause = listen.findViewById(R.id.ButtonTestPlayPause);
        AppHost.until("the audio to play", () -> "Pause".equals(playPause.getText().toString()));
        assertEquals("01:35", ((TextView) listen.findViewById(R.id.totaltime_textView)).getText().toString());
        // _mediaPlayer is static, so it is read off the class rather than the activity instance.
        MediaPlayer player = ReflectionHelpers.getStaticField(EPListenActivity.class, "_mediaPlayer");
        assertTrue(player.isPlaying());
        playPause.performClick();
        assertEquals("Play", playPause.getText().toString());
        assertTrue(!player.isPlaying());

        SeekBar seek = listen.findViewById(R.id.SeekBarTestPlay);
        assertEquals(95400, seek.getMax());
        seek.setProgress(60000);
        // setProgress alone does not notify the activity; calling onStopTrackingTouch makes it
        // seek to 60000 ms, which the wait below confirms.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        AppHost.until("the player to seek", () -> player.getCurrentPosition() == 60000);

        // Playback is resumed before the tab change, so the release is checked on a playing
        // player.
        playPause.performClick();
        tabs.getTabHost().setCurrentTab(1);
        // END is the shadow state after release(), so the tab change freed the player rather than
        // only pausing it.
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(player)).getState());
    }
}
