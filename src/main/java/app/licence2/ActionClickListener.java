/*
 * Runs the wrapped Runnable each time the view is clicked, ignoring which view it was.
 */
package app.licence2;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final Runnable action;

    public ActionClickListener(Runnable action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        this.action.run();
    }
}
