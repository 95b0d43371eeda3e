/*
 * Back key handler for the help panel, attached by ShowHelpRunnable once the panel has focus.
 */
package beldelin.save;

import android.view.KeyEvent;
import android.view.View;

final class HelpKeyListener implements View.OnKeyListener
{

    final ShowHelpRunnable owner;

    HelpKeyListener(ShowHelpRunnable showHelpRunnable)
    {
        owner = showHelpRunnable;
    }

    public final boolean onKey(View view, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            ElectricFireHeroActivity.hideHelp(ElectricFireHeroActivity.help);
        }

        // Every key is reported as handled, so while the panel has focus no key reaches other
        // handlers.
        return true;
    }
}
