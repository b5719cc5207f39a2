/*
 * Stand-in for the TalkingData analytics wrapper: records and prints the account.
 */
package com.norlavex.support.talkingdata;

/** TalkingData account, recorded. */
public final class TalkingDataHelper {

    private static final TalkingDataHelper INSTANCE = new TalkingDataHelper();

    private String mAccountType;
    private String mAccountId;

    public static TalkingDataHelper getInstance() {
        return INSTANCE;
    }

    public void setAccount(String accountType, String accountId) {
        mAccountType = accountType;
        mAccountId = accountId;
        System.out.println("[talkingdata stand-in] account " + mAccountType + " " + mAccountId);
    }
}
