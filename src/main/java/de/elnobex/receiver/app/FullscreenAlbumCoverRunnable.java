package de.elnobex.receiver.app;

import de.elnobex.receiver.MainViewmodel;

/**
 * Posted by MainActivity's fullscreen cover timer; when it fires, the view model shows the cover.
 */
public class FullscreenAlbumCoverRunnable implements Runnable {

    private final MainViewmodel mainViewmodel;

    public FullscreenAlbumCoverRunnable(MainViewmodel mainViewmodel) {
        this.mainViewmodel = mainViewmodel;
    }

    @Override
    public void run() {
        mainViewmodel.showFullscreenView.run();
    }
}
