package com.synolix.mythology.quiz.models;

import java.io.Serializable;

/**
 * One quiz round: the player's coins and high score at its start, and what each answer and hint
 * changed.
 */
public class Game implements Serializable {

    /** A correct answer scores MAX_SCORE less SCORE_PER_SECOND for each second taken, but at least MIN_SCORE. */
    public static final int MAX_SCORE = 100;
    public static final int SCORE_PER_SECOND = 10;
    public static final int MIN_SCORE = 10;
    public static final int COINS_PER_CORRECT = 5;
    public static final int HINT_COST = 10;

    /**
     * These go through an Intent with the Game, so any new field must be serializable too.
     */
    private int coins;
    private int highScore;
    private int score;
    private int correct;
    private int coinsEarned;
    private int totalTime;
    private int correctInRow;
    private int correctInRowMax;
    private int hints;
    private int timeSpent;
    private int newScore;
    private int newCoins;

    public Game(int coins, int highScore) {
        this.coins = coins;
        this.highScore = highScore;
    }

    /** Records an answer that took the given seconds. */
    public void answer(boolean isCorrect, int seconds) {
        // timeSpent, newScore and newCoins describe only the latest answer; the other fields total
        // the round.
        timeSpent = seconds;
        totalTime += seconds;
        if (isCorrect) {
            // 3 s gives 100 - 30 = 70; 9 s or more gives the floor of 10.
            newScore = Math.max(MIN_SCORE, MAX_SCORE - SCORE_PER_SECOND * seconds);
            newCoins = COINS_PER_CORRECT;
            correct++;
            correctInRow++;
            correctInRowMax = Math.max(correctInRowMax, correctInRow);
        } else {
            newScore = 0;
            newCoins = 0;
            // A wrong answer breaks the streak; correctInRowMax keeps the best one.
            correctInRow = 0;
        }
        score += newScore;
        coinsEarned += newCoins;
        // Earnings go straight into the balance, so a hint can be paid from this round's coins.
        coins += newCoins;
    }

    /** Pays for a hint; false, and nothing changes, when the coins are not enough. */
    public boolean useHint() {
        // With exactly HINT_COST coins the hint is taken and leaves 0; coins never go below zero
        // here.
        if (coins < HINT_COST) {
            return false;
        }
        coins -= HINT_COST;
        hints++;
        return true;
    }

    public int getScore() {
        return score;
    }

    public int getCorrect() {
        return correct;
    }

    public int getCoinsEarned() {
        return coinsEarned;
    }

    /** The player's balance: the coins at the start, plus those earned, less those spent on hints. */
    public int getCoins() {
        return coins;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getCorrectInRowMax() {
        return correctInRowMax;
    }

    public int getHints() {
        return hints;
    }

    public int getHighScore() {
        return highScore;
    }

    public void setHighScore(int highScore) {
        this.highScore = highScore;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public int getNewScore() {
        return newScore;
    }

    public int getNewCoins() {
        return newCoins;
    }
}
