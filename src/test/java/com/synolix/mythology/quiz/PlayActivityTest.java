/*
 * Robolectric tests of a quiz round. One test plays a whole round with set answer delays and
 * checks each answer dialog, the Game passed on, and the summary's totals. The other test checks
 * that a hint is refused with no coins and charged once per question with coins. Helpers find the
 * right answer from the question resource and count the hidden answer views.
 */
package com.synolix.mythology.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.synolix.mythology.quiz.models.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    static final int[] ANSWERS = {R.id.answer0, R.id.answer1, R.id.answer2, R.id.answer3};

    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void guest() {
        // PlayActivity opens the preferences named by this id. Storing "Guest" makes the coin
        // balance come from the "Guest" preferences.
        app.getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE).edit().putString("userID", "Guest").commit();
    }

    /** Taps the right answer, or a wrong one, to the question on screen. */
    static void answer(PlayActivity play, boolean right) {
        // The map links question text to its right answer, rebuilt from the same resource as the
        // activity uses. This relies on each question text being unique.
        Map<String, String> rightAnswers = new HashMap<>();
        for (String item : play.getResources().getStringArray(R.array.questions)) {
            String[] parts = item.split("\\|");
            rightAnswers.put(parts[0], parts[1]);
        }
        String rightAnswer = rightAnswers.get(((TextView) play.findViewById(R.id.question)).getText().toString());
        for (int id : ANSWERS) {
            TextView answer = play.findViewById(id);
            // The first view whose match with the right answer equals the wanted flag is tapped.
            // With right false, that is the first wrong answer.
            if (answer.getText().toString().equals(rightAnswer) == right) {
                answer.performClick();
                return;
            }
        }
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aWholeRoundEndsInTheSummaryWithItsTotals() {
        PlayActivity play = Robolectric.setupActivity(PlayActivity.class);
        // These are the seconds idled before each of ten answers, so the round must have ten
        // questions. Scores: 70 for 3 s, 0 for the wrong answer, max(10, 100 - 150) = 10 for 15 s,
        // and 90 for each of the seven 1 s answers, giving 70 + 0 + 10 + 630 = 710.
        int[] seconds = {3, 1, 15, 1, 1, 1, 1, 1, 1, 1};
        for (int i = 0; i < seconds.length; i++) {
            // Idling the main looper moves SystemClock.elapsedRealtime forward, so the activity
            // measures exactly these seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds[i]));
            // The second answer is wrong; the third, slow one scores the floor.
            answer(play, i != 1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (i == 0) {
                assertEquals("CORRECT!", text(dialog, R.id.correct_txt));
                assertEquals("3 sec", text(dialog, R.id.dialog_time));
                assertEquals("70", text(dialog, R.id.dialog_score));
                assertEquals("5", text(dialog, R.id.dialog_coins));
            } else if (i == 1) {
                assertEquals("WRONG!", text(dialog, R.id.correct_txt));
                assertEquals("0", text(dialog, R.id.dialog_score));
                assertEquals("0", text(dialog, R.id.dialog_coins));
            } else if (i == 2) {
                assertEquals("10", text(dialog, R.id.dialog_score));
            }
            // Next calls onDialogClick, which shows the next question or, after the tenth, opens
            // the summary.
            dialog.findViewById(R.id.next_btn).performClick();
        }

        assertTrue(play.isFinishing());
        Intent intent = shadowOf(play).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(710, ((Game) intent.getSerializableExtra("Game")).getScore());

        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, intent).setup().get();
        assertEquals("710", ((TextView) summary.findViewById(R.id.summary_score)).getText().toString());
        // Nine answers are correct. That earns 9 * 5 = 45 coins, the time totals 3 + 1 + 15 + 7 =
        // 26 seconds, and the longest run is the eight correct answers after the wrong one.
        assertEquals("9", ((TextView) summary.findViewById(R.id.correct_answers_v)).getText().toString());
        assertEquals("45", ((TextView) summary.findViewById(R.id.summary_coins)).getText().toString());
        assertEquals("26 sec", ((TextView) summary.findViewById(R.id.summary_time)).getText().toString());
        assertEquals("8", ((TextView) summary.findViewById(R.id.summary_correct)).getText().toString());
        assertEquals("0", ((TextView) summary.findViewById(R.id.summary_hint)).getText().toString());
    }

    @Test
    public void aHintIsRefusedWithoutCoinsAndTakenOncePerQuestionWithThem() {
        PlayActivity play = Robolectric.setupActivity(PlayActivity.class);
        play.findViewById(R.id.hint).performClick();
        assertEquals(app.getString(R.string.no_coins), ShadowToast.getTextOfLatestToast());
        assertEquals(0, hidden(play));
        assertEquals(0, play.game.getHints());

        // This stores 25 coins for Guest, and a fresh activity reads them into its Game.
        app.getSharedPreferences("Guest", Context.MODE_PRIVATE).edit().putInt("coins", 25).commit();
        play = Robolectric.setupActivity(PlayActivity.class);
        play.findViewById(R.id.hint).performClick();
        // The second tap on the same question is ignored, so only one hint is charged: 25 - 10 =
        // 15 coins.
        play.findViewById(R.id.hint).performClick();
        assertEquals(2, hidden(play));
        assertEquals(1, play.game.getHints());
        assertEquals(15, play.game.getCoins());

        // The hidden answers are wrong ones: the right answer is still there to tap.
        answer(play, true);
        assertEquals("CORRECT!", text(ShadowDialog.getLatestDialog(), R.id.correct_txt));
    }

    /**
     * Counts the answer views that are not visible, which are the ones the hint hid.
     */
    static int hidden(PlayActivity play) {
        int hidden = 0;
        for (int id : ANSWERS) {
            if (play.findViewById(id).getVisibility() != View.VISIBLE) {
                hidden++;
            }
        }
        return hidden;
    }
}
