package com.synolix.mythology.quiz.models;

/** A friend's row in the score list. */
public class FriendScore {

    public String name;
    public int score;
    /**
     * Kept as given, not computed from score.
     */
    public int rank;
    /** The profile picture, as a URI that Universal Image Loader reads. */
    public String imgUri;
}
