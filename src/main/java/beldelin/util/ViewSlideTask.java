/*
 * Slides a view sideways by changing its left margin in equal steps. The background thread
 * publishes the same step repeatedly, sleeping step milliseconds between steps, and
 * onProgressUpdate applies each step on the UI thread. The margin is clamped to the range -max to
 * 0.
 */
package beldelin.util;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

/**
 * <p>
 * Title: ViewSlideTask
 * </p>
 * <p>
 * Description: 界面移动的操作作业类
 * </p>
 */
public class ViewSlideTask extends AsyncTask
{

    private View view;
    private int max;

    public ViewSlideTask(View view,int max)
    {
        this.view = view;
        this.max = max;
    }

    @Override
    protected Object doInBackground(Object... values)
    {
        // Copying into an Integer[] lets slideTo take Integer varargs; any element that is not an
        // Integer throws ArrayStoreException here.
        return slideTo(Arrays.copyOf(values, values.length, Integer[].class));
    }

    @Override
    protected void onProgressUpdate(Object... values)
    {
        // The cast holds because publishProgress receives slideTo's Integer[] as the varargs array
        // itself.
        Integer[] progress = (Integer[])values;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();

        if (progress[0] < 0)
        {
            lp.leftMargin = Math.max(lp.leftMargin + progress[0], -max);
        }
        else
        {
            lp.leftMargin = Math.min(lp.leftMargin + progress[0], 0);
        }

        this.view.setLayoutParams(lp);
    }

    private Void slideTo(Integer... step)
    {
        // Rounds max / |step| up: max 300 with step 25 gives 12 moves, and max 310 gives 13, with
        // the last one clamped. A step of 0 throws ArithmeticException.
        int moves = max % Math.abs(step[0]) == 0? max / Math.abs(step[0]): max / Math.abs(step[0]) + 1;

        for (int i = 0;i < moves;i++)
        {
            publishProgress(step);

            try
            {
                Thread.sleep(Math.abs(step[0]));
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }
}
