package com.pridanor.audiorecitation;

/**
 * Callback the host activity implements to receive the id of a reciter picked in the list.
 */
public interface ReciterListener {
    public void onReciterSelected(String id);
}
