package app.licence2;

import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

import tv.playertv.app.MainActivity;

/* The activity window's display for frame-rate matching: its current and supported modes, and the mode the window
   asks for (preferredDisplayModeId; 0 = the system's choice). When a requested switch lands, the time it took is
   stored in the controller's changedMs ("changedMs" of the "afr" event). */
public final class DisplayModeSwitcher implements DisplayManager.DisplayListener {
    public final MainActivity context;
    public boolean listening;

    public DisplayModeSwitcher(MainActivity context) {
        this.context = context;
    }

    static DisplayMode of(Display.Mode mode) {
        return new DisplayMode(mode.getModeId(), mode.getPhysicalWidth(), mode.getPhysicalHeight(), mode.getRefreshRate());
    }

    public Display display() {
        return context.getWindowManager().getDefaultDisplay();
    }

    public DisplayMode currentMode() {
        Display display = display();
        return display == null ? null : of(display.getMode());
    }

    public Iterable<DisplayMode> supportedModes() {
        ArrayList<DisplayMode> modes = new ArrayList<>();
        Display display = display();
        if (display != null) {
            for (Display.Mode mode : display.getSupportedModes()) {
                modes.add(of(mode));
            }
        }
        return modes;
    }

    public void requestMode(int modeId) {
        if (!listening && modeId != 0) {
            listening = true;
            context.getSystemService(DisplayManager.class).registerDisplayListener(this, context.mainHandler);
        }
        Window window = context.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (params.preferredDisplayModeId != modeId) {
            params.preferredDisplayModeId = modeId;
            window.setAttributes(params);
        }
    }

    @Override
    public void onDisplayChanged(int displayId) {
        StreamPlayer player = context.controller;
        DisplayMode mode = currentMode();
        if (player == null || mode == null) {
            return;
        }
        SelfDefenceController afr = player.frameRate;
        // switchedAtMs is the timer reading of the switch and switchModeId the requested mode, while the switch is pending.
        if (afr.switchedAtMs >= 0L && afr.changedMs < 0L && mode.modeId == afr.switchModeId) {
            afr.changedMs = ((Number) afr.timer.a()).longValue() - afr.switchedAtMs;
        }
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }
}
