package com.pridanor.audiorecitation;

/**
 * Reciter listener that ignores every selection; it is used while no activity is attached.
 */
final class NoOpReciterListener implements ReciterListener {
    @Override
    public void onReciterSelected(String id) {
    }
}
