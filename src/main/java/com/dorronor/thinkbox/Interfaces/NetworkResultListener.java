/*
 * Callback for a network request, told apart by its request id.
 */
package com.dorronor.thinkbox.Interfaces;

public interface NetworkResultListener {
    void onSuccess(int id, String response);
    void onError(int id, String error);
    void onCancelled(int id);
}
