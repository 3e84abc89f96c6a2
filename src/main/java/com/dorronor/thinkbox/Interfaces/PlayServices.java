/*
 * Play-services contract: achievement and leaderboard ids, plus the calls for achievements,
 * scores, sign-in, the store and a connection check. The three level-achievement sets each hold
 * six ids, and callers pick one by index, so an index must stay below six.
 */
package com.dorronor.thinkbox.Interfaces;

public interface PlayServices {
    String ACHIEVEMENT_USE_SKIP = "CgkIhpuW_9kREAIQDA";
    String ACHIEVEMENT_USE_FIRST_HINT = "CgkIhpuW_9kREAIQDQ";
    String ACHIEVEMENT_USE_SECOND_HINT = "CgkIhpuW_9kREAIQDg";

    String LEADERBOARD_ID = "";

    // level achievement ids
    String[] ACHIEVEMENT_PASS_SET = new String[] {"CgkIhpuW_9kREAIQDw", "CgkIhpuW_9kREAIQBg", "CgkIhpuW_9kREAIQBw",
            "CgkIhpuW_9kREAIQEw", "CgkIhpuW_9kREAIQEg", "CgkIhpuW_9kREAIQGg"};
    /**
     * Six entries, like ACHIEVEMENT_PASS_SET.
     */
    String[] ACHIEVEMENT_PERFECT_SET = new String[] {"CgkIhpuW_9kREAIQAQ", "CgkIhpuW_9kREAIQBQ", "CgkIhpuW_9kREAIQCQ",
            "CgkIhpuW_9kREAIQFA", "CgkIhpuW_9kREAIQEQ", "CgkIhpuW_9kREAIQHA"};
    /**
     * Six entries, like the other two level sets.
     */
    String[] ACHIEVEMENT_GOLD_SET = new String[] {"CgkIhpuW_9kREAIQAA", "CgkIhpuW_9kREAIQBA", "CgkIhpuW_9kREAIQCA",
            "CgkIhpuW_9kREAIQFQ", "CgkIhpuW_9kREAIQEA", "CgkIhpuW_9kREAIQGw"};

    void unlockAchievement(String achievement);
    void submitScore(int score);
    void showLeaderboards();
    void showAchievements();
    boolean isSignedIn();
    void logon();
    void logoff();
    String getCurrentPlayerId();
    void openPlayStore();
    boolean checkConnection();
}
