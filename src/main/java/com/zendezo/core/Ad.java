/*
 * Contract for an ad that takes a listener, reports readiness, shows and describes itself.
 */
package com.zendezo.core;

public interface Ad {

    String getDescription();

    void setListener(AdListener listener);

    boolean show();

    boolean isReady();

}
