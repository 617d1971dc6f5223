/*
 * Runnable posted on PlayerService's handler. Each run copies the player's position and duration
 * into the service's fields and broadcasts them for the seek bar while the player is playing or
 * paused.
 */
package com.pridanor.audiorecitation.Service.PlayerService;

class ProgressUpdater implements Runnable {

    final PlayerService service;

    ProgressUpdater(PlayerService service) {
        this.service = service;
    }

    // Implement Runnable

    private void notifyProgress() {
        PlayerController.getInstance()
                .broadcastSeekBar(service, service.duration, service.position);
    }

    @Override
    public void run() {
        if (PlayerService.mediaPlayer != null && (PlayerService.mediaPlayer.isPlaying() || PlayerService.paused)) {
            service.position = PlayerService.mediaPlayer.getCurrentPosition();
            service.duration = PlayerService.mediaPlayer.getDuration();
            notifyProgress();

            // Reposting only inside the check ends the chain once the player stops or is released;
            // releasePlayer also removes any pending run.
            service.handler.postDelayed(this, service.progressIntervalMs);
        }
    }

}
