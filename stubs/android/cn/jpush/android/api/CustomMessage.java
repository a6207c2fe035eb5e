/*
 * Stand-in for the JPush Android client's cn.jpush.android.api.CustomMessage (the JPush SDK is not
 * served): a custom message as the push stand-in delivers it. contentType is the notice type,
 * message its JSON payload.
 */
package cn.jpush.android.api;

public class CustomMessage {

    public String contentType;
    public String message;
}
