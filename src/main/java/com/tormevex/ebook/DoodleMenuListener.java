/*
 * Routes taps on the doodle screen's floating menu either to the TuYaController, for drawing
 * settings, or to the activity, for saving, sharing or leaving doodle mode. The activity builds
 * one of these in initView around its doodle canvas.
 */
package com.tormevex.ebook;

import com.tormevex.base.view.tuya.SuspendButtonLayout;
import com.tormevex.base.view.tuya.TuYaController;

/**
 * Maps the floating menu's child buttons to doodle actions.
 */
class DoodleMenuListener implements SuspendButtonLayout.OnSuspendListener {
    final NewBookBrowserActivity activity;
    /**
     * Built over the activity's doodle canvas, so the colour, shape and size dialogs change that
     * canvas.
     */
    private final TuYaController tuYaController;

    DoodleMenuListener(NewBookBrowserActivity activity, TuYaController tuYaController) {
        this.activity = activity;
        this.tuYaController = tuYaController;
    }

    /**
     * Status changes are ignored.
     */
    @Override
    public void onButtonStatusChanged(int status) {
    }

    @Override
    public void onChildButtonClick(int index) {
        
    	// Indexes start at 1: colour, shape, size, save as note, share, cancel. Any other index, 0
    	// included, does nothing.
    	switch(index) {
        case 1:
            this.tuYaController.showColorDialog();
            break;
        case 2:
            this.tuYaController.showShapeDialog();
            break;
        case 3:
            this.tuYaController.showSizeDialog();
            break;
        case 4:
            // Save and share each write the canvas to a new cache file, then upload it on a
            // background thread.
            this.activity.saveToBookNote();
            break;
        case 5:
            this.activity.shareTuYaImage();
            break;
        case 6:
            // Clears and hides the canvas; this is the last case, so no break is needed.
            this.activity.cancleTuYaShare();
        }
    }
}
