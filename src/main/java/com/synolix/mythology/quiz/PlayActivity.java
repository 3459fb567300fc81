/*
 * Plays one quiz round for the active player. A Game is seeded with the coins and high score from
 * the player's preferences. The question list is shuffled, and index walks through it. Each answer
 * tap gives Game.answer whether the answer was right and the whole seconds since the question
 * appeared, then opens an AnswerDialog. The dialog's onDialogClick callback shows the next
 * question, or sends the Game to SummaryActivity and finishes after the last one. A paid hint
 * hides two wrong answers. The ad library callbacks are handled the same way as on the menu.
 */
package com.synolix.mythology.quiz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSFragmentActivity;
import com.kpn.KPNMain;
import com.synolix.mythology.quiz.customComponents.AnswerDialog;
import com.synolix.mythology.quiz.helpers.Constants;
import com.synolix.mythology.quiz.helpers.LoadingManager;
import com.synolix.mythology.quiz.models.Game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A quiz round: each question of R.array.questions once, in random order, each item being
 * "question|right answer|wrong|wrong|wrong". After the last answer the summary opens.
 */
public class PlayActivity extends CMSFragmentActivity implements AnswerDialog.NoticeDialogListener {

    /**
     * answerIds and answers are parallel arrays of four. showQuestion fills all four views, so
     * each question item needs at least four answers after the question text.
     */
    private final int[] answerIds = {R.id.answer0, R.id.answer1, R.id.answer2, R.id.answer3};
    private final TextView[] answers = new TextView[answerIds.length];
    private TextView questionTxt;

    private List<String> questions;
    /**
     * This is the position in the shuffled questions. Only onDialogClick moves it forward.
     */
    private int index = 0;
    private String rightAnswer;
    /**
     * This is the time the current question appeared, on the elapsedRealtime clock, so it is
     * unaffected by wall-clock changes. showQuestion resets it.
     */
    private long shownAt;
    /**
     * This flag blocks a second paid hint on the same question. showQuestion clears it.
     */
    private boolean hintUsed;

    Game game;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        // The player's own preferences are named by the active player's id, as SummaryActivity
        // reads and saves them.
        SharedPreferences sharedPref = getSharedPreferences("ActivePlayer", MODE_PRIVATE);
        // The id comes from the ActivePlayer preferences. It must already be stored, as
        // MainActivity does, because this opens the preferences named by that id.
        sharedPref = getSharedPreferences(sharedPref.getString("userID", null), 0);
        // A player with no stored values starts with 0 coins and a high score of 0.
        game = new Game(sharedPref.getInt("coins", 0), sharedPref.getInt("highScoree", 0));

        questions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.questions)));
        Collections.shuffle(questions);

        Typeface typefaceCondensed = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        questionTxt = (TextView) findViewById(R.id.question);
        questionTxt.setTypeface(typefaceCondensed);

        View.OnClickListener answerClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answers are matched by their text, not by which view was tapped.
                boolean correct = ((TextView) v).getText().toString().equals(rightAnswer);
                // Integer division drops the part second. For example, 3.9 s counts as 3, which
                // Game scores as 100 - 10*3 = 70.
                game.answer(correct, (int) ((SystemClock.elapsedRealtime() - shownAt) / 1000));
                new AnswerDialog(PlayActivity.this, correct, game).show();
            }
        };
        for (int i = 0; i < answers.length; i++) {
            answers[i] = (TextView) findViewById(answerIds[i]);
            answers[i].setTypeface(typefaceCondensed);
            answers[i].setBackgroundResource(MyApplication.getRes("btn", this));
            answers[i].setOnClickListener(answerClick);
        }

        TextView hint = (TextView) findViewById(R.id.hint);
        hint.setTypeface(typefaceCondensed);
        hint.setBackgroundResource(MyApplication.getRes("playbtnevensmaller", this));
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useHint();
            }
        });

        findViewById(R.id.root).setBackgroundResource(MyApplication.getRes("bg", this));

        showQuestion();
    }

    private void showQuestion() {
        // The pipe is escaped because split takes a regular expression. parts[0] is the question
        // and parts[1] is the right answer.
        String[] parts = questions.get(index).split("\\|");
        questionTxt.setText(parts[0]);
        rightAnswer = parts[1];
        // The list starts at index 1, so it holds the right answer with the wrong ones. Shuffling
        // it puts the right answer in a random view.
        List<String> shuffled = new ArrayList<>(Arrays.asList(parts).subList(1, parts.length));
        Collections.shuffle(shuffled);
        for (int i = 0; i < answers.length; i++) {
            answers[i].setText(shuffled.get(i));
            answers[i].setVisibility(View.VISIBLE);
        }
        // A new question allows a new hint and restarts the timer.
        hintUsed = false;
        shownAt = SystemClock.elapsedRealtime();
    }

    /** Once per question, and only when the coins pay for it, two wrong answers are hidden. */
    private void useHint() {
        if (hintUsed) {
            return;
        }
        // Game.useHint takes HINT_COST coins only when the balance covers it. When it refuses, a
        // toast explains why and the hint stays unused for this question.
        if (!game.useHint()) {
            Toast.makeText(this, getString(R.string.no_coins), Toast.LENGTH_SHORT).show();
            return;
        }
        hintUsed = true;
        int hidden = 0;
        for (TextView answer : answers) {
            // The right answer is never hidden, and at most two views are. With four answers, the
            // right one and one wrong one stay visible.
            if (hidden < 2 && !answer.getText().toString().equals(rightAnswer)) {
                answer.setVisibility(View.INVISIBLE);
                hidden++;
            }
        }
    }

    @Override
    public void onDialogClick() {
        // Moving the index after the dialog, not on the tap, keeps the answered question on screen
        // while the dialog shows.
        index++;
        if (index < questions.size()) {
            showQuestion();
        } else {
            Intent intent = new Intent(this, SummaryActivity.class);
            // Game is Serializable, so the round's totals travel to the summary inside the intent.
            intent.putExtra("Game", game);
            startActivity(intent);
            // Finishing means Back from the summary does not return to the finished round.
            finish();
        }
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        LoadingManager.getInstance().startInterstitialAvaiableForActionID();
        KPNMain.INSTANCE.start(this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
        LoadingManager.getInstance().startInterstitialUnavaiableForActionID();
        KPNMain.INSTANCE.start(this);
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
        LoadingManager.getInstance().cmsStarted(this, getString(R.string.cms_appStart),
                Constants.getInstance().getValue("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
    }
}
