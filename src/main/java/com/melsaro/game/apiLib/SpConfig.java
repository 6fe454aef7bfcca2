/*
 * Defines string constants, each equal to its own field name, shared as keys across the package.
 */
package com.melsaro.game.apiLib;

public class SpConfig {
    public static final String USER_ID = "USER_ID";
    public static final String USER_CARD_ID = "USER_CARD_ID";
    public static final String USER_PHONE = "USER_PHONE";
    public static final String OVERTIME = "OVERTIME";
    public static final String TOKEN = "TOKEN";
    public static final String LAST_GAME_TIME = "LAST_GAME_TIME";
}
