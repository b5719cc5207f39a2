/*
 * Stand-in for the Facebook app-events logger wrapper: prints each event instead of sending it.
 */
package com.norlavex.support.facebook;

/** Facebook app events, printed. */
public final class FacebookLogger {

    private static final FacebookLogger INSTANCE = new FacebookLogger();

    public static FacebookLogger getInstance() {
        return INSTANCE;
    }

    public void logCompletedRegistrationEvent(String registrationMethod) {
        System.out.println("[facebook stand-in] event CompletedRegistration " + registrationMethod);
    }

    public void logInitiatedCheckoutEvent(String contentId, String contentType, int numItems,
                                          boolean paymentInfoAvailable, String currency, double price) {
        System.out.println("[facebook stand-in] event InitiatedCheckout " + contentId + " " + contentType + " "
                + numItems + " " + paymentInfoAvailable + " " + price + " " + currency);
    }
}
