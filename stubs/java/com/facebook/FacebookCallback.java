/** Stand-in for Facebook's FacebookCallback: outcome of a sign-in (stubs/, not the real SDK). */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
