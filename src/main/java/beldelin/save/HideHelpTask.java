/*
 * Slide-out task for the help panel. Once the slide finishes on the UI thread, it clears help and
 * gives the scene back its input.
 */
package beldelin.save;

import android.view.View;
import android.view.ViewGroup;

import beldelin.util.ViewSlideTask;

final class HideHelpTask extends ViewSlideTask
{

    HideHelpTask(View view, int helpWidth)
    {
        super(view, helpWidth);
    }

    protected final void onPostExecute(Object obj)
    {
        // A null help means the panel is already gone, so a second hide that finishes later leaves
        // the layout untouched.
        if (ElectricFireHeroActivity.help != null)
        {
            ElectricFireHeroActivity.help.setFocusableInTouchMode(false);
            ElectricFireHeroActivity.help = null;
            ElectricFireHeroActivity.getCurrentScene().getRoot().setEnabled(true);
            ViewGroup layout = ElectricFireHeroActivity.getLayout();
            // Clears every child of the shared layout, not just the help view.
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }
}
