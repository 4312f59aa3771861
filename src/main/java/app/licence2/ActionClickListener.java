package app.licence2;

import android.view.View;

import callbacks.Action;

public final class ActionClickListener implements View.OnClickListener {
    public final Action action;

    public ActionClickListener(Action action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        this.action.run();
    }
}
