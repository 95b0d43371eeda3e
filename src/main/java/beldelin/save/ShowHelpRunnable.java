/*
 * Runs on the UI thread to build the help panel off-screen, disable the scene beneath it and start
 * sliding it in.
 */
package beldelin.save;

import android.view.View;
import android.view.ViewGroup;

import beldelin.util.ViewSlideTask;

final class ShowHelpRunnable implements Runnable
{

    public final void run()
    {
        ViewGroup layout = ElectricFireHeroActivity.getLayout();

        // If a panel is already on screen or sliding, this run does nothing; help is reset to null
        // by HideHelpTask.
        if (ElectricFireHeroActivity.help == null)
        {
            ElectricFireHeroActivity.help = ElectricFireHeroActivity.instance.getLayoutInflater().inflate(R.layout.help, null);
            layout.addView(ElectricFireHeroActivity.help, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Measured with no size limit so that getMeasuredWidth gives the panel's natural width
            // before layout.
            ElectricFireHeroActivity.help.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The cast needs the parent layout to give back MarginLayoutParams, and ViewSlideTask
            // casts to the same type.
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)ElectricFireHeroActivity.help.getLayoutParams();
            // Starts fully off-screen to the left by its own width. That width becomes helpWidth, the
            // slide distance.
            margin.leftMargin = -ElectricFireHeroActivity.help.getMeasuredWidth();
            ElectricFireHeroActivity.helpWidth = Math.abs(margin.leftMargin);
            ElectricFireHeroActivity.help.setLayoutParams(margin);
            layout.setVisibility(View.VISIBLE);
            // The scene root stays disabled until HideHelpTask enables it again.
            ElectricFireHeroActivity.getCurrentScene().getRoot().setEnabled(false);
            ElectricFireHeroActivity.help.setFocusableInTouchMode(true);
            // Focus lets HelpKeyListener receive the Back key.
            ElectricFireHeroActivity.help.requestFocus();
            ElectricFireHeroActivity.help.setOnKeyListener(new HelpKeyListener(this));
            // A +25 step raises the margin from -helpWidth to 0. For example, a 300 px panel takes
            // 12 steps, about 300 ms.
            new ViewSlideTask(ElectricFireHeroActivity.help, ElectricFireHeroActivity.helpWidth).execute(new Integer[] {25});
        }
    }
}
