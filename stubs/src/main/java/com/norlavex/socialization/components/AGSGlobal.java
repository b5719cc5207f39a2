/*
 * Stand-in for the AGS layer's shared constants.
 */
package com.norlavex.socialization.components;

/** Constants of the AGS layer. */
public class AGSGlobal {

    /** Purchase outcomes, passed to OnAGSDataSubmitCallback as ordinals. */
    public enum AGSOperationCode {
        SubmitStart, SubmitSuccess, SubmitAgain, SubmitFailed, SubmitCancel
    }
}
